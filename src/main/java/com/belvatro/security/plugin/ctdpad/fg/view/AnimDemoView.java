/*
 * A layout that plays a two-stage gesture demonstration over an inflated container holding a hand
 * image. The first stage adds a scroll image at the container's centre, fades it in, slides it up
 * by half the container height and fades it out. The end listener of that last fade hides it and
 * starts the second stage. In the second stage a 200 px click image at three quarters of the width
 * and height slides up a quarter of the height. When its slide ends, the hand image pops in by
 * scaling and then fades and is hidden.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvatro.security.plugin.ctdpad.R;

public class AnimDemoView extends RelativeLayout {
	
	private ImageView scrollView;
	private ImageView clickView;
	private ImageView handView;

	private RelativeLayout container;

	public AnimDemoView(Context context) {
		super(context);
		initViews();
	}

	public AnimDemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public AnimDemoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initViews() {
		// The layout is inflated with a null parent and then added as this view's child, so the
		// XML root's layout params are not resolved against a parent here.
		container = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.w,
				null);
		handView = (ImageView) container.findViewById(R.id.c1);
		addView(container);
	}

	public void startAnim() {
		scrollDemoAnimation();
	}

	@TargetApi(11)
	public void scrollDemoAnimation() {
		scrollView = new ImageView(getContext());
		scrollView.setImageResource(R.drawable.bv);
		container.addView(scrollView);
		scrollView.setX(container.getWidth()/2);
		scrollView.setY(container.getHeight()/2);
		AlphaAnimation scrollAlpha = new AlphaAnimation(0f, 1f);
		scrollAlpha.setDuration(300);
		scrollAlpha.setFillAfter(true);
		// The image moves from its own position by an absolute −height/2 on y, over 3 s.
		TranslateAnimation scrollTrans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -container.getHeight()/2);
		scrollTrans.setDuration(3000);
		scrollTrans.setFillAfter(true);
		AlphaAnimation scrollEndAlpha = new AlphaAnimation(1f, 0f);
		scrollEndAlpha.setDuration(300);
		// The exit fade starts 1.5 s in, while the 3 s slide is still running, so the image
		// vanishes partway up.
		scrollEndAlpha.setStartOffset(1500);
		scrollEndAlpha.setFillAfter(true);
		scrollEndAlpha.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				scrollView.setVisibility(View.GONE);
				clickDemoAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		// The true argument makes all three child animations share the set's interpolator.
		AnimationSet scrollAnimSet= new AnimationSet(true);
		scrollAnimSet.addAnimation(scrollAlpha);
		scrollAnimSet.addAnimation(scrollTrans);
		scrollAnimSet.addAnimation(scrollEndAlpha);
		scrollAnimSet.setFillAfter(true);
		scrollView.startAnimation(scrollAnimSet);
	}

	@TargetApi(11)
	public void clickDemoAnimation() {
		// The hand grows from zero size to full size around its own centre.
		ScaleAnimation handScale = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		handScale.setDuration(300);
		handScale.setFillAfter(true);
		AlphaAnimation handAlpha = new AlphaAnimation(1f, 0f);
		handAlpha.setDuration(300);
		// The fade begins 200 ms in and overlaps the last 100 ms of the 300 ms scale.
		handAlpha.setStartOffset(200);
		handAlpha.setFillAfter(true);
		handAlpha.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden after the fade, because fill-after alone would leave it in the layout.
				handView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		final AnimationSet handAnimSet = new AnimationSet(true);
		handAnimSet.addAnimation(handScale);
		handAnimSet.addAnimation(handAlpha);

		// 手指动画结束
		
		clickView = new ImageView(getContext());
		clickView.setImageResource(R.drawable.bu);
		// 200 × 200 pixels, which are not density-scaled.
		LayoutParams viewLayoutParams = new LayoutParams(200, 200);
		clickView.setLayoutParams(viewLayoutParams);
		container.addView(clickView);
		clickView.setX(container.getWidth() * 0.75f);
		clickView.setY(container.getHeight() * 0.75f);

		AlphaAnimation clickAlpha = new AlphaAnimation(0f, 1f);
		clickAlpha.setDuration(300);
		clickAlpha.setFillAfter(true);
		TranslateAnimation clickTrans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -container.getHeight() * 0.25f);
		clickTrans.setDuration(1000);
		clickTrans.setFillAfter(true);
		AlphaAnimation clickEndAlpha = new AlphaAnimation(1f, 0f);
		clickEndAlpha.setDuration(300);
		// The exit fade starts after the slide has finished.
		clickEndAlpha.setStartOffset(1500);
		clickEndAlpha.setFillAfter(true);

		clickTrans.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The hand animation is tied to the end of the slide, not to the end of the whole
				// set.
				handView.setVisibility(View.VISIBLE);
				handView.startAnimation(handAnimSet);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		AnimationSet clickAnimSet= new AnimationSet(true);
		clickAnimSet.addAnimation(clickAlpha);
		clickAnimSet.addAnimation(clickTrans);
		clickAnimSet.addAnimation(clickEndAlpha);
		clickAnimSet.setFillAfter(true);
		clickView.startAnimation(clickAnimSet);
	}
}

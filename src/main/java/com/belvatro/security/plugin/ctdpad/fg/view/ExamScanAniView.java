/*
 * Shows a scanning animation on two image views inflated into this layout. startScan plays a first
 * ring animation and chains a second one to its end, while a line animation runs alongside.
 * stopScan hides both views and cancels their animations.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvatro.security.plugin.ctdpad.R;

public class ExamScanAniView extends RelativeLayout {
	
	private static final String TAG = ExamScanAniView.class.getSimpleName();
	
	private Context mContext;
	private LayoutInflater inflater;
	private ImageView scanRingView; 
	private ImageView scanLineView;
	
	
	public ExamScanAniView(Context context) {
		super(context);
		initViews(context);
	}

	public ExamScanAniView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	
	/**
	 * Both constructors come here, so the child views exist as soon as the view is built;
	 * startScan and stopScan need them to be non-null.
	 */
	private void initViews(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.m,this);
		scanRingView = (ImageView) this.findViewById(R.id.ao);
		scanLineView = (ImageView) this.findViewById(R.id.ap);

	}
	
	public void startScan() {
		// The animations are loaded anew on each call, so repeated starts share no listener or
		// offset state.
		final Animation scanRing_a1 = AnimationUtils.loadAnimation(mContext, R.anim.b);
		final Animation scanRing_a2 = AnimationUtils.loadAnimation(mContext, R.anim.a);
		// The second ring stage is started when the first ends, and then waits a further 1000 ms
		// before it runs.
		scanRing_a2.setStartOffset(1000);
		final Animation scanLine_a = AnimationUtils.loadAnimation(mContext, R.anim.c);
		// The line animation starts at once but waits 1000 ms before moving.
		scanLine_a.setStartOffset(1000);
		
		//connect the two animations
		scanRing_a1.setAnimationListener( new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				scanRingView.startAnimation(scanRing_a2);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}  
			
		});
		
		// This holds the ring in the first animation's end state until the second stage takes
		// over.
		scanRing_a1.setFillAfter(true);
		
		scanRingView.startAnimation(scanRing_a1);
		scanLineView.startAnimation(scanLine_a);
	}
	
	
	public void stopScan() {
		scanRingView.setVisibility(View.GONE);
		scanLineView.setVisibility(View.GONE);
		scanRingView.clearAnimation();
		scanLineView.clearAnimation();
	}
}

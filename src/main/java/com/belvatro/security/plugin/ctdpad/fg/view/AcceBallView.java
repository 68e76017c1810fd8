/*
 * A custom view that draws a base bitmap with a centred ball bitmap while idle, and during
 * animation fills the base shape with a freshly randomised wave whose top edge drops as progress
 * falls from rate toward zero, with the percentage drawn in the middle. setCurRate sets rate and
 * progress and calls startAnim. On the main looper, animHandler lowers progress in steps of 5
 * every 100 ms, and mHandler redraws the view. The fields animState, progress, rate and
 * progressText are shared by both handlers and onDraw, and animState decides which branch onDraw
 * paints.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.belvatro.security.plugin.ctdpad.R;

import java.util.Random;

public class AcceBallView extends View {
	private static final String TAG = AcceBallView.class.getSimpleName();
	private Context context;
	private int viewWidth;
	private int viewHeight;
	private Paint textPaint;
	private Paint bitmapPaint;
	private Bitmap baseBitmap;
	private Bitmap ballBitmap;
	private int baseWidth;
	private int baseHeight;
	private int ballWidth;
	private int ballHeight;
	private static final int STATE_NO_ANIM = 1;
	private static final int STATE_HAS_ANIM = 2;
	private int animState;
	/**
	 * Full-scale value: onDraw divides by it to turn progress into the wave height, and setCurRate
	 * copies it into progress as the starting point.
	 */
	private int rate;// 速率
	private int progress;// 当前百分比
	private Handler animHandler;// 进行动画的hanlder
	private String progressText;// 百分比文本

	public AcceBallView(Context context) {
		super(context);
		init(context);
	}

	public AcceBallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AcceBallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLUE);
		textPaint.setTextSize(50);
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setDither(true);
		bitmapPaint.setFilterBitmap(true);
		baseBitmap = ((BitmapDrawable) (getResources().getDrawable(R.drawable.dc))).getBitmap();
		ballBitmap = ((BitmapDrawable) (getResources().getDrawable(R.drawable.dd))).getBitmap();
		baseWidth = baseBitmap.getWidth();
		baseHeight = baseBitmap.getHeight();
		ballWidth = ballBitmap.getWidth();
		ballHeight = ballBitmap.getHeight();
		scaleMatrix = new Matrix();
		animState = STATE_NO_ANIM;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred size is the base bitmap's own size. The measure helpers take the spec size
		// only for EXACTLY and otherwise return this size, so an AT_MOST limit is not applied.
		int desiredWidth = baseWidth;
		int desiredHeight = baseHeight;
		int width = measureWidth(widthMeasureSpec, desiredWidth);
		int height = measureHeight(heightMeasureSpec, desiredHeight);
		setMeasuredDimension(width, height);
	}

	private int measureWidth(int measureSpec, int defWidth) {
		int result = defWidth;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = defWidth;
		}
		return result;
	}

	private int measureHeight(int measureSpec, int defHeight) {
		int result = defHeight;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = defHeight;
		}
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Kept for centring the ball and text and for sizing the offscreen layer in onDraw.
		this.viewWidth = w;
		this.viewHeight = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (animState == STATE_NO_ANIM) {
			// Idle state: the base is drawn at the origin and the ball is centred on it.
			canvas.drawBitmap(baseBitmap, 0, 0, bitmapPaint);
			int ballLeft = (viewWidth - ballWidth) / 2;
			int ballTop = (viewHeight - ballHeight) / 2;
			canvas.drawBitmap(ballBitmap, ballLeft, ballTop, bitmapPaint);
		} else {
			canvas.drawBitmap(baseBitmap, 0, 0, bitmapPaint);
			// The offscreen layer lets SRC_IN below mix only with the scaled base drawn inside
			// this layer, not with the full-size base already on the canvas.
			int count = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
			// Shrinking to 95% around the centre leaves a rim of the unscaled base visible around
			// the fill.
			scaleMatrix.setScale(0.95f, 0.95f, viewWidth / 2f, viewHeight / 2f);
			canvas.drawBitmap(baseBitmap, scaleMatrix, bitmapPaint);
			bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// The wave's top is baseHeight × (rate − progress) / rate. For example, with
			// baseHeight 200, rate 100 and progress 60, the top is about 80, so 60% of the height
			// is filled. When progress equals rate the top is near 0. Once progress goes negative
			// the top moves below the bitmap and nothing is filled.
			float topY = (baseHeight) * (rate - progress + 0.00001f) / rate;
			Bitmap waveBitmap = createWaveBitmap();
			// Under SRC_IN, wave pixels survive only where the scaled base is opaque, so the fill
			// takes the base's shape.
			canvas.drawBitmap(waveBitmap, 0, topY, bitmapPaint);
			canvas.restoreToCount(count);
			// The xfermode is cleared because bitmapPaint is shared with the idle branch and with
			// the next frame's first base draw.
			bitmapPaint.setXfermode(null);
			Rect textBounds = new Rect();
			textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);
			Paint.FontMetrics metrics = textPaint.getFontMetrics();
			int textX = (viewWidth - textBounds.width()) / 2;
			// The baseline is placed at centre + half the text height − descent, which centres the
			// glyphs vertically.
			int textY = (int) (viewHeight / 2 + (metrics.descent - metrics.ascent) / 2 - metrics.descent);
			canvas.drawText(progressText, textX, textY, textPaint);
		}
	}

	/**
	 * A new bitmap and a new random seed are used on every call, so the wave shape changes on
	 * every frame. The path runs along the top with cubic segments 120 px wide that start and end
	 * at y 0, with control points at y 0–29 (step/4 = 30). It then drops to the bottom and closes.
	 * For a baseWidth of 500 this gives 5 segments that reach x 600, and the bitmap clips the part
	 * past its width.
	 */
	private Bitmap createWaveBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Path path = new Path();
		path.moveTo(0, 0);
		int step = 120;
		Random random = new Random(System.currentTimeMillis());
		int loopCount = baseWidth / step + 1;
		int curX = 0;
		int curY = 0;
		for (int i = 1; i < loopCount + 1; i++) {
			// curX moves forward by one step before use. nextInt(60) gives 0–59, so the first
			// control x lies between curX−119 and curX−60, and the second between curX−59 and
			// curX.
			int controlX1 = (curX += step) - Math.abs(random.nextInt(step / 2)) - step / 2;
			int controlX2 = curX - Math.abs(random.nextInt(step / 2));
			int controlY1 = random.nextInt(step / 4);
			int controlY2 = random.nextInt(step / 4);
			path.cubicTo(controlX1, controlY1, controlX2, controlY2, curX, curY);
		}
		path.lineTo(loopCount * step, baseHeight);
		path.lineTo(0, baseHeight);
		path.close();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.u));
		canvas.drawPath(path, paint);
		return bitmap;
	}

	private Matrix scaleMatrix;

	/**
	 * A new chain starts only from the idle state. While animating, repeated calls change nothing
	 * here.
	 */
	public void startAnim() {
		if (animHandler == null) {
			animHandler = createAnimHandler();
		}
		if (animState == STATE_NO_ANIM) {
			animState = STATE_HAS_ANIM;
			progressText = progress + "%";
			// arg1 is a tick counter that starts at 1 and goes up by one with each rescheduled
			// message.
			animHandler.sendMessage(animHandler.obtainMessage(MSG_START_FILL, 1, 0));
		}
	}

	private static final int MSG_START_FILL = 1000;
	private static final int MSG_SHOW_BG = 1001;

	private Handler createAnimHandler() {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_START_FILL: {// 百分比逐步减少的动画
						// Each tick snaps progress down to a multiple of 5, or drops it by 5 if it
						// is already one. For example, 37 becomes 35, then 30. Ticks that arrive
						// after MSG_ANIM_END has set the idle state do nothing because of this
						// check.
						if (animState != STATE_NO_ANIM) {
							int count = msg.arg1;
							int intervalRate = 5;
							// After 23 ticks the state is forced to idle, but this tick still
							// updates the text. The branch below then sends MSG_SHOW_BG instead of
							// another tick.
							if (count > 23) {
								animState = STATE_NO_ANIM;
							}
							if (progress % intervalRate != 0) {
								progress = progress - progress % intervalRate;
							} else {
								progress -= intervalRate;
							}
							// Below zero the text switches to the finish label, and MSG_ANIM_END
							// is queued to return the view to idle drawing 100 ms later.
							if (progress < 0) {
								progressText = "完成";
								mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ANIM_END), 100);
							} else {
								progressText = progress + "%";
							}
							mHandler.sendEmptyMessage(MSG_INVALIDATE);
							if (animState == STATE_HAS_ANIM) {
								animHandler.sendMessageDelayed(animHandler.obtainMessage(MSG_START_FILL, ++count, 0),
										100);
							} else {
								// This final message only triggers one more redraw, which now uses
								// the idle branch.
								animHandler.sendMessageDelayed(animHandler.obtainMessage(MSG_SHOW_BG, 1, 0), 100);
							}
						}
					}
						break;
					case MSG_SHOW_BG: {
						mHandler.sendEmptyMessage(MSG_INVALIDATE);
					}
						break;
				}
			}
		};
	}

	/**
	 * 设置最高速率
	 * 
	 * @param rate
	 */
	public void setCurRate(int rate) {
		// The fill restarts from full. If an animation is already running, only rate and progress
		// are reset, and the running chain continues from the new values.
		this.rate = rate;
		progress = this.rate;
		startAnim();
	}

	private static final int MSG_INVALIDATE = 1;
	private static final int MSG_ANIM_END = 2;
	/**
	 * Runs on the main looper so that invalidate happens on the UI thread. MSG_ANIM_END switches
	 * onDraw back to the idle ball.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_INVALIDATE: {
					invalidate();
				}
					break;
				case MSG_ANIM_END: {
					animState = STATE_NO_ANIM;
					invalidate();
				}
					break;
			}
		}
	};

}

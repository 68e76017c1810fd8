/*
 * Draws a circular direction pad from three bitmaps and maps touches on it to D-pad key codes. The
 * geometry is given for a 520-pixel design and is rescaled to the view's width on the first draw,
 * which also decodes the bitmaps. A press sorts the touch point into the centre or one of four
 * ring quadrants, stores that code in direction and reports it through the callback. A release
 * clears direction, and each redraw paints the base plus a highlight for the stored code.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;

public class MultiNavigation extends View {
	private static final String TAG = MultiNavigation.class.getSimpleName();
	private Context mContext;
	private Bitmap baseBitmap;
	private Bitmap rotatorBitmap; 
	private Bitmap indicatorBitmap;
	
	/**
	 * The coordinates below are given at this reference width; scale is the real width divided by
	 * it.
	 */
	private int designSize = 520;
	private int indicatorSize = 238;
	private int centerX = 260;
	private int centerY = 260;
	private int outerRadius = 260;
	private int innerRadius = 119;
	private int indicatorX = 141;
	private int indicatorY = 141;
	private int viewSize;
	private float scale = 1.0f;
	/**
	 * This guards initLayout, which scales the geometry fields in place and so must run only once.
	 */
	private boolean initialized = false; // if the values are properly initialized
	private Paint mPaint;
	
	// -1 means no direction pressed
	private int direction = -1;
	
	private DirectionCallback inputCallback = null;
	
	public interface DirectionCallback {
		void onDirectionChanged(int direction);
		}
	
	public MultiNavigation(Context context) {
		super(context);
		mContext = context;
	}

	public MultiNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	private void initLayout() {
		viewSize = this.getWidth();
		// Only the width is read. For example, a 780-pixel width gives scale 1.5, so the center
		// becomes 390, outerRadius 390, innerRadius 178 (178.5 truncated), the indicator offset
		// 211 and indicatorSize 357.
		scale = viewSize * 1.0f / designSize;
		
		centerX = (int) (centerX * scale);
		centerY = (int) (centerY * scale);
		outerRadius = (int) (outerRadius * scale);
		innerRadius = (int) (innerRadius * scale);
		indicatorX = (int) (indicatorX * scale);
		indicatorY = (int) (indicatorY * scale);
		indicatorSize = (int) (indicatorSize * scale);
		
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAlpha(100);
		loadBitmaps();
		initialized = true;
	}
	
	private void loadBitmaps() {
		// At exactly the design width the decoded bitmaps are used as they are; otherwise each one
		// is scaled and its decoded source recycled.
		if (viewSize == designSize) {
			baseBitmap = DensityUtil.decodeBitmap(mContext, R.drawable.bs);
			rotatorBitmap = DensityUtil.decodeBitmap(mContext, R.drawable.c0);
			indicatorBitmap = DensityUtil.decodeBitmap(mContext, R.drawable.bz);
		} else {
			Bitmap tempBitmap = DensityUtil.decodeBitmap(mContext, R.drawable.bs);
			// The base and rotator are scaled to a square of the view width; the indicator uses
			// the scaled indicatorSize.
			baseBitmap = Bitmap.createScaledBitmap(tempBitmap, viewSize,
					viewSize, true); 
			tempBitmap.recycle();
			tempBitmap = DensityUtil.decodeBitmap(mContext, R.drawable.c0);
			rotatorBitmap = Bitmap.createScaledBitmap(tempBitmap, viewSize, viewSize, true);
			tempBitmap.recycle();
			tempBitmap = DensityUtil.decodeBitmap(mContext, R.drawable.bz);
			indicatorBitmap = Bitmap.createScaledBitmap(tempBitmap, indicatorSize, indicatorSize, true);
			tempBitmap.recycle();
		}
		 
		System.gc();
	}
	
	/**
	 * Each bitmap is set to null after recycling, and the isRecycled checks let this be called
	 * more than once.
	 */
	public void recycle() {
		if (baseBitmap != null && !baseBitmap.isRecycled()) {
			baseBitmap.recycle();
			baseBitmap = null;
		}
		if (rotatorBitmap != null && !rotatorBitmap.isRecycled()) {
			rotatorBitmap.recycle();
			rotatorBitmap = null;
		}
		if (indicatorBitmap != null && !indicatorBitmap.isRecycled()) {
			indicatorBitmap.recycle();
			indicatorBitmap = null;
		}
		System.gc();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// sizes depend on the view width, so they are set up on the first draw
		if (!initialized) {
			initLayout();
		}
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		drawNavigation(canvas);
		
	}
	
	private void drawNavigation(Canvas canvas) {
		// LEFT draws the rotator unrotated, while UP, RIGHT and DOWN turn it clockwise about the
		// center by 90, 180 and 270 degrees. CENTER draws the indicator instead, and any other
		// code draws nothing.
		switch (direction) {
			case KeyEvent.KEYCODE_DPAD_UP:
				canvas.drawBitmap(baseBitmap, 0, 0, null);
				drawRotated(canvas, 90);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				canvas.drawBitmap(baseBitmap, 0, 0, null);
				drawRotated(canvas, 270);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				canvas.drawBitmap(baseBitmap, 0, 0, null);
				drawRotated(canvas, 0);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				canvas.drawBitmap(baseBitmap, 0, 0, null);
				drawRotated(canvas, 180);
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				canvas.drawBitmap(baseBitmap, 0, 0, null);
				canvas.drawBitmap(indicatorBitmap, indicatorX, indicatorY, mPaint);
				break;
			case -1:
				canvas.drawBitmap(baseBitmap, 0, 0, null);
				break;
			default:
				break;
		}
	}
	
	private void drawRotated(Canvas canvas, int angle) {
		canvas.save();
		canvas.rotate(angle, centerX, centerY);
		canvas.drawBitmap(rotatorBitmap, 0, 0, mPaint);
		canvas.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only press and release are handled and moves are ignored; returning true keeps the rest
		// of the gesture coming to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			//find which navi ring
			int diffX = (int) (event.getX() - centerX);
			int diffY = (int) (event.getY() - centerY); 
			int square_diff_x = diffX * diffX;
			int square_diff_y = diffY * diffY;
			
			int squareRadiusLong = outerRadius * outerRadius; 
			int squareRadiusShort = innerRadius * innerRadius; 
			
			// Squared distances avoid a square root. At design size, a touch at (300, 400) gives
			// diffX 40 and diffY 140, a squared distance of 21200. That lies between 14161 and
			// 67600, so the touch is on the ring, and since diffY exceeds both diffX and -diffX it
			// means DOWN.
			if (square_diff_x + square_diff_y < squareRadiusLong) {
				if (square_diff_x + square_diff_y < squareRadiusShort) {
					dispatchDirection(KeyEvent.KEYCODE_DPAD_CENTER);
				} else {
					// The lines diffY = diffX and diffY = -diffX split the ring into quadrants; a
					// point with diffY equal to diffX matches neither branch and dispatches
					// nothing.
					if (diffY > diffX) {
						if (diffY > -diffX) { // press on the bottom ring
							dispatchDirection(KeyEvent.KEYCODE_DPAD_DOWN);
						} else { // press on the left ring
							dispatchDirection(KeyEvent.KEYCODE_DPAD_LEFT);
						}
					} else if (diffY < diffX) {
						if (diffY > -diffX) { // press on the right ring
							dispatchDirection(KeyEvent.KEYCODE_DPAD_RIGHT);
						} else { // press on the top ring
							dispatchDirection(KeyEvent.KEYCODE_DPAD_UP);
						}
					}					
				}
				
			}
			// The pad is redrawn whether or not the press hit it.
			postInvalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int diffX = (int) (event.getX() - centerX);
			int diffY = (int) (event.getY() - centerY); 
			int square_diff_x = diffX * diffX;
			int square_diff_y = diffY * diffY;
			
			int squareRadiusLong = outerRadius * outerRadius; 
			int squareRadiusShort = innerRadius * innerRadius; 
			
			// direction is cleared only when the release point lies inside the outer circle and
			// off the diffY = diffX line; a release anywhere else keeps the highlight.
			if (square_diff_x + square_diff_y < squareRadiusLong) {
				if (square_diff_x + square_diff_y < squareRadiusShort) {
					resetDirection(KeyEvent.KEYCODE_DPAD_CENTER);
				} else {
					if (diffY > diffX) {
						if (diffY > -diffX) { // press on the bottom ring
							resetDirection(KeyEvent.KEYCODE_DPAD_DOWN);
						} else { // press on the left ring
							resetDirection(KeyEvent.KEYCODE_DPAD_LEFT);
						}
					} else if (diffY < diffX) {
						if (diffY > -diffX) { // press on the right ring
							resetDirection(KeyEvent.KEYCODE_DPAD_RIGHT);
						} else { // press on the top ring
							resetDirection(KeyEvent.KEYCODE_DPAD_UP);
						}
					}					
				}
				
			}
			postInvalidate();

		}
		return true;
	}
	
	/**
	 * The callback fires only on a press, never on a release.
	 */
	private void dispatchDirection(int direc) {
		direction = direc;
		if (inputCallback != null)
			inputCallback.onDirectionChanged(direction);
		
	}
	private void resetDirection(int direc) {
		direction = -1;
		
	}
	
	public void setOnInputCallBack(DirectionCallback callback) {
		inputCallback = callback;
	}

}

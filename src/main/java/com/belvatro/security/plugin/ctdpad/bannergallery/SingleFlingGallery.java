/*
 * A Gallery that moves one item per fling and passes taps on to the views inside each item.
 * onFling turns any fling into a single left or right D-pad key press, so the gallery steps one
 * item instead of scrolling freely. onInterceptTouchEvent claims each gesture for the gallery, so
 * onDown finds which inner view lies under the finger and onSingleTapUp clicks it if the finger
 * lifts inside it.
 */
package com.belvatro.security.plugin.ctdpad.bannergallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

public class SingleFlingGallery extends Gallery
{

	/** The sensitivity. */
	private float sensitivity = 0;

	private int touchState = 0;
	private final int mTouchSlop = 16;
	private float mLastMotionX;
	private boolean pressed = false;
	private View pressedChild = null;
	long lastItemId = -1L;
	private final String TAG = "FP";
	/**
	 * Instantiates a new single fling gallery.
	 * 
	 * @param context
	 *            the context
	 */
	public SingleFlingGallery(Context context)
	{
		super(context);
	}

	public SingleFlingGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SingleFlingGallery(Context context, AttributeSet attrs, int theme)
	{
		super(context, attrs, theme);
	}

	/**
	 * On fling.
	 * 
	 * @param e1
	 *            the e1
	 * @param e2
	 *            the e2
	 * @param velocityX
	 *            the velocity x
	 * @param velocityY
	 *            the velocity y
	 * @return true, if successful
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent,
	 *      android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		boolean result = false;
		if (e1 != null && e2 != null)
		{
			// A fling ending further right maps to DPAD_LEFT, which moves to the previous item,
			// and a leftward fling maps to DPAD_RIGHT; the velocity values are not used.
			onKeyDown(isFlingRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
							: KeyEvent.KEYCODE_DPAD_RIGHT, null);
			result = true;
		}
		return result;
	}

	/**
	 * Checks if is fling right.
	 * 
	 * @param e1
	 *            the e1
	 * @param e2
	 *            the e2
	 * @return true, if is fling right
	 */
	private boolean isFlingRight(MotionEvent e1, MotionEvent e2)
	{
		return e2.getX() > e1.getX();
	}

	/**
	 * Sets the sensitivity.
	 * 
	 * @param sensitivity
	 *            the new sensitivity
	 */
	public void setSensitivity(float sensitivity)
	{
		this.sensitivity = sensitivity;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE) && (touchState != 0)) return true;

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			// Claiming on down sends the gesture to the gallery's own handlers, which is why
			// onDown and onSingleTapUp find and click inner views themselves.
			touchState = 1;
			pressed = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchState = 0;
			pressed = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Distance is measured from the down point, since mLastMotionX is set only on
			// ACTION_DOWN; down at x=100 and a move to x=120 gives 20, above the 16-pixel slop.
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			boolean xMoved = xDiff > mTouchSlop;
			if (xMoved) {
				touchState = 1;
				pressed = false;
			}
			else if (pressed){
				touchState = 0;
			}
			break;		
		}

		return touchState != 0;
		
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		boolean result = false;
		
		// Subtracting the first visible position turns the adapter position into a child index; a
		// touch outside every item gives a negative index, getChildAt returns null, and the
		// instanceof check fails.
		View child = getChildAt(pointToPosition((int)e.getX(), (int)e.getY()) - getFirstVisiblePosition());
		
		if (child instanceof ViewGroup) {
			int childCount = ((ViewGroup)child).getChildCount();
			
			Rect hitRect = new Rect();
			View hitChild = null;
			for (int i = 0; i < childCount; ++i) {
				hitChild = ((ViewGroup)child).getChildAt(i);
				hitChild.getHitRect(hitRect);
				// Inner hit rects are relative to the item, so they are shifted by the item's
				// position before being compared with gallery coordinates.
				hitRect.offset(child.getLeft(), child.getTop());
				
				if (hitRect.contains((int)e.getX(), (int)e.getY())) {
					pressedChild = hitChild;
					result = true;
					break;
				}
			}
		}
		
		return result | super.onDown(e);
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean result = false;
		
		if (pressedChild != null) {
			Rect hitRect = new Rect();
			pressedChild.getHitRect(hitRect);
			View item = (View) pressedChild.getParent();
			
			// The tap is moved back into the item's coordinates, so the click fires only if the
			// finger lifts inside the same child it went down on.
			if (item != null && hitRect.contains((int)e.getX() - item.getLeft(), (int)e.getY() - item.getTop())) {
				// If that child does not handle the click, its own children are tried in order
				// until one accepts it.
				if (!pressedChild.performClick() && pressedChild instanceof ViewGroup) {
					for (int i = 0, count = ((ViewGroup)pressedChild).getChildCount(); i < count; ++i) {
						if (((ViewGroup)pressedChild).getChildAt(i).performClick()) {
							break;
						}
					}
				}
				result = true;
			}
		}
		
		return result | super.onSingleTapUp(e);
	}
	
	public void setGallerySelection(int position, boolean animate){
		// The selection is skipped until the gallery has been laid out with a nonzero width.
		if(getWidth() > 0)
			super.setSelection(position, animate);
	}
	
	@Override  
	protected void onDraw(Canvas canvas)  
	{  
	     super.onDraw(canvas);
	     
	     invalidate();
	}  
	
 
}

/*
 * Turns the scroll view's raw scroll-change callbacks into one start event and one stop event per
 * burst of scrolling. A timestamp is shared between onScrollChanged and an idle check that posts
 * itself again until no change has arrived for scrollIdleDelay.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	public interface ScrollListener {
		void onScrollStart();
		void onScrollStop();
		}
	
	/**
	 * This is the quiet gap after which scrolling counts as stopped, and also the interval at
	 * which the idle check runs again.
	 */
	private long scrollIdleDelay = 200; // milliseconds
	/**
	 * A value of -1 marks the idle state; any other value is the time of the latest scroll change.
	 */
	private long lastScrollTime = -1;
	
	
	/**
	 * With a 200 ms delay, changes at 0 and 150 mean the check at 200 sees a 50 ms gap and posts
	 * again, and the check at 400 sees 250 and fires stop. Stop therefore lands 200 to 400 ms
	 * after the last change.
	 */
	private Runnable idleChecker = new Runnable() {
		@Override
		public void run() {
	        if (System.currentTimeMillis() - lastScrollTime > scrollIdleDelay) {
	        	lastScrollTime = -1;
	            dispatchScrollStop();
	        } else {
	            postDelayed(this, scrollIdleDelay);
	        }
		}
	};
	
	
	private ScrollListener scrollListener = null;
	
	/**
	 * A null listener is ignored, so once a listener is set it cannot be cleared here.
	 */
	public void setCustomScrollViewListener(ScrollListener aScrollListener) {
		if (aScrollListener != null) {
			scrollListener = aScrollListener;
		} 
	}
	
	
		
	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	} 
	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public CustomScrollView(Context context) {
		super(context, null);
	} 
	
	
	@Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only the first change of a burst fires start and schedules the check; later changes only
		// refresh the timestamp.
		if (lastScrollTime == -1) {
			dispatchScrollStart();
			postDelayed(idleChecker, scrollIdleDelay);
		}
		lastScrollTime = System.currentTimeMillis();
	}  
	
	
	
	private void dispatchScrollStart() {
		if (scrollListener != null)
			scrollListener.onScrollStart();
	}
	
	private void dispatchScrollStop() {
		if (scrollListener != null)
			scrollListener.onScrollStop();
	}
}

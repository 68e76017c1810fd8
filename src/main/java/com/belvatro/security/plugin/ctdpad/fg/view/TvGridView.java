/*
 * A GridView that measures itself tall enough to show every child and, after each touch is
 * dispatched, scrolls its content back to the top unless scrollLocked is true.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class TvGridView extends GridView {

    public TvGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TvGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvGridView(Context context) {
        super(context);
    }

	/**
	 * 未锁定滚动时，将滚动位置复位到顶部
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Normal touch handling runs first, and the scroll reset follows it; for example, a
		// scrollY of 40 becomes scrollBy(0, -40), which returns the offset to 0.
		boolean ret = super.dispatchTouchEvent(ev);
		if (!scrollLocked){
			int scrollY = getScrollY();
			if (scrollY != 0){
				scrollBy(0, -scrollY);
			}
		}
		return ret;
	}
	
    // 以最大高度测量，使全部子项展开
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureMode = MeasureSpec.AT_MOST;
		// A very large AT_MOST bound lets the grid report its full content height instead of a
		// scrolling window, so a parent scroll container sees every row.
		int measureSize = 0x1FFFFFFF;
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureSize, measureMode);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    
	/**
	 * 是否锁定滚动
	 */
	private boolean scrollLocked = false;
}

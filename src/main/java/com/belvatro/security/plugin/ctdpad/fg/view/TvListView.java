/*
 * A ListView that measures its height with a very large AT_MOST limit, so it expands to show every
 * row instead of scrolling, just as TvGridView does.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TvListView extends ListView {

    public TvListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TvListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvListView(Context context) {
        super(context);
    }

	// 以最大高度测量，使全部子项展开
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureMode = MeasureSpec.AT_MOST;
		// Only the height spec is replaced, and the width spec from the parent passes through
		// unchanged.
		int measureSize = 0x1FFFFFFF;
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureSize, measureMode);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

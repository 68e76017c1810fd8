/*
 * Makes the layout exactly as large as the size its parent offers, then measures each child
 * straight from that child's LinearLayout params. A child whose tag equals the marker string is
 * skipped for one pass only, because its tag is cleared and the next pass measures it again.
 */
package com.belvatro.security.plugin.ctdpad.bannergallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ADGalleryLayout extends LinearLayout {
	
	/**
	 * Marker tag that skips a child for one measure pass; every child tag must be a String or
	 * null, since onMeasure casts it to String.
	 */
	public static final String tag = "no_measure";
	
	public ADGalleryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ADGalleryLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are used whatever their mode, so an AT_MOST or UNSPECIFIED spec still
		// becomes this layout's exact size.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		
	    int childWidthSpec, childHeightSpec; 
	    for(int i = 0; i < getChildCount(); i++) {
	        View v = getChildAt(i);
	        String text = (String)v.getTag();
	        if(text != null && text.equals(tag)) {
	        	v.setTag(null);
	        	continue;
	        }
	        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
	        // A positive width is used exactly (200 gives EXACTLY 200), match_parent gives this
	        // layout's width exactly and wrap_content caps at it; any other value, including 0,
	        // gives spec 0, which is UNSPECIFIED with size 0.
	        if (lp.width > 0) {
	        	childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
	        } else if (lp.width == LinearLayout.LayoutParams.MATCH_PARENT) {
	        	childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
	        } else if (lp.width == LinearLayout.LayoutParams.WRAP_CONTENT) {
	        	childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
	        } else {
	        	childWidthSpec = 0;
	        }
	        if(lp.height > 0) {
	        	childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
	        } else if (lp.height == LinearLayout.LayoutParams.MATCH_PARENT) {
	        	childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
	        } else if (lp.height == LinearLayout.LayoutParams.WRAP_CONTENT) {
	        	childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
	        } else {
	        	childHeightSpec = 0;
	        }
	        v.measure(childWidthSpec, childHeightSpec);
	    }
	}

}

/*
 * Fixes RoundCornerImageView to type 1 with a 4 dp radius, converted once in the constructor with
 * the display density: 8 px at density 2.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belvatro.security.plugin.ctdpad.util.DensityUtil;

/** Image clipped to a rectangle with 4dp round corners. */
public class XCRoundRectImageView extends RoundCornerImageView {

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(1);
        setRoundRadius(DensityUtil.dpToPx(context, 4f));
    }
}

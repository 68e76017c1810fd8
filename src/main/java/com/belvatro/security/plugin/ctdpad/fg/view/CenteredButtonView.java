/*
 * Turns a title bar's title view into a clickable button whose label can be centered, with the
 * click listener and the centering both applied to the inherited titleView.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import uilib.templates.TitleBarTemplate;

/**
 * 居中
 */
public class CenteredButtonView extends TitleBarTemplate {
	public CenteredButtonView(Context context, String buttonText) {
		super(context, buttonText);
	}
	
	public void setButtonClickListener(View.OnClickListener l) {
		titleView.setOnClickListener(l);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void centerContent() {
		titleView.setGravity(Gravity.CENTER);
		// The negative left padding, converted from -20 dip, shifts the centered label toward the
		// left edge.
		titleView.setPadding(dipToPx(mContext, -20), 0, 0, 0);
	}
	
	public static int dipToPx(Context context, float dipValue)
	{
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5f rounds positive results, but the int cast truncates toward zero, so at
	    // density 2.0, -20 dip gives -39.5 and becomes -39, not -40.
	    return (int) (dipValue * scale + 0.5f);
	}
}

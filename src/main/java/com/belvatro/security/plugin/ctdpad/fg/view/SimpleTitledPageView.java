/*
 * Page with a title bar from the template, plus helpers to make the title clickable, recolour the
 * bar and shift the centred title left.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import uilib.templates.TitleBarTemplate;

/**
 * 带标题栏的简单页面
 *
 */
public class SimpleTitledPageView extends TitleBarTemplate {

    public SimpleTitledPageView(Context context, String title) {
        super(context, title);
    }

    /** 设置标题文字点击事件 */
    public void setTitleClickListener(View.OnClickListener lis) {
        titleText.setOnClickListener(lis);
    }

    /** title居中显示，并向左偏移 */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void alignTitleLeft() {
        titleText.setGravity(Gravity.CENTER);
        // A negative left padding of 20 dp pulls the centred text to the left.
        titleText.setPadding(dipToPx(mContext, -20f), 0, 0, 0);
    }

    public void setTitleBackground(int color) {
        titleBar.setBackgroundColor(color);
    }

    public static int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 and then truncates. For example, 3.2 dp at density 2 gives 6.9, which becomes
        // 6; -20 dp gives -39.5, which becomes -39, because the cast truncates toward zero.
        return (int) (dipValue * scale + 0.5f);
    }

}

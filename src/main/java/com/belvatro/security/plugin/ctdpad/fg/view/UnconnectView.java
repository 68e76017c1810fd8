/*
 * A notice view saying the device is not connected, with the tail phrase shown in blue. Once
 * inflated, it finds its text view, styles the text, and on a tap asks a framework instance to
 * start a plugin intent.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.security.plugin.ctdpad.R;

import meri.pluginsdk.PluginIntent;

import uilib.components.QTextView;

public class UnconnectView extends RelativeLayout {

    private QTextView connectTextView;

    public UnconnectView(Context context) {
        super(context);
    }

    public UnconnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnconnectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setupContent() {
        // This runs from onFinishInflate, so the child exists at this point; any earlier call
        // would get null from findViewById.
        connectTextView = (QTextView) findViewById(R.id.e4);
        // The span from 6 to 10 covers the last four characters of this ten-character string, so
        // any change to the text needs new indices.
        SpannableString spannable = new SpannableString("设备未连接，点击连接");
        // “点击连接”显示为蓝色
        spannable.setSpan(new ForegroundColorSpan(Color.BLUE), 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        connectTextView.setText(spannable);
        connectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sits on the whole text view, so a tap anywhere on the line starts
                // the intent, not only a tap on the blue part.
                PiInstance.getAFPInstance(508).startPluginIntent(new PluginIntent(33292293), false);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupContent();
    }

}

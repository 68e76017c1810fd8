/*
 * Keeps the title given to the constructor so refresh can set it again; setOnBackClickListener
 * passes its listener to the template's setBackClickListener.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.view.View;

import uilib.templates.TitleBarTemplate;

/** Title bar with a back button. */
public class TitleBar extends TitleBarTemplate {

    private final String text;

    public TitleBar(Context context, String title) {
        super(context, title);
        text = title;
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        setBackClickListener(listener);
    }

    public void refresh() {
        setTitleText(text);
    }
}

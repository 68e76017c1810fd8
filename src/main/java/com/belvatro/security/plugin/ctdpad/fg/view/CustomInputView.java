/*
 * An EditText whose getTextContent returns its current text as a plain String, so callers need not
 * convert the Editable.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** Field for the code the TV shows. */
public class CustomInputView extends EditText {

    public CustomInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTextContent() {
        return getText().toString();
    }
}

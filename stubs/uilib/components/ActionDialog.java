/* Stand-in (stubs/) for the host phone app's widget library: a dialog with a title, a message or content view, and up to three buttons. */
package uilib.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import tcs.DensityUtil;

public class ActionDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout content;
    protected final QButton negative;
    protected final QButton neutral;
    protected final QButton positive;

    public ActionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = DensityUtil.dipToPx(context, 16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView = new TextView(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(0, pad, 0, pad);
        content.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        negative = addButton(buttons);
        neutral = addButton(buttons);
        positive = addButton(buttons);
        root.addView(titleView);
        root.addView(content);
        root.addView(buttons);
        super.setContentView(root);
    }

    private static QButton addButton(LinearLayout row) {
        QButton b = new QButton(row.getContext());
        b.setVisibility(View.GONE);
        row.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return b;
    }

    private static void showButton(QButton b, CharSequence text, View.OnClickListener listener) {
        b.setText(text);
        b.setOnClickListener(listener);
        b.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    public void setContentView(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        showButton(negative, text, listener);
    }

    public void setNeutralButton(CharSequence text, View.OnClickListener listener) {
        showButton(neutral, text, listener);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        showButton(positive, text, listener);
    }

    public void setLeftButton(CharSequence text, View.OnClickListener listener) {
        setNegativeButton(text, listener);
    }

    public void setRightButton(CharSequence text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void setSingleButton(CharSequence text, View.OnClickListener listener) {
        setNeutralButton(text, listener);
    }

    public void setButton(CharSequence text, View.OnClickListener listener) {
        setNeutralButton(text, listener);
    }

    public void setNegativeButtonGravity(int gravity) {
        negative.setGravity(gravity);
    }

    public void setPositiveButtonGravity(int gravity) {
        positive.setGravity(gravity);
    }

    public void setLeftButtonStyle(int type) {
        negative.setButtonByType(type);
    }

    public void setRightButtonStyle(int type) {
        positive.setButtonByType(type);
    }

    public void setNegativeButtonType(int type) {
        setLeftButtonStyle(type);
    }

    public void setPositiveButtonType(int type) {
        setRightButtonStyle(type);
    }

    public void setContentGravity(int gravity) {
        content.setGravity(gravity);
        messageView.setGravity(gravity);
    }

    public void setGravity(int gravity) {
        setContentGravity(gravity);
    }

    public void setButtonGravity(int gravity) {
        negative.setGravity(gravity);
        neutral.setGravity(gravity);
        positive.setGravity(gravity);
    }
}

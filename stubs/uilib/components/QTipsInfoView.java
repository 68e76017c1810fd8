/* Stand-in (stubs/) for the host phone app's widget library: a tips bar with an icon and a text. */
package uilib.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tcs.DensityUtil;

public class QTipsInfoView extends LinearLayout {

    public QTipsInfoView(Context context, int icon, String tips, View.OnClickListener listener) {
        super(context);
        int pad = DensityUtil.dipToPx(context, 8f);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView iconView = new ImageView(context);
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        TextView text = new TextView(context);
        text.setText(tips);
        text.setPadding(pad, 0, 0, 0);
        addView(iconView);
        addView(text);
        setOnClickListener(listener);
    }

    public void startShowAnimation() {
        Animation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(300);
        startAnimation(fade);
    }
}

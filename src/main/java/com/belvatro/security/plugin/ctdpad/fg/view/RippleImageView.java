/*
 * The animator feeds fraction from 0 to 1 over 1.5 s and invalidates on every step. onDraw draws
 * the rings only while it runs, so with the default repeat count of 0 they stop after one cycle
 * unless setRepeatCount is called before startRipple.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Image with rings spreading out from its centre while searching; the rings turn blue once connected. */
public class RippleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float fraction;
    private boolean connected;

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                fraction = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public void startRipple() {
        animator.start();
    }

    public void setConnectFlag(boolean connected) {
        this.connected = connected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator.isRunning()) {
            float max = Math.min(getWidth(), getHeight()) / 2f;
            // On a 200-pixel view, max is 100 and the stroke 3.5 px.
            paint.setStrokeWidth(max / 40f + 1f);
            for (int i = 0; i < 3; i++) {
                // The rings are a third of a cycle apart: at fraction 0.5 they sit at 0.5, 0.833
                // and 0.167 of max, each fading from alpha 255 to 0 as it grows.
                float f = (fraction + i / 3f) % 1f;
                paint.setColor(connected ? Color.rgb(0x2d, 0x8c, 0xf0) : Color.GRAY);
                paint.setAlpha((int) (255 * (1f - f)));
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * f, paint);
            }
        }
        // The image is drawn last, over the rings.
        super.onDraw(canvas);
    }
}

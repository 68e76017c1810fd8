/*
 * The clip path is rebuilt from the current size on every draw, so it follows layout changes;
 * setType and setRoundRadius only store the value and redraw.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Image clipped to a circle (type 0) or to a rectangle with round corners (type 1). */
public class RoundCornerImageView extends ImageView {

    private final Path path = new Path();
    private int type;
    private int radius;

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setRoundRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // Any type but 1 gives the circle, and then radius is unused; on a 200 by 100 view the
        // circle has radius 50 around (100, 50).
        if (type == 1) {
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        } else {
            path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        }
        // save and restore keep the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}

/*
 * On every layout of the decor view, the space between the visible frame's bottom and the root's
 * bottom is taken as the keyboard height. The listener hears only when that height crosses a sixth
 * of the root height, and lastHeight carries the previous value between layouts.
 */
package com.belvatro.security.plugin.ctdpad.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Tells a listener when the soft keyboard opens or closes over an activity, from its visible frame. */
public class KeyboardHelper {

    public interface KeyboardListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public static void observe(Activity activity, final KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight = 0;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                // A 1920-pixel root whose frame ends at 1100 gives 820, which is over 320, so the
                // keyboard counts as shown.
                int height = root.getHeight() - r.bottom;
                // Less than a sixth of the window is taken for system bars, not a keyboard.
                boolean shown = height > root.getHeight() / 6;
                boolean wasShown = lastHeight > root.getHeight() / 6;
                if (shown != wasShown) {
                    if (shown) {
                        listener.keyBoardShow(height);
                    } else {
                        // Hide passes the previous height, the keyboard's, since the current one
                        // no longer includes it.
                        listener.keyBoardHide(lastHeight);
                    }
                }
                lastHeight = height;
            }
        });
    }
}

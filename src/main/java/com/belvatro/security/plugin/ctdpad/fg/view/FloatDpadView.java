/*
 * Draggable floating view that moves its own window. A drag updates the x and y of the
 * WindowManager.LayoutParams given through setParams, and a touch that moves less than 2 dp on
 * each axis counts as a tap and sends a plugin intent. Raw touch coordinates are shifted up by the
 * status bar height, which is read once by reflection and shared by all instances.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.util.DimenUtil;

import java.lang.reflect.Field;

import meri.pluginsdk.PluginIntent;

public class FloatDpadView extends LinearLayout
{

    /**
     * Static and overwritten by each constructor from the inflated child's layout params, so it
     * holds the size from the last instance built.
     */
    public static int viewWidth;

    public static int viewHeight;

    private static int statusBarHeight;

    /**
     * Touch offset inside the view at ACTION_DOWN, subtracted on every move so that the same point
     * of the view stays under the finger.
     */
    private float touchX;

    private float touchY;

    private float rawX;

    private float rawY;

    private float downRawX;

    private float downRawY;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private Context mContext;

    public FloatDpadView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.l, this);
        View view = findViewById(R.id.af);
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
    }

    public FloatDpadView(Context context)
    {
        super(context);
        mContext = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.l, this);
        View view = findViewById(R.id.af);
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                touchX = event.getX();
                touchY = event.getY();
                downRawX = event.getRawX();
                // The down point and the current point start equal, so an UP with no MOVE gives
                // zero movement and counts as a tap.
                downRawY = event.getRawY() - getStatusBarHeight();
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Example with a 72 px status bar and a down at (40, 30) inside the view: a move
                // to raw (310, 520) gives rawY 448 and places the window at (270, 418).
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();
                updateViewPosition();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                float moveX = Math.abs(downRawX - rawX);
                float moveY = Math.abs(downRawY - rawY);
                // Both axes must stay under 2 dp; a larger drag on either axis only moves the
                // view.
                if (moveX < DimenUtil.dpToPx(mContext, 2.0F) && moveY < DimenUtil
                        .dpToPx(mContext, 2.0F))
                {
                    sendSelectIntent();
                }
                break;
            }
        }
        return true;
    }

    private void sendSelectIntent()
    {
        PluginIntent intent = new PluginIntent(33292290);
        PiInstance.getAFPInstance(508).sendIntent(intent, false);
    }

    private void updateViewPosition()
    {
        // setParams must have been called before the first ACTION_MOVE, since this writes into
        // layoutParams.
        layoutParams.x = (int) (rawX - touchX);
        layoutParams.y = (int) (rawY - touchY);
        windowManager.updateViewLayout(this, layoutParams);
    }


    public void setParams(WindowManager.LayoutParams params)
    {
        layoutParams = params;
    }

    // 通过反射读取系统状态栏高度，只读取一次
    private int getStatusBarHeight()
    {
        // A failed lookup leaves 0, so the reflection runs again on the next call and touch
        // coordinates go unshifted.
        if (statusBarHeight == 0)
        {
            try
            {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }


}

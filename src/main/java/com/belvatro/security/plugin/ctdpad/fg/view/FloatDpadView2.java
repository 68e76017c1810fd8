/*
 * Draggable floating image that moves itself inside its parent with setX and setY, clamped to the
 * screen, rather than through window params. onMeasure caches the screen size that the clamping
 * reads. Touch handling matches FloatDpadView: raw coordinates are shifted up by the status bar
 * height and by half of 110 dp, and a touch that moves less than 2 dp on each axis is taken as a
 * tap that sends a plugin intent.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.security.plugin.ctdpad.util.DimenUtil;

import java.lang.reflect.Field;

import meri.pluginsdk.PluginIntent;

public class FloatDpadView2 extends ImageView
{

    public static int viewWidth;

    public static int viewHeight;

    /**
     * Shared by all instances and filled once by getStatusBarHeight; it stays 0 while the lookup
     * fails.
     */
    private static int statusBarHeight;

    private int measuredWidth;

    private int measuredHeight;

    /**
     * Both screen sizes are 0 until the first onMeasure, so a drag before then clamps against zero
     * sizes.
     */
    private int screenWidth;

    private int screenHeight;

    private float touchX;

    private float touchY;

    private float rawX;

    private float rawY;

    private float downRawX;

    private float downRawY;

    private WindowManager.LayoutParams layoutParams;

    private Context mContext;

    public FloatDpadView2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public FloatDpadView2(Context context)
    {
        super(context);
        mContext = context;
    }

    @TargetApi(11)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getHeight();
        measuredWidth = getWidth();
        screenHeight = DimenUtil.getScreenHeight(mContext);
        screenWidth = DimenUtil.getScreenWidth(mContext);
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
                // The same offset is applied at down and on each move, so it cancels out of the
                // tap test and only shifts where the view lands vertically.
                downRawY = event.getRawY() - getStatusBarHeight() - DimenUtil.dpToPx(mContext, 110.0F) / 2.0F;
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight() - DimenUtil.dpToPx(mContext, 110.0F) / 2.0F;
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight() - DimenUtil.dpToPx(mContext, 110.0F) / 2.0F;
                updateViewPosition();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                float moveX = Math.abs(downRawX - rawX);
                float moveY = Math.abs(downRawY - rawY);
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

    /**
     * setX and setY are API 11 calls, hence the annotation.
     */
    @TargetApi(11)
    private void updateViewPosition()
    {
        // x is kept between 0 and screenWidth minus the view width; for example, on a 1080 px
        // screen with a 200 px wide view, 950 becomes 880.
        float x = rawX - touchX;
        float y = rawY - touchY;
        if (x < 0)
        {
            x = 0;
        }
        else if (x > screenWidth - getWidth())
        {
            x = screenWidth - getWidth();
        }
        // y is kept at least 50 dp from the top and at most screenHeight minus twice the view
        // height; on a 1920 px screen with a 200 px tall view, that cap is 1520.
        if (y < DimenUtil.dpToPx(mContext, 50.0F))
        {
            y = DimenUtil.dpToPx(mContext, 50.0F);
        }
        else if (y + getHeight() * 2 > screenHeight)
        {
            y = screenHeight - getHeight() * 2.0F;
        }
        setX(x);
        setY(y);
    }


    public void setParams(WindowManager.LayoutParams params)
    {
        layoutParams = params;
    }

    // 通过反射读取系统状态栏高度，只读取一次
    private int getStatusBarHeight()
    {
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

/*
 * A touch-driven volume control that draws a base bitmap, an overlay rotated for up or down, and a
 * centred label. A press on the left half sets the state to the volume-down key code and a press
 * on the right half sets volume-up, and the callback is told. Release or cancel returns the state
 * to -1, and both kinds of event trigger a redraw. Scale and bitmaps are computed lazily in the
 * first onDraw from the view width, and recycle frees the bitmaps.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;

/**
 * 音量控制条
 */
public class VolumeView extends View{

    private static final String TAG = VolumeView.class.getSimpleName();

    private Context mContext;

    /**
     * These are the design size in pixels; initialize rescales both to the view width, so after
     * the first draw they hold scaled sizes.
     */
    private int baseWidth = 400;
    private int baseHeight = 120;
    /**
     * This is the ratio of the actual width to the 400-pixel design width.
     */
    private float scale = 1.0f;

    private Paint mPaint;

    private Bitmap upBitmap;
    private Bitmap rotatedBitmap;

    /**
     * 记录当前状态
     * -1 无操作
     * 24 音量加
     * 25 音量减
     */
    private int state = -1;

    /**
     * The width is captured once in initialize, and initialized then stays true, so later size
     * changes do not rescale the bitmaps.
     */
    private int viewWidth;
    private boolean initialized = false;

    /**
     * This stays null until setOnInputCallBack, and setState checks for null before calling it.
     */
    private InputCallback inputCallback = null;

    /**
     * 输入监听回调
     */
    public interface InputCallback{

        /**
         * It receives KEYCODE_VOLUME_UP or KEYCODE_VOLUME_DOWN on a press; a release is not
         * reported.
         */
        public void onInput(int state);
    }

    public VolumeView(Context context) {
        super(context);
        mContext = context;
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * 根据当前控件宽度计算缩放比例
     * 所有尺寸根据比例缩放
     */
    private void initialize(){
        // getWidth only has a real value after layout, which is why onDraw is the only caller.
        viewWidth = getWidth();
        // For example, a width of 600 gives a scale of 1.5, so the base size becomes 600 by 180.
        scale = viewWidth *1.0f/ baseWidth;
        baseWidth = (int)(baseWidth * scale);
        baseHeight = (int)(baseHeight * scale);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadBitmaps();
        initialized = true;
    }

    /**
     * 加载位图资源并缩放到当前尺寸
     */
    private void loadBitmaps(){
        // Both bitmaps are stretched to the scaled base size, so each spans the full view width
        // and a height of 120/400 of that width.
        upBitmap = Bitmap.createScaledBitmap(DensityUtil.loadBitmap(mContext,R.drawable.e_),baseWidth, baseHeight, true);
        rotatedBitmap = Bitmap.createScaledBitmap(DensityUtil.loadBitmap(mContext,R.drawable.ea),baseWidth,baseHeight,true);
        System.gc();
    }

    /**
     * 销毁
     */
    public void recycle(){
        // The null and isRecycled checks make a second call skip both blocks, and nulling drops
        // the references after recycling.
        if (upBitmap != null && !upBitmap.isRecycled()){
            upBitmap.recycle();
            upBitmap = null;
        }
        if (rotatedBitmap != null && !rotatedBitmap.isRecycled()){
            rotatedBitmap.recycle();
            rotatedBitmap = null;
        }
        System.gc();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!initialized){
            initialize();
        }

        // The filter turns on anti-aliasing and bitmap filtering for everything drawn on this
        // canvas during this pass.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        drawState(canvas);

        Paint p = new Paint();
        p.setStrokeWidth(3);
        p.setTextSize(dp2px(mContext,15));// 字体大小
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.LEFT);// 文字以左侧为起点
        Rect rect = new Rect();
        p.getTextBounds("音量", 0, "音量".length(), rect); // 得到文字矩形区域
        // Integer division centres the label; for example, a width of 600 and a text width of 60
        // give x = 300 - 30 = 270.
        float x = this.getMeasuredWidth() / 2 - rect.width() / 2; // 计算X坐标
        float y = this.getMeasuredHeight() / 2; // 计算Y坐标
        // Half the text height is added to the vertical centre so the baseline places the text
        // roughly in the middle.
        canvas.drawText("音量", x, y + rect.height() / 2, p); // 绘制文字
    }

    /**
     * 绘制当前状态
     * @param canvas
     */
    private void drawState(Canvas canvas) {
        // Each handled state draws the base bitmap, only the two key codes add the overlay, and
        // any other value draws nothing.
        switch (state){
            case -1://无输入
                canvas.drawBitmap(upBitmap,0,0,mPaint);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP://向上
                canvas.drawBitmap(upBitmap,0,0,mPaint);
                drawRotated(canvas,0);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                canvas.drawBitmap(upBitmap,0,0,mPaint);
                // Rotating 180 degrees about the view centre flips the same overlay for volume
                // down, so one bitmap serves both directions.
                drawRotated(canvas,180);
                break;
        }
    }

    /**
     * 绘制旋转方向
     * @param canvas
     * @param angle
     */
    private void drawRotated(Canvas canvas,int angle){
        // save and restore limit the rotation to the overlay, so the label drawn afterwards stays
        // upright.
        canvas.save();
        canvas.rotate(angle,this.getMeasuredWidth()/2,this.getMeasuredHeight()/2);
        canvas.drawBitmap(rotatedBitmap,0,0,mPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The left half, including the exact midpoint, means volume down; for example, with a
            // width of 400, x = 200 counts as down.
            if (event.getX() <= this.getMeasuredWidth() / 2) {
                setState(KeyEvent.KEYCODE_VOLUME_DOWN);
            } else {
                setState(KeyEvent.KEYCODE_VOLUME_UP);
            }
            // postInvalidate queues a redraw, so drawState shows the new state.
            postInvalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // The release position picks a code, but resetState ignores it and always sets -1, so
            // a drag across the midpoint still clears the state.
            if (event.getX() <= this.getMeasuredWidth() / 2) {
                resetState(KeyEvent.KEYCODE_VOLUME_DOWN);
            } else {
                resetState(KeyEvent.KEYCODE_VOLUME_UP);
            }
            postInvalidate();
        }
        // Returning true for every event, including ACTION_DOWN, makes the later ACTION_UP and
        // ACTION_CANCEL events keep arriving at this view.
        return true;
    }

    /**
     * 根据keyCode设置状态
     * @param keyCode
     */
    private void setState(int keyCode){
        state = keyCode;
        if (inputCallback != null){
            inputCallback.onInput(state);
        }
    }
    /**
     * 松开时重置状态
     * @param keyCode
     */
    private void resetState(int keyCode){
        state = -1;
    }

    /**
     * 设置输入按键鼠标监听
     * @param callback
     */
    public void setOnInputCallBack(InputCallback callback){
        inputCallback = callback;
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 15dp at density
        // 1.5 gives 22.5 + 0.5, which is 23.
        return (int) (dp * scale + 0.5f);
    }
}

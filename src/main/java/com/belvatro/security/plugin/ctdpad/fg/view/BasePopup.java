package com.belvatro.security.plugin.ctdpad.fg.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Base popup window.
 */

public abstract class BasePopup {

    /**
     * Context for inflate layout.
     */
    protected Context context;

    /**
     * Popup window to show.
     */
    protected PopupWindow popupWindow;

    /**
     * Content view of popup window.
     */
    protected View contentView;

    /**
     * Constructor, create content when create popup.
     *
     * @param context        The context to inflate layout.
     * @param popupLayout    The popup layout to create content view.
     * @param dropdownWidth  Popup window width.
     * @param dropdownHeight Popup window height.
     */
    public BasePopup(
            Context context, int popupLayout,
            int dropdownWidth, int dropdownHeight) {
        this.context = context;

        contentView = LayoutInflater
                .from(context)
                .inflate(popupLayout, null, false);

        // These run before popupWindow is created, so they must not use it (it is still null).
        // Subclass field initializers have not run yet either.
        bindViews();
        setupViews();

        // The last argument makes the window focusable.
        popupWindow = new PopupWindow(
                contentView, dropdownWidth, dropdownHeight, true);

        // Overridable hook; it runs only after popupWindow exists.
        initWindow();
    }

    /**
     * Bind the view.
     */
    protected abstract void bindViews();

    /**
     * Setup the views.
     */
    protected abstract void setupViews();

    /**
     * Get inner content view of popup window.
     *
     * @return Inner view.
     */
    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Init Window.
     */
    @TargetApi(3)
	protected void initWindow() {
        // Fully transparent background. A non-null background is what lets outside touches dismiss
        // the popup on older platform releases.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    /**
     * 用于显示根据依赖控件和指定弹出框的方位关系的弹出框.
     *
     * @param dependencyView 依赖的控件.
     * @param popupGravity   弹出框相对于依赖控件的位置关系.
     * @param offsetX        额外水平移动坐标.
     * @param offsetY        额外垂直移动坐标.
     */
    public void showAligned(View dependencyView, PopupGravity popupGravity, int offsetX, int offsetY) {
        // Offsets are relative to the anchor's bottom-left corner, which is where showAsDropDown
        // places the popup with zero offsets. The caller's extra offsets are added on top.
        int[] popupOffset = popupGravity.computeOffset(dependencyView, popupWindow);
        popupWindow.showAsDropDown(dependencyView, popupOffset[0] + offsetX, popupOffset[1] + offsetY);
    }

    /**
     * @see PopupWindow#showAsDropDown(View, int, int)
     */
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * 弹框方位样例类.
     * 水平方向的flag为 1, 4, 16, 64, 256，垂直方向的flag为 2, 8, 32, 128, 512.
     */
    public static class PopupGravity {

        /**
         * Horizontal flags sit at even bit positions and vertical flags at odd ones, so both can
         * be combined in one value.
         */
        private int gravityFlags;

        /**
         * 根据指定的flag的组合创建一个方位对象.
         *
         * @param gravityFlags 方位的flag组合.
         */
        public PopupGravity(final int gravityFlags) {
            this.gravityFlags = gravityFlags;
        }

        /**
         * 该方位是否拥有指定的linkFlags.
         *
         * @param linkFlag 指定的linkFlag.
         * @return True表示拥有，否则false.
         */
        public boolean hasFlag(final int linkFlag) {
            // Correct for the flags used here, since all of them are small positive powers of two.
            return (gravityFlags & linkFlag) > 0;
        }

        /**
         * Get the first horizontal flag that is set, or 1 if none is set.
         */
        public int getHorizontalGravity() {
            // i steps through 1, 4, 16, 64, 256. The lowest set flag wins; for example, flags 4|16
            // give 4.
            for (int i = 1; i <= 256; i <<= 2) {
                if (hasFlag(i)) {
                    return i;
                }
            }
            return 1;
        }

        /**
         * Get the first vertical flag that is set, or 128 if none is set.
         */
        public int getVerticalGravity() {
            // i steps through 2, 8, 32, 128, 512. With no vertical flag set, the popup defaults to
            // 128 (below the anchor).
            for (int i = 2; i <= 512; i <<= 2) {
                if (hasFlag(i)) {
                    return i;
                }
            }
            return 128;
        }

        /**
         * 根据配置的方向，给出弹框的坐标偏移量.
         *
         * @param dependencyView 依赖的View.
         * @param popupWindow    配置弹框.
         * @return 弹框坐标偏移量.
         */
        public int[] computeOffset(View dependencyView, PopupWindow popupWindow) {
            int popupX = 0, popupY = 0;

            int dependencyWidth = dependencyView.getWidth();
            int dependencyHeight = dependencyView.getHeight();
            //注意：弹出框没有设置具体大小时，使用内容视图的大小。
            int popupWidth =
                    popupWindow.getWidth() > 0 ? popupWindow.getWidth() : popupWindow.getContentView().getWidth();
            int popupHeight =
                    popupWindow.getHeight() > 0 ? popupWindow.getHeight() : popupWindow.getContentView().getHeight();

            switch (getHorizontalGravity()) {
                // 左对齐
                case 1:
                    popupX = 0;
                    break;
                // 右对齐
                case 4:
                    // Example: anchor 100, popup 40 gives x 60, so both right edges line up.
                    popupX = dependencyWidth - popupWidth;
                    break;
                // 位于左侧
                case 16:
                    popupX = -popupWidth;
                    break;
                // 位于右侧
                case 64:
                    popupX = dependencyWidth;
                    break;
                // 水平居中
                case 256:
                    // Example: anchor 100, popup 40 gives 30. An odd difference truncates toward
                    // zero.
                    popupX = (dependencyWidth - popupWidth) / 2;
                    break;
            }

            switch (getVerticalGravity()) {
                // 顶部对齐
                case 2:
                    // y is measured from the anchor's bottom, so -dependencyHeight moves the
                    // popup's top up to the anchor's top.
                    popupY = -dependencyHeight;
                    break;
                // 底部对齐
                case 8:
                    popupY = -popupHeight;
                    break;
                // 位于上方
                case 32:
                    popupY = -dependencyHeight - popupHeight;
                    break;
                // 位于下方
                case 128:
                    popupY = 0;
                    break;
                // 垂直居中
                case 512:
                    // Example: popup 40, anchor 100 gives -70. The popup then spans -70..-30,
                    // centred on the anchor's middle at -50.
                    popupY = (-popupHeight - dependencyHeight) / 2;
                    break;
            }

            return new int[]{popupX, popupY};
        }
    }

}

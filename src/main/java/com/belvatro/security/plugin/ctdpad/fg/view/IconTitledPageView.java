/*
 * Builds a page whose PageView holds a title bar, inflated from R.layout.ac, above a content
 * frame. Callers can swap in a centre view, a corner view, a tips banner and extra views below the
 * title bar. The title passed in is shown in the dp text view, while the template itself gets an
 * empty title. attachActivity makes the dn icon finish the activity unless setIconClickListener
 * has already supplied a listener. Centre and corner views are tracked, so each setter replaces
 * the previous view; views added with addBelowTitle are not tracked.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;

import tcs.ScreenUtil;

import uilib.components.QFrameLayout;
import uilib.components.QImageView;
import uilib.components.QLinearLayout;
import uilib.components.QTipsInfoView;
import uilib.templates.PageView;

public class IconTitledPageView extends uilib.templates.PageTemplate {
    /**
     * Set by setIconClickListener so that attachActivity keeps the caller's icon listener instead
     * of binding finish.
     */
    private boolean customBackSet;

    protected PageView pageView;
    protected QLinearLayout titleBar;
    protected QImageView iconView;
    private final QImageView leftIconView;
    private final QImageView rightIconView;
    protected View centerView, cornerView;
    protected QFrameLayout contentFrame;
    private TextView infoText;
    private QTipsInfoView tipsView;

    /**
     * 页面的高度
     */
    private int initialHeight = 0;
    /**
     * Height read by the latest isHeightStable call; initialHeight latches the first nonzero
     * reading.
     */
    private int currentHeight = 0;

    public IconTitledPageView(Context context, String title) {
        super(context, "");
        pageMode = 1;
        pageView = new PageView(context);
        // A null title is shown as an empty string.
        if (title == null) {
            title = "";
        }
        this.title = title;

        pageView.setBackgroundColor(PiCtDpad.getPluginResUtil().getColor(R.color.h));
        titleBar = (QLinearLayout) PiCtDpad.getPluginResUtil().inflate(mContext, R.layout.ac, null);
        pageView.addView(titleBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        contentFrame = new QFrameLayout(mContext);
        pageView.addView(contentFrame, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Runs after addView, so getLayoutParams returns the params just given. With 55 dp as 110
        // px and a 50 px status bar, the bar becomes 160 px tall with 50 px of top padding,
        // keeping its content below the status bar.
        if (uilib.frame.FrameUtil.immersiveStatusBar) {
            titleBar.getLayoutParams().height = DensityUtil.dpToPx(mContext, 55.f) + uilib.frame.FrameUtil.getStatusBarHeight();
            titleBar.setPadding(0, uilib.frame.FrameUtil.getStatusBarHeight(), 0, 0);
        }
        iconView = (QImageView) titleBar.findViewById(R.id.dn);
        leftIconView = (QImageView) titleBar.findViewById(R.id.ds);
        rightIconView = (QImageView) titleBar.findViewById(R.id.dt);
        infoText = (TextView) titleBar.findViewById(R.id.dp);
        infoText.setText(title);
    }

    public void setInfoText(String txt) {
        infoText.setText(txt);
    }

    public void setLeftIconClickListener(View.OnClickListener lis) {
        // A null listener is ignored, so these setters cannot clear an existing listener.
        if (lis != null) {
            leftIconView.setOnClickListener(lis);
        }
    }

    public void setRightIconClickListener(View.OnClickListener lis) {
        if (lis != null) {
            rightIconView.setOnClickListener(lis);
        }
    }

    public void setIconDrawable(Drawable drawable) {
        // A StateListDrawable is used as given. Any other drawable becomes the normal state, and
        // for the pressed and focused states it is layered over R.drawable.y.
        if (drawable instanceof StateListDrawable)
            iconView.setImageDrawable(drawable);
        else {
            Drawable pressed = uilib.frame.FrameUtil.loadDrawable(mContext, R.drawable.y);
            LayerDrawable focused = new LayerDrawable(new Drawable[] { pressed, drawable });
            StateListDrawable selector = createIconSelector(drawable, focused, focused);
            iconView.setImageDrawable(selector);
        }
    }

    public void setIconResource(int resId) {
        setIconDrawable(uilib.frame.FrameUtil.getDrawable(mContext, resId));
    }

    public void setIconVisible(boolean visible) {
        // Switches only between VISIBLE and INVISIBLE, so a hidden icon still takes its space, and
        // a GONE icon becomes INVISIBLE when hidden. The checks skip redundant setVisibility
        // calls.
        if (visible && iconView.getVisibility() != View.VISIBLE) {
            iconView.setVisibility(View.VISIBLE);
        }

        if (!visible && iconView.getVisibility() != View.INVISIBLE) {
            iconView.setVisibility(View.INVISIBLE);
        }
    }

    public void setIconClickListener(View.OnClickListener listener) {
        // Marks the icon as customised so a later attachActivity does not replace this listener;
        // if attachActivity ran first, this call overwrites the finish listener anyway.
        customBackSet = true;
        iconView.setOnClickListener(listener);
    }

    public void attachActivity(final Activity activity) {
        bindFinishOnIconClick(activity);
        // drawCallBackListener is inherited from the template and is forwarded only when set.
        if (drawCallBackListener != null) {
            pageView.setDrawCallBackListener(drawCallBackListener);
        }
    }

    private void bindFinishOnIconClick(final Activity activity) {
        if (!customBackSet) {
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    public View getPageView() {
        return pageView;
    }

    public void setCenterView(View view) {
        removeCenterView();
        centerView = view;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added as the last child, so it draws above the title bar and content frame.
        pageView.addView(view, pageView.getChildCount(), lp);
    }

    public void setCenterView(View view, RelativeLayout.LayoutParams lp) {
        removeCenterView();
        centerView = view;
        pageView.addView(view, pageView.getChildCount(), lp);
    }

    public void removeCenterView() {
        if (centerView != null) {
            pageView.removeView(centerView);
            centerView = null;
        }
    }

    public void setCornerView(View view, FrameLayout.LayoutParams lp) {
        removeCornerView();
        cornerView = view;
        // Goes into the content frame, not the page view, and is added last so it draws over
        // earlier frame children.
        contentFrame.addView(view, contentFrame.getChildCount(), lp);
    }

    public void setCornerView(final View view) {
        removeCornerView();
        cornerView = view;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ScreenUtil.dip2px(mContext, 20f);
        lp.topMargin = ScreenUtil.dip2px(mContext, 4f);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        contentFrame.addView(view,
                contentFrame.getChildCount(), lp);
    }

    public void removeCornerView() {
        if (cornerView != null) {
            contentFrame.removeView(cornerView);
            cornerView = null;
        }
    }

    public void showPage() {
        // PageView holds whether the page counts as shown through setPageInitDone; hidePage sets
        // it back to false.
        pageView.setPageInitDone(true);
    }

    public void hidePage() {
        pageView.setPageInitDone(false);
    }

    public boolean isHeightStable() {
        currentHeight = pageView.getHeight();
        // Latches the first nonzero height. Trace: heights 0, 1200, 1200, 900 give true (0 equals
        // 0), true (1200 latched), true, then false. The latch is never reset.
        if (initialHeight == 0) {
            initialHeight = pageView.getHeight();
        }
        return currentHeight == initialHeight;
    }

    public void setCenterVisibility(int i) {
        if (centerView != null) {
            centerView.setVisibility(i);
        }
    }

    public void showTips(int icon, String tips, View.OnClickListener listener) {
        // Only one tips view is kept. The previous one is removed before a new one is laid out
        // below the title bar and animated in.
        if (tipsView != null) {
            pageView.removeView(tipsView);
        }
        tipsView = new QTipsInfoView(mContext, icon, tips, listener);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, titleBar.getId());
        pageView.addView(tipsView, lp);
        tipsView.startShowAnimation();
    }

    public View getIconView() {
        return iconView;
    }

    private StateListDrawable createIconSelector(Drawable normalPic, Drawable pressedPic, Drawable focusedPic) {
        StateListDrawable sld = new StateListDrawable();
        // StateListDrawable picks the first matching state in the order added, so pressed wins
        // over focused. The empty state set matches anything and must come last.
        sld.addState(new int[] { android.R.attr.state_pressed }, pressedPic);
        sld.addState(new int[] { android.R.attr.state_focused }, focusedPic);
        sld.addState(new int[] {}, normalPic);
        return sld;
    }

    /**
     * 把view布局在titlebar的下面
     */
    public void addBelowTitle(View menuView) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, titleBar.getId());
        // Views added here are not tracked, so repeated calls stack them and nothing here removes
        // them.
        pageView.addView(menuView, lp);
    }

}

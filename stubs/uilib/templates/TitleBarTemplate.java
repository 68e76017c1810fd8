/* Stand-in (stubs/) for the host phone app's plug-in framework: a title bar (back button, title, subtitle, two icons) over a page. */
package uilib.templates;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uilib.frame.b;

public class TitleBarTemplate extends b {
    protected LinearLayout titleBar;
    protected TextView titleView;
    protected TextView titleText;
    private final TextView subTitle;
    private final ImageView back;
    private final ImageView firstIcon;
    private final ImageView menu;

    public TitleBarTemplate(Context context, String title) {
        super(context);
        int h = (int) (48 * context.getResources().getDisplayMetrics().density);
        titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setMinimumHeight(h);
        back = new ImageView(context);
        titleBar.addView(back, new LinearLayout.LayoutParams(h, h));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        titleText = titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setText(title);
        subTitle = new TextView(context);
        subTitle.setVisibility(View.GONE);
        texts.addView(titleView);
        texts.addView(subTitle);
        titleBar.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
        firstIcon = new ImageView(context);
        firstIcon.setVisibility(View.GONE);
        titleBar.addView(firstIcon, new LinearLayout.LayoutParams(h, h));
        menu = new ImageView(context);
        menu.setVisibility(View.GONE);
        titleBar.addView(menu, new LinearLayout.LayoutParams(h, h));
    }

    public View getPageView() {
        return titleBar;
    }

    public void initTitleBar() {
    }

    public void i() {
        initTitleBar();
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setTitle(String text) {
        setTitleText(text);
    }

    public void nK(String text) {
        setTitleText(text);
    }

    public void setTitleIcon(int resId) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setTitleClickable(boolean clickable) {
        titleView.setClickable(clickable);
    }

    public void a(View.OnClickListener l) {
        titleView.setOnClickListener(l);
    }

    public void setSubTitle(String text) {
        subTitle.setText(text);
        setShowSubTitle(true);
    }

    public void setSubtitle(String text) {
        setSubTitle(text);
    }

    public void setShowSubTitle(boolean show) {
        subTitle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setBackButtonVisible(boolean visible) {
        back.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void fc(boolean visible) {
        setBackButtonVisible(visible);
    }

    public void setBackButtonIcon(int resId) {
        back.setImageResource(resId);
    }

    public void pc(int resId) {
        setBackButtonIcon(resId);
    }

    public void setBackgroundResource(int resId) {
        setBackButtonIcon(resId);
    }

    public void setBackgroundRes(int resId) {
        setBackButtonIcon(resId);
    }

    public void setStyleEnabled(boolean enabled) {
    }

    public void setBackButtonListener(View.OnClickListener l) {
        back.setOnClickListener(l);
    }

    public void setBackClickListener(View.OnClickListener l) {
        setBackButtonListener(l);
    }

    public void setBackListener(View.OnClickListener l) {
        setBackButtonListener(l);
    }

    public void b(View.OnClickListener l) {
        setBackButtonListener(l);
    }

    public void setFirstIcon(int resId) {
        firstIcon.setImageResource(resId);
    }

    public void showFirstIcon(boolean show) {
        firstIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setIconClickListener(View.OnClickListener l) {
        firstIcon.setOnClickListener(l);
    }

    public View getMenuButton() {
        return menu;
    }

    public void setMenuButtonIcon(int resId) {
        menu.setImageResource(resId);
    }

    public void pd(int resId) {
        setMenuButtonIcon(resId);
    }

    public void setRightIcon(int resId) {
        setMenuButtonIcon(resId);
    }

    public void setSecondIcon(int resId) {
        setMenuButtonIcon(resId);
    }

    public void setMenuButtonVisible(boolean visible) {
        menu.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void fd(boolean visible) {
        setMenuButtonVisible(visible);
    }

    public void showRightButton(boolean visible) {
        setMenuButtonVisible(visible);
    }

    public void showSecondIcon(boolean visible) {
        setMenuButtonVisible(visible);
    }

    public void setMenuButtonListener(View.OnClickListener l) {
        menu.setOnClickListener(l);
    }

    public void c(View.OnClickListener l) {
        setMenuButtonListener(l);
    }

    public void setRightClickListener(View.OnClickListener l) {
        setMenuButtonListener(l);
    }
}

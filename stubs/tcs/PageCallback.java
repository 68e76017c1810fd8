/* Stand-in (stubs/) for the host phone app's page library: a page of tabs. A strip of tab titles over the selected tab's view;
   a tap on a title switches tabs; the tabs get the page's lifecycle. setTabIndexQuietly does the switch, the other names delegate. */
package tcs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import uilib.frame.BasePage;

public class PageCallback extends BasePage {
    private List<TabInfo> tabs;
    private int tabIndex;
    private boolean resumed;
    private LinearLayout tabBar;
    private FrameLayout tabContent;

    public PageCallback(Context context) {
        super(context);
    }

    public List<TabInfo> getTabs() {
        return getTabViews();
    }

    public List<TabInfo> getTabViews() {
        return getTabItems();
    }

    public List<TabInfo> getTabItems() {
        return null;
    }

    @Override
    protected View createContentView() {
        LinearLayout column = new LinearLayout(mContext);
        column.setOrientation(LinearLayout.VERTICAL);
        tabBar = new LinearLayout(mContext);
        tabContent = new FrameLayout(mContext);
        tabs = getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            TextView title = new TextView(mContext);
            title.setText(tabs.get(i).getTitle());
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 24, 0, 24);
            title.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onTabChanged(index);
                }
            });
            tabBar.addView(title, new LinearLayout.LayoutParams(0, -2, 1f));
            tabContent.addView(tabs.get(i).getView().getContentView(), new FrameLayout.LayoutParams(-1, -1));
        }
        column.addView(tabBar, new LinearLayout.LayoutParams(-1, -2));
        column.addView(tabContent, new LinearLayout.LayoutParams(-1, 0, 1f));
        showTab();
        return column;
    }

    private void showTab() {
        for (int i = 0; i < tabs.size(); i++) {
            tabContent.getChildAt(i).setVisibility(i == tabIndex ? View.VISIBLE : View.GONE);
            ((TextView) tabBar.getChildAt(i)).setTypeface(null, i == tabIndex ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    protected void setTabIndexQuietly(int index) {
        int old = tabIndex;
        tabIndex = index;
        if (tabs == null) {
            return;
        }
        showTab();
        if (resumed && old != index) {
            tabs.get(old).getView().onPause();
            tabs.get(index).getView().onResume();
        }
    }

    protected void onTabChanged(int index) {
        onTabSelected(index);
    }

    protected void onTabSelected(int index) {
        setTabIndexQuietly(index);
    }

    public void setTab(int index) {
        selectTab(index);
    }

    public void selectTab(int index) {
        setTabIndex(index);
    }

    public void setTabIndex(int index) {
        setTabIndexQuietly(index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (TabInfo tab : tabs) {
            tab.getView().onCreate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        tabs.get(tabIndex).getView().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        tabs.get(tabIndex).getView().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (TabInfo tab : tabs) {
            tab.getView().onDestroy();
        }
    }

    public void onRefresh() {
    }

    public View getLayoutView() {
        return rootView;
    }

    public void disableInterceptTouchEvent(boolean disable) {
        tabContent.requestDisallowInterceptTouchEvent(disable);
    }
}

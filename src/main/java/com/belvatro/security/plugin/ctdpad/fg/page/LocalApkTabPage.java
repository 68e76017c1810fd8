/*
 * Hosts a two-tab page for phone install packages, with an uninstalled-package tab at index 0 and
 * an installed-on-TV tab at index 1. getTabs builds both pages lazily and registers this page as
 * each one's position listener with its index. currentTab tracks the selected tab so that activity
 * results reach only that tab's page. A FloatToolBar lives from onCreate to onDestroy and is
 * resumed with the page.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import com.belvatro.security.plugin.ctdpad.callbacks.PositionListener;
import com.belvatro.security.plugin.ctdpad.fg.view.BaseView;
import com.belvatro.security.plugin.ctdpad.fg.view.FloatToolBar;
import tcs.PageCallback;
import tcs.TabInfo;
import uilib.frame.PageFrame;
import uilib.templates.TitleBarTemplate;

public class LocalApkTabPage extends PageCallback implements PositionListener {
    
    private final String TAG = "LocalApkTabPage";
    
    private List<TabInfo> tabList;
    private BaseView[] tabPages;
    private FloatToolBar statusView;
    private TitleBarTemplate titleBar;
    /**
     * Index into tabPages; it must stay 0 or 1 for onActivityResult.
     */
    private int currentTab = 0;
    /**
     * Set in onCreate; until then onTabChanged leaves currentTab untouched.
     */
    private boolean isCreated = false;
    
    public LocalApkTabPage(Context context) {
        super(context);
        // Makes tab 0 current before onCreate runs, which also sets currentTab through the
        // override below.
        setTab(0);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // statusView is created in onCreate and set to null in onDestroy, so this relies on
        // onCreate having run.
        statusView.onResume();
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        statusView = new FloatToolBar(mContext, 1);
        isCreated = true;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Closes the toolbar and drops it. A later onResume without a new onCreate would then have
        // no toolbar to resume.
        statusView.close();
        statusView = null;
    }

    /**
     * Both lists are built once and reused. tabList order matches tabPages order, so a tab index
     * selects the same page in either list.
     */
    public List<TabInfo> getTabs() {
        if (tabPages == null) {
            tabPages = new BaseView[2];
            tabPages[0] = new UninstalledApkPage(getActivity(),this);
            tabPages[0].setPositionListener(this, 0);
            tabPages[1] = new InstalledOnTvPage(getActivity(),this);
            tabPages[1].setPositionListener(this, 1);
        }
        if (tabList == null) {
            tabList = new ArrayList<TabInfo>();
            tabList.add(tabPages[0].getItemSource());
            tabList.add(tabPages[1].getItemSource());
        }
        return tabList;
    }

    public PageFrame createTitleBar() {
        titleBar = new TitleBarTemplate(mContext, "手机安装包推送");
        return titleBar;
    }
    
    @Override
    public void onPositionChanged(int newPosition) {
    }

    @Override
    protected void onTabChanged(int tab) {
        super.onTabChanged(tab);
         // Unlike setTab, this only records the tab after onCreate has run.
         if (isCreated && currentTab != tab) {
             currentTab = tab;
        }
    }
    
    @Override
    public void setTab(int tab) {
        super.setTab(tab);
        currentTab = tab;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the current tab only. This needs getTabs to have built tabPages
        // first.
        tabPages[currentTab].onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
    }
    
    @Override
    public void onPageStart() {
        super.onPageStart();
    }
}

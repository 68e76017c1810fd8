/*
 * Hosts two tab pages, an AppUpdatePage and an AppUninstallPage, and passes lifecycle calls and
 * activity results on to them. getTabViews builds both pages once, registers this object as each
 * page's position listener with its index, and wraps the pages as tab entries in the same order.
 * currentTab is set by selectTab and onTabSelected and picks which page receives onActivityResult.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import tcs.PageCallback;
import tcs.TabInfo;

import com.belvatro.security.plugin.ctdpad.callbacks.PositionListener;
import com.belvatro.security.plugin.ctdpad.fg.view.BaseView;
import com.belvatro.security.plugin.ctdpad.fg.view.FloatToolBar;

import uilib.frame.PageFrame;
import uilib.templates.TitleBarTemplate;

public class AppManagerTabPage extends PageCallback implements PositionListener {
	private TitleBarTemplate titleBar;
	private FloatToolBar statusView;
	private List<TabInfo> tabViews;
	private BaseView[] tabPages;
	private final String TAG = "AppMgrTabPageV2";
	/**
	 * Index into tabPages of the visible tab, kept in step by selectTab and onTabSelected.
	 */
	private int currentTab = 0;

	public AppManagerTabPage(Context context) {
		super(context);
		selectTab(0);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// onResume and onDestroy use statusView, so they rely on onCreate having run first.
		statusView = new FloatToolBar(mContext, 1);
	}

	@Override
	public void onResume() {
		super.onResume();
		statusView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		statusView.close();
	}

	/**
	 * Builds the pages and their TabInfo list on the first call only, so later calls return the
	 * same list. The tabPages position, the listener index and the list position match, which is
	 * what lets currentTab index tabPages.
	 */
	public List<TabInfo> getTabViews() {
		if (tabPages == null) {
			tabPages = new BaseView[2];
			tabPages[0] = new AppUpdatePage(getActivity());
			tabPages[0].setPositionListener(this, 0);
			tabPages[1] = new AppUninstallPage(getActivity());
			tabPages[1].setPositionListener(this, 1);
		}

		if (tabViews == null) {
			tabViews = new ArrayList<TabInfo>();
			tabViews.add(tabPages[0].getItemSource());
			tabViews.add(tabPages[1].getItemSource());
		}
		return tabViews;
	}
	
	public PageFrame createTitleBar() {
		titleBar = new TitleBarTemplate(mContext, "应用管理");
		return titleBar;
	}

	@Override
	protected void onTabSelected(int tab) {
		super.onTabSelected(tab);
		if (currentTab != tab)
			currentTab = tab;
	}

	@Override
	public void selectTab(int tab) {
		super.selectTab(tab);
		currentTab = tab;
	}

	@Override
	public void onPositionChanged(int position) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs getTabViews to have run, because tabPages is only filled there. Only the current
		// tab's page gets the result; for example, tab 1 sends it to the uninstall page.
		tabPages[currentTab].onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}
}

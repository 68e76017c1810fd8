/*
 * Shows a web page whose URL comes from the launching intent's "banner_url" extra, or defaultUrl
 * when that extra is absent. onCreate builds a WebPageController over the content view and loads
 * the page, or shows the error view when there is no network. It also registers on EventCenter so
 * onEventMainThread receives the PageEvent objects the controller posts, and onDestroy
 * unregisters. The controller sends each received page title to setTitle, which writes to the
 * title bar made in createDetailFrame.
 */
package com.belvatro.security.plugin.ctdpad.main.lists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.IMvpView;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;

import tcs.EventCenter;
import tcs.NetworkUtil;

import uilib.frame.PageFrame;
import uilib.templates.TitleBarTemplate;

public class WebPage<V extends IMvpView, P extends IMvpPresenter> extends MvpBasePage<V, P> implements IMvpView {

    private TitleBarTemplate titleBar;
    private String bannerUrl;
    protected WebPageController webPageController;
    private static String defaultUrl = "http://m.host.example/index.php/Index/agreement/id/16";

    public WebPage(Context context) {
        super(context, R.layout.n);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup failures are swallowed and leave webPageController null. showErrorView,
        // showOfflineView and loadPage then do nothing.
        try {
            webPageController = new WebPageController(getContentView());
            webPageController.setContext(getActivity());
            webPageController.setPageListener(this);
        } catch (Exception e) {
        }
        Intent intent = getActivity().getIntent();
        bannerUrl = intent.getStringExtra("banner_url");
        if (NetworkUtil.isNetworkAvailable()) {
            if (bannerUrl != null) {
                loadPage(bannerUrl, true);
            } else {
                loadPage(defaultUrl, true);
            }
        } else {
            showErrorView();
        }
        EventCenter.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    public PageFrame createDetailFrame() {
        String title = "详情";
        titleBar = new TitleBarTemplate(getActivity(), title);
        return titleBar;
    }

    protected P createPresenter() {
        return null;
    }

    @Override
    public void onDestroy() {
        EventCenter.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Back steps through the WebView history and consumes the key. Once there is no history,
        // it returns false so the caller handles the key.
        if (webPageController.getWebView() != null && webPageController.getWebView().canGoBack()) {
            webPageController.getWebView().goBack();
            return true;
        }
        return false;
    }

    public void onEventMainThread(WebPageController.PageEvent event) {
        switch (event.what) {
            // Code 1 is posted when the background HEAD check does not get 200, and it switches
            // the page to the offline view.
            case 1:
                showOfflineView();
                break;
        }
    }

    public void showOfflineView() {
        if (webPageController != null) {
            webPageController.showState(2);
        }
    }

    public void showErrorView() {
        if (webPageController != null) {
            webPageController.showState(1);
        }
    }

    public void loadPage(String url, boolean needCheckStatus) {
        // Null or empty URLs are ignored.
        if (!TextUtils.isEmpty(url)) {
            if (webPageController != null) {
                webPageController.loadPage(url, needCheckStatus);
            }
        }
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }
}

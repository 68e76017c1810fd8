/*
 * A page with no presenter that shows one fixed web address inside a WebContentController.
 * onCreate builds the controller and loads the address when tz.Qj() returns true; otherwise it
 * shows the error state. onCreate also registers the page with asr.FW() through s, and onDestroy
 * removes it through t. WebMessage objects reach onEventMainThread, where code 1 switches the
 * controller to its offline view.
 */
package com.belvatro.security.plugin.ctdpad.web;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.IMvpView;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;

import tcs.asr;
import tcs.tz;

import uilib.frame.b;
import uilib.templates.d;

public class AgreementPage<V extends IMvpView, P extends IMvpPresenter> extends
        MvpBasePage<V, P> implements IMvpView {

    protected WebContentController webController;
    private static String agreementUrl = "http://m.host.example/index.php/Index/agreement/id/16";
    

    protected P createPresenter() {
        return null;
    }

    public AgreementPage(Context context) {
        super(context, R.layout.c);
    }

    public b Zl() {
        return new d(getActivity(), "管家出智能电视版了!");
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Any exception here is swallowed and leaves webController null. showOffline, showError
        // and loadPage all check for that before using it.
        try {
            webController = new WebContentController(getContentView());
            webController.setContext(getActivity());
            webController.setPage(this);
        } catch (Exception e) {
        }
        if (tz.Qj()) {
            // Passing true makes the controller run its status check on the address after starting
            // the load.
            loadPage(agreementUrl, true);
        } else {
            showError();
        }
        asr.FW().s(this);
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        asr.FW().t(this);
        super.onDestroy();
    }

    /**
     * Returns true only when the web view has history to step back through, after going back one
     * entry. Otherwise it returns false and changes nothing.
     */
    public boolean WO() {
        boolean handled = false;
        if (webController.getWebView() != null
                && webController.getWebView().canGoBack()) {
            handled = true;
            webController.getWebView().goBack();
        }
        return handled;

    }

    /**
     * Only code 1 is handled. The controller posts it when its status check does not return 200;
     * any other code is ignored.
     */
    public void onEventMainThread(WebContentController.WebMessage msg) {
        switch (msg.what) {
            case 1:
                showOffline();
                break;
        }
    }

    public void showOffline() {
        if (webController != null) {
            webController.showState(2);
        }

    }

    public void showError() {
        if (webController != null) {
            webController.showState(1);
        }
    }
    

    /**
     * Empty or null URLs are dropped here, before they reach the controller.
     */
    public void loadPage(String url, boolean checkNeed) {
        if (!TextUtils.isEmpty(url) && webController != null) {
            webController.loadUrl(url, checkNeed);
        }
    }

}

/*
 * Manages a web view, a progress bar, an error view and an offline view taken from one content
 * view, and keeps exactly one of the three content views showing. showState codes are 1 for error,
 * 2 for offline and 3 for the web view. loadUrl switches to the web view and starts the load. It
 * can also submit a status check that posts WebMessage(1) through asr.FW().u when the HEAD status
 * is not 200; AgreementPage turns that into the offline state. The page client records the last
 * finished http address in the static lastUrl. Clicking the error view reloads that address with
 * the most recent pendingCheck flag.
 */
package com.belvatro.security.plugin.ctdpad.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.security.plugin.ctdpad.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

import tcs.aig;
import tcs.asr;
import tcs.tz;

public class WebContentController {
    private Context mContext;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private View errorView;
    private View offlineView;
    private AgreementPage page;
    /**
     * Static, so it is shared by every controller instance. It stays empty until a page starts
     * with "http" and finishes loading.
     */
    private static String lastUrl = "";
    
    /**
     * Remembers the flag from the latest loadUrl call so that a retry from the error view repeats
     * the same check.
     */
    private boolean pendingCheck = false;

    @SuppressLint("JavascriptInterface")
    @TargetApi(7)
    public WebContentController(View contentView) {
        mProgressBar = (ProgressBar) PluginResUtil.b(contentView, R.id.r);
        mWebView = (WebView) PluginResUtil.b(contentView, R.id.s);
        errorView = contentView.findViewById(R.id.t);
        
        // When tz.Qj() returns false the error view stays. Otherwise the web view is shown and
        // lastUrl is reloaded; if lastUrl is still empty, loadUrl returns early and the web view
        // is left showing with no new load.
        errorView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                boolean isOnline = tz.Qj();
                if (!isOnline) {
                    showState(1);
                } else {
                    showState(3);
                    loadUrl(lastUrl, pendingCheck);
                }
            }
        });
        
        offlineView = contentView.findViewById(R.id.u);
        mWebView.setWebViewClient(new PageViewClient());
        mWebView.setWebChromeClient(new ProgressChromeClient());
        
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Older WebViews let any page's script reach every public method of the bridge
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Pages reach this object in script as jsCallAndroid. On these API levels, only
            // methods marked @JavascriptInterface are callable from script.
            mWebView.addJavascriptInterface(this, "jsCallAndroid");
        }
    }
    
    public void setContext(Context context) {
        this.mContext = context;
    }
    
    public void setPage(AgreementPage page) {
        this.page = page;
    }
    
    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // At 100 the bar is hidden, 0 is ignored, and values from 1 to 99 show the bar at that
            // value, for example 45.
            if (progress == 100) {
                hideProgress();
            } else if (progress > 0) {
                setProgress(progress);
            }
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }
    
    private class PageViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            }
            // Every non-null link loads inside this same web view. Returning true stops the
            // WebView from handling the link itself.
            view.loadUrl(url);
            return true;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            
            // Any reported load error switches to the error state, which hides the web view.
            showState(1);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only http and https addresses are kept, so the retry never reloads a non-http page.
            if (url.startsWith("http")) {
                lastUrl = url;
            }
            super.onPageFinished(view, url);
        }
    }
    
    public static class WebMessage {
        
        /**
         * Package-private, so only code in this package can read it; 1 means the status check
         * failed.
         */
        int what;
        
        public WebMessage(int what) {
            this.what = what;
        }
    }
    
    public void setProgress(int progress) {
        // Makes the bar visible again after an earlier load hid it when it reached 100.
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mProgressBar.setProgress(progress);
    }
    
    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }
    
    public void loadUrl(final String url, boolean pendingCheck) {
        // The flag is stored before the empty check, so even an empty URL changes what the next
        // retry uses.
        this.pendingCheck = pendingCheck;
        if (TextUtils.isEmpty(url))
            return;
        showState(3);
        mWebView.loadUrl(url);
        if (pendingCheck) {
            aig taskMgr = (aig) PiInstance.getPluginContext(
                    508).gf(4);
            // The Runnable is handed to taskMgr.b under the name "getRespStatus". Any result other
            // than 200, including -1 from a failed request, posts WebMessage(1). The web view load
            // continues regardless.
            taskMgr.b(new Runnable() {

                @Override
                public void run() {
                    int statusCode = fetchStatusCode(url);
                    if(statusCode != 200){
                        asr.FW().u(new WebMessage(1));    
                    }
                }
            }, "getRespStatus");
        }
    }
    
    public void showState(int state) {
        // Any code other than 1, 2 or 3 leaves all three views as they are.
        switch (state) {
            case 1:
                mWebView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                offlineView.setVisibility(View.GONE);
                break;
            case 2:
                mWebView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                offlineView.setVisibility(View.VISIBLE);
                break;
            case 3:
                mWebView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                offlineView.setVisibility(View.GONE);
                break;
        }
    }
    
    public WebView getWebView() {
        return mWebView;
    }

    // 用 HEAD 请求取状态码，失败时返回 -1
    public static int fetchStatusCode(String url) {
        int statusCode = -1;
        if (url.contains("?") && url.contains("&")) {
            url = url.split("\\?")[0];
        }
        try {
            HttpHead httpHead = new HttpHead(url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpHead);
            statusCode = response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusCode;
    }
}

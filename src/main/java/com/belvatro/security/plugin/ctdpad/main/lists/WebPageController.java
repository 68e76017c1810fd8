/*
 * Drives one WebView together with its progress bar, error view and offline view, and showState
 * keeps exactly one of the three views visible. loadPage shows the web view and starts loading.
 * When asked, it also checks the URL with an HTTP HEAD request on a thread-pool task and posts a
 * PageEvent through EventCenter so WebPage shows the offline view. PageWebViewClient switches to
 * the error view on load errors and records the last finished http URL for retries.
 * ProgressChromeClient feeds the progress bar and forwards titles to the WebPage given to
 * setPageListener.
 */
package com.belvatro.security.plugin.ctdpad.main.lists;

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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

import tcs.EventCenter;
import tcs.NetworkUtil;
import tcs.ThreadPoolService;

/**
 * 管理 WebView 加载和显示
 */
public class WebPageController {
    private View offlineView;
    private View errorView;
    private WebView webView;
    private ProgressBar progressBar;
    private Context context;
    /**
     * Static, so every controller shares it. It starts empty, is only updated when an http or
     * https page finishes, and is what the error view's retry reloads.
     */
    private static String lastUrl = "";
    /**
     * Remembers the last loadPage flag so a retry repeats the same status check.
     */
    private boolean checkStatus = false;
    private WebPage pageListener;

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public WebPageController(View contentView) {
        progressBar = (ProgressBar) PluginResUtil.findView(contentView, R.id.aq);

        webView = (WebView) PluginResUtil.findView(contentView, R.id.ar);
        errorView = contentView.findViewById(R.id.as);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without network the error view stays up. Otherwise the web view is shown and
                // lastUrl is reloaded, which loadPage ignores while lastUrl is still empty.
                if (!NetworkUtil.isNetworkAvailable()) {
                    showState(1);
                } else {
                    WebPageController.this.showState(3);
                    WebPageController.this.loadPage(lastUrl, checkStatus);
                }
            }
        });
        offlineView = contentView.findViewById(R.id.at);

        //对需要初始化的 webView 属性进行设置
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        WebSettings settings = webView.getSettings();
        //Enable zoom function
        settings.setBuiltInZoomControls(true);
        //Auto scale
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //Show Web into a Size same as viewPort
        settings.setUseWideViewPort(true);
        //自适应
        settings.setLoadWithOverviewMode(true);
        //Password
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        //Enable Gps
        settings.setGeolocationEnabled(true);
        //Enable GpsDatabasePath
        settings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        settings.setDomStorageEnabled(true);
        //设置加载内容为 UTF-8
        settings.setDefaultTextEncodingName("UTF-8");
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPageListener(WebPage pageListener) {
        this.pageListener = pageListener;
    }

    //更新加载进度条
    public void updateProgress(int value) {
        // Visibility is only changed when needed, since hideProgress sets it to GONE at 100
        // percent.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(value);
    }

    //隐藏加载进度条
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * WebViewClient 的主要内容
     * 如果网页链接请求网络失败，就显示加载失败的界面
     */
    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Every non-null URL is loaded inside this WebView instead of being handed to another
            // app, and returning true tells WebView the load was handled.
            if (url == null) return false;
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            showState(1);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Only URLs starting with http are kept for retry, so other schemes never become
            // lastUrl.
            if (url.startsWith("http")) {
                lastUrl = url;
            }
            super.onPageFinished(webView, url);
        }
    }

    /**
     * WebChromeClient 的主要内容
     * 实现更新进度条的方法
     */
    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // At 100 the bar is hidden, values from 1 to 99 show and update it, and 0 is ignored.
            if (newProgress == 100) {
                hideProgress();
            } else {
                if (newProgress > 0) {
                    updateProgress(newProgress);
                }
            }
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Relies on setPageListener having run, which WebPage.onCreate does before it loads
            // any page.
            pageListener.setTitle(title);
        }
    }

    public void loadPage(final String url, final boolean checkStatus) {
        this.checkStatus = checkStatus;
        if (!TextUtils.isEmpty(url)) {
            showState(3);
            webView.loadUrl(url);
            // The HEAD request runs on the plugin's thread pool, off the UI thread. Any result
            // other than 200, including -1 from a failed request, posts PageEvent(1).
            if (checkStatus) {
                ((ThreadPoolService) PiInstance.getPluginContext(508).getService(4))
                        .addTask(new Runnable() {
                            @Override
                            public void run() {
                                if (getHttpStatus(url) != HttpStatus.SC_OK) {
                                    EventCenter.getDefault().post(new PageEvent(1));
                                }
                            }
                        }, "getRespStatus");
            }
        }
    }

    public static class PageEvent {
        /**
         * The event code. 1 is the only value posted here, and WebPage maps it to the offline
         * view.
         */
        int what;

        public PageEvent(int what) {
            this.what = what;
        }
    }

    public void showState(int state) {
        // State 1 shows the error view, 2 the offline view and 3 the web view; any other value
        // changes nothing.
        switch (state) {
            case 1:
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                offlineView.setVisibility(View.GONE);
                break;
            case 2:
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                offlineView.setVisibility(View.VISIBLE);
                break;
            case 3:
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                offlineView.setVisibility(View.GONE);
                break;
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public static int getHttpStatus(String url) {
        // The query is cut only when it contains both ? and &. For example, "path?a=1&b=2" becomes
        // "path", while "path?a=1" is requested unchanged.
        if (url.contains("?") && url.contains("&")) {
            url = url.split("\\?")[0];
        }
        HttpHead httpRequest = null;
        // Stays -1 when building or executing the request throws.
        int code = -1;
        try {
            httpRequest = new HttpHead(url);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(httpRequest);
            code = response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }
}

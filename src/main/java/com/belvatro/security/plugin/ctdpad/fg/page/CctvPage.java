/*
 * Shows a fixed list of live channel pages in a WebView and casts the stream that each page yields
 * to a TV through the TVProjection calls. At creation it picks a device IP, first from the current
 * TV entry, then from the client connection, then from a saved preference. It asks whether that
 * device can play remote media and blocks the UI behind a dialog until an answer or a 10-second
 * timeout; handler messages 101 and 102 keep asking again while it cannot. When a channel is
 * tapped, its page loads and an injected script reports events back through JavaScript prompts; a
 * reported stream URL is sent to the TV as command 3001. The page then switches among three view
 * modes and saves the playing channel to shared preferences so that a later launch restores it,
 * while TV command results can close or reset playback.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.adapter.ProjectionListAdapter;
import com.belvatro.security.plugin.ctdpad.feature.model.TextPair;
import com.belvatro.security.plugin.ctdpad.fg.view.FloatToolBar;
import com.belvatro.security.plugin.ctdpad.fg.view.TitleBar;
import com.netty.client.connector.ClientManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mars.tvcontroler.Native.ITVControlerCallbak;
import mars.tvcontroler.Native.ITVProjectionCallback;
import mars.tvcontroler.Native.TVControler;
import mars.tvcontroler.Native.TVProjection;
import mars.tvcontroler.Native.TVProjectionFactory;

import tcs.StatisticsUtil;
import uilib.components.LoadingDialog;
import uilib.frame.PageFrame;

/**
 * Acts as its own click listener for the control views and as the TV controller and projection
 * callback. Several callbacks hand their view work to mHandler or runOnUiThread rather than
 * touching views directly.
 */
public class CctvPage extends MvpBasePage implements View.OnClickListener,
        ITVControlerCallbak, ITVProjectionCallback {

    private TitleBar titleBar;
    private FloatToolBar playbackBar;
    private LoadingDialog loadingDialog;
    /**
     * Volatile because runnables write it and callbacks read it. It is 1000 while the first device
     * query is pending, 1001 after a positive answer, and 1002 after a negative answer or the
     * timeout. Only 1001 lets a list tap load a channel.
     */
    private volatile int connectState;
    /**
     * The first non-empty IP found in onCreate. It can stay null or empty, in which case no device
     * query is started there.
     */
    private String deviceIp;

    /**
     * The last stream URL the page reported through send_url; it is also passed as the file URL of
     * command 3001.
     */
    private String streamUrl;
    /**
     * Copied from deviceIp at the end of device selection; every remote command is sent to this
     * address.
     */
    private String deviceAddress;
    /**
     * True from sending command 3001 until the next command result that is not 3666, so that
     * result is counted once as a success statistic.
     */
    private boolean projectPending;

    // 电视直播视图
    private RelativeLayout controlBar;
    private Button stopButton;
    private ImageView foldButton;
    private TextView titleText;
    private TextView infoText;
    private ImageView volumeDownButton;
    private ImageView volumeUpButton;
    // 电视直播切换视图栏
    private RelativeLayout bottomBar;
    private RelativeLayout expandBar;
    private TextView bottomTitle;
    private TextView bottomSubtitle;
    // 央视视图
    private ImageView logoView;
    private ListView channelList;
    private ProjectionListAdapter channelAdapter;
    RelativeLayout placeholderLayout = null;

    /**
     * Static, so every instance shares the script fetched from the projection instance, and
     * onCreate overwrites it each time. When it is non-null it is injected instead of cctvScript.
     */
    private static String hookScript = null;
    /**
     * The text of the cctv.js asset, or an empty string if the asset could not be read; it is
     * injected only when hookScript is null.
     */
    private static String cctvScript = null;

    /**
     * 0 shows the channel list with the floating toolbar, 1 shows the full playback control bar,
     * and 2 shows the folded bottom bar. saveState maps 1 and 2 to the saved fold flag.
     */
    private int viewMode;
    /**
     * Index into channels of the channel being cast, or -1 for none. List position p maps to index
     * p - 1 because of the header view.
     */
    private int currentIndex;
    /**
     * Answered to the page's get_stop prompt as "0" or "1". It is reset to 0 on every finished
     * page load and set to 1 when the page reports no source or the TV stops.
     */
    private int stopFlag = 0;
    /**
     * URL of the page whose load started last. Prompts tied to another page URL are dropped by
     * comparing against it.
     */
    private String currentUrl;
    /**
     * Title of the playing video, where empty means none. saveState records a channel only while
     * this is non-empty.
     */
    private String videoTitle;
    /**
     * Cleared by a main-frame load error and set again when a page starts, so the script is
     * injected only into pages that loaded without such an error.
     */
    private boolean pageOk;

    /**
     * Names already reported by createChannel; this keeps duplicates out of addedChannels and the
     * saved preferences.
     */
    private Set<String> addedNames;
    /**
     * The channel list shown by the adapter. First is the display name, second is the page URL,
     * and third holds the status label that setChannelState sets.
     */
    private List<TextPair> channels;
    /**
     * Channels the page reported during this session; syncChannels merges them into channels.
     */
    private List<TextPair> addedChannels;

    private WebView mWebView;
    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the page.
     * Both messages query the device again through a fresh getTVProjection call with this page as
     * the callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Sent 10 s after each negative answer. A new negative answer sends another, so the
            // query repeats until canPlay is true or onDestroy removes the message.
            case 101:
                TVProjection tv = TVProjectionFactory.getTVProjection(mContext,
                        CctvPage.this);
                tv.canPlayRemoteMedia(deviceIp);
                break;
            // Loop started by the timeout: query now, then run retryRunnable 10 s later, which
            // queues 102 again after another 10 s. Example: the timeout fires at 10 s, the query
            // runs at 20 s, the check at 30 s, the next query at 40 s, and so on.
            case 102:
                tv = TVProjectionFactory.getTVProjection(mContext,
                        CctvPage.this);
                tv.canPlayRemoteMedia(deviceIp);
                mHandler.postDelayed(retryRunnable, 10000);
                break;
            }
            super.handleMessage(msg);
        }
    };

    private Comparator<TextPair> channelComparator = new Comparator<TextPair>() {
        @Override
        public int compare(TextPair d1, TextPair d2) {
            String s1 = d1.getFirst().substring(
                    d1.getFirst().indexOf("-") + 1,
                    d1.getFirst().indexOf("-") + 3);
            String s2 = d2.getFirst().substring(
                    d2.getFirst().indexOf("-") + 1,
                    d2.getFirst().indexOf("-") + 3);
            return compareChannelNo(s1, s2);
        }
    };

    /**
     * Posted for 10 s after the dialog opens. It acts only if the dialog is still showing, that
     * is, when no answer has dismissed it. It then marks the state as failed with castError 1,
     * tells the user and starts the 102 loop.
     */
    private Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    connectState = 1002;
                    castError = 1;
                    Toast.makeText(getActivity(), "请安装或打开电视端腾讯电视管家", Toast.LENGTH_SHORT).show();
                    mHandler.sendEmptyMessageDelayed(102, 10000);
                }
            }
        }
    };

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Queues 102 again only while the state is not 1001 and castError is not 0. A positive
            // answer that sets 1001 therefore ends the loop after any query already queued has
            // run.
            if (connectState != 1001 && castError != 0) {
                castError = 1;
                mHandler.sendEmptyMessageDelayed(102, 10000);
            }
        }
    };

    /**
     * These preference handles are reassigned on each use by onCreate, loadChannels, saveChannel
     * and saveState, so each one holds whatever the latest of those calls assigned.
     */
    private SharedPreferences devicePrefs;
    private SharedPreferences videoPrefs;
    private SharedPreferences.Editor videoPrefsEditor;
    private SharedPreferences channelPrefs;
    private SharedPreferences.Editor channelPrefsEditor;
    private SharedPreferences infoPrefs;
    /**
     * Is -1 until a failure is known, 0 after a negative device answer that arrived while the
     * dialog was still up, and 1 after the timeout. A tap on a channel while not connected shows a
     * different toast for 0 and 1 and none for -1.
     */
    private int castError = -1;
    /** Set in onDestroy; later TV answers start no more queries. */
    private boolean destroyed;

    /**
     * Passes the layout to the base page; views are looked up later in initViews.
     */
    public CctvPage(Context context) {
        super(context, R.layout.as);
    }

    @Override
    public PageFrame createTitleBar() {
        this.titleBar = new TitleBar(this.mContext, "CCTV");
        // The back arrow in the title bar closes the whole activity.
        this.titleBar.setOnBackClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        this.titleBar.refresh();
        return this.titleBar;
    }

    @Override
    protected IMvpPresenter createPresenter() {
        return null;
    }

    /**
     * Order matters here: the dialog and timeout start first, then the device IP is resolved, then
     * views and channels are built, then the scripts are loaded, and last an intent extra may
     * start a channel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1000 marks the query as pending; the timeout and both answers move it on.
        connectState = 1000;
        loadingDialog = new LoadingDialog(getActivity());
        // Not cancelable, so the page stays blocked until an answer or the timeout dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("请稍候");
        loadingDialog.show();
        mHandler.postDelayed(connectTimeout, 10000);

        // Three sources are tried in order, and the first non-empty one is kept: the current TV
        // entry, the client connection's IP, then the "device" preference.
        String currentPlayingIp = TVControler.getTVControler().getCurrentTV();
        if (!TextUtils.isEmpty(currentPlayingIp)) {
            // Only the part before the first comma is kept; for example, "a,b" yields "a".
            deviceIp = currentPlayingIp.split(",")[0];
        }
        if (TextUtils.isEmpty(deviceIp)) {
            deviceIp = ClientManager.getInstance().getCurrentIp();
        }
        if (TextUtils.isEmpty(deviceIp)) {
            // 读取保存的设备IP
            devicePrefs = getActivity().getSharedPreferences("deviceIp",
                    Context.MODE_PRIVATE);
            channelPrefsEditor = devicePrefs.edit();
            deviceIp = devicePrefs.getString("device", "");
        }
        if (!TextUtils.isEmpty(deviceIp)) {
            // The callback is set before the query so that the answer reaches
            // canPlayRemoteMediaResult. With no IP, this block is skipped and only the timeout can
            // dismiss the dialog.
            TVProjectionFactory.getTVProjection(getActivity(), this).setCallBack(this);
            TVProjectionFactory.getTVProjection(getActivity(), this).canPlayRemoteMedia(deviceIp);
            TVProjectionFactory.getTVProjection(getActivity(), this).setRebootContinuePlay(true);
        }

        // Taken after the fallbacks, so commands go to whichever IP was chosen, or to null if none
        // was found.
        this.deviceAddress = this.deviceIp;
        this.pageOk = true;
        this.currentIndex = -1;
        // Must exist before initViews, because loadChannels inside it calls setViewMode, which
        // shows or hides this toolbar.
        this.playbackBar = new FloatToolBar(this.mContext, 0);
        initViews();

        // The bundle names the script requested from the projection instance. The returned text
        // becomes hookScript, and a null result makes page loads fall back to the asset script.
        Bundle bundle = new Bundle();
        bundle.putString("JS_NAME", "CCTV");
        bundle.putString("JSHOOK_VERSION", "1.0");
        hookScript = TVProjectionFactory.getTVProjection(getActivity(), this)
                .getNewJs(bundle);

        // Read every time, since it is the fallback whenever hookScript is null.
        cctvScript = readHookScript();

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // A video_url that starts with a digit selects a channel index directly. For example,
            // "3" plays channels.get(3), "3x" makes parseInt throw and is only logged, and a value
            // that does not start with a digit is ignored.
            String videoUrl = intent.getStringExtra("video_url");
            if (!TextUtils.isEmpty(videoUrl)) {
                char firstChar = videoUrl.charAt(0);
                if (Character.isDigit(firstChar)) {
                    try {
                        playChannel(Integer.parseInt(videoUrl));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.playbackBar.onResume();
    }

    /**
     * Loads the page of channel id and marks it, without checking connectState as a list tap does.
     * Valid ids are 0 to 17, matching the 18 entries that loadChannels builds; any other id is
     * ignored.
     */
    private void playChannel(int id) {
        if (id < 0 || id > 17) {
            return;
        } else {
            mWebView.loadUrl(channels.get(id).getSecond());
            setChannelState(id, "投屏直播中...");
            // Runs at once, while the status update from setChannelState waits in the mHandler
            // queue.
            setViewMode(0);
        }
    }

    /**
     * Binds the views, builds the channel list and its adapter, and configures the WebView with
     * its request filter, script injection and prompt protocol. loadChannels runs before the
     * adapter is created, so the adapter starts with the full list.
     */
    private void initViews() {
        channelList = (ListView) findViewById(R.id.fc);
        mWebView = (WebView) findViewById(R.id.fb);

        // CCTV播放控制
        controlBar = (RelativeLayout) findViewById(R.id.fg);
        stopButton = (Button) findViewById(R.id.fh);
        foldButton = (ImageView) findViewById(R.id.fi);
        infoText = (TextView) findViewById(R.id.fj);
        titleText = (TextView) findViewById(R.id.fk);
        volumeDownButton = (ImageView) findViewById(R.id.fo);
        volumeUpButton = (ImageView) findViewById(R.id.fn);

        // 电视直播底部切换栏
        bottomBar = (RelativeLayout) findViewById(R.id.fp);
        bottomTitle = (TextView) findViewById(R.id.fq);
        bottomSubtitle = (TextView) findViewById(R.id.fs);
        expandBar = (RelativeLayout) findViewById(R.id.ft);
        logoView = (ImageView) findViewById(R.id.ff);

        // 各种点包括bottomBar
        stopButton.setOnClickListener(this);
        foldButton.setOnClickListener(this);
        volumeUpButton.setOnClickListener(this);
        volumeDownButton.setOnClickListener(this);
        expandBar.setOnClickListener(this);
        bottomBar.setOnClickListener(this);

        // A blank header takes list position 0, so item clicks use position - 1 and position 0 is
        // ignored.
        channelList.addHeaderView(new View(getActivity()));
        this.addedChannels = new ArrayList<TextPair>();
        this.channels = new ArrayList<TextPair>();
        loadChannels();
        this.channelAdapter = new ProjectionListAdapter(getActivity(),
                this.channels);
        this.channelList.setAdapter(this.channelAdapter);
        this.addedNames = new HashSet<String>();
        this.channelList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (position > 0) {
                    // A tap casts only when connected (1001); otherwise castError picks the toast,
                    // if any.
                    if (connectState == 1001) {
                        mWebView.loadUrl(channels.get(position - 1).getSecond());
                        setChannelState(position - 1, "投屏直播中...");
                        setViewMode(0);
                    } else {
                        if (castError == 0) {
                            Toast.makeText(mContext, "请更新电视端腾讯电视管家后重试",
                                    Toast.LENGTH_SHORT).show();
                        } else if (castError == 1) {
                            Toast.makeText(mContext, "请安装或打开电视端腾讯电视管家",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

        });

        // Drops the searchBoxJavaBridge_ object that the platform WebView exposes to pages on
        // these versions, since JavaScript is enabled below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // JavaScript must be on for the injected script and the prompt protocol to run. Caches,
        // databases and geolocation data go to private app directories created by getDir.
        WebSettings mWebSettings = this.mWebView.getSettings();
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        // Network images are not fetched at all, on top of the filtering in
        // shouldInterceptRequest.
        mWebSettings.setBlockNetworkImage(true);
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        mWebSettings.setAppCachePath(getActivity().getDir(
                "appcache", Context.MODE_PRIVATE).getPath());
        mWebSettings.setDatabasePath(getActivity().getDir(
                "databases", Context.MODE_PRIVATE)
                .getPath());
        mWebSettings.setGeolocationDatabasePath(getActivity().getDir(
                "geolocation", Context.MODE_PRIVATE)
                .getPath());
        // Reports an iPhone Safari user agent instead of the device's own, so the site treats the
        // WebView as that browser.
        mWebSettings
                .setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 10_2 like Mac OS X) AppleWebKit/602.3.12 (KHTML, like Gecko) Mobile/14C92");

        this.mWebView.setWebViewClient(new WebViewClient() {

            // Every error reported through this older callback fails the page: injection is
            // skipped, a toast is shown and the playing state is cleared.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                CctvPage.this.pageOk = false;
                Toast.makeText(getActivity(), "加载失败,请重试!",
                        Toast.LENGTH_LONG).show();
                resetPlayback();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                    WebResourceError error) {
                // Only a failure of the main frame resets playback; failed subresources such as
                // images or scripts are ignored.
                if(request.isForMainFrame()) {
                    CctvPage.this.pageOk = false;
                    Toast.makeText(getActivity(), "加载失败,请重试!", Toast.LENGTH_LONG).show();
                    resetPlayback();
                }
                super.onReceivedError(view, request, error);
            }

            // Each new page starts with a cleared title and becomes the URL that prompts are
            // matched against.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                CctvPage.this.pageOk = true;
                CctvPage.this.videoTitle = "";
                CctvPage.this.currentUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself.
                return false;
            }

            // A URL containing "js" or either of the two site names loads normally unless it
            // contains ".css", "login" or the other listed host string, or ends in ".ico". Every
            // other URL gets the empty.js asset in its place. For example, an image from any other
            // host is replaced, a stylesheet on the site is replaced, and a script on the site is
            // fetched. Returning null lets the WebView fetch as usual.
            @Override
            public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
                if (url.contains("js") || url.contains("cntv") ||
                        url.contains("cctv")) {
                    if (url.contains(".css") || url.contains("login") ||
                            url.contains("baidu") || url.endsWith(".ico")) {
                        return emptyResponse();
                    } else {
                        return null;
                    }
                } else {
                    return emptyResponse();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // stopFlag is reset for every page. The script is injected only if the load had no
                // main-frame error and the final URL has a query string, and hookScript is used
                // over the asset script when present.
                super.onPageFinished(view, url);
                stopFlag = 0;
                if (CctvPage.this.pageOk && url.contains("?")) {
                    if (hookScript != null) {
                        CctvPage.this.mWebView.loadUrl(hookScript);
                    } else  {
                        CctvPage.this.mWebView.loadUrl(cctvScript);
                    }
                }
            }
        });

        // 通过拦截JS弹框接收页面通知
        this.mWebView.setWebChromeClient(new WebChromeClient() {
            // The page's confirm dialogs are not shown; each is answered as cancelled.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                    JsResult result) {
                result.cancel();
                return true;
            }

            // The page reports events through prompt(message, defaultValue). message names the
            // event and defaultValue carries "first,second". Every path answers the prompt and
            // returns true, so no native prompt dialog is shown.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                    String defaultValue, JsPromptResult result) {
                // A null message still gets an answer, so the prompt call in the page returns.
                if (message == null) {
                    result.confirm();
                } else {
                    if (message.equals("createChannel")) {
                        // String.split drops trailing empty strings, so "name," gives one part and
                        // is ignored, and a value with a second comma gives three parts; only
                        // exactly two parts are used. This holds for every split below.
                        String[] values = defaultValue.split(",");
                        if (values.length != 2) {
                            result.confirm();
                            return true;
                        }
                        String name = values[0];
                        String channelUrl = values[1];
                        // Name and URL are trimmed; duplicate names are filtered later on the
                        // handler.
                        addChannel(name.trim(), channelUrl.trim());
                    } else if (message.equals("finishSearchChannel")) {
                        // Signals that the page has finished reporting, so the reported URLs are
                        // merged into the list now.
                        syncChannels();
                    } else if (message.equals("send_videotitle")) {
                        String[] values = defaultValue.split(",");
                        if (values.length != 2) {
                            result.confirm();
                            return true;
                        }
                        final String title = values[0];
                        final String pageUrl = values[1];
                        // Posted to mHandler, so the check and the view update run after the
                        // prompt has been answered. A title tied to another page URL, or one equal
                        // to the current title, is dropped.
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (pageUrl != null && !pageUrl.equals(currentUrl)) {
                                    return;
                                }
                                if (title.equals(videoTitle)) {
                                    return;
                                } else {
                                    videoTitle = title;
                                    // Only the title view of mode 1 or 2 is updated; in mode 0 the
                                    // new title is just stored. An empty title falls back to the
                                    // channel name, which needs currentIndex to be valid.
                                    if (viewMode == 1) {
                                        if (!TextUtils.isEmpty(videoTitle)) {
                                            titleText.setText(videoTitle);
                                        } else {
                                            titleText.setText(channels
                                                    .get(currentIndex)
                                                    .getFirst());
                                        }
                                    } else if (viewMode == 2) {
                                        if (!TextUtils.isEmpty(videoTitle)) {
                                            bottomTitle.setText(videoTitle);
                                        } else {
                                            bottomTitle.setText(channels
                                                    .get(currentIndex)
                                                    .getFirst());
                                        }
                                    }
                                }
                            }
                        });
                    } else if (message.equals("videoSrcError")) {
                        String[] values = defaultValue.split(",");
                        if (values.length != 2) {
                            result.confirm();
                            return true;
                        }
                        // The report is dropped when its second part is non-empty and the prompt's
                        // own url differs from currentUrl, so an earlier page cannot end current
                        // playback.
                        if (!TextUtils.isEmpty(values[1]) && !url.equals(currentUrl)) {
                            result.confirm();
                            return true;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Setting stopFlag to 1 lets the page learn through get_stop that
                                // playback ended; the playing state is then cleared and saved.
                                stopFlag = 1;
                                Toast.makeText(getActivity(), "该时段暂无直播", Toast.LENGTH_LONG).show();
                                resetPlayback();
                            }
                        });
                    } else if (message.equals("send_url")) {
                        String[] values = defaultValue.split(",");
                        if(values.length != 2) {
                            result.confirm();
                            return true;
                        }
                        // The first part is the stream URL and the second is the page it came
                        // from.
                        final String sentUrl = values[0];
                        final String playUrl = values[1];
                        if (sentUrl == null) {
                            result.confirm();
                            return true;
                        } else if (sentUrl.length() <= 4) {
                            result.confirm();
                            return true;
                        } else if (sentUrl.substring(0, 4)
                                .compareToIgnoreCase("http") != 0) {
                            result.confirm();
                            return true;
                        }
                        // The page URL must equal currentUrl, so a report from an earlier page is
                        // not cast.
                        if (!playUrl.equals(currentUrl)) {
                            result.confirm();
                            return true;
                        }
                        try {
                            streamUrl = sentUrl;
                            // Casts the stream, and command 3001 also arms projectPending. The
                            // command goes out before the posted runnable switches to mode 1 and
                            // saves the state.
                            sendRemoteCmd(3001, 3, 0, null, "央视直播", streamUrl);
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Runs after the earlier post from setChannelState, so
                                    // currentIndex already names the tapped channel when
                                    // setViewMode and saveState read it.
                                    setViewMode(1);
                                    saveState();
                                }

                            });
                        } catch (Exception e) {
                        }
                    } else if (message.equals("get_stop")) {
                        // Returns "0" or "1" as the prompt's result and skips the generic confirm
                        // below.
                        result.confirm(stopFlag + "");
                        return true;
                    }
                    // All other handled messages, and any unknown ones, end with an empty confirm.
                    result.confirm();
                }
                return true;
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                // Supplies a bundled drawable as the poster of a video element that has none.
                return BitmapFactory.decodeResource(getActivity()
                        .getResources(), R.drawable.a7);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    /**
     * Opens a new stream on the empty.js asset for each call, since each response consumes its
     * stream, and serves it as UTF-8 JavaScript whatever was requested. On failure it returns
     * null, which lets the original request load.
     */
    private WebResourceResponse emptyResponse() {
        try {
            InputStream input = getActivity().getResources().getAssets().open("empty.js");
            return new WebResourceResponse(
                    "text/javascript", "utf-8", input);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the 18 channels in a fixed order, then restores the last cast channel and view mode
     * from saved state. Each page URL comes from the "channels" preferences when that file has any
     * entry, falling back per name to the built-in URL.
     */
    @SuppressWarnings("unchecked")
    private void loadChannels() {
        // 初始加载CCTV频道
        this.channelPrefs = getActivity().getSharedPreferences("channels",
                Context.MODE_PRIVATE);
        HashMap<String, String> channelMap = (HashMap<String, String>) this.channelPrefs
                .getAll();

        // An empty file means that no channel has been saved yet, so every built-in URL is used
        // directly.
        if (this.channelPrefs != null && !channelMap.isEmpty()) {
            this.channels.add(new TextPair("CCTV-1 综合", channelPrefs.getString(
                    "CCTV-1 综合", "http://tv.cctv.com/live/cctv1/")));
            this.channels.add(new TextPair("CCTV-2 财经", channelPrefs.getString(
                    "CCTV-2 财经", "http://tv.cctv.com/live/cctv2/")));
            this.channels.add(new TextPair("CCTV-3 综艺", channelPrefs.getString(
                    "CCTV-3 综艺", "http://tv.cctv.com/live/cctv3/")));
            this.channels.add(new TextPair("CCTV-4 亚洲", channelPrefs.getString(
                    "CCTV-4 亚洲", "http://tv.cctv.com/live/cctv4/")));
            this.channels.add(new TextPair("CCTV-4 欧洲", channelPrefs.getString(
                    "CCTV-4 欧洲", "http://tv.cctv.com/live/cctveurope/")));
            this.channels.add(new TextPair("CCTV-4 美洲", channelPrefs.getString(
                    "CCTV-4 美洲", "http://tv.cctv.com/live/cctvamerica/")));
            this.channels.add(new TextPair("CCTV-5 体育", channelPrefs.getString(
                    "CCTV-5 体育", "http://tv.cctv.com/live/cctv5/")));
            this.channels.add(new TextPair("CCTV-6 电影", channelPrefs.getString(
                    "CCTV-6 电影", "http://tv.cctv.com/live/cctv6/")));
            this.channels.add(new TextPair("CCTV-7 军事农业",
                    channelPrefs.getString("CCTV-7 军事农业",
                            "http://tv.cctv.com/live/cctv7/")));
            this.channels.add(new TextPair("CCTV-8 电视剧", channelPrefs.getString(
                    "CCTV-8 电视剧", "http://tv.cctv.com/live/cctv8/")));
            this.channels.add(new TextPair("CCTV-9 纪录", channelPrefs.getString(
                    "CCTV-9 纪录", "http://tv.cctv.com/live/cctvjilu/")));
            this.channels.add(new TextPair("CCTV-10 科教", channelPrefs.getString(
                    "CCTV-10 科教", "http://tv.cctv.com/live/cctv10/")));
            this.channels.add(new TextPair("CCTV-11 戏曲", channelPrefs.getString(
                    "CCTV-11 戏曲", "http://tv.cctv.com/live/cctv11/")));
            this.channels.add(new TextPair("CCTV-12 社会与法",
                    channelPrefs.getString("CCTV-12 社会与法",
                            "http://tv.cctv.com/live/cctv12/")));
            this.channels.add(new TextPair("CCTV-13 新闻", channelPrefs.getString(
                    "CCTV-13 新闻", "http://tv.cctv.com/live/cctv13/")));
            this.channels.add(new TextPair("CCTV-14 少儿", channelPrefs.getString(
                    "CCTV-14 少儿", "http://tv.cctv.com/live/cctvchild/")));
            this.channels.add(new TextPair("CCTV-15 音乐", channelPrefs.getString(
                    "CCTV-15 音乐", "http://tv.cctv.com/live/cctv15/")));
            this.channels.add(new TextPair("CCTV-5+ 体育赛事",
                    channelPrefs.getString("CCTV-5+ 体育赛事",
                            "http://tv.cctv.com/live/cctv5plus/")));
        } else {
            this.channels.add(new TextPair("CCTV-1 综合",
                    "http://tv.cctv.com/live/cctv1/"));
            this.channels.add(new TextPair("CCTV-2 财经",
                    "http://tv.cctv.com/live/cctv2/"));
            this.channels.add(new TextPair("CCTV-3 综艺",
                    "http://tv.cctv.com/live/cctv3/"));
            this.channels.add(new TextPair("CCTV-4 亚洲",
                    "http://tv.cctv.com/live/cctv4/"));
            this.channels.add(new TextPair("CCTV-4 欧洲",
                    "http://tv.cctv.com/live/cctveurope/"));
            this.channels.add(new TextPair("CCTV-4 美洲",
                    "http://tv.cctv.com/live/cctvamerica/"));
            this.channels.add(new TextPair("CCTV-5 体育",
                    "http://tv.cctv.com/live/cctv5/"));
            this.channels.add(new TextPair("CCTV-6 电影",
                    "http://tv.cctv.com/live/cctv6/"));
            this.channels.add(new TextPair("CCTV-7 军事农业",
                    "http://tv.cctv.com/live/cctv7/"));
            this.channels.add(new TextPair("CCTV-8 电视剧",
                    "http://tv.cctv.com/live/cctv8/"));
            this.channels.add(new TextPair("CCTV-9 纪录",
                    "http://tv.cctv.com/live/cctvjilu/"));
            this.channels.add(new TextPair("CCTV-10 科教",
                    "http://tv.cctv.com/live/cctv10/"));
            this.channels.add(new TextPair("CCTV-11 戏曲",
                    "http://tv.cctv.com/live/cctv11/"));
            this.channels.add(new TextPair("CCTV-12 社会与法",
                    "http://tv.cctv.com/live/cctv12/"));
            this.channels.add(new TextPair("CCTV-13 新闻",
                    "http://tv.cctv.com/live/cctv13/"));
            this.channels.add(new TextPair("CCTV-14 少儿",
                    "http://tv.cctv.com/live/cctvchild/"));
            this.channels.add(new TextPair("CCTV-15 音乐",
                    "http://tv.cctv.com/live/cctv15/"));
            this.channels.add(new TextPair("CCTV-5+ 体育赛事",
                    "http://tv.cctv.com/live/cctv5plus/"));
        }

        // 首次进入恢复播放
        videoPrefs = getActivity().getSharedPreferences("webVideoData", Context.MODE_PRIVATE);
        // Restoring happens only when the last saved playback was marked "CCTV" (any case);
        // otherwise the list mode is shown.
        videoPrefsEditor = videoPrefs.edit();
        String type = videoPrefs.getString("currentPlaying", "");
        if (!"CCTV".equalsIgnoreCase(type)) {
            setViewMode(0);
            return;
        } else {
            infoPrefs = getActivity().getSharedPreferences("channelInfo", Context.MODE_PRIVATE);
            String playingName = infoPrefs.getString("channelName", "");
            int location = -1;
            if(TextUtils.isEmpty(playingName)) {
                setViewMode(0);
                return;
            } else {
                // The saved name is matched exactly against the list names. If none matches,
                // nothing is marked and no mode is set here.
                for (int i = 0; i < channels.size(); i++) {
                    if (channels.get(i).getFirst().equals(playingName)) {
                        location = i;
                        break;
                    }
                }
                if(location != -1) {
                    this.channels.get(location).setThird("投屏直播中...");
                    currentIndex = location;
                    videoTitle = infoPrefs.getString("videoTitle", "");
                    // A fold flag of true restores the folded bar (mode 2) and false restores the
                    // control bar (mode 1), matching what saveState wrote.
                    boolean isFolded = infoPrefs.getBoolean("fold", false);
                    if (isFolded) {
                        setViewMode(2);
                    } else {
                        setViewMode(1);
                    }
                }
            }
        }
    }

    private int compareChannelNo(String s1, String s2) {
        if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)
                || s1.length() != s2.length()) {
            return -2;
        }

        for (int i = 0; i < s1.length(); i++) {
            if (s1.charAt(i) != s2.charAt(i)) {
                if (s1.charAt(i) == '+' && Character.isDigit(s2.charAt(i))) {
                    return -1;
                } else if (s2.charAt(i) == '+' && Character.isDigit(s1.charAt(i))) {
                    return 1;
                }
                return s1.charAt(i) - s2.charAt(i);
            }
        }
        return 0;
    }

    // ITVControlerCallbak 回调
    @Override
    public void foundTVReport() {

    }

    @Override
    public void offlineTVDevice(String device) {

    }

    @Override
    public void startServiceResult(String device, String service, int result) {

    }

    /**
     * Playback events are handled only when TYPE is 3 and both CURPOS and TOTAL are present rather
     * than -1. 3023 and 3024 clear the saved channel and close the activity, 3020 shows the
     * control bar, and 3021 and 3022 do nothing. Separately, CMD 3666 resets to the list with a
     * failure toast and statistic, and any other CMD that follows a 3001 send records one success
     * statistic. Exceptions are swallowed.
     */
    @Override
    public void remoteMediaCmdResult(final Bundle bundle) {
        try {
            bundle.getString("IP");
            // 从数据中取出各个信息
            // 投屏结果
            final int remoteCmd = bundle.getInt("CMD", -1);
            final int remoteType = bundle.getInt("TYPE", -1);
            // 播放文件路径
            bundle.getString("FILEPATH");
            // 播放进度
            final int currentPosition = bundle.getInt("CURPOS", -1);
            // 视频总时长
            final int remoteDuration = bundle.getInt("TOTAL", -1);
            // 播放错误后，返回的错误原因
            String errorInfo = bundle.getString("INFO");
            if (remoteType == 3 && currentPosition != -1 && remoteDuration != -1) {
                // The view and state changes run on mHandler, not in this callback.
                mHandler.post(new Runnable() {
                    public void run() {
                        switch (remoteCmd) {
                            case 3021:
                                break;
                            case 3022:
                                break;
                            case 3023:
                            case 3024:
                                // 停止播放
                                if (currentIndex != -1 && !TextUtils.isEmpty(videoTitle)) {
                                    videoTitle = "";
                                    currentIndex = -1;
                                    saveState();
                                }
                                getActivity().finish();
                                stopFlag = 1;
                                break;
                            case 3020:
                                // 继续播放
                                setViewMode(1);
                                break;
                        }
                    }
                });
            }
            if (remoteCmd == 3666) {
                mHandler.post(new Runnable() {
                    public void run() {
                        resetPlayback();
                        setViewMode(0);
                        Toast.makeText(getActivity(), "投屏失败", Toast.LENGTH_LONG).show();
                    }
                });
                // The failure statistic is reported here directly, while the UI reset waits in the
                // handler queue.
                StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383331, 4);
            } else if (projectPending) {
                StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383330, 4);
                projectPending = false;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void installResult(String device, int result) {

    }

    @Override
    public void renameTVDevice(String ip, String name, String model, String version, String extra, boolean flag, int code) {

    }

    @Override
    public void startActivityResult(String device, String activity, int result) {

    }

    @Override
    public void foundTVDevice(String ip, String name, String model, String version, String extra, boolean flag, int code) {

    }

    /**
     * Both outcomes are moved to the UI thread before touching the dialog. castError becomes 0
     * only while the dialog is still showing, i.e. before the timeout. Each negative answer
     * re-queries 10 s later via 101. An answer that arrives after onDestroy is ignored.
     */
    @Override
    public void canPlayRemoteMediaResult(String ip, boolean canPlay, int code) {
        if (destroyed) {
            return;
        }
        if (canPlay) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectState = 1001;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectState = 1002;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        castError = 0;
                        Toast.makeText(mContext, "请更新电视端腾讯电视管家后重试",
                                Toast.LENGTH_SHORT).show();

                    }
                }
            });
            mHandler.sendEmptyMessageDelayed(101, 10000);
        }
    }

    // 以下方法为内部生命周期变化
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Saved first, while currentIndex, videoTitle and viewMode still describe what is playing.
        saveState();
        destroyed = true;
        // Teardown is wrapped, so an exception is only logged and super.onDestroy still runs.
        try {
            if (this.mWebView != null) {
                // The WebView is detached from its parent, then loading stops and JavaScript is
                // switched off before destroy releases it.
                ViewParent parent = this.mWebView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(this.mWebView);
                }

                this.mWebView.stopLoading();
                this.mWebView.getSettings().setJavaScriptEnabled(false);
                this.mWebView.clearView();
                this.mWebView.removeAllViews();
                this.mWebView.destroy();
            }
            // Cancels the timeout, the 101 re-queries and the 102 cycle so no query follows the
            // page.
            mHandler.removeCallbacks(connectTimeout);
            mHandler.removeMessages(102);
            mHandler.removeCallbacks(retryRunnable);
            mHandler.removeMessages(101);
            this.playbackBar.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Switches the visible views. Modes 1 and 2 need currentIndex to be valid when videoTitle is
     * empty, because they fall back to the channel name. Mode 1 also stores that fallback in
     * videoTitle and records a statistic; any other value changes only the field.
     */
    private void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        if (viewMode == 0) {
            this.playbackBar.show();
            this.logoView.setVisibility(View.GONE);
            this.controlBar.setVisibility(View.GONE);
            this.bottomBar.setVisibility(View.GONE);
        } else if (viewMode == 1) {
            this.playbackBar.hide();
            if (!TextUtils.isEmpty(videoTitle)) {
                titleText.setText(videoTitle);
            } else {
                videoTitle = channels.get(currentIndex).getFirst();
                titleText.setText(videoTitle);
            }
            this.logoView.setVisibility(View.VISIBLE);
            this.controlBar.setVisibility(View.VISIBLE);
            this.bottomBar.setVisibility(View.GONE);
            StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383321, 4);
        } else if (viewMode == 2) {
            this.playbackBar.hide();
            if (!TextUtils.isEmpty(videoTitle)) {
                bottomTitle.setText(videoTitle);
            } else {
                bottomTitle.setText(channels.get(currentIndex).getFirst());
            }
            // Selecting the title lets it scroll if the layout sets it as a marquee.
            bottomTitle.setSelected(true);
            this.logoView.setVisibility(View.VISIBLE);
            this.controlBar.setVisibility(View.GONE);
            this.bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the status label of the current channel, forgets the title and index, and saves, so a
     * later launch restores nothing.
     */
    private void resetPlayback() {
        setChannelState(currentIndex, "");
        videoTitle = "";
        currentIndex = -1;
        saveState();
    }

    /**
     * Reads the whole cctv.js asset into a string with the platform default charset, and returns
     * "" if it cannot be opened or read.
     */
    private String readHookScript() {
        String cctv = "";
        try {
            InputStream input = getActivity().getResources()
                    .getAssets().open("cctv.js");
            int length = input.available();
            byte[] buffer = new byte[length];
            input.read(buffer);
            cctv = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cctv;
    }

    /**
     * Posted to mHandler, so addedNames and addedChannels change only on that thread. The first
     * report of a name wins; later reports, even with another URL, are ignored for this session.
     */
    private void addChannel(final String channelName, final String url) {
        mHandler.post(new Runnable() {
            public void run() {
                if (!addedNames.contains(channelName)) {
                    TextPair channel = new TextPair(
                            channelName, url);
                    addedChannels.add(channel);
                    addedNames.add(channelName);
                    saveChannel(channelName, url);
                }
            }

        });
    }

    /**
     * Writes the URL under the channel name only when no non-empty value is stored, so the first
     * URL ever reported persists across launches and is what loadChannels reads back. apply writes
     * asynchronously.
     */
    private void saveChannel(String channelName, String url) {
        channelPrefs = getActivity().getSharedPreferences("channels",
                Context.MODE_PRIVATE);

        String cachedUrl = channelPrefs.getString(channelName, "");
        if (TextUtils.isEmpty(cachedUrl)) {
            channelPrefsEditor = channelPrefs.edit();
            channelPrefsEditor.putString(channelName, url);
            channelPrefsEditor.apply();
        }
    }

    /**
     * Writes the two preference files that loadChannels reads back. With a current channel and
     * title, it stores the name, title and fold flag (written only in modes 1 and 2 and left as it
     * was in mode 0) and marks webVideoData as live "CCTV" playback. Otherwise it blanks those
     * entries.
     */
    private void saveState() {
        infoPrefs = getActivity().getSharedPreferences("channelInfo", Context.MODE_PRIVATE);
        channelPrefsEditor = infoPrefs.edit();
        videoPrefs = getActivity().getSharedPreferences("webVideoData",
                Context.MODE_PRIVATE);
        videoPrefsEditor = videoPrefs.edit();
        if (currentIndex != -1 && !TextUtils.isEmpty(videoTitle)) {
            channelPrefsEditor.putString("channelName", channels.get(currentIndex).getFirst());
            channelPrefsEditor.putString("videoTitle", videoTitle);
            if (viewMode == 1) {
                channelPrefsEditor.putBoolean("fold", false);
            } else if (viewMode == 2) {
                channelPrefsEditor.putBoolean("fold", true);
            }
            videoPrefsEditor.putString("CCTV_TITLE", channels.get(currentIndex).getFirst());
            videoPrefsEditor.putString("from", "cctv");
            videoPrefsEditor.putString("currentPlaying", "CCTV");
            videoPrefsEditor.putString("playingDomain", "");
            videoPrefsEditor.putString("playingTitle", "");
            videoPrefsEditor.putBoolean("isLive", true);
        } else {
            channelPrefsEditor.putString("channelName", "");
            channelPrefsEditor.putString("videoTitle", "");
            videoPrefsEditor.putString("CCTV_TITLE", "");
            videoPrefsEditor.putString("currentPlaying", "");
            videoPrefsEditor.putBoolean("isLive", false);
        }
        channelPrefsEditor.apply();
        videoPrefsEditor.apply();
    }

    /**
     * For each reported channel, finds the first list entry with the same name and copies the
     * reported URL only when that entry's URL is empty; names with no match are skipped. The
     * adapter is refreshed afterwards in every case.
     */
    private void syncChannels() {
        mHandler.post(new Runnable() {
            public void run() {
                for (int i = 0; i < addedChannels.size(); i++) {
                    for (int j = 0; j < channels.size(); j++) {
                        if (!channels.get(j).getFirst().equals(
                                addedChannels.get(i).getFirst())) {
                            continue;
                        }
                        if (TextUtils.isEmpty(channels.get(j).getSecond())) {
                            channels.get(j).setSecond(
                                    addedChannels.get(i).getSecond());
                        }
                        break;
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posted so that it runs in order with other mHandler work. An index of -1 is ignored;
     * otherwise the old channel's label is cleared, currentIndex moves to index and that channel
     * gets state. The index must lie within channels.
     */
    private void setChannelState(final int index, final String state) {
        mHandler.post(new Runnable() {
            public void run() {
                if (index != -1) {
                    if (currentIndex > -1) {
                        channels.get(currentIndex).setThird("");
                    }
                    currentIndex = index;
                    channels.get(currentIndex).setThird(state);
                    channelAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Back first folds mode 1 into mode 2, then walks the WebView history; the default back
     * handling runs only when neither applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.viewMode == 1) {
                setViewMode(2);
                return true;
            } else if(this.mWebView.canGoBack()) {
                this.mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onClick(View view) {
        // Every click gives haptic and sound feedback before its action.
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        view.playSoundEffect(SoundEffectConstants.CLICK);
        switch (view.getId()) {
            // Stops the TV, clears and saves the playing state, then closes the page.
            case R.id.fh:
                // 停止
                sendRemoteCmd(3003, 3, 0, null, null, "STOP");
                StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383322, 4);
                videoTitle = "";
                currentIndex = -1;
                saveState();
                getActivity().finish();
                break;
            case R.id.fi:
                setViewMode(2);
                StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383320, 4);
                break;
            // The volume buttons send commands 3005 and 3006 and share one statistic id.
            case R.id.fn:
                sendRemoteCmd(3005, 3, 0, null, null, "VOLUP");
                StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383323, 4);
                break;
            case R.id.fo:
                sendRemoteCmd(3006, 3, 0, null, null, "VOLDOWN");
                StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383323, 4);
                break;
            // The bottom bar and its expand area both reopen the control bar.
            case R.id.fp:
                setViewMode(1);
                StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383319, 4);
                break;
            case R.id.ft:
                setViewMode(1);
                StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383319, 4);
                break;
        }
    }

    /**
     * Sends one command to deviceAddress through the projection instance. Command 3001 marks
     * projectPending, so the next result that is not 3666 is counted once.
     */
    private void sendRemoteCmd(int cmd, int type, int position, String filePath, String title, String fileUrl) {
        TVProjection tv = TVProjection.getTVProjection(getActivity(), this);
        tv.doRemoteMediaCmd(deviceAddress, cmd, type, position, filePath, title, fileUrl);
        if (cmd == 3001) {
            projectPending = true;
        }
    }

}

/*
 * Shows a grid of web video entries fetched from the server, plus four fixed entry tiles; each tap
 * opens a plugin page with a video URL and a source label. onCreate must run first: it finds the
 * views, builds the adapter over videoItems and registers a connection listener that onDestroy
 * removes. onResume calls loadVideoList while the grid is hidden. The response fills videoItems
 * and sends mHandler message 1 to show the grid, or message 0 to show the empty view. Connection
 * changes reach whoever called setPositionListener as onPositionChanged(0) on connect and
 * onPositionChanged(1) on disconnect.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.network.RequestManager;
import com.belvatro.framework.network.SCRequest;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.callbacks.PositionListener;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.fg.adapter.UrlImageAdapter;
import com.belvatro.security.plugin.ctdpad.feature.model.WebVideoBean;
import com.belvatro.security.plugin.ctdpad.feature.model.WebVideoItem;
import com.belvatro.security.plugin.ctdpad.feature.model.WebVideoList;
import com.belvatro.security.plugin.ctdpad.fg.view.BaseView;
import com.belvatro.security.plugin.ctdpad.fg.view.TvGridView;
import com.netty.client.connector.ClientManager;
import com.netty.client.connector.ListenerRegistry;
import com.netty.client.listener.ConnectionListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import meri.pluginsdk.PluginIntent;

import tcs.PageCallback;
import tcs.TabInfo;
import tcs.aow;

import uilib.components.QLoadingView;

public class OnlineVideoPage extends BaseView {
    /**
     * Taken from the ClientManager singleton in onCreate and kept so onDestroy can unregister the
     * same connectionListener it added.
     */
    private ListenerRegistry listenerRegistry;
    private ConnectionListener connectionListener;

    /**
     * Set through setPositionListener. Until then connection events are dropped, since both
     * callbacks check it for null.
     */
    private PositionListener pageListener;
    /**
     * Shared by all four fixed tiles: each click overwrites it with a fresh intent before starting
     * the page.
     */
    private PluginIntent pluginIntent;
    private QLoadingView loadingView;
    private TvGridView videoGridView;
    /**
     * Owned by this page and shared by reference with videoAdapter, so parseBean fills it in place
     * and notifyDataSetChanged in message 1 redraws the grid. Only WebVideoItem instances are
     * added, which the cast in the item click relies on.
     */
    private List<aow> videoItems;
    private UrlImageAdapter videoAdapter;
    private RelativeLayout emptyView;

    /**
     * Created on the thread that builds the page, so the view changes that request callbacks send
     * as messages run on that thread. what 0 means nothing to show (error, or a missing or empty
     * list) and what 1 means videoItems was refilled; both stop the spinner, and other values are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadingView.stopRotationAnimation();
                    loadingView.setVisibility(View.GONE);
                    videoGridView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    loadingView.stopRotationAnimation();
                    loadingView.setVisibility(View.GONE);
                    videoGridView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    videoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    /**
     * The callback is stored in the inherited layoutHolder field; no view work happens until
     * onCreate.
     */
    public OnlineVideoPage(Activity activity, PageCallback pageCallback) {
        super(activity);
        this.layoutHolder = pageCallback;
    }

    @Override
    protected View createContentView() {
        // The root view is inflated through PiCtDpad's resource helper with no parent view.
        return PiCtDpad.getPluginResUtil().inflate(activity, R.layout.ay, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Each state change is posted to the UI thread with runOnUiThread before pageListener sees
        // it; error codes are ignored.
        connectionListener = new ConnectionListener() {
            @Override
            public void onConnect() {
                if (pageListener != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //接口模式对外暴露状态数据
                            pageListener.onPositionChanged(0);
                        }
                    });
                }
            }

            @Override
            public void onDisconnect() {
                if (pageListener != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageListener.onPositionChanged(1);
                        }
                    });
                }
            }

            @Override
            public void onError(int code) {

            }
        };

        // Registered before the first onResume, so connection changes are forwarded for the page's
        // whole life. onDestroy must remove it, or the registry keeps holding this page's
        // listener.
        listenerRegistry = ClientManager.getInstance().getListenerRegistry();
        listenerRegistry.addListener(connectionListener);

        bindEntryClicks();

        videoGridView = (TvGridView) findViewById(R.id.gl);
        emptyView = (RelativeLayout) findViewById(R.id.gm);
        loadingView = (QLoadingView) findViewById(R.id.gn);

        // Starts in the loading state: grid and empty view hidden, spinner visible and turning.
        // The hidden grid is also what makes the first onResume send the request.
        videoGridView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startRotationAnimation();
        videoItems = new ArrayList<>();
        videoAdapter = new UrlImageAdapter(activity, videoItems);
        videoGridView.setAdapter(videoAdapter);
        videoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes videoItems directly, the list the adapter was built over. A
                // name equal to the label the third fixed tile sends as jump_from opens page
                // 33292324, the same one that tile opens; every other name opens 33292323. Both
                // pass the item URL, is_more false and the name as jump_from.
                WebVideoItem item = (WebVideoItem) videoItems.get(position);
                if (item.getName().equals("CCTV")) {
                    PluginIntent intent = new PluginIntent(33292324);
                    intent.putExtra("video_url", item.getUrl());
                    intent.putExtra("is_more", false);
                    intent.putExtra("jump_from", item.getName());
                    PiInstance.getAFPInstance(508).startPluginPage(intent, false);
                } else {
                    PluginIntent intent = new PluginIntent(33292323);
                    intent.putExtra("video_url", item.getUrl());
                    intent.putExtra("is_more", false);
                    intent.putExtra("jump_from", item.getName());
                    PiInstance.getAFPInstance(508).startPluginPage(intent, false);
                }

                // Reported once per grid tap, after the page has been started.
                DensityUtil.report(383312);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        DensityUtil.report(383310);
        // Loads only while the grid is hidden, that is, before the first successful load or after
        // an empty or failed one. A resume while a load is still pending sends a second request;
        // each response replaces videoItems, so the list is not filled twice.
        if (videoGridView.getVisibility() == View.GONE){
            loadVideoList();
            videoGridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startRotationAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate.
        listenerRegistry.removeListener(connectionListener);
    }

    /**
     * Wires the four fixed tiles, which differ only in intent id, URL and jump_from label. The
     * third tile uses 33292324 and the others use 33292323, the same split the grid click makes by
     * name. All four report the same event.
     */
    private void bindEntryClicks() {
        LinearLayout aiqiyiLayout = (LinearLayout) findViewById(R.id.gf);
        aiqiyiLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pluginIntent = new PluginIntent(33292323);
                pluginIntent.putExtra("video_url","http://m.iqiyi.com");
                pluginIntent.putExtra("is_more", false);
                pluginIntent.putExtra("jump_from","爱奇艺");
                PiInstance.getAFPInstance(508).startPluginPage(pluginIntent, false);
                DensityUtil.report(383311);
            }
        });

        LinearLayout youkuLayout = (LinearLayout) findViewById(R.id.gg);
        youkuLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                pluginIntent = new PluginIntent(33292323);
                pluginIntent.putExtra("video_url","http://tv.youku.com/");
                pluginIntent.putExtra("is_more", false);
                pluginIntent.putExtra("jump_from","优酷");
                PiInstance.getAFPInstance(508).startPluginPage(pluginIntent, false);
                DensityUtil.report(383311);
            }
        });

        LinearLayout cctvLayout = (LinearLayout) findViewById(R.id.gh);
        cctvLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                pluginIntent = new PluginIntent(33292324);
                pluginIntent.putExtra("video_url","http://tv.cctv.com/live/");
                pluginIntent.putExtra("is_more", false);
                pluginIntent.putExtra("jump_from","CCTV");
                PiInstance.getAFPInstance(508).startPluginPage(pluginIntent, false);
                DensityUtil.report(383311);
            }
        });

        LinearLayout huyaLayout = (LinearLayout) findViewById(R.id.gi);
        huyaLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                pluginIntent = new PluginIntent(33292323);
                pluginIntent.putExtra("video_url","https://www.huya.com/");
                pluginIntent.putExtra("is_more", false);
                pluginIntent.putExtra("jump_from","虎牙直播");
                PiInstance.getAFPInstance(508).startPluginPage(pluginIntent, false);

                DensityUtil.report(383311);
            }
        });
    }

    public void loadVideoList() {
        // Init runs on every call, with the plugin's request context, before the singleton is
        // taken.
        RequestManager.Init(PiCtDpad.getInstance().getRequestContext());
        RequestManager requestManager = RequestManager.getInstance();
        // Request "2009" is parsed into a WebVideoBean. Success goes to parseBean and any Volley
        // error sends message 0, so either way the spinner stops.
        SCRequest request = new SCRequest("2009", WebVideoBean.class, new Response.Listener<WebVideoBean>() {
            @Override
            public void onResponse(WebVideoBean response) {
                parseBean(response);
            }
            // Holds the last wrapped entry; each loop step overwrites it.
            private WebVideoItem webVideoItem;

            public void parseBean(WebVideoBean bean) {

                // Example: a tv_video with three video_list entries clears videoItems, adds three
                // WebVideoItem wrappers in server order and sends message 1.
                WebVideoList tvVideo = bean.tv_video;
                List<WebVideoList.WebVideoInfo> videoList = tvVideo != null ? tvVideo.video_list : null;
                // A missing tv_video, a missing list and an empty list all show the empty view.
                // Otherwise every entry is wrapped and replaces what an earlier response added.
                if (tvVideo != null && videoList != null && videoList.size() > 0) {
                    videoItems.clear();
                    for (int i = 0; i < videoList.size(); i++) {
                        webVideoItem = new WebVideoItem(videoList.get(i));
                        videoItems.add(webVideoItem);
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(1));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(0));

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.sendMessage(mHandler.obtainMessage(0));
            }
        });

        // The request carries an empty map under the "request" key.
        request.addParam("request", new LinkedHashMap<>());
        try {
            // A throw here is only printed and no message reaches mHandler. The spinner keeps
            // turning and the grid stays hidden, so the next onResume tries again.
            requestManager.submitRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPositionListener(PositionListener callback, int categoryId) {
        // Only the callback is kept; categoryId is not used.
        pageListener = callback;
    }

    @Override
    public TabInfo getItemSource() {
        // Describes this page as a tab titled "视频" that points back to this instance.
        return new TabInfo("视频", this);
    }

    public View getView() {
        // Returns the view built by createContentView.
        return getContentView();
    }

    @Override
    public void onDetach() {

    }
}

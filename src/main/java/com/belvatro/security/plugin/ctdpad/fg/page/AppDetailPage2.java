/*
 * Shows one app's details so that it can be installed on a TV or opened there. The package name
 * comes from the launching intent, an app store request fetches the app's model, and the TV
 * client's installed-app list decides whether the action button installs or opens it. Network and
 * listener callbacks never touch views directly: they post numbered messages to the page handler,
 * and handleMessage does the UI work. The install state is shared by the click handlers, the
 * listeners and the renderer. Result dialogs appear only while the page is resumed.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.IMvpView;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.framework.network.RequestManager;
import com.belvatro.framework.network.SCRequest;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.feature.model.AppStore;
import com.belvatro.security.plugin.ctdpad.feature.model.AppStoreBean;
import com.belvatro.security.plugin.ctdpad.fg.view.FloatToolBar;
import com.netty.client.connector.ClientManager;
import com.netty.client.listener.ConnectionListener;
import com.netty.client.listener.MessageListener;
import com.netty.client.msg.AppInfo;
import com.netty.client.msg.AppInfoList;
import com.netty.client.msg.ClientMessage;
import com.netty.client.msg.UpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import meri.pluginsdk.PluginIntent;

import tcs.ImageLoader;
import tcs.StatisticsUtil;

import uilib.components.ActionDialog;
import uilib.components.QButton;
import uilib.components.QLoadingView;
import uilib.frame.PageFrame;
import uilib.templates.TitleBarTemplate;

public class AppDetailPage2 extends MvpBasePage implements IMvpView {
    private TitleBarTemplate titleBarTemplate;
    private Intent intent;
    /**
     * Set in onResume and cleared in onPause. The success and failure messages still update the
     * button while the page is paused, but their dialog is shown only when this flag is true.
     */
    private boolean resumed = false;

    private QLoadingView loadingView;

    private ScrollView contentScroll;

    private ImageView iconImage;
    private TextView nameText;
    private TextView downloadCountText;
    private TextView summaryText;
    private TextView sizeText;
    private TextView versionText;
    private QButton actionButton;

    /**
     * 0 means not installed on the TV, 1 means a download or install is in progress, and 2 means
     * installed. The click handler, both listeners and the message-4 render all branch on this
     * value.
     */
    private int installState = 0;
    /**
     * Read from the "tv_app_pkg_name" extra. Message type 5 matches the TV's installed list
     * against this value, while types 3 and 9 match against appModel.
     */
    private String tvPackageName;
    /**
     * Stays null until the app store response arrives, and is then the first entry of its upgrade
     * list. Every handler message that reads it is sent only after it is set.
     */
    private AppStore.AppModel appModel;
    private FloatToolBar statusView;

    public AppDetailPage2(Context context) {
        super(context, R.layout.x);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ClientManager.getInstance().getController().addMessageListener(messageListener);
        ClientManager.getInstance().getConnection().addConnectionListener(connectionListener);

        // The intent must be read before loadAppInfo runs, because it supplies the package name to
        // query.
        intent = getActivity().getIntent();
        tvPackageName = intent.getStringExtra("tv_app_pkg_name");
        loadingView = (QLoadingView) findViewById(R.id.b);
        contentScroll = (ScrollView) findViewById(R.id.c3);
        iconImage = (ImageView) findViewById(R.id.n);
        nameText = (TextView) findViewById(R.id.o);
        downloadCountText = (TextView) findViewById(R.id.c5);
        sizeText = (TextView) findViewById(R.id.c4);
        versionText = (TextView) findViewById(R.id.c6);
        summaryText = (TextView) findViewById(R.id.c9);
        actionButton = (QButton) findViewById(R.id.c8);
        // Any state other than 0 or 2 falls through the switch below, so clicks are ignored while
        // an install is in progress.
        actionButton.setButtonByType(3);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (installState) {
                case 0:
                    // A zero return from installApp counts as accepted. The button is then locked
                    // as in progress until a success, failure or disconnect resets it.
                    if (ClientManager.getInstance().getController().installApp(appModel.getPkgUrl(), appModel.getASName()) == 0) {
                        installState = 1;
                        actionButton.setText("下载中");
                        actionButton.setEnabled(false);

                        // The app's package, icon URL, download URL and name are forwarded in a
                        // plugin intent; a non-zero return sends a bare intent of another type
                        // instead.
                        PluginIntent pluginIntent = new PluginIntent(33292290);
                        pluginIntent.putExtra("appPkgName", appModel.getPname());
                        pluginIntent.putExtra("appIconUrl", appModel.getIconUrl());
                        pluginIntent.putExtra("appDownloadUrl", appModel.getPkgUrl());
                        pluginIntent.putExtra("appName", appModel.getASName());
                        PiInstance.getAFPInstance(508).sendPluginIntent(pluginIntent, false);
                    } else {
                        PiInstance.getAFPInstance(508).sendPluginIntent(new PluginIntent(33292293), false);
                    }
                    // The install click is reported whether or not the controller accepted the
                    // request.
                    StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383211, 4);
                    break;
                case 2:
                    // In the installed state the same button asks the TV to open the package, and
                    // a non-zero return takes the same error intent path as a failed install.
                    if (ClientManager.getInstance().getController().openApp(appModel.getPname()) == 0) {
                        StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383207, 4);
                    } else {
                        PiInstance.getAFPInstance(508).sendPluginIntent(new PluginIntent(33292293), false);
                    }
                    break;
                }
            }
        });

        // 状态一
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startRotationAnimation();
        contentScroll.setVisibility(View.GONE);

        if (tvPackageName != null) {
            loadAppInfo(tvPackageName);
        }

        // Created last in onCreate, and relied on by onResume and onDestroy.
        statusView = new FloatToolBar(this.mContext, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        statusView.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        statusView.close();
        // These removals pair with the additions at the start of onCreate, so the singleton client
        // stops calling into this page once it is destroyed.
        ClientManager.getInstance().getController().removeMessageListener(messageListener);
        ClientManager.getInstance().getConnection().removeConnectionListener(connectionListener);
    }

    private MessageListener messageListener = new MessageListener() {

        @Override
        public void onMessage(ClientMessage message) {
            // Listener events are not handled here. They are forwarded to the page handler, and
            // handleMessage does the UI work. Until the app info response sets appModel there is
            // nothing to match or render, and the list request that follows it brings the state.
            if (appModel == null) {
                return;
            }
            switch (message.messageType) {
            case 3:
                // Type 3 carries one AppInfo and signals that the TV finished installing this
                // package. It is mapped to handler code 10086, which is a different numbering from
                // the message types.
                if (((AppInfo) message).packageName.equals(appModel.getPname())) {
                    // 电视端安装成功了
                    Message msg = new Message();
                    msg.what = 10086;
                    getHandler().sendMessage(msg);
                    StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383212, 4);
                }
                break;
            case 5:
                // Type 5 is the reply to requestAppList. Any item whose package equals
                // tvPackageName marks the app as installed, and the new state is then rendered
                // through message 4. A null list counts as not installed.
                AppInfoList appinfo = (AppInfoList) message;
                List<AppInfoList.AppItem> list = appinfo.getApps();
                boolean installed = false;
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).packageName.equals(tvPackageName)) {
                            installed = true;
                        }
                    }
                }

                if (installed) {
                    installState = 2;
                } else {
                    installState = 0;
                }

                getHandler().sendEmptyMessage(4);
                break;
            case 9:
                UpdateInfo updateInfo = (UpdateInfo) message;

                // Only download updates for this page's package URL are considered. Within those,
                // only update id 1004 leads to the failure message.
                if (updateInfo.url.equals(appModel.getPkgUrl())) {
                    switch (updateInfo.updateId) {
                    case 1004:
                        // 检测到下载失败了
                        Message msg = new Message();
                        msg.what = 1004;
                        getHandler().sendMessage(msg);
                        break;
                    }
                }
                break;
            }
        }
    };

    private ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onError(final int result) {
            // do nothing
        }

        @Override
        public void onConnect() {
            // do nothing
        }

        @Override
        public void onDisconnect() {
            // Only an in-progress install is rolled back on disconnect. An installed state (2) is
            // kept. Posted, because connection callbacks arrive on the connection's own thread.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // States 0 and 2 are left unchanged.
                    if (installState == 1) {
                        installState = 0;
                        actionButton.setText("安装到电视(" + appModel.getFilesize() + ")");
                        actionButton.setEnabled(true);
                    }
                }
            });
        }
    };

    @Override
    protected IMvpPresenter createPresenter() {
        // No presenter is used, and all logic stays in this page.
        return null;
    }

    @Override
    public PageFrame createTitleBar() {
        titleBarTemplate = new TitleBarTemplate(mContext, "软件详情");
        return titleBarTemplate;
    }

    @Override
    public void handleMessage(Message msg) {
        // Handler codes 3 and 4 here are internal steps, unrelated to the listener's message types
        // 3 and 5.
        super.handleMessage(msg);
        switch (msg.what) {
        case 1004:
            // A failed download returns the button to the install label with the file size. For
            // example, a model with file size "12MB" gives "安装到电视(12MB)".
            installState = 0;
            actionButton.setText("安装到电视(" + appModel.getFilesize() + ")");
            actionButton.setEnabled(true);
            if (resumed) {
                showResultDialog(msg);
            }
            break;
        case 3:
            // Code 3 follows the app store response. A zero return means the list will arrive
            // later as type 5 and trigger the render. A non-zero return renders at once as not
            // installed.
            if (ClientManager.getInstance().getController().requestAppList() != 0) {
                installState = 0;
                getHandler().sendEmptyMessage(4);
            }
            break;
        case 4:
            // Code 4 renders both the details and the button, then swaps the spinner for the
            // content. It can run more than once, for example after each list reply.
            ImageLoader.with(mContext).load(Uri.parse(appModel.getIconUrl())).resize(iconImage.getLayoutParams().width, iconImage.getLayoutParams().height)
                    .placeholder(PiCtDpad.getInstance().getDrawable(R.drawable.a8)).into(iconImage);
            nameText.setText(appModel.getASName());
            downloadCountText.setText(appModel.getDownNum() + "次");
            sizeText.setText(appModel.getFilesize());
            versionText.setText("版本:" + appModel.getVname());
            summaryText.setText(appModel.getSummary());

            switch (installState) {
            case 0:
                actionButton.setText("安装到电视(" + appModel.getFilesize() + ")");
                actionButton.setEnabled(true);
                break;
            case 2:
                actionButton.setText("在电视打开");
                actionButton.setEnabled(true);
                break;
            default:
                actionButton.setText("安装中");
                actionButton.setEnabled(false);
                break;
            }

            loadingView.stopRotationAnimation();
            loadingView.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
            break;
        // The TV reported a finished install, so the button switches to open. The dialog only
        // appears while the page is resumed.
        case 10086:
            installState = 2;
            actionButton.setText("在电视打开");
            actionButton.setEnabled(true);
            if (resumed) {
                showResultDialog(msg);
            }
            break;
        }
    }

    /**
     * Both cases inflate the same layout and fill its icon and name. The failure case also reveals
     * one extra view. Any other code would show an empty dialog, but only 10086 and 1004 reach
     * here.
     */
    public void showResultDialog(Message msg) {
        final ActionDialog dialog = new ActionDialog(mContext);

        switch (msg.what) {
        case 10086:
            dialog.setTitle("安装成功");
            View successView = PiCtDpad.getInstance().inflate(mContext, R.layout.i, null);

            ImageView successIcon = (ImageView) PluginResUtil.findView(successView, R.id.a6);

            ImageLoader.with(mContext).load(Uri.parse(appModel.getIconUrl())).resize(successIcon.getLayoutParams().width, successIcon.getLayoutParams().height)
                    .placeholder(PiCtDpad.getInstance().getDrawable(R.drawable.a8)).into(successIcon);

            TextView successName = (TextView) PluginResUtil.findView(successView, R.id.a7);
            successName.setText(appModel.getASName());

            dialog.setContentView(successView);
            dialog.setNegativeButton("完成", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButtonType(17);
            dialog.setPositiveButton("打开", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening from the success dialog behaves like the main button in the
                    // installed state, and closes the dialog either way.
                    if (ClientManager.getInstance().getController().openApp(appModel.getPname()) == 0) {
                        StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383207, 4);
                    } else {
                        PiInstance.getAFPInstance(508).sendPluginIntent(new PluginIntent(33292293), false);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButtonType(19);

            break;
        case 1004:
            dialog.setTitle("下载失败");
            View failureView = PiCtDpad.getInstance().inflate(mContext, R.layout.i, null);

            ImageView failureIcon = (ImageView) PluginResUtil.findView(failureView, R.id.a6);

            PluginResUtil.findView(failureView, R.id.a8).setVisibility(View.VISIBLE);

            ImageLoader.with(mContext).load(Uri.parse(appModel.getIconUrl())).resize(failureIcon.getLayoutParams().width, failureIcon.getLayoutParams().height)
                    .placeholder(PiCtDpad.getInstance().getDrawable(R.drawable.a8)).into(failureIcon);

            TextView failureName = (TextView) PluginResUtil.findView(failureView, R.id.a7);
            failureName.setText(appModel.getASName());

            dialog.setContentView(failureView);
            dialog.setNegativeButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButtonType(17);
            dialog.setPositiveButton("重新下载", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying repeats the main install path, but its plugin intent also carries
                    // "isInstall" set to true.
                    if (ClientManager.getInstance().getController().installApp(appModel.getPkgUrl(), appModel.getASName()) == 0) {
                        installState = 1;
                        actionButton.setText("下载中");
                        actionButton.setEnabled(false);

                        PluginIntent pluginIntent = new PluginIntent(33292290);
                        pluginIntent.putExtra("appPkgName", appModel.getPname());
                        pluginIntent.putExtra("appIconUrl", appModel.getIconUrl());
                        pluginIntent.putExtra("appDownloadUrl", appModel.getPkgUrl());
                        pluginIntent.putExtra("appName", appModel.getASName());
                        pluginIntent.putExtra("isInstall", true);
                        PiInstance.getAFPInstance(508).sendPluginIntent(pluginIntent, false);
                    } else {
                        PiInstance.getAFPInstance(508).sendPluginIntent(new PluginIntent(33292293), false);
                    }
                    dialog.dismiss();
                    StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383211, 4);
                }
            });
            dialog.setPositiveButtonType(19);

            break;
        }

        dialog.show();
    }

    /**
     * The request body is nested as request, then appstore, then applist. That list holds one
     * entry with the package name and a version code of "0". The response is read on the listener
     * side, and the flow continues through handler code 3.
     */
    public void loadAppInfo(String packageName) {
        // Init runs with the host context before getInstance, so the singleton has a context
        // before the request is submitted.
        RequestManager.Init(PiCtDpad.getPluginHost().getContext());
        RequestManager requestManager = RequestManager.getInstance();
        final SCRequest request = new SCRequest("2007", AppStoreBean.class, new Response.Listener<AppStoreBean>() {
            @Override
            public void onResponse(AppStoreBean response) {
                AppStore appstore = response.appstore;
                if (null == appstore) return;
                List<AppStore.AppModel> upgradeList = appstore.upgradelist;
                // An empty or missing upgrade list leaves appModel null, so no handler message is
                // sent.
                if (upgradeList == null || upgradeList.isEmpty()) {
                } else {
                    // Only the first upgrade entry is used.
                    appModel = upgradeList.get(0);
                    getHandler().sendMessage(getHandler().obtainMessage(3));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        List<HashMap<String, String>> applist = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> appParams = new HashMap<String, String>();

        appParams.put("as_pname", packageName);
        appParams.put("as_vcode", "0");
        applist.add(appParams);

        HashMap<String, Object> appStoreParams = new HashMap<String, Object>();

        appStoreParams.put("applist", applist);

        // A LinkedHashMap keeps keys in insertion order. Here it holds the single "appstore" key.
        final LinkedHashMap<String, Object> requestParams = new LinkedHashMap<String, Object>();

        requestParams.put("appstore", appStoreParams);

        request.addParam("request", requestParams);

        try {
            // Submission errors are only printed. In that case the page keeps its loading state.
            requestManager.submitRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

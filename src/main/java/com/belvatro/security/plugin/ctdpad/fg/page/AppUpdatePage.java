/*
 * Shows a list of apps that have updates and lets the user download them or open them, driven by
 * messages from a client connection. On onCreate, a MessageListener is registered with
 * ClientManager's messenger, and onDestroy removes it. When the listener receives an app list, it
 * calls checkUpdates, which sends a Volley request. The response and the download events are
 * turned into Message objects with what codes 0–3. These are posted to mHandler and handled in
 * onMessage, which rebuilds rows, updates row status or shows dialogs. Row state and the pending
 * download lists are shared between the listener, the click handlers, the resume logic and
 * onMessage.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.framework.network.RequestManager;
import com.belvatro.framework.network.SCRequest;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.callbacks.PositionListener;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.feature.model.AppStore;
import com.belvatro.security.plugin.ctdpad.feature.model.AppStoreBean;
import com.belvatro.security.plugin.ctdpad.feature.model.StoreAppItem;
import com.belvatro.security.plugin.ctdpad.fg.view.BaseView;
import com.netty.client.connector.ClientManager;
import com.netty.client.listener.MessageListener;
import com.netty.client.msg.AppInfoList;
import com.netty.client.msg.AppSummary;
import com.netty.client.msg.ClientMessage;
import com.netty.client.msg.UpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import meri.pluginsdk.PluginIntent;

import tcs.ImageLoader;
import tcs.ListItem;
import tcs.StatisticsUtil;
import tcs.TabInfo;

import uilib.components.ActionDialog;
import uilib.components.QLoadingView;
import uilib.components.list.ListAdapter;
import uilib.components.list.ListExtension;
import uilib.components.list.QListView;

/**
 * Each row's StoreAppItem status is -1 when clicking starts a download, 0 once a download has
 * started, and 1 after a completion message, when clicking opens the app. Only -1 and 1 react to a
 * row click.
 */
public class AppUpdatePage extends BaseView {
    /**
     * True until the first onResume, which takes the initial-setup branch instead of the
     * user-change check.
     */
    private boolean firstResume = true;
    /**
     * User key seen at the last setup or user change, compared against the current key on later
     * resumes.
     */
    private String lastUserKey = "";

    private QLoadingView loadingView;
    private RelativeLayout emptyView;

    private QListView listView;
    private ListAdapter adapter;

    /**
     * Rows backing the adapter. It is cleared and refilled from upgradeList by onMessage case 0,
     * and scanned by the listener to match download events.
     */
    private ArrayList<ListItem> items;
    /**
     * Replaced by each successful update response and read when onMessage builds rows.
     */
    private List<AppStore.AppModel> upgradeList;

    private PositionListener host;

    /**
     * A package name is added each time startDownload returns 0. A matching completion removes it
     * only while resumed, so that entry can show the success dialog. Names added twice stay listed
     * twice.
     */
    private List<String> pendingPkgNames = new ArrayList<String>();
    /**
     * Download URLs, added alongside pendingPkgNames. Progress code 1003 posts one dialog message
     * per equal entry, and a failure handled while resumed removes them.
     */
    private List<String> pendingUrls = new ArrayList<String>();

    /**
     * Set in onResume and cleared in onPause. While false, completion and failure update rows but
     * show no dialog and leave pending entries in place.
     */
    private boolean resumed = false;
    /**
     * Added in onCreate and removed in onDestroy.
     */
    private MessageListener messageListener;
    /**
     * Set by onActivityResult and consumed by the next onResume for the same, non-empty user key.
     */
    boolean needRefresh = false;

    public AppUpdatePage(Activity context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The listener only reads items and posts Messages. All view and adapter changes happen in
        // onMessage.
        ClientManager.getInstance().getMessenger().addMessageListener(messageListener = new MessageListener(){
            public void onMessage(ClientMessage message){
                switch(message.messageType){
                // Message type 5 carries the installed apps. A null or empty list sends no
                // request, so a loading view already shown stays up.
                case 5:
                    //check for updates
                    List<AppInfoList.AppItem> apps = ((AppInfoList)message).getApps();

                    if(apps != null && !apps.isEmpty()){
                        checkUpdates(apps);
                    }
                break;
                case 9:
                    //download progress
                    UpdateInfo update = (UpdateInfo)message;
                    // Each row whose package URL equals the update URL is handled. Rows sharing a
                    // URL each post their own message.
                    for (int i=0; i<items.size(); i++) {
                        StoreAppItem item = (StoreAppItem) items.get(i);
                        if (item.getAppModel().getPkgUrl().equals(update.url)) {
                            switch (update.updateId){
                                // Code 1003 posts a what=1 message with no obj for each
                                // pendingUrls entry equal to the URL. A URL that was never started
                                // posts nothing.
                                case 1003:
                                    for (int j = 0; j < pendingUrls.size(); j++){
                                        if(pendingUrls.get(j).equals(update.url)){
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.arg1 = 1003;
                                            mHandler.sendMessage(msg);
                                        }
                                    }
                                    break;
                                // Code 1004 posts a what=2 message carrying the matched row,
                                // whether or not the URL is pending.
                                case 1004:
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.arg1 = 1004;
                                    msg.obj = item;
                                    mHandler.sendMessage(msg);
                                    break;
                            }
                        }
                    }
                break;
                case 2:
                    //download complete
                    AppSummary summary = (AppSummary)message;
                    for (int i=0; i<items.size(); i++) {
                        StoreAppItem item = (StoreAppItem) items.get(i);
                        // Matching is by package name. A statistics report is sent for every
                        // matching row, even when no dialog follows.
                        if (item.getPackageName().equals(summary.packageName)) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.arg1 = 10086;
                            msg.obj = item;
                            mHandler.sendMessage(msg);

                            //statistics
                            StatisticsUtil.report(PiInstance.getPluginContext(508), 383203, 4);
                        }
                    }
                break;

                default:
                    break;
                }
            }
        });

        // The views and the empty items list are created after the listener is registered.
        loadingView = (QLoadingView) findViewById(R.id.e5);
        emptyView = (RelativeLayout) findViewById(R.id.e6);
        items = new ArrayList<ListItem>();
        listView = (QListView) findViewById(R.id.e7);
        ListExtension ext = getExtensionImpl();
        adapter = new ListAdapter(activity, items, ext);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    	// First resume: take the current user key and reset the pending lists. The loading view is
    	// shown only if connected.
    	if(firstResume) {
    		firstResume = false;

    		lastUserKey = ClientManager.getInstance().getUserKey();
    		pendingPkgNames.clear();
            pendingUrls.clear();

            // Loading is shown only while connected. Otherwise the current view is
            // left as is.
            if(ClientManager.getInstance().getMessenger().getConnectionState() == ClientManager.STATE_CONNECTED){
                showLoading();
            }
    	}
    	else{
    		// Later resumes do nothing when the user key is empty. This also leaves needRefresh
    		// set until a resume with a key.
    		String key = ClientManager.getInstance().getUserKey();
    		if(!TextUtils.isEmpty(key)){
    			// A different non-empty key is treated as a new user: the pending lists are reset
    			// and, if connected, loading is shown again. Existing rows are not cleared here.
    			if(!key.equals(lastUserKey)) {
    				//user changes
    				lastUserKey = key;

    				pendingPkgNames.clear();
    	            pendingUrls.clear();

    	            if(ClientManager.getInstance().getMessenger().getConnectionState() == ClientManager.STATE_CONNECTED){
    					showLoading();
    	            }
    			}
    			else if(needRefresh){
                    needRefresh = false;

                    // reset items still waiting for a download back to their initial state
                    for (int i = 0; i < items.size(); i++) {
                        StoreAppItem item = (StoreAppItem) items.get(i);
                        if (item.getStatus() == 0) {
                            item.setStatus(-1);
                        }
                    }
                    adapter.notifyDataSetChanged();
    			}
    		}
    	}
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onLoadError() {
        super.onLoadError();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ClientManager.getInstance().getMessenger().removeMessageListener(messageListener);
    }

    /**
     * A single item view type. Every row gets a fresh inflation of the same layout.
     */
    protected ListExtension getExtensionImpl() {
        return new ListExtension() {

            public int getItemTypeCount() {
                return 1;
            }

            public View createItemView(ListItem item) {
                return PiCtDpad.getResUtil().inflate(activity, R.layout.b7, null);
            }
        };
    }

    public void showLoading() {
        // isShown also depends on ancestors being visible, so this can run again while the page
        // itself is hidden.
        if (!loadingView.isShown()) {
            loadingView.startRotationAnimation();
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        // Does nothing while the list is already showing. Otherwise the loading or empty view
        // gives way to the list.
        if (listView.getVisibility() != View.VISIBLE) {
            loadingView.stopRotationAnimation();
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped when the empty view is already visible. Unlike showLoading, it does not stop the
     * rotation animation.
     */
    public void showEmpty() {
        if (emptyView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startLoading() {
        super.startLoading();
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
    }

    @Override
    protected View createContentView() {
        // The page's whole layout, in which onCreate looks up the loading, empty and list views.
        return PiCtDpad.getResUtil().inflate(activity, R.layout.ag, null);
    }

    @Override
    public TabInfo getItemSource() {
        // Tab label and this page as the tab's content source.
        return new TabInfo("应用更新", this);
    }

    @Override
    public void setPositionListener(PositionListener host, int index) {
        this.host = host;
    }

    /**
     * Builds the update query from the installed apps. For apps [{packageName "a", versionCode
     * 3}], the param "request" is {"appstore":{"applist":[{"as_pname":"a","as_vcode":"3"}]}}. The
     * response posts what=0 when upgrades exist and what=3 when the list is null or empty.
     */
    public void checkUpdates(List<AppInfoList.AppItem> apps) {
        // RequestManager is initialised with the plugin context on every call, before getInstance
        // is used.
        RequestManager.Init(PiCtDpad.getInstance().getContext());
        RequestManager requestManager = RequestManager.getInstance();

        SCRequest request = new SCRequest(
                "2007",
                AppStoreBean.class,
                new Response.Listener<AppStoreBean>() {
                    @Override
                    public void onResponse(AppStoreBean response) {
                        handleAppStore(response);
                    }

                    public void handleAppStore(AppStoreBean appStoreBean) {
                        AppStore appstore = appStoreBean.appstore;
                        // A response without an appstore posts nothing, so the view stays as it
                        // was, for example loading.
                        if (appstore != null) {
                            // Stored before posting what=0, because case 0 reads this field rather
                            // than the message.
                            upgradeList = appstore.upgradelist;
                            if(upgradeList != null && !upgradeList.isEmpty()){
                                mHandler.sendMessage(mHandler.obtainMessage(0));
                            }else{
                                mHandler.sendMessage(mHandler.obtainMessage(3));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed check replaces the loading view with the empty view, as a check
                        // with no updates does. Rows already shown stay.
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            mHandler.sendMessage(mHandler.obtainMessage(3));
                        }
                    }
                });

        List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < apps.size(); i++) {
            AppInfoList.AppItem app = apps.get(i);
            Map<String, String> appParams = new HashMap<String, String>();
            appParams.put("as_pname", app.packageName);
            // The version code is sent as a decimal string, e.g. 3 becomes "3".
            appParams.put("as_vcode", "" + app.versionCode);
            mapList.add(appParams);
        }

        // appStoreParams is nested under "appstore" in a LinkedHashMap, so the request body keeps
        // its insertion order.
        Map<String, Object> appStoreParams = new HashMap<String, Object>();
        appStoreParams.put("applist", mapList);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("appstore", appStoreParams);

        request.addParam("request", data);
        // A submit exception is only printed. No message is posted, so the loading view is not
        // replaced.
        try {
            requestManager.submitRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);

        switch (msg.what) {
            case 1:
                // in progress, posted once for each pending entry of the URL
                showResultDialog(msg);
                break;
            // Rebuilds every row from upgradeList and then switches to the list. Each row's click
            // listener works on its own item.
            case 0:
                // show data
                items.clear();
                for(int i = 0; i < upgradeList .size(); i++){
                    StoreAppItem item = new StoreAppItem(upgradeList.get(i));
                    item.setListener(new StoreAppItem.ItemClickListener(){
                        @Override
                        public void onClick() {
                            // A click at status 0 matches no case and does nothing, so a download
                            // cannot be started twice from the row.
                            switch(item.getStatus()){
                                case -1:
                                    int result = ClientManager.getInstance().getMessenger().startDownload(item.getAppModel().getPkgUrl(), item.getAppName());
                                    // startDownload returning 0 counts as started: the URL and
                                    // name are recorded as pending, the row shows status 0 and is
                                    // redrawn, and a plugin intent carries the app details.
                                    if(result == 0){
                                        pendingPkgNames.add(item.getPackageName());
                                        pendingUrls.add(item.getAppModel().getPkgUrl());
                                        item.setStatus(0);
                                        adapter.notifyPart(listView, item);

                                        PluginIntent notifyDown = new PluginIntent(33292290);
                                        notifyDown.putExtra("appPkgName", item.getPackageName());
                                        notifyDown.putExtra("appIconUrl", item.getIconUrl());
                                        notifyDown.putExtra("appDownloadUrl", item.getAppModel().getPkgUrl());
                                        notifyDown.putExtra("appName", item.getAppName());
                                        notifyDown.putExtra("isInstall", true);
                                        PiInstance.getAFPInstance(508).sendPluginIntent(notifyDown, false);
                                    }
                                    else{
                                        PluginIntent intent = new PluginIntent(33292293);
			                            PiInstance.getAFPInstance(508).startPluginIntent(intent, 0, false);
                                    }
                                    //statistics
                                    StatisticsUtil.report(PiInstance.getPluginContext(508), 383202, 4);
                                break;
                                case 1:
                                    // Status 1 opens the installed app. A failure starts the same
                                    // plugin intent as a failed download.
                                    result = ClientManager.getInstance().getMessenger().openApp(item.getPackageName());
                                    if(result != 0){
                                        PluginIntent intent = new PluginIntent(33292293);
			                            PiInstance.getAFPInstance(508).startPluginIntent(intent, 0, false);
                                    }
                                break;
                            }
                        }
                    });
                    items.add(item);
                }
                adapter.notifyDataSetChanged();
                hideLoading();
            break;
            case 2:
                final StoreAppItem item = (StoreAppItem) msg.obj;
                switch (msg.arg1) {
                    // A failed download resets the row to -1 so it can be retried. Only while
                    // resumed is the pending URL removed and a failure dialog shown with this row.
                    case 1004:
                        item.setStatus(-1);
                        adapter.notifyPart(listView, item);
                        if(resumed){
                            for(int i = 0; i < pendingUrls.size(); i++){
                                if(pendingUrls.get(i).equals(item.getAppModel().getPkgUrl())){
                                    pendingUrls.remove(item.getAppModel().getPkgUrl());
                                    showResultDialog(msg);
                                }
                            }
                        }
                        break;
                    // A completed download sets status 1, so the next row click opens the app. The
                    // success dialog follows only while resumed and the package is pending.
                    case 10086:
                        item.setStatus(1);
                        adapter.notifyPart(listView, item);
                        if(resumed){
                            for(int i = 0; i < pendingPkgNames.size(); i++){
                                if(pendingPkgNames.get(i).equals(item.getPackageName())){
                                    pendingPkgNames.remove(item.getPackageName());
                                    showResultDialog(msg);
                                }
                            }
                        }
                        break;
                }
                break;
            // Posted when there are no upgrades, or on a request error while loading is visible.
            case 3:
                //show nothing
                showEmpty();
            break;
        }
    }

    /**
     * Builds the dialog for msg.arg1. Codes 1004 and 10086 read msg.obj as the row, while 1003
     * uses no row. show runs for any arg1, so another code would show an unconfigured dialog.
     */
    public void showResultDialog(Message msg) {
        final ActionDialog dialog = new ActionDialog(activity);
        switch(msg.arg1) {
            case 1003:
                dialog.setTitle("更新中");
                dialog.setContentView(PiCtDpad.getResUtil()
                        .inflate(activity, R.layout.h, null));
                dialog.setButton("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            break;
            case 10086:
                final StoreAppItem updatedItem = (StoreAppItem) msg.obj;
                dialog.setTitle("更新成功");
                // The layout with the icon and name views is shared with the failure dialog. Here
                // its error image is left as inflated.
                View successView = PiCtDpad.getResUtil().inflate(activity, R.layout.i, null);
                ImageView successIcon = (ImageView) PluginResUtil.findView(successView, R.id.a6);
                // The icon is loaded from the row's icon URL, resized to the icon view's layout
                // size, with a placeholder until it arrives.
                ImageLoader.with(activity).load(Uri.parse(updatedItem.getIconUrl()))
                    .resize(successIcon.getLayoutParams().width, successIcon.getLayoutParams().height)
                    .placeholder(PiCtDpad.getResUtil().getDrawable(R.drawable.a8))
                    .into(successIcon);
                TextView successName = (TextView) PluginResUtil.findView(successView, R.id.a7);
                successName.setText(updatedItem.getAppName());
                dialog.setContentView(successView);
                dialog.setLeftButton("完成", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentGravity(Gravity.CENTER);
                dialog.setRightButton("打开", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The statistics report is sent only when openApp returns 0. In both cases
                        // the dialog is dismissed.
                        int result = ClientManager.getInstance().getMessenger().openApp(updatedItem.getPackageName());
                        if(result == 0){
                            //statistics
                            StatisticsUtil.report(PiInstance.getPluginContext(508), 383207, 4);
                        }
                        else{
                            PluginIntent intent = new PluginIntent(33292293);
			                PiInstance.getAFPInstance(508).startPluginIntent(intent, 0, false);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setButtonGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            break;
            case 1004:
                final StoreAppItem item = (StoreAppItem) msg.obj;
                dialog.setTitle("更新失败");
                View view = PiCtDpad.getResUtil().inflate(activity, R.layout.i, null);
                ImageView icon = (ImageView) PluginResUtil.findView(view, R.id.a6);
                // The error image is made visible only in the failure dialog.
                ImageView error = (ImageView) PluginResUtil.findView(view, R.id.a8);
                error.setVisibility(View.VISIBLE);
                ImageLoader.with(activity).load(Uri.parse(item.getIconUrl()))
                    .resize(icon.getLayoutParams().width, icon.getLayoutParams().height)
                    .placeholder(PiCtDpad.getResUtil().getDrawable(R.drawable.a8))
                    .into(icon);
                TextView name = (TextView) PluginResUtil.findView(view, R.id.a7);
                name.setText(item.getAppName());
                dialog.setContentView(view);
                dialog.setLeftButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentGravity(Gravity.CENTER);
                // Retry follows the row's status -1 click: on success the row is recorded as
                // pending again and set to 0, otherwise plugin intent 33292293 starts.
                dialog.setRightButton("重新下载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int result = ClientManager.getInstance().getMessenger().startDownload(item.getAppModel().getPkgUrl(), item.getAppName());
                        if(result == 0){
                            pendingPkgNames.add(item.getPackageName());
                            pendingUrls.add(item.getAppModel().getPkgUrl());
                            item.setStatus(0);
                            adapter.notifyPart(listView, item);

                            PluginIntent notifyDown = new PluginIntent(33292290);
                            notifyDown.putExtra("appPkgName", item.getPackageName());
                            notifyDown.putExtra("appIconUrl", item.getIconUrl());
                            notifyDown.putExtra("appDownloadUrl", item.getAppModel().getPkgUrl());
                            notifyDown.putExtra("appName", item.getAppName());
                            notifyDown.putExtra("isInstall", true);
                            PiInstance.getAFPInstance(508).sendPluginIntent(notifyDown, false);

                        }
                        else{
                            PluginIntent intent = new PluginIntent(33292293);
			                PiInstance.getAFPInstance(508).startPluginIntent(intent, 0, false);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setButtonGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                //statistics
                StatisticsUtil.report(PiInstance.getPluginContext(508), 383202, 4);
            break;
        }
        dialog.show();
    }

    /**
     * Exposes the inflated content view returned by createContentView.
     */
    public View getView() {
        return getContentView();
    }

    public void release() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only resultCode is checked. requestCode and the returned intent are ignored.
        switch(resultCode){
            case 20171208:
                // refresh pending item states on the next resume
                needRefresh = true;
            break;
        }
    }
}

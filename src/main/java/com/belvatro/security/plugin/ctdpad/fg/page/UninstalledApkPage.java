/*
 * Scans external storage for APK files, skips those whose package the connected device reports as
 * installed, and lists the rest so a tap can ask the device to install the file or open the
 * package. Found paths are queued on LocalAppLoader, and scanListener turns each result into a row
 * in apkItems; allItems is kept as a copy of apkItems and is also the lock for both lists. Handler
 * message 0 copies apkItems into displayList for the adapter, while message 1 re-sorts on a pool
 * thread every refreshDelay until message 2 stops it. Connection messages then move row status and
 * show result dialogs.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.callbacks.ModelProvider;
import com.belvatro.security.plugin.ctdpad.callbacks.PositionListener;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.appcheck.AppPathFilter;
import com.belvatro.security.plugin.ctdpad.download.LocalAppLoader;
import com.belvatro.security.plugin.ctdpad.feature.model.LocalApkItem;
import com.belvatro.security.plugin.ctdpad.feature.model.PackageHolder;
import com.belvatro.security.plugin.ctdpad.fg.view.BaseView;
import com.netty.client.connector.ClientManager;
import com.netty.client.listener.MessageListener;
import com.netty.client.msg.AppInfo;
import com.netty.client.msg.AppInfoList;
import com.netty.client.msg.ClientMessage;
import com.netty.client.msg.UpdateInfo;
import com.tencent.qqpimsecure.model.ApkModel;
import com.tencent.qqpimsecure.model.TaskModel;
import com.tencent.qqpimsecure.service.task.TaskCallback;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import meri.pluginsdk.PluginIntent;

import tcs.EventDispatcher;
import tcs.ImageLoader;
import tcs.ListItem;
import tcs.PageCallback;
import tcs.RunConfig;
import tcs.ScanCallbacks;
import tcs.ScanRule;
import tcs.StatisticsUtil;
import tcs.StorageUtil;
import tcs.TabInfo;
import tcs.ThreadPoolService;

import tmsdk.common.internal.utils.StorageUtils;
import tmsdk.common.tcc.PinyinMatch;
import tmsdk.common.tcc.QFile;
import tmsdk.common.tcc.QSdcardScanner;
import tmsdk.common.tcc.SdcardScannerFactory;

import uilib.components.ActionDialog;
import uilib.components.QLoadingView;
import uilib.components.item.ItemClickListener;
import uilib.components.list.ItemListAdapter;
import uilib.components.list.ItemViewExtension;
import uilib.components.list.QListView;

public class UninstalledApkPage extends BaseView {
    /**
     * Copy of apkItems, rebuilt after every change, and the monitor guarding both lists; its size
     * after an add decides whether scanListener refreshes at once.
     */
    protected List<LocalApkItem> allItems = new ArrayList();
    /**
     * Rows in scan order until sortAndRefresh sorts them in place; scan and sort threads write it,
     * so other readers go through copyToDisplay or copyOfApkItems.
     */
    protected List<LocalApkItem> apkItems = new ArrayList();
    private QLoadingView loadingView;
    /**
     * Package names with an install request in flight; message 3 removes the matching entry when
     * it shows the success dialog.
     */
    private List<String> installingPkgNames = new ArrayList();
    /**
     * Storage-relative APK paths with an install request in flight, matched by suffix against
     * update URLs in message 9 before the failure dialog is shown.
     */
    private List<String> installingApkPaths = new ArrayList();
    /**
     * Package names reported by message 3; in this class it is only appended to and cleared when
     * the user key changes.
     */
    private List<String> installedPkgNames = new ArrayList();
    private LocalAppLoader taskRunner;
    /**
     * Last task id handed out; loadData resets it, so ids run 1, 2, ... and the closing task takes
     * the next one.
     */
    private int taskSeq = 0;
    /**
     * Milliseconds between timed re-sorts (message 1); scanListener lowers it from 10000 to 5000
     * once the list reaches 100 rows.
     */
    private int refreshDelay = 10000;
    private boolean destroyed = false;
    /**
     * Makes the timed re-sort start once per loadData, on the first APK found.
     */
    private boolean foundFirstApk = false;
    /**
     * Set in onCreate from the SD card mount state; when false no checks are queued, results are
     * dropped and message 5 ends loading instead of querying.
     */
    private boolean canScan = false;
    /**
     * Once true, duplicate results stop triggering refreshes and new rows rely on the timer.
     */
    private boolean refreshThrottled = false;
    private boolean firstInit = true;
    /**
     * Key seen on the previous resume; a different key on a later resume clears every list and
     * reloads.
     */
    private String userKey = "";
    private QSdcardScanner sdcardScanner;
    /**
     * Apps the device reports as installed, replaced wholesale by message 5; guarded by its own
     * monitor because scan callbacks read it on another thread.
     */
    private List<AppInfoList.AppItem> installedApps = new ArrayList();
    /**
     * True between onResume and onPause; install result dialogs appear only while it is set.
     */
    private boolean resumed = false;
    private RelativeLayout emptyView;
    private PositionListener pageState;
    /**
     * List the adapter draws from, refilled from apkItems by copyToDisplay.
     */
    private List<ListItem> displayList;
    private TextView hintView;
    private QListView listView;
    private ItemListAdapter adapter;
    /**
     * Added in onCreate and removed in onDestroy.
     */
    private MessageListener messageListener;
    /**
     * Handed to the thread pool by message 1 so the pinyin sort runs off the UI thread.
     */
    Runnable sortRunnable = new Runnable() {
        @Override
        public void run() {
            UninstalledApkPage.this.sortAndRefresh();
        }
    };
    /**
     * Gets each finished APK check; the result is dropped if its package is among installedApps or
     * its state is 6, a result matching an existing row only refreshes, and anything else becomes
     * a new row.
     */
    TaskCallback scanListener = new TaskCallback() {
        @Override
        public void onTaskDone(TaskModel task) {
            // Results that arrive after destroy or without storage access are ignored.
            if (UninstalledApkPage.this.canScan && !UninstalledApkPage.this.destroyed) {
                ApkModel model = (ApkModel) task.getObject();
                // Read under its own lock because message 5 may be replacing it on the listener
                // thread.
                if (UninstalledApkPage.this.installedApps != null) {
                    synchronized (UninstalledApkPage.this.installedApps) {
                        for (AppInfoList.AppItem installedApp : UninstalledApkPage.this.installedApps) {
                            if (installedApp.packageName.equals(model.getPackageName())) {
                                return;
                            }
                        }
                    }
                }

                if (model.getApkState() != 6) {
                    synchronized (UninstalledApkPage.this.allItems) {
                        // isSameApk decides duplicates; a duplicate adds no row and only asks for
                        // a refresh, which stops once throttling is on.
                        for (LocalApkItem existingItem : UninstalledApkPage.this.apkItems) {
                            if (existingItem.getModel().isSameApk(model)) {
                                if (!UninstalledApkPage.this.refreshThrottled) {
                                    UninstalledApkPage.this.mHandler.sendEmptyMessage(0);
                                }

                                return;
                            }
                        }
                    }

                    // The row is built outside the lock; the size is read inside it after the add,
                    // so it counts the new row.
                    LocalApkItem itemModel = UninstalledApkPage.this.createItem(model);
                    int itemCount;
                    synchronized (UninstalledApkPage.this.allItems) {
                        UninstalledApkPage.this.addItem(itemModel, UninstalledApkPage.this.apkItems);
                        itemCount = UninstalledApkPage.this.allItems.size();
                    }

                    // Past 100 items the list stops refreshing per item and relies on the slower timer.
                    if (itemCount < 100) {
                        UninstalledApkPage.this.mHandler.sendEmptyMessage(0);
                    } else if (!UninstalledApkPage.this.refreshThrottled) {
                        UninstalledApkPage.this.refreshThrottled = true;
                        UninstalledApkPage.this.refreshDelay = 5000;
                    }
                }
            }
        }
    };

    /**
     * Tap handler for every row: status 0 asks the device to install the APK, status 2 asks it to
     * open the package, other statuses do nothing.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(ListItem item, int position) {
            LocalApkItem localApkItem = (LocalApkItem) item;
            switch (localApkItem.getStatus()) {
                case 0:
                    // Strips the internal storage prefix, e.g. /storage/emulated/0/Download/a.apk
                    // becomes Download/a.apk, which getDownloadUrl turns into the URL passed to
                    // installApp; paths without that prefix stay unchanged.
                    String apkDownloadUrl = localApkItem.getFilePath().replace("/storage/emulated/0/", "");
                    // Only a 0 return records the package and path, marks the row 1 and notifies
                    // plugin 508; any other value starts plugin intent 33292293 for a result
                    // instead.
                    if (ClientManager.getInstance().getConnection().installApp(
                            ClientManager.getInstance().getDownloadUrl(apkDownloadUrl), localApkItem.getAppName()) == 0) {
                        UninstalledApkPage.this.installingPkgNames.add(localApkItem.getPackageName());
                        UninstalledApkPage.this.installingApkPaths.add(apkDownloadUrl);
                        localApkItem.setStatus(1);
                        UninstalledApkPage.this.adapter.notifyPart(UninstalledApkPage.this.listView, localApkItem);
                        // Posts the package name as a PackageHolder event on EventDispatcher.
                        EventDispatcher.getInstance().post(new PackageHolder(localApkItem.getPackageName()));
                        PluginIntent appDownMsgIntent = new PluginIntent(33292290);
                        appDownMsgIntent.putExtra("appPkgName", localApkItem.getPackageName());
                        // The icon goes as an apk_icon: string built from the local file path, the
                        // same scheme the dialogs load through ImageLoader.
                        appDownMsgIntent.putExtra("appIconUrl", "apk_icon:" + localApkItem.getFilePath());
                        appDownMsgIntent.putExtra("appDownloadUrl", ClientManager.getInstance().getDownloadUrl(apkDownloadUrl));
                        appDownMsgIntent.putExtra("appName", localApkItem.getAppName());
                        appDownMsgIntent.putExtra("isInstall", true);
                        PiInstance.getAFPInstance(508).sendPluginIntent(appDownMsgIntent, false);
                    } else {
                        PiInstance.getAFPInstance(508).startPluginForResult(new PluginIntent(33292293), 0, false);
                    }

                    // Reported whether or not installApp returned 0.
                    StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383199, 4);
                    break;
                case 2:
                    // A non-zero result starts the same plugin screen as a refused install
                    // request; only 0 is reported to statistics.
                    int result = ClientManager.getInstance().getConnection().openApp(localApkItem.getPackageName());

                    if (result == 0) {
                        StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383207, 4);
                    } else {
                        PiInstance.getAFPInstance(508).startPluginForResult(new PluginIntent(33292293), 0, false);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * pageState is not set here; setPositionListener must run before the first onResume, which
     * calls it without a null check.
     */
    public UninstalledApkPage(Activity activity, PageCallback layoutHolder) {
        super(activity);
        this.layoutHolder = layoutHolder;
    }

    /**
     * A single view type; every row is inflated from the same layout.
     */
    protected ItemViewExtension getExtensionImpl() {
        return new ItemViewExtension() {
            public int getItemViewTypeCount() {
                return 1;
            }

            public View createItemView(ListItem item) {
                return PiCtDpad.getPluginResUtil().inflate(UninstalledApkPage.this.activity, R.layout.al, null);
            }
        };
    }

    @Override
    protected View createContentView() {
        return PiCtDpad.getPluginResUtil().inflate(this.activity, R.layout.a8, null);
    }

    public View getView() {
        return this.getContentView();
    }

    /**
     * Registers the connection listener, then binds the adapter to displayList and creates the APK
     * loader; canScan is fixed here from the mount state.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ClientManager.getInstance().getConnection().addMessageListener(this.messageListener = new MessageListener() {

            @Override
            public void onMessage(ClientMessage message) {
                // Row and view changes are posted to mHandler, while rows are read from a snapshot
                // taken under the item lock.
                switch (message.messageType) {
                    case 3: {
                        // Type 3 carries an AppInfo; every row whose package name equals it is
                        // moved to status 2.
                        final String appPkgName = ((AppInfo) message).packageName;

                        for (final LocalApkItem apkItem : UninstalledApkPage.this.copyOfApkItems()) {
                            if (appPkgName.equals(apkItem.getPackageName())) {
                                UninstalledApkPage.this.installedPkgNames.add(appPkgName);
                                UninstalledApkPage.this.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        apkItem.setStatus(2);
                                        UninstalledApkPage.this.adapter.notifyPart(UninstalledApkPage.this.listView, apkItem);
                                        // A dialog appears only while resumed and only if the
                                        // package is in installingPkgNames; that entry is removed,
                                        // so one request gives at most one dialog.
                                        if (UninstalledApkPage.this.resumed) {
                                            for (int i = 0; i < UninstalledApkPage.this.installingPkgNames.size(); ++i) {
                                                if (appPkgName.equals(UninstalledApkPage.this.installingPkgNames.get(i))) {
                                                    UninstalledApkPage.this.installingPkgNames.remove(i);
                                                    final ActionDialog dialog = new ActionDialog(UninstalledApkPage.this.activity);
                                                    dialog.setTitle("安装成功");
                                                    View contentView = PiCtDpad.getPluginResUtil().inflate(UninstalledApkPage.this.activity, R.layout.i, null);
                                                    ImageView iconView = (ImageView) PiCtDpad.getPluginResUtil().findView(contentView, R.id.a6);
                                                    // Loads the icon from the local APK, sized to the
                                                    // image view's layout params, with a placeholder
                                                    // drawable until it is ready.
                                                    ImageLoader.with(UninstalledApkPage.this.activity).load(Uri.parse("apk_icon:" + apkItem.getFilePath())).resize(iconView.getLayoutParams().width, iconView.getLayoutParams().height).placeholder(PiCtDpad.getPluginResUtil().getDrawable(R.drawable.a8)).into(iconView);
                                                    TextView appNameView = (TextView) PiCtDpad.getPluginResUtil().findView(contentView, R.id.a7);
                                                    appNameView.setText(apkItem.getAppName());
                                                    dialog.setContentView(contentView);
                                                    dialog.setLeftButton("完成", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    dialog.setLeftButtonStyle(17);
                                                    dialog.setRightButton("打开", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // Repeats the row-click open path: statistics on 0,
                                                            // the plugin screen otherwise.
                                                            int ret = ClientManager.getInstance().getConnection().openApp(apkItem.getPackageName());

                                                            if (ret == 0) {
                                                                StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383207, 4);
                                                            } else {
                                                                PiInstance.getAFPInstance(508).startPluginForResult(new PluginIntent(33292293), 0, false);
                                                            }

                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    dialog.setRightButtonStyle(19);
                                                    dialog.show();
                                                    return;
                                                }
                                            }
                                        }

                                    }
                                });
                                // Reported for each matching row on the listener side, whether or
                                // not a dialog follows.
                                StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383200, 4);
                            }
                        }
                        break;
                    }
                    case 5: {
                        // Type 5 replaces the installed-app list; with storage access it then
                        // sends message -1, which this class leaves to BaseView, otherwise it just
                        // ends loading.
                        AppInfoList appInfoList = (AppInfoList) message;
                        // Cleared and refilled in one locked block, so scanListener never sees a
                        // half-replaced list.
                        synchronized (UninstalledApkPage.this.installedApps) {
                            UninstalledApkPage.this.installedApps.clear();
                            UninstalledApkPage.this.installedApps.addAll(appInfoList.getApps());
                        }
                        if (UninstalledApkPage.this.canScan) {
                            UninstalledApkPage.this.mHandler.sendEmptyMessage(-1);
                        } else {
                            UninstalledApkPage.this.stopLoading();
                        }
                        break;
                    }
                    case 9: {
                        UpdateInfo downloadMsg = (UpdateInfo) message;
                        // Update URLs carry %2F escapes; after replacement e.g.
                        // x%2FDownload%2Fa.apk becomes x/Download/a.apk and matches the row whose
                        // relative path is Download/a.apk by suffix.
                        final String apkDownloadUrl = downloadMsg.url.replaceAll("%2F", "/");
                        List<LocalApkItem> items = UninstalledApkPage.this.copyOfApkItems();

                        switch (downloadMsg.updateId) {
                            // 1003: on the first matching row, sends message 3 with arg1 1003,
                            // which this class leaves to BaseView; no row changes.
                            case 1003:
                                for (LocalApkItem apkItem : items) {
                                    if (apkDownloadUrl.endsWith(apkItem.getFilePath().replace("/storage/emulated/0/", ""))) {
                                        Message resultMsg = new Message();
                                        resultMsg.what = 3;
                                        resultMsg.arg1 = 1003;
                                        UninstalledApkPage.this.mHandler.sendMessage(resultMsg);
                                        return;
                                    }
                                }
                                return;
                            // 1004: every matching row returns to status 0; a failure dialog
                            // follows only while resumed and only if the path is in
                            // installingApkPaths, which is then removed.
                            case 1004:
                                for (final LocalApkItem apkItem : items) {
                                    if (apkDownloadUrl.endsWith(apkItem.getFilePath().replace("/storage/emulated/0/", ""))) {
                                        UninstalledApkPage.this.mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                apkItem.setStatus(0);
                                                UninstalledApkPage.this.adapter.notifyPart(UninstalledApkPage.this.listView, apkItem);
                                                if (UninstalledApkPage.this.resumed) {
                                                    for (int i = 0; i < UninstalledApkPage.this.installingApkPaths.size(); ++i) {
                                                        if (apkDownloadUrl.endsWith(UninstalledApkPage.this.installingApkPaths.get(i))) {
                                                            UninstalledApkPage.this.installingApkPaths.remove(UninstalledApkPage.this.installingApkPaths.get(i));
                                                            final ActionDialog actionDialog = new ActionDialog(UninstalledApkPage.this.activity);
                                                            actionDialog.setTitle("安装失败");
                                                            View contentView = PiCtDpad.getPluginResUtil().inflate(UninstalledApkPage.this.activity, R.layout.i, null);
                                                            ImageView apkImg = (ImageView) PiCtDpad.getPluginResUtil().findView(contentView, R.id.a6);
                                                            // Same layout as the success dialog, with the
                                                            // failure mark made visible.
                                                            ImageView failedMark = (ImageView) PiCtDpad.getPluginResUtil().findView(contentView, R.id.a8);
                                                            failedMark.setVisibility(View.VISIBLE);
                                                            ImageLoader.with(UninstalledApkPage.this.activity).load(Uri.parse("apk_icon:" + apkItem.getFilePath())).resize(apkImg.getLayoutParams().width, apkImg.getLayoutParams().height).placeholder(PiCtDpad.getPluginResUtil().getDrawable(R.drawable.a8)).into(apkImg);
                                                            TextView appNameView = (TextView) PiCtDpad.getPluginResUtil().findView(contentView, R.id.a7);
                                                            appNameView.setText(apkItem.getAppName());
                                                            actionDialog.setContentView(contentView);
                                                            actionDialog.setLeftButton("取消", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    actionDialog.dismiss();
                                                                }
                                                            });
                                                            actionDialog.setLeftButtonStyle(17);
                                                            // Retry repeats the row-click install request,
                                                            // except that the icon extra is a Uri rather than a
                                                            // string and no PackageHolder event is posted.
                                                            actionDialog.setRightButton("重新下载", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    String apkPath = apkItem.getFilePath().replace("/storage/emulated/0/", "");
                                                                    int result = ClientManager.getInstance().getConnection().installApp(ClientManager.getInstance().getDownloadUrl(apkPath), apkItem.getAppName());

                                                                    if (result == 0) {
                                                                        UninstalledApkPage.this.installingApkPaths.add(apkPath);
                                                                        UninstalledApkPage.this.installingPkgNames.add(apkItem.getPackageName());
                                                                        apkItem.setStatus(1);
                                                                        UninstalledApkPage.this.adapter.notifyPart(UninstalledApkPage.this.listView, apkItem);
                                                                        PluginIntent appDownMsgIntent = new PluginIntent(33292290);
                                                                        appDownMsgIntent.putExtra("appPkgName", apkItem.getPackageName());
                                                                        appDownMsgIntent.putExtra("appIconUrl", Uri.parse("apk_icon:" + apkItem.getFilePath()));
                                                                        appDownMsgIntent.putExtra("appDownloadUrl", ClientManager.getInstance().getDownloadUrl(apkPath));
                                                                        appDownMsgIntent.putExtra("appName", apkItem.getAppName());
                                                                        appDownMsgIntent.putExtra("isInstall", true);
                                                                        PiInstance.getAFPInstance(508).sendPluginIntent(appDownMsgIntent, false);
                                                                    } else {
                                                                        PiInstance.getAFPInstance(508).startPluginForResult(new PluginIntent(33292293), 0, false);
                                                                    }

                                                                    actionDialog.dismiss();
                                                                    StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383199, 4);
                                                                }
                                                            });
                                                            actionDialog.setRightButtonStyle(19);
                                                            actionDialog.show();
                                                            return;
                                                        }
                                                    }
                                                }

                                            }
                                        });
                                    }
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    default:
                        break;
                }

            }
        });
        this.loadingView = (QLoadingView) this.findViewById(R.id.b);
        this.emptyView = (RelativeLayout) this.findViewById(R.id.dc);
        this.hintView = (TextView) this.findViewById(R.id.de);
        ItemViewExtension extensionImpl = this.getExtensionImpl();
        this.displayList = new ArrayList();
        this.listView = (QListView) this.findViewById(R.id.df);
        this.listView.setDivider(PiCtDpad.getPluginResUtil().getDrawable(R.drawable.l));
        // The adapter keeps displayList, so rows copied into it show after the next notify.
        this.adapter = new ItemListAdapter(this.activity, this.displayList, extensionImpl);
        this.listView.setAdapter(this.adapter);
        this.taskRunner = new LocalAppLoader(this.activity);
        // Read once; later checks use this value, not the live mount state.
        this.canScan = StorageUtils.isSdcardMounted();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dialogs from connection messages are shown only while this is set.
        this.resumed = true;

        // On the first resume the user key is recorded and loading starts. A query (message -1) is
        // sent only when not connected. While connected the page state is set to 1
        // and the loader keeps spinning.
        if (this.firstInit) {
            this.firstInit = false;
            this.userKey = ClientManager.getInstance().getUserKey();
            if (ClientManager.getInstance().getConnection().getConnectionState() == ClientManager.STATE_CONNECTED) {
                this.pageState.onPositionChanged(1);
                this.startLoading();
            } else {
                this.pageState.onPositionChanged(0);
                this.startLoading();
                this.mHandler.sendMessage(this.mHandler.obtainMessage(-1));
            }
        } else {
            // Later resumes compare the key: empty only moves the page state to 0, a new key
            // clears every list and reloads like the first resume, and an unchanged key applies
            // any pending refresh.
            String currentKey = ClientManager.getInstance().getUserKey();
            if (TextUtils.isEmpty(currentKey)) {
                this.pageState.onPositionChanged(0);
            } else if (!currentKey.equals(this.userKey)) {
                this.userKey = currentKey;
                this.installingPkgNames.clear();
                this.installingApkPaths.clear();
                this.installedPkgNames.clear();
                synchronized (this.allItems) {
                    this.allItems.clear();
                    this.apkItems.clear();
                }
                this.displayList.clear();
                synchronized (this.installedApps) {
                    this.installedApps.clear();
                }
                if (ClientManager.getInstance().getConnection().getConnectionState() == ClientManager.STATE_CONNECTED) {
                    this.pageState.onPositionChanged(1);
                    this.startLoading();
                } else {
                    this.pageState.onPositionChanged(0);
                    this.startLoading();
                    this.mHandler.sendMessage(this.mHandler.obtainMessage(-1));
                }
            } else if (this.needsRefresh) {
                this.needsRefresh = false;

                for (int i = 0; i < this.displayList.size(); ++i) {
                    LocalApkItem displayItem = (LocalApkItem) this.displayList.get(i);
                    if (displayItem.getStatus() == 1) {
                        displayItem.setStatus(0);
                    }
                }

                this.adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until the next resume, install results update rows but open no dialog.
        this.resumed = false;
    }

    /**
     * Removes the TV message listener, cancels the scanner and queued APK tasks and drops pending
     * handler messages, so no refresh or timer fires after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ClientManager.getInstance().getConnection().removeMessageListener(this.messageListener);
        this.destroyed = true;
        if (this.sdcardScanner != null) {
            this.sdcardScanner.cancleScan();
        }

        if (this.taskRunner != null) {
            this.taskRunner.stop();
        }

        this.mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 2:
                // Stops the periodic re-sort, then refreshes like 0.
                this.mHandler.removeMessages(1);
            // Plain refresh: snapshot apkItems into displayList, then redraw; message 0 comes from
            // scan results and sortAndRefresh.
            case 0:
                this.copyToDisplay();
                this.adapter.notifyDataSetChanged();
                break;
            // Timer tick: hands the sort to thread pool service 4, then re-arms itself after the
            // current refreshDelay; removing any queued 1 first keeps a single timer chain.
            case 1:
                this.mHandler.removeMessages(1);
                ((ThreadPoolService) PiCtDpad.getInstance().getServiceManager().getService(4)).addTask(this.sortRunnable, "LocalApkListPage_MSG_REFRESH_LISTVIEW_ORDER_TIMER");
                this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(1), this.refreshDelay);
                break;
            default:
                break;
        }

    }

    /**
     * Copies under the item lock so a concurrent add or sort is never seen half done; does nothing
     * if displayList has not been created yet.
     */
    public void copyToDisplay() {
        if (this.displayList != null) {
            synchronized (this.allItems) {
                this.displayList.clear();
                this.displayList.addAll(this.apkItems);
            }

        }
    }

    /**
     * Scan and sort threads change apkItems under the item lock, so the TV message cases read
     * the rows from a copy taken under it.
     */
    private List<LocalApkItem> copyOfApkItems() {
        synchronized (this.allItems) {
            return new ArrayList<LocalApkItem>(this.apkItems);
        }
    }

    @Override
    public void onLoadError() {
        super.onLoadError();
    }

    @Override
    public void startLoading() {
        // The isShown guard makes repeated calls no-ops; list and empty view stay hidden while the
        // loader spins.
        if (!this.loadingView.isShown()) {
            this.listView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.GONE);
            this.loadingView.setVisibility(View.VISIBLE);
            this.loadingView.startRotationAnimation();
        }

    }

    @Override
    public void stopLoading() {
        if (this.loadingView.isShown()) {
            this.loadingView.stopRotationAnimation();
            this.loadingView.setVisibility(View.GONE);
            // Shows the empty view when no row exists, the list otherwise.
            if (this.apkItems.isEmpty()) {
                this.emptyView.setVisibility(View.VISIBLE);
            } else {
                this.listView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void loadData() {
        // Resets per-run state; ids restart at 1 and the first APK found will re-arm the timer.
        this.taskSeq = 0;
        this.foundFirstApk = false;

        try {
            RunConfig config = new RunConfig();
            String[] extensions = new String[]{"apk"};
            // One rule limited to the apk extension; onFound checks the suffix again
            // case-insensitively, so both A.APK and a.apk pass.
            config.rules.add(new ScanRule(0, null, extensions));
            try {
                // Each APK the scanner reports becomes a queued check, and the first one schedules
                // message 1 after refreshDelay to begin timed re-sorts.
                this.sdcardScanner = SdcardScannerFactory.getQSdcardScanner(18L, new ScanCallbacks.FileFoundListener() {
                    public void onFound(int actionId, QFile file) {
                        if (file.filePath.toLowerCase().endsWith(".apk")) {
                            if (!UninstalledApkPage.this.foundFirstApk) {
                                UninstalledApkPage.this.foundFirstApk = true;
                                Message message = UninstalledApkPage.this.mHandler.obtainMessage(1);
                                UninstalledApkPage.this.mHandler.sendMessageDelayed(message, UninstalledApkPage.this.refreshDelay);
                            }

                            UninstalledApkPage.this.queueApkCheck(file.filePath);
                        }

                    }
                }, config);
                if (this.sdcardScanner != null) {
                    // Scans each unique app path in turn, skipping empty entries and stopping
                    // early when canScan is false or the page is destroyed; a null list falls back
                    // to the whole external storage root.
                    List<String> appPaths = AppPathFilter.getUniqueAppPaths();
                    if (appPaths != null) {
                        for (String appPath : appPaths) {
                            if (!this.canScan || this.destroyed) {
                                break;
                            }

                            if (!TextUtils.isEmpty(appPath)) {
                                this.sdcardScanner.startScan(appPath);
                            }
                        }
                    } else {
                        this.sdcardScanner.startScan(StorageUtil.getExternalStorageDirectory().getAbsolutePath());
                    }

                    // Released after the scans; the field is then nulled so onDestroy has no
                    // scanner left to cancel.
                    this.sdcardScanner.release();
                }

            } catch (ExceptionInInitializerError initError) {
                // Scanner setup errors are printed and swallowed; the finally block still queues
                // the closing task.
                initError.printStackTrace();
            }
            this.sdcardScanner = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } finally {
            // Runs after success or any caught error; the closing task takes the next id, e.g. 4
            // after three APKs, and is queued only while canScan holds and the page is not
            // destroyed.
            ++this.taskSeq;
            // Final task in the queue; its callback marks the end of the scan.
            TaskModel doneTask = new TaskModel();
            doneTask.setTaskId(String.valueOf(this.taskSeq));
            doneTask.setObject(null);
            doneTask.setTaskType(-1);
            doneTask.setCallback(new TaskCallback() {
                @Override
                public void onTaskDone(TaskModel task) {
                    UninstalledApkPage.this.onScanDone();
                }
            });
            if (this.canScan && !this.destroyed) {
                this.taskRunner.enqueue(doneTask);
            }

        }

    }

    private void queueApkCheck(String apkPath) {
        // Each APK becomes a task carrying its path; scanListener later reads the task object back
        // as an ApkModel.
        if (this.canScan && !this.destroyed) {
            ++this.taskSeq;
            TaskModel task = new TaskModel();
            task.setTaskId(String.valueOf(this.taskSeq));
            task.setObject(apkPath);
            task.setCallback(this.scanListener);
            this.taskRunner.enqueue(task);
        }

    }

    private LocalApkItem createItem(ApkModel model) {
        return new LocalApkItem(model, this.itemClickListener);
    }

    /**
     * Adds to the given list, here apkItems, then rebuilds allItems from apkItems; callers already
     * hold this lock, which the same thread may enter again.
     */
    private void addItem(LocalApkItem item, List<LocalApkItem> allItems) {
        synchronized (this.allItems) {
            allItems.add(item);
            this.allItems.clear();
            this.allItems.addAll(this.apkItems);
        }
    }

    /**
     * Last sort and refresh, then message 2 cancels the timed re-sort and refreshes again, and -2
     * is left to BaseView.
     */
    private void onScanDone() {
        this.sortAndRefresh();
        this.mHandler.sendEmptyMessage(2);
        this.mHandler.sendEmptyMessage(-2);
    }

    @Override
    public TabInfo getItemSource() {
        return new TabInfo("未安装到电视", this);
    }

    @Override
    public void setPositionListener(PositionListener pageState, int position) {
        this.pageState = pageState;
    }

    public void onPageHook() {

    }

    /**
     * Sorts apkItems in place and rebuilds the copy under one lock, then asks the handler to
     * redisplay with message 0.
     */
    private void sortAndRefresh() {
        synchronized (this.allItems) {
            this.sortList((List) this.apkItems);
            this.allItems.clear();
            this.allItems.addAll(this.apkItems);
        }

        this.mHandler.sendEmptyMessage(0);
    }


    /**
     * Sorts with a new AppNameComparator; an ExceptionInInitializerError or NoSuchFieldError from
     * the pinyin or collator setup is swallowed and not rethrown.
     */
    public void sortList(List<ModelProvider> items) {
        try {
            Collections.sort(items, new AppNameComparator());
        } catch (ExceptionInInitializerError initError) {
            ;
        } catch (NoSuchFieldError fieldError) {
            ;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 20171208 matters, flagging a refresh for the next onResume; the request
        // code is not read.
        switch (resultCode) {
            case 20171208:
                this.needsRefresh = true;
                return;
            default:
                return;
        }
    }

    /**
     * Consumed and cleared by the next onResume that finds the same user key.
     */
    boolean needsRefresh = false;

    /**
     * Orders rows by the pinyin form of their app names using an English collator; a new
     * comparator, and so a new PinyinMatch, is built for every sort.
     */
    private final class AppNameComparator implements Comparator
    {
        private PinyinMatch pinyinMatcher;
        private Collator collator = Collator.getInstance(Locale.ENGLISH);
        {
            this.pinyinMatcher = new PinyinMatch(UninstalledApkPage.this.activity);
        }

        public AppNameComparator() {
        }

        @Override
        public final int compare(Object o1, Object o2) {
            return this.compareNames((ModelProvider)o1, (ModelProvider)o2);
        }

        public final int compareNames(ModelProvider item1, ModelProvider item2) {
            String firstPinyinName = null;
            String secondPinyinName = null;

            try {
                // An exception leaves a name null; if the first match throws, the second is never
                // tried, so both stay null and compare equal.
                firstPinyinName = this.pinyinMatcher.match(item1.getModel().getAppInfo().getAppName());
                secondPinyinName = this.pinyinMatcher.match(item2.getModel().getAppInfo().getAppName());
            } catch (Exception matchError) {
                ;
            }

            // Null names sort first and equal to each other. Only when both are set does the collator
            // decide.
            return firstPinyinName == null ? (secondPinyinName == null ? 0 : -1) : (secondPinyinName == null ? 1 : this.collator.compare(firstPinyinName, secondPinyinName));
        }
    }
}

/*
 * Shows a TV remote page that scans the Wi-Fi network for TVs through TVControler, lists them, and
 * opens a socket connection through ClientManager when the user taps one. Discovery results arrive
 * on the controller's callback and are posted to mHandler, so deviceList, foundDeviceList and the
 * views change only on the handler's thread. If a connection fails, the page asks the TV to start
 * a companion service, then an activity. If those keep failing, it downloads an APK with
 * DownloadService, installs it on the TV with doInstall and tries the chain again. A successful
 * connection stores the IP in the "deviceIp" preferences and finishes the activity with a result
 * code. WifiStateReceiver restarts the scan when Wi-Fi comes back with a new local IP.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.download.DownloadCallback;
import com.belvatro.security.plugin.ctdpad.download.DownloadService;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.fg.adapter.DeviceAdapter;
import com.belvatro.security.plugin.ctdpad.fg.view.CustomInputView;
import com.belvatro.security.plugin.ctdpad.fg.view.RippleImageView;
import com.belvatro.security.plugin.ctdpad.feature.model.TvDevice;
import com.belvatro.security.plugin.ctdpad.feature.model.WifiHelper;
import com.netty.client.connector.ClientManager;
import com.netty.client.listener.ConnectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mars.tvcontroler.Native.ITVControlerCallbak;
import mars.tvcontroler.Native.TVControler;

import meri.pluginsdk.PluginIntent;

import tcs.StatisticsUtil;

import tmsdk.common.TMSService;

import uilib.components.ActionDialog;
import uilib.components.LoadingDialog;
import uilib.frame.PageFrame;
import uilib.templates.TitleBarTemplate;

/**
 * createPresenter returns null, so all logic lives in this page. onCreate must run before any
 * handler message or broadcast arrives, because it assigns the views, lists and controller those
 * paths use.
 */
public class TvRemotePage extends MvpBasePage {

    private TitleBarTemplate titleBar;
    private ListView deviceListView;
    private DeviceAdapter deviceAdapter;
    /**
     * Backs deviceAdapter and holds the TVs the user can pick: type 2 entries and type 1 entries
     * reported as connectable. Entries are kept unique by IP.
     */
    private ArrayList<TvDevice> deviceList;
    /**
     * Holds type 1 TVs reported as not connectable. They are never shown and are only sent out in
     * foundTVReport. Duplicates are filtered with contains, so the filter depends on TvDevice's
     * equals.
     */
    private ArrayList<TvDevice> foundDeviceList;
    private ImageView noDeviceIcon;
    private ImageView wifiOffIcon;
    private RippleImageView rippleImage;
    private LinearLayout statusLayout;
    private TextView statusTitle;
    private TextView statusHint;
    private Button wifiSettingsButton;
    private Button cancelButton;
    private TVControler tvControler;
    private WifiStateReceiver wifiStateReceiver;
    private WifiHelper wifiHelper;
    private LinearLayout contentLayout;
    /**
     * Assigned in handler case 4 and used there to save the connected IP.
     */
    private SharedPreferences deviceIpPrefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set when the download starts and read in onSuccess. The difference is divided by 1000 to
     * report whole seconds, so 12500 ms becomes 12.
     */
    private long downloadStartTime;
    /**
     * Set right after doInstall and read in installResult to report the install duration in whole
     * seconds.
     */
    private long installStartTime;
    /**
     * Set by installResult on retCode 0. After repeated activity-start failures it decides between
     * downloading again (message -4) and only restarting the service. Reset on every list tap.
     */
    private boolean installSucceeded = false;
    /**
     * Counts failed startActivityResult calls. Attempts 1 to 5 retry the service, 6 to 50 download
     * or retry, and anything higher gives up.
     */
    private int serviceStartAttempts = 0;
    /**
     * While true, the next non-already-connected error takes the service-start path instead of a
     * plain reconnect. It is cleared on that first error.
     */
    private boolean firstConnectAttempt = true;
    /**
     * Counts plain reconnect attempts made from onError, capped at 100.
     */
    private int connectRetryCount = 0;
    /**
     * IP of the row the user tapped. onError reconnects to it.
     */
    private String selectedIp = "";

    /**
     * Progress dialogs shared by the handler, the controller callbacks and the connection
     * listener. onCreate makes them non-cancelable, so they close only when code dismisses them.
     */
    LoadingDialog downloadDialog = new LoadingDialog(getActivity());
    LoadingDialog installDialog = new LoadingDialog(getActivity());
    LoadingDialog connectDialog = new LoadingDialog(getActivity());
    /**
     * Dialog that collects a four-character pairing code before an install on TVs that need one.
     * Unlike the progress dialogs, it is cancelable.
     */
    ActionDialog codeDialog = new ActionDialog(mContext);

    /**
     * Handles three message codes: -4 downloads and installs the companion APK, 4 records a
     * successful connection and finishes, and 1 is the scan timeout that shows the empty state if
     * nothing was found. The no-argument Handler constructor binds it to the looper of the thread
     * that creates the page.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent from startActivityResult once start attempts pass five and no install has
                // succeeded yet. Each later failure up to fifty sends it again.
                case -4:
                    connectDialog.dismiss();
                    // The callback is registered before the download intent is sent, so it is in
                    // place when DownloadService reports success or failure.
                    DownloadService.setCallback(new DownloadCallback() {
                        @Override
                        public void onSuccess(String taskName, String path) {
                            downloadDialog.dismiss();
                            final String apkPath = path;
                            // The completion time is taken before the pairing or install step, so
                            // the reported value covers only the download.
                            final long downloadCompleteTime = System.currentTimeMillis();

                            // When the current TV description contains this vendor string, the TV
                            // needs a pairing code. CMD_GETCODE asks the TV to show one, and the
                            // user types it into the dialog before doInstall runs.
                            if (tvControler.getCurrentTV().contains("小米")) {
                                tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_GETCODE);
                                codeDialog.setTitle("请输入电视上显示的验证码");
                                View codeView = PiCtDpad.getInstance().inflate(mContext, R.layout.k, null);
                                CustomInputView codeInput = (CustomInputView) PluginResUtil.findView(codeView, R.id.a_);
                                codeDialog.setContentView(codeView);
                                codeDialog.setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        codeDialog.dismiss();
                                    }
                                });
                                codeDialog.setGravity(Gravity.CENTER);
                                codeDialog.setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Only a code exactly four characters long is accepted.
                                        // Anything else shows a toast and keeps the dialog open
                                        // for another try.
                                        if (codeInput.getTextContent().length() != 4) {
                                            Toast.makeText(mContext, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                                        } else {
                                            codeDialog.dismiss();
                                            // doInstall gets the typed code and the downloaded
                                            // path. installResult later reports the outcome, which
                                            // drives the service-start chain.
                                            tvControler.doInstall(codeInput.getTextContent(), apkPath);
                                            installStartTime = System.currentTimeMillis();
                                            installDialog.setMessage("安装中");
                                            installDialog.show();
                                        }
                                    }
                                });
                                codeDialog.show();

                            } else {
                                // Other TVs install without pairing, so an empty code is passed.
                                tvControler.doInstall("", path);
                                installStartTime = System.currentTimeMillis();
                                installDialog.setMessage("安装中");
                                installDialog.show();
                            }
                            // Both branches reach these reports. The value event carries download
                            // seconds: a start at 1000 ms and completion at 46000 ms gives 45.
                            StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383186, 4);
                            StatisticsUtil.reportEventValue(PiInstance.getPluginContext(508), 383188, (downloadCompleteTime - downloadStartTime) / 1000 + "", 4);
                        }

                        @Override
                        public void onProgress(String name, int progress) {
                        }

                        @Override
                        public void onFailed(String name) {
                            // A failed download ends the flow. It reports the failure event and
                            // opens the plugin view selected by that intent id instead.
                            downloadDialog.dismiss();
                            StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383187, 4);
                            PiInstance.getAFPInstance(508).startPluginView(new PluginIntent(33292291), false);
                        }
                    });
                    Intent intent = new Intent(mContext, DownloadService.class);
                    // The current time is appended to the task name, so each download request gets
                    // its own name.
                    intent.putExtra("task_name", "download_tv_manager" + System.currentTimeMillis());
                    intent.putExtra("file_url", "http://tvmgr.myapp.com/myapp/tvmgr/tvmgr/TvManager_update.apk");
                    TMSService.a(new DownloadService(), intent);
                    downloadDialog.setMessage("下载中");
                    downloadDialog.show();
                    // downloadStartTime is assigned after the dialog is shown, and onSuccess
                    // subtracts it from its completion time.
                    downloadStartTime = System.currentTimeMillis();
                    break;
                // Posted by the connection listener after onConnect or an already-connected error,
                // so the listener's work runs on the handler thread.
                case 4:
                    String connectedIp = ClientManager.getInstance().getConnectedIp();
                    // Saves the connected IP under the key "device". commit writes synchronously,
                    // so the value is stored before the activity finishes below.
                    deviceIpPrefs = getActivity().getSharedPreferences("deviceIp", Context.MODE_PRIVATE);
                    prefsEditor = deviceIpPrefs.edit();
                    prefsEditor.putString("device", connectedIp);
                    prefsEditor.commit();
                    // Exactly the row whose IP matches the connected IP is marked connected, and
                    // every other row is cleared. If nothing matches, no row is marked.
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (deviceList.get(i).getIp().equals(connectedIp)) {
                            deviceList.get(i).setConnected(true);
                        } else {
                            deviceList.get(i).setConnected(false);
                        }
                    }
                    deviceAdapter.notifyDataSetChanged();
                    // This result code tells the caller a connection was made. Back returns 0 and
                    // the cancel button returns its own code.
                    getActivity().setResult(20171208);
                    getActivity().finish();
                    StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383172, 4);
                    // falls through to the empty-list check
                case 1:
                    // Also reached by falling through from case 4. With a non-empty list it does
                    // nothing. When empty, it detaches the discovery callback and switches the
                    // page to the no-device state.
                    if (deviceList == null || deviceList.isEmpty()) {
                        tvControler.setCallBack(null);
                        titleBar.setSubTitle("未找到设备");
                        noDeviceIcon.setVisibility(View.VISIBLE);
                        rippleImage.setVisibility(View.GONE);
                        wifiOffIcon.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.VISIBLE);
                        statusTitle.setText("未搜索到设备");
                        statusHint.setText("请先将手机与电视连接至同一WiFi");
                        cancelButton.setVisibility(View.VISIBLE);
                        wifiSettingsButton.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Last Wi-Fi IP seen. An empty value makes refreshLocalIp take the next address without
     * comparing.
     */
    private String lastLocalIp = "";

    public TvRemotePage(Context context) {
        // onCreate looks up every view by id in the layout passed here.
        super(context, R.layout.g);
    }

    @Override
    protected IMvpPresenter createPresenter() {
        return null;
    }

    @Override
    public PageFrame createTitleBar() {
        titleBar = new TitleBarTemplate(this.mContext, "电视遥控器");
        titleBar.setShowSubTitle(true);
        titleBar.setBackgroundResource(R.drawable.c9);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().setResult(0);
                getActivity().finish();
            }
        });
        return titleBar;
    }

    @Override
    protected View createContentView() {
        return super.createContentView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383170, 4);
        tvControler = TVControler.getTVControler();
        wifiHelper = new WifiHelper(mContext);
        wifiOffIcon = (ImageView) findViewById(R.id.z);
        noDeviceIcon = (ImageView) findViewById(R.id.y);
        rippleImage = (RippleImageView) findViewById(R.id.v);
        statusLayout = (LinearLayout) findViewById(R.id.a0);
        statusTitle = (TextView) findViewById(R.id.a1);
        statusHint = (TextView) findViewById(R.id.a2);
        wifiSettingsButton = (Button) findViewById(R.id.a4);
        cancelButton = (Button) findViewById(R.id.a3);
        // Cancel finishes the activity with its own result code, separate from back and from a
        // successful connection.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().setResult(20171029);
                getActivity().finish();
            }
        });
        deviceListView = (ListView) findViewById(R.id.x);
        contentLayout = (LinearLayout) findViewById(R.id.w);
        deviceList = new ArrayList<TvDevice>();
        foundDeviceList = new ArrayList<TvDevice>();
        deviceAdapter = new DeviceAdapter(mContext, deviceList);
        deviceListView.setAdapter(deviceAdapter);
        // A tap resets all retry state, so each selection starts a fresh connect, service and
        // install sequence. selectedIp is kept for reconnects from onError.
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                installSucceeded = false;
                serviceStartAttempts = 0;
                firstConnectAttempt = true;
                connectRetryCount = 0;
                TvDevice device = deviceList.get(position);
                selectedIp = device.getIp();
                // For type 1, the TV is first selected in the controller, and getCurrentTV later
                // reads that selection. connect runs whatever selectTV returns. Type 2 connects
                // directly. Any other type only shows the dialog.
                if (device.getType() == 1) {
                    if (tvControler.selectTV(selectedIp)) {
                        ClientManager.getInstance().connect(selectedIp);
                    } else {
                        ClientManager.getInstance().connect(selectedIp);
                    }
                } else if (device.getType() == 2) {
                    ClientManager.getInstance().connect(selectedIp);
                }
                // The dialog stays up until the connection listener dismisses it on connect, an
                // already-connected error, or giving up after retries.
                connectDialog.setMessage("连接中");
                connectDialog.show();
                StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383173, 4);
            }
        });
        // Three actions are registered, but the receiver switches only on EXTRA_WIFI_STATE.
        // Broadcasts without it read the default 0, which is WIFI_STATE_DISABLING, so they match
        // neither case.
        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(wifiStateReceiver, filter);
        if (wifiHelper.isEnabled()) {
            // On the first call lastLocalIp is empty, so this returns true. The early return skips
            // the scan setup, the timeout message and the dialog flags below.
            if (!refreshLocalIp()) {
                return;
            }
            titleBar.setSubTitle("正在寻找设备...");
            statusLayout.setVisibility(View.VISIBLE);
            statusTitle.setText("当前WiFi:" + wifiHelper.getSsid());
            statusHint.setText("请先将手机与电视连接至同一WiFi");
            wifiSettingsButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            wifiOffIcon.setVisibility(View.GONE);
            noDeviceIcon.setVisibility(View.GONE);
            rippleImage.setVisibility(View.VISIBLE);
            rippleImage.setRepeatCount(-1);
            rippleImage.startRipple();
            // Both lists are cleared before a new scan, so results from an earlier network are not
            // mixed in.
            deviceList.clear();
            foundDeviceList.clear();
            // The already-connected IP is read once per scan setup. Any discovered device with
            // that IP is marked connected.
            final String connectedIp = ClientManager.getInstance().getConnectedIp();
            // foundTVDevice posts its work to mHandler because it touches views and lists. The
            // install and start callbacks call the controller and ClientManager directly to
            // continue the connection chain.
            tvControler.setCallBack(new ITVControlerCallbak() {
                @Override
                public void foundTVDevice(final String mac, final String ip, final String name, final String manu, final String version, final boolean connect, final int type) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final TvDevice tvDevice = new TvDevice(mac, ip, name, manu, version, type);
                            // Any discovery switches off the empty-state icons and makes sure the
                            // ripple is visible and running.
                            if (noDeviceIcon.isShown()) {
                                noDeviceIcon.setVisibility(View.GONE);
                            }
                            if (wifiOffIcon.isShown()) {
                                wifiOffIcon.setVisibility(View.GONE);
                            }
                            if (!rippleImage.isShown()) {
                                rippleImage.setVisibility(View.VISIBLE);
                                rippleImage.setRepeatCount(-1);
                                rippleImage.startRipple();
                            }
                            // The first type 2 device hides the status panel and shows the list.
                            // Later ones only add rows.
                            if (type == 2) {
                                titleBar.setSubTitle("WiFi已连接至" + wifiHelper.getSsid());
                                rippleImage.setConnectFlag(true);
                                statusLayout.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(connectedIp) && connectedIp.equals(ip)) {
                                    tvDevice.setConnected(true);
                                }
                                // A type 2 report is added only if no entry has its IP, and an
                                // existing entry is left untouched.
                                synchronized (deviceList) {
                                    boolean hasDevice = false;
                                    for (int i = 0; i < deviceList.size(); i++) {
                                        if (deviceList.get(i).getIp().equals(ip)) {
                                            hasDevice = true;
                                        }
                                    }
                                    if (!hasDevice) {
                                        deviceList.add(tvDevice);
                                        deviceAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (type == 1) {
                                // For a connectable type 1 report, an existing entry with the same
                                // IP is upgraded in place. For example, a TV first listed as type
                                // 2 at IP X becomes type 1 with the new name. The loop finishes
                                // even after a match.
                                if (connect) {
                                    titleBar.setSubTitle("WiFi已连接至" + wifiHelper.getSsid());
                                    rippleImage.setConnectFlag(true);
                                    statusLayout.setVisibility(View.GONE);
                                    contentLayout.setVisibility(View.VISIBLE);
                                    if (!TextUtils.isEmpty(connectedIp) && connectedIp.equals(ip)) {
                                        tvDevice.setConnected(true);
                                    }
                                    synchronized (deviceList) {
                                        boolean hasDevice = false;
                                        for (int i = 0; i < deviceList.size(); i++) {
                                            TvDevice existingDevice = deviceList.get(i);
                                            if (existingDevice.getIp().equals(ip)) {
                                                existingDevice.setDeviceName(name);
                                                existingDevice.setType(1);
                                                deviceAdapter.notifyDataSetChanged();
                                                hasDevice = true;
                                            }
                                        }
                                        if (!hasDevice) {
                                            deviceList.add(tvDevice);
                                            deviceAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // Non-connectable type 1 devices never enter the visible list.
                                    if (!foundDeviceList.contains(tvDevice)) {
                                        foundDeviceList.add(tvDevice);
                                    }
                                }
                            }
                        }
                    });
                    // These events fire on every discovery callback, including repeated reports of
                    // the same TV.
                    StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383237, 4);
                    StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383263, 4);
                }

                @Override
                public void offlineTVDevice(String mac) {

                }

                @Override
                public void renameTVDevice(String mac, String newName, String old_wifiname, String ip, String version, boolean connected, int type) {

                }

                @Override
                public void installResult(String filePath, int retCode) {
                    // On success the service is started on the TV, and startServiceResult
                    // continues the chain. On failure the flow ends in the fallback plugin view.
                    // Either way the local APK file is deleted afterwards.
                    long installCompleteTime = System.currentTimeMillis();
                    if (retCode == 0) {
                        installSucceeded = true;
                        tvControler.doStartService("com.tencent.tvmanager", "com.tencent.tvmanager.netty.TvCommondService");
                        StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383189, 4);
                        // Install seconds are measured from installStartTime, which is set when
                        // doInstall is called.
                        StatisticsUtil.reportEventValue(PiInstance.getPluginContext(508), 383191, (installCompleteTime - installStartTime) / 1000 + "", 4);
                        File file = new File(filePath);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    } else {
                        installDialog.dismiss();
                        Toast.makeText(mContext, "安装失败", Toast.LENGTH_SHORT).show();
                        PiInstance.getAFPInstance(508).startPluginView(new PluginIntent(33292291), false);
                        StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383190, 4);
                        File file = new File(filePath);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                }

                // The IP is the first comma-separated field of getCurrentTV, so a value "A,B"
                // connects to A. If the service fails to start, the activity is launched instead,
                // and startActivityResult continues.
                @Override
                public void startServiceResult(String pkg, String cls, int retCode) {
                    if (retCode == 0) {
                        String currentTvIp = tvControler.getCurrentTV().split(",")[0];
                        ClientManager.getInstance().connect(currentTvIp);
                    } else {
                        tvControler.doStartActivity("com.tencent.tvmanager", "com.tencent.tvmanager.modulemain.activity.SplashActivity");
                    }
                }

                @Override
                public void startActivityResult(String pkg, String cls, int retCode) {
                    if (retCode == 0) {
                        String currentTvIp = tvControler.getCurrentTV().split(",")[0];
                        ClientManager.getInstance().connect(currentTvIp);
                        StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383192, 4);
                    } else {
                        serviceStartAttempts++;
                        if (serviceStartAttempts <= 5) {
                            tvControler.doStartService("com.tencent.tvmanager", "com.tencent.tvmanager.netty.TvCommondService");
                        } else if (serviceStartAttempts > 5 && serviceStartAttempts <= 50) {
                            if (!installSucceeded) {
                                mHandler.sendMessage(mHandler.obtainMessage(-4));
                            } else {
                                tvControler.doStartService("com.tencent.tvmanager", "com.tencent.tvmanager.netty.TvCommondService");
                            }
                        } else {
                            installDialog.dismiss();
                            PiInstance.getAFPInstance(508).startPluginView(new PluginIntent(33292291), false);
                        }
                    }
                }

                @Override
                public void foundTVReport() {
                    ArrayList<HashMap<String, String>> deviceList_report = new ArrayList<HashMap<String, String>>();
                    ArrayList<HashMap<String, String>> foundDeviceList_report = new ArrayList<HashMap<String, String>>();
                    if (!(deviceList == null || deviceList.isEmpty())) {
                        StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383171, 4);
                        for (int i = 0; i < deviceList.size(); i++) {
                            TvDevice device = deviceList.get(i);
                            HashMap<String, String> deviceInfo = new HashMap<String, String>();
                            deviceInfo.put("mac", device.getMac());
                            deviceInfo.put("ip", device.getIp());
                            deviceInfo.put("name", device.getDeviceName());
                            deviceInfo.put("manufacturer", device.getManufacturer());
                            deviceInfo.put("version", device.getVersion());
                            deviceInfo.put("type", device.getType() + "");
                            if (device.getType() == 1) {
                                deviceList_report.add(deviceInfo);
                            }
                        }
                    }
                    if (!(foundDeviceList == null || foundDeviceList.isEmpty())) {
                        for (int i = 0; i < foundDeviceList.size(); i++) {
                            TvDevice device = foundDeviceList.get(i);
                            HashMap<String, String> deviceInfo = new HashMap<String, String>();
                            deviceInfo.put("mac", device.getMac());
                            deviceInfo.put("ip", device.getIp());
                            deviceInfo.put("name", device.getDeviceName());
                            deviceInfo.put("manufacturer", device.getManufacturer());
                            deviceInfo.put("version", device.getVersion());
                            deviceInfo.put("type", device.getType() + "");
                            foundDeviceList_report.add(deviceInfo);
                        }
                    }
                    PiCtDpad.getInstance().reportDevices(foundDeviceList_report, deviceList_report);
                }
            });
            // Scan timeout of 30000 ms, handled by case 1. onDestroy removes it if the page closes
            // first.
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessageDelayed(msg, 30000);
        } else {
            // With Wi-Fi off, no discovery callback is set. The settings button is the only
            // action, and cancel is hidden.
            titleBar.setSubTitle("WiFi未连接");
            rippleImage.setVisibility(View.GONE);
            noDeviceIcon.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            wifiOffIcon.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            statusTitle.setText("需在WiFi下使用，请先连接WiFi");
            statusHint.setText("并将手机与电视连接至同一WiFi");
            cancelButton.setVisibility(View.INVISIBLE);
            wifiSettingsButton.setVisibility(View.VISIBLE);
            wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The Wi-Fi settings component is chosen by SDK level, because the settings
                    // class name differs before and after HONEYCOMB.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        intent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
                    } else {
                        intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                    }
                    mContext.startActivity(intent);
                }
            });
        }
        // Progress dialogs cannot be dismissed by the user, so they close only when the flow
        // reaches a result. The code dialog can be cancelled.
        downloadDialog.setCancelable(false);
        installDialog.setCancelable(false);
        connectDialog.setCancelable(false);
        codeDialog.setCancelable(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ClientManager.getInstance().getListenerManager().addListener(connectionListener);
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
    }

    /**
     * Turns ClientManager connection events into handler messages or the next retry step. It
     * shares firstConnectAttempt, connectRetryCount and selectedIp with the list tap that started
     * the attempt.
     */
    ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnect() {
            // Both progress dialogs are dismissed, because a connection can follow either a direct
            // tap or the install and start chain.
            connectDialog.dismiss();
            installDialog.dismiss();
            mHandler.sendMessage(mHandler.obtainMessage(4));
        }

        @Override
        public void onError(int code) {
            // An already-existing connection counts as success. The listener is removed here, so
            // later events are not delivered to it.
            if (code == ClientManager.ERROR_ALREADY_CONNECTED) {
                connectDialog.dismiss();
                installDialog.dismiss();
                mHandler.sendMessage(mHandler.obtainMessage(4));
                ClientManager.getInstance().getListenerManager().removeListener(connectionListener);
            } else {
                // On the first failure, if the controller has a current TV, the companion service
                // is started on it, which leads back to connect through startServiceResult.
                // Without a current TV, the fallback view opens.
                if (firstConnectAttempt) {
                    firstConnectAttempt = false;
                    String currentTvIp = tvControler.getCurrentTV();
                    if (currentTvIp != null && !TextUtils.isEmpty(currentTvIp)) {
                        tvControler.doStartService("com.tencent.tvmanager", "com.tencent.tvmanager.netty.TvCommondService");
                    } else {
                        PiInstance.getAFPInstance(508).startPluginView(new PluginIntent(33292291), false);
                    }
                } else {
                    // Later failures reconnect to selectedIp while fewer than 100 retries were
                    // made. The error after the hundredth retry closes both dialogs, opens the
                    // fallback view and stops listening.
                    if (connectRetryCount < 100) {
                        connectRetryCount++;
                        ClientManager.getInstance().connect(selectedIp);
                    } else {
                        installDialog.dismiss();
                        connectDialog.dismiss();
                        PiInstance.getAFPInstance(508).startPluginView(new PluginIntent(33292291), false);
                        ClientManager.getInstance().getListenerManager().removeListener(connectionListener);
                    }
                }
            }
        }

        @Override
        public void onDisconnect() {

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        ClientManager.getInstance().getListenerManager().removeListener(connectionListener);
    }

    @Override
    public void onDestroy() {
        // The pending scan timeout is removed, so case 1 cannot run against a destroyed page. The
        // receiver registered in onCreate is unregistered.
        super.onDestroy();
        mHandler.removeMessages(1);
        getActivity().unregisterReceiver(wifiStateReceiver);
    }

    private String getLocalIpAddress() {
        WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wifi.getConnectionInfo();
        int ipAddress = wi.getIpAddress();
        if (ipAddress == 0) {
            return "";
        } else {
            return ((ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "."
                    + ((ipAddress >> 16) & 0xff) + "." + (ipAddress >> 24 & 0xff));
        }
    }

    /**
     * Returns true when the scan should start: always when no IP is stored, otherwise only when a
     * non-empty current IP differs from the stored one. It is synchronized because both onCreate
     * and the receiver call it.
     */
    public synchronized boolean refreshLocalIp() {
        boolean ret = false;

        if (lastLocalIp != "") {
            String localIp = getLocalIpAddress();
            if (localIp != "" && !localIp.equals(lastLocalIp)) {
                lastLocalIp = getLocalIpAddress();
                ret = true;
            }
        } else {
            lastLocalIp = getLocalIpAddress();
            ret = true;
        }
        return ret;
    }

    int spareCounter = 0;

    /**
     * Reacts to the Wi-Fi state extra. DISABLED shows the Wi-Fi-off state and forgets the IP.
     * ENABLED restarts the scan with a callback equivalent to onCreate's, but no timeout message
     * is posted here.
     */
    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                case WifiManager.WIFI_STATE_DISABLED:
                    // Clearing the stored IP lets the next ENABLED broadcast pass refreshLocalIp
                    // and restart the scan.
                    lastLocalIp = "";
                    titleBar.setSubTitle("WiFi未连接");
                    contentLayout.setVisibility(View.GONE);
                    rippleImage.setVisibility(View.GONE);
                    noDeviceIcon.setVisibility(View.GONE);
                    wifiOffIcon.setVisibility(View.VISIBLE);
                    statusLayout.setVisibility(View.VISIBLE);
                    statusTitle.setText("需在WiFi下使用，请先连接WiFi");
                    statusHint.setText("并将手机与电视连接至同一WiFi");
                    cancelButton.setVisibility(View.INVISIBLE);
                    wifiSettingsButton.setVisibility(View.VISIBLE);
                    wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                intent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
                            } else {
                                intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                            }
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    if (wifiHelper.isEnabled() == true) {
                        // ENABLED broadcasts that report the same local IP return here, so a
                        // running scan and its list are not reset.
                        if (refreshLocalIp() == false) {
                            return;
                        }
                        titleBar.setSubTitle("正在寻找设备...");
                        statusLayout.setVisibility(View.VISIBLE);
                        statusTitle.setText("当前WiFi:" + wifiHelper.getSsid());
                        statusHint.setText("请先将手机与电视连接至同一WiFi");
                        wifiSettingsButton.setVisibility(View.INVISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        noDeviceIcon.setVisibility(View.GONE);
                        wifiOffIcon.setVisibility(View.GONE);
                        rippleImage.setVisibility(View.VISIBLE);
                        rippleImage.setRepeatCount(-1);
                        rippleImage.startRipple();
                        // The lists are cleared before the new callback is set, so devices from
                        // the previous network disappear from the adapter's data.
                        deviceList.clear();
                        foundDeviceList.clear();
                        final String connectedIp = ClientManager.getInstance().getConnectedIp();
                        // Replaces the controller callback. As in onCreate, foundTVDevice posts to
                        // mHandler, and the other methods drive install, service start and
                        // reconnect using the shared retry fields.
                        tvControler.setCallBack(new ITVControlerCallbak() {
                            @Override
                            public void foundTVDevice(final String mac, final String ip, final String name, final String manu,
                                                      final String version, final boolean connect, final int type) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (noDeviceIcon.isShown()) {
                                            noDeviceIcon.setVisibility(View.GONE);
                                        }
                                        if (wifiOffIcon.isShown()) {
                                            wifiOffIcon.setVisibility(View.GONE);
                                        }
                                        if (!rippleImage.isShown()) {
                                            rippleImage.setVisibility(View.VISIBLE);
                                            rippleImage.setRepeatCount(-1);
                                            rippleImage.startRipple();
                                        }
                                        // Here the TvDevice is built after the view updates. It is
                                        // used only inside this Runnable.
                                        TvDevice tvDevice = new TvDevice(mac, ip, name, manu, version, type);
                                        if (type == 2) {
                                            titleBar.setSubTitle("WiFi已连接至" + wifiHelper.getSsid());
                                            rippleImage.setConnectFlag(true);
                                            statusLayout.setVisibility(View.GONE);
                                            contentLayout.setVisibility(View.VISIBLE);
                                            // Marked connected only when the IP read at scan setup
                                            // is non-empty and equals this device's IP.
                                            if (!TextUtils.isEmpty(connectedIp) && connectedIp.equals(ip)) {
                                                tvDevice.setConnected(true);
                                            }
                                            synchronized (deviceList) {
                                                boolean hasDevice = false;
                                                for (int i = 0; i < deviceList.size(); i++) {
                                                    if (deviceList.get(i).getIp().equals(ip)) {
                                                        hasDevice = true;
                                                    }
                                                }
                                                if (!hasDevice) {
                                                    deviceList.add(tvDevice);
                                                    deviceAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        } else if (type == 1) {
                                            if (connect) {
                                                titleBar.setSubTitle("WiFi已连接至" + wifiHelper.getSsid());
                                                rippleImage.setConnectFlag(true);
                                                statusLayout.setVisibility(View.GONE);
                                                contentLayout.setVisibility(View.VISIBLE);
                                                if (!TextUtils.isEmpty(connectedIp) && connectedIp.equals(ip)) {
                                                    tvDevice.setConnected(true);
                                                }
                                                // As in onCreate, a connectable type 1 report
                                                // renames and retypes any entry with the same IP
                                                // instead of adding a second row.
                                                synchronized (deviceList) {
                                                    boolean hasDevice = false;
                                                    for (int i = 0; i < deviceList.size(); i++) {
                                                        TvDevice existingDevice = deviceList.get(i);
                                                        if (existingDevice.getIp().equals(ip)) {
                                                            existingDevice.setDeviceName(name);
                                                            existingDevice.setType(1);
                                                            deviceAdapter.notifyDataSetChanged();
                                                            hasDevice = true;
                                                        }
                                                    }
                                                    if (!hasDevice) {
                                                        deviceList.add(tvDevice);
                                                        deviceAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            } else {
                                                // Non-connectable type 1 devices are kept only for
                                                // foundTVReport.
                                                if (!foundDeviceList.contains(tvDevice)) {
                                                    foundDeviceList.add(tvDevice);
                                                }
                                            }
                                        }
                                    }
                                });
                                StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383237, 4);
                                StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383263, 4);
                            }

                            @Override
                            public void offlineTVDevice(String mac) {

                            }

                            @Override
                            public void renameTVDevice(String mac, String newName, String old_wifiname, String ip, String version, boolean connected, int type) {

                            }

                            @Override
                            public void installResult(String filePath, int retCode) {
                                long installCompleteTime = System.currentTimeMillis();
                                // Success starts the companion service and deletes the APK.
                                // Failure shows a toast, closes the install dialog, opens the
                                // fallback view and also deletes the file.
                                if (retCode == 0) {
                                    installSucceeded = true;
                                    tvControler.doStartService("com.tencent.tvmanager", "com.tencent.tvmanager.netty.TvCommondService");
                                    StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383189, 4);
                                    StatisticsUtil.reportEventValue(PiInstance.getPluginContext(508), 383191, (installCompleteTime - installStartTime) / 1000 + "", 4);
                                    File file = new File(filePath);
                                    if (file != null && file.exists()) {
                                        file.delete();
                                    }
                                } else {
                                    Toast.makeText(mContext, "安装失败", Toast.LENGTH_SHORT).show();
                                    installDialog.dismiss();
                                    PiInstance.getAFPInstance(508).startPluginView(new PluginIntent(33292291), false);
                                    StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383190, 4);
                                    File file = new File(filePath);
                                    if (file != null && file.exists()) {
                                        file.delete();
                                    }
                                }
                            }

                            @Override
                            public void startServiceResult(String pkg, String cls, int retCode) {
                                if (retCode == 0) {
                                    // The first comma-separated field of the current TV
                                    // description is used as the IP to connect to.
                                    String currentTvIp = tvControler.getCurrentTV().split(",")[0];
                                    ClientManager.getInstance().connect(currentTvIp);
                                } else {
                                    tvControler.doStartActivity("com.tencent.tvmanager", "com.tencent.tvmanager.modulemain.activity.SplashActivity");
                                }
                            }

                            @Override
                            public void startActivityResult(String pkg, String cls, int retCode) {
                                if (retCode == 0) {
                                    String currentTvIp = tvControler.getCurrentTV().split(",")[0];
                                    ClientManager.getInstance().connect(currentTvIp);
                                    StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383192, 4);
                                } else {
                                    // Same escalation as in onCreate: five service retries, then
                                    // download or retry up to fifty attempts, then give up.
                                    serviceStartAttempts++;
                                    if (serviceStartAttempts <= 5) {
                                        tvControler.doStartService("com.tencent.tvmanager", "com.tencent.tvmanager.netty.TvCommondService");
                                    } else if (serviceStartAttempts > 5 && serviceStartAttempts <= 50) {
                                        if (!installSucceeded) {
                                            mHandler.sendMessage(mHandler.obtainMessage(-4));
                                        } else {
                                            tvControler.doStartService("com.tencent.tvmanager", "com.tencent.tvmanager.netty.TvCommondService");
                                        }
                                    } else {
                                        installDialog.dismiss();
                                        PiInstance.getAFPInstance(508).startPluginView(new PluginIntent(33292291), false);
                                    }
                                }
                            }

                            @Override
                            public void foundTVReport() {
                                // Only type 1 rows of deviceList are reported as listed devices.
                                // Every non-connectable device is reported separately.
                                ArrayList<HashMap<String, String>> deviceList_report = new ArrayList<HashMap<String, String>>();
                                ArrayList<HashMap<String, String>> foundDeviceList_report = new ArrayList<HashMap<String, String>>();
                                if (!(deviceList == null || deviceList.isEmpty())) {
                                    StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383171, 4);
                                    for (int i = 0; i < deviceList.size(); i++) {
                                        TvDevice device = deviceList.get(i);
                                        HashMap<String, String> deviceInfo = new HashMap<String, String>();
                                        deviceInfo.put("mac", device.getMac());
                                        deviceInfo.put("ip", device.getIp());
                                        deviceInfo.put("name", device.getDeviceName());
                                        deviceInfo.put("manufacturer", device.getManufacturer());
                                        deviceInfo.put("version", device.getVersion());
                                        deviceInfo.put("type", device.getType() + "");
                                        if (device.getType() == 1) {
                                            deviceList_report.add(deviceInfo);
                                        }
                                    }
                                }
                                if (!(foundDeviceList == null || foundDeviceList.isEmpty())) {
                                    for (int i = 0; i < foundDeviceList.size(); i++) {
                                        TvDevice device = foundDeviceList.get(i);
                                        HashMap<String, String> deviceInfo = new HashMap<String, String>();
                                        deviceInfo.put("mac", device.getMac());
                                        deviceInfo.put("ip", device.getIp());
                                        deviceInfo.put("name", device.getDeviceName());
                                        deviceInfo.put("manufacturer", device.getManufacturer());
                                        deviceInfo.put("version", device.getVersion());
                                        deviceInfo.put("type", device.getType() + "");
                                        foundDeviceList_report.add(deviceInfo);
                                    }
                                }
                                PiCtDpad.getInstance().reportDevices(foundDeviceList_report, deviceList_report);
                            }
                        });
                    } else {
                        // The broadcast reported ENABLED, but WifiHelper does not consider Wi-Fi
                        // usable. The page shows the Wi-Fi-off state and forgets the IP so a later
                        // broadcast can start a scan.
                        lastLocalIp = "";
                        titleBar.setSubTitle("WiFi未连接");
                        rippleImage.setVisibility(View.GONE);
                        noDeviceIcon.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);
                        wifiOffIcon.setVisibility(View.VISIBLE);
                        statusLayout.setVisibility(View.VISIBLE);
                        statusTitle.setText("需在WiFi下使用，请先连接WiFi");
                        statusHint.setText("并将手机与电视连接至同一WiFi");
                        cancelButton.setVisibility(View.INVISIBLE);
                        wifiSettingsButton.setVisibility(View.VISIBLE);
                        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    intent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
                                } else {
                                    intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                                }
                                mContext.startActivity(intent);
                            }
                        });
                    }
                    break;
            }
        }
    }
}

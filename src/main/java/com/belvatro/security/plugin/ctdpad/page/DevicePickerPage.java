/*
 * Shows a page that searches the local network for TVs through WKClient, lists them, and lets the
 * user pick one as the target. The WiFi state at onResume, and later WiFi broadcasts caught by
 * WifiStateReceiver, choose between two panels: a WiFi-off panel with a button to the system
 * settings, and a scanning panel that starts discovery. Each discovery callback appends unseen
 * devices to the devices list that backs deviceAdapter. mHandler runs the delayed work: a
 * 10-second no-device timeout, a delayed restart of discovery, and the finish step after a tap.
 * The discovering flag is shared by every start path, so this page runs one WKClient search at a
 * time.
 */
package com.belvatro.security.plugin.ctdpad.page;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.IMvpView;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.adapter.DeviceListAdapter;
import com.belvatro.security.plugin.ctdpad.device.DeviceItem;
import com.belvatro.security.plugin.ctdpad.device.WifiHelper;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.fg.view.RippleImageView;
import com.tencent.qqpimsecure.model.AppInfo;
import com.torvizo.clientsdk.WKClient;
import com.torvizo.clientsdk.impl.DiscoverCallback;
import com.torvizo.clientsdk.impl.TVDevice;

import java.util.ArrayList;
import java.util.List;

import tcs.StatsReporter;

import uilib.frame.PageFrame;
import uilib.templates.TitleBarTemplate;

public class DevicePickerPage extends MvpBasePage implements IMvpView {

    /**
     * Set to true just before each WKClient.discoverDevices call and cleared only in
     * onDiscoverFinished, so any start request made while a search is pending is skipped; volatile
     * makes each write visible across threads.
     */
    private volatile boolean discovering = false;
    /**
     * Delayed work keyed by msg.what: 0 finishes the page after a row tap, 1 is the empty-result
     * timeout, 2 restarts discovery after WiFi comes on. Built with the no-argument constructor,
     * it is bound to the looper of the thread that constructs the page.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Every row's mark is cleared first, so at most one row ends up selected.
                    for (int i = 0; i< devices.size(); i++) {
                            devices.get(i).selected = false;
                    }
                    // msg.arg1 is the tapped row's position. For example, tapping row 2 calls
                    // selectDevice with row 2's device; 500 ms later this compares WKClient's
                    // selected address with row 2's address, and only on a match marks the row and
                    // reports the selection.
                    if(WKClient.getSelectedDevice().address.toString()
                            .equals(devices.get(msg.arg1).getDevice().address.toString())){
                        devices.get(msg.arg1).selected = true;
                        StatsReporter.report(PiInstance.getPluginContext(508), 383172, 4);
                    }
                    deviceAdapter.notifyDataSetChanged();
                    // The activity is closed after the tap whether or not the two addresses
                    // matched.
                    getActivity().finish();
                    break;
                case 1:
                    // Runs 10 seconds after a discovery start. If nothing has been listed by then,
                    // discovery is stopped and the no-device panel replaces the ripple; if rows
                    // exist, the screen is left as it is.
                    if (devices == null || devices.isEmpty()) {
                        WKClient.stopDiscover();
                        titleBar.setSubtitle("未找到设备");
                        scanRipple.setVisibility(View.GONE);
                        noDeviceIcon.setVisibility(View.VISIBLE);
                        wifiOffIcon.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.VISIBLE);
                        titleText.setText("未搜索到设备");
                        subtitleText.setText("请先将手机与电视连接至同一WiFi");
                        // INVISIBLE rather than GONE keeps the button's space in the layout, so
                        // the panel does not shift.
                        actionButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    // Reached 10 seconds after a WIFI_STATE_ENABLED broadcast. It starts a search
                    // only if none is running, then arms the same no-device timeout that onResume
                    // uses.
                    if (!discovering) {
                        discovering = true;
                        WKClient.discoverDevices(new DiscoverCallback() {
                            private TVDevice tvDevice;
                            private DeviceItem item;

                            @Override
                            public void onDeviceDiscovered(TVDevice device) {
                                // The subtitle and the ripple's connect flag are updated for every
                                // report, including a device that the name check just below then
                                // drops.
                                titleBar.setSubtitle("WiFi已连接至" + wifiHelper.getSsid());
                                scanRipple.setConnectFlag(true);
                                // A device with exactly this name is never listed.
                                if(device.name.equals("我的设备")) return;
                                statusLayout.setVisibility(View.GONE);
                                deviceListLayout.setVisibility(View.VISIBLE);
                                boolean exist = false;
                                // Duplicates are found by address string, so a device reported
                                // twice gets one row.
                                for (DeviceItem listed : devices) {
                                    if (listed.getDevice().address.toString()
                                            .equals(device.address.toString())) {
                                        exist = true;
                                    }
                                }
                                if (!exist) {
                                    item = new DeviceItem(device);
                                    // A new row starts marked when its address matches WKClient's
                                    // current selection, so after a rescan the earlier choice
                                    // shows as selected.
                                    if (WKClient.getSelectedDevice() != null)
                                        if (device.address.toString().equals(
                                                WKClient.getSelectedDevice().address.toString())) {
                                            item.setSelected(true);
                                        }
                                    // New rows are appended at the end, so earlier rows keep their
                                    // positions and a position carried in message 0 still names
                                    // the tapped row.
                                    devices.add(item);
                                    deviceAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onDiscoverFinished(int code, List devices) {
                                // Names are uploaded and the statistic is reported only for result
                                // code 2080; any other code just ends the search.
                                if(code == 2080){
                                    ArrayList<String> list = new ArrayList<String>();
                                    for (int i = 0; i< devices.size(); i++) {
                                        // The callback's tvDevice field is reused for each cast
                                        // element, and the names are collected in the order of the
                                        // SDK list.
                                        tvDevice = (TVDevice)devices.get(i);
                                        list.add(tvDevice.name);
                                    }
                                    PiCtDpad.getInstance().uploadTvDevices(list);
                                    StatsReporter.report(PiInstance.getPluginContext(508), 383171, 4);
                                }
                                // Cleared for every result code, which lets the next onResume,
                                // broadcast or handler message start a new search.
                                discovering = false;
                            }
                        });
                        // The message is never removed once posted, so the emptiness check in case
                        // 1 alone decides whether it changes the screen.
                        Message message = new Message();
                        message.what = 1;
                        mHandler.sendMessageDelayed(message,10000);
                    }

                    break;
            }

        }
    };
    /**
     * Created in onCreate; onResume and the receiver both read it, so they depend on onCreate
     * having run first.
     */
    private WifiHelper wifiHelper;
    private TitleBarTemplate titleBar;
    private ImageView wifiOffIcon;
    private ImageView noDeviceIcon;
    private RippleImageView scanRipple;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private WifiStateReceiver wifiReceiver;
    private TextView titleText;
    private TextView subtitleText;
    private Button actionButton;
    private DeviceListAdapter deviceAdapter;
    /**
     * The same list instance is handed to deviceAdapter. Every add or clear is followed by
     * notifyDataSetChanged, so the ListView stays in step with it.
     */
    private ArrayList<DeviceItem> devices;
    private LinearLayout statusLayout;
    private LinearLayout deviceListLayout;
    private ListView deviceList;

    /**
     * R.layout.a holds the views that onCreate looks up by id.
     */
    public DevicePickerPage(Context context) {
        super(context, R.layout.a);
    }

    @Override
    public PageFrame createTitleBar() {
        // Both title icons are shown. The single icon listener reports a statistic and passes a
        // fixed package name to launchApp.
        titleBar = new TitleBarTemplate(mContext, "电视遥控器");
        titleBar.showFirstIcon(true);
        titleBar.setFirstIcon(R.drawable.k);
        titleBar.showSecondIcon(true);
        titleBar.setSecondIcon(R.drawable.a0);
        titleBar.setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(PiInstance.getPluginContext(508), 383184, 4);
                launchApp("com.torvizo.wkremote.client");
            }
        });
        return titleBar;
    }

    @Override
    protected View createContentView() {
        // Uses the base class's content view unchanged.
        return super.createContentView();
    }

    @Override
    protected IMvpPresenter createPresenter() {
        // The page keeps its logic in itself and supplies no presenter.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view lookups come after super.onCreate, and every field used by onResume and the
        // receiver is set here.
        wifiHelper = new WifiHelper(mContext);
        wifiOffIcon = (ImageView) findViewById(R.id.i);
        noDeviceIcon = (ImageView) findViewById(R.id.h);
        scanRipple = (RippleImageView) findViewById(R.id.g);
        statusLayout = (LinearLayout) findViewById(R.id.a);
        titleText = (TextView) findViewById(R.id.b);
        subtitleText = (TextView) findViewById(R.id.c);
        actionButton = (Button) findViewById(R.id.d);

        deviceList = (ListView) findViewById(R.id.f);
        deviceListLayout = (LinearLayout) findViewById(R.id.e);
        // Created before the adapter, because the adapter is given this exact list and later
        // changes to it must reach the ListView.
        devices = new ArrayList<DeviceItem>();
        deviceAdapter = new DeviceListAdapter(mContext, devices);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The device is selected in WKClient at once. Marking the row and closing the page
                // wait 500 ms in message 0, with the row position carried in arg1.
                WKClient.selectDevice(devices.get(position).getDevice());
                Message message = new Message();
                message.arg1 = position;
                message.what = 0;
                mHandler.sendMessageDelayed(message,500);
                StatsReporter.report(PiInstance.getPluginContext(508), 383173, 4);
            }
        });
        wifiReceiver = new WifiStateReceiver();
        // WiFi state, network state and connectivity broadcasts all reach the same receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // This broadcast and NETWORK_STATE_CHANGED_ACTION carry no EXTRA_WIFI_STATE; see
        // WifiStateReceiver for how they are handled.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(wifiReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The panel is chosen each time the page comes to the front, so returning from WiFi
        // settings checks the state again.
        if (wifiHelper.isEnabled()) { // Wifi already on
            titleBar.setSubtitle("正在寻找设备...");
            statusLayout.setVisibility(View.VISIBLE);
            titleText.setText("当前WiFi:"+wifiHelper.getSsid());
            subtitleText.setText("请先将手机与电视连接至同一WiFi");
            actionButton.setVisibility(View.INVISIBLE);
            wifiOffIcon.setVisibility(View.GONE);
            noDeviceIcon.setVisibility(View.GONE);
            scanRipple.setVisibility(View.VISIBLE);
            scanRipple.setRepeatCount(ValueAnimator.INFINITE);
            scanRipple.startRipple();
            // The list is emptied before each search so that rows from an earlier network do not
            // stay on screen.
            devices.clear();
            deviceAdapter.notifyDataSetChanged();
            // Skipped while a search from an earlier resume or broadcast is still pending; in that
            // case no new callback and no new timeout are set.
            if (!discovering) {
                discovering = true;
                WKClient.discoverDevices(new DiscoverCallback() {
                    private TVDevice tvDevice;
                    private DeviceItem item;

                    @Override
                    public void onDeviceDiscovered(TVDevice device) {
                        titleBar.setSubtitle("WiFi已连接至" + wifiHelper.getSsid());
                        scanRipple.setConnectFlag(true);
                        if(device.name.equals("我的设备")) return;
                        statusLayout.setVisibility(View.GONE);
                        deviceListLayout.setVisibility(View.VISIBLE);
                        boolean exist = false;
                        for (DeviceItem listed : devices) {
                            if (listed.getDevice().address.toString()
                                    .equals(device.address.toString())) {
                                exist = true;
                            }
                        }
                        if (!exist) {
                            item = new DeviceItem(device);
                            if (WKClient.getSelectedDevice() != null)
                                if (device.address.toString().equals(
                                        WKClient.getSelectedDevice().address.toString())) {
                                    item.setSelected(true);
                                }
                            devices.add(item);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onDiscoverFinished(int code, List devices) {
                        if(code == 2080){
                            ArrayList<String> list = new ArrayList<String>();
                            for (int i = 0; i< devices.size(); i++) {
                                tvDevice = (TVDevice)devices.get(i);
                                list.add(tvDevice.name);
                            }
                            PiCtDpad.getInstance().uploadTvDevices(list);
                            StatsReporter.report(PiInstance.getPluginContext(508), 383171, 4);
                        }
                        discovering = false;
                    }
                });
                // Arms the no-device check that case 1 of mHandler handles 10 seconds later.
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessageDelayed(message, 10000);
            }
        } else {
            // WiFi is off: the scan and the list are hidden, and the WiFi-off icon is shown with a
            // button that opens the system WiFi settings.
            titleBar.setSubtitle("WiFi未连接");
            scanRipple.setVisibility(View.GONE);
            noDeviceIcon.setVisibility(View.GONE);
            deviceListLayout.setVisibility(View.GONE);
            wifiOffIcon.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            titleText.setText("需在WiFi下使用，请先连接WiFi");
            subtitleText.setText("并将手机与电视连接至同一WiFi");
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    // HONEYCOMB is API level 11. From that level up, the
                    // Settings$WifiSettingsActivity entry is used; below it, the older
                    // wifi.WifiSettings class is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        i.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
                    else
                        i.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                    mContext.startActivity(i);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        getActivity().unregisterReceiver(wifiReceiver);
    }

    /**
     * Updates the page from WiFi broadcasts for as long as it is registered, reusing the same two
     * panels that onResume builds.
     */
    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without EXTRA_WIFI_STATE gets the default 0, which equals
            // WifiManager.WIFI_STATE_DISABLING, so it lands in that case and changes nothing.
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                // The same WiFi-off panel as in onResume, and the device list is also hidden.
                case WifiManager.WIFI_STATE_DISABLED:
                    titleBar.setSubtitle("WiFi未连接");
                    deviceListLayout.setVisibility(View.GONE);
                    scanRipple.setVisibility(View.GONE);
                    noDeviceIcon.setVisibility(View.GONE);
                    wifiOffIcon.setVisibility(View.VISIBLE);
                    statusLayout.setVisibility(View.VISIBLE);
                    titleText.setText("需在WiFi下使用，请先连接WiFi");
                    subtitleText.setText("并将手机与电视连接至同一WiFi");
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                i.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
                            else
                                i.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                            mContext.startActivity(i);
                        }
                    });
                    break;
                // A transitional state; the page waits for the ENABLED broadcast.
                case WifiManager.WIFI_STATE_ENABLING:
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    // WifiManager is asked again before the scanning panel is shown, rather than
                    // relying on the broadcast alone.
                    if (wifiHelper.isEnabled()) { // Wifi already on
                        titleBar.setSubtitle("正在寻找设备...");
                        statusLayout.setVisibility(View.VISIBLE);
                        titleText.setText("当前WiFi:"+wifiHelper.getSsid());
                        subtitleText.setText("请先将手机与电视连接至同一WiFi");
                        actionButton.setVisibility(View.INVISIBLE);
                        noDeviceIcon.setVisibility(View.GONE);
                        wifiOffIcon.setVisibility(View.GONE);
                        scanRipple.setVisibility(View.VISIBLE);
                        scanRipple.setRepeatCount(ValueAnimator.INFINITE);
                        scanRipple.startRipple();
                        // As in onResume, rows from before WiFi went off are dropped before the
                        // new search.
                        devices.clear();
                        deviceAdapter.notifyDataSetChanged();
                        if (!discovering) {
                            discovering = true;
                            WKClient.discoverDevices(new DiscoverCallback() {
                                private DeviceItem item;
                                private TVDevice tvDevice;

                                @Override
                                public void onDeviceDiscovered(TVDevice device) {
                                    titleBar.setSubtitle("WiFi已连接至" + wifiHelper.getSsid());
                                    scanRipple.setConnectFlag(true);
                                    if(device.name.equals("我的设备")) return;
                                    statusLayout.setVisibility(View.GONE);
                                    deviceListLayout.setVisibility(View.VISIBLE);
                                    boolean exist = false;
                                    for (DeviceItem listed : devices) {
                                        if (listed.getDevice().address.toString()
                                                .equals(device.address.toString())) {
                                            exist = true;
                                        }
                                    }
                                    // The same add-or-skip rule as the other discovery callbacks:
                                    // a row is added only for an address string not yet listed.
                                    if (!exist) {
                                        item = new DeviceItem(device);
                                        if (WKClient.getSelectedDevice() != null)
                                            if (device.address.toString().equals(
                                                    WKClient.getSelectedDevice().address.toString())) {
                                                item.setSelected(true);
                                            }
                                        devices.add(item);
                                        deviceAdapter.notifyDataSetChanged();
                                    }

                                }

                                @Override
                                public void onDiscoverFinished(int code, List devices) {
                                    if(code == 2080){
                                        ArrayList<String> list = new ArrayList<String>();
                                        for (int i = 0; i< devices.size(); i++) {
                                            tvDevice = (TVDevice)devices.get(i);
                                            list.add(tvDevice.name);
                                        }
                                        PiCtDpad.getInstance().uploadTvDevices(list);
                                        StatsReporter.report(PiInstance.getPluginContext(508), 383171, 4);
                                    }
                                    discovering = false;
                                }
                            });
                            // Unlike onResume, this schedules message 2. Ten seconds later it
                            // starts a fresh search if this one has finished, and that search arms
                            // the no-device timeout.
                            Message message = new Message();
                            message.what = 2;
                            mHandler.sendMessageDelayed(message, 10000);
                        }
                    } else {
                        // The broadcast reported ENABLED but WifiManager disagrees, so the
                        // WiFi-off panel is shown instead.
                        titleBar.setSubtitle("WiFi未连接");
                        scanRipple.setVisibility(View.GONE);
                        noDeviceIcon.setVisibility(View.GONE);
                        deviceListLayout.setVisibility(View.GONE);
                        wifiOffIcon.setVisibility(View.VISIBLE);
                        statusLayout.setVisibility(View.VISIBLE);
                        titleText.setText("需在WiFi下使用，请先连接WiFi");
                        subtitleText.setText("并将手机与电视连接至同一WiFi");
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    i.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
                                else
                                    i.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                                mContext.startActivity(i);
                            }
                        });
                    }
                    break;
                // WIFI_STATE_DISABLING, unknown states, and broadcasts without the extra leave the
                // screen unchanged.
                case WifiManager.WIFI_STATE_DISABLING:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the given package through plugin 151 when hasPlugin(151) is true. Otherwise it asks
     * plugin 161, asynchronously, with a bundle that carries 151.
     */
    private void launchApp(String packageName){
        if (!PiCtDpad.getInstance().hasPlugin(151)) {
            Bundle bundle = new Bundle();
            bundle.putInt("todo", 10551297);
            bundle.putInt("SrT10A", 151);
            PiCtDpad.getInstance().callPluginAsync(161, bundle, null);
        } else {
            // AppInfo names the target app by package name, and AppInfo.toByteArray serializes it
            // into the bundle.
            AppInfo appInfo = new AppInfo();
            appInfo.setType(0);
            appInfo.setPackageName(packageName);
            appInfo.setFlags(0);

            Bundle bundle = new Bundle();
            bundle.putInt("todo", 9895944);
            bundle.putByteArray("EB3ILA", AppInfo.toByteArray(appInfo));
            bundle.putInt("VK+MQg", 4000100);
            bundle.putInt("l2zeJw", 0);
            bundle.putBoolean("5BsJGA", false);
            bundle.putBoolean("Ct422g", false);
            bundle.putBoolean("fhGfCg", false);
            // A synchronous callPlugin call, given a new empty Bundle as its third argument, where
            // the async branch passes null.
            PiCtDpad.getInstance().callPlugin(151, bundle, new Bundle());
        }
    }
}

package com.belvatro.security.plugin.ctdpad.bg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.belvatro.framework.base.ABPBase;
import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.security.plugin.ctdpad.feature.model.TvDevice;
import com.belvatro.security.plugin.ctdpad.fg.model.TvSettings;
import com.tencent.server.base.BasePiManager;

import mars.tvcontroler.Native.ITVControlerCallbak;
import mars.tvcontroler.Native.TVControler;

import meri.pluginsdk.PluginCallback;
import meri.pluginsdk.PluginContext;

public class PiCtDpadUD extends ABPBase
{

    /**
     * Assigned in onCreate to the running plugin object, so it is null before the first onCreate.
     */
    private static PiCtDpadUD instance = null;

    /**
     * Read by onCreate and by the Wi-Fi receiver; only when isEnabled() is true do they install
     * the callback that forwards found devices.
     */
    private TvSettings tvSettings;

    private TVControler tvControler;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so onDestroy relies on
     * onCreate having run first.
     */
    private WifiStateReceiver wifiReceiver;

    @Override
    public void attach(PluginContext pluginContext, boolean reloadable)
    {
        super.attach(pluginContext, reloadable);
    }

    @Override
    public void onCreate(PluginContext pluginContext)
    {
        super.onCreate(pluginContext);
        instance = this;
        // Built before the controller so that the isEnabled() check below can read the stored
        // setting.
        tvSettings = new TvSettings(pluginContext.appContext);
        // init has to run before getTVControler. The controller it returns may be null, which is
        // why every use of it is guarded.
        TVControler.init(pluginContext.appContext);
        tvControler = TVControler.getTVControler();
        if (tvControler != null)
        {
            // The search starts regardless of the setting; when the setting is off, onCreate
            // installs no callback.
            tvControler.searchTV();
        }
        if (tvSettings.isEnabled() && tvControler != null)
        {
            tvControler.setCallBack(new ITVControlerCallbak() {

                @Override
                public void startServiceResult(String pkg, String cls,
                        int result)
                {
                }

                @Override
                public void startActivityResult(String pkg, String cls,
                        int result)
                {
                }

                @Override
                public void renameTVDevice(String mac, String newName, String oldName,
                        String ip, String version, boolean connected, int type)
                {
                }

                @Override
                public void offlineTVDevice(String mac)
                {
                }

                @Override
                public void installResult(String filePath, int result)
                {

                }

                @Override
                public void foundTVReport()
                {

                }

                @Override
                public void foundTVDevice(String mac, String ip, String name, String manufacturer,
                        String version, final boolean connected, int type)
                {
                    // The connected flag is not passed to TvDevice, so it is dropped here.
                    final TvDevice device = new TvDevice(mac, ip, name, manufacturer, version, type);
                    Bundle inbundle = new Bundle();
                    inbundle.putInt("todo", 33292293);
                    inbundle.putSerializable("tvDevice", device);
                    Bundle outbundle = new Bundle();
                    PiCtDpadUD.this.sendRequest(inbundle, outbundle);
                }


            });
        }

        // All three actions go to one receiver, but it acts only on broadcasts that report a Wi-Fi
        // state; see onReceive.
        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BasePiManager.registerReceiver(wifiReceiver, filter);

    }

    @Override
    public void onDestroy() throws Exception
    {

        super.onDestroy();
        if (tvControler != null)
        {
            // Stops the search started in onCreate; the receiver is removed whether or not a
            // controller exists.
            tvControler.stopSearch();
        }
        BasePiManager.unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public int handleRequest(Bundle inBundle, Bundle outBundle)
    {
        int todo = inBundle.getInt("todo");
        switch (todo)
        {
            // An empty or missing "deviceIp", or no controller, answers false.
            case 33292290:
            {
                String tvIp = inBundle.getString("deviceIp");
                if (!TextUtils.isEmpty(tvIp) && tvControler != null)
                {
                    // The selectTV result is passed back unchanged under "selectTvDeviceResult".
                    boolean result = tvControler.selectTV(tvIp);

                    outBundle.putBoolean("selectTvDeviceResult", result);
                }
                else
                {
                    outBundle.putBoolean("selectTvDeviceResult", false);
                }
                break;
            }
            case 33292291:
            {
                // Puts null under "currentConnectedDevice" when there is no controller, so callers
                // must handle a null string.
                String ip = tvControler != null ? tvControler.getCurrentTV() : null;
                outBundle.putString("currentConnectedDevice", ip);
                break;
            }
            case 33292292:
            {
                // A missing commandType defaults to -1 and matches no case. Only 0 is mapped, to
                // CMD_RIGHT, sent only when there is a controller.
                int commandType = inBundle.getInt("commandType", -1);
                switch (commandType)
                {
                    case 0:
                    {
                        if (tvControler != null)
                        {
                            tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_RIGHT);
                        }
                        break;
                    }
                }
                break;
            }
        }
        return super.handleRequest(inBundle, outBundle);
    }

    @Override
    public int handleAsyncRequest(int requestId, final PluginCallback requestCallback)
    {
        Bundle bundle = requestCallback.getBundle();
        int todo = bundle.getInt("todo");
        switch (todo)
        {
            case 33292289:
            {
                // With no controller, no callback is installed and the caller receives no
                // messages.
                if (tvControler != null)
                {
                    // 把找到的设备回调给请求方
                    tvControler.setCallBack(new ITVControlerCallbak() {

                        @Override
                        public void startServiceResult(String pkg, String cls,
                                int result)
                        {

                        }

                        @Override
                        public void startActivityResult(String pkg, String cls,
                                int result)
                        {

                        }

                        @Override
                        public void renameTVDevice(String mac, String newName,
                                String oldName, String ip, String version,
                                boolean connected, int type)
                        {

                        }

                        @Override
                        public void offlineTVDevice(String mac)
                        {

                        }

                        @Override
                        public void installResult(String filePath, int result)
                        {

                        }

                        @Override
                        public void foundTVReport()
                        {

                        }

                        @Override
                        public void foundTVDevice(String mac, String ip, String name,
                                String manufacturer, String version, boolean connected, int type)
                        {
                            // connected is dropped here, as in the onCreate callback.
                            TvDevice device = new TvDevice(mac, ip, name, manufacturer, version, type);
                            Message message = new Message();
                            // Each found device becomes one Message with what 0 and the device
                            // under "tvDevice", handed to the caller's callback.
                            message.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("tvDevice", device);
                            message.setData(bundle);
                            requestCallback.handleMessage(message);
                        }


                    });
                }

                break;
            }
        }
        return super.handleAsyncRequest(requestId, requestCallback);
    }

    /**
     * Builds the resource helper from the plugin context; mResUtil is inherited from the base
     * class.
     */
    protected void initResUtil()
    {
        mResUtil = new PluginResUtil();
        mResUtil.init(getPluginContext());
    }


    /**
     * Receives the three actions registered in onCreate. When Wi-Fi turns on and the setting is
     * enabled, it installs the same device-forwarding callback as onCreate.
     */
    class WifiStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Network-state and connectivity broadcasts do not carry EXTRA_WIFI_STATE, so they
            // read the default 0, which is not WIFI_STATE_ENABLED. Only a Wi-Fi state change to
            // enabled gets past this switch.
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0))
            {
                case WifiManager.WIFI_STATE_ENABLED:
                {
                    // The setting is read at broadcast time, so enabling it later takes effect on
                    // the next Wi-Fi enable; the search itself is not restarted here.
                    if (tvSettings.isEnabled() && tvControler != null)
                    {
                        tvControler.setCallBack(new ITVControlerCallbak() {

                            @Override
                            public void startServiceResult(String pkg, String cls,
                                    int result)
                            {
                            }

                            @Override
                            public void startActivityResult(String pkg, String cls,
                                    int result)
                            {
                            }

                            @Override
                            public void renameTVDevice(String mac, String newName,
                                    String oldName, String ip, String version, boolean connected,
                                    int type)
                            {
                            }

                            @Override
                            public void offlineTVDevice(String mac)
                            {
                            }

                            @Override
                            public void installResult(String filePath, int result)
                            {
                            }

                            @Override
                            public void foundTVReport()
                            {
                            }

                            @Override
                            public void foundTVDevice(String mac, String ip, String name,
                                    String manufacturer, String version, final boolean connected,
                                    int type)
                            {
                                final TvDevice device = new TvDevice(mac, ip, name, manufacturer, version, type);
                                Bundle inbundle = new Bundle();
                                inbundle.putInt("todo", 33292293);
                                inbundle.putSerializable("tvDevice", device);
                                Bundle outbundle = new Bundle();
                                PiCtDpadUD.this.sendRequest(inbundle, outbundle);
                            }


                        });
                    }
                }
            }
        }

    }




}

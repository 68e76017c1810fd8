/*
 * Runs a phone-side remote control page for a TV. Home, back, menu, a direction pad, a volume
 * control and a touch pad each turn input into TVControler commands, sent only while
 * getCurrentTV() is non-null; otherwise the header title goes back to the tap-to-connect prompt.
 * onCreate reads app-install extras from the launching intent, registers a client MessageListener
 * and a Wi-Fi receiver, restores the saved pad mode and builds the views, and onDestroy undoes
 * both registrations. Client messages about the watched package or download URL become handler
 * messages 3 or 1004, which handleMessage shows as result dialogs while pageActive is set. In
 * touch mode a GestureDetector maps drags, flings and taps to commands, and a chained guide
 * animation can play over the pad.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.IMvpView;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.fg.view.AcceBallView;
import com.belvatro.security.plugin.ctdpad.fg.view.BasePopup;
import com.belvatro.security.plugin.ctdpad.fg.view.MultiNavigation;
import com.belvatro.security.plugin.ctdpad.fg.view.SimpleTitledPageView;
import com.belvatro.security.plugin.ctdpad.fg.view.VolumeView;
import com.netty.client.connector.ClientManager;
import com.netty.client.listener.MessageListener;
import com.netty.client.msg.AppInfo;
import com.netty.client.msg.AppSummary;
import com.netty.client.msg.ClientMessage;
import com.netty.client.msg.TextMessage;
import com.netty.client.msg.UpdateInfo;

import java.util.Random;

import mars.tvcontroler.Native.TVControler;

import meri.pluginsdk.PluginIntent;

import tcs.ImageLoader;
import tcs.StatisticsUtil;

import uilib.components.ActionDialog;
import uilib.frame.PageFrame;

/**
 * 主界面
 */
public class DpadPage extends MvpBasePage implements IMvpView {

    /**
     * Title bar built in createFrameView. The button handlers, onResume and the Wi-Fi receiver
     * rewrite its title to show either the selected TV's name or the connect prompt.
     */
    private SimpleTitledPageView header;

    /** home */
    private ImageView homeButton;

    /** back */
    private ImageView backButton;

    /** menu */
    private ImageView menuButton;

    /** volume */
    private VolumeView volumeView;

    /** wlan */
    private WifiStateReceiver wifiReceiver;

    /** gravity */
    private AcceBallView ballView;

    /** menu popup */
    private BasePopup popupMenu;

    /** popup menu position */
    private BasePopup.PopupGravity popupPosition;

    /** navigation */
    private MultiNavigation navigation;

    /**
     * Launching activity intent, read once in onCreate for the app package name, icon URL,
     * download URL, display name and install flag.
     */
    private Intent intent;

    /**
     * Controller from TVControler.getTVControler(). A null getCurrentTV() means no TV is selected,
     * and every command path checks that before calling doCommand.
     */
    private TVControler tvControler;

    /** vibrator */
    private Vibrator vibrator;

    /** touch mode */
    private TextView touchModeText;

    /** key mode */
    private TextView keyModeText;

    /** guide container */
    private RelativeLayout guideContainer;

    /** guide overlay */
    private RelativeLayout guideOverlay;

    /** touch area */
    private RelativeLayout touchArea;

    /** gesture detector */
    private GestureDetector gestureDetector;

    /**
     * Cursor drawn inside touchArea at a fixed 200 by 200 px. onDown shows it under the finger,
     * onScroll moves it, and the touch listener hides it on ACTION_UP.
     */
    private ImageView cursorImage;

    /**
     * Distance in px a drag must cover, measured from its down point, before onScroll sends a
     * direction. It is a third of the display width, e.g. 360 on a 1080-px-wide screen.
     */
    private int scrollThreshold;

    /**
     * Set by onScroll once a drag has sent a direction and cleared by onDown for each new gesture,
     * so onFling sends nothing for a gesture the scroll path already handled.
     */
    private boolean scrolled = false;

    /**
     * True from startGuideAnimation until the final confirm fade ends or stopGuideAnimation runs.
     * While it is true, a second tap on the guide button returns at once.
     */
    private boolean guideRunning = false;

    /**
     * Starts the guide when tapped. It is visible only in touch mode (dpadType 1) and kept
     * INVISIBLE rather than GONE in key mode, so the layout does not shift.
     */
    private ImageView guideHintButton;

    /**
     * Hint under the touch pad. The guide swaps its text, size and color per stage, and onDown and
     * the guide's last step restore the default size-12 hint.
     */
    private TextView hintText;

    /**
     * Guide icons, looked up again each time startGuideAnimation inflates a new overlay. They are
     * null until the first guide runs, which is why stopGuideAnimation checks each one.
     */
    private ImageView cursorIcon;

    private ImageView confirmIcon;

    private ImageView completeIcon;
    
    /**
     * Current pad mode. 0 shows the direction pad, and 1 shows the touch area and the guide
     * button. It is loaded from prefs in onCreate and saved by the popup's two handlers.
     */
    private int dpadType = 0;
    
    /**
     * Private preferences file dpad_type that keeps the pad mode across launches. The editor is
     * created once in onCreate and reused for every mode switch.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    
    /**
     * Package name from the intent. When it is non-empty, app-info and app-summary messages naming
     * the same package raise the install-success dialog.
     */
    private String appPackageName;
    
    /**
     * Icon URL for both result dialogs. When it is null or empty the loader is skipped and the
     * layout's own image stays.
     */
    private String appIconUrl;
    
    /**
     * Matched against UpdateInfo.url to spot a download result for this app, and passed to
     * downloadApp again when the user retries.
     */
    private String appDownloadUrl;
    
    /**
     * Display name set on the dialogs' name text when non-empty, and passed to downloadApp on
     * retry.
     */
    private String appName;
    
    /**
     * Install hint, shown only when the page opens in touch mode with isInstall true. The guide
     * and every touch-down hide it.
     */
    private TextView installHintText;
    
    /**
     * Value of the isInstall extra, false when the extra is absent.
     */
    private boolean installed;
    
    /**
     * Set in onResume and cleared in onPause. The message listener ignores install and download
     * results while it is false, so a paused page raises no dialog.
     */
    private boolean pageActive = false;

    /**
     * Holds the exact listener instance that onCreate adds, so onDestroy can remove that same
     * object from the client.
     */
    private MessageListener tvMessageListener;

    /**
     * Hands the content layout to MvpBasePage. Views inside it are looked up later in onCreate and
     * initViews.
     */
    public DpadPage(Context context) {
        super(context, R.layout.l);
    }

    /**
     * No presenter is used, so this page handles its own input and messages.
     */
    protected IMvpPresenter createPresenter() {
        return null;
    }

    /**
     * Builds the header. Back finishes the activity. A title tap opens a plugin page only when no
     * TV is selected. The menu button opens a popup for switching between key and touch mode.
     */
    public PageFrame createFrameView() {
        header = new SimpleTitledPageView(mContext, "点击连接设备");
        header.initTitleBar();
        header.setBackButtonVisible(true);
        header.setBackButtonIcon(R.drawable.c9);
        header.setBackButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves the remote by finishing the hosting activity, which in turn leads to
                // onPause and onDestroy.
                getActivity().finish();
            }
        });
        header.setTitleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null and an empty current TV both count as unconnected here, so the page opens
                // in either case. With a TV selected, the title tap does nothing.
                if (tvControler.getCurrentTV() == null ||
                        TextUtils.isEmpty(tvControler.getCurrentTV())) {
                    PluginIntent in = new PluginIntent(
                            33292293);
                    PiInstance.getAFPInstance(508)
                            .startPage(in, false);
                    StatisticsUtil.report(
                            PiInstance.getPluginContext(508), 383170,
                            4);
                }
            }
        });
        header.setMenuButtonIcon(R.drawable.cc);
        header.setMenuButtonVisible(true);
        header.setMenuButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh popup is built on every menu tap, so bindViews colors both entries from
                // the current dpadType each time it opens.
                popupMenu = new BasePopup(mContext, R.layout.b0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

                    @Override
                    protected void bindViews() {
                        View view = getContentView();
                        touchModeText = (TextView) view.findViewById(R.id.ho);
                        keyModeText = (TextView) view.findViewById(R.id.hp);
                        
                        // Color x marks the active mode and color y the other one. In mode 0 (the
                        // direction pad) the key entry gets x, and in mode 1 the touch entry does.
                        if (dpadType == 0) {
                            touchModeText.setTextColor(PiCtDpad
                                    .getInstance()
                                    .getResColor(
                                            R.color.y));
                            keyModeText.setTextColor(PiCtDpad
                                    .getInstance()
                                    .getResColor(
                                            R.color.x));
                        } else {
                            touchModeText.setTextColor(PiCtDpad
                                    .getInstance()
                                    .getResColor(
                                            R.color.x));
                            keyModeText.setTextColor(PiCtDpad
                                    .getInstance()
                                    .getResColor(
                                            R.color.y));
                        }
                        
                    }

                    @Override
                    protected void setupViews() {
                        touchModeText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Switching to touch mode first stops any running guide, removing
                                // its overlay, then shows the touch area and the guide button and
                                // hides the direction pad.
                                dpadType = 1;
                                stopGuideAnimation();
                                touchArea.setVisibility(View.VISIBLE);
                                navigation.setVisibility(View.GONE);
                                guideHintButton.setVisibility(View.VISIBLE);
                                touchModeText.setTextColor(PiCtDpad
                                        .getInstance()
                                        .getResColor(
                                                R.color.x));
                                keyModeText.setTextColor(PiCtDpad
                                        .getInstance()
                                        .getResColor(
                                                R.color.y));
                                popupMenu.getPopupWindow().dismiss();
                                // commit writes synchronously. onCreate reads the value back under
                                // the same key, falling back to 0 (key mode) when nothing was
                                // saved.
                                prefsEditor.putInt("dpadType", dpadType);
                                prefsEditor.commit();
                            }
                        });
                        keyModeText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Back to the direction pad. The touch area is taken out of layout
                                // with GONE, while the guide button is only hidden.
                                dpadType = 0;
                                navigation.setVisibility(View.VISIBLE);
                                touchArea.setVisibility(View.GONE);
                                guideHintButton.setVisibility(View.INVISIBLE);
                                touchModeText.setTextColor(PiCtDpad
                                        .getInstance()
                                        .getResColor(
                                                R.color.y));
                                keyModeText.setTextColor(PiCtDpad
                                        .getInstance()
                                        .getResColor(
                                                R.color.x));
                                popupMenu.getPopupWindow().dismiss();
                                prefsEditor.putInt("dpadType", dpadType);
                                prefsEditor.commit();
                            }
                        });
                    }
                };
                popupPosition = new BasePopup.PopupGravity(132);
                // Anchors the popup to the header's menu button with zero x and y offsets.
                popupMenu.showAligned(header.getMenuButton(), popupPosition, 0,
                        0);
                DensityUtil.report(383243);
            }
        });
        return header;
    }

    /**
     * Sets up the page in a fixed order: intent extras, client listener, saved mode, button
     * handlers, then initViews. initViews must come before the mode block because that block uses
     * touchArea, guideHintButton, installHintText and hintText, which initViews assigns. Last, it
     * registers the Wi-Fi receiver and opens a plugin page when there is neither a current TV nor
     * a remembered TV IP.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        
        intent = getActivity().getIntent();
        appPackageName = intent.getStringExtra("appPkgName");
        appIconUrl = intent.getStringExtra("appIconUrl");
        appDownloadUrl = intent.getStringExtra("appDownloadUrl");
        appName = intent.getStringExtra("appName");
        installed = intent.getBooleanExtra("isInstall", false);
        // The toast appears whenever the extra is present, including when it is an empty string.
        if (appPackageName != null)
            Toast.makeText(mContext, "请注意电视提示", Toast.LENGTH_SHORT).show();
        
        // Dispatches on messageType. Type 7 updates the ball's rate. Types 2, 3 and 9 act only
        // while pageActive holds and the matching intent extra is non-empty, and they post a
        // handler message instead of building a dialog here.
        ClientManager.getInstance().getClient().addMessageListener(tvMessageListener = new MessageListener() {           
            @Override
            public void onMessage(ClientMessage baseMsg) {
                switch (baseMsg.messageType) {
                    case 7:
                        final TextMessage textMsg = (TextMessage) baseMsg;
                        String text = textMsg.text;
                        // Type 7 carries the rate as text. Integer.valueOf throws
                        // NumberFormatException for anything that is not a decimal int.
                        ballView.setCurRate(Integer.valueOf(text));
                        break;
                    case 3:
                        final AppInfo appInfo = (AppInfo) baseMsg;
                        // An AppInfo whose packageName equals the watched package becomes handler
                        // message 3, which handleMessage turns into the install-success dialog.
                        if (pageActive && appPackageName != null && !TextUtils.isEmpty(appPackageName))
                            if (appInfo.packageName.equals(appPackageName)) {
                                Message msg = new Message();
                                msg.what = 3;                                
                                getHandler().sendMessage(msg);
                                StatisticsUtil.report(
                                        PiInstance.getPluginContext(508),
                                        383212, 4);
                            }
                        break;
                    case 2:
                        final AppSummary appSummary = (AppSummary) baseMsg;
                        // An AppSummary for the same package follows the same path as type 3, so
                        // either message type leads to the success dialog.
                        if (pageActive && appPackageName != null && !TextUtils.isEmpty(appPackageName))
                            if (appSummary.packageName.equals(appPackageName)) {
                                Message msg = new Message();
                                msg.what = 3;                                
                                getHandler().sendMessage(msg);
                                StatisticsUtil.report(
                                        PiInstance.getPluginContext(508),
                                        383212, 4);
                            }
                        break;
                    case 9:
                        final UpdateInfo updateInfo = (UpdateInfo) baseMsg;
                        if (pageActive && appDownloadUrl != null && !TextUtils.isEmpty(appDownloadUrl))
                            if (updateInfo.url.equals(appDownloadUrl)) {
                                // Only updateId 1004 for this download URL is forwarded, with what
                                // set to 1004, and it is shown as the download-failed dialog.
                                // Other update ids are ignored.
                                switch (updateInfo.updateId) {
                                    case 1004:
                                        Message msg = new Message();
                                        msg.what = 1004;      
                                        getHandler().sendMessage(msg);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        break;
                    default:
                        break;
                }
            }
        });
        // The mode is read before the views are wired, so the visibility block after initViews
        // starts in the saved mode.
        prefs = getActivity().getSharedPreferences("dpad_type", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        dpadType = prefs.getInt("dpadType", 0); 

        tvControler = TVControler.getTVControler();
        // Container that receives the guide overlay. startGuideAnimation centers the overlay
        // inside it.
        guideContainer = (RelativeLayout) findViewById(R.id.af);

        // home
        homeButton = (ImageView) findViewById(R.id.ab);
        // Each of these buttons vibrates for 30 ms and sends its command only when a TV is
        // selected; otherwise it resets the title to the connect prompt. vibrator is assigned
        // later, in initViews, which still runs before any click can arrive.
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                vibrator.vibrate(30);
                if (tvControler.getCurrentTV() != null) {
                    tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_HOME);
                    StatisticsUtil.report(
                            PiInstance.getPluginContext(508),
                            383174, 4);
                } else {
                    header.setTitleText("点击连接设备");
                }
            }
        });

        // back
        backButton = (ImageView) findViewById(R.id.an);
        // Same pattern as home, sending CMD_BACK and its own statistics id.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vibrator.vibrate(30);
                if (tvControler.getCurrentTV() != null) {
                    tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_BACK);
                    StatisticsUtil.report(
                            PiInstance.getPluginContext(508),
                            383176, 4);
                } else {
                    header.setTitleText("点击连接设备");
                }
            }
        });

        // menu
        menuButton = (ImageView) findViewById(R.id.ae);
        // Sends CMD_MENU to the TV. This is separate from the header's menu button, which switches
        // pad modes.
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vibrator.vibrate(30);
                if (tvControler.getCurrentTV() != null) {
                    tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_MENU);
                    StatisticsUtil.report(
                            PiInstance.getPluginContext(508),
                            383175, 4);
                } else {
                    header.setTitleText("点击连接设备");
                }
            }
        });

        // navigation
        navigation = (MultiNavigation) findViewById(R.id.ag);
        // The direction pad reports Android DPAD key codes, and each is mapped to the matching
        // TVControler command. Any other code only vibrates.
        navigation
                .setOnInputCallBack(new MultiNavigation.DirectionCallback() {
                    @Override
                    public void onDirectionChanged(int keyCode) {
                        vibrator.vibrate(30);
                        if (tvControler.getCurrentTV() != null) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_UP);
                                StatisticsUtil
                                        .report(
                                                PiInstance
                                                        .getPluginContext(508),
                                                383181, 4);

                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_DOWN);
                                StatisticsUtil
                                        .report(
                                                PiInstance
                                                        .getPluginContext(508),
                                                383182, 4);
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_LEFT);
                                StatisticsUtil
                                        .report(
                                                PiInstance
                                                        .getPluginContext(508),
                                                383179, 4);
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_RIGHT);
                                StatisticsUtil
                                        .report(
                                                PiInstance
                                                        .getPluginContext(508),
                                                383180, 4);
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                                tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_ENTER);
                                StatisticsUtil
                                        .report(
                                                PiInstance
                                                        .getPluginContext(508),
                                                383183, 4);
                            }
                        } else {
                            header.setTitleText("点击连接设备");
                        }
                    }
                });

        // volume
        volumeView = (VolumeView) findViewById(R.id.am);
        // The volume view reports KEYCODE_VOLUME_UP or KEYCODE_VOLUME_DOWN. Any other code falls
        // to default and sends nothing.
        volumeView
                .setOnInputCallBack(new VolumeView.InputCallback() {

                    @Override
                    public void onInput(int keyCode) {
                        vibrator.vibrate(30);
                        if (tvControler.getCurrentTV() != null)
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_VOLUME_UP:
                                    tvControler
                                            .doCommand(TVControler.COMMAND_TYPE.CMD_VOLUME_UP);
                                    StatisticsUtil
                                            .report(
                                                    PiInstance
                                                            .getPluginContext(508),
                                                    383177, 4);
                                    break;
                                case KeyEvent.KEYCODE_VOLUME_DOWN:
                                    tvControler
                                            .doCommand(TVControler.COMMAND_TYPE.CMD_VOLUME_DOWN);
                                    StatisticsUtil
                                            .report(
                                                    PiInstance
                                                            .getPluginContext(508),
                                                    383178, 4);
                                    break;
                                default:
                                    break;
                            }
                        else
                            header.setTitleText("点击连接设备");
                    }
                });

        // gravity
        ballView = (AcceBallView) findViewById(R.id.ad);

        // With a TV selected but the client not in STATE_CONNECTED, a tap shows a random rate:
        // nextInt(30) is 0 to 29, so adding 30 gives 30 to 59. When connected, the rate changes
        // only through type-7 messages.
        ballView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vibrator.vibrate(30);
                if (tvControler.getCurrentTV() != null) {
                    if (ClientManager.getInstance().getClient().getConnectionState() != ClientManager.STATE_CONNECTED) {
                        int i = 30;
                        ballView.setCurRate(Math.abs(new Random(System
                                .currentTimeMillis())
                                .nextInt(i) + i));
                    }
                    StatisticsUtil.report(
                            PiInstance.getPluginContext(508),
                            383214, 4);
                } else {
                    header.setTitleText("点击连接设备");
                }
            }
        });

        initViews();

        // Applies the restored mode using the same three visibilities that the popup's two
        // handlers set.
        if (dpadType == 0) {
            touchArea.setVisibility(View.GONE);
            navigation.setVisibility(View.VISIBLE);
            guideHintButton.setVisibility(View.INVISIBLE);
        } else {
            touchArea.setVisibility(View.VISIBLE);
            navigation.setVisibility(View.GONE);
            guideHintButton.setVisibility(View.VISIBLE);
            // The install hint appears only in touch mode. The spans cover characters 8 up to 10,
            // exclusive, which is the two-character word 确定; it is drawn 1.2 times larger and in
            // white.
            if (installed) {
                installHintText.setVisibility(View.VISIBLE);
                SpannableString ss = new SpannableString("请点击电视弹框的确定完成安装");
                ss.setSpan(new RelativeSizeSpan(1.2f), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
                ss.setSpan(new ForegroundColorSpan(Color.WHITE), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                hintText.setText(ss);
            }
        }

        // Listens for network-state, Wi-Fi-state and connectivity broadcasts. onDestroy
        // unregisters the receiver.
        wifiReceiver = new WifiStateReceiver();
        IntentFilter wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(wifiReceiver, wifiStateFilter);
        
        // With no current TV and no remembered IP, this opens the same plugin page the title tap
        // opens. If an IP is remembered, onResume tries selectTV instead.
        if (tvControler.getCurrentTV() == null &&
                (TextUtils.isEmpty(ClientManager.getInstance().getLastTvIp()))) {
            PluginIntent in = new PluginIntent(
                    33292293);
            PiInstance.getAFPInstance(508)
                    .startPage(in, false);
        }
        StatisticsUtil.report(PiInstance.getPluginContext(508),
                383213, 4);
    }

    /**
     * Only delegates to the base page.
     */
    @Override
    protected View onCreateView() {
        return super.onCreateView();
    }

    /**
     * Refreshes the title each time the page comes back. It shows the current TV's name, or else
     * tries to reselect the last TV IP, or else shows the connect prompt.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageActive = true;
        if (tvControler.getCurrentTV() != null) {
            // getCurrentTV is a comma-separated string; the second field is shown as the TV name,
            // or the whole string when it has no comma.
            String[] tv = tvControler.getCurrentTV().split(",");
            String tvName = tv[tv.length > 1 ? 1 : 0];
            header.setTitleText(tvName);
        } else {
            String tvIP = ClientManager.getInstance().getLastTvIp();
            if (!TextUtils.isEmpty(tvIP)) {
                // Tries to select the TV at the remembered IP. On success the new current TV's
                // name is shown the same way as above; on failure a generic my-device title is
                // shown.
                if (tvControler.selectTV(tvIP)) {
                    String tv = tvControler.getCurrentTV();
                    String[] tvNames = tv.split(",");
                    String tvName = tvNames[tvNames.length > 1 ? 1 : 0];
                    header.setTitleText(tvName);
                } else {
                    header.setTitleText("我的设备");
                }
            } else {
                header.setTitleText("点击连接设备");
            }
        }
    }

    /**
     * Clearing pageActive stops the message listener from posting result dialogs while the page is
     * in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        pageActive = false;
    }

    /**
     * Releases the two custom views and undoes both registrations made in onCreate. It relies on
     * the fields that onCreate assigned.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        navigation.recycle();
        volumeView.recycle();
        getActivity().unregisterReceiver(wifiReceiver);
        ClientManager.getInstance().getClient().removeMessageListener(tvMessageListener);
    }

    /**
     * Only passes the call on. The dialogs start pages for result with request code 0, but that
     * result is not handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called once from onCreate. It computes the threshold from the default display's width in px,
     * the same units as MotionEvent coordinates, gets the vibrator, wires the touch area to the
     * gesture detector and adds the hidden cursor.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void initViews() {
        scrollThreshold = getActivity().getWindowManager()
                .getDefaultDisplay()
                .getWidth() / 3;
        vibrator = (Vibrator) mContext
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Every touch that touchArea receives is passed to this detector, which calls back into
        // GuideGestureListener.
        gestureDetector = new GestureDetector(mContext,
                new GuideGestureListener());
        touchArea = (RelativeLayout) findViewById(R.id.ah);
        installHintText = (TextView) findViewById(R.id.ai);
        hintText = (TextView) findViewById(R.id.aj);
        hintText.setText("滑动控制上下左右，点击确定");
        hintText.setTextSize(12);
        hintText.setTextColor(PiCtDpad.getInstance().getResColor(R.color.a1));
        touchArea.setFocusable(true);
        touchArea.setClickable(true);
        // On ACTION_UP the cursor is hidden before the detector sees the event, and the detector's
        // return value becomes this listener's result.
        touchArea.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    cursorImage.setVisibility(View.INVISIBLE);
                }
                return gestureDetector.onTouchEvent(event);
            }
        });
        cursorImage = new ImageView(mContext);
        cursorImage.setImageResource(R.drawable.bt);
        // The size is a fixed 200 by 200 px, not dp. onDown and onScroll center the cursor on the
        // finger using its measured width and height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(200, 200);
        touchArea.addView(cursorImage, lp);
        cursorImage.setVisibility(View.INVISIBLE);
        guideHintButton = (ImageView) findViewById(R.id.ak);
        guideHintButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startGuideAnimation();
            }
        });
        // Stays hidden until onCreate applies the saved mode.
        guideHintButton.setVisibility(View.INVISIBLE);
    }

    /**
     * start guide animation
     */
    public void startGuideAnimation() {
        /* if guide animation running, do nothing */
        if (guideRunning) {
            return;
        }
        // Plays the first stage. The cursor icon fades in over 300 ms, rises 100 dp over 1000 ms,
        // and fades out over 300 ms starting at 1000 ms. The fade-out's start swaps the hint to
        // the swipe text, and its end chains startConfirmAnimation.
        guideRunning = true;
        installHintText.setVisibility(View.GONE);
        // A new overlay is inflated on each run and centered in guideContainer as a 258-dp square.
        // stopGuideAnimation removes it.
        guideOverlay = (RelativeLayout) PiCtDpad.getInstance().inflate(mContext,
                R.layout.w, null);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                DensityUtil.dpToPx(mContext, 258), DensityUtil.dpToPx(mContext, 258));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        guideContainer.addView(guideOverlay, rlp);
        cursorIcon = (ImageView) guideOverlay.findViewById(R.id.c0);
        confirmIcon = (ImageView) guideOverlay.findViewById(R.id.c2);
        completeIcon = (ImageView) guideOverlay.findViewById(R.id.c1);
        AlphaAnimation showAnim = new AlphaAnimation(0.0f, 1.0f);
        showAnim.setDuration(300);
        showAnim.setFillAfter(true);
        TranslateAnimation moveUpAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, -DensityUtil.dpToPx(mContext, 100));
        moveUpAnim.setDuration(1000);
        moveUpAnim.setFillAfter(true);
        AlphaAnimation hideAnim = new AlphaAnimation(1.0f, 0.0f);
        hideAnim.setDuration(300);
        hideAnim.setStartOffset(1000);
        hideAnim.setFillAfter(true);

        hideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                installHintText.setVisibility(View.GONE);
                cursorIcon.setVisibility(View.VISIBLE);
                hintText.setText("滑动控制光标");
                hintText.setTextSize(17);
                hintText.setTextColor(PiCtDpad.getInstance().getResColor(R.color.h));
                hintText.startAnimation(showAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startConfirmAnimation();
            }

        });

        // AnimationSet(true) makes the three parts share one interpolator. With fillAfter set, the
        // icon holds its last frame: transparent and 100 dp up.
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(showAnim);
        animSet.addAnimation(moveUpAnim);
        animSet.addAnimation(hideAnim);
        animSet.setFillAfter(true);
        cursorIcon.startAnimation(animSet);
    }

    /**
     * confirm animation
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startConfirmAnimation() {
        // Plays the second stage. The confirm icon fades in, rises 60 dp over 1000 ms and fades
        // out from 1500 ms. When the rise ends, the complete icon scales up from its center over
        // 300 ms, then fades over 500 ms starting at 500 ms. The end of that fade restores the
        // default hint and clears guideRunning, which finishes the guide.
        ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(300);
        scaleAnim.setFillAfter(true);
        AlphaAnimation hideAnim = new AlphaAnimation(1.0f, 0.0f);
        hideAnim.setDuration(500);
        hideAnim.setStartOffset(500);
        hideAnim.setFillAfter(true);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                completeIcon.setVisibility(View.INVISIBLE);
                hintText.setText("滑动控制上下左右，点击确定");
                hintText.setTextSize(12);
                hintText.setTextColor(PiCtDpad.getInstance().getResColor(R.color.a1));
                guideRunning = false;
            }

        });
        // This set is built here but started only from moveUpAnim's end listener, so the complete
        // icon appears after the confirm icon has finished rising.
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(hideAnim);

        AlphaAnimation showAnim = new AlphaAnimation(0.0f, 1.0f);
        showAnim.setDuration(300);
        showAnim.setFillAfter(true);
        TranslateAnimation moveUpAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, -DensityUtil.dpToPx(mContext, 60));
        moveUpAnim.setDuration(1000);
        moveUpAnim.setFillAfter(true);
        AlphaAnimation hideAnim2 = new AlphaAnimation(1.0f, 0.0f);
        hideAnim2.setDuration(300);
        hideAnim2.setStartOffset(1500);
        hideAnim2.setFillAfter(true);

        // At the start of the rise, the hint switches to the tap-confirm text in the larger size
        // and fades in with showAnim.
        moveUpAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                confirmIcon.setVisibility(View.VISIBLE);
                hintText.setText("点击确定");
                hintText.setTextSize(17);
                hintText.setTextColor(PiCtDpad.getInstance().getResColor(R.color.h));
                hintText.startAnimation(showAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                completeIcon.setVisibility(View.VISIBLE);
                completeIcon.startAnimation(animSet);
            }

        });

        AnimationSet animSet2 = new AnimationSet(true);
        animSet2.addAnimation(showAnim);
        animSet2.addAnimation(moveUpAnim);
        animSet2.addAnimation(hideAnim2);
        animSet2.setFillAfter(true);
        confirmIcon.startAnimation(animSet2);
    }

    /**
     * stop the guide animation
     */
    public void stopGuideAnimation() {
        // Does nothing until a guide has inflated the overlay. Otherwise it stops each icon's
        // animation, clears guideRunning so a new guide can start, and removes the overlay from
        // its container.
        if (guideOverlay != null) {
            if (cursorIcon != null) {
                cursorIcon.clearAnimation();
            }
            if (confirmIcon != null) {
                confirmIcon.clearAnimation();
            }
            if (completeIcon != null) {
                completeIcon.clearAnimation();
            }
            guideRunning = false;
            guideContainer.removeView(guideOverlay);
        }
    }

    /**
     * gesture listener of the touch area
     */
    private class GuideGestureListener implements GestureDetector.OnGestureListener {

        /**
         * Every touch-down hides the install hint, resets the hint, stops the guide and centers
         * the cursor on the finger. For example, a down at (300, 500) with a 200-px cursor puts
         * the cursor's top-left at (200, 400). It also clears scrolled for the new gesture.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public boolean onDown(MotionEvent e) {
            installHintText.setVisibility(View.GONE);
            hintText.setText("滑动控制上下左右，点击确定");
            hintText.setTextSize(12);
            hintText.setTextColor(PiCtDpad.getInstance().getResColor(R.color.a1));
            stopGuideAnimation();
            cursorImage.setX(e.getX() - cursorImage.getWidth() / 2);
            cursorImage.setY(e.getY() - cursorImage.getHeight() / 2);
            cursorImage.setVisibility(View.VISIBLE);
            scrolled = false;
            vibrator.vibrate(30);
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * A tap with no drag sends ENTER, the same command as the direction pad's center key.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (tvControler.getCurrentTV() != null) {
                tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_ENTER);
                StatisticsUtil.report(
                        PiInstance.getPluginContext(508),
                        383183, 4);
            } else {
                header.setTitleText("点击连接设备");
            }
            return false;
        }

        /**
         * First clamps the cursor inside touchArea. With a 200-px cursor on a 1080-px-wide area, x
         * = 50 pins it at 0, x = 1020 pins it at 880, and x = 500 places it at 400. It then
         * compares the total drag from the down point e1, not the per-event distance, against
         * scrollThreshold.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            if (e2.getX() < cursorImage.getWidth() / 2)
                cursorImage.setX(0);
            else if (touchArea.getWidth() - e2.getX() < cursorImage.getWidth() / 2) {
                cursorImage
                        .setX(touchArea.getWidth() - cursorImage.getWidth());
            } else {
                cursorImage.setX(e2.getX() - cursorImage.getWidth() / 2);
            }
            if (e2.getY() <= cursorImage.getHeight() / 2) {
                cursorImage.setY(0);
            } else if (touchArea.getHeight() - e2.getY() < cursorImage.getHeight() / 2) {
                cursorImage.setY(touchArea.getHeight()
                        - cursorImage.getHeight());
            } else {
                cursorImage.setY(e2.getY() - cursorImage.getHeight() / 2);
            }
            // The horizontal axis is tested first, so a drag past the threshold on both axes moves
            // left or right. Because e1 stays the down point, every further scroll event beyond
            // the threshold sends the command again. For example, with a threshold of 360, a drag
            // held at dx 400 sends RIGHT on each move event.
            if (Math.abs(e2.getX() - e1.getX()) >= scrollThreshold) {
                if (e2.getX() - e1.getX() >= scrollThreshold) {
                    if (tvControler.getCurrentTV() != null) {
                        tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_RIGHT);
                        StatisticsUtil.report(
                                PiInstance.getPluginContext(508),
                                383180, 4);
                    } else {
                        header.setTitleText("点击连接设备");
                    }
                } else {
                    if (tvControler.getCurrentTV() != null) {
                        tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_LEFT);
                        StatisticsUtil.report(
                                PiInstance.getPluginContext(508),
                                383179, 4);
                    } else {
                        header.setTitleText("点击连接设备");
                    }
                }
                scrolled = true;
            } else if (Math.abs(e2.getY() - e1.getY()) >= scrollThreshold) {
                if (e2.getY() - e1.getY() > scrollThreshold) {
                    if (tvControler.getCurrentTV() != null) {
                        tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_DOWN);
                        StatisticsUtil.report(
                                PiInstance.getPluginContext(508),
                                383182, 4);
                    } else {
                        header.setTitleText("点击连接设备");
                    }
                } else {
                    if (tvControler.getCurrentTV() != null) {
                        tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_UP);
                        StatisticsUtil.report(
                                PiInstance.getPluginContext(508),
                                383181, 4);
                    } else {
                        header.setTitleText("点击连接设备");
                    }
                }
                scrolled = true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        /**
         * Acts only on gestures the scroll path never handled, i.e. swipes shorter than the
         * threshold. The larger axis wins and ties count as horizontal. For example, dx 120 and dy
         * -40 sends RIGHT, while dx 30 and dy -90 sends UP.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            if (!scrolled) {
                if (Math.abs(e2.getX() - e1.getX()) >= Math.abs(e2.getY()
                        - e1.getY())) {
                    if (e2.getX() - e1.getX() > 0) {
                        if (tvControler.getCurrentTV() != null) {
                            tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_RIGHT);
                            StatisticsUtil.report(
                                    PiInstance
                                            .getPluginContext(508),
                                    383183, 4);
                        } else {
                            header.setTitleText("点击连接设备");
                        }
                    } else {
                        if (tvControler.getCurrentTV() != null) {
                            tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_LEFT);
                            StatisticsUtil.report(
                                    PiInstance
                                            .getPluginContext(508),
                                    383183, 4);
                        } else {
                            header.setTitleText("点击连接设备");
                        }
                    }
                } else {
                    if (e2.getY() - e1.getY() > 0) {
                        if (tvControler.getCurrentTV() != null) {
                            tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_DOWN);
                            StatisticsUtil.report(
                                    PiInstance
                                            .getPluginContext(508),
                                    383182, 4);
                        } else {
                            header.setTitleText("点击连接设备");
                        }
                    } else {
                        if (tvControler.getCurrentTV() != null) {
                            tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_UP);
                            StatisticsUtil.report(
                                    PiInstance
                                            .getPluginContext(508),
                                    383181, 4);
                        } else {
                            header.setTitleText("点击连接设备");
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * wlan change
     */
    class WifiStateReceiver extends BroadcastReceiver {

        /**
         * EXTRA_WIFI_STATE comes with WIFI_STATE_CHANGED_ACTION; the other two actions carry no
         * such extra. The default 0 equals WIFI_STATE_DISABLING, so only an explicit disabled
         * state resets the title to the connect prompt.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    0);
            switch (state) {
                case WifiManager.WIFI_STATE_DISABLED:
                    header.setTitleText("点击连接设备");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the what values posted by the message listener. Values 3 and 1004 go to
     * showResultDialog, and anything else is left to the base handling.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 3:
                showResultDialog(msg);
                break;
            case 1004:
                showResultDialog(msg);
                break;
            default:
                break;
        }
    }
    
    /**
     * Builds a new ActionDialog on each call from the same layout. A what of 1004 gives the
     * download-failed dialog with a retry button, and 3 gives the install-success dialog with an
     * open button. handleMessage only passes these two values.
     */
    public void showResultDialog(final Message msg) {
        final ActionDialog dialog = new ActionDialog(mContext);
        switch (msg.what) {
            case 1004:
                dialog.setTitle("下载失败");
                View dialogView = PiCtDpad.getInstance().inflate(mContext, R.layout.i, null);
                ImageView iconView = (ImageView) PiCtDpad.getInstance().findView(dialogView, R.id.a6);
                ImageView failView = (ImageView) PiCtDpad.getInstance().findView(dialogView, R.id.a8);
                failView.setVisibility(View.VISIBLE);
                // The icon is loaded at the size of iconView's layout params, with a placeholder
                // drawable. With no URL, the layout's own image stays.
                if (appIconUrl != null && !TextUtils.isEmpty(appIconUrl))
                    ImageLoader
                        .with(mContext)
                        .load(Uri.parse(appIconUrl))
                        .resize( iconView.getLayoutParams().width, iconView.getLayoutParams().height)   
                        .placeholder(PiCtDpad.getInstance().getResDrawable(R.drawable.a8))
                        .into(iconView);
                TextView installApk = (TextView) PiCtDpad.getInstance().findView(dialogView, R.id.a7);
                if (appName != null && !TextUtils.isEmpty(appName))
                    installApk.setText(appName);
                dialog.setContentView(dialogView);
                dialog.setLeftButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });
                dialog.setLeftButtonStyle(17);
                dialog.setRightButton("重新下载", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // If downloadApp returns 0, one plugin page opens. Any other value opens a
                        // different page for result with request code 0. The dialog closes in both
                        // cases and the retry is reported.
                        if (ClientManager
                                .getInstance()
                                .getClient()
                                .downloadApp(appDownloadUrl, appName) == 0) {
                        PiInstance.getAFPInstance(508)
                                        .startPage(
                                                new PluginIntent(33292290),
                                                false);
                        } else {
                            PluginIntent in = new PluginIntent(
                                    33292293);
                            PiInstance.getAFPInstance(508)
                                    .startPageForResult(in, 0,
                                            false);
                        }
                        dialog.dismiss();
                        StatisticsUtil.report(
                                PiInstance.getPluginContext(508),
                                383211, 4);
                    }

                });
                
                dialog.setRightButtonStyle(19);
                break;
            case 3:
                dialog.setTitle("安装成功");
                // Case 3 reuses dialogView, iconView and installApk, which are declared under case
                // 1004. Java scopes those locals to the whole switch block, and each is assigned
                // here before use.
                dialogView = PiCtDpad.getInstance().inflate(mContext, R.layout.i, null);
                iconView = (ImageView) PiCtDpad.getInstance().findView(dialogView, R.id.a6);
                if (appIconUrl != null && !TextUtils.isEmpty(appIconUrl))
                ImageLoader
                    .with(mContext)
                    .load(Uri.parse(appIconUrl))
                    .resize( iconView.getLayoutParams().width, iconView.getLayoutParams().height)   
                    .placeholder(PiCtDpad.getInstance().getResDrawable(R.drawable.a8))
                    .into(iconView);
                installApk = (TextView) PiCtDpad.getInstance().findView(dialogView, R.id.a7);
                if (appName != null && !TextUtils.isEmpty(appName))
                    installApk.setText(appName);
                dialog.setContentView(dialogView);
                dialog.setLeftButton("完成",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(
                                    View v) {
                                dialog.dismiss();
                            }

                        });
                dialog.setLeftButtonStyle(17);
                dialog.setRightButton("打开",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // If openApp returns 0, the open is reported. Any other value
                                // opens the same plugin page as a failed retry, for result with
                                // code 0. The dialog closes either way.
                                if (ClientManager
                                        .getInstance()
                                        .getClient()
                                        .openApp(appPackageName) == 0) {
                                    StatisticsUtil
                                            .report(
                                                    PiInstance
                                                            .getPluginContext(508),
                                                    383207, 4);
                                } else {
                                    PluginIntent in = new PluginIntent(
                                            33292293);
                                    PiInstance.getAFPInstance(
                                            508).startPageForResult(in, 0,
                                            false);
                                }
                                dialog.dismiss();
                            }

                        });
                dialog.setRightButtonStyle(19);
                break;
            default:
                break;
        }
        dialog.show();
    }
}

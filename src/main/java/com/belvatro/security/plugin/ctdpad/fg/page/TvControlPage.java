/*
 * Hosts the TV remote page: three tabs (tool box, TV, online video), a header whose title reflects
 * the connected device, a floating tool bar and two one-time guide overlays. The constructor
 * selects tab 1. onCreate must run before onResume and onDestroy, since it creates the prefs and
 * the FloatToolBar they use; it also classifies the connection state into pageType and sets
 * PiCtDpad's pushSuppressed flag, which onDestroy clears. Tabs report through onPositionChanged,
 * which rewrites the header title, and onActivityResult forwards results to the tab at currentTab.
 * Guides close on a touch once ready, or at once on a floating bar click.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;
import com.belvatro.security.plugin.ctdpad.callbacks.PositionListener;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.fg.view.BaseView;
import com.belvatro.security.plugin.ctdpad.fg.view.FloatToolBar;
import com.belvatro.security.plugin.ctdpad.fg.view.SimpleTitledPageView;
import com.netty.client.connector.ClientManager;

import java.util.ArrayList;
import java.util.List;

import mars.tvcontroler.Native.ITVControlerCallbak;
import mars.tvcontroler.Native.TVControler;

import meri.pluginsdk.PluginIntent;

import tcs.PageCallback;
import tcs.StatisticsUtil;
import tcs.TabInfo;

import uilib.frame.PageFrame;

public class TvControlPage extends PageCallback implements PositionListener {
    /**
     * Static, so the value outlives this instance and is readable without a reference to it; it is
     * set again on every onCreate.
     */
    public static int pageType = -1;//主页面类型 1-有手机连接 2-已连接电视 3-无设备 4-有历史设备但未连接

    private FloatToolBar contentView;

    /**
     * Read from the launching Intent; the value 1 adds a statistics report, other values are only
     * stored.
     */
    private int dpadOutCaller = 0;

    private TVControler tvControler;

    private String deviceId;


    private SimpleTitledPageView deviceView;

    /**
     * Created lazily in getTabItems with index 0 tool box, 1 TV, 2 online video; onActivityResult
     * indexes it with currentTab, so getTabItems must have run before any result arrives.
     */
    private BaseView[] tabs;

    private List<TabInfo> tabItems;

    private SharedPreferences prefs;

    private SharedPreferences.Editor prefsEditor;

    /**
     * Starts at 1, the TV tab, matching the constructor's setTabIndex(1).
     */
    private int currentTab = 1;

    /**
     * Set at the end of onCreate; until then setTabIndexQuietly leaves currentTab alone.
     */
    private boolean initialized = false;

    public TvControlPage(Context context) {
        super(context);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            dpadOutCaller = intent.getIntExtra("dpad_out_caller", 0);
            if (dpadOutCaller == 1) {
                StatisticsUtil.reportCount(PiInstance.getPluginContext(508), 383241,
                        4);
            }
        }
        // Picks the TV tab as the initial tab; the override below also records it in currentTab.
        setTabIndex(1);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Stays true for the page's lifetime and is reset to false in onDestroy.
        PiCtDpad.getInstance().pushSuppressed = true;
        Bundle request = new Bundle();
        request.putInt("todo", 32833555);
        PiCtDpad.getInstance().callPluginAction(501, request, new Bundle());

        prefs = getActivity().getSharedPreferences("deviceIp", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // commit writes synchronously, so the entry timestamp is stored before the connection
        // checks below.
        prefsEditor.putLong("lastTimeIntoDpad", System.currentTimeMillis());
        prefsEditor.commit();

        tvControler = TVControler.getTVControler();
        deviceId = ClientManager.getInstance().getDeviceId();

        // Precedence: a phone connection gives 1, else a current TV gives 2, else saved device
        // history gives 4, and no history gives 3. Only the no-history case opens another plugin
        // page, the same one the header title opens.
        if (TextUtils.isEmpty(deviceId)) {
            String device = tvControler.getCurrentTV();
            if (device == null || TextUtils.isEmpty(device)) {
                //不存在tv连接
                if (TextUtils.isEmpty(prefs.getString("device", ""))) {
                    //历史无tv
                    pageType = 3;
                    PiInstance.getAFPInstance(508).startPluginPage(new PluginIntent(
                            33292293), 0, false);
                } else {
                    //历史有tv
                    pageType = 4;
                }
            } else {
                //已经连接tv
                pageType = 2;
            }
        } else {
            //存在手机连接
            pageType = 1;
        }

        // Created here because onResume and onDestroy call it; a float click removes any shown
        // guide at once, without the ready delay the touch path waits for.
        contentView = new FloatToolBar(mContext, 1);
        contentView.setActionListener(new FloatToolBar.ActionListener() {
            @Override
            public void onFloatClick() {
                if (guide1Layout != null) {
                    hideGuideOne();
                }
                if (guide2Layout != null) {
                    hideGuideTwo();
                }
            }
        });

        initialized = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        contentView.onResume();

        // The flag is written as soon as the guide is shown, so guide one appears at most once
        // while the stored flag survives, even if it is never dismissed.
        boolean shown = prefs.getBoolean("hasShowGuide1", false);

        //新用户引导层
        if (!shown) {
            showGuideOne();
            prefsEditor.putBoolean("hasShowGuide1", true);
            prefsEditor.commit();
        }

        ClientManager clientManager = ClientManager.getInstance();
        String phoneName = clientManager.getDeviceId();
        // Guide two needs a phone connection; it is rechecked on each resume until it has been
        // shown once.
        if (!TextUtils.isEmpty(phoneName)) {
            boolean shown2 = prefs.getBoolean("hasShowGuide2", false);
            if (!shown2) {
                showGuideTwo();
                prefsEditor.putBoolean("hasShowGuide2", true);
                prefsEditor.commit();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PiCtDpad.getInstance().pushSuppressed = false;
        contentView.close();
    }

    /**
     * Built on the first call and cached; each tab registers this page as its position listener
     * with its own index, and tabItems lists the tabs' sources in the same 0 to 2 order.
     */
    public List<TabInfo> getTabItems() {
        if (tabs == null) {
            tabs = new BaseView[3];
            tabs[0] = new ToolBoxPage(getActivity(), this);
            tabs[0].setPositionListener(this, 0);

            tabs[1] = new TvPage(getActivity(), this);
            tabs[1].setPositionListener(this, 1);

            tabs[2] = new OnlineVideoPage(getActivity(), this);
            tabs[2].setPositionListener(this, 2);
        }
        if (tabItems == null) {
            tabItems = new ArrayList<TabInfo>();
            tabItems.add(tabs[0].getItemSource());
            tabItems.add(tabs[1].getItemSource());
            tabItems.add(tabs[2].getItemSource());
        }
        return tabItems;
    }

    public PageFrame createHeaderView() {
        // Starts as not connected; onPositionChanged replaces the text and icon later. Tapping the
        // title opens the plugin page also used when no device history exists.
        deviceView = new SimpleTitledPageView(this.mContext, "设备未连接");
        deviceView.setTitleClickable(true);
        deviceView.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PluginIntent pi = new PluginIntent(33292293);
                PiInstance.getAFPInstance(508).startPluginPage(pi, 0, false);
                DensityUtil.reportAction(383248);
            }
        });
        deviceView.setTitleIcon(R.drawable.bm);
        return deviceView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode. 20171029 always goes to the current tab; any
        // other code first checks the connections and finishes the activity when neither a TV nor
        // a phone connection remains.
        switch (resultCode) {//根据不同的resultCode区分返回结果
            case 20171029:{
                tabs[currentTab].onActivityResult(requestCode, resultCode, data);
                break;
            }
            default:{
                //既无电视连接也无手机连接时直接finish掉
                if(TextUtils.isEmpty(tvControler.getCurrentTV()) && TextUtils.isEmpty(ClientManager.getInstance().getDeviceId())){
                    getActivity().finish();
                }else{
                    tabs[currentTab].onActivityResult(requestCode, resultCode, data);
                }
                break;
            }

        }

    }

    @Override
    public void onPositionChanged(int pos) {
        // Only pos 0 shows device details; any other value resets the title and icon to not
        // connected.
        if (pos == 0) {
            String device = tvControler.getCurrentTV();
            if (!TextUtils.isEmpty(device)) {
                //已经连接tv
                deviceView.setTitleIcon(R.drawable.bn);
                String[] items;
                // The name is the second comma field if there is one, otherwise the whole string:
                // "x,Living Room" gives "Living Room", "Bedroom" gives "Bedroom".
                items = device.split(",");
                String deviceName = items[items.length > 1 ? 1 : 0];
                deviceView.setTitleText(deviceName);
            } else {
                ClientManager clientManager = ClientManager.getInstance();
                final String phoneName = clientManager.getDeviceId();
                if (!TextUtils.isEmpty(phoneName)) {
                    // With no current TV but a phone connection, the phone's device id is tried as
                    // a TV id; on success the title shows the device that is now current.
                    if (tvControler.selectTV(phoneName)) {
                        String deviceNow = tvControler.getCurrentTV();
                        if (deviceNow != null) {
                            String[] names = deviceNow.split(",");
                            String deviceName = names[names.length > 1 ? 1 : 0];
                            deviceView.setTitleText(deviceName);
                        }
                    } else {
                        // Selection failed, so a placeholder title stays while a discovery
                        // callback waits for a device whose id equals the phone id; setting it
                        // replaces any callback set before.
                        deviceView.setTitleText("我的设备");
                        tvControler.setCallBack(new ITVControlerCallbak() {
                            @Override
                            public void foundTVDevice(String listID, String deviceID,
                                    String deviceName, String deviceIP, String devicePort,
                                    boolean bonded, int code) {
                                // Non-matching devices are ignored, but the two statistics counts
                                // below are reported for every found device.
                                if (deviceID.equals(phoneName)) {
                                    if (tvControler.selectTV(deviceID)) {
                                        String deviceNow = tvControler.getCurrentTV();
                                        if (deviceNow != null) {
                                            deviceView.setTitleIcon(R.drawable.bn);
                                            String[] names = deviceNow.split(",");
                                            String devicename = names[names.length > 1 ? 1 : 0];
                                            deviceView.setTitleText(devicename);
                                        }
                                        // Cleared only after a successful select, so discovery is
                                        // watched until the phone's device is selected.
                                        tvControler.setCallBack(null);
                                    }
                                }
                                StatisticsUtil.reportCount(PiInstance.getPluginContext(508), 383237, 4);
                                StatisticsUtil.reportCount(PiInstance.getPluginContext(508), 383263, 4);
                            }

                            @Override
                            public void offlineTVDevice(String deviceID) {

                            }

                            @Override
                            public void startActivityResult(String packageName, String activityName,
                                    int errCode) {

                            }

                            @Override
                            public void foundTVReport() {

                            }

                            @Override
                            public void installResult(String pkgName, int errCode) {

                            }

                            @Override
                            public void startServiceResult(String packageName, String serviceName, int errCode) {

                            }

                            @Override
                            public void renameTVDevice(String listID, String deviceID,
                                    String deviceName, String deviceIP, String devicePort,
                                    boolean bonded, int code) {

                            }
                        });
                    }
                    // Shows the connected icon whether or not the selection above succeeded.
                    deviceView.setTitleIcon(R.drawable.bn);
                } else {
                    deviceView.setTitleText("设备未连接");
                    deviceView.setTitleIcon(R.drawable.bm);
                }
            }
        } else {
            deviceView.setTitleIcon(R.drawable.bm);
            deviceView.setTitleText("设备未连接");
        }
    }

    @Override
    protected void setTabIndexQuietly(int id) {
        super.setTabIndexQuietly(id);

        // Before onCreate finishes, quiet index changes reach the base class but are not mirrored
        // in currentTab.
        if (initialized) {
            if (currentTab != id) {
                currentTab = id;
            }
        }
    }

    @Override
    public void setTabIndex(int pos) {
        super.setTabIndex(pos);
        // Unlike the quiet variant, always updates currentTab, including from the constructor
        // before initialized is set.
        currentTab = pos;
    }

    //新用户第一次引导
    LinearLayout guide1Layout;

    /**
     * Turns true 1.5 s after guide one is shown; until then touches do not dismiss it.
     */
    boolean guide1Ready = false;

    /**
     * Does nothing while the guide is shown. Adds the layout at rootView's top right, which
     * requires rootView to be a RelativeLayout. The text fades in over 1 s; the image slides in
     * from one of its own widths to the right over 500 ms, then bobs from 5 dp above its rest
     * position, twice (repeat count 1), 250 ms each.
     */
    public void showGuideOne() {
        if (guide1Layout == null) {
            guide1Ready = false;
            guide1Layout = (LinearLayout) PiCtDpad.getPluginResUtil().inflate(
                    mContext, R.layout.z, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout) rootView).addView(guide1Layout, layoutParams);


            TextView textView = (TextView) guide1Layout.findViewById(R.id.ca);
            ImageView imageView = (ImageView) guide1Layout.findViewById(R.id.cb);

            if (textView != null) {
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(1000);
                textView.startAnimation(alphaAnim);
            }

            if (imageView != null) {
                TranslateAnimation translateAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                translateAnim.setDuration(500);
                translateAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The guide may have been removed during the slide, leaving nothing to
                        // bob.
                        if (guide1Layout == null) {
                            return;
                        }
                        ImageView imageView = (ImageView) guide1Layout.findViewById(R.id.cb);
                        if (imageView != null) {
                            TranslateAnimation animation1 = new TranslateAnimation(0, 0,
                                    -DensityUtil.dip2px(mContext, 5), 0);
                            animation1.setDuration(250);
                            animation1.setRepeatCount(1);
                            imageView.startAnimation(animation1);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                imageView.startAnimation(translateAnim);

            }

            // Posted once per show; if the guide is hidden first the flag still turns true, and
            // the next show resets it to false.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    guide1Ready = true;
                }
            }, 1500);
        }
    }

    /**
     * A second call finds the field null and does nothing; nulling it lets showGuideOne build a
     * new layout and makes a pending animation end return early.
     */
    public void hideGuideOne() {
        if (guide1Layout != null) {
            ((RelativeLayout) rootView).removeView(guide1Layout);
            guide1Layout = null;
        }
    }


    //新用户绑定设备引导
    LinearLayout guide2Layout;

    boolean guide2Ready = false;

    /**
     * Same flow as guide one, but anchored at the bottom right 56 dp above the bottom edge, with
     * its own views and ready flag.
     */
    public void showGuideTwo() {
        if (guide2Layout == null) {
            guide2Ready = false;
            guide2Layout = (LinearLayout) PiCtDpad.getPluginResUtil().inflate(
                    mContext, R.layout.a2, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.bottomMargin = DensityUtil.dip2px(mContext, 56);
            ((RelativeLayout) rootView).addView(guide2Layout, layoutParams);


            TextView textView = (TextView) guide2Layout.findViewById(R.id.d7);
            ImageView imageView = (ImageView) guide2Layout.findViewById(R.id.d8);

            if (textView != null) {
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(1000);
                textView.startAnimation(alphaAnim);
            }

            if (imageView != null) {
                TranslateAnimation translateAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                translateAnim.setDuration(500);
                translateAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The guide may have been removed during the slide, leaving nothing to
                        // bob.
                        if (guide2Layout == null) {
                            return;
                        }
                        ImageView imageView = (ImageView) guide2Layout.findViewById(R.id.d8);
                        if (imageView != null) {
                            TranslateAnimation animation1 = new TranslateAnimation(0, 0,
                                    -DensityUtil.dip2px(mContext, 5), 0);
                            animation1.setDuration(250);
                            animation1.setRepeatCount(1);
                            imageView.startAnimation(animation1);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                imageView.startAnimation(translateAnim);
            }

            // Guide two becomes dismissible by touch 1.5 s after it is shown.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    guide2Ready = true;
                }
            }, 1500);
        }
    }

    /**
     * Same removal as hideGuideOne, for the second guide.
     */
    public void hideGuideTwo() {
        if (guide2Layout != null) {
            ((RelativeLayout) rootView).removeView(guide2Layout);
            guide2Layout = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches hide the ready guides and still go on to the base dispatch, so the touch that
        // dismisses a guide also acts on the view beneath it.
        if (guide1Ready && guide1Layout != null) {
            hideGuideOne();
        }
        if (guide2Ready && guide2Layout != null) {
            hideGuideTwo();
        }
        return super.dispatchTouchEvent(ev);
    }
}

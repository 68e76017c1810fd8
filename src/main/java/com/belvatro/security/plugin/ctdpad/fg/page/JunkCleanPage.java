/*
 * Runs a scan page that animates a scan, starts a local file search and waits for a resource stats
 * message from the connected device, but only while the client session is connected; otherwise it
 * shows a tap-to-connect panel. All timed UI steps go through the page handler's onMessage: code 0
 * moves the bar toward 60% in steps of 10, code 1 reveals the next of four result rows, and code 2
 * shows the total. The session listener registered in onCreate stores the stats in rubbishMsg and
 * sends the first code 1. onResume binds views on the first call and restarts the scan whenever
 * the session id changes.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;
import com.belvatro.security.plugin.ctdpad.util.FileSearcher;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.fg.view.ExamScanAniView;
import com.belvatro.security.plugin.ctdpad.fg.view.SimpleTitledPageView;
import com.netty.client.connector.ClientManager;
import com.netty.client.listener.MessageListener;
import com.netty.client.msg.ClientMessage;
import com.netty.client.msg.ResourceStatsMessage;

import meri.pluginsdk.PluginIntent;

import uilib.components.QProgressBar;
import uilib.components.QTextView;
import uilib.frame.BaseLayoutPage;
import uilib.frame.PageFrame;

public class JunkCleanPage extends BaseLayoutPage {

    private RelativeLayout topPanel;
    private RelativeLayout scanningPanel;
    private RelativeLayout resultPanel;
    private ExamScanAniView scanAniView;
    private ImageView scanIcon;
    private ImageView doneIcon;
    private TextView scanStatusText;
    private TextView resultSizeText;
    private TextView resultUnitText;
    
    // 未连接view
    private RelativeLayout disconnectedPanel;
    // 内容布局
    private LinearLayout contentPanel;

    private SimpleTitledPageView titleBar;

    // view in progress view
    private QProgressBar mProgressBar;
    // item view
    private ImageView memIcon;
    private TextView memLabel;
    private TextView memSize;
    private ImageView sysIcon;
    private TextView sysLabel;
    private TextView sysSize;
    private ImageView cacheIcon;
    private TextView cacheLabel;
    private TextView cacheSize;
    private ImageView apkIcon;
    private TextView apkLabel;
    private TextView apkSize;

    /**
     * Counter behind the fake progress ticks. It is kept apart from the bar value and reset to 0
     * together with the bar in resetScanState.
     */
    private int progress = 0;

    /**
     * Index of the next result row to reveal, from 0 to 3. It reaches 4 after the last row, so
     * later code-1 messages do nothing until code 2 sets it back to 0.
     */
    private int scanStep = 0;

    /**
     * Latest stats from the session listener. updateItem skips the size text while this is null;
     * the total in code 2 reads it directly.
     */
    private ResourceStatsMessage rubbishMsg = null;
    /**
     * Session id seen at the last scan start. onResume compares against it to decide whether to
     * reset and rescan.
     */
    private String lastSessionId;

    /**
     * Views are bound on the first onResume, not in onCreate, so every view field is null before
     * that call.
     */
    private boolean isFirstResume = true;
    
    public JunkCleanPage(Context context) {
        super(context, R.layout.a0);
    }
    
    @Override
    public void onPageStart() {
        super.onPageStart();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Paired with removeListener in onDestroy. Until then, each type-6 message from the
        // session advances the reveal sequence.
        ClientManager.getInstance().getSession().addListener(msgListener);
    }

    /**
     * Binds every view field and sets up the disconnected tip. It must run before resetScanState,
     * onMessage or updateItem touch any view.
     */
    private void initViews() {
        topPanel = (RelativeLayout) findViewById(R.id.cd);
        scanningPanel = (RelativeLayout) findViewById(R.id.ce);
        resultPanel = (RelativeLayout) findViewById(R.id.cj);
        scanAniView = (ExamScanAniView) findViewById(R.id.ch);
        scanIcon = (ImageView) findViewById(R.id.cf);
        doneIcon = (ImageView) findViewById(R.id.ci);
        scanStatusText = (TextView) findViewById(R.id.cg);
        resultSizeText = (TextView) findViewById(R.id.cm);
        resultUnitText = (TextView) findViewById(R.id.cn);
        
        disconnectedPanel = (RelativeLayout) findViewById(R.id.c);
        contentPanel = (LinearLayout) findViewById(R.id.cc);
        
        QTextView disconnectedTip = (QTextView) findViewById(R.id.e);
        // The text is 10 characters long, so the span end of 10 is its last index. Any change to
        // the text needs the span range updated.
        SpannableString s = new SpannableString("设备未连接，点击连接");
        
        s.setSpan(new ForegroundColorSpan(Color.BLUE), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 将“点击连接”设置为蓝色
        disconnectedTip.setText(s);
        disconnectedTip.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Tapping the tip asks the framework to open another plugin page through a plugin
                // intent; this page starts nothing itself.
                PiInstance.getAFPInstance(508).startIntent(new PluginIntent(33292293), false);
            }
        });
        
        memIcon = (ImageView) findViewById(R.id.cq);
        memLabel = (TextView) findViewById(R.id.cr);
        memSize = (TextView) findViewById(R.id.cs);
        sysIcon = (ImageView) findViewById(R.id.cu);
        sysLabel = (TextView) findViewById(R.id.cv);
        sysSize = (TextView) findViewById(R.id.cw);
        cacheIcon = (ImageView) findViewById(R.id.cy);
        cacheLabel = (TextView) findViewById(R.id.cz);
        cacheSize = (TextView) findViewById(R.id.d0);
        apkIcon = (ImageView) findViewById(R.id.d2);
        apkLabel = (TextView) findViewById(R.id.d3);
        apkSize = (TextView) findViewById(R.id.d4);
        mProgressBar = (QProgressBar) findViewById(R.id.co);
    }

    private View findViewById(int id) {
        return PluginResUtil.findView(this, id);
    }

    /**
     * Passed to FileSearcher.startSearch. A 10001 message with a "file" string in its data shows
     * that path as the current scan status.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10001:
                    Bundle bundle = msg.getData();
                    String file = (String) bundle.get("file");
                    scanStatusText.setText("正在扫描:" + file);
                    break;
                default:
                    break;
            }
        };
    };

    public PageFrame createTitleBar() {
        titleBar = new SimpleTitledPageView(mContext, "清理加速");
        return titleBar;
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 0:
                // Worked trace: starting from 0, ticks set the bar to 10, 20, … 60, one every 500
                // ms, and the tick at 60 schedules nothing more. The chain also stops early when
                // step 0 of code 1 removes pending code-0 messages.
                if (mProgressBar.getProgress() < 60) {
                    // no result yet: advance the bar by 10 until it reaches 60%
                    progress = progress + 10;
                    mProgressBar.setProgress(progress);
                    
                    getHandler().sendMessageDelayed(getHandler().obtainMessage(0), 500);
                }
                
                break;
            // Each code-1 message does one step and then sends the next after 500 ms. The
            // listener's message starts the chain, so the four rows appear about 2 s apart end to
            // end before code 2 arrives.
            case 1:
                // reveal one result item per step, then show the total
                switch (scanStep) {
                    case 0:
                        scanStep++;
                        // Drops any pending progress tick so that it cannot run after this step
                        // and pull the bar back below 70.
                        getHandler().removeMessages(0);
                        
                        mProgressBar.setProgress(70);
                        updateItem(0);
                        getHandler().sendMessageDelayed(getHandler().obtainMessage(1), 500);
                        break;
                    case 1:
                        scanStep++;
                        
                        mProgressBar.setProgress(80);
                        updateItem(1);
                        getHandler().sendMessageDelayed(getHandler().obtainMessage(1), 500);
                        break;
                    case 2:
                        scanStep++;
                        
                        mProgressBar.setProgress(90);
                        updateItem(2);
                        getHandler().sendMessageDelayed(getHandler().obtainMessage(1), 500);
                        break;
                    case 3:
                        scanStep++;
                        
                        mProgressBar.setProgress(100);
                        updateItem(3);
                        
                        // Last row: stop the animation and the file search, show the done mark,
                        // then switch to the total view after 500 ms.
                        scanAniView.stopScan();
                        
                        FileSearcher.getInstance().stopSearch();
                        
                        doneIcon.setVisibility(View.VISIBLE);
                        getHandler().sendMessageDelayed(getHandler().obtainMessage(2), 500);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                titleBar.setTitleBackground(PiCtDpad.getPluginResUtil().getColor(R.color.v));
                topPanel.setBackgroundColor(PiCtDpad.getPluginResUtil().getColor(R.color.v));
                mProgressBar.setVisibility(View.INVISIBLE);
                scanningPanel.setVisibility(View.GONE);
                // Shows the sum of all four stats fields as one formatted total.
                String formatSize = DensityUtil.formatSize(rubbishMsg.memoryUsed + rubbishMsg.memoryTotal
                        + rubbishMsg.storageUsed + rubbishMsg.storageTotal);
                // Splits the formatted text before its last character: a result such as "12.5M"
                // becomes "12.5" in the size view and "M" in the unit view. The split therefore
                // assumes a one-character unit suffix.
                String runSpaceSize = formatSize.substring(0, formatSize.length() - 1);
                String numUnit = formatSize.substring(formatSize.length() - 1);
                resultSizeText.setText(runSpaceSize);
                resultUnitText.setText(numUnit);
                
                resultPanel.setVisibility(View.VISIBLE);
                // Lets the reveal sequence run again on the next code-1 message.
                scanStep = 0;
                break;
            default:
                break;
        }
    };

    /**
     * Marks one result row as done by switching its icon and label colour and showing its size.
     * Steps 0–3 map to memoryUsed, memoryTotal, storageUsed and storageTotal, in that order. Other
     * values do nothing.
     */
    private void updateItem(int step) {
        switch (step) {
            case 0:
                memIcon.setImageResource(R.drawable.ch);
                memLabel.setTextColor(PiCtDpad.getPluginResUtil().getColor(R.color.m));
                if (rubbishMsg != null) memSize.setText(DensityUtil.formatSize(rubbishMsg.memoryUsed));
                memSize.setVisibility(View.VISIBLE);
                break;
            case 1:
                sysIcon.setImageResource(R.drawable.cm);
                sysLabel.setTextColor(PiCtDpad.getPluginResUtil().getColor(R.color.m));
                if (rubbishMsg != null) sysSize.setText(DensityUtil.formatSize(rubbishMsg.memoryTotal));
                sysSize.setVisibility(View.VISIBLE);
                break;
            case 2:
                cacheIcon.setImageResource(R.drawable.cb);
                cacheLabel.setTextColor(PiCtDpad.getPluginResUtil().getColor(R.color.m));
                if (rubbishMsg != null) cacheSize.setText(DensityUtil.formatSize(rubbishMsg.storageUsed));
                cacheSize.setVisibility(View.VISIBLE);
                break;
            case 3:
                apkIcon.setImageResource(R.drawable.c7);
                apkLabel.setTextColor(PiCtDpad.getPluginResUtil().getColor(R.color.m));
                if (rubbishMsg != null) apkSize.setText(DensityUtil.formatSize(rubbishMsg.storageTotal));
                apkSize.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Puts every view back into its pre-scan look: content shown, scanning panel visible, bar at
     * 0, all rows with their idle icons and R.color.o labels and their sizes hidden. It also
     * zeroes progress and scanStep so that codes 0 and 1 start over.
     */
    private void resetScanState() {
        disconnectedPanel.setVisibility(View.GONE);
        contentPanel.setVisibility(View.VISIBLE);
        
        titleBar.setTitleBackground(PiCtDpad.getPluginResUtil().getColor(R.color.f));
        topPanel.setBackgroundColor(PiCtDpad.getPluginResUtil().getColor(R.color.f));
        
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
        progress = 0;
        
        scanAniView.setVisibility(View.VISIBLE);
        doneIcon.setVisibility(View.GONE);
        scanningPanel.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.GONE);
        
        scanStep = 0;
        
        memIcon.setImageResource(R.drawable.cg);
        memLabel.setTextColor(PiCtDpad.getPluginResUtil().getColor(R.color.o));
        memSize.setVisibility(View.INVISIBLE);
        
        sysIcon.setImageResource(R.drawable.cl);
        sysLabel.setTextColor(PiCtDpad.getPluginResUtil().getColor(R.color.o));
        sysSize.setVisibility(View.INVISIBLE);
        
        cacheIcon.setImageResource(R.drawable.ca);
        cacheLabel.setTextColor(PiCtDpad.getPluginResUtil().getColor(R.color.o));
        cacheSize.setVisibility(View.INVISIBLE);
        
        apkIcon.setImageResource(R.drawable.c6);
        apkLabel.setTextColor(PiCtDpad.getPluginResUtil().getColor(R.color.o));
        apkSize.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // First resume: bind views, remember the session id, then either start the scan or show
        // the disconnected panel. No reset is needed because the layout is fresh.
        if (isFirstResume) {
            isFirstResume = false;
            
            initViews();
            
            lastSessionId = ClientManager.getInstance().getSessionId();
            if (ClientManager.getInstance().getSession().getState() == ClientManager.STATE_CONNECTED) {
                scanAniView.startScan();
                getHandler().sendMessage(getHandler().obtainMessage(0));
                FileSearcher.getInstance().startSearch(mContext, 4, true, mHandler, true);
            } else {
                contentPanel.setVisibility(View.GONE);
                disconnectedPanel.setVisibility(View.VISIBLE);
            }
            
        } else {
            String sessionId = ClientManager.getInstance().getSessionId();
            // With no session id, the page keeps whatever it currently shows, and lastSessionId is
            // left unchanged.
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }
            
            // A new id means a new connection, so the earlier results are cleared and the scan is
            // repeated. The same id leaves the page as it is.
            if (!sessionId.equals(lastSessionId)) {
                lastSessionId = sessionId;
                
                resetScanState();
            
                if (ClientManager.getInstance().getSession().getState() == ClientManager.STATE_CONNECTED) {
                    scanAniView.startScan();
                    getHandler().sendMessage(getHandler().obtainMessage(0));
                    FileSearcher.getInstance().startSearch(mContext, 4, true, mHandler, true);
                } else {
                    contentPanel.setVisibility(View.GONE);
                    disconnectedPanel.setVisibility(View.VISIBLE);
                }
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

        ClientManager.getInstance().getSession().removeListener(msgListener);
        FileSearcher.getInstance().stopSearch();
        // A null token removes every pending message and callback, so no queued code 0, 1 or 2
        // reaches the views after destroy.
        getHandler().removeCallbacksAndMessages(null);
    }
    
    MessageListener msgListener = new MessageListener() {
        
        @Override
        public void onMessage(ClientMessage msg) {
            switch (msg.messageType) {
                // 垃圾
                case 6:
                    // The cast relies on type 6 always arriving as a ResourceStatsMessage. Every
                    // such message also sends one code-1 step.
                    rubbishMsg = (ResourceStatsMessage) msg;
                    getHandler().sendMessage(getHandler().obtainMessage(1));
                    break;
                default:
                    break;
            }
        }
    };
}

/*
 * Remote control for a video cast to a TV. onCreate reads videoName, videoDuration and videoPath
 * from the launching intent, resolves the TV address into tvIp, registers this page as the
 * projection callback and sends the start command with the path. Buttons and the seek bar send
 * numbered commands through sendRemoteCmd, which does nothing while tvIp is unset.
 * remoteMediaCmdResult feeds progress back into the seek bar and the time label, reports the first
 * success once, and closes the activity when playback ends. The exit bar and the back key send the
 * stop command first.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;
import com.belvatro.security.plugin.ctdpad.fg.view.TitledPageView;
import com.netty.client.connector.ClientManager;

import java.text.DecimalFormat;

import mars.tvcontroler.Native.ITVProjectionCallback;
import mars.tvcontroler.Native.TVControler;
import mars.tvcontroler.Native.TVProjectionFactory;

import org.json.JSONObject;

import uilib.frame.PageFrame;

public class VideoCastPage extends MvpBasePage implements OnClickListener, ITVProjectionCallback {
    private ImageView volUpButton, volDownButton, seekBackButton, seekForwardButton, playPauseButton;
    private TextView backHintView, forwardHintView, titleView, currentTimeView, durationView;
    private TitledPageView exitBar;
    /**
     * True from the start to the end of a drag on seekBar. Progress reports are not applied
     * meanwhile, so they don't move the thumb under the finger.
     */
    private boolean seeking = false;
    /**
     * Starts true because the start command is sent in onCreate; onClick reads it to choose
     * between pause and resume, then flips it.
     */
    private boolean playing = true;
    private SeekBar seekBar;
    /**
     * Runs the 300 ms timers that hide the seek hint labels.
     */
    private Handler mHandler = new Handler();
    /**
     * Taken from the first callback with a positive TOTAL and never changed after that. 0 means
     * the length is not yet known.
     */
    private int totalDuration;
    /**
     * Stays null when no source gives an address, and every remote command is then skipped.
     */
    private String tvIp;
    private String videoName;
    private String videoDuration;
    private String videoPath;
    /**
     * Set after the first result with TYPE 0, so the success event is reported once per page.
     */
    private boolean successReported;
    private Intent intent;
    private Vibrator vibrator;
    @Override
    protected IMvpPresenter createPresenter() {
        // No presenter is used; all logic lives in this page.
        return null;
    }

    public VideoCastPage(Context context) {
        super(context, R.layout.aw);
    }

    @Override
    public PageFrame createExitBar() {
        // Both the icon and the title of this bar stop remote playback and then close the
        // activity, sending the same stop command as onBackPressed.
        exitBar = new TitledPageView(mContext,"退出投屏", "");
        exitBar.setIconClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //结束
                sendRemoteCmd(3003, 0, 0, null, null, "STOP");
                getActivity().finish();

            }
        });
        exitBar.setTitleClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //结束
                sendRemoteCmd(3003, 0, 0, null, null, "STOP");
                getActivity().finish();
            }
        });
        return exitBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives a 30 ms buzz on each control button.
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        //创建UI之前
        //获取外部信息
        intent = getActivity().getIntent();
        // Any of these extras may be null. videoName and videoDuration go straight into text
        // views, and videoPath is needed before the start command is sent.
        videoName = intent.getStringExtra("videoName");
        videoDuration = intent.getStringExtra("videoDuration");
        videoPath = intent.getStringExtra("videoPath");

        //获得TV端的IP地址
        String currentTV = TVControler.getTVControler().getCurrentTV();
        // Sources are tried in order: the TV controller's current TV, the ClientManager
        // connection's address, then the saved "device" preference. The controller value can hold
        // several entries separated by commas and only the first is kept, so "A,B" becomes "A".
        if(!TextUtils.isEmpty(currentTV)){
            String[] split = currentTV.split(",");
            currentTV = split[0];
        }
        if(TextUtils.isEmpty(currentTV)){
            currentTV  =  ClientManager.getInstance().getConnectedIp();
        }
        if(TextUtils.isEmpty(currentTV)){
            currentTV = getActivity().getSharedPreferences("deviceIp", Context.MODE_PRIVATE).getString("device", "");
        }
        // Only a non-empty result is stored, so tvIp stays null rather than empty.
        if(!TextUtils.isEmpty(currentTV)){
            tvIp = currentTV;
        }
        // Makes this page the receiver of remoteMediaCmdResult and canPlayRemoteMediaResult.
        TVProjectionFactory.getTVProjection(mContext, this).setCallBack(this);
        TVProjectionFactory.getTVProjection(mContext, this).setRebootContinuePlay(true);
        //创建UI
        //设置值
        titleView = (TextView) findViewById(R.id.bv);
        titleView.setText(videoName);
        titleView.requestFocus();

        volDownButton = (ImageView) findViewById(R.id.g5);
        volDownButton.setOnClickListener(this);
        volUpButton = (ImageView) findViewById(R.id.g4);
        volUpButton.setOnClickListener(this);
        seekBackButton = (ImageView) findViewById(R.id.g8);
        seekBackButton.setOnClickListener(this);
        seekForwardButton = (ImageView) findViewById(R.id.gb);
        seekForwardButton.setOnClickListener(this);
        forwardHintView = (TextView) findViewById(R.id.g_);
        backHintView = (TextView) findViewById(R.id.g9);
        playPauseButton = (ImageView) findViewById(R.id.ga);
        playPauseButton.setOnClickListener(this);
        currentTimeView = (TextView) findViewById(R.id.g6);
        durationView = (TextView) findViewById(R.id.g7);
        // The total shown here comes from the intent extra; only the seek bar uses the length the
        // TV reports.
        durationView.setText("/" + videoDuration);
        seekBar = (SeekBar) findViewById(R.id.co);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The last progress the user set. setProgress calls from result callbacks report
            // fromUser false, so they leave it unchanged.
            int dragPosition = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    dragPosition = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to the dragged position, in the milliseconds the result callbacks give the
                // bar's max and progress in.
                seeking = false;
                try {
                    sendRemoteCmd(3004, 0, dragPosition, null, null, "SEEKTO");
                    DensityUtil.report(383291);

                } catch (Exception e) {

                }

            }
        });
        //播放视频
        try {
            // Whatever the extension, the start command below sends videoPath itself. A null
            // videoPath throws at the first endsWith, and the catch then skips the start command.
            if(videoPath.endsWith(".mkv")){
                JSONObject params = new JSONObject();
                params.put("URL", videoPath);
                params.put("NAME", "UNKNOW");
            }else if(videoPath.endsWith(".mp4")){
                JSONObject params = new JSONObject();
                params.put("URL", videoPath);
                params.put("NAME", "UNKNOW");

            }else if(videoPath.endsWith(".3gp")){
                JSONObject params = new JSONObject();
                params.put("URL", videoPath);
                params.put("NAME", "UNKNOW");

            }else if(videoPath.endsWith(".wmv")){
                JSONObject params = new JSONObject();
                params.put("URL", videoPath);
                params.put("NAME", "UNKNOW");

            }else if(videoPath.endsWith(".avi")){
                JSONObject params = new JSONObject();
                params.put("URL", videoPath);
                params.put("NAME", "UNKNOW");

            }else if(videoPath.endsWith(".flv")){
                JSONObject params = new JSONObject();
                params.put("URL", videoPath);
                params.put("NAME", "UNKNOW");
            }
            // Command 3001 carries the path as its text argument; its outcome arrives later
            // through remoteMediaCmdResult.
            sendRemoteCmd(3001, 0, 0, null, null, videoPath);
        } catch (Exception e) {

        }
    }

    /**
     * Every command goes to tvIp; with no address resolved the call is dropped without notice.
     */
    private void sendRemoteCmd(int cmd, int type, int pos, String info0, String info1, String strFilePath) {
        if (!TextUtils.isEmpty(tvIp)) {
            TVProjectionFactory.getTVProjection(mContext, this).doRemoteMediaCmd(tvIp, cmd, 0, pos, info0, info1, strFilePath);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void remoteMediaCmdResult(Bundle bundle) {
        try {
            // Missing keys fall back to -1 for CMD and TYPE and to 0 for the positions, so a
            // bundle without TYPE never counts as a success.
            int cmd = bundle.getInt("CMD", -1);
            int resultId = bundle.getInt("TYPE", -1);
            String filePath = bundle.getString("FILEPATH");
            int curPos = bundle.getInt("CURPOS", 0);
            int bufferedPos = bundle.getInt("BUFFERED", 0);
            int totalTime = bundle.getInt("TOTAL", 0);
            String info = bundle.getString("INFO");

            // A callback whose TOTAL is 0 or -1 (unknown) leaves totalDuration unknown, so a later
            // report can still set it.
            if (totalDuration == 0 && totalTime > 0) {
                totalDuration = totalTime;
            }

            // Command 3666 is a failure: a toast is shown, a general failure event is reported,
            // and one more event is chosen by TYPE. -7 and -8 share an event, and any other TYPE
            // adds none.
            if (cmd == 3666) {
                Toast.makeText(mContext, "投屏失败", Toast.LENGTH_SHORT).show();
                DensityUtil.report(383285);
                switch (resultId) {
                    case -2:
                        DensityUtil.report(383303);
                        break;
                    case -1:
                        DensityUtil.report(383302);
                        break;
                    case -3:
                        DensityUtil.report(383304);
                        break;
                    case -4:
                        DensityUtil.report(383306);
                        break;
                    case -6:
                        DensityUtil.report(383307);
                        break;
                    case -8:
                    case -7:
                        DensityUtil.report(383308);
                        break;
                    case -5:
                        DensityUtil.report(383305);
                        break;
                }

            }

            // TYPE 0 is a success result. Progress is applied only for command 3021, when both
            // CURPOS and TOTAL are known (not -1) and no drag is in progress; the view changes are
            // posted to the UI thread.
            if (resultId == 0) {
                if (curPos != -1 && totalTime != -1) {
                    final String curPosStr = formatTime(curPos);

                    if (cmd == 3021) {
                        if (!seeking) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The bar's max follows each report's TOTAL, so progress is a
                                    // position in the same milliseconds, e.g. 90000 of 600000.
                                    seekBar.setMax(totalTime);
                                    seekBar.setProgress(curPos);
                                    currentTimeView.setText(curPosStr);
                                }
                            });
                        }
                    }
                }
                // Any TYPE 0 result counts here, whatever the command.
                if (!successReported) {
                    //播放成功上报
                    DensityUtil.report(383284);
                    successReported = true;
                }
                // The end of playback is detected two ways: command 3024, or a known length with
                // 2000 ms or less left. Either way the bar is filled, the label shows the full
                // length and the activity finishes.
                if (cmd == 3024) { //播放完成
                    // 退到投屏页面
                    seekBar.setMax(totalDuration);
                    seekBar.setProgress(totalDuration);
                    currentTimeView.setText(formatTime(totalDuration));
                    getActivity().finish();

                } else if (totalDuration != 0) {
                    // Example: totalDuration 600000 and CURPOS 598500 leave 1500, so the label
                    // shows "10:00" and the page closes. A CURPOS of -1 gives 600001, which never
                    // passes.
                    if (totalDuration - curPos <= 2000) {
                        //播放完成
                        seekBar.setMax(totalDuration);
                        seekBar.setProgress(totalDuration);
                        currentTimeView.setText(formatTime(totalDuration));
                        getActivity().finish();
                    }
                }
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void canPlayRemoteMediaResult(String ip, boolean canPlay, int code) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ga://播放或暂停
                // Pause sends 3002 and resume sends 3010. The flag and the icon change together,
                // so the next tap picks the other command.
                vibrator.vibrate(30);
                if (playing) {
                    playing = false;
                    sendRemoteCmd(3002, 0, 0, null, null, "PAUSE");
                    playPauseButton.setImageResource(R.drawable.e5);
                } else {
                    playing = true;
                    sendRemoteCmd(3010, 0, 0, null, null, "RESTART");
                    playPauseButton.setImageResource(R.drawable.e6);
                }
                DensityUtil.report(383288);
                break;
            case R.id.g8://后退5秒
                vibrator.vibrate(30);
                // The target comes from the bar's progress, the last reported position. Example:
                // progress 3000 gives -2000, so the seek goes to 0.
                int backPosition = seekBar.getProgress() - 5000;
                if (backPosition > 0) {
                    sendRemoteCmd(3004, 0, backPosition, null, null, "SEEKTO");
                } else {
                    sendRemoteCmd(3004, 0, 0, null, null, "SEEKTO");
                }
                // The hint shows for 300 ms. A tap while it is still visible sends its seek but
                // doesn't queue a second hide.
                if (backHintView.getVisibility() != View.VISIBLE) {
                    backHintView.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backHintView.setVisibility(View.INVISIBLE);
                        }
                    }, 300);
                }
                DensityUtil.report(383289);
                break;
            case R.id.gb://前进5秒
                vibrator.vibrate(30);
                // Capped at totalDuration. Example: progress 598000 of 600000 gives 603000, so the
                // seek goes to 600000.
                int forwardPosition = seekBar.getProgress() + 5000;
                if (forwardPosition < totalDuration) {
                    sendRemoteCmd(3004, 0, forwardPosition, null, null, "SEEKTO");
                } else {
                    sendRemoteCmd(3004, 0, totalDuration, null, null, "SEEKTO");
                }
                if (forwardHintView.getVisibility() != View.VISIBLE) {
                    forwardHintView.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            forwardHintView.setVisibility(View.INVISIBLE);
                        }
                    }, 300);
                }
                DensityUtil.report(383289);
                break;
            // Volume down is 3006 and volume up is 3005; both report the same event.
            case R.id.g5://调低音量
                vibrator.vibrate(30);
                sendRemoteCmd(3006, 0, 0, null, null, "VOLDOWN");
                DensityUtil.report(383290);

                break;
            case R.id.g4://调高音量
                vibrator.vibrate(30);
                sendRemoteCmd(3005, 0, 0, null, null, "VOLUP");
                DensityUtil.report(383290);
                break;
        }
    }

    /**
     * Takes milliseconds and drops the part below a second. Example: 3725000 becomes 3725 s, which
     * is 1 h 2 min 5 s, giving "1:02:05"; 65000 has no hours and gives "01:05". Minutes and
     * seconds get two digits and hours are not padded.
     */
    public String formatTime(int time) {
        time /= 1000;
        int hr = time / 60 / 60;
        int min = (time - hr * 60 * 60) / 60;
        int sec = time - hr * 60 * 60 - min * 60;
        DecimalFormat format = new DecimalFormat("00");
        String minStr = format.format(min);
        String secStr = format.format(sec);
        if (hr == 0) {
            return minStr + ":" + secStr;
        }
        return Integer.toString(hr) + ":" + minStr + ":" + secStr;
    }

    @Override
    public boolean onBackPressed() {
        //点击回退键，通知停止
        sendRemoteCmd(3003, 0, 0, null, null, "STOP");
        // Stop is sent before the base class handles the key, and the base class's result is
        // returned.
        return super.onBackPressed();
    }
}

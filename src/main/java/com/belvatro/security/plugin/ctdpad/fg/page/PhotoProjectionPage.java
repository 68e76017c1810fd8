/*
 * Shows the pictures of one folder in a grid and asks the TV projection library whether the chosen
 * TV can play remote media. A tap opens the full-screen viewer only after the TV has said it can.
 * The TV address is taken from the current TV, then from the connected client IP, then from a
 * stored preference. A non-cancelable loading dialog waits for the answer or for a 10 s timeout.
 * The callback, the timeout and the handler messages all share tvCanPlay and castStatus, and these
 * two decide what a tap does. When the viewer returns, its result code picks a folder, and the
 * grid is refilled from the folder data that PhotoCastPage holds in static fields.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.util.PluginUtil;
import com.belvatro.security.plugin.ctdpad.fg.adapter.ImagePathAdapter;
import com.belvatro.security.plugin.ctdpad.feature.model.ProgressState;
import com.netty.client.connector.ClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mars.tvcontroler.Native.ITVProjectionCallback;
import mars.tvcontroler.Native.TVControler;
import mars.tvcontroler.Native.TVProjectionFactory;

import meri.pluginsdk.PluginIntent;

import uilib.components.LoadingDialog;
import uilib.frame.PageFrame;
import uilib.templates.TitleBarTemplate;

public class PhotoProjectionPage extends MvpBasePage {
    private ArrayList<String> picList;
    private int folderPosition;
    private HashMap<String, List<String>> folderPicMap;
    private List<ProgressState> folders;
    private GridView gridView;
    private ImagePathAdapter gridAdapter;
    private TitleBarTemplate titleBar;
    private LoadingDialog loadingDialog;
    private boolean tvCanPlay = false;
    private boolean resumed = false;
    private String tvIp;
    private Runnable retryRunnable;
    /**
     * Stays -1 until an answer or the timeout arrives, becomes 0 after a negative answer and 1
     * after the timeout fires with no answer. A tap reads it only when tvCanPlay is false, and
     * with -1 a tap shows no hint.
     */
    private int castStatus = -1;
    /**
     * Message 0 sends one more capability query. Message 1 sends a query and then posts a runnable
     * that sends message 1 again 10 s later, as long as the TV still cannot play and no negative
     * answer has come. For example, the timeout at 10 s queues message 1 for 20 s, which queues
     * the runnable for 30 s, which queues message 1 for 40 s, so queries go out at 20, 40, 60 s
     * and so on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    TVProjectionFactory.getTVProjection(mContext, projectionCallback).canPlayRemoteMedia(tvIp);
                    break;
                case 1:
                    TVProjectionFactory.getTVProjection(mContext, projectionCallback).canPlayRemoteMedia(tvIp);
                    // Each round replaces the field with a new runnable, and onDestroy removes the
                    // one held at that time.
                    retryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // A positive answer or a negative one (status 0) ends this loop; after
                            // a negative answer the message-0 polling takes over.
                            if (tvCanPlay || castStatus == 0) {
                                return;
                            }
                            castStatus = 1;
                            mHandler.sendEmptyMessageDelayed(1, 10 * 1000);
                        }
                    };
                    mHandler.postDelayed(retryRunnable, 10 * 1000);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected IMvpPresenter createPresenter() {
        return null;
    }

    @Override
    public PageFrame createTitleBar() {
        titleBar = new TitleBarTemplate(mContext, "照片投屏");
        titleBar.setStyleEnabled(true);
        titleBar.setBackgroundRes(R.drawable.bm);
        return titleBar;
    }

    public PhotoProjectionPage(Context context) {
        super(context, R.layout.au);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getActivity().getIntent();
        // The folder position defaults to 0. The folder list and the map are the static fields of
        // PhotoCastPage read as they are, so both are null when that page has not filled them.
        picList = i.getStringArrayListExtra("data");
        folderPosition = i.getIntExtra("folderposition", 0);
        folders = PhotoCastPage.folderItems;
        folderPicMap = PhotoCastPage.folderImages;
        loadingDialog = new LoadingDialog(getActivity());
        // The dialog cannot be cancelled, so it closes only when an answer arrives or the timeout
        // below fires.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("请稍候");
        loadingDialog.show();
        String tvDevice = TVControler.getTVControler().getCurrentTV();
        if (!TextUtils.isEmpty(tvDevice)) {
            // The current-TV string is split on commas and its first part is used as the address;
            // each fallback below runs only while the address is still empty.
            tvDevice = tvDevice.split(",")[0];
        }
        if (TextUtils.isEmpty(tvDevice)) {
            tvDevice = ClientManager.getInstance().getCurrentIp();
        }
        if (TextUtils.isEmpty(tvDevice)) {
            tvDevice = getActivity().getSharedPreferences("deviceIp", Context.MODE_PRIVATE).getString("device", "");
        }
        // With no address no query goes out, and only the 10 s timeout closes the dialog.
        if (!TextUtils.isEmpty(tvDevice)) {
            tvIp = tvDevice;
            TVProjectionFactory.getTVProjection(mContext, projectionCallback).setCallBack(projectionCallback);
            TVProjectionFactory.getTVProjection(mContext, projectionCallback).canPlayRemoteMedia(tvIp);
        }
        // If the dialog is still showing after 10 s, no answer has arrived. The status is set to
        // 1, the install-or-open hint is shown, and the message-1 loop starts 10 s later. If an
        // answer already dismissed the dialog, this does nothing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog.isShowing()) {
                    tvCanPlay = false;
                    loadingDialog.dismiss();
                    castStatus = 1;
                    Toast.makeText(mContext, "请安装或打开电视端腾讯电视管家", Toast.LENGTH_SHORT).show();
                    mHandler.sendEmptyMessageDelayed(1, 10 * 1000);
                }
            }
        }, 10 * 1000);
        gridView = (GridView) findViewById(R.id.fx);
        gridAdapter = new ImagePathAdapter(mContext, picList);
        gridView.setAdapter(gridAdapter);
        // When the TV can play, the viewer opens with the list, the tapped index and the folder
        // position, using request code 20171229, which onActivityResult checks. Otherwise a hint
        // is chosen by castStatus. Every tap is reported, whatever branch runs.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (tvCanPlay) {
                    PluginIntent intent = new PluginIntent(33292307);
                    intent.putStringArrayListExtra("picList", picList);
                    intent.putExtra("position", position);
                    intent.putExtra("folderposition", folderPosition);
                    PiInstance.getAFPInstance(508).startActivityForResult(intent, 20171229, false);
                } else if (castStatus == 0) {
                    Toast.makeText(mContext, "请更新电视端腾讯电视管家后重试", Toast.LENGTH_SHORT).show();
                } else if (castStatus == 1) {
                    Toast.makeText(mContext, "请安装或打开电视端腾讯电视管家", Toast.LENGTH_SHORT).show();
                }
                PluginUtil.reportAction(383272);

            }
        });
        PluginUtil.reportAction(383271);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the retry loop and the timeout, and drops the callback so a late answer queues
        // nothing, so no further queries are issued after the page is destroyed.
        TVProjectionFactory.getTVProjection(mContext, projectionCallback).setCallBack(null);
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        if (retryRunnable != null) {
            mHandler.removeCallbacks(retryRunnable);
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The viewer returns the selected folder position as the result code. It must be a valid
        // index into folders, and the grid is refilled with that folder's pictures. Without the
        // folder list (the page was recreated after the process was killed) the grid stays.
        if (requestCode == 20171229 && folders != null) {
            ProgressState state = folders.get(resultCode);
            List<String> list = folderPicMap.get(state.getSavePath());
            picList.clear();
            picList.addAll(list);
            gridAdapter.notifyDataSetChanged();
        }
    }

    ITVProjectionCallback projectionCallback = new ITVProjectionCallback() {
        @Override
        public void remoteMediaCmdResult(Bundle bundle) {

        }

        @Override
        public void canPlayRemoteMediaResult(String ip, boolean newTvCanPlay, int code) {
            // tvCanPlay is written on the thread that delivers the callback, while the dialog and
            // toast work is posted through runOnUiThread.
            tvCanPlay = newTvCanPlay;
            // A positive answer schedules no further message 0, so polling stops here. castStatus
            // keeps whatever value it had, and taps only read it when tvCanPlay is false.
            if (newTvCanPlay) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every negative answer sets status 0, which ends the timeout loop. Only
                        // the first one that arrives while the dialog is showing shows the toast.
                        castStatus = 0;
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            Toast.makeText(mContext, "请更新电视端腾讯电视管家后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Every negative answer schedules another query in 10 s, so polling continues
                // until the TV reports it can play. One query stays queued at a time.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
            }
        }
    };
}

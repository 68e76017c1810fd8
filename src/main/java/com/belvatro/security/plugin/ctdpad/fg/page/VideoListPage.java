/*
 * Lists local videos whose duration exceeds 10000 in a grid and, once the TV reports it can play
 * remote media, starts a playback plugin page with the chosen video's name, duration and path.
 * onCreate shows a blocking dialog, resolves the TV address from the current-TV string, the
 * client's device IP or a stored preference, asks the projection service whether remote play is
 * supported, and starts a search service whose callbacks feed the list through mHandler. The
 * projection reply and a ten-second timeout set remoteSupported and castStatus, which the click
 * handler uses to choose between playing and a toast. Messages 1006 and 1007 re-ask the TV every
 * ten seconds until support is reported or the page is destroyed.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;
import com.belvatro.security.plugin.ctdpad.fg.search.VideoSearchService;
import com.belvatro.security.plugin.ctdpad.feature.model.VideoBean;
import com.belvatro.security.plugin.ctdpad.fg.adapter.ImageTextAdapter;
import com.netty.client.connector.ClientManager;

import java.util.ArrayList;
import java.util.List;

import mars.tvcontroler.Native.ITVProjectionCallback;
import mars.tvcontroler.Native.TVControler;
import mars.tvcontroler.Native.TVProjectionFactory;

import meri.pluginsdk.PluginIntent;

import tmsdk.common.TMSService;

import uilib.components.LoadingDialog;
import uilib.components.QLoadingView;
import uilib.frame.PageFrame;
import uilib.templates.TitleBarTemplate;

public class VideoListPage extends MvpBasePage
{
	private TitleBarTemplate titleBar;
	private RelativeLayout emptyView;
	private QLoadingView loadingView;
	private GridView gridView;
	private ImageTextAdapter videoAdapter;
	private List<VideoBean> videoList;
	private VideoBean selectedVideo;
	private VideoSearchService searchService;
	private PluginIntent playIntent;
	/**
	 * -1 until known, 0 after the TV answers unsupported while the dialog is up, 1 after the
	 * timeout or a later poll finds no support. The click handler toasts for 0 and 1 and does
	 * nothing for -1.
	 */
	private int castStatus = -1;
	private LoadingDialog loadingDialog;
	private String tvIp;
	/**
	 * The only gate for starting playback; set from each projection reply and cleared by the
	 * timeout.
	 */
	private boolean remoteSupported;
	/**
	 * Holds only the most recently scheduled poll runnable, so onDestroy can remove it by
	 * reference.
	 */
	private Runnable retryRunnable;
	private boolean destroyed;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Sent after each video is added; the first one swaps the loading view for the
				// grid, later ones only refresh the adapter.
				case 1004:
					if (loadingView.getVisibility() == View.VISIBLE) {
						gridView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						loadingView.setVisibility(View.GONE);
					}
					videoAdapter.notifyDataSetChanged();
					break;
				// The list is read here, after the adds posted before 1005 have run. The empty
				// view is shown only when no video was listed.
				case 1005:
					if (!videoList.isEmpty()) {
						DensityUtil.reportAction(383282);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
						loadingView.setVisibility(View.GONE);
						DensityUtil.reportAction(383281);
					}
					break;
				// Scheduled after an unsupported reply; each further unsupported reply schedules
				// another, so the TV is re-asked every 10 s until it reports support or the page
				// is destroyed.
				case 1006:
					TVProjectionFactory.getTVProjection(mContext, projectionCallback).canPlayRemoteMedia(tvIp);
					break;
				// Re-asks and schedules a check 10 s later that, if still unsupported and not
				// marked 0, sends 1007 again. Example: the timeout at 10 s queues 1007 for 20 s,
				// its runnable runs at 30 s and queues the next 1007 for 40 s.
				case 1007:
					TVProjectionFactory.getTVProjection(mContext, projectionCallback).canPlayRemoteMedia(tvIp);
					retryRunnable = new Runnable() {
						@Override
						public void run() {
							if(!remoteSupported && castStatus != 0){
								castStatus = 1;
								mHandler.sendEmptyMessageDelayed(1007, 10000);
							}
						}
					};
					mHandler.postDelayed(retryRunnable, 10000);
					break;
				default:
					break;
			}
		}
	};

	ITVProjectionCallback projectionCallback = new ITVProjectionCallback() {

		@Override
		public void remoteMediaCmdResult(Bundle bundle) {
		}

		@Override
		public void canPlayRemoteMediaResult(String ip, boolean isSupport, int versionCode) {
			// This callback may arrive off the UI thread, so dialog and toast work goes through
			// runOnUiThread. A reply after onDestroy is ignored.
			if (destroyed) {
				return;
			}
			// Set before any UI work so a tap right after the reply already sees the new value.
			remoteSupported = isSupport;
			if(isSupport) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
			} else {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// castStatus 0 and the update toast apply only when the dialog was still
						// up, that is, for a reply before the timeout; later unsupported replies
						// only reschedule 1006.
						if(loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							castStatus = 0;
							Toast.makeText(mContext, "请更新电视端星河TV助手后重试", Toast.LENGTH_LONG).show();
						}
					}
				});
				// Sent from the callback directly; the handler queues it like any other message.
				mHandler.sendEmptyMessageDelayed(1006, 10000);
			}
		}

	};

	private VideoSearchService.SearchCallback searchCallback = new VideoSearchService.SearchCallback() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		@Override
		public void onVideoFound(final String path, final String name, final long size,
				final int duration, final Bitmap thumbnail) {
			if (duration > 10000) { // 过滤短视频
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						VideoBean videoItem = new VideoBean();
						videoItem.setVideoDuration(DensityUtil.formatDuration(duration));
						videoItem.setVideoSize(DensityUtil.formatFileSize(size));
						videoItem.setThumbnailImg(thumbnail);
						videoItem.setVideoPath(path);
						videoItem.setVideoName(name);
						// Adds run on mHandler, so videoList is only changed on that thread, and
						// each add is followed by a 1004 refresh.
						videoList.add(videoItem);
						mHandler.sendEmptyMessage(1004);
					}
				});
			}
		}

		@Override
		public void onSearchFinished(boolean isFinished) {
			Message msg = mHandler.obtainMessage(1005);
			if (videoList.size() > 0) {
				msg.arg1 = 1;
			} else {
				msg.arg1 = 0;
			}
			mHandler.sendMessage(msg);
		}
	};

	public VideoListPage(Context context) {
		super(context, R.layout.ax);
	}

	protected IMvpPresenter createPresenter() {
		// The page runs without a presenter.
		return null;
	}

	public PageFrame createTitleView()
	{
		titleBar = new TitleBarTemplate(this.mContext, "视频投屏");
		return titleBar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new LoadingDialog(this.getActivity());
		// Not cancelable, so it is closed only by a projection reply or the timeout below.
		loadingDialog.setCancelable(false);
		loadingDialog.setMessage("请稍候");
		loadingDialog.show();
		String currentTv = TVControler.getTVControler().getCurrentTV();
		if (!TextUtils.isEmpty(currentTv)) {
			// Only the first comma field is used as the address: for "a,b" the address is "a".
			String[] tvs = currentTv.split(",");
			currentTv = tvs[0];
		}
		if (TextUtils.isEmpty(currentTv)) {
			currentTv = ClientManager.getInstance().getDeviceIp();
		}
		if (TextUtils.isEmpty(currentTv)) {
			SharedPreferences share = getActivity().getSharedPreferences("deviceIp", Context.MODE_PRIVATE);
			currentTv = share.getString("device", "");
		}
		// With no address nothing is queried here, and only the timeout below decides the state.
		if (TextUtils.isEmpty(currentTv)) {
		} else {
			tvIp = currentTv;
			// The callback is set before the query so the reply reaches projectionCallback.
			TVProjectionFactory.getTVProjection(mContext, projectionCallback).setCallBack(projectionCallback);
			TVProjectionFactory.getTVProjection(mContext, projectionCallback).canPlayRemoteMedia(tvIp);
		}
		// If no reply has closed the dialog within 10 s, the TV is treated as unreachable:
		// playback is blocked, castStatus becomes 1 and the 1007 polling starts.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog.isShowing()) {
					remoteSupported = false;
					loadingDialog.dismiss();
					castStatus = 1;
					Toast.makeText(mContext, "请安装或打开电视端星河TV助手", Toast.LENGTH_SHORT).show();
					mHandler.sendEmptyMessageDelayed(1007, 10000);
				}
			}
		}, 10000);


		emptyView = (RelativeLayout) this.findViewById(R.id.dc);
		loadingView = (QLoadingView) this.findViewById(R.id.b);

		gridView = (GridView) this.findViewById(R.id.gc);
		// Created before the search starts at the end of onCreate, so every search callback finds
		// a list to add to.
		videoList = new ArrayList<VideoBean>();
		videoAdapter = new ImageTextAdapter(mContext, videoList);
		gridView.setAdapter(videoAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
				if(remoteSupported) {
					// The position indexes videoList directly because it is the same list the
					// adapter was given.
					selectedVideo = videoList.get(position);
					playIntent = new PluginIntent(33292322);
					playIntent.putExtra("videoName", selectedVideo.getVideoName());
					playIntent.putExtra("videoDuration", selectedVideo.getVideoDuration());
					playIntent.putExtra("videoPath", selectedVideo.getVideoPath());
					PiInstance.getAFPInstance(508).startPluginIntent(playIntent, false);
				} else {
					if(castStatus == 0) {
						Toast.makeText(mContext, "请更新电视端星河TV助手后重试", Toast.LENGTH_SHORT).show();
					} else if(castStatus == 1) {
						Toast.makeText(mContext, "请安装或打开电视端星河TV助手", Toast.LENGTH_SHORT).show();
					}
				}
				// Reported on every tap, whether playback starts or only a toast is shown.
				DensityUtil.reportAction(383283);
			}
		});
		// The loading view stays up until the first video arrives (1004) or the search finishes
		// with none (1005).
		this.gridView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startRotationAnimation();
		Intent service = new Intent(this.getActivity(), VideoSearchService.class);
		service.putExtra("SERVICE_TYPE", 1);
		searchService =  new VideoSearchService();
		// The callback is set before the service starts so no early result is missed.
		searchService.setSearchCallback(searchCallback);
		TMSService.startService(searchService, service);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the search and drops the timeout, pending 1006/1007 messages and the latest poll
		// runnable, and later replies queue nothing, so no further queries follow destroy.
		destroyed = true;
		VideoSearchService.stopSearch();
		mHandler.removeMessages(1006);
		mHandler.removeMessages(1007);
		if(retryRunnable != null) {
			mHandler.removeCallbacks(retryRunnable);
		}
		// Also drops any queued 1004 and 1005 messages and pending video-add runnables.
		mHandler.removeCallbacksAndMessages(null);
	}
}

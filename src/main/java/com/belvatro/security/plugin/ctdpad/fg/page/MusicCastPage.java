/*
 * Lists the device's audio files and casts them to a TV, acting as a remote control that sends
 * numbered commands through the TV projection library and shows the TV's reports in the UI.
 * onCreate resolves the TV address and asks whether the TV can play remote media, with a loading
 * dialog and a timed retry loop driven by mHandler. onResume queries MediaStore, then has the
 * media scanner rescan storage and queries again, adding only new files. Each playlist entry keeps
 * its own state in its extra marker ("正在播放" when playing, "即将播放" when paused, empty otherwise) and
 * in its progress, which the click handlers, the seek bar and the TV callbacks all read and write.
 * currentIndex selects the entry that every command refers to.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;
import com.belvatro.security.plugin.ctdpad.feature.model.PendingUpgrades;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.fg.adapter.ChannelAdapter;
import com.netty.client.connector.ClientManager;

import java.util.concurrent.CopyOnWriteArrayList;

import mars.tvcontroler.Native.ITVProjectionCallback;
import mars.tvcontroler.Native.TVControler;
import mars.tvcontroler.Native.TVProjection;
import mars.tvcontroler.Native.TVProjectionFactory;

import tcs.StatisticsUtil;

import uilib.components.LoadingDialog;
import uilib.components.QLoadingView;
import uilib.frame.PageFrame;
import uilib.templates.TitleBarTemplate;

/**
 * The page is its own click listener for the play/pause, next and volume buttons; the list, seek
 * bar, title bar and TV callbacks use inner listeners.
 */
public class MusicCastPage extends MvpBasePage
		implements View.OnClickListener
{
	private View mView;
	private SeekBar progressBar;
	private TextView hintText, durationText, positionText;
	private ImageView bottomIcon, nextButton, playPauseButton, volumeUpButton,
			volumeDownButton, prevButton;
	private TextView titleText, artistText;
	private ListView listView;
	private RelativeLayout controlLayout, infoLayout;
	/**
	 * Set whenever a 3001 command is sent and cleared by the next TV result that is not 3666, so
	 * statistic 383294 is reported once per acknowledged start, however many 3001 commands
	 * preceded it.
	 */
	private boolean awaitingPlayAck;

	/**
	 * Filled only by scanLocalMusic and never shrunk, so an index into it stays valid once set.
	 */
	private CopyOnWriteArrayList<PendingUpgrades.TaskEntry> playlist;
	private ChannelAdapter playlistAdapter;

	/**
	 * Index of the entry that play, pause, seek and progress reports act on; playNext wraps it
	 * back to 0 after the last entry.
	 */
	private int currentIndex;
	/**
	 * True from onCreate until the first onResume, so the scan and the scanner connection start
	 * once rather than on every resume.
	 */
	private boolean pendingLoad;

	private TitleBarTemplate titleBar;
	private MediaScannerConnection mediaScanner;
	private LoadingDialog loadingDialog;

	/**
	 * 1000 until the capability check answers, then 1001 if the TV can play remote media and 1002
	 * otherwise; list taps send commands only in 1001.
	 */
	private volatile int remoteState;

	private QLoadingView loadingView;
	private String tvAddress;

	private SharedPreferences devicePrefs;
	private SharedPreferences.Editor devicePrefsEditor;

	/**
	 * True while the user drags the seek bar, so progress reports from the TV do not move the bar
	 * under the finger.
	 */
	private boolean seeking = false;

	@Override
	public PageFrame createTitleBar() {
		titleBar = new TitleBarTemplate(mContext, "音乐投屏");
		titleBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// STOP is sent only when the playlist has entries; with none, the page just
				// closes.
				if (null != playlist && !playlist.isEmpty())
					sendRemoteCmd(3003, 0, 0, null, null, "STOP");
				getActivity().finish();
			}
		});
		return titleBar;
	}

	@Override
	protected IMvpPresenter createPresenter() {
		return null;
	}

	public MusicCastPage(Context context) {
		super(context, R.layout.b3);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pendingLoad = true;
		this.bindViews();
		playlist = new CopyOnWriteArrayList<PendingUpgrades.TaskEntry>();
		playlistAdapter = new ChannelAdapter(mContext);

		listView.setAdapter(playlistAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// the list header occupies position 0
				position--;
				if (position >= 0) {

					// Commands need a TV that reported it can play remote media. Otherwise the
					// toast depends on castErrorState: 0 after a negative capability answer, 1
					// after a timeout or retry round, and at its starting value of -1 no toast is
					// shown.
					if (remoteState == 1001) {
						// The old entry's marker is cleared before moving, so only the tapped
						// entry shows as playing.
						playlist.get(currentIndex).extra = "";
						currentIndex = position;
						PendingUpgrades.TaskEntry item = playlist
								.get(currentIndex);
						item.extra = "正在播放";
						playlistAdapter.setChannels(playlist);
						bindTrack(item);
						sendRemoteCmd(3001, 1, 0, playlist.get(currentIndex).path,
								playlist.get(currentIndex).name,
								playlist.get(currentIndex).id);
					} else {
						if (castErrorState == 0) {
							Toast.makeText(mContext, "请更新电视端腾讯电视管家后重试", Toast.LENGTH_SHORT)
									.show();
						} else if (castErrorState == 1) {
							Toast.makeText(mContext, "请安装或打开电视端腾讯电视管家", Toast.LENGTH_SHORT)
									.show();
						}

					}
					// Reported for every tap below the header, whether or not a command was sent.
					StatisticsUtil.reportAction(
							PiInstance.getPluginContext(508), 383293,
							4);
				}
			}
		});
		currentIndex = 0;
		remoteState = 1000;
		loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.setCancelable(false);
		loadingDialog.setMessage("请稍候");
		// The dialog stays until a capability answer dismisses it; loadingTimeoutTask takes over
		// if none arrives within 10 s.
		loadingDialog.show();
		mHandler.postDelayed(loadingTimeoutTask, 10000L);

		// The address comes from the first comma-separated field of the current TV, then the
		// client connection's server IP, then the value stored under "device" in the "deviceIp"
		// preferences.
		String currentTv = TVControler.getTVControler().getCurrentTV();
		if (!TextUtils.isEmpty(currentTv)) {
			tvAddress = currentTv.split(",")[0];
		}
		if (TextUtils.isEmpty(tvAddress)) {
			tvAddress = ClientManager.getInstance().getServerIp();
		}
		if (TextUtils.isEmpty(tvAddress)) {
			devicePrefs = getActivity().getSharedPreferences("deviceIp",
					Context.MODE_PRIVATE);
			devicePrefsEditor = devicePrefs.edit();
			tvAddress = devicePrefs.getString("device", "");
		}
		// With no address at all, no capability query is made, so the dialog stays up until the 10
		// s timeout, which starts the retry loop.
		if (!TextUtils.isEmpty(tvAddress)) {
			TVProjectionFactory.getTVProjection(getActivity(),
					projectionCallback).setCallBack(projectionCallback);
			TVProjectionFactory.getTVProjection(getActivity(),
					projectionCallback).canPlayRemoteMedia(tvAddress);
			TVProjectionFactory.getTVProjection(getActivity(),
					projectionCallback).setRebootContinuePlay(true);
		}

		// Created here but connected only in onResume, after the first MediaStore pass.
		mediaScanner = new MediaScannerConnection(getActivity(),
				scannerClient);
		super.onCreate(savedInstanceState);
	}

	private void bindViews() {
		listView = (ListView) findViewById(R.id.hw);

		loadingView = (QLoadingView) findViewById(R.id.b);

		nextButton = (ImageView) findViewById(R.id.i4);
		playPauseButton = (ImageView) findViewById(R.id.i3);
		progressBar = (SeekBar) findViewById(R.id.i8);
		titleText = (TextView) findViewById(R.id.i6);
		artistText = (TextView) findViewById(R.id.i7);
		artistText.setSelected(true);
		volumeDownButton = (ImageView) findViewById(R.id.id);
		prevButton = (ImageView) findViewById(R.id.ic);
		volumeUpButton = (ImageView) findViewById(R.id.ib);
		durationText = (TextView) findViewById(R.id.i_);
		positionText = (TextView) findViewById(R.id.i9);
		controlLayout = (RelativeLayout) findViewById(R.id.hz);
		infoLayout = (RelativeLayout) findViewById(R.id.i2);

		mView = findViewById(R.id.hx);
		bottomIcon = (ImageView) findViewById(R.id.ie);
		hintText = (TextView) findViewById(R.id.hy);
		// The header is added as non-selectable, which is why the item click handler shifts
		// positions down by one.
		View header = LayoutInflater.from(mContext).inflate(
				R.layout.ak, null);

		listView.addHeaderView(header, null, false);
		playPauseButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		volumeUpButton.setOnClickListener(this);
		volumeDownButton.setOnClickListener(this);
		progressBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Last position the user dragged to, sent as the seek target when the drag
					// ends.
					int dragPosition = 0;

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							dragPosition = progress;
							positionText.setText(DensityUtil.formatTime(progress));
							StatisticsUtil.reportAction(PiInstance
											.getPluginContext(508), 383301,
									4);
						}
						// This also runs for programmatic setProgress calls, so the current
						// entry's progress follows the position the TV reports, and a later pause
						// or resume sends that value.
						if (playlist != null && !playlist.isEmpty())
							playlist.get(currentIndex).progress = progress;

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						seeking = true;
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						seeking = false;
						if (playlist != null && !playlist.isEmpty()) {
							// dragPosition is the last position the user dragged to.
							sendRemoteCmd(3004, 1, dragPosition, playlist
											.get(currentIndex).path,
									playlist.get(currentIndex).name,
									playlist.get(currentIndex).id);
							// A seek while paused also restarts playback: 3001 goes out with the
							// entry's progress, which onProgressChanged has just set to the drag
							// position, and the entry is marked as playing.
							if (playlist.get(currentIndex).extra
									.equals("即将播放")) {
								sendRemoteCmd(3001, 1, playlist
												.get(currentIndex).progress,
										playlist.get(currentIndex).path,
										playlist.get(currentIndex).name,
										playlist.get(currentIndex).id);
								playlist.get(currentIndex).extra = "正在播放";
								playPauseButton.setImageDrawable(PiCtDpad
										.getPluginResUtil().getDrawable(
												R.drawable.d6));
								playlistAdapter.setChannels(playlist);
							}
						}
					}
				});

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingLoad) {
			// The first MediaStore pass runs before the scanner connects; onScanCompleted runs a
			// second pass that adds any files the rescan found.
			this.startLoading();
			this.scanLocalMusic(this.getActivity());
			mediaScanner.connect();

			pendingLoad = false;
		}
	}

	private void startLoading() {
		// The isShown check keeps the animation from being restarted when the spinner is already
		// visible.
		if (!loadingView.isShown()) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startRotationAnimation();
			listView.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
			mView.setVisibility(View.GONE);
			bottomIcon.setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);
		}
	}

	private void stopLoading() {
		// Tracks found by the second pass after an empty first one also leave the empty state.
		if (loadingView.isShown() || listView.getVisibility() != View.VISIBLE) {
			loadingView.stopRotationAnimation();
			loadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			mView.setVisibility(View.VISIBLE);
			bottomIcon.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.VISIBLE);
			playPauseButton.setEnabled(true);
			nextButton.setEnabled(true);
			volumeDownButton.setEnabled(true);
			volumeUpButton.setEnabled(true);
			prevButton.setEnabled(true);

			// Only reached through message 101, which is sent only for a non-empty playlist. The
			// guard means a rescan of a shown list does not rebind the first track.
			this.bindTrack(playlist.get(0));
		}
	}

	private void showPlaylist() {
		this.stopLoading();
		playlistAdapter.setChannels(playlist);
	}

	/**
	 * Runs when a scan leaves the playlist empty: it hides the list, keeps controlLayout visible
	 * with zeroed time text, and disables the track controls.
	 */
	private void showEmptyState() {
		if (loadingView.isShown()) {
			loadingView.stopRotationAnimation();
			loadingView.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
		}
		listView.setVisibility(View.GONE);
		bottomIcon.setVisibility(View.VISIBLE);
		controlLayout.setVisibility(View.VISIBLE);

		titleText.setText("");
		artistText.setText("");
		playPauseButton.setEnabled(false);
		nextButton.setEnabled(false);
		positionText.setText("00:00");
		positionText.setTextColor(Color.parseColor("#898989"));
		durationText.setText("/00:00");
		volumeDownButton.setEnabled(false);
		volumeUpButton.setEnabled(false);
		prevButton.setEnabled(false);
		StatisticsUtil.reportAction(
				PiInstance.getPluginContext(508), 383292, 4);

	}

	private void bindTrack(PendingUpgrades.TaskEntry track) {
		// Only an entry marked as playing enables seeking; a paused or unplayed entry gets the
		// other icon and a locked bar until a 3021 report enables it.
		if (track.extra.equals("正在播放")) {
			playPauseButton.setImageDrawable(PiCtDpad.getPluginResUtil().getDrawable(
					R.drawable.d6));
			progressBar.setEnabled(true);
		} else {
			playPauseButton.setImageDrawable(PiCtDpad.getPluginResUtil().getDrawable(
					R.drawable.s));
			progressBar.setEnabled(false);
		}

		titleText.setText(track.path);
		artistText.setText(track.name);
		// Duration text comes from the entry's type field and position text from its saved
		// progress, while the bar itself is reset to 0 until the TV reports.
		durationText.setText("/" + DensityUtil.formatTime(track.type));
		positionText.setText(DensityUtil.formatTime(track.progress));
		progressBar.setProgress(0);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Unregisters the callback and removes the timeout task, the retry task and messages 103
		// and 104, so no capability retry runs after destroy.
		TVProjectionFactory.getTVProjection(mContext, projectionCallback)
				.setCallBack(null);
		projectionCallback = null;
		if (mediaScanner != null && mediaScanner.isConnected()) {
			mediaScanner.disconnect();
		}
		mediaScanner = null;
		mHandler.removeCallbacks(loadingTimeoutTask);
		mHandler.removeMessages(104);
		mHandler.removeCallbacks(retryTask);
		mHandler.removeMessages(103);
		super.onDestroy();
	}

	/**
	 * Created with the page, so TV results and scanner callbacks posted to it update the UI on
	 * that thread. 104 starts a retry round, 103 is a single re-query after a negative answer, and
	 * 101 and 102 report the scan outcome.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 104:
					TVProjectionFactory.getTVProjection(mContext, projectionCallback)
							.canPlayRemoteMedia(tvAddress);
					mHandler.postDelayed(retryTask, 10000L);
					break;
				case 103:
					TVProjectionFactory.getTVProjection(mContext, projectionCallback)
							.canPlayRemoteMedia(tvAddress);
					break;
				case 101:
					showPlaylist();
					break;
				case 102:
					// sendEmptyMessage leaves arg1 at 0, so every 102 shows the empty state.
					if (0 == msg.arg1)
						showEmptyState();
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Continues the retry loop while the TV is not ready and no negative answer has set
	 * castErrorState to 0. It schedules another 104, so a query goes out every 20 s: 10 s from 104
	 * to this task, then 10 s to the next 104.
	 */
	private Runnable retryTask = new Runnable() {
		@Override
		public void run() {
			if (remoteState != 1001 && castErrorState != 0) {
				castErrorState = 1;
				mHandler.sendEmptyMessageDelayed(104, 10000L);
			}
		}
	};

	/**
	 * Fires 10 s after onCreate and acts only if the dialog is still up, meaning no capability
	 * answer has dismissed it; it then starts the 104 retry loop.
	 */
	private Runnable loadingTimeoutTask = new Runnable() {
		@Override
		public void run() {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				remoteState = 1002;
				castErrorState = 1;
				Toast.makeText(getActivity(), "请安装或打开电视端腾讯电视管家", Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(104, 10000L);
			}
		}
	};

	/**
	 * -1 until the first failure, 0 after a negative capability answer that dismissed the dialog,
	 * and 1 after the timeout or a retry round. It picks the toast shown for list taps, and the
	 * value 0 ends the retry loop.
	 */
	private int castErrorState = -1;

	private ITVProjectionCallback projectionCallback = new ITVProjectionCallback() {

		// Result of canPlayRemoteMedia; the state change and dialog work go through runOnUiThread.
		// Each negative answer schedules message 103, which queries again after 10 s, so the check
		// repeats every 10 s while the answers stay negative.
		public void canPlayRemoteMediaResult(String ip, boolean canPlay, int code) {
			if (canPlay) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						remoteState = 1001;
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
			} else {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						remoteState = 1002;
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							// castErrorState becomes 0 only when this answer is the one that
							// dismisses the dialog; later negative answers leave it unchanged.
							castErrorState = 0;
							Toast.makeText(mContext, "请更新电视端腾讯电视管家后重试",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				mHandler.sendEmptyMessageDelayed(103, 10000L);
			}
		}

		// Decodes a TV report. CURPOS defaults to 0 and TOTAL to -1, so a report without TOTAL
		// skips the progress branch. Any exception, including one from a null bundle, is
		// swallowed.
		public void remoteMediaCmdResult(Bundle bundle) {
			try {
				final int cmd = bundle.getInt("CMD", -1);
				final int type = bundle.getInt("TYPE", -1);
				final String filePath = bundle.getString("FILEPATH");
				final int curPos = bundle.getInt("CURPOS", 0);
				final int bufferPos = bundle.getInt("BUFFERED", 0);
				final int totalPos = bundle.getInt("TOTAL", -1);
				final String strInfo = bundle.getString("INFO");

				// Only TYPE 1 reports reach the UI branch, which runs on mHandler; the CURPOS
				// check matters only when the TV sends -1 explicitly.
				if(type == 1 && -1 != curPos && -1 != totalPos){
					final String strPlayPos = DensityUtil.formatTime(curPos);
					final String strTotalPos = DensityUtil.formatTime(totalPos);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// 3021 carries the position and enables the bar even when the entry is
							// marked paused.
							if (cmd == 3021) {
								if (!progressBar.isEnabled()) {
									progressBar.setEnabled(true);
								}
								if (!seeking) {
									progressBar.setMax(totalPos);
									progressBar.setProgress(curPos);
									positionText.setText(strPlayPos);
									durationText.setText("/" + strTotalPos);
								}
								// The page drives the playlist itself by advancing when under 2 s
								// remain. For example, TOTAL 180000 and CURPOS 178500 leave 1500
								// ms, so the next track starts. Later reports on the track left
								// behind name its file, so they do not advance again.
								if (totalPos - curPos < 2000
										&& playlist.get(currentIndex).id.equals(filePath)) {
									playNext();
								}
							} else if (cmd == 3023 || cmd == 3024) {

							} else if (cmd == 3022) {
								// 3022 marks the current entry as paused without sending anything
								// back.
								if (!playlist.get(currentIndex).extra
										.equals("即将播放")) {
									playlist.get(currentIndex).extra = "即将播放";
									playPauseButton.setImageDrawable(PiCtDpad
											.getPluginResUtil().getDrawable(
													R.drawable.s));
									playlistAdapter.setChannels(playlist);
								}
							} else if (cmd == 3020) {
								// 3020 marks the entry as playing and sends a new start or resume
								// command from its saved progress, chosen the same way as the play
								// button does.
								if (!playlist.get(currentIndex).extra
										.equals("正在播放")) {
									playlist.get(currentIndex).extra = "正在播放";
									playPauseButton.setImageDrawable(PiCtDpad
											.getPluginResUtil().getDrawable(
													R.drawable.d6));
									int playCmd = (playlist.get(currentIndex).progress == 0) ? 3001
											: 3010;
									sendRemoteCmd(playCmd, 1,
											playlist.get(currentIndex).progress,
											playlist.get(currentIndex).path,
											playlist.get(currentIndex).name,
											playlist.get(currentIndex).id);
								}
							}
						}
					});
				}
				// 3666 reports a cast failure: the TYPE value picks a statistic, a toast follows,
				// and 383295 is reported for every such result.
				if (cmd == 3666) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (type == -5) {
								StatisticsUtil
										.reportAction(
												PiInstance
														.getPluginContext(508),
												383305, 4);
							} else if (type == -3) {
								StatisticsUtil
										.reportAction(
												PiInstance
														.getPluginContext(508),
												383304, 4);
							} else if (type == -6) {
								StatisticsUtil
										.reportAction(
												PiInstance
														.getPluginContext(508),
												383307, 4);
							} else if (type == -1) {
								StatisticsUtil
										.reportAction(
												PiInstance
														.getPluginContext(508),
												383302, 4);
							} else if (type == -4) {
								StatisticsUtil
										.reportAction(
												PiInstance
														.getPluginContext(508),
												383306, 4);
							} else if (type == -2) {
								StatisticsUtil
										.reportAction(
												PiInstance
														.getPluginContext(508),
												383303, 4);
							} else if (type == -7) {
								StatisticsUtil
										.reportAction(
												PiInstance
														.getPluginContext(508),
												383308, 4);
							}

							Toast.makeText(getActivity(), "投屏失败", Toast.LENGTH_SHORT)
									.show();
						}
					});
					StatisticsUtil.reportAction(
							PiInstance.getPluginContext(508), 383295, 4);
				} else {
					// Any other result counts as the acknowledgement of the last 3001.
					if (awaitingPlayAck) {
						StatisticsUtil.reportAction(
								PiInstance.getPluginContext(508), 383294, 4);
						awaitingPlayAck = false;
					}

				}

			} catch (Exception ignored) {

			}
		}

	};

	/**
	 * Drives the second scan pass: once connected it asks for a scan of the external storage root,
	 * and when that completes it reruns scanLocalMusic on mHandler and disconnects.
	 */
	private MediaScannerConnection.MediaScannerConnectionClient scannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
		@Override
		public void onMediaScannerConnected() {
			mediaScanner.scanFile(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					scanLocalMusic(getActivity());
					// mediaScanner is null here if onDestroy has already run.
					if (mediaScanner != null && mediaScanner.isConnected()) {
						mediaScanner.disconnect();
					}
				}
			});

		}
	};

	@Override
	public boolean shouldInterceptBack() {
		// Same stop-and-close as the title bar back button.
		if (null != playlist && !playlist.isEmpty())
			sendRemoteCmd(3003, 0, 0, null, null, "STOP");
		getActivity().finish();
		return super.shouldInterceptBack();
	}

	/**
	 * Adds each MediaStore audio row whose DATA path is not yet listed, then sends 101 if the
	 * playlist has entries or 102 if it is empty; an exception skips both messages. A second run
	 * adds only new files.
	 */
	public void scanLocalMusic(Context context) {
		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			Cursor c = null;
			try {
				c = cr
						.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								null, null, null, null);
				if (c != null) {
					while (c.moveToNext()) {
						String track = c.getString(c
								.getColumnIndex(MediaStore.Audio.Media.DATA));
						if (!containsPath(track)) {
							String label = c
									.getString(c
											.getColumnIndex(MediaStore.Audio.Media.TITLE));
							String artist = c
									.getString(c
											.getColumnIndex(MediaStore.Audio.Media.ARTIST));
							String duration = c
									.getString(c
											.getColumnIndex(MediaStore.Audio.Media.DURATION));
							// A null or non-numeric DURATION is listed as length 0.
							int length = 0;
							try {
								length = Integer.parseInt(duration);
							} catch (NumberFormatException e) {
							}
							PendingUpgrades.TaskEntry entry = new PendingUpgrades.TaskEntry(track, label, artist, length);
							playlist.add(entry);
						}
					}
				}
				if(playlist.isEmpty()) {
					mHandler.sendEmptyMessage(102);
				} else {
					mHandler.sendEmptyMessage(101);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	/**
	 * Linear search comparing each entry's id with a DATA path, which keeps the two scan passes
	 * from adding a file twice.
	 */
	private boolean containsPath(String path) {
		boolean contain = false;
		for (int index = 0; index < playlist.size(); index++) {
			if (playlist.get(index).id.equals(path)) {
				contain = true;
				break;
			}
		}
		return contain;
	}

	@Override
	public void onClick(View view) {
		view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		view.playSoundEffect(SoundEffectConstants.CLICK);
		switch (view.getId()) {
			case R.id.i3:
				// An entry whose marker is neither paused nor empty counts as playing and is
				// paused with 3002 at its saved progress. Any other entry resumes: progress 45000
				// sends 3010 with 45000, while a fresh entry at 0 sends 3001 with 0.
				PendingUpgrades.TaskEntry current = playlist.get(currentIndex);
				if (!current.extra.equals("即将播放") && !current.extra.equals("")) {
					current.extra = "即将播放";
					playPauseButton.setImageDrawable(PiCtDpad
							.getPluginResUtil().getDrawable(R.drawable.s));
					sendRemoteCmd(3002, 1, playlist.get(currentIndex).progress,
							playlist.get(currentIndex).path,
							playlist.get(currentIndex).name,
							playlist.get(currentIndex).id);
					StatisticsUtil.reportAction(PiInstance
							.getPluginContext(508), 383298,
							4);

				} else {
					current.extra = "正在播放";
					playPauseButton.setImageDrawable(PiCtDpad
							.getPluginResUtil().getDrawable(
									R.drawable.d6));
					sendRemoteCmd(playlist.get(currentIndex).progress == 0 ? 3001
							: 3010, 1, playlist.get(currentIndex).progress,
							playlist.get(currentIndex).path,
							playlist.get(currentIndex).name,
							playlist.get(currentIndex).id);
				}
				playlistAdapter.setChannels(playlist);
				break;
			case R.id.i4:

				playNext();
				StatisticsUtil.reportAction(PiInstance
						.getPluginContext(508), 383299,
						4);
				break;
			case R.id.ib:
				// Volume commands carry no track, only a label in the id slot.
				sendRemoteCmd(3005, 0, 0, null, null, "VOLUP");
				StatisticsUtil.reportAction(PiInstance
						.getPluginContext(508), 383300,
						4);
				break;
			case R.id.id:
				sendRemoteCmd(3006, 0, 0, null, null, "VOLDOWN");
				StatisticsUtil.reportAction(PiInstance
						.getPluginContext(508), 383300,
						4);
				break;
		}
	}

	/**
	 * Every command goes to tvAddress; sending 3001 arms awaitingPlayAck for the next result.
	 */
	private void sendRemoteCmd(int cmd, int type, int position, String path,
			String title, String id) {
		TVProjection.getTVProjection(getActivity(), projectionCallback)
				.doRemoteMediaCmd(tvAddress, cmd, type, position, path, title,
						id);
		if (cmd == 3001)
			awaitingPlayAck = true;

	}

	/**
	 * Resets the finished entry's progress and marker, then moves on with wrap-around: with 3
	 * entries, index 2 goes to 0. The new entry is marked as playing and started from 0.
	 */
	private void playNext() {
		playlist.get(currentIndex).progress = 0;
		playlist.get(currentIndex).extra = "";
		if (currentIndex + 1 < playlist.size()) {
			currentIndex++;
		} else {
			currentIndex = 0;
		}
		playlist.get(currentIndex).extra = "正在播放";
		playlistAdapter.setChannels(playlist);
		bindTrack(playlist.get(currentIndex));
		sendRemoteCmd(3001, 1, 0, playlist.get(currentIndex).path,
				playlist.get(currentIndex).name, playlist.get(currentIndex).id);
	}

}

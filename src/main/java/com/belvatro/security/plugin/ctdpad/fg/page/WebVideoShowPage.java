/*
 * Loads a web page in a WebView, injects a hook script after each page load, and sends the video
 * URLs that script reports through window.prompt to a TV projection service at a resolved IP.
 * onCreate first asks the service whether the TV can play remote media, shows a wait dialog and
 * arms a 10-second timeout. The answer arrives in canPlayRemoteMediaResult and sets canPlayRemote,
 * which playVideo checks before it sends the play command. Results of remote commands return
 * through remoteMediaCmdResult, which updates the progress widgets and the videoStates map that
 * the script polls. The menu, bottom bar, live panel, collapsed bar and floating tool bar are
 * switched by visibility so that normally one shows at a time, and the SharedPreferences file
 * webVideoData carries the playing key, live flag, source page and source label across page
 * instances.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.fg.view.FloatToolBar;
import com.belvatro.security.plugin.ctdpad.fg.view.IconTitledPageView;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;
import com.belvatro.security.plugin.ctdpad.util.KeyboardHelper;
import com.netty.client.connector.ClientManager;
import uilib.components.LoadingDialog;
import uilib.frame.PageFrame;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;

import mars.tvcontroler.Native.ITVProjectionCallback;
import mars.tvcontroler.Native.TVControler;
import mars.tvcontroler.Native.TVProjection;
import mars.tvcontroler.Native.TVProjectionFactory;

import meri.pluginsdk.PluginIntent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every control button registers this page as its click listener, and onClick dispatches by view
 * id.
 */
public class WebVideoShowPage extends MvpBasePage implements
		View.OnClickListener {

	RelativeLayout parentLayout = null; // 加载视频的层
	WebView mWebView = null; // 视频显示的webview
	/**
	 * onPageFinished resets it to 0 and onDestroy sets it to 1; the script reads it through the
	 * getStop prompt.
	 */
	private int stopFlag = 0; // 页面停止标志，供js查询
	/**
	 * Held in seconds; playVideo multiplies it by 1000 when it sends the play command, and
	 * onPageFinished resets it to 0.
	 */
	private int startOffset = 0; // 开始播放偏移量
	/* 视频播放状态 */
	private final int STATE_DEFAULT = 0;
	private final int STATE_LOADING = 1;
	private final int STATE_PLAYING = 2;
	private final int STATE_STOPPED = 3;
	private final int STATE_ENDED = 4;
	private String currentTitle = null;
	private String playingDomain = " ";
	private String playingTitle = " ";
	private String currentPageUrl = null;
	/**
	 * Keys are domain and title joined with no separator; playVideo clears the map before adding
	 * the new video.
	 */
	private HashMap<String, Integer> videoStates = new HashMap<String, Integer>();
	private ImageView snapshotView;
	/**
	 * Flipped by the play/pause buttons and reset to true by playVideo; while it is true, a
	 * callback with cmd 3023 is handled as the end of playback.
	 */
	private boolean isPlaying = true;
	private TextView timeHintView;
	private TextView titleHintText;
	private ImageView menuButton;
	private Button stopButton;
	private TextView seekBackHint;
	private TextView seekForwardHint;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private ImageView playPauseButton;
	private ImageView seekBackButton;
	private ImageView seekForwardButton;
	private ImageView volumeUpButton;
	private ImageView volumeDownButton;
	private RelativeLayout bottomBar;
	private ImageView playPauseBottomButton;
	private ProgressBar progressBar;
	private SeekBar seekBar;
	private TextView titleText;
	private TextView liveHintView;
	private TextView bottomCurrentTime;
	private TextView bottomTotalTime;
	private RelativeLayout menuLayout;
	private RelativeLayout liveLayout;
	private Button liveStopButton;
	private ImageView liveHideButton;
	private TextView liveTitleText;
	private TextView liveSubtitleText;
	private ImageView liveVolumeDownButton;
	private ImageView liveVolumeUpButton;
	private RelativeLayout bottomBarLayout;
	private RelativeLayout collapsedLayout;
	private TextView expandTitleText;
	private TextView expandSubtitleText;
	private RelativeLayout expandLayout;
	private FloatToolBar controlPanel;
	/**
	 * Set only when the keyboard hid the tool bar, so keyBoardHide re-shows only a bar that the
	 * keyboard itself hid.
	 */
	private boolean resumedAfterKeyboard;
	/**
	 * Static, so every instance of this page shares the last launch URL read from the intent extra
	 * video_url.
	 */
	private static String videoUrl;
	private boolean isMoreMode;
	private boolean isLive;
	/**
	 * Stays -1 until the first progress callback with a known total, is reset to -1 by playVideo,
	 * and is the upper clamp for a forward seek.
	 */
	private int totalDuration = -1;
	/**
	 * Resolved once in onCreate by getCurrentTvIp; it is an empty string when no source gives an
	 * address.
	 */
	private String targetIp;
	private Vibrator vibrator;
	/**
	 * Script supplied by the projection service; when it is null, fallbackScript is read from
	 * plugin assets and loaded after each page finishes instead.
	 */
	private String injectedScript;
	private String fallbackScript;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Written by the capability callback and by the onCreate timeout; playVideo does not project
	 * while it is false.
	 */
	private boolean canPlayRemote;
	private LoadingDialog loadingDialog;
	/**
	 * Success or failure of playback is reported only while this is true, and the report clears
	 * it, so each outcome is reported at most once.
	 */
	private boolean awaitingPlayResult = false;
	/**
	 * -1 means no answer yet, 0 means the TV answered no while the wait dialog was up, and 1 means
	 * the timeout fired; it picks the toast in playVideo and ends the 1002 retry loop once it is
	 * 0.
	 */
	private int tvInstallState = -1;
	private String jumpFrom;
	private IconTitledPageView titleBar;
	private LoadingDialog pageLoadingDialog;
	/**
	 * The projection service calls these methods with its answers, which may arrive off the main
	 * thread, so all widget work is posted through runOnUiThread.
	 */
	ITVProjectionCallback tvCallback = new ITVProjectionCallback() {

		@Override
		public void remoteMediaCmdResult(Bundle bundle) {
			// Exceptions raised while reading the bundle or posting are swallowed; the posted
			// Runnable runs later, outside this try.
			try {
				final String ip = bundle.getString("IP");
				final int cmd = bundle.getInt("CMD", -1);
				final int type = bundle.getInt("TYPE", -1);
				final String filePath = bundle.getString("FILEPATH");
				final int curPos = bundle.getInt("CURPOS", -1);
				final int total = bundle.getInt("TOTAL", -1);
				final String info = bundle.getString("INFO");
				// Only results of type 3 are handled; every other type is dropped.
				if (type == 3) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// For cmd 3021 this reports any pending play outcome, refreshes title
							// or progress for the source in currentPlaying, swaps the floating
							// tool bar for a control panel, and marks the current key as playing.
							if (cmd == 3021) {
								if (awaitingPlayResult) {
									DensityUtil.reportAction(383317);
									if (jumpFrom.equals("优酷")) {
										DensityUtil.reportAction(383328);
									} else if (jumpFrom.equals("爱奇艺")) {
										DensityUtil.reportAction(383326);
									} else if (jumpFrom.equals("虎牙直播")) {
										DensityUtil.reportAction(383332);
									}
									awaitingPlayResult = false;
								}
								// The label that playVideo stored picks the display: one live
								// label shows a stored title with a fixed default, another shows
								// the file path, and the two on-demand labels show time progress.
								if (prefs.getString("currentPlaying", "")
										.equals("CCTV")) {
									expandTitleText.setText(prefs.getString(
											"CCTV_TITLE", "央视直播"));
									liveSubtitleText.setText(prefs.getString(
											"CCTV_TITLE", "央视直播"));
								} else if (prefs.getString("currentPlaying", "")
										.equals("虎牙直播")) {
									expandTitleText.setText(filePath);
									liveSubtitleText.setText(filePath);
								} else if (prefs.getString("currentPlaying", "")
										.equals("优酷")
										|| prefs.getString("currentPlaying", "")
												.equals("爱奇艺")) {
									// -1 is the default for a missing CURPOS or TOTAL, so progress
									// changes only when both are present; for example, curPos
									// 65000 and total 3725000 show 01:05 and /1:02:05.
									if (curPos != -1 && total != -1) {
										String str1 = formatTime(curPos);
										String str2 = formatTime(total);
										// Only the first known total is kept, so the forward seek
										// limit does not move on later callbacks until playVideo
										// resets it.
										if (totalDuration == -1) {
											totalDuration = total;
										}
										seekBar.setMax(total);
										progressBar.setMax(total);
										seekBar.setProgress(curPos);
										progressBar.setProgress(curPos);
										currentTimeText.setText(str1);
										bottomCurrentTime.setText(str1);
										totalTimeText.setText("/" + str2);
										bottomTotalTime.setText("/" + str2);
										timeHintView.setVisibility(View.VISIBLE);
										titleHintText.setText(filePath);
										titleText.setText(filePath);
									}
								}
								// Live content gets the live panel in more mode and the collapsed
								// bar otherwise; on-demand content gets the menu in more mode and
								// the bottom bar otherwise.
								if (controlPanel.isShowing()) { // 悬浮工具条显示时，隐藏它并显示对应的控制面板
									WebVideoShowPage.this.controlPanel.hide();
									if (isLive) {
										if (isMoreMode) {
											WebVideoShowPage.this.controlPanel.hide();
											menuLayout.setVisibility(View.GONE);
											bottomBar.setVisibility(View.GONE);
											liveLayout.setVisibility(View.VISIBLE);
											collapsedLayout.setVisibility(View.GONE);
											DensityUtil.reportAction(383321);
										} else {
											WebVideoShowPage.this.controlPanel.hide();
											menuLayout.setVisibility(View.GONE);
											bottomBar.setVisibility(View.GONE);
											liveLayout.setVisibility(View.GONE);
											collapsedLayout.setVisibility(View.VISIBLE);
										}
									} else {
										if (isMoreMode) {
											WebVideoShowPage.this.controlPanel.hide();
											menuLayout.setVisibility(View.VISIBLE);
											bottomBar.setVisibility(View.GONE);
											liveLayout.setVisibility(View.GONE);
											collapsedLayout.setVisibility(View.GONE);
											DensityUtil.reportAction(383321);
										} else {
											WebVideoShowPage.this.controlPanel.hide();
											menuLayout.setVisibility(View.GONE);
											bottomBar.setVisibility(View.VISIBLE);
											liveLayout.setVisibility(View.GONE);
											collapsedLayout.setVisibility(View.GONE);
										}
									}
								}
								// playingDomain and playingTitle come from playVideo or from
								// preferences in onResume, so this key matches the one the script
								// queries.
								videoStates.put(playingDomain + playingTitle,
										STATE_PLAYING);
							} else if (cmd == 3022) {
								videoStates.put(playingDomain + playingTitle,
										STATE_STOPPED);
							} else if (cmd == 3020) {
								videoStates.put(playingDomain + playingTitle,
										STATE_PLAYING);
							} else if ((cmd == 3024 || cmd == 3666
									|| (isLive && cmd == 3023)
									|| (isPlaying && cmd == 3023))) {
								if (!controlPanel.isShowing()) { // 恢复悬浮工具条并隐藏控制面板
									controlPanel.show();
									menuLayout.setVisibility(View.GONE);
									bottomBar.setVisibility(View.GONE);
									liveLayout.setVisibility(View.GONE);
									collapsedLayout.setVisibility(View.GONE);
									// The key is written as STATE_ENDED and then as STATE_DEFAULT,
									// so it ends at STATE_DEFAULT.
									videoStates.put(playingDomain + playingTitle,
											STATE_ENDED);
									videoStates.put(playingDomain + playingTitle,
											STATE_DEFAULT);
								}
								// cmd 3666 is the only one of these codes that reports the failure
								// outcome for a pending play.
								if (cmd == 3666) {
									if (awaitingPlayResult) {
										DensityUtil.reportAction(383318);
										if (jumpFrom.equals("优酷")) {
											DensityUtil.reportAction(383329);
										} else if (jumpFrom.equals("爱奇艺")) {
											DensityUtil.reportAction(383327);
										} else if (jumpFrom.equals("虎牙直播")) {
											DensityUtil.reportAction(383333);
										}
										awaitingPlayResult = false;
									}
								}
								// Clearing currentPlaying makes later progress callbacks and the
								// collapsed bar click act as if nothing is projecting; commit
								// writes synchronously.
								prefsEditor.putString("currentPlaying", "");
								prefsEditor.commit();
							}
						}
					});
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void canPlayRemoteMediaResult(String ip, boolean canPlay,
				int installedStatus) {
			// An answer after onDestroy queues no further query.
			if (destroyed) {
				return;
			}
			// Stored before the hop to the UI thread, so playVideo sees the answer at once.
			canPlayRemote = canPlay;
			if (canPlay) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed only if it is still up, so an answer after the
						// timeout changes no widgets; the dismiss listener makes a hidden WebView
						// visible again.
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
			} else {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							// State 0 is set only while the dialog is up; after the timeout has
							// already set 1, a negative answer leaves it at 1.
							tvInstallState = 0;
							Toast.makeText(mContext, "请更新电视端示例投屏助手后重试",
									Toast.LENGTH_LONG).show();
						}
					}
				});
				// A negative answer always queues one more capability query 10 seconds later
				// through message 1001.
				mHandler.sendEmptyMessageDelayed(1001, 10000);
			}
		}
	};
	private Runnable retryRunnable;
	private boolean destroyed;
	/**
	 * Created without a looper argument, so it binds to the looper of the constructing thread;
	 * onDestroy removes every message and Runnable it holds.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A single re-query whose answer re-enters canPlayRemoteMediaResult, which queues
			// another 1001 if the answer is still no.
			case 1001:
				TVProjectionFactory.getTVProjection(mContext,
						tvCallback).canPlayRemoteMedia(targetIp);
				break;
			// Re-queries, then 10 seconds later queues another 1002 while canPlayRemote is false
			// and tvInstallState is not 0, so the query repeats every 10 seconds.
			case 1002:
				TVProjectionFactory.getTVProjection(mContext,
							tvCallback).canPlayRemoteMedia(targetIp);
				retryRunnable = new Runnable() {

					@Override
					public void run() {
						if (!canPlayRemote && tvInstallState != 0) {
							tvInstallState = 1;
							mHandler.sendEmptyMessageDelayed(1002, 10000);
						}
					}
				};
				mHandler.postDelayed(retryRunnable, 10000);
				break;
			}
		}
	};
	

	/**
	 * Binds the page to layout az; views are looked up later, in onCreate.
	 */
	public WebVideoShowPage(Context context) {
		super(context, R.layout.az);
	}

	@Override
	protected IMvpPresenter createPresenter() {
		// No presenter is used; all logic lives in this page.
		return null;
	}

	@Override
	public PageFrame createTitleBar() {
		// The main icon steps back through WebView history before it closes the activity, the left
		// icon always closes it, and the right icon reloads the last network URL seen by
		// shouldOverrideUrlLoading.
		titleBar = new IconTitledPageView(mContext, "Title");
		titleBar.setIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					getActivity().finish();
				}
				DensityUtil.reportAction(383313);
			}

		});
		titleBar.setLeftIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
				DensityUtil.reportAction(383314);
			}
		});
		titleBar.setRightIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.loadUrl(currentPageUrl);
				DensityUtil.reportAction(383315);
			}
		});
		return titleBar;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Private preferences shared with other instances of this page; playVideo and the command
		// callback write the keys read here and in onClick.
		prefs = getActivity().getSharedPreferences("webVideoData",
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// The dialog stays up until a capability answer or the 10-second timeout; dismissing it
		// shows a WebView that navigation had hidden.
		loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mWebView.getVisibility() == View.INVISIBLE) {
					mWebView.setVisibility(View.VISIBLE);
				}
			}
		});
		loadingDialog.setMessage("请稍候");
		loadingDialog.show();
		// The IP must be known before the capability query below, which sends it.
		targetIp = getCurrentTvIp();

		// Both the query and setCallBack pass tvCallback, so capability answers and command
		// results arrive in the same object.
		TVProjectionFactory
				.getTVProjection(mContext,
						tvCallback).canPlayRemoteMedia(targetIp);
		TVProjectionFactory.getTVProjection(mContext,
				tvCallback).setCallBack(tvCallback);
		// The bundle asks the service for its hook script by name and version; a null reply
		// switches to the copy in the plugin assets.
		Bundle bundle = new Bundle();
		bundle.putString("JS_NAME", "NORMAL");
		bundle.putString("JSHOOK_VERSION", "1.0");
		injectedScript = TVProjectionFactory
				.getTVProjection(mContext,
						tvCallback).getNewJs(bundle);
		if (injectedScript == null) {
			fallbackScript = loadPlayerScript();
		}

		// If no answer has dismissed the dialog within 10 seconds, projection is marked
		// unavailable, a toast asks the user to install or open the TV helper, and the 1002 retry
		// loop starts.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog.isShowing()) {
					canPlayRemote = false;
					loadingDialog.dismiss();
					tvInstallState = 1;
					Toast.makeText(mContext, "请安装或打开电视端示例投屏助手",
							Toast.LENGTH_SHORT).show();
					mHandler.sendEmptyMessageDelayed(1002, 10000);
				}
			}
		}, 10000);

		// These lookups must follow super.onCreate, which inflates the layout, and most controls
		// route their clicks through onClick.
		menuLayout = (RelativeLayout) findViewById(R.id.gv);
		stopButton = (Button) findViewById(R.id.gw);
		stopButton.setOnClickListener(this);
		menuButton = (ImageView) findViewById(R.id.gx);
		menuButton.setOnClickListener(this);
		timeHintView = (TextView) findViewById(R.id.gy);
		timeHintView.setOnClickListener(this);
		titleHintText = (TextView) findViewById(R.id.gz);
		volumeUpButton = (ImageView) findViewById(R.id.h1);
		volumeUpButton.setOnClickListener(this);
		volumeDownButton = (ImageView) findViewById(R.id.h2);
		volumeDownButton.setOnClickListener(this);
		seekBackButton = (ImageView) findViewById(R.id.h4);
		seekBackButton.setOnClickListener(this);
		seekBackHint = (TextView) findViewById(R.id.h5);
		playPauseButton = (ImageView) findViewById(R.id.h6);
		playPauseButton.setOnClickListener(this);
		seekForwardButton = (ImageView) findViewById(R.id.h7);
		seekForwardButton.setOnClickListener(this);
		seekForwardHint = (TextView) findViewById(R.id.h8);
		seekBar = (SeekBar) findViewById(R.id.h9);
		currentTimeText = (TextView) findViewById(R.id.ha);
		totalTimeText = (TextView) findViewById(R.id.hb);
		// Only changes made by the user send a seek, so setProgress calls from the callback never
		// echo back to the TV; each step of a drag sends its own SEEKTO.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					try {
						DensityUtil.reportAction(383325);
						sendRemoteCmd(3004, 0, progress, null, null, "SEEKTO");
					} catch (Exception e) {
					}
				}
			}
		});
		liveLayout = (RelativeLayout) findViewById(R.id.hc);
		liveStopButton = (Button) findViewById(R.id.hd);
		liveHideButton = (ImageView) findViewById(R.id.he);
		liveTitleText = (TextView) findViewById(R.id.hf);
		liveSubtitleText = (TextView) findViewById(R.id.hg);
		liveVolumeUpButton = (ImageView) findViewById(R.id.hj);
		liveVolumeDownButton = (ImageView) findViewById(R.id.hk);
		liveHideButton.setOnClickListener(this);
		liveLayout.setOnClickListener(this);
		liveStopButton.setOnClickListener(this);
		liveVolumeDownButton.setOnClickListener(this);
		liveVolumeUpButton.setOnClickListener(this);
		bottomBar = (RelativeLayout) findViewById(R.id.gp);
		bottomBar.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.gq);
		playPauseBottomButton = (ImageView) findViewById(R.id.gr);
		playPauseBottomButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.fq);
		liveHintView = (TextView) findViewById(R.id.fs);
		bottomCurrentTime = (TextView) findViewById(R.id.gt);
		bottomTotalTime = (TextView) findViewById(R.id.gu);
		bottomBarLayout = (RelativeLayout) findViewById(R.id.ft);
		bottomBarLayout.setOnClickListener(this);
		collapsedLayout = (RelativeLayout) findViewById(R.id.hl);
		expandTitleText = (TextView) findViewById(R.id.be);
		expandSubtitleText = (TextView) findViewById(R.id.bf);
		expandLayout = (RelativeLayout) findViewById(R.id.bg);
		collapsedLayout.setOnClickListener(this);
		collapsedLayout.setOnClickListener(this);
		expandLayout.setOnClickListener(this);
		snapshotView = (ImageView) findViewById(R.id.go);
		pageLoadingDialog = new LoadingDialog(mContext);
		// The searchBoxJavaBridge_ interface is removed and page file access is turned off before
		// any URL loads.
		mWebView = (WebView) findViewById(R.id.fb);
		WebSettings webSettings = mWebView.getSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		webSettings.setAllowFileAccess(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		// 支持内容重新布局
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 支持缩放
		webSettings.setSupportZoom(true);
		// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		// 使用宽视口
		webSettings.setUseWideViewPort(true);
		// 多窗口
		webSettings.setSupportMultipleWindows(false);
		// 将内容缩放到适合webView的大小
		webSettings.setLoadWithOverviewMode(true);
		// 缓存
		webSettings.setAppCacheEnabled(true);
		// 开启数据库存储 API
		webSettings.setDatabaseEnabled(true);
		// 开启LocalStorage存储
		webSettings.setDomStorageEnabled(true);
		// JavaScript 可用
		webSettings.setJavaScriptEnabled(true);
		// 支持定位
		webSettings.setGeolocationEnabled(true);
		// 设置应用缓存大小
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

		// Cache, database and geolocation stores live in private app directories that getDir
		// creates if absent.
		webSettings.setAppCachePath(getActivity().getDir("appcache",
				Context.MODE_PRIVATE).getPath());
		webSettings.setDatabasePath(getActivity().getDir("databases",
				Context.MODE_PRIVATE).getPath());

		webSettings.setGeolocationDatabasePath(getActivity().getDir(
				"geolocation", Context.MODE_PRIVATE).getPath());

		// Every request sends this fixed mobile user-agent string in place of the WebView default.
		String userAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 10_2 like Mac OS X) AppleWebKit/602.3.12 (KHTML, like Gecko) Mobile/14C92";
		webSettings.setUserAgentString(userAgent);

		mWebView.setDrawingCacheEnabled(true);
		// 拦截url
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only http and https navigations are tracked: the old page is copied into
				// snapshotView and the WebView is hidden behind a loading dialog until the script
				// reports jsLoaded; returning false lets the WebView load the URL itself.
				if (URLUtil.isNetworkUrl(url)) {
					currentPageUrl = url;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							captureWebViewSnapshot();
							mWebView.setVisibility(View.INVISIBLE);
							pageLoadingDialog.setMessage("加载中");
							pageLoadingDialog.show();
						}
					});
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				// Each finished page resets the stop flag and the start offset, then loads the
				// service script, or the asset copy when the service gave none, into the WebView.
				stopFlag = 0;
				startOffset = 0;
				if (injectedScript != null) {
					mWebView.loadUrl(injectedScript);
				} else {
					mWebView.loadUrl(fallbackScript);
				}
			}
		});

		// 页面js调用android
		mWebView.setWebChromeClient(new WebChromeClient() {
			/**
			 * 钩子脚本通过 window.prompt() 调用：message 为命令名，defaultValue 为参数
			 */
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				// Every branch confirms the result and the method returns true, so no prompt
				// dialog appears and the script always gets an answer; unknown commands get an
				// empty confirm.
				if (message.equals("getStop")) {
					result.confirm(String.valueOf(stopFlag));
				} else if (message.equals("palyUrl")) {
					// The payload is a JSON object with URL, DOMAIN and TITLE; a missing key or
					// bad JSON throws, nothing is played, and the prompt is still confirmed.
					try {
						JSONObject jsonObj = new JSONObject(defaultValue);
						String videoUrl = jsonObj.getString("URL");
						String videoDomain = jsonObj.getString("DOMAIN");
						String videoTitle = jsonObj.getString("TITLE");
						playVideo(videoUrl, videoDomain, videoTitle);
					} catch (Exception e) {
					}
					result.confirm();
				} else if (message.equals("jsLoaded")) { // js载入完成
					try {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pageLoadingDialog.dismiss();
								mWebView.setVisibility(View.VISIBLE);
							}
						});
					} catch (Exception e) {
					}
					result.confirm();
				} else if (message.equals("getVideoState")) { // 获取视频播放状态
					// A key that was never stored makes get return null, and unboxing it throws;
					// the catch leaves state at STATE_DEFAULT, so unknown videos read as 0.
					int state = STATE_DEFAULT;
					try {
						JSONObject jsonObj = new JSONObject(defaultValue);
						String videoDomain = jsonObj.getString("DOMAIN");
						String videoTitle = jsonObj.getString("TITLE");
						state = videoStates.get(videoDomain + videoTitle);
					} catch (Exception e) {
					}
					result.confirm(String.valueOf(state));
				} else if (message.equals("sendVideoInfo")) {
					try {
						// The payload is a JSON array; each entry whose IPLAY is above 0 and that
						// has a url is played in order, and a missing IPLAY makes Integer.valueOf
						// throw, which skips the rest of the array.
						JSONArray videoInfos = new JSONArray(defaultValue);
						for (int i = 0; i < videoInfos.length(); i++) {
							JSONObject videoInfo = (JSONObject) videoInfos
									.get(i);
							String videoTitle = getJsonString(videoInfo,
									"title");
							String videoUrl = getJsonString(videoInfo, "url");
							String sign = getJsonString(videoInfo, "sign");
							String flag = getJsonString(videoInfo, "IPLAY");
							int iplay = Integer.valueOf(flag);
							String videoDomain = getJsonString(videoInfo,
									"DOMAIN");
							if (sign != null) {
								// split treats sign as a regular expression, and the title keeps
								// the part before the first match; for example, title "Movie -
								// Site" with sign " - " becomes "Movie".
								String[] titleParts = videoTitle.split(sign);
								if (titleParts != null) {
									videoTitle = titleParts[0];
								}
							}
							// currentTitle is overwritten for every entry, even ones not played,
							// and playVideo sends and shows it.
							currentTitle = videoTitle;
							if (iplay > 0 && videoUrl != null) {
								playVideo(videoUrl, videoDomain, videoTitle);
							}
						}
					} catch (Exception e) {
					}
					result.confirm();
				} else {
					result.confirm();
				}
				return true;
			}

			/**
			 * 拦截js的confirm弹出框，不显示，按取消回答
			 */
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				result.cancel();
				return true;
			}

			@Override
			public Bitmap getDefaultVideoPoster() {
				// Placeholder that the WebView draws for a video element before playback starts,
				// decoded from drawable bl.
				return BitmapFactory.decodeResource(getActivity()
						.getResources(), R.drawable.bl);
			}
		});
		Intent intent = getActivity().getIntent();
		// Launch extras: the start URL, the more-mode flag, and the source label that picks the
		// title bar text, the report codes and the live or on-demand mode in playVideo.
		videoUrl = intent.getStringExtra("video_url");
		isMoreMode = intent.getBooleanExtra("is_more", false);
		jumpFrom = intent.getStringExtra("jump_from");
		// Read from preferences so a reopened page matches the last projected video until
		// playVideo overwrites it.
		isLive = prefs.getBoolean("isLive", false);
		titleBar.setInfoText(jumpFrom);
		// A missing or non-network URL is never loaded, which leaves the WebView blank.
		if (URLUtil.isNetworkUrl(videoUrl)) {
			mWebView.loadUrl(videoUrl);
		}
		controlPanel = new FloatToolBar(mContext, 0);
		// While the keyboard is up the floating tool bar is hidden, and the bar returns when the
		// keyboard goes only if the keyboard hid it.
		KeyboardHelper.observe((Activity) mContext,
				new KeyboardHelper.KeyboardListener() {
					@Override
					public void keyBoardShow(int height) {
						if (WebVideoShowPage.this.controlPanel.isShowing()) {
							WebVideoShowPage.this.controlPanel.hide();
							WebVideoShowPage.this.resumedAfterKeyboard = true;
						}
					}

					@Override
					public void keyBoardHide(int height) {
						if (!WebVideoShowPage.this.controlPanel.isShowing()
								&& WebVideoShowPage.this.resumedAfterKeyboard) {
							WebVideoShowPage.this.controlPanel.show();
							WebVideoShowPage.this.resumedAfterKeyboard = false;
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		this.controlPanel.onResume();
		// The playing key is reloaded from preferences so that the callback and videoStates use
		// the key written by the instance that started playback.
		playingDomain = prefs.getString("playingDomain", "");
		playingTitle = prefs.getString("playingTitle", "");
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
		super.onDestroy();
		// Raised before the WebView is destroyed so the getStop answer reports the page as
		// stopped.
		stopFlag = 1;
		// No timeout or re-query runs after the page is gone.
		destroyed = true;
		// A null token removes every pending message and Runnable, including the timeout, the
		// retries and the seek hint hiders.
		mHandler.removeCallbacksAndMessages(null);
		// Errors during teardown are swallowed, so onDestroy always completes.
		try {
			if (parentLayout != null) {
				parentLayout.removeView(mWebView);
			}
			mWebView.destroy();
			controlPanel.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Back first closes an open panel, the menu back to the bottom bar or the live panel back to
	 * the collapsed bar, then steps back through WebView history, then closes the activity; the
	 * key is always consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.menuLayout.getVisibility() == View.VISIBLE) {
				this.menuLayout.setVisibility(View.GONE);
				this.bottomBar.setVisibility(View.VISIBLE);
			} else if (this.liveLayout.getVisibility() == View.VISIBLE) {
				this.liveLayout.setVisibility(View.GONE);
				this.collapsedLayout.setVisibility(View.VISIBLE);
			} else {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					getActivity().finish();
				}
			}
			DensityUtil.reportAction(383313);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Drops the millisecond remainder and omits hours under one hour; hours are not padded: 65000
	 * gives 01:05 and 3725000 gives 3725 s, that is 1 h, 2 min, 5 s, so 1:02:05.
	 */
	public String formatTime(int msTime) {
		int totalSeconds = msTime / 1000;
		int hours = totalSeconds / 60 / 60;
		int minutes = (totalSeconds - (hours * 3600)) / 60;
		int seconds = totalSeconds - (hours * 3600) - (minutes * 60);
		DecimalFormat format = new DecimalFormat("00");
		String minuteFormat = format.format(minutes);
		String secondFormat = format.format(seconds);
		String formatTime;
		if (hours == 0) {
			formatTime = minuteFormat + ":" + secondFormat;
		} else {
			formatTime = Integer.toString(hours) + ":" + minuteFormat + ":"
					+ secondFormat;
		}
		return formatTime;
	}

	/**
	 * Every command goes to targetIp with tvCallback, so its result comes back through
	 * remoteMediaCmdResult.
	 */
	private void sendRemoteCmd(int cmd, int type, int curpos, String filePath,
			String keyWord, String info) {
		TVProjection.getTVProjection(mContext, tvCallback).doRemoteMediaCmd(targetIp, cmd, type, curpos, filePath,keyWord, info);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens the full menu and, if the WebView now shows another page, reloads the page the
		// video was projected from.
		case R.id.ft:
		case R.id.gp:
			vibrator.vibrate(30);
			menuLayout.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.GONE);
			if (!prefs.getString("webVideoUrl", "").equals(currentPageUrl)) {
				mWebView.loadUrl(prefs.getString("webVideoUrl", ""));
			}
			DensityUtil.reportAction(383319);
			DensityUtil.reportAction(383321);
			break;

		case R.id.gx:
			vibrator.vibrate(30);
			bottomBar.setVisibility(View.VISIBLE);
			menuLayout.setVisibility(View.GONE);
			DensityUtil.reportAction(383320);
			break;

		// Sends STOP with type 3 and then closes the page without waiting for a result.
		case R.id.gw:
		case R.id.hd:
			vibrator.vibrate(30);
			sendRemoteCmd(3003, 3, 0, null, null, "STOP");
			getActivity().finish();
			DensityUtil.reportAction(383322);
			break;

		// isPlaying flips locally without waiting for a result, and both play/pause icons change
		// together.
		case R.id.gr:
		case R.id.h6:
			vibrator.vibrate(30);
			if (isPlaying) {
				isPlaying = false;
				sendRemoteCmd(3002, 3, 0, null, null, "PAUSE");
				playPauseButton.setImageResource(R.drawable.e5);
				playPauseBottomButton.setImageResource(R.drawable.aa);
			} else {
				isPlaying = true;
				sendRemoteCmd(3010, 3, 0, null, null, "RESTART");
				playPauseButton.setImageResource(R.drawable.e6);
				playPauseBottomButton.setImageResource(R.drawable.ac);
			}
			break;

		case R.id.he:
			vibrator.vibrate(30);
			liveLayout.setVisibility(View.GONE);
			collapsedLayout.setVisibility(View.VISIBLE);
			DensityUtil.reportAction(383320);
			break;

		// When currentPlaying holds the label compared here, the tap opens another plugin page in
		// more mode and closes this one; otherwise it expands the live panel and reloads the
		// source page if the WebView has moved on.
		case R.id.bg:
		case R.id.hl:
			vibrator.vibrate(30);
			if (prefs.getString("currentPlaying", "").equals("CCTV")) {
				PluginIntent home = new PluginIntent(33292324);
				home.putExtra("is_more", true);
				PiInstance.getAFPInstance(508)
						.startPluginActivity(home, false);
				getActivity().finish();
			} else {
				liveLayout.setVisibility(View.VISIBLE);
				collapsedLayout.setVisibility(View.GONE);
				if (!prefs.getString("webVideoUrl", "").equals(currentPageUrl)) {
					mWebView.loadUrl(prefs.getString("webVideoUrl", ""));
				}
			}
			DensityUtil.reportAction(383319);
			DensityUtil.reportAction(383321);
			break;

		case R.id.h1:
		case R.id.hj:
			vibrator.vibrate(30);
			sendRemoteCmd(3005, 3, 0, null, null, "VOLUP");
			DensityUtil.reportAction(383323);
			break;

		case R.id.h2:
		case R.id.hk:
			vibrator.vibrate(30);
			sendRemoteCmd(3006, 3, 0, null, null, "VOLDOWN");
			DensityUtil.reportAction(383323);
			break;

		// Seeks 5000 ms past the seek bar position, capped at totalDuration: progress 118000 with
		// total 120000 gives 123000, which is sent as 120000; the hint shows for 300 ms and is not
		// posted again while it is visible.
		case R.id.h7:
			vibrator.vibrate(30);
			int currentPosition = seekBar.getProgress();
			int targetPosition = currentPosition + 5000;
			if (targetPosition < totalDuration) {
				sendRemoteCmd(3004, 0, targetPosition, null, null, "SEEKTO");
			} else {
				sendRemoteCmd(3004, 0, totalDuration, null, null, "SEEKTO");
			}
			if (seekForwardHint.getVisibility() != View.VISIBLE) {
				seekForwardHint.setVisibility(View.VISIBLE);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						seekForwardHint.setVisibility(View.INVISIBLE);
					}
				}, 300);
			}
			DensityUtil.reportAction(383324);
			break;

		// Seeks 5000 ms back with a floor of 0: progress 3000 gives -2000, which is sent as 0.
		case R.id.h4:
			vibrator.vibrate(30);
			int currPosition = seekBar.getProgress();
			int targetPost = currPosition - 5000;
			if (targetPost > 0) {
				sendRemoteCmd(3004, 0, targetPost, null, null, "SEEKTO");
			} else {
				sendRemoteCmd(3004, 0, 0, null, null, "SEEKTO");
			}
			if (seekBackHint.getVisibility() != View.VISIBLE) {
				seekBackHint.setVisibility(View.VISIBLE);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						seekBackHint.setVisibility(View.INVISIBLE);
					}
				}, 300);
			}
			DensityUtil.reportAction(383324);
			break;
		}
	}

	/**
	 * Reads the asset into a buffer sized by available() and decodes it with the platform default
	 * charset; on any error it returns the empty string, which onPageFinished then loads.
	 */
	private String loadPlayerScript() {
		String script = "";
		try {
			InputStream inputStream = PiCtDpad.getInstance().getPluginContext().getAssets()
					.open("web_video_player.js");
			int length = inputStream.available();
			byte[] bytes = new byte[length];
			inputStream.read(bytes);
			script = new String(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return script;
	}
	private void playVideo(String url, String domain, String title){
			try {
				if (url == null || url.length() <= 4
						|| url.substring(0, 4).compareToIgnoreCase("http") != 0) {
					return;
				}
				if (canPlayRemote) {
					totalDuration = -1;
					awaitingPlayResult = false;
					isPlaying = true;
					playingDomain = domain;
					playingTitle = title;
					videoStates.clear();
					videoStates.put(domain + title, STATE_DEFAULT);
					prefsEditor.putString("playingDomain", domain);
					prefsEditor.putString("playingTitle", title);
					// Only the two on-demand labels mark the video as not live; any other label
					// marks it live.
					if (jumpFrom.equals("优酷") || jumpFrom.equals("爱奇艺")) {
						prefsEditor.putBoolean("isLive", false);
						isLive = false;
					} else {
						prefsEditor.putBoolean("isLive", true);
						isLive = true;
					}
					// webVideoUrl is the page that the panel taps reload when the WebView has
					// navigated elsewhere.
					prefsEditor.putString("webVideoUrl", currentPageUrl);
					prefsEditor.putString("currentPlaying", jumpFrom);
					prefsEditor.commit();
					// The position is startOffset converted from seconds to ms, currentTitle goes
					// as the keyword, and the video URL goes as info.
					sendRemoteCmd(3001, 3, startOffset * 1000, domain, currentTitle, url);
					videoStates.put(playingDomain + playingTitle, STATE_PLAYING);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isLive) {
								WebVideoShowPage.this.controlPanel.hide();
								menuLayout.setVisibility(View.GONE);
								bottomBar.setVisibility(View.GONE);
								liveLayout.setVisibility(View.VISIBLE);
								collapsedLayout.setVisibility(View.GONE);
								expandTitleText.setText(currentTitle);
								liveSubtitleText.setText(currentTitle);
								liveTitleText.setVisibility(View.VISIBLE);
							} else {
								WebVideoShowPage.this.controlPanel.hide();
								menuLayout.setVisibility(View.VISIBLE);
								bottomBar.setVisibility(View.GONE);
								liveLayout.setVisibility(View.GONE);
								collapsedLayout.setVisibility(View.GONE);
								titleHintText.setText(currentTitle);
								titleText.setText(currentTitle);
								liveHintView.setVisibility(View.VISIBLE);
							}
						}
					});
				DensityUtil.reportAction(383316);
			} else {
				// While tvInstallState is still -1, no toast is shown.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (tvInstallState == 0) {
							Toast.makeText(mContext, "请更新电视端示例投屏助手后重试", Toast.LENGTH_LONG)
									.show();
						} else if (tvInstallState == 1) {
							Toast.makeText(mContext, "请安装或打开电视端示例投屏助手", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}
		} catch (Exception e) {
		}
	}	
	/**
	 * Returns the string form of the value, or null when the key is missing; a JSON null comes
	 * back as the string "null".
	 */
	private String getJsonString(JSONObject jsonObject, String key) {
		String value = null;
		try {
			value = jsonObject.get(key).toString();
		} catch (Exception e) {
		}
		return value;
	}
	/**
	 * Draws the view into an RGB_565 bitmap of its current size, shifted by its scroll offset so
	 * the visible area lands at the origin; a zero-size view makes createBitmap throw, which the
	 * caller swallows.
	 */
	private Bitmap captureView(View view) {
		Bitmap bitmap;
		if (view == null) {
			bitmap = null;
		} else {
			bitmap = Bitmap
					.createBitmap(view.getWidth(), view.getHeight(),
							Bitmap.Config.RGB_565);
			final Canvas canvas = new Canvas(bitmap);
			canvas.translate(-((float) view.getScrollX()), -((float) view
					.getScrollY()));
			view.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Keeps the last frame of the old page visible in snapshotView while navigation hides the
	 * WebView.
	 */
	private Bitmap captureWebViewSnapshot() {
		Bitmap localBitmap = null;
		try {
			localBitmap = captureView(mWebView);
			snapshotView.setImageBitmap(localBitmap);
		} catch (Exception ex) {
		}
		return localBitmap;
	}
	
	/**
	 * Tries three sources in order: the first comma-separated entry from the TV controller, the
	 * client connection's IP, then the saved device preference; the result is an empty string when
	 * all are empty, never null.
	 */
	private String getCurrentTvIp(){
		String tvIp = TVControler.getTVControler()
		.getCurrentTV();
		if (!TextUtils.isEmpty(tvIp)) {
			tvIp = tvIp.split(",")[0];
		}
		if (TextUtils.isEmpty(tvIp)) {
			tvIp = ClientManager.getInstance().getConnectedIp();
		}
		if (TextUtils.isEmpty(tvIp)) {
			tvIp = getActivity().getSharedPreferences(
					"deviceIp", Context.MODE_PRIVATE)
					.getString("device", "");
		}
		if (TextUtils.isEmpty(tvIp)) {
			tvIp = "";
		}
		return tvIp;
	}
}

/*
 * Shows a full-width bar docked at the bottom of the app's window. The bar shows whether a remote
 * client is connected. When projection results report playback, it swaps that remote panel for a
 * playing panel or a live panel. The constructor registers a connection listener and a message
 * listener on the ClientManager singleton, then inflates the bar, attaches it and sets its first
 * connection state. close() removes the window view and unregisters both listeners. Listener and
 * projection callbacks post their view work to mHandler on the main looper. Panel state is shared
 * through playState and the "webVideoData" preferences.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.util.BitmapBlur;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.netty.client.connector.ClientManager;
import com.netty.client.listener.ConnectionListener;
import com.netty.client.listener.MessageListener;
import com.netty.client.msg.ClientMessage;

import mars.tvcontroler.Native.ITVProjectionCallback;
import mars.tvcontroler.Native.TVControler;
import mars.tvcontroler.Native.TVProjection;
import mars.tvcontroler.Native.TVProjectionFactory;

import meri.pluginsdk.PluginIntent;

import tcs.ScreenUtil;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class FloatToolBar implements View.OnClickListener, ITVProjectionCallback {
	private Context mContext;

	private final String TAG = "FloatToolBar";
	private View toolBarView;
	/**
	 * False until initViews has found every view and attached the bar, and false again after
	 * close(). updateState returns early while it is false, so queued state changes do nothing
	 * after close().
	 */
	private boolean ready;
	/**
	 * Set only by close(). Once it is true, addWindowView no longer attaches anything.
	 */
	private boolean closed;
	private WindowManager windowManager;
	private ImageView shadowIcon;
	private FrameLayout rootLayout;

	private ActionListener actionListener;

	public interface ActionListener {
		void onFloatClick();
	}

	private RelativeLayout remoteLayout;
	private LinearLayout disconnectedLayout, connectedLayout;
	private ImageView statusIcon;
	private TextView statusText, deviceNameText;
	private ImageView connectedIcon;
	private Button connectButton;

	private RelativeLayout playingLayout;
	private ProgressBar progressBar;
	private ImageView pauseButton;
	private TextView pathText, infoText;
	private RelativeLayout openPlayerButton;

	private RelativeLayout liveLayout;
	private TextView currentTimeText, totalTimeText;
	private TextView titleText, subtitleText;
	private RelativeLayout liveEntry;
	/**
	 * Local pause toggle. It starts true, so the first tap on the pause button sends PAUSE.
	 * remoteMediaCmdResult also reads it to decide whether command 3023 resets the bar.
	 */
	private boolean playing = true;
	/**
	 * Taken from the first progress report only while it is still -1. onResume in mode 1 sets it
	 * to 0 instead.
	 */
	private int totalDuration = -1;

	private final TVControler tvController;
	/**
	 * 0 while the remote panel is shown, 1 for the live panel, 2 for the playing panel. These
	 * values come from the assignments in remoteMediaCmdResult and msgListener.
	 */
	private int playState = 0;
	/**
	 * Only mode 1 resets the panels and queries projection support in onResume.
	 */
	private final int mode;

	public FloatToolBar(Context context, int mode) {
		mContext = context;
		this.mode = mode;
		// "currentPlaying", "isLive", "webVideoUrl" and "CCTV_TITLE" are read from this file.
		playerPrefs = mContext.getSharedPreferences("webVideoData", Context.MODE_PRIVATE);
		prefsEditor = playerPrefs.edit();
		tvController = TVControler.getTVControler();

		// Field initializers run before the constructor body, so the listeners and mHandler
		// already exist here even though they are declared further down.
		ClientManager.getInstance().getConnectionDispatcher().addConnectionListener(stateListener);
		ClientManager.getInstance().getMessageDispatcher().addMessageListener(msgListener);

		initViews(context);
		// A non-empty connected address means state 1; an empty or null address means state 2. The
		// same test is repeated in onResume.
		if (!TextUtils.isEmpty(ClientManager.getInstance().getConnectedAddress())) {
			updateState(1);
		} else {
			updateState(2);
		}
	}

	/**
	 * Message types 2, 3, 4 and 9 all take the same path; every other type is ignored. The
	 * runnable runs on the main looper because it changes views.
	 */
	private MessageListener msgListener = new MessageListener() {
		@Override
		public void onMessage(ClientMessage clientMessage) {
			switch (clientMessage.messageType) {
			case 2:
			case 3:
			case 4:
			case 9:
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Because of this guard, STOP is sent and "currentPlaying" is cleared only
						// when a playback panel is showing. Repeated messages after the reset do
						// nothing more.
						if (playState != 0) {
							remoteLayout.setVisibility(View.VISIBLE);
							playingLayout.setVisibility(View.GONE);
							liveLayout.setVisibility(View.GONE);
							playState = 0;
						
							sendRemoteCmd(3003,
									3, 0, null, null, "STOP");
							
							prefsEditor.putString("currentPlaying", "");
							prefsEditor.commit();
						}
					}
				});

				break;
			}
		}
	};

	private ConnectionListener stateListener = new ConnectionListener() {
		@Override
		public void onConnect() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateState(1);
				}
			});
		}

		@Override
		public void onDisconnect() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateState(2);
				}
			});
		}

		// Unlike connect and disconnect, this callback checks the code before posting anything.
		@Override
		public void onError(int code) {
			// Only a lost connection is treated as a disconnect. Other codes leave the shown state
			// as it is.
			if (code == ClientManager.ERROR_CONNECTION_LOST) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						updateState(2);
					}
				});
			}
		}
	};

	private final int MSG_FADE_OUT = 104;
	private final int MSG_FADE_IN = 105;
	/**
	 * Bound to the main looper, so every runnable posted to it can touch views. It also carries
	 * the two fade messages. Other message codes fall through and are ignored.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_FADE_OUT:
						fadeOut();
						break;
					case MSG_FADE_IN:
						fadeIn();
						break;
					}
					return false;
				}
			});

	private boolean faded = false;

	private void initViews(Context context) {
		mContext = context;
		toolBarView = PiCtDpad.getResUtil().inflate(mContext, R.layout.p, null);
		// Decoding and blurring run off the main thread. The result is posted back to mHandler, so
		// the blurred background can appear after the bar is already on screen.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = BitmapBlur.blur(
						BitmapFactory.decodeResource(mContext.getResources(), R.drawable.a3), 1.0F, 7);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						toolBarView.setBackgroundDrawable(new BitmapDrawable(
								bitmap));
					}
				});
			}
		}).start();

		remoteLayout = (RelativeLayout) PluginResUtil.findView(toolBarView, R.id.b2);
		disconnectedLayout = (LinearLayout) PluginResUtil.findView(toolBarView, R.id.av);
		statusIcon = (ImageView) PluginResUtil.findView(toolBarView, R.id.aw);
		statusText = (TextView) PluginResUtil.findView(toolBarView, R.id.ax);
		connectedLayout = (LinearLayout) PluginResUtil.findView(toolBarView, R.id.ay);
		deviceNameText = (TextView) PluginResUtil.findView(toolBarView, R.id.az);
		connectedIcon = (ImageView) PluginResUtil.findView(toolBarView, R.id.b0);
		connectButton = (Button) PluginResUtil.findView(toolBarView, R.id.b1);

		remoteLayout.setOnClickListener(this);
		connectButton.setOnClickListener(this);

		playingLayout = (RelativeLayout) PluginResUtil.findView(toolBarView, R.id.b3);
		playingLayout.setOnClickListener(this);
		progressBar = (ProgressBar) PluginResUtil.findView(toolBarView, R.id.b4);
		pauseButton = (ImageView) PluginResUtil.findView(toolBarView, R.id.b5);
		pathText = (TextView) PluginResUtil.findView(toolBarView, R.id.b6);
		infoText = (TextView) PluginResUtil.findView(toolBarView, R.id.b7);
		currentTimeText = (TextView) PluginResUtil.findView(toolBarView, R.id.b9);
		totalTimeText = (TextView) PluginResUtil.findView(toolBarView, R.id.b_);
		openPlayerButton = (RelativeLayout) PluginResUtil.findView(toolBarView, R.id.ba);

		pauseButton.setOnClickListener(this);
		openPlayerButton.setOnClickListener(this);

		liveLayout = (RelativeLayout) PluginResUtil.findView(toolBarView, R.id.bd);
		liveLayout.setOnClickListener(this);
		titleText = (TextView) PluginResUtil.findView(toolBarView, R.id.be);
		subtitleText = (TextView) PluginResUtil.findView(toolBarView, R.id.bf);
		liveEntry = (RelativeLayout) PluginResUtil.findView(toolBarView, R.id.bg);
		liveEntry.setOnClickListener(this);

		shadowIcon = (ImageView) PluginResUtil.findView(toolBarView, R.id.ff);

		// ready is set only after the bar is attached, so a connection callback that arrives
		// during setup cannot reach views that are still null.
		addToWindow(context);
		ready = true;
	}

	/**
	 * 1 connected, 2 disconnected, 3 connecting, 4 connect success, 5 connect error.
	 */
	public void updateState(int state) {
		if (!ready) {
			return;
		}
		// This stops the animation that state 3 starts before any other state sets its icon. An
		// unknown state matches no case and only clears that animation.
		statusIcon.clearAnimation();
		switch (state) {
		case 1:
			disconnectedLayout.setVisibility(View.GONE);
			connectedLayout.setVisibility(View.VISIBLE);
			deviceNameText.setText("已连接: " + getDeviceName());
			connectButton.setVisibility(View.GONE);
			connectedIcon.setVisibility(View.VISIBLE);
			break;
		case 3:
			connectedLayout.setVisibility(View.GONE);
			disconnectedLayout.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.ag);
			Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.d);
			statusIcon.startAnimation(anim);
			statusText.setText("设备连接中...");
			connectedIcon.setVisibility(View.GONE);
			connectButton.setVisibility(View.GONE);
			DensityUtil.reportAction(383246);
			break;
		case 4:
			connectedLayout.setVisibility(View.GONE);
			disconnectedLayout.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.ah);
			statusText.setText("连接成功！");
			connectedIcon.setVisibility(View.GONE);
			connectButton.setVisibility(View.GONE);
			// After 3000 ms the success message gives way to state 1. Nothing cancels this delayed
			// call, so it fires even if another state was set in the meantime.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateState(1);
				}
			}, 3000);
			DensityUtil.reportAction(383247);
			break;
		case 5:
			connectedLayout.setVisibility(View.GONE);
			disconnectedLayout.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.af);
			statusText.setText("连接失败");
			connectedIcon.setVisibility(View.GONE);
			connectButton.setVisibility(View.GONE);
			// Likewise, the failure message falls back to state 2 after 3000 ms unless ready has
			// become false by then.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateState(2);
				}
			}, 3000);
			break;
		case 2:
			connectedLayout.setVisibility(View.GONE);
			disconnectedLayout.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.af);
			statusText.setText("设备未连接");
			connectedIcon.setVisibility(View.GONE);
			connectButton.setVisibility(View.VISIBLE);
			break;
		}
	}

	private String getDeviceName() {
		String devicesStr = tvController.getCurrentTV();
		if (devicesStr != null) {
			String[] devices = devicesStr.split(",");
			// getCurrentTV yields comma-separated fields. Field 1 is shown as the name here, and
			// field 0 is used as the address in getCurrentTvIp. With null, or no name field, the
			// fixed default name is shown.
			if (devices.length > 1)
				return devices[1];
		}
		return "我的设备";
	}


	private void addToWindow(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// The root FrameLayout holds the inflated bar at full width and 56 dp tall. The window
		// itself wraps that height.
		rootLayout = new FrameLayout(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				ScreenUtil.dip2px(mContext, 56.0F));
		rootLayout.setClickable(false);
		rootLayout.addView(toolBarView, lp);
		addWindowView(rootLayout, createLayoutParams());
	}

	private void addWindowView(View view,
			WindowManager.LayoutParams layoutParams) {
		// Any Throwable from addView is printed and swallowed. If the add fails, the object keeps
		// working with no visible bar.
		if (!closed)
			try {
				windowManager.addView(view, layoutParams);
			} catch (Throwable e) {
				e.printStackTrace();
			}

	}

	/**
	 * Builds an application-type window, RGBA_8888, anchored to the bottom and matching the
	 * parent's width.
	 */
	private WindowManager.LayoutParams createLayoutParams() {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.RGBA_8888;
		// The bar never takes key focus from the window behind it.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.BOTTOM;

		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		return layoutParams;
	}

	public void close() {
		// Clearing ready first makes updateState runnables that are already queued return early.
		// Errors from removeView, for example when the view was never added, are ignored so that
		// the listeners below are still removed.
		ready = false;
		closed = true;
		try {
			if (rootLayout != null) {
				windowManager.removeView(rootLayout);
			}
		} catch (Exception e) {
		}
		ClientManager.getInstance().getConnectionDispatcher().removeConnectionListener(stateListener);
		ClientManager.getInstance().getMessageDispatcher().removeMessageListener(msgListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The remote panel and the connect button notify the action listener first. They then open
		// one plugin page when a connected address exists and another when none does, and report a
		// different action code for each.
		case R.id.b2:
		case R.id.b1:
			if (actionListener != null) {
				actionListener.onFloatClick();
			}

			if (!TextUtils.isEmpty(ClientManager.getInstance().getConnectedAddress())) {
				PluginIntent intent = new PluginIntent(33292290);
				PiCtDpad.getPluginContext().startPluginActivity(intent, false);
				DensityUtil.reportAction(383244);
			} else {
				PluginIntent intent = new PluginIntent(33292293);
				PiCtDpad.getPluginContext().startPluginActivity(intent, false);
				DensityUtil.reportAction(383245);
			}
			break;
		// The open-player button and the playing panel open the web player page. They pass the
		// stored "webVideoUrl", or "" if none is stored.
		case R.id.ba:
		case R.id.b3:
			PluginIntent playerIntent = new PluginIntent(33292323);
			playerIntent.putExtra("video_url", playerPrefs.getString("webVideoUrl", ""));
			playerIntent.putExtra("is_more", true);
			PiInstance.getAFPInstance(508).startPluginActivity(playerIntent, false);
			break;
		case R.id.b5:
			// pause
			if (playing) {
				// The flag and icon change at once, without waiting for the TV to confirm. 3002 is
				// sent as PAUSE and 3010 as RESTART.
				playing = false;
				sendRemoteCmd(3002, 3,
						0, null, null, "PAUSE");
				pauseButton.setImageResource(R.drawable.aa);
			} else {
				playing = true;
				sendRemoteCmd(3010, 3, 0, null, null, "RESTART");
				pauseButton.setImageResource(R.drawable.ac);
			}
			break;
		case R.id.bg:
		case R.id.bd:
			// Only the exact value "CCTV" opens the other page. Any other value, including an
			// empty one, opens the web player with the stored URL.
			String currentPlaying = playerPrefs.getString("currentPlaying", "");
			if (currentPlaying.equals("CCTV")) {
				PluginIntent cctvIntent = new PluginIntent(33292324);
				cctvIntent.putExtra("is_more", true);
				PiInstance.getAFPInstance(508).startPluginActivity(cctvIntent, false);

			} else {
				PluginIntent webIntent = new PluginIntent(33292323);
				webIntent.putExtra("video_url", playerPrefs.getString("webVideoUrl", ""));
				webIntent.putExtra("is_more", true);
				PiInstance.getAFPInstance(508).startPluginActivity(webIntent, false);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * In mode 1 this resets the bar to the remote panel, resolves mediaSource and asks the
	 * projection whether that address can play remote media. Every mode then refreshes the
	 * connection state.
	 */
	public void onResume() {
		if (mode == 1) {
			totalDuration = 0;
			playState = 0;

			playingLayout.setVisibility(View.GONE);
			liveLayout.setVisibility(View.GONE);
			remoteLayout.setVisibility(View.VISIBLE);

				// mediaSource is null until this line runs, and sendRemoteCmd passes whatever it
				// holds to the projection.
				mediaSource = getCurrentTvIp();
				TVProjectionFactory.getTVProjection(mContext, this)
						.canPlayRemoteMedia(mediaSource);
				TVProjectionFactory.getTVProjection(mContext, this)
						.setCallBack(this);

		}
		if (!TextUtils.isEmpty(ClientManager.getInstance().getConnectedAddress())) {
			updateState(1);
		} else {
			updateState(2);
		}
	}

	private String mediaSource;

	private void fadeOut() {
		faded = true;
		// Fades to 30% opacity over 300 ms. fillAfter keeps the bar at that opacity once the
		// animation ends.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.3f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		toolBarView.startAnimation(alphaAnimation);
	}

	private void fadeIn() {
		// This returns unless fadeOut ran first, so fadeIn only reverses an earlier fade.
		if (!faded)
			return;
		faded = false;
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		toolBarView.startAnimation(alphaAnimation);
	}

	@Override
	public void canPlayRemoteMediaResult(String IP, boolean isSupported, int code) {
	}

	@Override
	public void remoteMediaCmdResult(Bundle bundle) {
		try {
			// Missing keys read as -1, or null for FILEPATH. A null bundle throws, and the empty
			// catch below swallows it.
			final int cmd = bundle.getInt("CMD", -1);
			int type = bundle.getInt("TYPE", -1);
			final String strPath =  bundle.getString("FILEPATH");
			final int curPos = bundle.getInt("CURPOS", -1);
			final int total = bundle.getInt("TOTAL", -1);

			// Only type 3 results reach the view code. Everything else is dropped before anything
			// is posted.
			if (type != 3)
				return;

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// For 3021 the panel content is filled according to the "currentPlaying"
					// source. If the remote panel is still shown, the bar then switches to the
					// live or playing panel and stops. If a panel is already shown, the reset test
					// below returns, because 3021 is none of the reset commands.
					if (cmd == 3021) {
						if (playerPrefs
								.getString("currentPlaying", "")
								.equals("CCTV")) {
							titleText.setText(playerPrefs.getString(
									"CCTV_TITLE", "央视直播"));
						} else if (playerPrefs
								.getString("currentPlaying", "")
								.equals("虎牙直播")) {
							titleText.setText(strPath);
						} else if (playerPrefs
								.getString("currentPlaying", "")
								.equals("优酷") || playerPrefs
								.getString("currentPlaying", "")
								.equals("爱奇艺")) {
							// Progress updates only when both values arrived. For example, curPos
							// 65 and total 300 set the bar to 65 of a maximum of 300, and both
							// texts come from DensityUtil.formatTime.
							if (curPos != -1 && total != -1) {
								String current = DensityUtil.formatTime(curPos);
								String strTotal = DensityUtil.formatTime(total);
								if (totalDuration == -1)
									totalDuration = total;
								progressBar.setMax(total);
								progressBar.setProgress(curPos);
								currentTimeText.setText(current);
								totalTimeText.setText("/"
										+ strTotal);

								pathText.setText(strPath);
							}
						} else {
							// An empty source leaves the bar unchanged. An unrecognized non-empty
							// source skips the content update but still switches panels.
							if (TextUtils.isEmpty(playerPrefs
									.getString("currentPlaying", ""))) {
								return;
							}
						}
						if (playState == 0) {
							if (playerPrefs.getBoolean("isLive", false)) {
								remoteLayout.setVisibility(View.GONE);
								playingLayout.setVisibility(View.GONE);
								liveLayout.setVisibility(View.VISIBLE);
								playState = 1;
							} else {
								remoteLayout.setVisibility(View.GONE);
								liveLayout.setVisibility(View.GONE);
								playingLayout.setVisibility(View.VISIBLE);
								playState = 2;
							}
							return;
						}
					}
					// only stop, end, and pause of live or playing video reset the bar
					if ((cmd != 3024)
							&& (cmd != 3666)
							&& ((!playerPrefs.getBoolean("isLive", false)) || (cmd != 3023))
							&& ((!playing) || (cmd != 3023))) {
						return;
					}
					if (playState != 0) {
						playingLayout.setVisibility(View.GONE);
						liveLayout.setVisibility(View.GONE);
						remoteLayout.setVisibility(View.VISIBLE);
						playState = 0;
					}
					// 3666 always reports 383318. It reports one more code only for the four
					// listed sources.
					if (cmd == 3666) {
						DensityUtil.reportAction(383318);
						String currentPlaying = playerPrefs
								.getString("currentPlaying", "");
						if (currentPlaying.equals("优酷")) {
							DensityUtil.reportAction(383329);
						} else if (currentPlaying.equals("爱奇艺")) {
							DensityUtil.reportAction(383327);
						} else if (currentPlaying.equals("虎牙直播")) {
							DensityUtil.reportAction(383333);
						} else if (currentPlaying.equals("CCTV")) {
							DensityUtil.reportAction(383331);
						}
					}
					
					// Every command that gets past the reset test clears "currentPlaying", even if
					// the remote panel was already shown.
					prefsEditor.putString("currentPlaying", "");
					prefsEditor.commit();
				}
			});
			return;
		} catch (Exception e) {
		}
	}

	private void sendRemoteCmd(int cmd, int type, int seekidx, String url,
			String mediaExt, String playName) {
		// The command goes to mediaSource, the address resolved in onResume. All the other
		// arguments are passed through unchanged.
		TVProjection.getTVProjection(mContext, this).doRemoteMediaCmd(mediaSource,
				cmd, type, seekidx, url, mediaExt, playName);
	}


	public void setActionListener(ActionListener actionListener) {
		// A null argument is ignored, so the previous listener stays and cannot be cleared this
		// way.
		if (null != actionListener) {
			this.actionListener = actionListener;
		}
	}

	public void hide() {
		// Only the inflated bar's visibility changes; the root stays attached to the window.
		// isShowing reads this same visibility.
		toolBarView.setVisibility(View.GONE);
	}

	public void show() {
		toolBarView.setVisibility(View.VISIBLE);
	}

	public boolean isShowing() {
		return toolBarView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Tries field 0 of getCurrentTV first, then the connected address, then "device" in the
	 * "deviceIp" preferences. For example, "a,b" gives "a", while ",b" gives an empty field 0 and
	 * falls through to the next source.
	 */
	private String getCurrentTvIp() {
		String curTV = TVControler.getTVControler().getCurrentTV();

		if (!TextUtils.isEmpty(curTV)) {
			curTV = curTV.split(",")[0];
		}

		if (TextUtils.isEmpty(curTV)) {
			curTV = ClientManager.getInstance().getConnectedAddress();
		}

		if (TextUtils.isEmpty(curTV)) {
			curTV = mContext.getSharedPreferences("deviceIp", Context.MODE_PRIVATE).getString(
					"device", "");
		}

		// The result is never null; when no source has a value it is "".
		return TextUtils.isEmpty(curTV) ? "" : curTV;
	}

	/**
	 * Both preference fields are assigned in the constructor before initViews runs.
	 */
	private SharedPreferences playerPrefs;
	private SharedPreferences.Editor prefsEditor;
}

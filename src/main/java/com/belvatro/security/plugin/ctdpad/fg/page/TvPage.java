/*
 * Runs the apps tab of a TV remote-control page. It shows an auto-rotating banner gallery filled
 * from a network request, shortcut tiles that open other plugin pages, and a grid of the apps
 * installed on the connected TV. onCreate wires everything, then onResume reads the static
 * TvControlPage.pageType to decide whether to connect, select a device or just refresh, and resets
 * it to -1. When connecting fails, TVControler is used step by step: start the TV-side service,
 * launch its activity, download and install the companion APK, then connect again. Network and
 * controller callbacks reach the UI through mHandler and bannerHandler messages, and banner data
 * shared between threads is guarded by bannerLock.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.framework.network.RequestException;
import com.belvatro.framework.network.RequestManager;
import com.belvatro.framework.network.SCRequest;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.bannergallery.BannerAdapter;
import com.belvatro.security.plugin.ctdpad.bannergallery.BannerItem;
import com.belvatro.security.plugin.ctdpad.bannergallery.SingleFlingGallery;
import com.belvatro.security.plugin.ctdpad.callbacks.PositionListener;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.download.DownloadCallback;
import com.belvatro.security.plugin.ctdpad.download.DownloadService;
import com.belvatro.security.plugin.ctdpad.feature.model.BannerModel;
import com.belvatro.security.plugin.ctdpad.feature.model.LocalAppItem;
import com.belvatro.security.plugin.ctdpad.feature.model.TvBanner;
import com.belvatro.security.plugin.ctdpad.feature.model.TvBannerBean;
import com.belvatro.security.plugin.ctdpad.fg.view.BaseView;
import com.belvatro.security.plugin.ctdpad.fg.view.CustomInputView;
import com.belvatro.security.plugin.ctdpad.fg.view.CustomScrollView;
import com.belvatro.security.plugin.ctdpad.fg.view.TvGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import com.netty.client.connector.ClientManager;
import com.netty.client.listener.ConnectionListener;
import com.netty.client.listener.MessageListener;
import com.netty.client.msg.AppInfoList;
import com.netty.client.msg.AppInfoList.AppItem;
import com.netty.client.msg.ClientMessage;

import com.tencent.qqpimsecure.model.ApkLinkItem;

import mars.tvcontroler.Native.ITVControlerCallbak;
import mars.tvcontroler.Native.TVControler;

import meri.pluginsdk.PluginIntent;

import tcs.DensityUtil;
import tcs.ImageLoader;
import tcs.ImageRequest;
import tcs.ImageTarget;
import tcs.ListItem;
import tcs.PageCallback;
import tcs.StatisticsUtil;
import tcs.TabInfo;
import tcs.UiHandler;

import tmsdk.common.TMSService;

import uilib.components.QLoadingView;
import uilib.components.QTextView;

public class TvPage extends BaseView {
	
	private uilib.components.list.ItemListAdapter adapter;
	private TvGridView gridView;
	private QLoadingView loadingView;
	private RelativeLayout disconnectedView;
	/**
	 * Apps reported by the TV, newest install first; grid click positions index straight into this
	 * list, so it must match what the adapter shows.
	 */
	private List<ListItem> apps;
	private CustomScrollView scrollView;
	/**
	 * Device key seen at the last resume or selection; onResume compares the connected device
	 * against it to decide whether the app list needs reloading.
	 */
	private String lastConnectionKey = "";
	private PositionListener pageListener;

	private Vibrator vibrator;
	/**
	 * Set when an install reports success; from the 6th to the 50th failed activity start it picks
	 * restarting the service over downloading the APK again.
	 */
	private boolean tvManagerInstalled = false;
	/**
	 * Counts failed activity-start results; reset with the other retry state when pageType 4
	 * selects a device.
	 */
	private int startServiceAttempts = 0;
	/**
	 * Only the first connection error after a reset goes to the start-service path; later errors
	 * reconnect instead.
	 */
	private boolean firstConnectAttempt = true;
	/**
	 * Reconnects made after the first error; at 100 the page gives up and shows the disconnected
	 * view.
	 */
	private int reconnectCount = 0;
	
	private TVControler tvControler;
	private MessageListener appListListener;
	/**
	 * Builds the image loader used for banner bitmaps; views are looked up later in onCreate, so
	 * no view field can be used before onCreate runs.
	 */
	public TvPage(Activity activity, PageCallback layoutHolder) {
		super(activity);
		this.layoutHolder = layoutHolder;
		imageLoader = new ImageLoader.Builder(this.activity).build();
	}
	
    private SingleFlingGallery gallery;
    private LinearLayout indicatorLayout;

    private List<BannerItem> banners = new ArrayList<BannerItem>();
    private BannerAdapter bannerAdapter;
    /**
     * True while a finger is on the gallery or the page is paused; showNextBanner does not advance
     * while it is set.
     */
    private boolean touchingGallery = false;
    /**
     * Time of the last lift or cancel on the gallery; scheduleNextBanner uses it to lengthen the
     * pause after a swipe and then resets it to 0.
     */
    private long lastTouchTime;
    /**
     * Middle of the int range, so the gallery can scroll a very long way in both directions;
     * positions are mapped back to real banners with modulo banners.size().
     */
    private final int bannerBase = Integer.MAX_VALUE / 2;
    private BannerItem currentBanner;
    /**
     * Seeds the gallery with one placeholder banner holding the default image, so something shows
     * before the network answers. It then wires selection, click and touch handling and jumps to
     * an aligned middle position.
     */
    private void initBanners() {
        gallery = (SingleFlingGallery) findViewById(R.id.et);
        indicatorLayout = (LinearLayout) findViewById(R.id.eu);
        banners.add(new BannerItem(new BannerModel(), getDefaultBannerImage()));
        bannerAdapter = new BannerAdapter(activity, banners);
        gallery.setAdapter(bannerAdapter);
        gallery.setSensitivity(0.4F);
        gallery.setSpacing(0);
        gallery.setOnItemClickListener(bannerClickListener);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                if (banners.size() == 0) {
                    return;
                }
                // Gallery positions are virtual; with 4 banners, position 1073741821 maps to
                // banner 1.
                position = position % banners.size();
                if (!indicatorLayout.isShown()) {
                    indicatorLayout.setVisibility(View.VISIBLE);
                }
                gallery.setTag("no_measure");
                updateIndicator(activity, indicatorLayout, position,
                        banners.size());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (banners.size() > 1) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                        touchingGallery = true;
                        // While dragging, the enclosing layout is told not to intercept, so
                        // horizontal swipes reach the gallery instead of the outer container.
                        layoutHolder.disableInterceptTouchEvent(true);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        touchingGallery = false;
                        layoutHolder.disableInterceptTouchEvent(false);
                        // Recorded so the next automatic advance waits a full 4 seconds from this
                        // lift.
                        lastTouchTime = System.currentTimeMillis();
                    }
                } else {
                    layoutHolder.disableInterceptTouchEvent(false);
                }
                // Returning false lets the gallery still handle the event for its own flinging and
                // clicks.
                return false;
            }
        });
        final int length = banners.size();
        if (length != 0) {
            // Aligns the start to a multiple of the count so it maps to banner 0: with 4 banners,
            // 1073741823 % 4 is 3, so start is 1073741820, and 1073741820 % 4 is 0.
            int start = bannerBase - (bannerBase % length);
            gallery.setSelection(start);
        }
    }

    private Drawable getDefaultBannerImage() {
        return PiCtDpad.getPluginResUtil().getDrawable(R.drawable.cr);
    }

    /**
     * Acts on the clicked banner's action code. 0 opens a plugin page with the content as
     * banner_url, and 2 opens a page for the TV app package given as content. 1 asks plugin 151 to
     * download the content URL, or, when 151 is unavailable, calls plugin 161 asynchronously with
     * 151 as an argument. Other codes do nothing.
     */
    private AdapterView.OnItemClickListener bannerClickListener = new AdapterView.OnItemClickListener() {
        private BannerModel model;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Same modulo mapping as the selection listener; the statistics below are also keyed
            // by this mapped index.
            position = position % banners.size();
            currentBanner = banners.get(position);
            if (currentBanner != null) {
                model = currentBanner.getModel();
                if (model != null) {
                    switch (Integer.valueOf(model.getAction())) {
                        case 0: {
                                PluginIntent pluginIntent = new PluginIntent(33292291);
                                pluginIntent.putExtra("banner_url", model.getContent());
                                PiInstance.getAFPInstance(508).startPluginPage(pluginIntent, false);
                            }
                            break;
                        case 1:
                            if (PiCtDpad.getInstance().isPluginAvailable(151)) {
                                ApkLinkItem apkLinkItem = new ApkLinkItem();
                                apkLinkItem.setRunType(0);
                                apkLinkItem.setUrl(model.getContent());
                                apkLinkItem.setDownloadType(0);
                                // The keys and values in this bundle are the request format plugin
                                // 151 reads; they are passed through unchanged.
                                Bundle bundle = new Bundle();
                                bundle.putInt("todo", 9895944);
                                bundle.putByteArray("EB3ILA", ApkLinkItem.toByteArray(apkLinkItem));
                                bundle.putInt("VK+MQg", 4000100);
                                bundle.putInt("l2zeJw", 0);
                                bundle.putBoolean("5BsJGA", false);
                                bundle.putBoolean("Ct422g", false);
                                bundle.putBoolean("fhGfCg", false);
                                Bundle bundle2 = new Bundle();
                                PiCtDpad.getInstance().callPlugin(151, bundle, bundle2);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("todo", 10551297);
                                bundle.putInt("SrT10A", 151);
                                PiCtDpad.getInstance().callPluginAsync(161, bundle, null);
                            }
                            break;
                        case 2:
                            PluginIntent pluginIntent = new PluginIntent(33292310);
                            pluginIntent.putExtra("tv_app_pkg_name", model.getContent());
                            PiInstance.getAFPInstance(508).startPluginPage(pluginIntent, false);
                            break;
                        default:
                            break;
                    }

                }
            }
            // Reported after the action, by mapped index; banners past the fourth produce no
            // statistic.
            switch (position) {
                case 0:
                    StatisticsUtil.report(PiInstance.getPluginContext(508), 383258, 4);
                    break;
                case 1:
                    StatisticsUtil.report(PiInstance.getPluginContext(508), 383259, 4);
                    break;
                case 2:
                    StatisticsUtil.report(PiInstance.getPluginContext(508), 383260, 4);
                    break;
                case 3:
                    StatisticsUtil.report(PiInstance.getPluginContext(508), 383261, 4);
                    break;
            }
        }
    };

    /**
     * Draws one dot per banner and highlights the one at cur. Dots are rebuilt only when the child
     * count differs from size; otherwise the existing ImageViews get new backgrounds in place.
     */
    private void updateIndicator(Context context, LinearLayout layout,
            int cur, int size) {
        if (layout != null && cur <= size) {
            if (!layout.isShown()) {
                layout.setVisibility(View.VISIBLE);
            }
            // Going from the single placeholder to 3 loaded banners gives 1 != 3, so the old dot
            // is removed and three new ones are added.
            boolean addChild = layout.getChildCount() != size;
            LinearLayout.LayoutParams params = null;

            if (addChild) {
                layout.removeAllViews();
                params = new LinearLayout.LayoutParams(
                        DensityUtil.dipToPx(context, 6.0F), DensityUtil.dipToPx(
                                context, 6.0F));
                // Each dot is 6dp square; the 9dp margin goes below it, and half of it, rounded
                // down in pixels, goes on the other three sides.
                int margin = DensityUtil.dipToPx(context, 9.0F);
                params.bottomMargin = margin;
                params.topMargin = margin / 2;
                params.leftMargin = margin / 2;
                params.rightMargin = margin / 2;
            }
            for (int i = 0; i < size; i++) {
                ImageView imageView = null;
                if (addChild) {
                    imageView = new ImageView(context);
                    layout.addView(imageView, params);
                } else {
                    imageView = (ImageView) layout.getChildAt(i);
                }
                if (i == cur) {
                    imageView.setBackgroundDrawable(PiCtDpad.getPluginResUtil().getDrawable(R.drawable.c5));
                } else {
                    imageView.setBackgroundDrawable(PiCtDpad.getPluginResUtil().getDrawable(R.drawable.c4));
                }
            }
        }
    }

    /**
     * Steps forward one item with animation; because positions are virtual, moving past the last
     * banner wraps to the first through the modulo mapping.
     */
    private void showNextBanner() {
        if (gallery.isShown() && !touchingGallery) {
            gallery.setSelection(gallery.getSelectedItemPosition() + 1, true);
        }
    }

    /**
     * Schedules the next banner switch; returns false when the gallery was touched within the last 4 seconds.
     */
    private boolean scheduleNextBanner() {
        boolean result = true;
        Message msg = bannerHandler.obtainMessage(msgNextBanner);
        long now = System.currentTimeMillis();
        long diff = now - lastTouchTime;
        // A lift 1500 ms ago gives a delay of 2500 ms and returns false, so the handler skips this
        // advance; lastTouchTime is cleared so the next cycle waits the full 4000 ms.
        if (lastTouchTime != 0 && diff < 4000) {
            lastTouchTime = 0;
            bannerHandler.sendMessageDelayed(msg, 4000 - diff);
            result = false;
        } else {
            bannerHandler.sendMessageDelayed(msg, 4000);
        }
        return result;
    }
    
    /**
     * Starts one asynchronous load per banner with an image URL, from last to first. Each finished
     * load replaces that item's default drawable, republishes the banner list and resets the
     * indicator to the aligned start. A failed load leaves the default image in place.
     */
    private void loadBannerImages(List<BannerItem> bannerItems) {
        for (int i = bannerItems.size() - 1; i >= 0; i--) {
            final BannerItem bannerItem = bannerItems.get(i);
            BannerModel model = bannerItem.getModel();
            if (model == null || model.getImageUrl() == null) {
                continue;
            }

            ImageRequest creator = imageLoader.load(Uri.parse(model.getImageUrl()));
            creator.resize(-1, -1);
            creator.into(new ImageTarget() {
                public void onPrepareLoad(Drawable placeholder) {
                }

                public void onBitmapLoaded(Bitmap bitmap) {
                    bannerItem.setDrawable(new BitmapDrawable(bitmap));
                    // Every loaded bitmap triggers a full republish, so with three banners the
                    // adapter is refreshed three times as the images arrive.
                    sendBannerUpdate();
                    final int size = bannerList.size();
                    if (size != 0) {
                        Message msg = bannerHandler.obtainMessage(msgIndicatorUpdate);
                        // Same alignment as in initBanners, so the indicator highlights banner 0
                        // after each refresh.
                        msg.arg1 = bannerBase - (bannerBase % size);
                        bannerHandler.sendMessage(msg);
                    }
                }

                public void onBitmapFailed(Drawable placeholder) {
                }
            }, true);
        }
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		ClientManager.getInstance().getMessenger().addMessageListener(appListListener = new MessageListener() {

			@Override
			public void onMessage(ClientMessage message) {
				// Type 5 is the only message handled here, and its payload is treated as an
				// AppInfoList.
				switch (message.messageType) {
				
				case 5:
					AppInfoList appInfoList = (AppInfoList) message;
					List<AppItem> appItems = appInfoList.getApps();
					// The list is replaced, not merged, so apps removed on the TV disappear on the
					// next update.
					TvPage.this.apps.clear();
					for (int i = 0; i < appItems.size(); i++) {
						AppItem app = appItems.get(i);
						LocalAppItem localAppItem = new LocalAppItem(app.appName, app.packageName, app.signature,app.firstInstallTime);
						TvPage.this.apps.add(localAppItem);
					}
					// newest installed apps first
					Collections.sort(TvPage.this.apps,new Comparator() {
						
						@Override
						public int compare(Object o1, Object o2) {
							return compareByInstallTime((ListItem)o1,(ListItem)o2);
						}
						
						
						// Negative when o1 was installed later, so the newer app sorts first;
						// times 200 and 100 give -1, and equal times give 0.
						public int compareByInstallTime(ListItem o1, ListItem o2) {
							int flag = 0;
							if (((LocalAppItem) o1).getFirstInstallTime() > ((LocalAppItem) o2)
									.getFirstInstallTime()) {
								flag = -1;
							} else if (((LocalAppItem) o1).getFirstInstallTime() < ((LocalAppItem) o2)
									.getFirstInstallTime()) {
								flag = 1;
							}
							return flag;
						}
					});
					// The sort runs on the listener's thread; the UI refresh is handed to mHandler
					// as a message.
					Message msg = mHandler.obtainMessage(MSG_TV_LIST_UPDATE_UI);
					mHandler.sendMessage(msg);
					break;
				default:
					break;
				}
			}
		});
		tvControler=TVControler.getTVControler();
		tvControler.setCallBack(new ITVControlerCallbak() {
			// On success, marks the companion installed, starts its service so the connect path
			// can go on, and reports install time in seconds. On failure, closes the progress
			// dialog, shows a toast and opens plugin page 33292293. The downloaded file is deleted
			// in both cases.
			public void installResult(String file, int result) {
				long installEndTime = System.currentTimeMillis();
				if (result == 0) {
					tvManagerInstalled = true;
					tvControler.doStartService("com.tencent.tvmanager", "com.tencent.tvmanager.netty.TvCommondService");
					StatisticsUtil.report(PiInstance.getPluginContext(508), 383189, 4);
					// Whole seconds by integer division: a 12700 ms install reports "12".
					StatisticsUtil.reportValue(PiInstance.getPluginContext(508), 383191, ""+(installEndTime-installStartTime)/1000, 4);
					File file_temp=new File(file);
					if (file_temp!=null&&file_temp.exists()) {
						file_temp.delete();
					}
				} else {
					installDialog.dismiss();
					Toast.makeText(activity, "安装失败", Toast.LENGTH_SHORT).show();
					PiInstance.getAFPInstance(508).startPluginPage(new PluginIntent(33292293), false);
					StatisticsUtil.report(PiInstance.getPluginContext(508), 383190, 4);
					File file_temp=new File(file);
					if (file_temp!=null&&file_temp.exists()) {
						file_temp.delete();
					}
				}
			}

			// A successful activity start leads straight to a connection attempt; failures go
			// through the retry ladder below.
			public void startActivityResult(String deviceIp, String name, int result) {
				if (result == 0) {
					// The current TV is a comma-separated string whose first field is used as the
					// connection address.
					String[] currentTVDevice = tvControler.getCurrentTV().split(",");
					String device = currentTVDevice[0];
					ClientManager.getInstance().connect(device);
					StatisticsUtil.report(PiInstance.getPluginContext(508), 383192, 4);
				} else {
					// Retry ladder by attempt count. Attempts 1 to 5 restart the service. Attempts
					// 6 to 50 download the APK if no install has succeeded, otherwise restart the
					// service. From 51 on, the dialog closes and plugin page 33292293 opens.
					startServiceAttempts++;
					if (startServiceAttempts <= 5) {
						tvControler.doStartService("com.tencent.tvmanager", "com.tencent.tvmanager.netty.TvCommondService");
					} else if (startServiceAttempts > 5 && startServiceAttempts <= 50) {
						if (!tvManagerInstalled) {
							mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_APP));
						} else {
							tvControler.doStartService("com.tencent.tvmanager", "com.tencent.tvmanager.netty.TvCommondService");
						}
					} else {
						installDialog.dismiss();
						PiInstance.getAFPInstance(508).startPluginPage(new PluginIntent(33292293), false);
					}
				}

			}

			public void offlineTVDevice(String deviceIp) {

			}

			public void foundTVDevice(String deviceDesc, String deviceVersion, String dmr, String deviceName, String deviceIp, boolean needCode, int selectState) {

			}

			public void foundTVReport() {

			}

			public void renameTVDevice(String deviceIp, String oldName, String newName, String deviceDesc, String deviceVersion, boolean needCode, int selectState) {

			}

			// If the service started, connects to the current TV; otherwise launches the app's
			// activity, whose result arrives in startActivityResult.
			public void startServiceResult(String deviceIp, String name, int result) {
				if (result == 0) {
					String[] currentTVDevice = tvControler.getCurrentTV().split(",");
					String device = currentTVDevice[0];
					ClientManager.getInstance().connect(device);
				} else {
					tvControler.doStartActivity("com.tencent.tvmanager", "com.tencent.tvmanager.modulemain.activity.SplashActivity");
				}
			}
			
		});
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		loadingView = (QLoadingView) findViewById(R.id.b);
		scrollView = (CustomScrollView) findViewById(R.id.es);
		scrollView.setCustomScrollViewListener(new CustomScrollView.ScrollListener() {
			
			@Override
			public void onScrollStop() {
				if (scrollListener != null) {
					Listener listener = scrollListener;
				}
			}
			
			@Override
			public void onScrollStart() {
				if (scrollListener != null) {
					Listener listener = scrollListener;
				}
			}
		});
		disconnectedView = (RelativeLayout) findViewById(R.id.c);
		QTextView disConnectTextView=(QTextView)findViewById(R.id.e);
		String text="设备未连接，点击连接";
		SpannableString stringBuilder=new SpannableString(text);
		
		ForegroundColorSpan colorSpan=new ForegroundColorSpan(Color.BLUE);
		// Colours characters 6 to 9, the last four of the ten-character prompt, and leaves the
		// start plain.
		stringBuilder.setSpan(colorSpan, 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		disConnectTextView.setText(stringBuilder);
		disConnectTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PiInstance.getAFPInstance(508).startPluginPage(new PluginIntent(33292293), false);
				
			}
		});
		
		// Each tile opens a plugin page and reports a statistic; none of them checks the
		// connection state here.
		LinearLayout tvLayout = (LinearLayout) findViewById(R.id.ev);
		tvLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PiInstance.getAFPInstance(508).startPluginPage(new PluginIntent(33292306), false);
				StatisticsUtil.report(PiInstance.getPluginContext(508), 383254, 4);
			}
		});
		LinearLayout videoLinearLayout = (LinearLayout) findViewById(R.id.ey);
		videoLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PiInstance.getAFPInstance(508).startPluginPage(new PluginIntent(33292294), false);
				StatisticsUtil.report(PiInstance.getPluginContext(508), 383255, 4);
			}
		});
		LinearLayout inputLayout = (LinearLayout) findViewById(R.id.f1);
		inputLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PiInstance.getAFPInstance(508).startPluginPage(new PluginIntent(33292304), false);
				StatisticsUtil.report(PiInstance.getPluginContext(508), 383256, 4);
			}
		});
		uilib.components.list.ItemViewExtension extension = getExtensionImpl();
		gridView = (TvGridView) findViewById(R.id.f4);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Short 30 ms vibration as tap feedback before the launch request goes to the TV.
				vibrator.vibrate(30);
				// The position indexes apps directly, which relies on the adapter holding the same
				// list in the same order.
				LocalAppItem app = (LocalAppItem) TvPage.this.apps.get(position);
				ClientManager.getInstance().getMessenger().startApp(app.getPackageName());
				StatisticsUtil.report(PiInstance.getPluginContext(508), 383257, 4);
				StatisticsUtil.report(PiInstance.getPluginContext(508), 383207, 4);
			}
		});
		gridView.setFocusable(false);
		// The adapter starts with no data; onLoadError supplies apps.
		adapter = new uilib.components.list.ItemListAdapter(activity, null, extension);
		gridView.setAdapter(adapter);
		apps = new ArrayList<>();
		// The download and install dialogs cannot be dismissed by the user; the callbacks close
		// them.
		downloadDialog.setCancelable(false);
		installDialog.setCancelable(false);
		codeDialog.setCancelable(true);
		StatisticsUtil.report(PiInstance.getPluginContext(508), 383197, 4);
		// initBanners must run before requestBanners, because the response path ends in
		// bannerHandler, which uses the adapter created there.
		initBanners();
		requestBanners();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		touchingGallery = false;
		// Restarts the auto-advance chain that onPause stopped.
		scheduleNextBanner();
		if (TvControlPage.pageType == 1) {
			pageListener.onPositionChanged(0);
			ClientManager.getInstance().getConnector().addConnectionListener(connectionListener);
			lastConnectionKey = ClientManager.getInstance().getConnectedDevice();
			mHandler.sendMessage(mHandler
					.obtainMessage(MSG_DEFAULT_SELECT_DEVICE));
			TvControlPage.pageType = -1;
		} else if (TvControlPage.pageType == 2) {
			ClientManager.getInstance().getConnector().addConnectionListener(connectionListener);
			pageListener.onPositionChanged(0);
			startLoading();
			// Address saved under "device" in the "deviceIp" preferences; the empty default is
			// passed to connect unchanged.
			prefs = getActivity().getSharedPreferences("deviceIp", Context.MODE_PRIVATE);
			deviceAddr = prefs.getString("device", "");
			ClientManager.getInstance().connect(deviceAddr);
			TvControlPage.pageType = -1;
		}  else if (TvControlPage.pageType == 3) {
			// do nothing
			TvControlPage.pageType = -1;
		} else if (TvControlPage.pageType == 4) {
			ClientManager.getInstance().getConnector().addConnectionListener(connectionListener);
			prefs = getActivity().getSharedPreferences("deviceIp", Context.MODE_PRIVATE);
			deviceAddr = prefs.getString("device", "");
			// Both outcomes of selectTV reset the retry state and connect; only success also
			// records the address in lastConnectionKey and reports position 0.
			boolean isSelectTV=tvControler.selectTV(deviceAddr);
			if (isSelectTV) {
				lastConnectionKey = deviceAddr;
				pageListener.onPositionChanged(0);
				startLoading();
				// Resets all retry state so the error and start-service ladders begin again for
				// this device.
				tvManagerInstalled = false;
				startServiceAttempts = 0;
				firstConnectAttempt = true;
				reconnectCount = 0;
				ClientManager.getInstance().connect(deviceAddr);
			}else {
				startLoading();
				tvManagerInstalled = false;
				startServiceAttempts = 0;
				firstConnectAttempt = true;
				reconnectCount = 0;
				ClientManager.getInstance().connect(deviceAddr);
			}
			TvControlPage.pageType = -1;
		} else if (TvControlPage.pageType == -1) {
			ClientManager.getInstance().getConnector().addConnectionListener(connectionListener);
			String key = ClientManager.getInstance().getConnectedDevice();
			// With no connected device, hides the spinner and grid, shows the disconnected view
			// and reports position 1.
			if (TextUtils.isEmpty(key)) {
				loadingView.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				disconnectedView.setVisibility(View.VISIBLE);
				pageListener.onPositionChanged(1);
			} else if (key.equals(lastConnectionKey)) {
				// Same device as before: if the disconnected view is showing, a reload is
				// requested through MSG_DEFAULT_SELECT_DEVICE; otherwise only position 0 is
				// reported.
				if (disconnectedView.getVisibility() == View.VISIBLE) {
					pageListener.onPositionChanged(0);
					mHandler.sendMessage(mHandler
							.obtainMessage(MSG_DEFAULT_SELECT_DEVICE));
				}else {
					pageListener.onPositionChanged(0);
				}
			} else {
				// A different device is now connected, so the key is updated and the list
				// reloaded.
				lastConnectionKey = key;
				pageListener.onPositionChanged(0);
				mHandler.sendMessage(mHandler
						.obtainMessage(MSG_DEFAULT_SELECT_DEVICE));
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the connection and message listeners, so the singleton ClientManager stops
		// calling into this page.
		super.onDestroy();
		ClientManager.getInstance().getConnector().removeConnectionListener(connectionListener);
		ClientManager.getInstance().getMessenger().removeMessageListener(appListListener);
	}

	/**
	 * Negative what-codes handled through mHandler, kept apart from the banner codes built on
	 * msgBase.
	 */
	private final static int MSG_DEFAULT_SELECT_DEVICE = -1;
	private final static int MSG_TV_LIST_UPDATE_UI = -2;
	private final static int MSG_DOWNLOAD_APP = -4;
	@Override
	public void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
			case MSG_DOWNLOAD_APP:
				// The static download listener is replaced on each download, so callbacks reach
				// this page's dialogs.
				DownloadService.setListener(new DownloadCallback() {
					@Override
					public void onDownloadFailed(String url) {
						showToast("下载失败");
						StatisticsUtil.report(PiInstance.getPluginContext(508), 383187, 4);
					}
					@Override
					public void onProgress(String url, int total) {
						
					}
					@Override
					public void onDownloadSuccess(String url, final String filePath) {
						downloadDialog.dismiss();
						long currentTime = System.currentTimeMillis();
						if (tvControler.getCurrentTV().contains("小米")) {
							tvControler.doCommand(TVControler.COMMAND_TYPE.CMD_GETCODE);
							codeDialog.setTitle("请输入电视上显示的验证码");
							View codeView = PiCtDpad.getPluginResUtil().inflate(activity, R.layout.k,null);
							final CustomInputView codeInput = (CustomInputView) PluginResUtil.findView(codeView,R.id.a_);
							codeDialog.setContentView(codeView);
							codeDialog.setNegativeButton("取消",new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									codeDialog.dismiss();
								}
							});
							codeDialog.setButtonGravity(Gravity.CENTER);
							codeDialog.setPositiveButton("确定", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// A code of any other length keeps the dialog open and shows a
									// toast.
									if (codeInput.getTextContent().length()!=4) {
										Toast.makeText(activity, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
									}else {
										codeDialog.dismiss();

										tvControler.doInstall(codeInput.getTextContent(), filePath);
										// Stored for installResult, which reports the difference
										// in seconds.
										installStartTime = System.currentTimeMillis();

										installDialog.setMessage("安装中");
										installDialog.show();
									}
								}
							});
							codeDialog.show();
						} else {
							tvControler.doInstall("",filePath);
							installStartTime = System.currentTimeMillis();

							installDialog.setMessage("安装中");
							installDialog.show();
						}
						StatisticsUtil.report(PiInstance.getPluginContext(508), 383186, 4);
						// currentTime was taken at the start of this callback, so the reported
						// seconds cover the download only, not code entry.
						StatisticsUtil.reportValue(PiInstance.getPluginContext(508), 383188, ""+(currentTime-downloadStartTime)/1000, 4);
								
					}
				});
				Intent intent = new Intent(activity, DownloadService.class);
				// The timestamp suffix gives each download task a distinct name across repeats.
				intent.putExtra(
						"task_name",
						"download_tv_manager"
								+ System.currentTimeMillis());
				intent.putExtra(
						"file_url",
						"http://tvmgr.myapp.com/myapp/tvmgr/tvmgr/TvManager_update.apk");
				// Starts the download through TMSService.a with a newly built DownloadService and
				// this intent.
				TMSService.a(new DownloadService(), intent);

				downloadDialog.setMessage("下载中");
				downloadDialog.show();
				// Recorded after the start call; onDownloadSuccess subtracts it to report download
				// seconds.
				downloadStartTime = System.currentTimeMillis();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void loadData() {
		super.loadData();
		ClientManager.getInstance().getMessenger().requestAppList();
	}
	
	@Override
	protected View createContentView() {
		return PiCtDpad.getPluginResUtil().inflate(activity, R.layout.an, null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		touchingGallery = true;
		bannerHandler.removeMessages(msgNextBanner);
	}
	
	@Override
	public void onLoadError() {
		super.onLoadError();
		disconnectedView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		adapter.setData(apps);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void startLoading() {
		super.startLoading();
		if (!loadingView.isShown()) {
			loadingView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			loadingView.startRotationAnimation();
		}
	}
	
	@Override
	public void stopLoading() {
		super.stopLoading();
		if (loadingView.isShown()) {
			loadingView.stopRotationAnimation();
			loadingView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * One view type; every grid cell inflates the same layout.
	 */
	protected uilib.components.list.ItemViewExtension getExtensionImpl() {
		return new uilib.components.list.ItemViewExtension() {

			public int getViewTypeCount() {
				return 1;
			}

			public View createItemView(ListItem listItem) {
				return PiCtDpad.getPluginResUtil().inflate(activity,R.layout.e, null);
			}
		};
	}
	
	@Override
	public TabInfo getItemSource() {
		return  new TabInfo("应用", this);
	}
	
	@Override
	public void setPositionListener(PositionListener listener, int position) {
		pageListener = listener;
	}

	public View getView() {
		return getContentView();
	}
	
	public void onDetach() {
	}
	
	public static interface Listener {
	}
	
	private void showToast(String s) {
		android.widget.Toast.makeText(activity, s,
				android.widget.Toast.LENGTH_SHORT).show();
	}
	
	private Listener scrollListener=null;
	
	
	/**
	 * Drives the connect retry flow and the disconnected view; its view changes are posted to
	 * mHandler.
	 */
	ConnectionListener connectionListener = new ConnectionListener() {

		@Override
		public void onError(int errorCode) {
			// ERROR_ALREADY_CONNECTED is ignored, so an existing connection is not treated as a
			// failure.
			if (errorCode != ClientManager.ERROR_ALREADY_CONNECTED) {
				if (firstConnectAttempt) {
					firstConnectAttempt=false;
					String currentTV=tvControler.getCurrentTV();
					// Without a current TV there is nothing to start, so plugin page 33292293 is
					// opened instead.
					if (currentTV==null||TextUtils.isEmpty(currentTV)) {
						PiInstance.getAFPInstance(508).startPluginPage(new PluginIntent(33292293), false);
					}else {
						tvControler.doStartService("com.tencent.tvmanager", "com.tencent.tvmanager.netty.TvCommondService");
					}
				} else {
					// After the first error has started the service, errors 2 through 101 each
					// reconnect to deviceAddr; the 102nd shows the disconnected view.
					if (reconnectCount < 100) {
						reconnectCount++;
						ClientManager.getInstance().connect(deviceAddr);
					} else {
						installDialog.dismiss();
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								loadingView.setVisibility(View.GONE);
								gridView.setVisibility(View.GONE);
								disconnectedView.setVisibility(View.VISIBLE);
								pageListener.onPositionChanged(1);
							}
						});
					}
				}
			}
		}

		@Override
		public void onDisconnect() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					loadingView.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
					disconnectedView.setVisibility(View.VISIBLE);
					pageListener.onPositionChanged(1);
				}
			});
		}

		@Override
		public void onConnect() {
			// Closes any install progress left from the install flow, then requests the app list.
			installDialog.dismiss();
			loadData();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					pageListener.onPositionChanged(0);
				}
			});
			StatisticsUtil.report(PiInstance.getPluginContext(508), 383172, 4);
		}
	};
	
	private long downloadStartTime = 0l;
	private long installStartTime = 0l;
	private SharedPreferences prefs;
	private String deviceAddr = "";
	/**
	 * Shown while the companion APK downloads and closed in onDownloadSuccess.
	 */
	uilib.components.LoadingDialog downloadDialog = new uilib.components.LoadingDialog(
			this.getActivity());
	/**
	 * Shown during install; closed on install failure, on connect, or when the retries run out.
	 */
	uilib.components.LoadingDialog installDialog = new uilib.components.LoadingDialog(
			this.getActivity());
	/**
	 * Code-entry dialog, used only on the vendor-specific install path.
	 */
	uilib.components.ActionDialog codeDialog=new uilib.components.ActionDialog(activity);

	/**
	 * Banner message codes sit above 2000, apart from the negative codes used with mHandler.
	 */
	private final int msgBase = 2000;
	public final int msgBannersLoaded = msgBase + 1;
	public final int msgIndicatorUpdate = msgBase + 2;
	public final int msgNextBanner = msgBase + 3;
	
	ImageLoader imageLoader = null;
    /**
     * Handles banner messages. msgNextBanner schedules the next tick before it advances, so the
     * carousel keeps running until onPause removes the message.
     */
    private Handler bannerHandler = new UiHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgNextBanner:
                    boolean b = scheduleNextBanner();
                    if (b) {
                        showNextBanner();
                    }
                    break;
                case msgBannersLoaded:
                    if (msg.obj != null) {
                        // Replaces the whole list with the loaded non-placeholder items, so the
                        // first placeholder goes away once any image loads.
                        banners.clear();
                        List<BannerItem> newList = (List<BannerItem>) msg.obj;
                        banners.addAll(newList);
                        bannerAdapter.updateBanners(banners);
                        bannerAdapter.notifyDataSetChanged();
                    }
                    break;
                case msgIndicatorUpdate:
                	// arg1 is the aligned virtual start, which modulo the count reduces to 0.
                	updateIndicator(activity, indicatorLayout, msg.arg1 % banners.size(),
                            banners.size());
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * 广告轮播数据
     */
    private Object bannerLock = new Object();
    /**
     * Items built from the last banner response, guarded by bannerLock because image callbacks
     * read the list while responses rewrite it.
     */
    private List<BannerItem> bannerList = new ArrayList<BannerItem>();

    /**
     * Copies the items under the lock, dropping placeholders, and posts the copy, so the UI thread
     * never walks the shared list; nothing is sent when the copy is empty.
     */
    private void sendBannerUpdate() {
        List<BannerItem> tempList = new ArrayList<BannerItem>();

        synchronized (bannerLock) {
            Iterator<BannerItem> it = bannerList.iterator();
            while (it.hasNext()) {
                BannerItem bannerItem = it.next();
                if (!bannerItem.isPlaceholder()) {
                    tempList.add(bannerItem);
                }
            }
        }

        if (tempList.size() > 0) {
            bannerHandler.sendMessage(mHandler.obtainMessage(msgBannersLoaded, tempList));
        }
    }
    /**
     * Sends request "2008" with an empty "request" map and parses the answer as TvBannerBean.
     * Models without an image URL are dropped, and the rest start with the default image. Image
     * loading begins while the lock is still held.
     */
    private void requestBanners() {
        RequestManager.Init(PiCtDpad.getInstance().getPluginContext());
        RequestManager instance = RequestManager.getInstance();
        SCRequest request = new SCRequest("2008", TvBannerBean.class,
                new Response.Listener<TvBannerBean>() {

                    @Override
                    public void onResponse(TvBannerBean response) {
                        TvBanner bannerResponse = response.tv_banner;
                        if (bannerResponse != null) {
                            List<BannerModel> bannerModels = bannerResponse.banner_list;
                            if (bannerModels != null && bannerModels.size() > 0) {
                                synchronized (bannerLock) {
                                    bannerList.clear();
                                    Iterator<BannerModel> it = bannerModels.iterator();
                                    while (it.hasNext()) {
                                        BannerModel bannerModel = it.next();
                                        String logMsg = "bannerModel："+bannerModel.toString();
                                        if (bannerModel != null
                                                && !TextUtils.isEmpty(bannerModel.getImageUrl())) {
                                            BannerItem bannerItem = new BannerItem(bannerModel,getDefaultBannerImage());
                                            bannerList.add(bannerItem);
                                        }
                                    }

                                    loadBannerImages(bannerList);
                                }
                            }
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String logMsg = "onErrorResponse: " + error.toString();
            }
        });

        // If building or submitting throws RequestException, the trace is printed and the
        // placeholder banner stays.
        try {
            request.addParam("request", new LinkedHashMap<>());
            instance.submitRequest(request);
        } catch (RequestException e) {
            e.printStackTrace();
        }
    }
}

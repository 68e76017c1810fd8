/*
 * Shows a paged list of recommended apps fetched from the server and lets the user install or open
 * each app through the client connection. On the first resume, onResume registers a connection
 * listener. That listener touches no views: it turns installed-app, installed-list and
 * download-update messages into messages for mHandler. A page load runs from a -1 message to
 * loadData on a pool thread, then requestHotList. Its response appends AppItems to appList,
 * advances mOffset and posts -2, so updateList refreshes the adapter. Item status 0 means a tap
 * installs, 1 is set once an install has been accepted, and 2 means a tap opens the app.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.framework.network.RequestException;
import com.belvatro.framework.network.RequestManager;
import com.belvatro.framework.network.SCRequest;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.fg.view.FloatToolBar;
import com.belvatro.security.plugin.ctdpad.feature.model.AppItem;
import com.belvatro.security.plugin.ctdpad.feature.model.AppStore;
import com.belvatro.security.plugin.ctdpad.feature.model.AppStoreBean;

import com.netty.client.connector.ClientManager;
import com.netty.client.listener.MessageListener;
import com.netty.client.msg.AppInfo;
import com.netty.client.msg.AppInfoList;
import com.netty.client.msg.ClientMessage;
import com.netty.client.msg.UpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import meri.pluginsdk.PluginIntent;

import tcs.ImageLoader;
import tcs.ListItemModel;
import tcs.StatsReporter;
import tcs.ThreadPoolService;

import uilib.components.ActionDialog;
import uilib.components.QLoadingView;
import uilib.components.list.QListView;
import uilib.frame.PageFrame;
import uilib.templates.TitleBarTemplate;

/**
 * Acts as the list's scroll listener itself. It detects the bottom of the list to load the next
 * page, then forwards each callback to scrollListener when that is non-null.
 */
public class AppRecommendPage extends MvpBasePage implements AbsListView.OnScrollListener {
	private TextView connectText;
	protected QLoadingView loadingView;
	private LinearLayout rootLayout;
	protected RelativeLayout retryLayout, loadingLayout;
	protected QListView listView;
	protected uilib.components.list.ListItemAdapter adapter;
	protected List<ListItemModel> appList;
	private uilib.components.list.ListItemExtension itemExtension;
	private FloatToolBar statusView;
	protected boolean isLoading = false;
	protected int mOffset = 0; // 第一次默认从0开始，之后,mOffset的値为服务器返回的最后一项ASId＋1

	// 加载分页的相关视图OR布局
	protected View footerView, errorFooterView, loadingFooterView; // 占位视图,错误加载视图,加载视图
	protected QLoadingView footerLoadingIndicator; // 加载菊花
	private RelativeLayout endFooterView; // 底部加载完毕视图
	private View loadMoreFooterView; // 加载更多的item
	protected int lastVisibleItem = 0;

	/**
	 * firstResume keeps the one-time setup in onResume from running again. isResumed is true
	 * between onResume and onPause, and the install dialogs are shown only while it is true.
	 */
	private boolean firstResume = true, isResumed;
	/**
	 * The account seen at the last setup. A different non-empty account on a later resume resets
	 * the list and paging.
	 */
	private String currentAccount = "";
	/**
	 * Apps reported by the last type-5 message. showHotList marks items whose package is in it as
	 * status 2, and it stays null until such a message arrives.
	 */
	private List<AppInfoList.AppItem> installedList;
	/**
	 * currentItemId is the ASId of the last entry of the newest page. lastItemId is the value
	 * currentItemId had when the last next-page request was sent. loadNextPage requests only while
	 * currentItemId is larger, so each received page allows one request.
	 */
	private int lastItemId = 0, currentItemId = 0;
	/**
	 * Package names of installs accepted from a tap or a re-download on this page. A type-3
	 * message for one of them shows the success dialog, and the matching entry is removed when the
	 * dialog is shown.
	 */
	private List<String> installingPkgNames = new ArrayList<String>();
	/**
	 * Download urls of the same installs. Type-9 updates are matched against these for the toast
	 * (1003) and the failure dialog (1004).
	 */
	private List<String> installingUrls = new ArrayList<String>();

	/**
	 * These constants are mHandler "what" codes. The handler also uses -2 to refresh the adapter,
	 * -1 to load a page, 1 for a toast, and 2 for an item status change whose arg1 is 1004 or
	 * 10086.
	 */
	final public int MSG_SHOW_DISCONNECTED = 15;

	final public int MSG_SHOW_RETRY = 8;
	final public int MSG_SHOW_LOADING = 9;
	final public int MSG_HIDE_LOADING = 10;

	final public int MSG_SHOW_FOOTER_LOADING = 12;
	final public int MSG_SHOW_FOOTER_END = 13;
	final public int MSG_SHOW_FOOTER_RETRY = 14;

	private View disconnectedView;
	/**
	 * Set by result code 20171208. The next resume with the same account turns every status-1 item
	 * back to 0.
	 */
	private boolean needRefresh = false;
	/**
	 * Added on the first resume and removed in onDestroy.
	 */
	private MessageListener messageListener;

	public AppRecommendPage(Context pluginContext) {
		super(pluginContext);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	/**
	 * Optional extra listener, called after this page's own handling of each scroll callback.
	 */
	protected AbsListView.OnScrollListener scrollListener = null;

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		if (firstResume) {
			firstResume = false;
			// Added only once, on the first resume, so later resumes do not register duplicate
			// listeners. onDestroy removes this same instance.
			ClientManager.getInstance().getConnection().addMessageListener(messageListener = new MessageListener() {
				@Override
				public void onMessage(ClientMessage clientMessage) {
					switch (clientMessage.messageType) {
					// A type-3 message names an installed package. Each list item with that
					// package gets a what=2, arg1=10086 message, which sets status 2 and may show
					// the success dialog.
					case 3:
						AppInfo appInfo = (AppInfo) clientMessage;
						for (ListItemModel model : appList) {
							AppItem item = (AppItem) model;
							if (appInfo.packageName.equals(item.getPackageName())) {
								Message msg = new Message();
								msg.what = 2;
								msg.arg1 = 10086;
								msg.obj = item;
								mHandler.sendMessage(msg);
								StatsReporter.report(PiInstance.getPluginContext(508), 383212,
										4);
							}
						}
						break;
					case 5:
						// Replaces the installed list and posts -1. On the connected path of a
						// setup, this is what starts the first page load.
						AppInfoList appInfoList = (AppInfoList) clientMessage;
						installedList = appInfoList.getApps();
						mHandler.sendMessage(mHandler.obtainMessage(-1));
						break;
					// Matched by download url. updateId 1003 posts one toast message per matching
					// entry in installingUrls. 1004 posts a what=2, arg1=1004 message that resets
					// the item to status 0 and may show the failure dialog.
					case 9:
						UpdateInfo updateInfo = (UpdateInfo) clientMessage;
						for (ListItemModel model : appList) {
							AppItem item = (AppItem) model;
							if (updateInfo.url.equals(item.getPkgUrl())) {
								switch (updateInfo.updateId) {
								case 1003:
									for (int i = 0; i < installingUrls.size(); i++) {
										if (installingUrls.get(i).equals(updateInfo.url)) {
											Message msg = new Message();
											msg.what = 1;
											msg.arg1 = 1003;
											mHandler.sendMessage(msg);
										}
									}
									break;
								case 1004:
									Message msg = new Message();
									msg.what = 2;
									msg.arg1 = 1004;
									msg.obj = item;
									mHandler.sendMessage(msg);
									break;
								default:
									break;
								}
							}
						}
					default:
						break;
					}
				}
			});
			currentAccount = ClientManager.getInstance().getAccount();
			// While connected only the spinner is shown here. Loading starts once a type-5
			// message delivers the installed list.
			if (ClientManager.getInstance().getConnection().getConnectState() == ClientManager.STATE_CONNECTED) {
				listView.setVisibility(View.GONE);
				retryLayout.setVisibility(View.GONE);
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_LOADING));
			} else {
				// When not connected, no type-5 message is awaited, so -1 is posted at once. The
				// page then loads without an installed list, unless one arrived earlier.
				listView.setVisibility(View.GONE);
				retryLayout.setVisibility(View.GONE);
				mHandler.sendMessage(mHandler.obtainMessage(-1));
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_LOADING));
			}
			StatsReporter.report(PiInstance.getPluginContext(508), 383209,
					4);
		} else {
			// On later resumes, only an account change or needRefresh has an effect. An empty
			// account leaves everything as it is.
			String account = ClientManager.getInstance().getAccount();
			if (!TextUtils.isEmpty(account)) {
				// A different account invalidates the list, the pending installs and the paging
				// state, so loading restarts from offset 0 as a first load.
				if (!account.equals(currentAccount)) {
					currentAccount = account;
					firstLoad = true;
					appList.clear();
					installingPkgNames.clear();
					installingUrls.clear();
					lastItemId = 0;
					currentItemId = 0;
					mOffset = 0;
					if (ClientManager.getInstance().getConnection().getConnectState() == ClientManager.STATE_CONNECTED) {
						listView.setVisibility(View.GONE);
						retryLayout.setVisibility(View.GONE);
						mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_LOADING));
					} else {
						listView.setVisibility(View.GONE);
						retryLayout.setVisibility(View.GONE);
						mHandler.sendMessage(mHandler.obtainMessage(-1));
						mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_LOADING));
					}
				} else {
					if (needRefresh) {
						needRefresh = false;
						// Items left at status 1 (install accepted, no result seen) go back to 0
						// so they can be tapped again.
						for (int i = 0; i < appList.size(); i++) {
							AppItem item = (AppItem) appList.get(i);
							if (item.getStatus() == 1) {
								item.setStatus(0);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ClientManager.getInstance().getConnection().removeMessageListener(messageListener);
		listView.onDestroy();
		statusView.close();
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the page. Connection and network callbacks post here instead of changing views
	 * themselves.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_DISCONNECTED: {
				// A new disconnected view is inflated and added each time this message is handled.
				// Characters 6 to 10 of the prompt are colored blue, and tapping the text opens
				// plugin page 33292293.
				disconnectedView = createDisconnectedView();
				connectText = (TextView) PluginResUtil.findViewById(disconnectedView,
						R.id.pluginctdpad_yunkong_dianj);
				SpannableString text = new SpannableString("设备未连接，点击连接");
				text.setSpan(new ForegroundColorSpan(Color.BLUE), 6, 10,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				connectText.setText(text);
				connectText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PiInstance.getAFPInstance(508)
								.startActivity(new PluginIntent(33292293), false);
					}
				});
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rootLayout.addView(disconnectedView, lp);
				disconnectedView.setVisibility(View.VISIBLE);
				break;
			}
			case MSG_SHOW_RETRY:
				// retryLayout is attached to rootLayout and given its click listener only on first
				// use. A tap hides the list and the retry view, then posts -1 and the spinner, so
				// the request is repeated at the current mOffset.
				if (retryLayout.getParent() == null) {
					retryLayout.setBackgroundDrawable(PiCtDpad.getPluginResUtil().getDrawable(R.drawable.pluginctdpad_retry_bg));
					retryLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listView.setVisibility(View.GONE);
							retryLayout.setVisibility(View.GONE);
							mHandler.sendMessage(mHandler.obtainMessage(-1));
							mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_LOADING));
						}
					});
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					rootLayout.addView(retryLayout, lp);
				}
				retryLayout.setVisibility(View.VISIBLE);
				break;
			case MSG_SHOW_LOADING:
				// Both layers are attached lazily, once each. Repeated MSG_SHOW_LOADING messages
				// only change visibility and restart the animation.
				if (loadingLayout.getParent() == null) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					rootLayout.addView(loadingLayout, lp);
				}
				if (loadingView.getParent() == null) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					loadingLayout.addView(loadingView, lp);
				}
				loadingLayout.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.VISIBLE);
				loadingView.startRotationAnimation();
				break;
			case MSG_HIDE_LOADING:
				loadingView.stopRotationAnimation();
				loadingView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				break;
			case MSG_SHOW_FOOTER_LOADING:
				// Shows the spinner row of the footer and hides its error row while a next page is
				// requested.
				loadingFooterView.setVisibility(View.VISIBLE);
				footerLoadingIndicator.startRotationAnimation();
				errorFooterView.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
				break;
			case MSG_SHOW_FOOTER_END:
				// Sent when a page comes back empty. footerView leaves the list and the load-more
				// footer is shown, which also lowers the footer count that onScroll subtracts.
				footerLoadingIndicator.stopRotationAnimation();
				footerView.setVisibility(View.GONE);
				listView.removeFooterView(footerView);
				loadingFooterView.setVisibility(View.GONE);
				loadMoreFooterView.setVisibility(View.VISIBLE);
				break;
			case MSG_SHOW_FOOTER_RETRY:
				// The error row replaces the spinner row. Its click handler, set in buildView,
				// requests the page again.
				loadingFooterView.setVisibility(View.GONE);
				errorFooterView.setVisibility(View.VISIBLE);
				footerLoadingIndicator.setVisibility(View.GONE);
				break;
			case -2:
				// Removing other queued -2 messages folds several pending refreshes into this one
				// call.
				mHandler.removeMessages(-2);
				updateList();
				break;
			case -1:
				((ThreadPoolService) PiCtDpad.getInstance().getPluginContext()
						.getService(4)).addTask(new Runnable() {
					public void run() {
						loadData();
					}
				}, "BaseViewInTab_MSG_LOAD_DATA");
				break;
			// Posted for a type-9 update with updateId 1003 whose url is in installingUrls.
			case 1://提示下载开始
				Toast.makeText(mContext, "下载开始，跳转到遥控器页面...", Toast.LENGTH_SHORT).show();
				break;
			case 2://item更新数据
				AppItem item = (AppItem) msg.obj;
				// arg1 picks the change: 1004 resets the item to 0 and 10086 sets it to 2.
				// notifyPart redraws only that item. While resumed, the dialog is shown only if
				// the item's url or package is still pending, and that entry is removed first.
				switch (msg.arg1) {
				case 1004:
					item.setStatus(0);
					adapter.notifyPart(listView, item);
					if (isResumed) {
						for (int i = 0; i < installingUrls.size(); i++) {
							if (installingUrls.get(i).equals(item.getPkgUrl())) {
								installingUrls.remove(item.getAppModel().getPkgUrl());
								showInstallDialog(msg);
							}
						}
					}
					break;
				case 10086:
					item.setStatus(2);
					adapter.notifyPart(listView, item);
					if (isResumed) {
						for (int i = 0; i < installingPkgNames.size(); i++) {
							if (installingPkgNames.get(i).equals(item.getPackageName())) {
								installingPkgNames.remove(item.getPackageName());
								showInstallDialog(msg);
							}
						}
					}
					break;
				default:
					break;
				}
				break;
			}
		}
	};

	@Override
	public void onPageShown() {

	}

	public void loadData() {
		requestHotList();
	}

	/**
	 * On the first shown page, this hides the spinner, makes the list visible and clears
	 * firstLoad. After that, load errors show the footer retry instead of the full-page retry.
	 */
	public void updateList() {
		if (firstLoad) {
			firstLoad = false;
			mHandler.sendMessage(mHandler.obtainMessage(MSG_HIDE_LOADING));
			listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * True until the first page is shown, and set again on an account change. The error listener
	 * reads it to pick the retry view.
	 */
	protected boolean firstLoad = true;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount -
				listView.getHeaderViewsCount() - listView.getFooterViewsCount();
		if (lastVisibleItem == adapter.getCount()) {//滑到底，加载下一页
			loadNextPage();
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Copies currentItemId into lastItemId before requesting, so later bottom callbacks do nothing
	 * until a response raises currentItemId. Example: last ASId 14 with lastItemId 9 sends a
	 * request at offset 15 and sets lastItemId to 14. An empty page leaves currentItemId
	 * unchanged, so scrolling sends no more requests.
	 */
	public void loadNextPage() {
		if (currentItemId > lastItemId) {
			lastItemId = currentItemId;
			mHandler.sendEmptyMessage(MSG_SHOW_FOOTER_LOADING);
			mHandler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Sends request "2007" for up to five hot-list entries starting at mOffset. Parameters nest as
	 * request, then appstore, then hotlist, which holds as_start and as_num as strings.
	 */
	private void requestHotList() {
		RequestManager.Init(PiCtDpad.getInstance().getPluginContext());
		RequestManager requestManager = RequestManager.getInstance();
		SCRequest scRequest = new SCRequest("2007", AppStoreBean.class,
				new Response.Listener<AppStoreBean>() {
					@Override
					public void onResponse(AppStoreBean bean) {
						showHotList(bean);
					}

					// Builds one AppItem per returned model, marks it 2 if its package is in
					// installedList, gives it its tap handlers and appends it. A null appstore
					// posts no message. A null or empty hotlist posts MSG_SHOW_FOOTER_END.
					public void showHotList(AppStoreBean bean) {
						AppStore appstore = bean.appstore;
						if (appstore != null) {
							List<AppStore.AppModel> list = appstore.hotlist;
							if (list != null && !list.isEmpty()) {
								for (AppStore.AppModel model : list) {
										final AppItem item = new AppItem(model);
									if (installedList != null) {
										for (AppInfoList.AppItem info : installedList) {
											if (info.packageName.equals(item.getPackageName())) {
												item.setStatus(2);
												break;
											}
										}
									}
									item.setItemView(new uilib.components.item.ItemClickListener() {
										private PluginIntent installIntent;

										@Override
										public void onItemClick(ListItemModel item, int position) {
											AppItem appItem = (AppItem) item;
											// Status 0 starts an install, status 2 opens the app,
											// and any other status (such as 1) does nothing.
											switch (appItem.getStatus()) {
											case 0:
												// A return of 0 from installApp counts as accepted:
												// the item is recorded as pending, set to 1, and
												// plugin page 33292290 opens with its details. Any
												// other value opens page 33292293 for a result with
												// request code 0. The statistic is reported either
												// way.
												if (ClientManager.getInstance().getConnection()
														.installApp(appItem.getPkgUrl(), appItem.getAppName())
														== 0) {
													installingPkgNames.add(appItem.getPackageName());
													installingUrls.add(appItem.getPkgUrl());
													appItem.setStatus(1);
													adapter.notifyPart(listView, appItem);
													installIntent = new PluginIntent(
															33292290);
													installIntent.putExtra("appPkgName",
															appItem.getPackageName());
													installIntent.putExtra("appIconUrl",
															appItem.getIconUrl());
													installIntent.putExtra("appDownloadUrl",
															appItem.getPkgUrl());
													installIntent.putExtra("appName",
															appItem.getAppName());
													installIntent.putExtra("isInstall", true);
													PiInstance.getAFPInstance(508)
															.startActivity(installIntent, false);
												} else {
													PiInstance.getAFPInstance(508)
															.startActivityForResult(new PluginIntent(
																			33292293),
																	0, false);
												}
												StatsReporter.report(PiInstance.getPluginContext(508),
														383211, 4);
												break;
											case 2:
												// A non-zero return from openApp opens page 33292293
												// instead. The statistic is reported only when
												// openApp returns 0.
												if (ClientManager.getInstance().getConnection()
														.openApp(appItem.getPackageName())
														== 0) {
													StatsReporter.report(PiInstance.getPluginContext(508),
															383207, 4);

												} else {
													PiInstance.getAFPInstance(508)
															.startActivityForResult(new PluginIntent(
																			33292293),
																	0, false);
												}
												break;
											default:
												break;
											}
										}
									});
									// The second click target opens plugin page 33292296 with
									// request code 102401, passing the item's status and model. It
									// uses the captured item, not the clicked argument.
									item.setOtherView(new uilib.components.item.ItemClickListener() {
										@Override
										public void onItemClick(ListItemModel clicked, int position) {
											PluginIntent intent = new PluginIntent(
													33292296);
											intent.putExtra("status", item.getStatus());
											intent.putExtra("appInfo", item.getAppModel());
											PiInstance.getAFPInstance(508)
													.startActivityForResult(intent,
															102401,
															false);
										}
									});
									appList.add(item);
								}
								// Paging follows the ASId of the last entry. If it is "14",
								// currentItemId becomes 14 and mOffset 15. A non-numeric ASId
								// makes Integer.valueOf throw NumberFormatException.
								AppStore.AppModel model = list.get(list.size() - 1);
								currentItemId = Integer.valueOf(model.getASId()).intValue();
								mOffset = currentItemId + 1;
								mHandler.sendEmptyMessage(-2);
							} else {
								mHandler.sendEmptyMessage(MSG_SHOW_FOOTER_END);
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// firstLoad picks the full-page retry view while nothing has been shown yet.
				// Otherwise the footer error row is used.
				if (firstLoad) {//第一页加载重试
					mHandler.sendEmptyMessage(MSG_SHOW_RETRY);
				} else {//分页加载重试
					mHandler.sendEmptyMessage(MSG_SHOW_FOOTER_RETRY);
				}
			}
		});

		Map<String, Object> hotListParams = new HashMap<String, Object>();
		// Example: mOffset 15 gives as_start "15" with as_num "5".
		hotListParams.put("as_start", "" + mOffset);
		hotListParams.put("as_num", "5");

		Map<String, Object> appStoreParams = new HashMap<String, Object>();
		appStoreParams.put("hotlist", hotListParams);

		Map<String, Object> scRequestParams = new LinkedHashMap<String, Object>();
		scRequestParams.put("appstore", appStoreParams);
		// A RequestException from addParam or submitRequest is only printed. No retry message is
		// posted in that case.
		try {
			scRequest.addParam("request", scRequestParams);
			requestManager.submitRequest(scRequest);
		} catch (RequestException exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public PageFrame createTitleBar() {
		return new TitleBarTemplate(mContext, "应用推荐");
	}

	@Override
	protected View createContentView() {
		return buildView();
	}

	/**
	 * Creates the list with two footers (footerView, then loadMoreFooterView), both counted by
	 * getFooterViewsCount. The loading and retry layouts are created here but attached to
	 * rootLayout only when mHandler first needs them.
	 */
	private View buildView() {
		loadingView = new QLoadingView(mContext, 1);
		rootLayout = new LinearLayout(mContext);
		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		retryLayout = new RelativeLayout(mContext);
		loadingLayout = new RelativeLayout(mContext);

		listView = new QListView(mContext);
		listView.setDivider(PiCtDpad.getPluginResUtil().getDrawable(R.drawable.pluginctdpad_list_divider));
		listView.setScrollingCacheEnabled(false);
		listView.setOnScrollListener(this);

		footerView = createFooterView();
		if (footerView != null) {
			listView.addFooterView(footerView);
		}

		//找出移动底部的加载视图
		loadingFooterView = PluginResUtil.findViewById(footerView, R.id.pluginctdpad_recomend_loading_layout);
		errorFooterView = PluginResUtil.findViewById(footerView, R.id.pluginctdpad_loading_fail);
		// A tap on the failed footer asks for the same page again; mOffset still points at it.
		errorFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(MSG_SHOW_FOOTER_LOADING);
				mHandler.sendEmptyMessage(-1);
			}
		});
		footerLoadingIndicator = (QLoadingView) PluginResUtil.findViewById(footerView, R.id.pluginctdpad_loading_process);
		//最后加载更多加载底板
		loadMoreFooterView = createLoadMoreView();
		if (loadMoreFooterView != null) {
			listView.addFooterView(loadMoreFooterView);
		}

		// Holds the AppItems shown and is handed to the adapter. Code that changes it calls
		// notifyDataSetChanged or notifyPart afterwards.
		appList = new ArrayList<>();
		itemExtension = getExtensionImpl();
		adapter = new uilib.components.list.ListItemAdapter(mContext, appList, itemExtension);
		adapter.setExtensionEnabled(true);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		rootLayout.addView(listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Created with the page and closed in onDestroy.
		statusView = new FloatToolBar(mContext, 1);
		return rootLayout;
	}

	protected View createFooterView() {
		return PiCtDpad.getPluginResUtil().inflate(mContext, R.layout.pluginctdpad_list_footer, null);
	}

	protected View createLoadMoreView() {
		return PiCtDpad.getPluginResUtil().inflate(mContext, R.layout.pluginctdpad_load_more_footer, null);
	}

	protected View createDisconnectedView() {
		return PiCtDpad.getPluginResUtil().inflate(mContext, R.layout.pluginctdpad_disconnected, null);
	}

	public uilib.components.list.ListItemExtension getExtensionImpl() {
		// Every item inflates the same app_item layout and reports one view type, 1.
		return new uilib.components.list.ListItemExtension() {
			@Override
			public View createItemView(ListItemModel item) {
				return PiCtDpad.getPluginResUtil().inflate(mContext,
						R.layout.pluginctdpad_app_item, null);
			}

			@Override
			public int getItemViewType() {
				return 1;
			}
		};
	}

	@Override
	protected IMvpPresenter createPresenter() {
		return null;
	}

	/**
	 * arg1 selects the content: 1004 is a failure dialog with a re-download button, 10086 a
	 * success dialog with an open button, and 1003 a tip with a single dismiss button. Any other
	 * arg1 shows the dialog with nothing set on it.
	 */
	public void showInstallDialog(Message msg) {
		final ActionDialog dialog = new ActionDialog(mContext);
		switch (msg.arg1) {
		case 1004:
			final AppItem item = (AppItem) msg.obj;
			dialog.setTitle("下载失败");
			View contentView = PiCtDpad.getPluginResUtil().inflate(mContext, R.layout.pluginctdpad_app_dialog, null);
			ImageView icon = (ImageView) PluginResUtil.findViewById(contentView, R.id.pluginctdpad_iv_icon);
			PluginResUtil.findViewById(contentView,
					R.id.pluginctdpad_iv_icon_two).setVisibility(View.VISIBLE);
			ImageLoader.with(mContext).load(Uri.parse(item.getIconUrl())).
					resize(icon.getLayoutParams().width, icon.getLayoutParams().height)
					.placeholder(PiCtDpad.getPluginResUtil().getDrawable(R.drawable.pluginctdpad_default_icon)).into(icon);
			TextView name = (TextView) PluginResUtil.findViewById(contentView,
					R.id.pluginctdpad_tv_name);
			name.setText(item.getAppName());
			dialog.setContentView(contentView);
			dialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setNegativeButtonGravity(Gravity.CENTER);
			dialog.setPositiveButton("重新下载", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Repeats the install path of the item tap. On 0, the item is recorded as
					// pending again so later result messages can show a dialog, and it is set to
					// status 1.
					if (ClientManager.getInstance().getConnection()
							.installApp(item.getAppModel().getPkgUrl(),
									item.getAppName()) == 0) {
						installingPkgNames.add(item.getPackageName());
						installingUrls.add(item.getAppModel().getPkgUrl());
						item.setStatus(1);
						adapter.notifyPart(listView, item);
						PluginIntent installIntent = new PluginIntent(
								33292290);
						installIntent.putExtra("appPkgName", item.getPackageName());
						installIntent.putExtra("appIconUrl", item.getIconUrl());
						installIntent.putExtra("appDownloadUrl", item.getPkgUrl());
						installIntent.putExtra("appName", item.getAppName());
						installIntent.putExtra("isInstall", true);
						PiInstance.getAFPInstance(508)
								.startActivity(installIntent, false);
					} else {
						PiInstance.getAFPInstance(508)
								.startActivityForResult(new PluginIntent(33292293),
										0, false);
					}
					dialog.dismiss();
					StatsReporter.report(PiInstance.getPluginContext(508),
							383211,
							4);
				}
			});
			dialog.setPositiveButtonGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			break;
		case 10086:
			final AppItem appItem = (AppItem) msg.obj;
			dialog.setTitle("安装成功");
			View newAppView = PiCtDpad.getPluginResUtil().inflate(mContext, R.layout.pluginctdpad_app_dialog, null);
			ImageView imageView = (ImageView) PluginResUtil.findViewById(newAppView, R.id.pluginctdpad_iv_icon);
			ImageLoader.with(mContext).load(Uri.parse(appItem.getIconUrl())).
					resize(imageView.getLayoutParams().width, imageView.getLayoutParams().height)
					.placeholder(PiCtDpad.getPluginResUtil().getDrawable(R.drawable.pluginctdpad_default_icon)).into(imageView);
			TextView appName = (TextView) PluginResUtil.findViewById(newAppView, R.id.pluginctdpad_tv_name);
			appName.setText(appItem.getAppName());
			dialog.setContentView(newAppView);
			dialog.setNegativeButton("完成", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setNegativeButtonGravity(Gravity.CENTER);
			dialog.setPositiveButton("打开", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the installed app, or page 33292293 for a result when openApp returns
					// non-zero. The dialog closes in both cases.
					if (ClientManager.getInstance().getConnection().openApp(appItem.getPackageName()) == 0) {
						StatsReporter.report(PiInstance.getPluginContext(508), 383207, 4);
					} else {
						PiInstance.getAFPInstance(508).startActivityForResult(new PluginIntent(33292293),
								0, false);
					}
					dialog.dismiss();
				}
			});
			dialog.setPositiveButtonGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			break;
		case 1003:
			dialog.setTitle("安装中");
			View tipsView = PiCtDpad.getPluginResUtil().inflate(mContext, R.layout.pluginctdpad_installing_tips, null);
			dialog.setContentView(tipsView);
			dialog.setSingleButton("知道了", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		default:
			break;
		}
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, not the request code. 102402 carries PkgName and status
		// extras, and every item with that package takes the new status. 20171208 only sets
		// needRefresh for the next resume.
		switch (resultCode) {
		case 102402:
			Bundle bundle = data.getExtras();
			String pkgName = bundle.getString("PkgName");
			int newStatus = bundle.getInt("status");
			for (int i = 0; i < appList.size(); i++) {
				AppItem item = (AppItem) appList.get(i);
				if (item.getPackageName().equals(pkgName)) {
					item.setStatus(newStatus);
					adapter.notifyPart(listView, item);
				}
			}
			break;
		case 20171208:
			needRefresh = true;
			break;
		}
	}
}

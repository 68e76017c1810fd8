/*
 * Shows the user-installed apps reported over the client connection and lets the user uninstall
 * each one from a dialog. A MessageListener registered in onCreate fills installedApps from
 * app-list messages and drops items from apps on removal messages. The rebuild of the visible list
 * runs in onMessage, which wraps each entry in an UpgradeItem with its own click handler. onResume
 * either shows the loader (on the first resume or after an account change) or resets items left in
 * the uninstalling state. onCreate must run before the other lifecycle methods, since they use the
 * views, list and listener it sets up.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.callbacks.PositionListener;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.feature.model.UpgradeItem;
import com.belvatro.security.plugin.ctdpad.fg.view.BaseView;
import com.netty.client.connector.ClientManager;
import com.netty.client.listener.MessageListener;
import com.netty.client.msg.AppInfoList;
import com.netty.client.msg.AppRemoveMessage;
import com.netty.client.msg.ClientMessage;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginIntent;

import tcs.ImageLoader;
import tcs.ListItem;
import tcs.StatisticsUtil;
import tcs.TabInfo;

import uilib.components.ActionDialog;
import uilib.components.QLoadingView;
import uilib.components.list.ListViewExtension;
import uilib.components.list.QListAdapter;
import uilib.components.list.QListView;

public class AppUninstallPage extends BaseView {
	private List<ListItem> apps;
	private QListView appListView;
	private QListAdapter appAdapter;
	private PositionListener tabHost;
	private QLoadingView loadingView;
	/**
	 * True until the first onResume, which then records the account and shows the loader instead
	 * of comparing accounts.
	 */
	private boolean firstInit = true;
	/**
	 * Account id recorded when the loader was last shown on resume; a different non-empty id on a
	 * later resume shows it again.
	 */
	private String lastAccountId = "";

	/**
	 * Filtered copy of the last app list received. The listener writes it and onMessage reads it
	 * when it rebuilds apps.
	 */
	private List<AppInfoList.AppItem> installedApps = new ArrayList<AppInfoList.AppItem>();
	private boolean visible = false;
	/**
	 * Set by onActivityResult for one result code and cleared by the next onResume with an
	 * unchanged account, which resets status 1 items to 0.
	 */
	boolean needRefresh = false;
	/**
	 * Added in onCreate and removed in onDestroy.
	 */
	private MessageListener messageListener;

	public AppUninstallPage(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		loadingView = (QLoadingView) findViewById(R.id.b);
		appListView = (QListView) findViewById(R.id.c_);
		apps = new ArrayList<ListItem>();
		ListViewExtension listViewExtensionImpl = getExtensionImpl();
		appAdapter = new QListAdapter(activity, apps, listViewExtensionImpl);
		appListView.setAdapter(appAdapter);
		ClientManager.getInstance().getConnection()
				.addMessageListener(messageListener = new MessageListener() {
					@Override
					public void onMessage(ClientMessage message) {
						switch (message.messageType) {
						// 已安装应用列表
						case 5: {
							AppInfoList appInfoList = (AppInfoList) message;
							// The whole list is replaced on each list message; system apps and one
							// fixed package name are left out.
							installedApps.clear();
							for (int i = 0; i < appInfoList.getApps().size(); i++) {
								AppInfoList.AppItem appItem = appInfoList.getApps().get(i);
								if (!appItem.isSystemApp && !appItem.packageName.equals("com.tencent.tvmanager"))
									installedApps.add(appItem);
							}
							// What code 2 matches the case in onMessage that rebuilds apps from
							// installedApps and hides the loader.
							mHandler.sendMessage(mHandler.obtainMessage(2));
							break;
						}
						// 应用被卸载后，从列表中移除
						case 4: {
							final String pkgName = ((AppRemoveMessage) message).packageName;
							// Every item is an UpgradeItem, because onMessage adds only those. The
							// first item with the removed package name is taken out.
							for (final ListItem item : apps) {
								final UpgradeItem upgradeItem = (UpgradeItem) item;
								if (upgradeItem.getPackageName()
										.equals(pkgName)) {
									apps.remove(upgradeItem);
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											appAdapter.notifyDataSetChanged();
										}
									});
									StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383206, 4);
									// Leaving the loop right after remove keeps the for-each
									// iterator from moving on over the changed list.
									break;
								}
							}

							break;
						}

						default:
							break;
						}
					}
				});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		visible = true;

		// Example: a first resume with account "A" stores "A" and shows the loader. A later resume
		// with "B" stores "B" and shows it again. With "A" again, only a pending needRefresh
		// resets items. An empty account id changes nothing.
		if (firstInit) {
			firstInit = false;
			lastAccountId = ClientManager.getInstance().getAccountId();
			showLoading();
		} else {
			String accountId = ClientManager.getInstance().getAccountId();
			if (!TextUtils.isEmpty(accountId)) {
				if (!accountId.equals(lastAccountId)) {
					lastAccountId = accountId;
					showLoading();
				} else {
					if (needRefresh) {
						needRefresh = false;
						// 将卸载中的条目恢复为初始状态
						for (int i = 0; i < apps.size(); i++) {
							UpgradeItem app = (UpgradeItem) apps.get(i);
							if (app.getStatus() == 1) {
								app.setStatus(0);
							}
						}
						appAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		visible = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listener added in onCreate, so the connection stops delivering messages to
		// this page.
		ClientManager.getInstance().getConnection().removeMessageListener(messageListener);
	}

	protected ListViewExtension getExtensionImpl() {
		return new ListViewExtension() {
			// There is a single view type, so every row is inflated from the same layout.
			public int getViewTypeCount() {
				return 1;
			}

			public View createView(ListItem item) {
				return PiCtDpad.getPluginResUtil().inflate(
						activity, R.layout.b, null);
			}
		};
	}

	/**
	 * 显示加载页面
	 */
	public void showLoading() {
		// The isShown check keeps a second call from restarting the animation while the loader is
		// visible; hideLoading below mirrors it.
		if (!loadingView.isShown()) {
			loadingView.startRotationAnimation();
			loadingView.setVisibility(View.VISIBLE);
			appListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏加载页面
	 */
	public void hideLoading() {
		if (loadingView.isShown()) {
			loadingView.stopRotationAnimation();
			loadingView.setVisibility(View.GONE);
			appListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onMessage(Message msg) {
		super.onMessage(msg);

		switch (msg.what) {
		case 2:// 显示应用列表
			// apps is rebuilt in place and passed to the adapter again. Each entry gets a click
			// handler bound to its own UpgradeItem.
			if (apps != null && apps.size() > 0)
				apps.clear();
			for (int i = 0; i < installedApps.size(); i++) {
				final AppInfoList.AppItem item = installedApps.get(i);
				final UpgradeItem upgradeItem = new UpgradeItem(item);

				upgradeItem.setClickListener(new UpgradeItem.UpgradeClickListener() {
					@Override
					public void onClick() {
						final ActionDialog delDialog = new ActionDialog(
								activity);
						delDialog.setTitle("卸载软件");

						View contentView = PiCtDpad.getPluginResUtil()
								.inflate(activity, R.layout.j, null);
						ImageView icon = (ImageView) PiCtDpad.getPluginResUtil().findView(contentView,
								R.id.a6);
						ImageLoader
								.with(activity)
								.load(Uri.parse(upgradeItem
										.getIconUrl()))
								.resize(icon.getLayoutParams().width,
										icon.getLayoutParams().height)
								.placeholder(PiCtDpad.getPluginResUtil().getDrawable(R.drawable.a8))
								.into(icon);
						final ImageView selectIcon = (ImageView) PiCtDpad.getPluginResUtil().findView(contentView, R.id.a9);
						selectIcon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Toggles the item's selected flag and swaps the icon to match.
								if (upgradeItem.isSelected()) {
									upgradeItem.setSelected(false);
									selectIcon.setImageResource(R.drawable.e0);
								} else {
									upgradeItem.setSelected(true);
									selectIcon.setImageResource(R.drawable.e1);
								}
							}
						});
						delDialog.setContentView(contentView);
						delDialog.setNegativeButton("取消",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										delDialog.dismiss();
									}
								});
						delDialog.setButtonGravity(Gravity.CENTER);
						delDialog.setPositiveButton("卸载",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// A return value of 0 from uninstallApp counts as success:
										// the item gets status 1, only its row is redrawn through
										// notifyPart, and a notice dialog opens. Any other result
										// starts another page for a result with request code 0.
										boolean isConnected = ClientManager.getInstance()
												.getConnection()
												.uninstallApp(upgradeItem
														.getPackageName()) == 0;

										if (isConnected) {
											upgradeItem.setStatus(1);
											appAdapter.notifyPart(appListView,
													upgradeItem);
											delDialog.dismiss();

											final ActionDialog uninstallingDialog = new ActionDialog(
													activity);
											uninstallingDialog.setTitle("卸载中");
											View contentView = PiCtDpad
													.getPluginResUtil().inflate(
															activity,
															R.layout.h, null);
											TextView title = (TextView) PiCtDpad.getPluginResUtil().findView(contentView,
													R.id.a5);
											title.setText("正在电视上卸载，请注意电视提示!");
											uninstallingDialog
													.setContentView(contentView);
											uninstallingDialog.setNeutralButton(
													"知道了",
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															uninstallingDialog.dismiss();
															PluginIntent intent = new PluginIntent(33292290);
															PiInstance.getAFPInstance(508).startPage(intent, false);
														}
													});
											uninstallingDialog.show();
										} else {
											PluginIntent intent = new PluginIntent(33292293);
											PiInstance.getAFPInstance(508).startPageForResult(intent, 0, false);
										}
										
										// The statistics event is reported whether or not the
										// uninstall request succeeded.
										StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383205, 4);
									}
								});
						delDialog.show();
					}
				});
				apps.add(upgradeItem);
			}
			appAdapter.setItems(apps);
			appAdapter.notifyDataSetChanged();
			hideLoading();
			break;
		case 3:// 更新进度
			showUpdateDialog(msg);
			break;
		default:
			break;
		}
	}
	
	public void showUpdateDialog(Message msg){
		final ActionDialog updateDialog = new ActionDialog(activity);
		// Only arg1 1003 sets a title, content and button; show is called for every arg1.
		switch (msg.arg1) {
		case 1003:
			updateDialog.setTitle("更新中");
			updateDialog.setContentView(PiCtDpad.getPluginResUtil().inflate(activity, R.layout.h, null));
			updateDialog.setNeutralButton("知道了",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateDialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
		updateDialog.show();
	}

	@Override
	protected View createContentView() {
		return PiCtDpad.getPluginResUtil().inflate(activity, R.layout.y, null);
	}

	@Override
	public TabInfo getItemSource() {
		return new TabInfo("应用卸载", this);
	}

	@Override
	public void setPositionListener(PositionListener listener, int index) {
		// Only the listener is kept; the index is not stored.
		this.tabHost = listener;
	}

	public View getView() {
		return getContentView();
	}

	public void refresh() {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked; requestCode and data are not read. The flag takes effect on
		// the next onResume with the same non-empty account.
		switch (resultCode) {
		case 20171208:
			needRefresh = true;
			break;
		default:
			break;
		}
	}
}

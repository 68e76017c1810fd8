/*
 * A grid of six tool tiles for a TV connection, where a tap opens another plugin page, asks the TV
 * to open its settings, or, when no connection is known, opens one fixed plugin page whatever tile
 * was tapped. The connected flag is shared by onResume, which derives it from the stored device
 * IP, by the connection listener callbacks posted to mHandler, and by the click handler that reads
 * it. The connection listener is added in onResume and removed in onPause, and it reports position
 * 0 or 1 to the PositionListener, which must already be set through setPositionListener. Two tiles
 * gated on storage read permission continue through onActivityResult using matching request codes.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.callbacks.PositionListener;
import com.belvatro.security.plugin.ctdpad.feature.model.IconTitleItem;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.fg.view.BaseView;
import com.netty.client.connector.ClientManager;
import com.netty.client.listener.ConnectionListener;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginIntent;
import meri.service.usespermission.PermissionHelper;

import tcs.ListItem;
import tcs.PageCallback;
import tcs.TabInfo;
import tcs.StatisticsUtil;

import uilib.components.list.ItemListAdapter;
import uilib.components.list.ItemViewExtension;

public class ToolBoxPage extends BaseView
{
	private GridView gridView;
	private ItemListAdapter toolAdapter;
	private List<ListItem> toolItems;
	/**
	 * Volatile because it is written from the resume path and from runnables on mHandler, and read
	 * in the click handler. Its initial true is overwritten by every onResume.
	 */
	private volatile boolean connected = true;
	private PositionListener pageListener;
	private boolean firstResume = true;
	private String deviceIp = "";

	/**
	 * Both callbacks post their work to mHandler, so the listener call and the flag update happen
	 * together on the handler's thread.
	 */
	ConnectionListener connectionListener = new ConnectionListener()
	{
		@Override
		public void onConnect()
		{ // 连接成功回调通知方法
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Position 0 signals connected and 1 disconnected; pageListener must be
					// non-null by the time any connection event arrives.
					pageListener.onPositionChanged(0);
					connected = true;
				}
			});
		}

		@Override
		public void onDisconnect()
		{ // 连接断开后回调的通知方法
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					pageListener.onPositionChanged(1);
					connected = false;
				}
			});
		}

		// Errors leave both the flag and the page listener unchanged.
		@Override
		public void onError(int error)
		{ // 连接过程中发生错误的回调通知方法
		}
	};

	public ToolBoxPage(Activity activity, PageCallback callback)
	{
		super(activity);
		this.layoutHolder = callback;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		ItemViewExtension extension = getExtensionImpl();
		gridView = (GridView) this.findViewById(R.id.a);
		gridView.setOnItemClickListener(new ToolItemClickListener());
		// Created with no items; the tile list is handed over on the first resume.
		toolAdapter = new ItemListAdapter(activity, null, extension);
		gridView.setAdapter(toolAdapter);
		toolItems = new ArrayList<ListItem>();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// loadToolItems clears the list before adding, so running it again still leaves exactly
		// six tiles.
		if(firstResume){
			loadToolItems();
			toolAdapter.setItems(toolItems);
			toolAdapter.notifyDataSetChanged();
		}
		deviceIp = ClientManager.getInstance().getDeviceIp();
		// A null or empty IP means not connected, overriding whatever the listener last set.
		if(deviceIp == null || "".equals(deviceIp)) {
			connected = false;
		}else{
			connected = true;
		}
		// Added on each resume and paired with the removal in onPause, so events are only received
		// while the page is resumed.
		ClientManager.getInstance().getConnectionNotifier().addListener(connectionListener);
	}

	private class ToolItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With no connection, every tile starts the same plugin intent instead of its own
			// action.
			if (!connected) {
				PluginIntent intent = new PluginIntent(33292293);
				PiInstance.getAFPInstance(508).startPluginIntent(intent, false);
			} else {
				// Positions follow the order tiles are added in loadToolItems (and the 0 to 5
				// passed to each IconTitleItem), so reordering tiles there means reordering these
				// cases.
				switch (position){
					case 0:
						PiInstance.getAFPInstance(508).startPluginIntent(new PluginIntent(33292297), false);
						StatisticsUtil.report(PiInstance.getPluginContext(508), 383249, 4);
						break;
					case 1:
						PiInstance.getAFPInstance(508).startPluginIntent(new PluginIntent(33292295), false);
						StatisticsUtil.report(PiInstance.getPluginContext(508), 383250, 4);
						break;
					case 2:
						ClientManager.getInstance().getMessageClient().openTvSettings();
						StatisticsUtil.report(PiInstance.getPluginContext(508), 383251, 4);
						// The toast is shown right after the request is sent, without waiting for
						// any reply from the TV.
						Toast.makeText(ToolBoxPage.this.activity, "电视设置启动成功，请观看电视", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						// A result of 1 starts the page immediately; otherwise it starts only
						// later, when onActivityResult sees request code 20180109 with result 1.
						// The statistic is reported either way.
						if (PermissionHelper.checkPermissions(ToolBoxPage.this.getActivity(), 20180109, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}) == 1) {
							PiInstance.getAFPInstance(508).startPluginIntent(new PluginIntent(33292311), false);
						}

						StatisticsUtil.report(PiInstance.getPluginContext(508), 383264, 4);
						break;
					case 4:
						PiInstance.getAFPInstance(508).startPluginIntent(new PluginIntent(33292321), false);
						StatisticsUtil.report(PiInstance.getPluginContext(508), 383265, 4);
						break;
					case 5:
						// Same pattern as position 3, with request code 20180115 matched in
						// onActivityResult.
						if (PermissionHelper.checkPermissions(ToolBoxPage.this.getActivity(), 20180115, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}) == 1) {
							PiInstance.getAFPInstance(508).startPluginIntent(new PluginIntent(33292320), false);
						}

						StatisticsUtil.report(PiInstance.getPluginContext(508), 383266, 4);
						break;
					default:
						break;
				}
			}
		}
	}

	private void loadToolItems() {
		// Guards a call before onCreate has built the list.
		if (toolItems == null) {
			toolItems = new ArrayList<ListItem>();
		}
		IconTitleItem cleanItem = new IconTitleItem("清理加速",
				PiCtDpad.getPluginResUtil().getDrawable(R.drawable.dq),0);
		IconTitleItem deviceItem = new IconTitleItem("设备信息",
				PiCtDpad.getPluginResUtil().getDrawable(R.drawable.dr),1);
		IconTitleItem tvSettingItem = new IconTitleItem("设备设置",
				PiCtDpad.getPluginResUtil().getDrawable(R.drawable.du),2);
		IconTitleItem photoItem = new IconTitleItem("照片投屏",
				PiCtDpad.getPluginResUtil().getDrawable(R.drawable.dw),3);
		IconTitleItem videoItem = new IconTitleItem("视频投屏",
				PiCtDpad.getPluginResUtil().getDrawable(R.drawable.dx), 4);
		IconTitleItem musicItem = new IconTitleItem("音乐投屏",
				PiCtDpad.getPluginResUtil().getDrawable(R.drawable.dv), 5);
		// Cleared right before the adds so the list holds only these six items, in this order.
		toolItems.clear();
		toolItems.add(cleanItem);
		toolItems.add(deviceItem);
		toolItems.add(tvSettingItem);
		toolItems.add(photoItem);
		toolItems.add(videoItem);
		toolItems.add(musicItem);
	}

	@Override
	public void onPause()
	{
		// Removed before super.onPause so no connection event is handled once pausing begins.
		ClientManager.getInstance().getConnectionNotifier().removeListener(connectionListener);
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		toolItems.clear();
	}

	@Override
	protected View createContentView()
	{
		return PiCtDpad.getPluginResUtil().inflate(activity,
				R.layout.ao, null);
	}

	@Override
	public TabInfo getItemSource()
	{
		return new TabInfo("工具箱", this);
	}

	@Override
	public void setPositionListener(PositionListener listener, int position) {
		this.pageListener = listener;
	}

	public View getView()
	{
		return getContentView();
	}

	public void onPageShown()
	{
	}

	protected ItemViewExtension getExtensionImpl() {
		return new ItemViewExtension() {
			public int getViewTypeCount() {
				// One view type: every tile is inflated from the same layout.
				return 1;
			}

			public View createItemView(ListItem listItem) {
				return PiCtDpad.getPluginResUtil().inflate(ToolBoxPage.this.activity, R.layout.d, null);
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes match those passed to checkPermissions in the click listener; result 1
		// starts the same intent the granted branch would have started.
		if (requestCode == 20180109) {
			if (resultCode == 1) {
				PluginIntent intent = new PluginIntent(33292311);
				PiInstance.getAFPInstance(508).startPluginIntent(intent, false);
			}
		} else if (requestCode == 20180115) {
			if (resultCode == 1) {
				PluginIntent intent = new PluginIntent(33292320);
				PiInstance.getAFPInstance(508).startPluginIntent(intent, false);
			}
		}

	}
}

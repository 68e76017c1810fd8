/*
 * Shows a titled list of eight device attributes for the connected TV, filled from device-info
 * messages pushed over the message client. onCreate registers a listener that, for message type 8,
 * builds a new row list from the message and the current TV string, then posts setListData to the
 * page handler. If the client is not connected when the page is created, the same eight rows are
 * shown at once with the text "null" as every value. The listener is held in a field so that
 * onDestroy can remove the exact instance onCreate added.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvatro.security.plugin.ctdpad.util.DensityUtil;
import com.netty.client.connector.ClientManager;
import com.netty.client.listener.MessageListener;
import com.netty.client.msg.ClientMessage;
import com.netty.client.msg.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import mars.tvcontroler.Native.TVControler;

import tcs.ListItem;
import tcs.KeyValueItem;
import tcs.BaseListPage;
import uilib.frame.PageFrame;
import uilib.templates.TitleBarTemplate;

public class DeviceInfoPage extends BaseListPage
{
	private TitleBarTemplate titleBar;
	private List<ListItem> deviceInfoItems;
	private TVControler tvController;
	/**
	 * Created anew on each onCreate; kept only so onDestroy can unregister the same object.
	 */
	private MessageListener deviceInfoListener;

	public DeviceInfoPage(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Fetched before the listener is registered because the listener reads it on every
		// device-info message.
		this.tvController = TVControler.getTVControler();
		ClientManager.getInstance().getMessageClient().addMessageListener(deviceInfoListener = new MessageListener() {
			@Override
			public void onMessage(ClientMessage clientMessage) {
				// Only type 8 rebuilds the rows; every other message type falls through to the
				// empty default.
				switch (clientMessage.messageType){
					case 8: // 设备信息
						DeviceInfo deviceInfo = (DeviceInfo)clientMessage;
						// A new list is built per message. The posted runnable reads this field
						// when it runs, so if two messages arrive before it runs, the later list
						// is the one shown.
						deviceInfoItems = new ArrayList<ListItem>();
						KeyValueItem deviceName;
						// A non-empty current TV string is split on commas and its second field is
						// shown as the name. For "a,b" the row shows "b"; with no comma, the whole
						// string.
						String currentTv = tvController.getCurrentTV();
						// A null or empty current TV string falls back to the name carried in the
						// message itself.
						if (currentTv == null || TextUtils.isEmpty(currentTv)) {
							deviceName = new KeyValueItem((Drawable) null, "设备名称", deviceInfo.deviceName);
						} else {
							String[] tvs = currentTv.split(",");
							String name = tvs[tvs.length > 1 ? 1 : 0];
							deviceName = new KeyValueItem((Drawable) null, "设备名称", name);
						}
						deviceInfoItems.add(deviceName);
						KeyValueItem deviceBrand = new KeyValueItem((Drawable) null, "设备品牌", deviceInfo.brand);
						deviceInfoItems.add(deviceBrand);
						KeyValueItem deviceModel = new KeyValueItem((Drawable) null, "设备型号", deviceInfo.model);
						deviceInfoItems.add(deviceModel);
						// Numeric byte counts go through DensityUtil.formatBytes; the other rows
						// show the message's strings unchanged.
						KeyValueItem diskTotal = new KeyValueItem((Drawable) null, "总容量", DensityUtil.formatBytes(deviceInfo.freeMem));
						deviceInfoItems.add(diskTotal);
						KeyValueItem diskUsable = new KeyValueItem((Drawable) null, "可用容量", DensityUtil.formatBytes(deviceInfo.freeStorage));
						deviceInfoItems.add(diskUsable);
						KeyValueItem memoryTotal = new KeyValueItem((Drawable) null, "总内存", DensityUtil.formatBytes(deviceInfo.totalMem));
						deviceInfoItems.add(memoryTotal);
						KeyValueItem screenResolution = new KeyValueItem((Drawable) null, "分辨率", deviceInfo.osVersion);
						deviceInfoItems.add(screenResolution);
						KeyValueItem screenDpi = new KeyValueItem((Drawable) null, "屏幕密度", deviceInfo.cpuInfo);
						deviceInfoItems.add(screenDpi);
						// The view update goes through the page handler instead of being made
						// inside the message callback.
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								setListData(null, deviceInfoItems);
							}
						});
						break;
					default:
						break;
				}
			}
		});
		// Checked once, after registering the listener. When connected, the list stays empty until
		// the first type-8 message arrives.
		if(ClientManager.getInstance().getMessageClient().getStatus() != ClientManager.STATE_CONNECTED) {
			deviceInfoItems = new ArrayList<ListItem>();
			KeyValueItem deviceName = new KeyValueItem((Drawable) null, "设备名称", "null");
			deviceInfoItems.add(deviceName);
			KeyValueItem deviceBrand = new KeyValueItem((Drawable) null, "设备品牌", "null");
			deviceInfoItems.add(deviceBrand);
			KeyValueItem deviceModel = new KeyValueItem((Drawable) null, "设备型号", "null");
			deviceInfoItems.add(deviceModel);
			KeyValueItem diskTotal = new KeyValueItem((Drawable) null, "总容量", "null");
			deviceInfoItems.add(diskTotal);
			KeyValueItem diskUsable = new KeyValueItem((Drawable) null, "可用容量", "null");
			deviceInfoItems.add(diskUsable);
			KeyValueItem memoryTotal = new KeyValueItem((Drawable) null, "总内存", "null");
			deviceInfoItems.add(memoryTotal);
			KeyValueItem screenResolution = new KeyValueItem((Drawable) null, "分辨率", "null");
			deviceInfoItems.add(screenResolution);
			KeyValueItem screenDpi = new KeyValueItem((Drawable) null, "屏幕密度", "null");
			deviceInfoItems.add(screenDpi);
			setListData(null, deviceInfoItems);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Without this the message client would keep this page's listener and keep building rows
		// after the page is gone.
		ClientManager.getInstance().getMessageClient().removeMessageListener(deviceInfoListener);
	}

	public PageFrame createTitleBar()
	{
		titleBar = new TitleBarTemplate(mContext, "设备信息");
		return titleBar;
	}
}

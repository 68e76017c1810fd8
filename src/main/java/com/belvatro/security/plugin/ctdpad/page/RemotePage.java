/*
 * Drives a TV remote-control page: home, back, menu, directional and volume controls each send an
 * Android key code to the device selected in WKClient, and when no device is selected they all
 * open the same plugin intent as the centered button's second listener. onResume starts discovery
 * when nothing is selected, gathers unique devices into the devices list, tries to reselect the
 * device whose address is stored under "device" in the "devicePort" preferences, and writes the
 * selected address back. The centered button's label shows the selected device name or the connect
 * placeholder text. A receiver, registered in onCreate and removed in onDestroy, resets that label
 * when Wi-Fi is disabled, and onPause stops discovery.
 */
package com.belvatro.security.plugin.ctdpad.page;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.IMvpView;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.device.DeviceItem;
import com.belvatro.security.plugin.ctdpad.fg.view.CenteredButtonView;
import com.belvatro.security.plugin.ctdpad.fg.view.MultiNavigation;
import com.belvatro.security.plugin.ctdpad.fg.view.VolumeView;
import com.torvizo.clientsdk.WKClient;
import com.torvizo.clientsdk.impl.DiscoverCallback;
import com.torvizo.clientsdk.impl.TVDevice;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginIntent;

import tcs.yz;

import uilib.components.c;
import uilib.frame.b;

public class RemotePage	extends MvpBasePage implements IMvpView{

	private CenteredButtonView centeredButton;
	private MultiNavigation navigation;
	private ImageView homeButton;
	private ImageView backButton;
	private ImageView menuButton;
	private VolumeView volumeView;
	/**
	 * Filled only by onDeviceDiscovered, with no duplicate addresses, and never cleared, so items
	 * from earlier resumes stay in it.
	 */
	private ArrayList<DeviceItem> devices=new ArrayList<DeviceItem>();
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Registered in onCreate and unregistered in onDestroy, both through getActivity(), so the two
	 * calls must reach the same activity.
	 */
	private WifiStateReceiver wifiReceiver;
	public RemotePage(Context context) {
		super(context, R.layout.b);
	}

	protected IMvpPresenter createPresenter() {
		return null;
	}

    /**
     * Builds the centered button with three listeners: the first finishes the host activity, the
     * second opens a plugin intent, and the third shows an explanatory dialog. The returned
     * instance is kept in centeredButton, because onResume and WifiStateReceiver later call nK on
     * that field.
     */
    public  b Zl() {
    	centeredButton = new CenteredButtonView(mContext,"点击连接设备");
    	centeredButton.i();
    	centeredButton.fc(true);
    	centeredButton.pc(R.drawable.k);
    	centeredButton.b(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
    	centeredButton.a(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PiInstance.getAFPInstance(508).a(new PluginIntent(33292290), false);
				yz.c(PiInstance.getPluginContext(508), 383170, 4);
			}
		});
    	centeredButton.fd(true);
    	centeredButton.pd(R.drawable.p);
    	centeredButton.c(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declared final so the dialog's own button listeners can dismiss it.
				final c dialog=new c(mContext);
				dialog.setTitle("清理加速");
				dialog.setMessage("体验完整版深度加速，需在电视/盒子上安装示例盒子助手，一键加速更彻底!");
				dialog.a("知道啦", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.qe(Gravity.CENTER);
				// The second dialog button opens a different plugin intent from the connect
				// fallback, then closes the dialog.
				dialog.b("安装方法", new OnClickListener() {
					@Override
					public void onClick(View v) {
						PiInstance.getAFPInstance(508).a(new PluginIntent(33292291), false);
						dialog.dismiss();
						yz.c(PiInstance.getPluginContext(508), 383169, 4);
					}
				});
				dialog.qf(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
				dialog.show();
				yz.c(PiInstance.getPluginContext(508), 383168, 4);
			}
		});
        return centeredButton;
    }

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeButton= (ImageView) findViewById(R.id.n);
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This guard repeats in every key handler below: a key is sent only while a device
				// is selected, and otherwise the same connect intent is opened.
				if(WKClient.getSelectedDevice()!=null){
					WKClient.sendKey(KeyEvent.KEYCODE_HOME);
					yz.c(PiInstance.getPluginContext(508), 383174, 4);
				}else{
					PiInstance.getAFPInstance(508).a(new PluginIntent(33292290), false);
					yz.c(PiInstance.getPluginContext(508), 383170, 4);
				}
				
			}
		});
		backButton = (ImageView) findViewById(R.id.p);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(WKClient.getSelectedDevice()!=null){
				WKClient.sendKey(KeyEvent.KEYCODE_BACK);
				yz.c(PiInstance.getPluginContext(508), 383176, 4);
				}else{
					PiInstance.getAFPInstance(508).a(new PluginIntent(33292290), false);
					yz.c(PiInstance.getPluginContext(508), 383170, 4);
				}
			}
		});
		menuButton = (ImageView) findViewById(R.id.q);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(WKClient.getSelectedDevice()!=null){
				WKClient.sendKey(KeyEvent.KEYCODE_MENU);
				yz.c(PiInstance.getPluginContext(508), 383175, 4);
				} else{
					PiInstance.getAFPInstance(508).a(new PluginIntent(33292290), false);
					yz.c(PiInstance.getPluginContext(508), 383170, 4);
				}
			}
		});
		navigation = (MultiNavigation) findViewById(R.id.j);
		// The reported key is passed to sendKey unchanged, and only the five D-pad codes get a
		// yz.c call; any other key is still sent, with no yz.c call.
		navigation.setOnInputCallBack(new MultiNavigation.DirectionCallback() {
			@Override
			public void onDirectionChanged(int key) {
				if(WKClient.getSelectedDevice()!=null){
					WKClient.sendKey(key);
					if (key == KeyEvent.KEYCODE_DPAD_UP) {
						yz.c(PiInstance.getPluginContext(508), 383181, 4);
					} else if (key == KeyEvent.KEYCODE_DPAD_DOWN) {
						yz.c(PiInstance.getPluginContext(508), 383182, 4);
					} else if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
						yz.c(PiInstance.getPluginContext(508), 383179, 4);
					} else if (key == KeyEvent.KEYCODE_DPAD_RIGHT) {
						yz.c(PiInstance.getPluginContext(508), 383180, 4);
					} else if (key == KeyEvent.KEYCODE_DPAD_CENTER) {
						yz.c(PiInstance.getPluginContext(508), 383183, 4);
					}
					} else {
						PiInstance.getAFPInstance(508).a(new PluginIntent(33292290), false);
						yz.c(PiInstance.getPluginContext(508), 383170, 4);
				}
			}
		});
		volumeView = (VolumeView) findViewById(R.id.k);
		volumeView.setOnInputCallBack(new VolumeView.InputCallback() {
			@Override
			public void onInput(int key) {
				// Keys other than volume up and volume down are still sent, but the switch makes
				// no yz.c call for them.
				if(WKClient.getSelectedDevice()!=null){
				WKClient.sendKey(key);
				switch (key) {
				case KeyEvent.KEYCODE_VOLUME_UP:
					yz.c(PiInstance.getPluginContext(508), 383177, 4);
					break;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					yz.c(PiInstance.getPluginContext(508), 383178, 4);
					break;
				}
				}else{
					PiInstance.getAFPInstance(508).a(new PluginIntent(33292290), false);
					yz.c(PiInstance.getPluginContext(508), 383170, 4);
					
				}
			}
		});
		yz.c(PiInstance.getPluginContext(508), 383166, 4);
		// All three actions go to one receiver, and its onReceive decides which of them change the
		// label.
		wifiReceiver=new WifiStateReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(wifiReceiver, filter);
	}
	
	@Override
	protected View Zm(){
		return super.Zm();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Discovery runs only when nothing is selected; with a selection, onResume only refreshes
		// the label and stores the address again.
		if (WKClient.getSelectedDevice() == null) {
			WKClient.discoverDevices(new DiscoverCallback() {
				private TVDevice tvDevice;
				private DeviceItem deviceItem;
				public void onDiscoverFinished(int errorCode, List devices) {
					// Only error code 2080 leads to an upload, and the names come from the list
					// passed to this callback, not from the devices field.
					if (errorCode == 2080) {
						ArrayList<String> deviceNames=new ArrayList<String>();
						for (int i = 0; i < devices.size(); i++) {
							tvDevice = (TVDevice) devices.get(i);
							deviceNames.add(tvDevice.name);
						}
						PiCtDpad.getInstance().uploadTvDevices(deviceNames);
						yz.c(PiInstance.getPluginContext(508), 383171, 4);
					}
				}

				public void onDeviceDiscovered(TVDevice device) {
					// Devices with this exact name never reach the list.
					if (device.name.equals("我的设备")) {
						return ;
					}
					boolean isEqual = false;
					// Addresses are compared as strings, so if two callbacks report the same
					// address only the first adds a DeviceItem.
					for (DeviceItem item : devices) {
						if (item.getDevice().address.toString().equals(device.address.toString())) {
							isEqual=true;
							break;
						}
					}
					if(!isEqual){
						deviceItem=new DeviceItem(device);
						devices.add(deviceItem);
					}
				}
			});
			// This lookup runs right after discovery starts, so it finds only items already in
			// devices. When no address is stored, the default "null" string is compared with each
			// address like any other key.
			preferences=getActivity().getSharedPreferences("devicePort", Context.MODE_PRIVATE);
			String deviceKey=preferences.getString("device", "null");
			for(DeviceItem item:devices){
				if(item.getDevice().address.toString().equals(deviceKey)){
					WKClient.selectDevice(item.getDevice());
					break;
				}
			}
			// When the lookup selected a device, its name and address are handled as in the
			// already-selected branch, and the stored key is written again.
			if(WKClient.getSelectedDevice()!=null){
				centeredButton.nK(WKClient.getSelectedDevice().name);
				preferences=getActivity().getSharedPreferences("devicePort", Context.MODE_PRIVATE);
				editor=preferences.edit();
				editor.putString("device", WKClient.getSelectedDevice().address.toString());
				editor.commit();
			}else{
				centeredButton.nK("点击连接设备");
			}
		}else{
			centeredButton.nK(WKClient.getSelectedDevice().name);
			preferences=getActivity().getSharedPreferences("devicePort", Context.MODE_PRIVATE);
			editor=preferences.edit();
			editor.putString("device", WKClient.getSelectedDevice().address.toString());
			editor.commit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the discoverDevices call in onResume, which runs again on the next resume
		// when no device is selected.
		WKClient.stopDiscover();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		navigation.recycle();
		getActivity().unregisterReceiver(wifiReceiver);
	}
	
	/**
	 * Only its onReceive writes to the page, and it uses the outer centeredButton.
	 */
	class WifiStateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the Wi-Fi state broadcast carries EXTRA_WIFI_STATE. Network-state and
			// connectivity broadcasts fall back to 0, which is WIFI_STATE_DISABLING and matches no
			// case, so only a disabled state resets the label.
			switch(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)){
			case WifiManager.WIFI_STATE_DISABLED:
				centeredButton.nK("点击连接设备");
				break;
			}
		}
	}
}

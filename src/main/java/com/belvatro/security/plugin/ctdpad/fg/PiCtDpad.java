/*
 * Plugin entry class. onCreate publishes the instance for static resource lookup and starts the TV
 * controller's device search and the client manager; onDestroy stops both and releases the TV
 * projection. createPage maps numeric page ids to page objects. handleCommand answers host
 * commands by writing a pushType into the output bundle, based on a saved device and a saved time.
 * reportDevices sends found devices to a server with at most one request waiting for its answer.
 */
package com.belvatro.security.plugin.ctdpad.fg;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvatro.framework.base.AFPBase;
import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.framework.network.RequestManager;
import com.belvatro.framework.network.SCRequest;
import com.belvatro.security.plugin.ctdpad.fg.page.AppManagerTabPage;
import com.belvatro.security.plugin.ctdpad.fg.page.AppRecommendPage;
import com.belvatro.security.plugin.ctdpad.fg.page.AppDetailPage2;
import com.belvatro.security.plugin.ctdpad.fg.page.CctvPage;
import com.belvatro.security.plugin.ctdpad.fg.page.JunkCleanPage;
import com.belvatro.security.plugin.ctdpad.fg.page.TvRemotePage;
import com.belvatro.security.plugin.ctdpad.fg.page.LocalApkTabPage;
import com.belvatro.security.plugin.ctdpad.fg.page.TvControlPage;
import com.belvatro.security.plugin.ctdpad.fg.page.MusicCastPage;
import com.belvatro.security.plugin.ctdpad.fg.page.PhotoCastPage;
import com.belvatro.security.plugin.ctdpad.fg.page.PhotoProjectionPage;
import com.belvatro.security.plugin.ctdpad.fg.page.PhotoViewerPage;
import com.belvatro.security.plugin.ctdpad.fg.page.DeviceInfoPage;
import com.belvatro.security.plugin.ctdpad.fg.page.VideoListPage;
import com.belvatro.security.plugin.ctdpad.fg.page.VideoCastPage;
import com.belvatro.security.plugin.ctdpad.fg.page.WebVideoShowPage;
import com.belvatro.security.plugin.ctdpad.fg.page.AppListPage;
import com.belvatro.security.plugin.ctdpad.fg.page.AppDetailPage;
import com.belvatro.security.plugin.ctdpad.fg.page.DpadPage;
import com.belvatro.security.plugin.ctdpad.main.lists.WebPage;
import com.netty.client.connector.ClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mars.tvcontroler.Native.TVControler;
import mars.tvcontroler.Native.TVProjectionFactory;

import meri.pluginsdk.PiUnloadState;
import meri.pluginsdk.PluginEnvironment;
import meri.pluginsdk.PluginIntent;

import tcs.StatisticsUtil;

import uilib.frame.BasePage;

public class PiCtDpad extends AFPBase {
	private static PiCtDpad instance = null;

	public static PiCtDpad getInstance() {
		return instance;
	}

	/**
	 * Static access to the plugin's resource helper, used by BannerAdapter to inflate rows; it
	 * returns null until onCreate has run.
	 */
	public static PluginResUtil getPluginResUtil() {
		return instance != null ? instance.getResUtil() : null;
	}

	@Override
	public void onCreate(PluginEnvironment pl) {
		// Set before super.onCreate, so getInstance and getPluginResUtil already return this
		// plugin during the rest of setup.
		instance = this;

		super.onCreate(pl);

		TVControler.init(pl.context);
		tvControler = TVControler.getTVControler();
		// The device search and both statistics reports run only when a controller was obtained.
		if (tvControler != null){
			tvControler.searchTV();
			StatisticsUtil.report(PiInstance.getPluginContext(508), 383235, 4);
			StatisticsUtil.report(PiInstance.getPluginContext(508), 383262, 4);
		}
		nettyClient = ClientManager.getInstance();
		if(nettyClient != null){
			nettyClient.start(pl.context);
		}
	}

	@Override
	public void onDestroy() throws Exception {
		super.onDestroy();
		if (tvControler != null) {
			tvControler.stopSearch();
		}
		if(nettyClient != null){
			nettyClient.stop();
		}
		TVProjectionFactory.getTVProjection(pluginEnvironment.context, null).release();
	}

	@Override
	public void onAttach(PluginEnvironment pl, boolean sys) {
		super.onAttach(pl, sys);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public PiUnloadState createUnloadState() {
		return new PiUnloadState(0);
	}

	/**
	 * Returns null for any id not listed; only the TV control page also sends a statistics report
	 * when it is created.
	 */
	public BasePage createPage(int pageId, Activity activity) {
		BasePage mPage = null;
		switch (pageId) {
		case 33292289:
			mPage = new TvControlPage(activity);
			StatisticsUtil.report(PiInstance.getPluginContext(508), 383166, 4);
			break;
		case 33292290:
			mPage = new DpadPage(activity);
			break;
		case 33292291:
			mPage = new WebPage<>(activity);
			break;
		case 33292293:
			mPage = new TvRemotePage(activity);
			break;
		case 33292294:
			mPage = new LocalApkTabPage(activity);
			break;
		case 33292295:
			mPage = new DeviceInfoPage(activity);
			break;
		case 33292296:
			mPage = new AppDetailPage(activity);
			break;
		case 33292297:
			mPage = new JunkCleanPage(activity);
			break;
		case 33292304:
			mPage = new AppManagerTabPage(activity);
			break;
		case 33292305:
			mPage = new PhotoProjectionPage(activity);
			break;
		case 33292306:
			mPage = new AppRecommendPage(activity);
			break;
		case 33292307:
			mPage = new PhotoViewerPage(activity);
			break;
		case 33292309:
			mPage = new AppListPage(activity);
			break;
		case 33292310:
			mPage = new AppDetailPage2(activity);
			break;
		case 33292311:
			mPage = new PhotoCastPage(activity);
			break;
		case 33292320:
			mPage = new MusicCastPage(activity);
			break;
		case 33292321:
			mPage = new VideoListPage(activity);
			break;
		case 33292322:
			mPage = new VideoCastPage(activity);
			break;
		case 33292323:
			mPage = new WebVideoShowPage(activity);
			break;
		case 33292324:
			mPage = new CctvPage(activity);
			break;
		default:
			break;
		}

		return mPage;
	}

	public boolean pushSuppressed = false;

	@Override
	public int handleCommand(int action, Bundle data, Bundle out) {
		// Returns -3 without calling the base handler when either bundle is missing.
		if (data == null || out == null) {
			return -3;
		}
		switch (data.getInt("todo")) {
		case 11111:
			PiInstance
					.getAFPInstance(508)
					.launch(new PluginIntent(33292289),
							false);
			break;
		case 32833554: {
			// pushType is -1 when pushes are suppressed or a device is saved, and 0 only when no
			// device has been saved.
			if (!pushSuppressed) {
				String device = pluginEnvironment.context
						.getSharedPreferences("deviceIp", Context.MODE_PRIVATE)
						.getString("device", "");
				if (!TextUtils.isEmpty(device)) {
					out.putInt("pushType", -1);
				} else {
					out.putInt("pushType", 0);
				}
			} else {
				out.putInt("pushType", -1);
			}
		}
			break;
		case 32833557: {
			if (!pushSuppressed) {
				SharedPreferences preferences = pluginEnvironment.context
						.getSharedPreferences("deviceIp", Context.MODE_PRIVATE);
				String device = preferences.getString("device", "");
				long lastTime = preferences
						.getLong("lastTimeIntoDpad", 0);
				long current = System.currentTimeMillis();
				if (!TextUtils.isEmpty(device)) {
					out.putInt("pushType", -1);
					// pushType ends as 1 only when more than 20 days have passed since
					// lastTimeIntoDpad; a time 21 days back gives 1,814,400,000 ms, above the
					// 1,728,000,000 ms limit, and a missing time reads as 0, which always exceeds
					// it.
					long space = current - lastTime;
					// 20 days
					if(space > (long)20*24*60*60*1000){
						out.putInt("pushType", 1);
					}else{
						out.putInt("pushType", -1);
					}
				} else {
					out.putInt("pushType", -1);
				}
			} else {
				out.putInt("pushType", -1);
			}
		}
			break;
		default:
			break;
		}
		// Every path except the missing-bundle check ends by passing the same bundles to the base
		// handler.
		return super.handleCommand(action, data, out);
	}

	private TVControler tvControler;
	private ClientManager nettyClient;

	public void reportDevices(ArrayList<HashMap<String, String>> tvlist,
			ArrayList<HashMap<String, String>> ctrllist) {
		// Nothing is sent when both lists are empty.
		if (!tvlist.isEmpty() || !ctrllist.isEmpty()) {
			// Lets only one report be outstanding at a time; later calls are dropped while the
			// flag is set, and its answer clears the flag.
			if (!requestInFlight) {
				requestInFlight = true;
				RequestManager.Init(pluginEnvironment);
				RequestManager reqManager = RequestManager.getInstance();
				SCRequest request = new SCRequest("2006", false,
						true, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								requestInFlight = false;
							}
						}) {
					// Overridden only to clear the flag; the response body is not read.
					@Override
					protected void deliverResponse(Object response) {
						requestInFlight = false;
					}
				};
				// LinkedHashMap keeps tvlist ahead of ctrllist in the request parameter.
				Map<String, List<HashMap<String, String>>> data = new LinkedHashMap<String, List<HashMap<String, String>>>();
				data.put("tvlist", tvlist);
				data.put("ctrllist", ctrllist);
				request.addParam("request", data);
				try {
					reqManager.submitRequest(request);
				} catch (Exception e) {
					// Clearing the flag here keeps a failed submit from blocking every later
					// report.
					requestInFlight = false;
				}
			}
		}
	}

	/**
	 * True while a device report is waiting for its answer.
	 */
	boolean requestInFlight = false;

	/**
	 * Reports the names of the TVs found as the tvlist of reportDevices.
	 */
	public void uploadTvDevices(ArrayList<String> names) {
		// Each name becomes a one-entry map under "name", so ["A","B"] gives [{name=A},{name=B}],
		// and the controller list goes out empty; an empty names list sends nothing.
		ArrayList<HashMap<String, String>> tvlist = new ArrayList<HashMap<String, String>>();
		for (String name : names) {
			HashMap<String, String> tv = new HashMap<String, String>();
			tv.put("name", name);
			tvlist.add(tv);
		}
		reportDevices(tvlist, new ArrayList<HashMap<String, String>>());
	}

}

/* Stand-in (stubs/) for the host phone app's plug-in framework: base of a foreground plug-in (its pages, resources and
   navigation). Every navigation name hands the PluginIntent to PiInstance.startPage. */
package com.belvatro.framework.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.belvatro.framework.common.PluginResUtil;

import meri.pluginsdk.PluginCallback;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginEnvironment;
import meri.pluginsdk.PluginIntent;

import uilib.frame.BasePage;

public abstract class AFPBase {
    protected PluginEnvironment pluginEnvironment;
    PluginContext pluginContext;
    private PluginResUtil resUtil;

    public void onCreate(PluginEnvironment pl) {
        pluginEnvironment = pl;
        pluginContext = new PluginContext(pl.context);
        resUtil = new PluginResUtil();
        resUtil.init(pluginContext);
        PiInstance.register(this);
    }

    public void onAttach(PluginEnvironment pl, boolean sys) {
        pluginEnvironment = pl;
    }

    public void onStop() {
    }

    public void onDestroy() throws Exception {
    }

    public int handleCommand(int action, Bundle data, Bundle out) {
        return 0;
    }

    public int handleRequest(Bundle in, Bundle out) {
        return 0;
    }

    public abstract BasePage createPage(int pageId, Activity activity);

    /**
     * Every id lookup in this stub gives the one registered foreground instance, so this is null
     * until some AFPBase has run onCreate.
     */
    public static AFPBase getPluginHost() {
        return PiInstance.getAFPInstance(508);
    }

    public static PluginContext getPluginContext() {
        return PiInstance.getPluginContext(508);
    }

    public PluginContext kH() {
        return getPluginContext();
    }

    public PluginContext getServiceManager() {
        return getPluginContext();
    }

    public PluginContext getServiceProvider() {
        return getPluginContext();
    }

    public Context getContext() {
        return pluginEnvironment.context;
    }

    public Context getRequestContext() {
        return getContext();
    }

    /* Other host plug-ins (ids 151, 161, 501...) are not loaded in the stand-in host. */
    public boolean hasPlugin(int pluginId) {
        return false;
    }

    public boolean isPluginAvailable(int pluginId) {
        return hasPlugin(pluginId);
    }

    public int callPlugin(int pluginId, Bundle data, Bundle out) {
        System.out.println("[host] call to plug-in " + pluginId + " (not loaded): " + data);
        return -1;
    }

    public int callPluginAction(int pluginId, Bundle data, Bundle out) {
        return callPlugin(pluginId, data, out);
    }

    /**
     * The callback is never invoked in this stub, and the result is callPlugin's fixed -1.
     */
    public int callPluginAsync(int pluginId, Bundle data, PluginCallback callback) {
        return callPlugin(pluginId, data, null);
    }

    public static PluginResUtil getResUtil() {
        return getPluginHost().resUtil;
    }

    public static PluginResUtil getResLoader() {
        return getResUtil();
    }

    public View inflate(Context context, int layoutId, ViewGroup root) {
        return resUtil.inflate(context, layoutId, root);
    }

    public View findView(View view, int id) {
        return PluginResUtil.findView(view, id);
    }

    public int getResColor(int id) {
        return resUtil.getColor(id);
    }

    public int gQ(int id) {
        return getResColor(id);
    }

    public Drawable getResDrawable(int id) {
        return resUtil.getDrawable(id);
    }

    public Drawable getDrawable(int id) {
        return getResDrawable(id);
    }

    public Drawable gi(int id) {
        return getResDrawable(id);
    }

    public Drawable getPluginDrawable(int id) {
        return getResDrawable(id);
    }

    /**
     * Every navigation method here ignores requestCode and newTask. The page is opened later on
     * the main looper through PiInstance.startPage, not during this call.
     */
    public void startPluginPage(PluginIntent intent, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void startPluginPage(PluginIntent intent, int requestCode, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void startPluginIntent(PluginIntent intent, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void startPluginIntent(PluginIntent intent, int requestCode, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void sendPluginIntent(PluginIntent intent, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void startPage(PluginIntent intent, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void startPluginView(PluginIntent intent, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void a(PluginIntent intent, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void startPluginForResult(PluginIntent intent, int requestCode, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void startPluginActivity(PluginIntent intent, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void startPageForResult(PluginIntent intent, int requestCode, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void startActivityForResult(PluginIntent intent, int requestCode, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void startActivity(PluginIntent intent, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void sendIntent(PluginIntent intent, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void startIntent(PluginIntent intent, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void openPluginPage(PluginIntent intent, boolean newTask) {
        PiInstance.startPage(intent);
    }

    public void launch(PluginIntent intent, boolean newTask) {
        PiInstance.startPage(intent);
    }
}

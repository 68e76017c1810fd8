/* Stand-in (stubs/) for the host phone app's plug-in framework: base of a background plug-in; its requests go to the foreground plug-in. */
package com.belvatro.framework.base;

import android.os.Bundle;

import com.belvatro.framework.common.PluginResUtil;

import meri.pluginsdk.PluginCallback;
import meri.pluginsdk.PluginContext;

public abstract class ABPBase {
    protected PluginResUtil mResUtil;
    private PluginContext pluginContext;

    public void attach(PluginContext pluginContext, boolean reloadable) {
        this.pluginContext = pluginContext;
        initResUtil();
    }

    public void onCreate(PluginContext pluginContext) {
        this.pluginContext = pluginContext;
        PiInstance.register(this);
    }

    public void onStop() {
    }

    public void onDestroy() throws Exception {
    }

    public PluginContext getPluginContext() {
        return pluginContext;
    }

    protected void initResUtil() {
        mResUtil = new PluginResUtil();
        mResUtil.init(pluginContext);
    }

    public int handleRequest(Bundle in, Bundle out) {
        return 0;
    }

    public int handleAsyncRequest(int requestId, PluginCallback callback) {
        return 0;
    }

    public int sendRequest(Bundle in, Bundle out) {
        // The plug-in id is fixed at 508 here, and the request goes straight to whichever
        // foreground plug-in registered last; the result is -1 when none has.
        AFPBase fg = PiInstance.getAFPInstance(508);
        return fg == null ? -1 : fg.handleRequest(in, out);
    }
}

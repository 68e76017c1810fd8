/* Stand-in (stubs/) for the host phone app's plug-in framework: the host's registry of loaded plug-ins and the page it shows.
   openPage(id, extras, activity) is the one place a page is opened: the foreground's createPage, the intent's extras on the
   Activity, then showPage (view, onCreate, onStart, onResume). Navigation calls post an openPage, as startActivity runs later. */
package com.belvatro.framework.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginIntent;

import uilib.frame.BasePage;

public class PiInstance {
    private static AFPBase foreground;
    private static Context appContext;
    private static Activity activity;
    private static BasePage currentPage;

    static void register(AFPBase fg) {
        foreground = fg;
        appContext = fg.getContext().getApplicationContext();
    }

    static void register(ABPBase bg) {
        appContext = bg.getPluginContext().appContext;
    }

    public static AFPBase getAFPInstance(int pluginId) {
        return foreground;
    }

    public static PluginContext getPluginContext(int pluginId) {
        return foreground == null ? null : foreground.pluginContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setActivity(Activity host) {
        activity = host;
    }

    public static BasePage getCurrentPage() {
        return currentPage;
    }

    public static BasePage openPage(int pageId, Bundle extras, Activity host) {
        activity = host;
        PluginIntent intent = new PluginIntent(pageId);
        if (extras != null) {
            intent.putExtras(extras);
        }
        host.setIntent(intent);
        BasePage page = foreground.createPage(pageId, host);
        if (page != null) {
            showPage(page, host);
        }
        return page;
    }

    public static void startPage(final PluginIntent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                openPage(intent.getPageId(), intent.getExtras(), activity);
            }
        });
    }

    public static void showPage(BasePage page, Activity host) {
        if (currentPage != null) {
            currentPage.onPause();
            currentPage.onStop();
        }
        currentPage = page;
        host.setContentView(page.createPageView());
        page.onCreate(null);
        page.onStart();
        page.onResume();
    }
}

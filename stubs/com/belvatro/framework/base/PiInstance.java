/* Stand-in (stubs/) for the host phone app's plug-in framework: the host's registry of loaded plug-ins and the page it shows.
   openPage(id, extras, activity) is the one place a page is opened: the foreground's createPage, the intent's extras on the
   Activity, then showPage (view, onCreate, onStart, onResume). Navigation calls post an openPage, as startActivity runs later.
   When a page finishes its Activity, the host closes it and shows the page below, with the result (back). */
package com.belvatro.framework.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;

import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginIntent;

import java.util.ArrayList;

import uilib.frame.BasePage;

public class PiInstance {
    private static AFPBase foreground;
    private static Context appContext;
    private static Activity activity;
    private static BasePage currentPage;
    private static Activity stackActivity;
    private static final ArrayList<BasePage> pages = new ArrayList<BasePage>();
    private static final ArrayList<View> views = new ArrayList<View>();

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

    public static BasePage getCurrentPage() {
        return currentPage;
    }

    public static BasePage openPage(int pageId, Bundle extras, final Activity host) {
        if (host != stackActivity) {
            stackActivity = host;
            pages.clear();
            views.clear();
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                public boolean queueIdle() {
                    if (host.isFinishing() && pages.size() > 1) {
                        back();
                    }
                    return host == stackActivity;
                }
            });
        }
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
        pages.add(page);
        views.add(page.createPageView());
        host.setContentView(views.get(views.size() - 1));
        page.onCreate(null);
        page.onStart();
        page.onResume();
    }

    /** The current page finished its Activity: it is closed and the page below gets the result and resumes. */
    static void back() {
        int code;
        Intent data;
        try {
            // the stand-in host runs under Robolectric, which keeps the Activity's result and finishing state
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, activity);
            code = (Integer) shadow.getClass().getMethod("getResultCode").invoke(shadow);
            data = (Intent) shadow.getClass().getMethod("getResultIntent").invoke(shadow);
            shadow.getClass().getMethod("resetIsFinishing").invoke(shadow);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        BasePage done = pages.remove(pages.size() - 1);
        views.remove(views.size() - 1);
        done.onPause();
        done.onStop();
        done.onDestroy();
        currentPage = pages.get(pages.size() - 1);
        activity.setContentView(views.get(views.size() - 1));
        currentPage.onStart();
        currentPage.onActivityResult(0, code, data);
        currentPage.onResume();
    }
}

/*
 * Base for list pages driven by lifecycle calls and a message handler. The constructor asks the
 * subclass for its content view. onCreate and onDestroy flip the created flag, and onDestroy also
 * drops every pending handler message. Loading is message driven: message -1 hands loadData to a
 * job executor and calls startLoading, and message -2 calls onLoadError then stopLoading. Most
 * callbacks are empty hooks for subclasses to override.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.security.plugin.ctdpad.callbacks.ItemListView;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;

import tcs.BaseHandler;
import tcs.JobExecutor;
import tcs.PageCallback;

/**
 * Base view with common lifecycle methods.
 */

public abstract class BaseView implements ItemListView {

    protected Activity activity;

    /**
     * Content view.
     */
    private View contentView;

    /**
     * Set true by onCreate and false by onDestroy; starts false.
     */
    private boolean created;

    /**
     * Counts every onResume call since construction and is never reset here.
     */
    protected int resumeCount = 0;

    protected PageCallback layoutHolder;

    /**
     * Constructor.
     *
     * @param activity Containing activity.
     */
    public BaseView(Activity activity) {
        this.activity = activity;
        // createContentView runs from this constructor after BaseView's own fields, such as
        // mHandler, are set but before any subclass field initializers run, so an override must
        // not depend on subclass fields.
        this.contentView = createContentView();
        this.created = false;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onCreate() {
        this.created = true;
    }

    @Override
    public void onResume() {
        // 内容视图有未完成的布局请求时，让页面重新布局
        resumeCount++;
        if (contentView != null && contentView.isLayoutRequested()) {
            // With no layoutHolder set, onResume only bumps the counter.
            if (layoutHolder != null) {
                layoutHolder.getLayoutView().requestLayout();
            }
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        this.created = false;
        // Passing null removes all pending messages and callbacks, so a queued -1 or -2 cannot
        // reach a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onMessage(Message msg) {

    }

    /**
     * Do load data work.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void startLoading() {

    }

    @Override
    public void onLoadError() {

    }

    @Override
    public void stopLoading() {

    }

    @Override
    public boolean shouldInterceptBack() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public View findViewById(int id) {
        return PluginResUtil.findViewById(contentView, id);
    }

    /**
     * Create content.
     *
     * @return Content view.
     */
    protected abstract View createContentView();

    /**
     * Handler that dispatches the data loading messages.
     */
    protected Handler mHandler = new BaseHandler() {

        @Override
        public void handleMessage(Message msg) {

            // Every message reaches onMessage first, including -1 and -2, before the built-in
            // handling below.
            BaseView.this.onMessage(msg);

            switch (msg.what) {
                // Load data.
                case -1: {
                    // The executor is fetched as plugin service 4 and cast without a check, so any
                    // other service type there would throw ClassCastException.
                    JobExecutor blockJobExecutor = (JobExecutor) PiCtDpad.getInstance()
                            .getPluginContext().getService(4);

                    // Do execution.
                    blockJobExecutor.addTask(new Runnable() {
                        @Override
                        public void run() {
                            BaseView.this.loadData();
                        }
                    }, "BaseViewInTab_MSG_LOAD_DATA");

                    // startLoading runs right after queueing, without waiting for loadData to
                    // start or finish.
                    startLoading();
                    break;
                }

                // Load data error.
                case -2: {
                    // Drops further -2 messages already queued, so a burst of errors is reported
                    // once.
                    mHandler.removeMessages(-2);

                    BaseView.this.onLoadError();
                    stopLoading();
                    break;
                }
            }
        }
    };

    public Activity getActivity() {
        return activity;
    }

}

/*
 * Detail page for one app model, offering to install the app to, or open it on, the device reached
 * through ClientManager's messenger. onCreate reads the model and a starting status from the
 * launching intent, fills the views and registers a message listener. That listener turns install
 * results for this app into handler messages, and handleMessage then updates status and the
 * button, and shows a result dialog while the page is resumed. status drives the button's click
 * and is returned to the caller on back or finishWithResult. onResume resets the page after the
 * connection key changes, and onDestroy unregisters the listener.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.IMvpView;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.feature.model.AppStore;
import com.belvatro.security.plugin.ctdpad.fg.view.FloatToolBar;
import com.netty.client.listener.MessageListener;
import com.netty.client.connector.ClientManager;
import com.netty.client.msg.AppInfo;
import com.netty.client.msg.ClientMessage;
import com.netty.client.msg.UpdateInfo;

import meri.pluginsdk.PluginIntent;

import tcs.ImageLoader;
import tcs.StatisticsUtil;

import uilib.components.ActionDialog;
import uilib.components.QButton;
import uilib.frame.PageFrame;
import uilib.templates.TitleBarTemplate;

public class AppDetailPage extends MvpBasePage implements IMvpView {
    private Intent intent;
    private AppStore.AppModel appModel;
    private ImageView iconView;
    private TextView nameView,downloadNumView,sizeView,versionView,summaryView;
    private QButton actionButton;
    /**
     * 视图状态：0 未安装，1 正在下载，2 已安装
     */
    private int status;

    /**
     * True until the first onResume, which only records the connection key instead of comparing
     * it.
     */
    private boolean firstResume = true;

    /**
     * Key seen at the first resume or at the last detected change, compared in later resumes to
     * detect a different connection.
     */
    private String lastConnectionKey = "";

    private FloatToolBar statusView;

    private TitleBarTemplate titleBar;

    /**
     * Set in onResume and cleared in onPause. handleMessage updates status and the button in both
     * cases but shows the result dialog only while this is true.
     */
    private boolean resumed = false;

    /**
     * Added in onCreate and removed in onDestroy.
     */
    private MessageListener messageListener;

    public AppDetailPage(Context context) {
        super(context, R.layout.x);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The listener is stored so onDestroy can remove the same instance. It reacts only to
        // messages about this page's app: type 3 is matched by package name and type 9 by download
        // URL.
        ClientManager.getInstance().getMessenger().addMessageListener(messageListener = new MessageListener() {
            @Override
            public void onMessage(ClientMessage message) {
                switch (message.messageType) {
                    case 3:
                        // A type 3 message is cast to AppInfo. A matching package name sends
                        // what=2 with arg1=10086, which handleMessage turns into status 2, and a
                        // statistics event is reported.
                        if (((AppInfo) message).packageName.equals(appModel.getPname())) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.arg1 = 10086;
                            // The listener only builds and sends a message; all view changes
                            // happen later in handleMessage.
                            getHandler().sendMessage(msg);
                            StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383212, 4);
                        }
                        break;
                    case 9:
                        UpdateInfo updateInfo = (UpdateInfo)message;
                        // For a matching URL only update ID 1004 is acted on. It is forwarded as
                        // what=2 with arg1=1004, which resets status to 0 and can show the failure
                        // dialog.
                        if (updateInfo.url.equals(appModel.getPkgUrl())) {
                            switch (updateInfo.updateId) {
                                case 1004:
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.arg1 = 1004;
                                    getHandler().sendMessage(msg);
                                    break;
                            }
                        }
                        break;
                    default:break;
                }
            }
        });

        intent = getActivity().getIntent();
        // Defaults to 0 when the caller passed no status, so the button then offers install.
        status = intent.getIntExtra("status", 0);
        // Every later step, including the listener and both button handlers, dereferences
        // appModel, so the launching intent must carry an appInfo extra.
        appModel = intent.getParcelableExtra("appInfo");

        iconView = (ImageView) findViewById(R.id.n);
        nameView = (TextView) findViewById(R.id.o);
        downloadNumView = (TextView) findViewById(R.id.c5);
        sizeView = (TextView) findViewById(R.id.c4);
        versionView = (TextView) findViewById(R.id.c6);
        summaryView = (TextView) findViewById(R.id.c9);
        actionButton = (QButton) findViewById(R.id.c8);
        actionButton.setButtonByType(3);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only statuses 0 and 2 act. With status 1 the button is disabled, and any click
                // falls through the switch.
                switch (status) {
                    case 0:
                        // A return of 0 counts as success. Status becomes 1, the button is
                        // disabled and shows the downloading label, and page 33292290 is started
                        // with the package name, icon URL, download URL and name. Any other return
                        // starts page 33292293 instead.
                        int ret = ClientManager.getInstance().getMessenger().installApp(appModel.getPkgUrl(), appModel.getASName());
                        if (ret == 0) {
                            status = 1;
                            actionButton.setText("下载中");
                            actionButton.setEnabled(false);
                            PluginIntent intent = new PluginIntent(33292290);
                            intent.putExtra("appPkgName", appModel.getPname());
                            intent.putExtra("appIconUrl", appModel.getIconUrl());
                            intent.putExtra("appDownloadUrl", appModel.getPkgUrl());
                            intent.putExtra("appName", appModel.getASName());
                            PiInstance.getAFPInstance(508).startPage(intent,false);
                        } else {
                            PiInstance.getAFPInstance(508).startPage(
                                    new PluginIntent(33292293), false);
                        }
                        // Reported on every install click, whatever installApp returned.
                        StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383211, 4);
                        break;
                    case 2:
                        // A statistics event is reported only when openApp returns 0. Otherwise
                        // the same 33292293 page is started as for a failed install.
                        ret = ClientManager.getInstance().getMessenger().openApp(appModel.getPname());
                        if (ret == 0) {
                            StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383207, 4);
                        } else {
                            PiInstance.getAFPInstance(508).startPage(
                                    new PluginIntent(33292293), false);
                        }
                        break;
                }
            }
        });

        // The icon is resized to the ImageView's layout width and height, and a plugin drawable
        // serves as placeholder until the URL loads.
        ImageLoader.from(mContext).load(Uri.parse(appModel.getIconUrl())).resize(
                iconView.getLayoutParams().width, iconView.getLayoutParams().height).placeholder(
                PiCtDpad.getPluginResUtil().getDrawable(R.drawable.a8)).into(iconView);
        nameView.setText(appModel.getASName());
        // The download count gets the 次 suffix, so a count of 1200 shows as 1200次.
        downloadNumView.setText(appModel.getDownNum() + "次");
        sizeView.setText(appModel.getFilesize());
        versionView.setText("版本:" + appModel.getVname());
        summaryView.setText(appModel.getSummary());
        // Initial button from status: 0 offers install with the file size in brackets, for example
        // 12.3M gives a label ending in (12.3M). 2 offers open. Any other value, including 1,
        // shows a disabled in-progress label.
        switch (status) {
            case 0:
                actionButton.setText("安装到电视"
                        + "(" + appModel.getFilesize() + ")");
                actionButton.setEnabled(true);
                break;
            case 2:
                actionButton.setText("在电视打开");
                actionButton.setEnabled(true);
                break;
            default:
                actionButton.setText("安装中");
                actionButton.setEnabled(false);
                break;
        }
        // Created last; it is resumed in onResume and closed in onDestroy.
        statusView = new FloatToolBar(mContext, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        statusView.onResume();
        resumed = true;
        if (firstResume) {
            firstResume = false;
            // The first resume only records the key, because the views were just filled from the
            // intent.
            lastConnectionKey = ClientManager.getInstance().getConnectionKey();
        } else {
            String key = ClientManager.getInstance().getConnectionKey();
            // An empty key leaves the page unchanged. A different non-empty key means the
            // connection changed while paused, so install is offered again and status goes back
            // to 0.
            if (!TextUtils.isEmpty(key) && !key.equals(lastConnectionKey)) {
                lastConnectionKey = key;
                status = 0;
                actionButton.setText("安装到电视"
                        + "(" + appModel.getFilesize() + ")");
                actionButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same listener instance added in onCreate, so messages stop reaching this
        // page once it is destroyed.
        ClientManager.getInstance().getMessenger().removeMessageListener(messageListener);
        // Closes the toolbar created at the end of onCreate.
        statusView.close();
    }

    @Override
    public PageFrame createTitleBar() {
        titleBar = new TitleBarTemplate(mContext,"软件详情");
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button builds the same result as finishWithResult: result code 102402
                // carrying the current status and package name, so the caller reads the final
                // state, for example 2 after a successful install.
                PluginIntent intent = new PluginIntent(33292296);
                intent.putExtra("status", status);
                intent.putExtra("PkgName", appModel.getPname());
                getActivity().setResult(102402, intent);
                getActivity().finish();
            }
        });
        return titleBar;
    }

    @Override
    protected IMvpPresenter createPresenter() {
        // No presenter; the page handles its messages itself in handleMessage.
        return null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // what=1 only shows the dialog chosen by arg1 and leaves status alone. what=2 updates
        // status and the button first, and shows the dialog only while resumed.
        switch (msg.what) {
            case 1:
                showStatusDialog(msg);
                break;
            case 2:
                switch (msg.arg1) {
                    case 1004: {
                        // 1004 puts status back to 0, so the next button click calls installApp
                        // again. The failure dialog offers the same retry.
                        status = 0;
                        actionButton.setText("安装到电视"
                                + "(" + appModel.getFilesize() + ")");
                        actionButton.setEnabled(true);
                        if (resumed) {
                            showStatusDialog(msg);
                        }
                        break;
                    }
                    case 10086: {
                        // 10086 sets status to 2, so the button now opens the app instead of
                        // installing it.
                        status = 2;
                        actionButton.setText("在电视打开");
                        actionButton.setEnabled(true);
                        if (resumed) {
                            showStatusDialog(msg);
                        }
                        break;
                    }
                }
                break;
            default:break;
        }
    }

    public void showStatusDialog(Message msg) {
        final ActionDialog dialog = new ActionDialog(mContext);
        // arg1 picks the dialog: 1004 shows an icon with a failure marker plus cancel and retry.
        // 1003 shows one dismiss button. 10086 shows the icon plus done and open.
        switch (msg.arg1) {
            case 1004: {
                dialog.setTitle("下载失败");
                final View view = PiCtDpad.getPluginResUtil().inflate(mContext, R.layout.i, null);
                ImageView icon = (ImageView) PiCtDpad.getPluginResUtil().findView(view, R.id.a6);
                ImageView failIcon = (ImageView) PiCtDpad.getPluginResUtil().findView(view, R.id.a8);
                // Layout i is shared with the success dialog; only this case makes the failure
                // marker visible.
                failIcon.setVisibility(View.VISIBLE);
                ImageLoader.from(mContext).load(Uri.parse(appModel.getIconUrl())).resize(
                        icon.getLayoutParams().width, icon.getLayoutParams().height).placeholder(
                        PiCtDpad.getPluginResUtil().getDrawable(R.drawable.a8)).into(icon);
                TextView name = (TextView) PiCtDpad.getPluginResUtil().findView(view, R.id.a7);
                name.setText(appModel.getASName());
                dialog.setContentView(view);
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButtonGravity(Gravity.CENTER);
                dialog.setPositiveButton("重新下载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry repeats the install button's path: the same status change, button
                        // text, started page and statistics event. The dialog is dismissed whether
                        // or not installApp returned 0.
                        int ret = ClientManager.getInstance().getMessenger().installApp(appModel.getPkgUrl(), appModel.getASName());
                        if (ret == 0) {
                            status = 1;
                            actionButton.setText("下载中");
                            actionButton.setEnabled(false);
                            PluginIntent intent = new PluginIntent(33292290);
                            intent.putExtra("appPkgName", appModel.getPname());
                            intent.putExtra("appIconUrl", appModel.getIconUrl());
                            intent.putExtra("appDownloadUrl", appModel.getPkgUrl());
                            intent.putExtra("appName", appModel.getASName());
                            PiInstance.getAFPInstance(508).startPage(intent,false);
                        } else {
                            PiInstance.getAFPInstance(508).startPage(
                                    new PluginIntent(33292293), false);
                        }
                        dialog.dismiss();
                        StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383211, 4);
                    }
                });
                dialog.setPositiveButtonGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                break;
            }
            case 1003: {
                dialog.setTitle("安装中");
                // Uses layout h with a single dismiss button and no app icon or name.
                final View view = PiCtDpad.getPluginResUtil().inflate(mContext, R.layout.h, null);
                dialog.setContentView(view);
                dialog.setSingleButton("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            }
            case 10086: {
                dialog.setTitle("安装成功");
                final View view = PiCtDpad.getPluginResUtil().inflate(mContext, R.layout.i, null);
                ImageView icon = (ImageView) PiCtDpad.getPluginResUtil().findView(view, R.id.a6);
                ImageLoader.from(mContext).load(Uri.parse(appModel.getIconUrl())).resize(
                        icon.getLayoutParams().width, icon.getLayoutParams().height).placeholder(
                        PiCtDpad.getPluginResUtil().getDrawable(R.drawable.a8)).into(icon);
                TextView name = (TextView) PiCtDpad.getPluginResUtil().findView(view, R.id.a7);
                name.setText(appModel.getASName());
                dialog.setContentView(view);
                dialog.setNegativeButton("完成", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButtonGravity(Gravity.CENTER);
                dialog.setPositiveButton("打开", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Behaves like the button's status 2 branch, then dismisses the dialog
                        // whatever openApp returned.
                        int ret = ClientManager.getInstance().getMessenger().openApp(appModel.getPname());
                        if (ret == 0) {
                            StatisticsUtil.reportEvent(PiInstance.getPluginContext(508), 383207, 4);
                        } else {
                            PiInstance.getAFPInstance(508).startPage(
                                    new PluginIntent(33292293), false);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButtonGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                break;
            }
        }
        dialog.show();
    }

    @Override
    public boolean finishWithResult() {
        // Sets result 102402 with status and package name before finishing, like the title bar's
        // back button. The returned value comes from the base class.
        PluginIntent intent = new PluginIntent(33292296);
        intent.putExtra("status", status);
        intent.putExtra("PkgName", appModel.getPname());
        getActivity().setResult(102402, intent);
        getActivity().finish();
        return super.finishWithResult();
    }
}

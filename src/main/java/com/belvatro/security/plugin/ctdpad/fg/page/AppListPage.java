/*
 * Lists the apps installed on the connected device in a grid and opens one on the device when it
 * is tapped. onCreate registers a message listener and a connection listener with ClientManager. A
 * type 5 message refills the apps list from the received AppInfoList and queues a refresh, which
 * stops the loading view and rebinds the adapter. Loading starts on the first resume and again on
 * any later resume with a different connection key. Each load requests the app list and shows the
 * spinner. The connection listener switches between the disconnected layout and loading, and
 * onDestroy removes both listeners.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.IMvpView;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.feature.model.LocalAppItem;
import com.belvatro.security.plugin.ctdpad.fg.view.FloatToolBar;
import com.belvatro.security.plugin.ctdpad.fg.view.TvGridView;
import com.netty.client.listener.ConnectionListener;
import com.netty.client.listener.MessageListener;
import com.netty.client.connector.ClientManager;
import com.netty.client.msg.AppInfoList;
import com.netty.client.msg.AppInfoList.AppItem;
import com.netty.client.msg.ClientMessage;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginIntent;

import tcs.ListItem;

import uilib.components.QLoadingView;
import uilib.components.QTextView;
import uilib.components.list.ListItemAdapter;
import uilib.components.list.ListItemExtension;
import uilib.frame.PageFrame;
import uilib.templates.TitleBarTemplate;

public class AppListPage extends MvpBasePage implements IMvpView{
    private TvGridView appGrid;
    private List<ListItem> apps;
    private ListItemAdapter appAdapter;
    private QLoadingView loadingView;
    private Vibrator vibrator;
    private String lastConnectionKey;
    private boolean firstResume;
    private FloatToolBar statusView;
    private RelativeLayout disconnectedLayout;
    private TitleBarTemplate titleBar;

    private final static int MSG_REFRESH_APPS = 1001;
    private final static int MSG_START_LOADING = 1002;
    private final static int MSG_STOP_LOADING = 1003;
    /**
     * All list and loading view changes from the listeners go through this handler as message
     * codes, so callbacks queue the work instead of touching views directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_APPS:
                    refreshApps();
                    break;
                case MSG_START_LOADING:
                    startLoading();
                    break;
                case MSG_STOP_LOADING:
                    stopLoading();
                    break;
                default:break;
            }
        };
    };

    /**
     * Each type 5 message replaces the whole list contents; other message types are ignored.
     */
    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onMessage(ClientMessage message) {
            switch (message.messageType) {
                case 5:
                    AppInfoList appInfoList = (AppInfoList)message;
                    List<AppItem> appItems = appInfoList.getApps();
                    // The list is cleared and refilled in place. The adapter was built over this
                    // same list object, and refreshApps hands it over again.
                    apps.clear();
                    for (int i = 0; i < appItems.size(); i++) {
                        AppItem appItem = appItems.get(i);
                        // Keeps name, package, signature and first install time. The grid's click
                        // handler later opens the package name stored here.
                        LocalAppItem item = new LocalAppItem(appItem.appName, appItem.packageName,
                                appItem.signature, appItem.firstInstallTime);
                       apps.add(item);
                    }
                   // The refresh is queued only after the list is fully rebuilt.
                   mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH_APPS));
                    break;
                default:break;
            }
        }
    };

    ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onError(int code) {
            //Do nothing.
        }

        @Override
        public void onDisconnect() {
            // On disconnect the spinner is hidden, the disconnected prompt is shown and the title
            // bar's right icon is swapped.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    disconnectedLayout.setVisibility(View.VISIBLE);
                    titleBar.setRightIcon(R.drawable.bm);
                }
            });
        }

        @Override
        public void onConnect() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Acts only while the disconnected layout is showing, so a connect event
                    // during normal listing does not reload. Otherwise it hides the prompt,
                    // restores the icon and starts loading again.
                    if (disconnectedLayout.getVisibility() == View.VISIBLE) {
                        disconnectedLayout.setVisibility(View.GONE);
                        titleBar.setRightIcon(R.drawable.bn);
                        mHandler.sendEmptyMessage(MSG_START_LOADING);
                    }
                }
            });
        }

    };


    public AppListPage(Context context) {
        super(context, R.layout.a);
    }

    @Override
    protected IMvpPresenter createPresenter() {
        return null;
    }

    @Override
    public PageFrame createTitleBar() {
        titleBar = new TitleBarTemplate(mContext,"全部应用");
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        titleBar.setRightIcon(R.drawable.bn);
        titleBar.showRightButton(true);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right title-bar button opens page 33292293 for a result with request code 0.
                PluginIntent intent = new PluginIntent(33292293);
                PiInstance.getAFPInstance(508).startPageForResult(intent,0,false);
            }
        });
        return titleBar;
    }

    @Override
    public void onCreate(Bundle bundle) {
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Key recorded at creation. onResume reloads only when a later key differs from it.
        lastConnectionKey = ClientManager.getInstance().getConnectionKey();
        firstResume = true;

        ClientManager.getInstance().getMessenger().addMessageListener(messageListener);
        ClientManager.getInstance().getConnection().addConnectionListener(connectionListener);

        ListItemExtension extensionImpl = getExtensionImpl();
        appGrid = (TvGridView) findViewById(R.id.a);
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A 30 ms vibration acknowledges the tap. position indexes the same apps list the
                // adapter shows, so the item is always a LocalAppItem built by the message
                // listener.
                vibrator.vibrate(30);
                LocalAppItem app = (LocalAppItem)apps.get(position);
                ClientManager.getInstance().getMessenger().openApp(app.getPackageName());
            }
        });

        apps = new ArrayList<ListItem>();
        // The adapter shows the apps list object itself, which the message listener refills.
        appAdapter = new ListItemAdapter(mContext, apps, extensionImpl);
        appGrid.setAdapter(appAdapter);
        loadingView = (QLoadingView) findViewById(R.id.b);


        disconnectedLayout = (RelativeLayout)findViewById(R.id.c);
        QTextView openNetworkView = (QTextView)findViewById(R.id.e);
        String content = "设备未连接，点击连接";
        SpannableString spannableString = new SpannableString(content);
        // The prompt has 10 characters, and span 6 to 10 (end exclusive) colors its last four
        // blue. The whole text view opens the connection page when clicked.
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        openNetworkView.setText(spannableString);
        openNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PiInstance.getAFPInstance(508).startPage(
                        new PluginIntent(33292293), false);
            }
        });
        statusView = new FloatToolBar(mContext, 1);

        // The base onCreate runs last, after views are looked up and both listeners are
        // registered.
        super.onCreate(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume always loads. Later resumes reload only when the connection key
        // changed, for example after reconnecting while another page was in front. A null key
        // differs from a recorded non-null key and also reloads.
        if (firstResume) {
            statusView.onResume();
            mHandler.sendEmptyMessage(MSG_START_LOADING);
            firstResume = false;
        } else {
            String key = ClientManager.getInstance().getConnectionKey();
            if (!lastConnectionKey.equals(key)) {
                lastConnectionKey = key;
                statusView.onResume();
                mHandler.sendEmptyMessage(MSG_START_LOADING);
            }
        }

    }

    /**
     * Every grid cell is inflated from layout e, and a single view type is declared.
     */
    protected ListItemExtension getExtensionImpl() {
        return new ListItemExtension() {
            @Override
            public View createItemView(ListItem listItem) {
                return PiCtDpad.getPluginResUtil().inflate(mContext,
                        R.layout.e, null);
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }
        };
    }

    public void onDestroy() {
        // Removes both listeners added in onCreate and closes the toolbar before the base teardown
        // runs.
        ClientManager.getInstance().getMessenger().removeMessageListener(messageListener);
        ClientManager.getInstance().getConnection().removeConnectionListener(connectionListener);
        statusView.close();
        super.onDestroy();
    }

    private void refreshApps() {
        // Stop-loading is queued rather than called directly, so it runs on the handler after this
        // rebind finishes.
        mHandler.sendEmptyMessage(MSG_STOP_LOADING);
        appAdapter.setItems(apps);
        appAdapter.notifyDataSetChanged();
    }

    private void startLoading() {
        // The request is sent on every call. The spinner and grid are swapped only when the
        // spinner is not already shown, so a repeated start does not restart the animation.
        ClientManager.getInstance().getMessenger().requestAppList();
        if (!(loadingView.isShown())) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startRotationAnimation();
            appGrid.setVisibility(View.GONE);
        }
    }

    private void stopLoading() {
        // The view's own visibility, not isShown, so a list that arrives while a parent is hidden
        // still replaces the loading view.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.stopRotationAnimation();
            loadingView.setVisibility(View.GONE);
            appGrid.setVisibility(View.VISIBLE);
        }
    }
}

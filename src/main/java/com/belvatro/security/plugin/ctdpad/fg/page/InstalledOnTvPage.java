package com.belvatro.security.plugin.ctdpad.fg.page;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.callbacks.ModelProvider;
import com.belvatro.security.plugin.ctdpad.callbacks.PositionListener;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.appcheck.AppPathFilter;
import com.belvatro.security.plugin.ctdpad.download.LocalAppLoader;
import com.belvatro.security.plugin.ctdpad.feature.model.LocalApkItem;
import com.belvatro.security.plugin.ctdpad.feature.model.PackageHolder;
import com.belvatro.security.plugin.ctdpad.fg.view.BaseView;
import com.netty.client.connector.ClientManager;
import com.netty.client.listener.MessageListener;
import com.netty.client.msg.AppInfoList;
import com.netty.client.msg.ClientMessage;
import com.tencent.qqpimsecure.model.ApkModel;
import com.tencent.qqpimsecure.model.TaskModel;
import com.tencent.qqpimsecure.service.task.TaskCallback;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import meri.pluginsdk.PluginIntent;

import tcs.EnvironmentHelper;
import tcs.EventDispatcher;
import tcs.PageCallback;
import tcs.ListItem;
import tcs.ScanConfig;
import tcs.ScanFilter;
import tcs.ScanListeners;
import tcs.StatisticsUtil;
import tcs.TabInfo;
import tcs.ThreadPoolService;

import tmsdk.common.internal.utils.StorageUtils;
import tmsdk.common.tcc.PinyinMatch;
import tmsdk.common.tcc.QFile;
import tmsdk.common.tcc.QSdcardScanner;
import tmsdk.common.tcc.SdcardScannerFactory;

import uilib.components.QLoadingView;
import uilib.components.item.ItemClickListener;
import uilib.components.list.ItemListAdapter;
import uilib.components.list.ListExtension;
import uilib.components.list.QListView;

public class InstalledOnTvPage
  extends BaseView
{
  protected List<LocalApkItem> itemList = new ArrayList<>();
  protected List<LocalApkItem> allItems = new ArrayList<>();
  private int requestSeq = 0;
  private int scanDelay = 10000;
  private PositionListener controller;
  private ItemListAdapter adapter;
  private boolean destroyed = false;
  private boolean foundFirstApk = false;
  private QLoadingView loadingView;
  private LocalAppLoader scanTaskManager;
  private boolean scanEnabled = false;
  private QListView listView;
  private boolean isFirstInit = true;
  private String lastAccountKey = "";
  private QSdcardScanner sdcardScanner;
  private RelativeLayout emptyView;
  private TextView emptyTextView;
  private List<AppInfoList.AppItem> appInfoList = new ArrayList<>();
  private List<String> installedPackages = new ArrayList<>();
  private List<String> shownUninstalledPackages = new ArrayList<>();
  private boolean largeListMode = false;
  private List<ListItem> displayList;
  /**
   * Added in onCreate and removed in onDestroy.
   */
  private MessageListener messageListener;
  
  public InstalledOnTvPage(Activity paramActivity, PageCallback paramLayoutHolder)
  {
    super(paramActivity);
    this.layoutHolder = paramLayoutHolder;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    ClientManager.getInstance().getConnector().addMessageListener(this.messageListener = new MessageListener()
    {
      @Override
      public void onMessage(ClientMessage paramAnonymousClientMessage)
      {
        // Type 5 carries the full list of apps on the TV. It replaces the cached package names,
        // and scan results are later checked against that list.
        switch (paramAnonymousClientMessage.messageType)
        {
        case 5: 
          AppInfoList localAppInfoList = (AppInfoList)paramAnonymousClientMessage;
          InstalledOnTvPage.this.appInfoList.clear();
          InstalledOnTvPage.this.appInfoList.addAll(localAppInfoList.getApps());
          synchronized (InstalledOnTvPage.this.installedPackages)
          {
            InstalledOnTvPage.this.installedPackages.clear();
            InstalledOnTvPage.this.installedPackages.clear();
            for (int i = 0; i < InstalledOnTvPage.this.appInfoList.size(); i++) {
              InstalledOnTvPage.this.installedPackages.add(((AppInfoList.AppItem)InstalledOnTvPage.this.appInfoList.get(i)).packageName);
            }
          }
          // Without a mounted SD card there is nothing to scan, so loading just ends.
          if (InstalledOnTvPage.this.scanEnabled) {
            InstalledOnTvPage.this.mHandler.sendEmptyMessage(-1);
          } else {
            InstalledOnTvPage.this.stopLoading();
          }
          break;
        default: 
          break;
        }
      }
    });
    this.loadingView = ((QLoadingView)findViewById(R.id.b));
    this.emptyView = ((RelativeLayout)findViewById(R.id.dc));
    this.emptyTextView = ((TextView)findViewById(R.id.de));
    this.emptyTextView.setText("暂未发现已安装到电视的本地安装包");
    ListExtension localListExtension = getExtensionImpl();
    this.displayList = new ArrayList<>();
    this.listView = ((QListView)findViewById(R.id.df));
    this.listView.setDivider(PiCtDpad.getPluginResUtil().getDrawable(R.drawable.l));
    this.adapter = new ItemListAdapter(this.activity, this.displayList, localListExtension);
    this.listView.setAdapter(this.adapter);
    this.scanTaskManager = new LocalAppLoader(this.activity);
    this.scanEnabled = StorageUtils.isSdcardMounted();
    EventDispatcher.getDefault().register(this);
  }
  
  public void onEventMainThread(PackageHolder paramPackageHolder)
  {
    // Packages named on the event bus are remembered so later scan results for them are filtered
    // out. A null name is ignored.
    synchronized (this.shownUninstalledPackages)
    {
      if (paramPackageHolder.getPackageName() != null)
      {
        String str = "收到eventbus消息：" + paramPackageHolder.getPackageName() + "不会出现在已安装页面了";
        this.shownUninstalledPackages.add(paramPackageHolder.getPackageName());
      }
      return;
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    String str = "AppMgrPage onResume, isFirstInit = " + this.isFirstInit;
    // On the first resume the account key is recorded. While connected only the loading view is
    // shown. Otherwise -1 is also posted.
    if (this.isFirstInit)
    {
      this.isFirstInit = false;
      this.lastAccountKey = ClientManager.getInstance().getAccountKey();
      if (ClientManager.getInstance().getConnector().getConnectState() == ClientManager.STATE_CONNECTED)
      {
        this.controller.onPositionChanged(1);
        startLoading();
      }
      else
      {
        this.controller.onPositionChanged(0);
        startLoading();
        this.mHandler.sendMessage(this.mHandler.obtainMessage(-1));
      }
    }
    else
    {
      str = ClientManager.getInstance().getAccountKey();
      // An empty account key only moves the position to 0 and keeps the cached items.
      if (TextUtils.isEmpty(str))
      {
        this.controller.onPositionChanged(0);
      }
      else if (!str.equals(this.lastAccountKey))
      {
        this.lastAccountKey = str;
        // A different account drops every cached list so the previous account's APKs are not
        // shown, then loads as on first resume. Resuming with the same key does nothing.
        this.shownUninstalledPackages.clear();
        synchronized (this.itemList)
        {
          this.allItems.clear();
          this.itemList.clear();
        }
        this.appInfoList.clear();
        if (ClientManager.getInstance().getConnector().getConnectState() == ClientManager.STATE_CONNECTED)
        {
          this.controller.onPositionChanged(1);
          startLoading();
        }
        else
        {
          this.controller.onPositionChanged(0);
          startLoading();
          this.mHandler.sendMessage(this.mHandler.obtainMessage(-1));
        }
      }
    }
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    ClientManager.getInstance().getConnector().removeMessageListener(this.messageListener);
    EventDispatcher.getDefault().unregister(this);
    // Set before cancelling, so scan callbacks that are still running stop adding items.
    this.destroyed = true;
    if (this.sdcardScanner != null) {
      this.sdcardScanner.cancleScan();
    }
    if (this.scanTaskManager != null) {
      this.scanTaskManager.stop();
    }
    // Also removes the self-rescheduling re-sort message.
    this.mHandler.removeCallbacksAndMessages(null);
  }
  
  @Override
  public void onLoadError()
  {
    super.onLoadError();
  }
  
  @Override
  public void onMessage(Message paramMessage)
  {
    super.onMessage(paramMessage);
    switch (paramMessage.what)
    {
    // Message 2 cancels the re-sort timer, then falls through to a plain refresh.
    case 2: 
      this.mHandler.removeMessages(1);
      // fall through
    case 0: 
      refreshDisplayList();
      this.adapter.notifyDataSetChanged();
      break;
    case 1: 
      // re-sort in the background and schedule the next pass
      this.mHandler.removeMessages(1);
      ((ThreadPoolService)PiCtDpad.getInstance().getServiceProvider().getService(4)).addTask(this.refreshRunnable, "LocalApkListPage_MSG_REFRESH_LISTVIEW_ORDER_TIMER");
      // Message 1 reschedules itself every scanDelay ms. Only message 2 or onDestroy stops the
      // cycle.
      this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(1), this.scanDelay);
      break;
    default: 
      break;
    }
  }
  
  public void onViewReady() {}
  
  Runnable refreshRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      InstalledOnTvPage.this.refreshItems();
    }
  };
  
  public void refreshDisplayList()
  {
    if (this.displayList != null) {
      // itemList is the lock for allItems too. Every writer of either list holds it, so the copy
      // here never sees a half-built list.
      synchronized (this.itemList)
      {
        this.displayList.clear();
        this.displayList.addAll(this.allItems);
        return;
      }
    }
  }
  
  private final class PinyinComparator
    implements Comparator
  {
    /**
     * The English collator compares the pinyin strings, not the original app names.
     */
    private Collator collator = Collator.getInstance(Locale.ENGLISH);
    private PinyinMatch pinyinMatcher = new PinyinMatch(InstalledOnTvPage.this.activity);
    
    private PinyinComparator()
    {
    }
    
    @Override
    public int compare(Object paramObject1, Object paramObject2)
    {
      return comparePinyin((ModelProvider)paramObject1, (ModelProvider)paramObject2);
    }
    
    public final int comparePinyin(ModelProvider paramModelProvider1, ModelProvider paramModelProvider2)
    {
      String str2 = null;
      String str1 = null;
      try
      {
        str1 = this.pinyinMatcher.match(paramModelProvider1.getModel().getAppInfo().getAppName());
        str2 = this.pinyinMatcher.match(paramModelProvider2.getModel().getAppInfo().getAppName());
      }
      catch (Exception localException) {}
      // A name whose pinyin lookup throws or returns null is ordered before the other name, and
      // two such names are equal.
      if (str1 == null) {
        return str2 == null ? 0 : -1;
      }
      if (str2 == null) {
        return 1;
      }
      return this.collator.compare(str1, str2);
    }
  }
  
  @Override
  public void startLoading()
  {
    // If the loading view is already shown, nothing changes, so repeated calls do not restart the
    // animation.
    if (!this.loadingView.isShown())
    {
      this.listView.setVisibility(8);
      this.emptyView.setVisibility(8);
      this.loadingView.setVisibility(0);
      this.loadingView.startRotationAnimation();
    }
  }
  
  @Override
  public void stopLoading()
  {
    if (this.loadingView.isShown())
    {
      this.loadingView.stopRotationAnimation();
      this.loadingView.setVisibility(8);
      // After loading, the empty message shows only when no APK was listed.
      if (this.allItems.isEmpty()) {
        this.emptyView.setVisibility(0);
      } else {
        this.listView.setVisibility(0);
      }
    }
  }
  
  @Override
  public void loadData()
  {
    this.requestSeq = 0;
    this.foundFirstApk = false;
    try
    {
      ScanConfig localScanConfig = new ScanConfig();
      String[] arrayOfString = new String[1];
      arrayOfString[0] = "apk";
      localScanConfig.filters.add(new ScanFilter(0, null, arrayOfString));
      try
      {
        this.sdcardScanner = SdcardScannerFactory.getQSdcardScanner(18L, new ScanListeners.OnFoundListener()
        {
          public void onFound(int paramAnonymousInt, QFile paramAnonymousQFile)
          {
            if (paramAnonymousQFile.filePath.toLowerCase().endsWith(".apk"))
            {
              if (!InstalledOnTvPage.this.foundFirstApk)
              {
                InstalledOnTvPage.this.foundFirstApk = true;
                // The first APK found starts the periodic re-sort timer. foundFirstApk is reset in
                // loadData, so each load starts the timer at most once.
                InstalledOnTvPage.this.mHandler.sendMessageDelayed(InstalledOnTvPage.this.mHandler.obtainMessage(1), InstalledOnTvPage.this.scanDelay);
              }
              InstalledOnTvPage.this.queueApkPath(paramAnonymousQFile.filePath);
            }
          }
        }, localScanConfig);
        if (this.sdcardScanner != null)
        {
          List<String> localList = AppPathFilter.getUniqueAppPaths();
          if (localList != null)
          {
            Iterator<String> localIterator = localList.iterator();
            while (localIterator.hasNext())
            {
              String str = localIterator.next();
              // Stops starting scans of further paths once the page is destroyed or scanning is
              // disabled.
              if ((!this.scanEnabled) || (this.destroyed)) {
                break;
              }
              if (!TextUtils.isEmpty(str)) {
                this.sdcardScanner.startScan(str);
              }
            }
          }
          else
          {
            // With no filtered path list, only the external storage root is scanned.
            this.sdcardScanner.startScan(EnvironmentHelper.getExternalStorageDirectory().getAbsolutePath());
          }
          this.sdcardScanner.release();
        }
      }
      catch (ExceptionInInitializerError localExceptionInInitializerError1)
      {
        localExceptionInInitializerError1.printStackTrace();
      }
      // The scanner is released by this point. Clearing the field keeps onDestroy from cancelling
      // a released scanner.
      this.sdcardScanner = null;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return;
    }
    catch (OutOfMemoryError localOutOfMemoryError1)
    {
      localOutOfMemoryError1.printStackTrace();
      return;
    }
    finally
    {
      // queue a final marker task that fires once all queued apks are handled
      this.requestSeq += 1;
      TaskModel localTaskModel = new TaskModel();
      localTaskModel.setTaskId(String.valueOf(this.requestSeq));
      localTaskModel.setObject(null);
      localTaskModel.setTaskType(-1);
      localTaskModel.setCallback(new TaskCallback()
      {
        @Override
        public void onTaskDone(TaskModel paramAnonymousTaskModel)
        {
          InstalledOnTvPage.this.onScanFinished();
        }
      });
      // Nothing is queued after destroy or when the SD card was not mounted, so onScanFinished
      // never runs in those cases.
      if ((this.scanEnabled) && (!this.destroyed)) {
        this.scanTaskManager.enqueue(localTaskModel);
      }
    }
  }
  
  private void queueApkPath(String paramString)
  {
    if ((this.scanEnabled) && (!this.destroyed))
    {
      // Task ids increase from 0 within each load, since loadData resets the counter.
      this.requestSeq += 1;
      TaskModel localTaskModel = new TaskModel();
      localTaskModel.setTaskId(String.valueOf(this.requestSeq));
      localTaskModel.setObject(paramString);
      localTaskModel.setCallback(this.scanCallback);
      this.scanTaskManager.enqueue(localTaskModel);
    }
  }
  
  TaskCallback scanCallback = new TaskCallback()
  {
    @Override
    public void onTaskDone(TaskModel paramAnonymousTaskModel)
    {
      if ((InstalledOnTvPage.this.scanEnabled) && (!InstalledOnTvPage.this.destroyed))
      {
        ApkModel localApkModel = (ApkModel)paramAnonymousTaskModel.getObject();
        boolean installed;
        synchronized (InstalledOnTvPage.this.installedPackages)
        {
          installed = InstalledOnTvPage.this.installedPackages.contains(localApkModel.getPackageName());
        }
        // Only APKs whose package the TV reported as installed get listed. Packages already
        // reported as shown on the uninstalled page are skipped, and so are models whose install
        // state is 6.
        if (!installed)
        {
          String str = localApkModel.getPackageName() + "这个未安装到电视上，这里要过滤掉！";
        }
        else if (InstalledOnTvPage.this.shownUninstalledPackages.contains(localApkModel.getPackageName()))
        {
          String str = localApkModel.getPackageName() + "这个已经在未安装页面出现过了，这里要过滤掉！";
        }
        else if (localApkModel.getInstallState() != 6)
        {
          String str = localApkModel.getPackageName() + "这个已经安装到电视上了";
          List<LocalApkItem> localList = InstalledOnTvPage.this.itemList;
          synchronized (localList)
          {
            // An APK already in allItems is not added twice. A duplicate still posts a refresh
            // while the list is small, so the row can redraw.
            Iterator<LocalApkItem> localIterator = InstalledOnTvPage.this.allItems.iterator();
            while (localIterator.hasNext())
            {
              if (localIterator.next().getModel().isSameApk(localApkModel))
              {
                ItemClickListener localItemClickListener = InstalledOnTvPage.this.itemClickListener;
                if (!InstalledOnTvPage.this.largeListMode) {
                  InstalledOnTvPage.this.mHandler.sendEmptyMessage(0);
                }
                return;
              }
            }
          }
          LocalApkItem localLocalApkItem = InstalledOnTvPage.this.createItem(localApkModel);
          localLocalApkItem.setStatus(2);
          int j;
          synchronized (InstalledOnTvPage.this.itemList)
          {
            InstalledOnTvPage.this.addItem(localLocalApkItem, InstalledOnTvPage.this.allItems);
            j = InstalledOnTvPage.this.itemList.size();
          }
          // Below 100 items every addition posts an immediate refresh. From 100 on, per-item
          // refreshes stop and the list redraws only when the periodic re-sort (message 1) runs.
          // That interval drops from 10000 ms to 5000 ms, and the switch happens only once.
          if (j < 100)
          {
            InstalledOnTvPage.this.mHandler.sendEmptyMessage(0);
          }
          else if (!InstalledOnTvPage.this.largeListMode)
          {
            // large lists stop refreshing per item and re-sort more often
            InstalledOnTvPage.this.largeListMode = true;
            InstalledOnTvPage.this.scanDelay = 5000;
          }
        }
      }
    }
  };
  
  private LocalApkItem createItem(ApkModel paramApkModel)
  {
    return new LocalApkItem(paramApkModel, this.itemClickListener);
  }
  
  private void addItem(LocalApkItem paramLocalApkItem, List<LocalApkItem> paramList)
  {
    // The caller passes allItems. itemList is then rebuilt as a full copy of allItems after each
    // add.
    synchronized (this.itemList)
    {
      paramList.add(paramLocalApkItem);
      ItemClickListener localItemClickListener = this.itemClickListener;
      this.itemList.clear();
      this.itemList.addAll(this.allItems);
      return;
    }
  }
  
  private void onScanFinished()
  {
    // Does a final sort, then message 2 ends the timer and refreshes the list. After that, -2 is
    // posted.
    refreshItems();
    this.mHandler.sendEmptyMessage(2);
    this.mHandler.sendEmptyMessage(-2);
  }
  
  @Override
  protected View createContentView()
  {
    return PiCtDpad.getPluginResUtil().inflate(this.activity, R.layout.a8, null);
  }
  
  protected ListExtension getExtensionImpl()
  {
    return new ListExtension()
    {
      public View createView(ListItem paramAnonymousListItem)
      {
        return PiCtDpad.getPluginResUtil().inflate(InstalledOnTvPage.this.activity, R.layout.al, null);
      }
      
      public int getViewTypeCount()
      {
        return 1;
      }
    };
  }
  
  public View getView()
  {
    return getContentView();
  }
  
  @Override
  public TabInfo getItemSource()
  {
    return new TabInfo("已安装到电视", this);
  }
  
  @Override
  public void setPositionListener(PositionListener paramPositionListener, int paramInt)
  {
    this.controller = paramPositionListener;
  }
  
  private void refreshItems()
  {
    // The sort and the copy happen under one lock so that itemList and allItems stay in the same
    // order.
    synchronized (this.itemList)
    {
      sortItems((List)this.allItems);
      this.itemList.clear();
      this.itemList.addAll(this.allItems);
    }
    this.mHandler.sendEmptyMessage(0);
  }
  
  public void sortItems(List<ModelProvider> paramList)
  {
    try
    {
      // If the pinyin helper fails to initialise, the error is swallowed and the list keeps its
      // current order.
      Collections.sort(paramList, new PinyinComparator());
      return;
    }
    catch (ExceptionInInitializerError localExceptionInInitializerError)
    {
      return;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
  }
  
  private ItemClickListener itemClickListener = new ItemClickListener()
  {
    @Override
    public void onItemClick(ListItem paramAnonymousListItem, int paramAnonymousInt)
    {
      LocalApkItem localLocalApkItem = (LocalApkItem)paramAnonymousListItem;
      switch (localLocalApkItem.getStatus())
      {
      // Only rows with status 2, the ones added by the scan, react to a click. An openApp result
      // of 0 is reported as a statistic, and any other result opens a plugin page.
      case 2: 
        if (ClientManager.getInstance().getConnector().openApp(localLocalApkItem.getPackageName()) == 0) {
          StatisticsUtil.reportAction(PiInstance.getPluginContext(508), 383207, 4);
        } else {
          PiInstance.getAFPInstance(508).startPluginIntent(new PluginIntent(33292293), false);
        }
        break;
      default: 
        break;
      }
    }
  };
}

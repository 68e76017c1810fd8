/*
 * Lists local APK files found on storage whose package names the remote client connection reports
 * as installed, skipping any package already named by a PackageHolder event. A message listener
 * keeps installedPackages current, loadData walks storage and queues each .apk path on a
 * LocalAppLoader, and scanCallback filters each loaded ApkModel into allItems. A final marker task
 * triggers the last sort and redraw. allItems is the master list, itemList mirrors it, and both
 * are guarded by the itemList monitor because loader callbacks and thread-pool sorts touch them
 * off the handler thread; displayList, the adapter's data, is refilled from allItems only by
 * handler message 0.
 */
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
  /**
   * Copy of allItems that is refilled after every add and sort; its monitor is the lock for
   * allItems and itemList.
   */
  protected List<LocalApkItem> itemList = new ArrayList<>();
  protected List<LocalApkItem> allItems = new ArrayList<>();
  /**
   * Counter used as task id; reset per loadData, so three found apks get ids 1 to 3 and the marker
   * gets 4.
   */
  private int requestSeq = 0;
  /**
   * Period in milliseconds of the re-sort timer (message 1); drops from 10000 to 5000 once the
   * list reaches 100 items.
   */
  private int scanDelay = 10000;
  private PositionListener controller;
  private ItemListAdapter adapter;
  private boolean destroyed = false;
  /**
   * Ensures the re-sort timer is started only once per loadData, on the first apk found.
   */
  private boolean foundFirstApk = false;
  private QLoadingView loadingView;
  private LocalAppLoader scanTaskManager;
  /**
   * Read from the sdcard mount state only in onCreate; when false no task is queued and
   * scanCallback ignores results.
   */
  private boolean scanEnabled = false;
  private QListView listView;
  private boolean isFirstInit = true;
  private String lastAccountKey = "";
  private QSdcardScanner sdcardScanner;
  private RelativeLayout emptyView;
  private TextView emptyTextView;
  private List<AppInfoList.AppItem> appInfoList = new ArrayList<>();
  /**
   * Package names from the latest type-5 message, guarded by its own monitor because scanCallback
   * reads it on the loader's thread.
   */
  private List<String> installedPackages = new ArrayList<>();
  /**
   * Package names announced by PackageHolder events; matching apks are excluded from this list.
   */
  private List<String> shownUninstalledPackages = new ArrayList<>();
  /**
   * Set once 100 items exist; per-item redraws then stop and the list is refreshed only by the
   * timer and the final pass.
   */
  private boolean largeListMode = false;
  private List<ListItem> displayList;
  /**
   * Added in onCreate and removed in onDestroy.
   */
  private MessageListener messageListener;
  
  public InstalledOnTvPage(Activity activity, PageCallback layoutHolder)
  {
    super(activity);
    this.layoutHolder = layoutHolder;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // The listener reference is kept so onDestroy can remove the same instance.
    ClientManager.getInstance().getConnector().addMessageListener(this.messageListener = new MessageListener()
    {
      @Override
      public void onMessage(ClientMessage message)
      {
        switch (message.messageType)
        {
        case 5: 
          AppInfoList appList = (AppInfoList)message;
          InstalledOnTvPage.this.appInfoList.clear();
          InstalledOnTvPage.this.appInfoList.addAll(appList.getApps());
          // Rebuilt under lock so scanCallback never checks membership against a half-filled list.
          synchronized (InstalledOnTvPage.this.installedPackages)
          {
            InstalledOnTvPage.this.installedPackages.clear();
            for (int i = 0; i < InstalledOnTvPage.this.appInfoList.size(); i++) {
              InstalledOnTvPage.this.installedPackages.add(InstalledOnTvPage.this.appInfoList.get(i).packageName);
            }
          }
          // With scanning possible, -1 goes to the handler for the base class to handle; otherwise
          // no scan can finish, so the loading view is dismissed here.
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
    ListExtension listExtension = getExtensionImpl();
    this.displayList = new ArrayList<>();
    this.listView = ((QListView)findViewById(R.id.df));
    this.listView.setDivider(PiCtDpad.getPluginResUtil().getDrawable(R.drawable.l));
    this.adapter = new ItemListAdapter(this.activity, this.displayList, listExtension);
    this.listView.setAdapter(this.adapter);
    this.scanTaskManager = new LocalAppLoader(this.activity);
    // Mount state is sampled once; a card mounted later does not enable scanning for this page.
    this.scanEnabled = StorageUtils.isSdcardMounted();
    EventDispatcher.getDefault().register(this);
  }
  
  /**
   * Delivered through the EventDispatcher registration made in onCreate; null names are ignored
   * and repeated names are simply added again.
   */
  public void onEventMainThread(PackageHolder holder)
  {
    synchronized (this.shownUninstalledPackages)
    {
      if (holder.getPackageName() != null)
      {
        this.shownUninstalledPackages.add(holder.getPackageName());
      }
      return;
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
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
      // Later resumes act only when the account key has changed to a non-empty value; the same key
      // leaves state untouched.
      String accountKey = ClientManager.getInstance().getAccountKey();
      if (TextUtils.isEmpty(accountKey))
      {
        this.controller.onPositionChanged(0);
      }
      else if (!accountKey.equals(this.lastAccountKey))
      {
        this.lastAccountKey = accountKey;
        // Clearing every list lets results for the new account start from empty.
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
    this.destroyed = true;
    if (this.sdcardScanner != null) {
      this.sdcardScanner.cancleScan();
    }
    if (this.scanTaskManager != null) {
      this.scanTaskManager.stop();
    }
    this.mHandler.removeCallbacksAndMessages(null);
  }
  
  @Override
  public void onLoadError()
  {
    super.onLoadError();
  }
  
  @Override
  public void onMessage(Message msg)
  {
    super.onMessage(msg);
    switch (msg.what)
    {
    // Final pass: the pending timer is cancelled before falling through to the redraw.
    case 2: 
      this.mHandler.removeMessages(1);
      // fall through
    case 0: 
      // displayList is only refilled here, on the handler thread, so the adapter never sees it
      // change off that thread.
      refreshDisplayList();
      this.adapter.notifyDataSetChanged();
      break;
    case 1: 
      // re-sort in the background and schedule the next pass
      this.mHandler.removeMessages(1);
      ((ThreadPoolService)PiCtDpad.getInstance().getServiceProvider().getService(4)).addTask(this.refreshRunnable, "LocalApkListPage_MSG_REFRESH_LISTVIEW_ORDER_TIMER");
      // Reposting itself makes the re-sort repeat every scanDelay until message 2 or onDestroy
      // removes it.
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
    // displayList is null until onCreate runs, so an early call does nothing.
    if (this.displayList != null) {
      synchronized (this.itemList)
      {
        this.displayList.clear();
        this.displayList.addAll(this.allItems);
        return;
      }
    }
  }
  
  /**
   * Orders items by the pinyin form of their app names, compared with an English collator, so
   * names with pinyin "abc" sort before "xyz".
   */
  private final class PinyinComparator
    implements Comparator
  {
    private Collator collator = Collator.getInstance(Locale.ENGLISH);
    private PinyinMatch pinyinMatcher = new PinyinMatch(InstalledOnTvPage.this.activity);
    
    private PinyinComparator()
    {
    }
    
    @Override
    public int compare(Object o1, Object o2)
    {
      return comparePinyin((ModelProvider)o1, (ModelProvider)o2);
    }
    
    public final int comparePinyin(ModelProvider item1, ModelProvider item2)
    {
      String pinyin2 = null;
      String pinyin1 = null;
      try
      {
        pinyin1 = this.pinyinMatcher.match(item1.getModel().getAppInfo().getAppName());
        pinyin2 = this.pinyinMatcher.match(item2.getModel().getAppInfo().getAppName());
      }
      catch (Exception e) {}
      // A name whose pinyin lookup throws or returns null is ordered before the other name, and
      // two such names are equal.
      if (pinyin1 == null) {
        return pinyin2 == null ? 0 : -1;
      }
      if (pinyin2 == null) {
        return 1;
      }
      return this.collator.compare(pinyin1, pinyin2);
    }
  }
  
  /**
   * Does nothing when the loading view is already showing, so repeated calls do not restart the
   * animation.
   */
  @Override
  public void startLoading()
  {
    if (!this.loadingView.isShown())
    {
      this.listView.setVisibility(View.GONE);
      this.emptyView.setVisibility(View.GONE);
      this.loadingView.setVisibility(View.VISIBLE);
      this.loadingView.startRotationAnimation();
    }
  }
  
  @Override
  public void stopLoading()
  {
    if (this.loadingView.isShown())
    {
      this.loadingView.stopRotationAnimation();
      this.loadingView.setVisibility(View.GONE);
      // Picks the empty view or the list by whether any item was accepted.
      if (this.allItems.isEmpty()) {
        this.emptyView.setVisibility(View.VISIBLE);
      } else {
        this.listView.setVisibility(View.VISIBLE);
      }
    }
  }
  
  @Override
  public void loadData()
  {
    // Resets per-scan state so a new loadData numbers tasks from 1 and can start the timer again.
    this.requestSeq = 0;
    this.foundFirstApk = false;
    try
    {
      ScanConfig scanConfig = new ScanConfig();
      String[] extensions = new String[1];
      extensions[0] = "apk";
      scanConfig.filters.add(new ScanFilter(0, null, extensions));
      try
      {
        this.sdcardScanner = SdcardScannerFactory.getQSdcardScanner(18L, new ScanListeners.OnFoundListener()
        {
          public void onFound(int actionId, QFile file)
          {
            // Extension check repeated case-insensitively, so "A.APK" is accepted too.
            if (file.filePath.toLowerCase().endsWith(".apk"))
            {
              if (!InstalledOnTvPage.this.foundFirstApk)
              {
                InstalledOnTvPage.this.foundFirstApk = true;
                InstalledOnTvPage.this.mHandler.sendMessageDelayed(InstalledOnTvPage.this.mHandler.obtainMessage(1), InstalledOnTvPage.this.scanDelay);
              }
              InstalledOnTvPage.this.queueApkPath(file.filePath);
            }
          }
        }, scanConfig);
        if (this.sdcardScanner != null)
        {
          // Each unique app path is scanned in turn, stopping early once scanning is disabled or
          // the page is destroyed; a null list falls back to the external storage root.
          List<String> appPaths = AppPathFilter.getUniqueAppPaths();
          if (appPaths != null)
          {
            Iterator<String> pathIterator = appPaths.iterator();
            while (pathIterator.hasNext())
            {
              String appPath = pathIterator.next();
              if ((!this.scanEnabled) || (this.destroyed)) {
                break;
              }
              if (!TextUtils.isEmpty(appPath)) {
                this.sdcardScanner.startScan(appPath);
              }
            }
          }
          else
          {
            this.sdcardScanner.startScan(EnvironmentHelper.getExternalStorageDirectory().getAbsolutePath());
          }
          this.sdcardScanner.release();
        }
      }
      catch (ExceptionInInitializerError initError)
      {
        initError.printStackTrace();
      }
      // Cleared after release so onDestroy does not cancel a scanner that was already released.
      this.sdcardScanner = null;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return;
    }
    catch (OutOfMemoryError oom)
    {
      oom.printStackTrace();
      return;
    }
    finally
    {
      // queue a final marker task that fires once all queued apks are handled
      this.requestSeq += 1;
      // Runs even after an exception return; the marker carries a null object and type -1, and its
      // callback ends the scan.
      TaskModel doneTask = new TaskModel();
      doneTask.setTaskId(String.valueOf(this.requestSeq));
      doneTask.setObject(null);
      doneTask.setTaskType(-1);
      doneTask.setCallback(new TaskCallback()
      {
        @Override
        public void onTaskDone(TaskModel task)
        {
          InstalledOnTvPage.this.onScanFinished();
        }
      });
      // The marker is enqueued after every path queued by this scan.
      if ((this.scanEnabled) && (!this.destroyed)) {
        this.scanTaskManager.enqueue(doneTask);
      }
    }
  }
  
  private void queueApkPath(String apkPath)
  {
    // The id is taken before enqueueing, giving each path a distinct, increasing task id.
    if ((this.scanEnabled) && (!this.destroyed))
    {
      this.requestSeq += 1;
      TaskModel task = new TaskModel();
      task.setTaskId(String.valueOf(this.requestSeq));
      task.setObject(apkPath);
      task.setCallback(this.scanCallback);
      this.scanTaskManager.enqueue(task);
    }
  }
  
  TaskCallback scanCallback = new TaskCallback()
  {
    @Override
    public void onTaskDone(TaskModel task)
    {
      // Filters in order: not reported installed, already announced by a PackageHolder event, or
      // install state 6 all skip the apk.
      if ((InstalledOnTvPage.this.scanEnabled) && (!InstalledOnTvPage.this.destroyed))
      {
        ApkModel apkModel = (ApkModel)task.getObject();
        boolean installed;
        synchronized (InstalledOnTvPage.this.installedPackages)
        {
          installed = InstalledOnTvPage.this.installedPackages.contains(apkModel.getPackageName());
        }
        if (!installed)
        {
          String str = apkModel.getPackageName() + "这个未安装到电视上，这里要过滤掉！";
        }
        else if (InstalledOnTvPage.this.shownUninstalledPackages.contains(apkModel.getPackageName()))
        {
          String str = apkModel.getPackageName() + "这个已经在未安装页面出现过了，这里要过滤掉！";
        }
        else if (apkModel.getInstallState() != 6)
        {
          String str = apkModel.getPackageName() + "这个已经安装到电视上了";
          synchronized (InstalledOnTvPage.this.itemList)
          {
            Iterator<LocalApkItem> itemIterator = InstalledOnTvPage.this.allItems.iterator();
            while (itemIterator.hasNext())
            {
              // Duplicates detected by isSameApk only trigger a redraw, and only while the list is
              // small.
              if (itemIterator.next().getModel().isSameApk(apkModel))
              {
                if (!InstalledOnTvPage.this.largeListMode) {
                  InstalledOnTvPage.this.mHandler.sendEmptyMessage(0);
                }
                return;
              }
            }
          }
          LocalApkItem item = InstalledOnTvPage.this.createItem(apkModel);
          item.setStatus(2);
          int itemCount;
          synchronized (InstalledOnTvPage.this.itemList)
          {
            // Called while already holding the itemList monitor; Java monitors are reentrant, so
            // addItem's own lock does not block.
            InstalledOnTvPage.this.addItem(item, InstalledOnTvPage.this.allItems);
            itemCount = InstalledOnTvPage.this.itemList.size();
          }
          // Example: the 99th item still posts a redraw, while the 100th switches to large-list
          // mode and halves the timer period for the next scheduling.
          if (itemCount < 100)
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
  
  private LocalApkItem createItem(ApkModel model)
  {
    return new LocalApkItem(model, this.itemClickListener);
  }
  
  /**
   * Appends to the given list, then re-mirrors itemList from allItems, so it assumes list is
   * allItems or keeps it in step.
   */
  private void addItem(LocalApkItem item, List<LocalApkItem> list)
  {
    synchronized (this.itemList)
    {
      list.add(item);
      this.itemList.clear();
      this.itemList.addAll(this.allItems);
      return;
    }
  }
  
  /**
   * Called from the marker task; the final sort runs first so message 2's redraw shows the sorted
   * list, and -2 is left to the base class.
   */
  private void onScanFinished()
  {
    refreshItems();
    this.mHandler.sendEmptyMessage(2);
    this.mHandler.sendEmptyMessage(-2);
  }
  
  @Override
  protected View createContentView()
  {
    return PiCtDpad.getPluginResUtil().inflate(this.activity, R.layout.a8, null);
  }
  
  /**
   * A single view type means every row inflates the same layout.
   */
  protected ListExtension getExtensionImpl()
  {
    return new ListExtension()
    {
      public View createView(ListItem item)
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
  
  /**
   * The index argument is ignored; only the listener is kept.
   */
  @Override
  public void setPositionListener(PositionListener listener, int index)
  {
    this.controller = listener;
  }
  
  /**
   * Runs on the thread pool or a loader callback thread; sorting allItems in place under the lock
   * keeps adds from interleaving, and the redraw is posted to the handler.
   */
  private void refreshItems()
  {
    synchronized (this.itemList)
    {
      sortItems((List)this.allItems);
      this.itemList.clear();
      this.itemList.addAll(this.allItems);
    }
    this.mHandler.sendEmptyMessage(0);
  }
  
  /**
   * Errors raised while the pinyin matcher loads are swallowed, leaving the list in whatever order
   * the sort reached.
   */
  public void sortItems(List<ModelProvider> items)
  {
    try
    {
      Collections.sort(items, new PinyinComparator());
      return;
    }
    catch (ExceptionInInitializerError initError)
    {
      return;
    }
    catch (NoSuchFieldError fieldError) {}
  }
  
  private ItemClickListener itemClickListener = new ItemClickListener()
  {
    @Override
    public void onItemClick(ListItem item, int position)
    {
      LocalApkItem apkItem = (LocalApkItem)item;
      // Only items marked status 2, the status scanCallback sets on every item it adds, respond to
      // a click.
      switch (apkItem.getStatus())
      {
      case 2: 
        // A result of 0 from openApp records a statistics event; any other result starts the
        // plugin intent instead.
        if (ClientManager.getInstance().getConnector().openApp(apkItem.getPackageName()) == 0) {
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

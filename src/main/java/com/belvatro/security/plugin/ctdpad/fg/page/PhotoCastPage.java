/*
 * Lists the device's JPEG and PNG images grouped by containing folder in a grid, and opens a
 * folder's photo list when one is tapped. onCreate shows a loading spinner and starts
 * loadImageFolders, whose worker thread queries MediaStore, fills the folder map and posts message
 * 1004 to mHandler. On the main thread the handler either shows the empty view or turns the map
 * into folder items with buildFolderItems and binds them to PhotoGridAdapter. The map and the item
 * list are static fields, created in onCreate and cleared and nulled in onDestroy.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;
import com.belvatro.security.plugin.ctdpad.feature.model.ProgressState;
import com.belvatro.security.plugin.ctdpad.fg.adapter.PhotoGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import meri.pluginsdk.PluginIntent;

import uilib.components.QLoadingView;
import uilib.frame.PageFrame;
import uilib.templates.TitleBarTemplate;

public class PhotoCastPage extends MvpBasePage {

    /**
     * Maps a folder name (the last directory of each image path) to that folder's image paths,
     * newest first; directories with the same name under different parents share one entry.
     */
    public static HashMap<String, List<String>> folderImages;

    /**
     * One item per folder key, in the map's iteration order; grid positions index this list, so
     * the click handler and the adapter must both use the list built in the 1004 handler.
     */
    public static List<ProgressState> folderItems;


    private TitleBarTemplate titleView;

    private GridView gridView;

    private RelativeLayout emptyView;

    private QLoadingView loadingView;

    private PhotoGridAdapter folderAdapter;


    @Override
    protected IMvpPresenter createPresenter() {
        // No presenter: the scan and all view updates are done directly in this page.
        return null;
    }

    public PageFrame createHeaderView() {
        titleView = new TitleBarTemplate(mContext,
                "照片投屏");
        return titleView;
    }

    public PhotoCastPage(Context context) {
        super(context, R.layout.at);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Fresh containers on each creation, replacing any left by an earlier instance; the scan
        // thread captures this map, so it must exist before loadImageFolders runs.
        folderImages = new HashMap<String, List<String>>();
        folderItems = new ArrayList<ProgressState>();
        gridView = (GridView) findViewById(R.id.fw);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A grid position equals an index in folderItems because the adapter was built
                // from that list; the folder key then looks up the full path list. The cast to
                // ArrayList holds because the scan only stores ArrayList values.
                List<String> photoList = folderImages.get(folderItems.get(position).getSavePath());
                // The folder name, its image paths and the grid position travel as extras to the
                // plugin page opened next.
                pendingIntent = new PluginIntent(33292305);
                pendingIntent.putExtra("parentPath", folderItems.get(position).getSavePath());
                pendingIntent.putStringArrayListExtra("data", (ArrayList<String>) photoList);
                pendingIntent.putExtra("folderposition", position);
                PiInstance.getAFPInstance(508).openPluginPage(pendingIntent, false);
                DensityUtil.reportAction(383270);
            }
        });
        loadingView = (QLoadingView) findViewById(R.id.b);
        emptyView = (RelativeLayout) findViewById(R.id.dc);
        // Only the spinner is visible until the scan reports; message 1004 then swaps in either
        // the empty view or the grid.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startRotationAnimation();
        emptyView.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        loadImageFolders();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the statics nulled, a 1004 message that arrives later takes the empty branch, since
        // the handler checks for null.
        if (folderItems != null) {
            folderItems.clear();
            folderItems = null;
        }
        if (folderImages != null) {
            folderImages.clear();
            folderImages = null;
        }
    }

    /**
     * Holds the intent built by the most recent folder click.
     */
    private PluginIntent pendingIntent;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 1004 is the only message handled; the worker sends it exactly once on each of its
            // three exit paths.
            switch (msg.what) {
                case 1004:
                    // Reads the static field, not the map the worker captured, so after onDestroy
                    // this branch runs. Empty also covers a null cursor, an empty cursor or no
                    // matching images.
                    if (folderImages == null || folderImages.isEmpty()) {
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                        DensityUtil.reportAction(383267);
                        break;
                    }
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    // Only reached with a non-empty map, so buildFolderItems does not return null
                    // here.
                    folderItems = buildFolderItems(folderImages);
                    folderAdapter = new PhotoGridAdapter(mContext, folderItems, gridView);
                    gridView.setAdapter(folderAdapter);
                    DensityUtil.reportAction(383269);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 在后台分类加载所有图片
     */
    private void loadImageFolders() {
        // The thread fills the map this page made, which onDestroy may take from the statics
        // while the scan still runs.
        final HashMap<String, List<String>> images = folderImages;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Selects external-storage images whose MIME type is JPEG or PNG, sorted by
                // modification date ascending.
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = getActivity().getContentResolver();
                Cursor cursor = resolver.query(imageUri, null,
                        "mime_type=? or mime_type =?",
                        new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
                // A null cursor still sends 1004 so the spinner gives way to the empty view.
                if (cursor == null) {
                    mHandler.sendEmptyMessage(1004);
                    return;
                }
                // moveToLast followed by moveToPrevious walks from the most recently modified
                // image to the oldest, so each folder's list starts with its newest image.
                if (!cursor.moveToLast()) {
                    mHandler.sendEmptyMessage(1004);
                    cursor.close();
                    return;
                }
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                File file = new File(path);
                // The key is only the parent directory name: "/sdcard/DCIM/Camera/b.jpg" goes
                // under "Camera".
                String savePath = file.getParentFile().getName();
                if (!images.containsKey(savePath)) {
                    ArrayList<String> folderList = new ArrayList<String>();
                    folderList.add(path);
                    images.put(savePath, folderList);
                } else {
                    List<String> folderList = images.get(savePath);
                    folderList.add(path);
                }
                // Same grouping for every earlier row. Example: Camera/a.jpg modified before
                // Camera/b.jpg yields "Camera" -> [b.jpg, a.jpg].
                while (cursor.moveToPrevious()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    file = new File(path);
                    savePath = file.getParentFile().getName();
                    if (!images.containsKey(savePath)) {
                        ArrayList<String> folderList = new ArrayList<String>();
                        folderList.add(path);
                        images.put(savePath, folderList);
                    } else {
                        List<String> folderList = images.get(savePath);
                        folderList.add(path);
                    }
                }
                // The message goes out before close; the handler reads only the map, never the
                // cursor.
                mHandler.sendEmptyMessage(1004);
                cursor.close();
            }
        }).start();
    }

    /**
     * Returns null for an empty map, otherwise one ProgressState per folder: savePath is the
     * folder name, progress the image count, url the first and therefore newest path, used as
     * cover. For "Camera" -> [b.jpg, a.jpg] that gives ("Camera", 2, b.jpg). The scan creates a
     * list only when adding a path to it, so get(0) always exists.
     */
    private List<ProgressState> buildFolderItems(HashMap<String, List<String>> folderImages) {
        List<ProgressState> resultArray = null;
        if (folderImages.size() != 0) {
            resultArray = new ArrayList<ProgressState>();
            Iterator<Map.Entry<String, List<String>>> iterator = folderImages.entrySet().iterator();
            while (iterator.hasNext()) {
                ProgressState item = new ProgressState();
                Map.Entry<String, List<String>> entry = iterator.next();
                String key = entry.getKey();
                List<String> mapList = entry.getValue();
                item.setSavePath(key);
                item.setProgress(mapList.size());
                item.setUrl(mapList.get(0));
                resultArray.add(item);
            }
        }
        return resultArray;
    }

}

/*
 * Shows pictures full screen and casts the one on screen to the TV. Each shown picture is sent
 * with command 3001, type 2 and its file path, and leaving the page sends 3003 with "STOP". A
 * ViewPager and a thumbnail Gallery both read picList and keep each other in step through their
 * listeners, with an "n/total" label beside them. A title-bar action opens a popup of folders from
 * PhotoCastPage's static data; choosing one refills picList in place and starts again at index 0.
 * The folder position is returned as the activity result code, and results from the TV lead to
 * failure toasts, report codes and a hint shown once.
 */
package com.belvatro.security.plugin.ctdpad.fg.page;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatro.framework.mvp.IMvpPresenter;
import com.belvatro.framework.mvp.MvpBasePage;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.util.PluginUtil;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.fg.adapter.CategoryAdapter;
import com.belvatro.security.plugin.ctdpad.fg.view.BasePopup;
import com.belvatro.security.plugin.ctdpad.fg.view.TitledPageView;
import com.belvatro.security.plugin.ctdpad.feature.model.ProgressState;
import com.netty.client.connector.ClientManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mars.tvcontroler.Native.ITVProjectionCallback;
import mars.tvcontroler.Native.TVControler;
import mars.tvcontroler.Native.TVProjectionFactory;

import uilib.frame.PageFrame;

public class PhotoViewerPage extends MvpBasePage implements OnPageChangeListener {

    private TitledPageView titleBar;
    private ArrayList<String> picList;
    private ViewPager viewPager;
    private Gallery thumbGallery;
    /**
     * The index to show when the page opens or a folder is chosen; currentPage below is written
     * only by onPageSelected.
     */
    private int currentIndex;
    private TextView pageIndexText;
    private PhotoPagerAdapter pagerAdapter;
    private ThumbnailAdapter thumbAdapter;
    private int currentPage = 0;
    private List<ProgressState> folders;
    private int folderPosition;
    private HashMap<String, List<String>> folderPicMap;
    private BasePopup folderPopup;
    private String tvIp;
    /**
     * The last path the TV confirmed as shown. It starts empty, so the first confirmed path
     * already counts as new.
     */
    private String currentPath = "";
    /**
     * Set after the first confirmation, so the swipe hint appears at most once for each page
     * instance.
     */
    private boolean projectionHintShown;

    @Override
    protected IMvpPresenter createPresenter() {
        return null;
    }

    @Override
    public PageFrame createTitleBar() {
        titleBar = new TitledPageView(mContext, "退出投屏", "相册名");
        titleBar.setTitleClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title click does the same as the icon click and the back key: stop casting,
                // set the folder position as result code, then finish.
                sendRemoteCommand(3003, 0, 0, null, null, "STOP");
                // The result code is the folder index, which the grid page uses to refill itself
                // with the same folder.
                getActivity().setResult(folderPosition);
                getActivity().finish();
            }
        });
        titleBar.setIconClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRemoteCommand(3003, 0, 0, null, null, "STOP");
                getActivity().setResult(folderPosition);
                getActivity().finish();
            }
        });
        titleBar.showAction(View.VISIBLE);
        titleBar.setActionListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the folder list (the page was recreated after the process was killed)
                // there is nothing to choose from.
                if (folders == null) {
                    return;
                }
                // 点击显示列表
                folderPopup = new BasePopup(mContext, R.layout.b1,
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
                    @Override
                    protected void setupViews() {

                    }

                    @Override
                    protected void bindViews() {
                        ListView list = (ListView) getContentView().findViewById(R.id.hq);
                        final CategoryAdapter categoryAdapter = new CategoryAdapter(mContext, folders);
                        list.setAdapter(categoryAdapter);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.DONUT)
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // After every folder's paused flag is cleared, only the chosen
                                // folder has it set, and the adapter is told to redraw.
                                for (int i = 0; i < folders.size(); i++) {
                                    folders.get(i).setPaused(false);
                                }
                                folders.get(position).setPaused(true);
                                categoryAdapter.notifyDataSetChanged();
                                ProgressState state = folders.get(position);
                                titleBar.setInfoText(state.getSavePath());
                                currentIndex = 0;
                                folderPosition = position;
                                // picList is refilled in place, and both adapters read it
                                // directly. Setting the pager adapter again makes the pager
                                // rebuild its pages for the new list. The map must hold a list for
                                // the chosen path, and that list must hold at least one picture,
                                // because index 0 is read below.
                                picList.clear();
                                picList.addAll(folderPicMap.get(state.getSavePath()));
                                viewPager.setAdapter(pagerAdapter);
                                thumbAdapter.notifyDataSetChanged();
                                viewPager.setCurrentItem(currentIndex);
                                thumbGallery.setSelection(currentIndex);
                                // With a new folder of 12 pictures the label reads "1/12", and the
                                // first picture is cast at once.
                                pageIndexText.setText(currentIndex + 1 + "/" + picList.size());
                                sendRemoteCommand(3001, 2, 0, null, null, picList.get(currentIndex));
                                folderPopup.getPopupWindow().dismiss();

                                PluginUtil.reportAction(383278);
                            }
                        });
                    }
                };
                // 将列表居中显示在标题下方
                folderPopup.showAsDropDown(titleBar.getInfoView(), -PluginUtil.dip2px(mContext, 185) / 2 + titleBar.getInfoView().getWidth() / 2, 0);

                PluginUtil.reportAction(383277);
            }
        });
        return titleBar;
    }

    public PhotoViewerPage(Context context) {
        super(context, R.layout.av);
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getActivity().getIntent();
        picList = i.getStringArrayListExtra("picList");
        // The position defaults to 0, and folderPosition must be a valid index into folders. When
        // the folder list is null, neither the paused flag nor the title text is set.
        currentIndex = i.getIntExtra("position", 0);
        folderPosition = i.getIntExtra("folderposition", 0);
        folders = PhotoCastPage.folderItems;
        folderPicMap = PhotoCastPage.folderImages;
        if (folders != null) {
            folders.get(folderPosition).setPaused(true);
        }
        // This is the same address chain as on the grid page. With no address, sendRemoteCommand
        // does nothing, so pictures are only shown on the phone.
        String tvDevice = TVControler.getTVControler().getCurrentTV();
        if (!TextUtils.isEmpty(tvDevice)) {
            tvDevice = tvDevice.split(",")[0];
        }
        if (TextUtils.isEmpty(tvDevice)) {
            tvDevice = ClientManager.getInstance().getCurrentIp();
        }
        if (TextUtils.isEmpty(tvDevice)) {
            tvDevice = getActivity().getSharedPreferences("deviceIp", Context.MODE_PRIVATE).getString("device", "");
        }
        if (!TextUtils.isEmpty(tvDevice)) {
            tvIp = tvDevice;
        }
        // The callback is registered even without an address, so command results still reach
        // remoteMediaCmdResult.
        TVProjectionFactory.getTVProjection(mContext, projectionCallback).setCallBack(projectionCallback);
        if (folders != null) {
            titleBar.setInfoText(folders.get(folderPosition).getSavePath());
        }
        pageIndexText = (TextView) findViewById(R.id.g0);
        viewPager = (ViewPager) findViewById(R.id.fy);
        pagerAdapter = new PhotoPagerAdapter();
        // The pager keeps three pages on each side of the current one alive, so up to seven
        // inflated picture views exist at a time.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        thumbGallery = (Gallery) findViewById(R.id.fz);
        thumbAdapter = new ThumbnailAdapter(mContext);
        thumbGallery.setAdapter(thumbAdapter);
        // Tapping or selecting a thumbnail moves the pager, and onPageSelected in turn moves the
        // gallery selection and casts the picture.
        thumbGallery.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                viewPager.setCurrentItem(position);
            }
        });
        thumbGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                viewPager.setCurrentItem(position);

                PluginUtil.reportAction(383280);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The opening picture is shown, labelled and cast explicitly. For example, tapping the
        // fifth of 20 pictures gives index 4, and the label reads "5/20".
        viewPager.setCurrentItem(currentIndex);
        thumbGallery.setSelection(currentIndex);
        pageIndexText.setText(currentIndex + 1 + "/" + picList.size());
        sendRemoteCommand(3001, 2, 0, null, null, picList.get(currentIndex));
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
    }

    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page inflates a new view and loads the file into it through Picasso with a
            // placeholder. The view itself is returned as the page key, which is why
            // isViewFromObject compares by identity and destroyItem removes that same view.
            View view = LayoutInflater.from(mContext).inflate(R.layout.b8, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.dk);
            Picasso.with(mContext).load(Uri.fromFile(new File(picList.get(position)))).placeholder(PiCtDpad.getInstance().getDrawable(R.drawable.d_))
                    .into(imageView);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    public class ThumbnailAdapter extends BaseAdapter {
        Context context;
        LayoutInflater mInflater;

        public ThumbnailAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public Object getItem(int position) {
            return picList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each thumbnail cell is 30 by 45 after conversion with dip2px, and a recycled view is
            // reused as it is. Picasso resizes to the cell's layout width and height, so the
            // decoded bitmap fits the cell.
            ImageView imageView = null;
            if (convertView == null) {
                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new Gallery.LayoutParams
                        (PluginUtil.dip2px(mContext, 30), PluginUtil.dip2px(mContext, 45)));
            } else {
                imageView = (ImageView) convertView;
            }
            Picasso.with(mContext).load(Uri.fromFile(new File(picList.get(position)))).resize(imageView.getLayoutParams().width, imageView.getLayoutParams().height).placeholder(PiCtDpad.getInstance().getDrawable(R.drawable.d_))
                    .into(imageView);
            return imageView;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the settling state is reported; idle and dragging do nothing.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                PluginUtil.reportAction(383279);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Every selected page updates the label, moves the gallery and casts that picture.
        currentPage = position;
        pageIndexText.setText(currentPage + 1 + "/" + picList.size());
        thumbGallery.setSelection(currentPage);
        sendRemoteCommand(3001, 2, 0, null, null, picList.get(position));
    }

    /**
     * The command is sent only when an address was found; the arguments go through as given, and
     * results come back in remoteMediaCmdResult.
     */
    private void sendRemoteCommand(int cmd, int type, int curPos, String targetDeviceFilter, String title, String filePath) {
        if (!TextUtils.isEmpty(tvIp)) {
            TVProjectionFactory.getTVProjection(mContext, projectionCallback).doRemoteMediaCmd(tvIp, cmd, type, curPos, targetDeviceFilter, title, filePath);
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // The back key stops casting and sets the result before the base class decides whether to
        // intercept it.
        sendRemoteCommand(3003, 0, 0, null, null, "STOP");
        getActivity().setResult(folderPosition);
        return super.shouldInterceptBack();
    }

    ITVProjectionCallback projectionCallback = new ITVProjectionCallback() {

        @Override
        public void remoteMediaCmdResult(Bundle bundle) {
            // A null bundle or any other exception while reading or reporting ends handling
            // without a message.
            try {
                int cmd = bundle.getInt("CMD", -1);
                int type = bundle.getInt("TYPE", -1);
                String filePath = bundle.getString("FILEPATH");
                int curPos = bundle.getInt("CURPOS", 0);
                int totalTime = bundle.getInt("TOTAL", 0);
                int bufferNum = bundle.getInt("BUFFERED", 0);
                String extraInfo = bundle.getString("INFO");
                // For command 3666 the page shows a failure toast and sends a general report, then
                // a second report chosen by the type code from -1 to -8, where -7 and -8 share one
                // code. For example, type -5 sends 383305, and any other type sends only the
                // general report.
                if (cmd == 3666) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "投屏失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    PluginUtil.reportAction(383274);
                    switch (type) {
                        case -8:
                        case -7:
                            PluginUtil.reportAction(383308);
                            break;
                        case -6:
                            PluginUtil.reportAction(383307);
                            break;
                        case -5:
                            PluginUtil.reportAction(383305);
                            break;
                        case -4:
                            PluginUtil.reportAction(383306);
                            break;
                        case -3:
                            PluginUtil.reportAction(383304);
                            break;
                        case -2:
                            PluginUtil.reportAction(383303);
                            break;
                        case -1:
                            PluginUtil.reportAction(383302);
                            break;
                        default:
                            break;
                    }
                }
                // Type 2 confirms a picture on the TV: each change of path is reported once, and
                // the swipe hint is shown the first time only.
                if (type == 2) {
                    if (!currentPath.equals(filePath)) {
                        PluginUtil.reportAction(383273);
                        currentPath = filePath;
                    }
                    if (!projectionHintShown) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "已投屏，左右滑换图", Toast.LENGTH_SHORT).show();
                            }
                        });
                        projectionHintShown = true;
                    }
                }
            } catch (Exception e) {
            }
        }

        // The capability answer is not used on this page.
        @Override
        public void canPlayRemoteMediaResult(String strIp, boolean can, int cmdId) {
        }
    };
}

/*
 * One app tile showing an icon, a name, a version, and either an action button or a progress text.
 * setAppContent fills it from an AppStore.AppModel and marks it as filled through mInitFlag, which
 * the card view checks before handing the tile out. pkgUrl serves as the tile's lookup key.
 * mStatus holds the download state and, through setDownlaodButtonText, decides whether the button
 * or the progress text is shown.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.feature.model.AppStore;

import tcs.ImageLoader;
import tcs.ScreenUtil;

import uilib.components.QButton;
import uilib.components.QTextView;

public class OneAppView extends RelativeLayout
{
    private RelativeLayout priceContainer;

    private ImageView iconView;

    private QTextView nameText;

    private QTextView versionText;

    private QButton actionButton;
    private QTextView progressText;

    /**
     * Stays null until setAppContent or setAppModel supplies a model.
     */
    private AppStore.AppModel appModel = null;

    public String pkgUrl = null; // 用于标示该view的tag

    public int mStatus = -1; // -1:未下载，0:正在下载，1:下载完成

    /**
     * Set true by the first setAppContent with a non-null model and never reset here.
     */
    public boolean mInitFlag = false;

    private Context mContext;

    public OneAppView(Context context)
    {
        super(context);
        mContext = context;
        initViews();

    }

    public OneAppView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    private void initViews()
    {
        // Inflated, and given its default icon, through the PiCtDpad instance rather than through
        // mContext directly.
        ViewGroup viewGroup = (ViewGroup) PiCtDpad.getInstance().inflate(mContext, R.layout.u, null);
        iconView = (ImageView) viewGroup.findViewById(R.id.bv);
        iconView.setImageDrawable(PiCtDpad.getInstance().getPluginDrawable(R.drawable.l));
        // 2 dp of padding around the default icon, converted to pixels for this screen.
        int padding = ScreenUtil.dip2px(mContext, 2.0f);
        iconView.setPadding(padding, padding, padding, padding);
        priceContainer = (RelativeLayout) viewGroup.findViewById(R.id.bw);
        nameText = (QTextView) viewGroup.findViewById(R.id.b);
        versionText = (QTextView) viewGroup.findViewById(R.id.al);

        actionButton = (QButton) viewGroup.findViewById(R.id.bx);
        progressText = (QTextView) viewGroup.findViewById(R.id.by);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(viewGroup, layoutParams);
    }

    public void setAppContent(AppStore.AppModel model)
    {
        if (model == null)
        {
            return;
        }
        // 数据相同就不用重置
        if (appModel != null && appModel.equals(model))
        {
            return;
        }
        appModel = model;

        // pkgUrl is copied only here, so later setAppModel calls leave the tile's lookup key
        // unchanged.
        pkgUrl = appModel.getPkgUrl();

        // 名字
        nameText.setText(appModel.getASName());

        // 版本号
        versionText.setText("版本:" + appModel.getVname());
        // 图标
        ImageLoader.with(mContext).load(Uri.parse(appModel.getIconUrl())).resize(iconView.getLayoutParams().width,
                iconView.getLayoutParams().height).placeholder(PiCtDpad.getInstance().getPluginDrawable(R.drawable.l))
                .into(iconView);

        // 这里根据是否安装或者下载进度显示按钮文字
        setDownlaodButtonText(mStatus);

        // Set after the views are filled, so getAppView1 and the related getters only return tiles
        // that have content.
        mInitFlag = true;

    }

    /**
     * INVISIBLE rather than GONE keeps the tile's size while the loading background shows;
     * progressText is left as setDownlaodButtonText set it.
     */
    public void showLoaddingBg(boolean loadding)
    {
        if (loadding)
        {
            setBackgroundResource(R.drawable.at);
            iconView.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
            priceContainer.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.INVISIBLE);
            versionText.setVisibility(View.INVISIBLE);
        }
        else
        {
            setBackgroundDrawable(null);
            iconView.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            priceContainer.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            versionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only stores the status; the views change on the next setDownlaodButtonText or setAppContent
     * call.
     */
    public void updateViewStatus(int status)
    {
        mStatus = status;
    }

    public void setDownlaodButtonText(int status)
    {
        mStatus = status;
        // Values other than -1, 0 and 1 are stored but change no view. -1 shows the button with
        // the update label, 1 shows it with the open label, and 0 hides it in favour of the
        // progress text.
        switch (status)
        {
            case -1: // 未下载
            {
                progressText.setVisibility(View.GONE);
                actionButton.setText("更新");
                actionButton.setVisibility(View.VISIBLE);
                break;
            }
            case 0:// 下载中
            {
                actionButton.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                break;
            }
            case 1:// 已下载
            {
                progressText.setVisibility(View.GONE);
                actionButton.setText("打开");
                actionButton.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    public AppStore.AppModel getAppModel()
    {
        return appModel;
    }

    /**
     * Replaces only the model; views, pkgUrl and mInitFlag keep what setAppContent last set, and
     * the next setAppContent compares against this model.
     */
    public void setAppModel(AppStore.AppModel appModel)
    {
        this.appModel = appModel;
    }

    public void setBtnOnClickListener(OnClickListener listener)
    {
        actionButton.setOnClickListener(listener);
    }

    /**
     * Makes the whole tile clickable, separately from the button listener set by
     * setBtnOnClickListener.
     */
    public void setEntryOnClickListener(OnClickListener listener)
    {
        this.setOnClickListener(listener);
    }
}

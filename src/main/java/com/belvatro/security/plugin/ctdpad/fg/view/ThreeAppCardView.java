/*
 * Card of up to three OneAppView tiles under a title that counts the upgradable apps.
 * setUpdateAppData fills the tiles in order from the list and hides unused right-hand tiles, while
 * the title always shows the full list size. Callers find tiles by index, by pkgUrl or by package
 * name; each lookup returns null for a tile that setAppContent has not filled. showOrHideEmpty
 * swaps the tiles for an empty layout, and callers drive it separately from the data.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.feature.model.AppStore;

import java.util.List;

import tcs.ScreenUtil;

import uilib.components.QTextView;

public class ThreeAppCardView extends RelativeLayout
{

    private QTextView titleText;

    private RelativeLayout titleBar;

    private RelativeLayout appContainer;

    private RelativeLayout emptyLayout;

    private ImageView arrowButton;

    /**
     * Combined in setTitle as prefix, count and closing suffix; for example, a count of 5 reads
     * 可升级的软件(5款).
     */
    private String titlePrefix = "可升级的软件(";

    private OneAppView firstAppView;

    private OneAppView secondAppView;

    private OneAppView thirdAppView;

    private View headerDivider;

    private List<AppStore.AppModel> appModels;

    private Context mContext;

    public ThreeAppCardView(Context context)
    {
        super(context);
        mContext = context;
        // ViewGroups skip their own drawing by default; this turns it back on for the card.
        setWillNotDraw(false);
        initViews();
    }


    public ThreeAppCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        setWillNotDraw(false);
        initViews();
    }

    private void initViews()
    {
        ViewGroup viewGroup = (ViewGroup) PiCtDpad.getInstance().inflate(mContext, R.layout.v, null);
        titleBar = (RelativeLayout) viewGroup.findViewById(R.id.bz);
        titleBar.setBackgroundDrawable(PiCtDpad.getInstance().getPluginDrawable(R.drawable.j));
        headerDivider = viewGroup.findViewById(R.id.c4);
        titleText = (QTextView) viewGroup.findViewById(R.id.c0);
        arrowButton = (ImageView) viewGroup.findViewById(R.id.c1);
        arrowButton.setImageDrawable(PiCtDpad.getInstance().getPluginDrawable(R.drawable.a5));
        emptyLayout = (RelativeLayout) viewGroup.findViewById(R.id.c3);

        appContainer = (RelativeLayout) viewGroup.findViewById(R.id.c2);
        firstAppView = new OneAppView(mContext);
        secondAppView = new OneAppView(mContext);
        thirdAppView = new OneAppView(mContext);
        // Fixed ids 1 to 3 identify the tiles inside the container.
        firstAppView.setId(1);
        secondAppView.setId(2);
        thirdAppView.setId(3);
        // Each tile is 90 dp wide; the middle one is centered, and the outer ones sit 4 dp from
        // the container's left and right edges.
        int margin = ScreenUtil.dip2px(mContext, 4.0f);
        int width = ScreenUtil.dip2px(mContext, 90.0f);
        RelativeLayout.LayoutParams centerParam = new RelativeLayout.LayoutParams(width,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        appContainer.addView(secondAppView, centerParam);
        RelativeLayout.LayoutParams leftParam = new RelativeLayout.LayoutParams(width,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParam.leftMargin = margin;
        appContainer.addView(firstAppView, leftParam);
        RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(width,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParam.rightMargin = margin;
        appContainer.addView(thirdAppView, rightParam);
        // The inflated card spans the full width and wraps its height.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(viewGroup, layoutParams);
    }

    public void showOrHideEmpty(boolean isEmpty)
    {
        if (isEmpty)
        {
            appContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyLayout.setVisibility(View.GONE);
            appContainer.setVisibility(View.VISIBLE);
        }

    }

    public void setTitle(int count)
    {
        titleText.setText(this.titlePrefix + count + "款)");
    }

    public void showArrowBtn(boolean isShow)
    {
        if (isShow)
        {
            arrowButton.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the arrow's space in the title bar, so the title does not shift.
            arrowButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setArrowBtnClick(OnClickListener listener)
    {
        arrowButton.setOnClickListener(listener);
    }

    // max 3 card
    public void setUpdateAppData(List<AppStore.AppModel> appModels)
    {
        // A null list throws here. A list longer than three fills the tiles from its first three
        // items, while the title still shows the full count, such as 5.
        this.appModels = appModels;
        setTitle(appModels.size());
        // An empty list only updates the title. Tiles hidden for a shorter list are shown again
        // when a longer list fills them.
        if (this.appModels.size() < 3)
        {
            // With one item, the first tile is filled and the other two are hidden; the first tile
            // is never hidden by this method.
            if (this.appModels.size() == 1)
            {
                firstAppView.setAppContent(this.appModels.get(0));
                secondAppView.setVisibility(View.INVISIBLE);
                thirdAppView.setVisibility(View.INVISIBLE);
            }
            else if (this.appModels.size() == 2)
            {
                firstAppView.setAppContent(this.appModels.get(0));
                secondAppView.setAppContent(this.appModels.get(1));
                secondAppView.setVisibility(View.VISIBLE);
                thirdAppView.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            firstAppView.setAppContent(this.appModels.get(0));
            secondAppView.setAppContent(this.appModels.get(1));
            thirdAppView.setAppContent(this.appModels.get(2));
            secondAppView.setVisibility(View.VISIBLE);
            thirdAppView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 没有初始化返回空
     */
    public View getAppView1()
    {
        // A tile hidden by a shorter list keeps mInitFlag true, so it is still returned while
        // invisible.
        return firstAppView.mInitFlag ? firstAppView : null;
    }

    /**
     * 没有初始化返回空
     */
    public View getAppView2()
    {
        return secondAppView.mInitFlag ? secondAppView : null;
    }

    /**
     * 没有初始化返回空
     */
    public View getAppView3()
    {
        return thirdAppView.mInitFlag ? thirdAppView : null;
    }

    /**
     * 通过pkg查找相应的位置view
     */
    public View getAppViewByTag(String str)
    {
        View view = null;
        // Tiles are checked from first to third and the first match wins; str must not be null,
        // while a tile with a null pkgUrl simply fails to match.
        if (str.equals(firstAppView.pkgUrl))
        {
            view = getAppView1();
        }
        else if (str.equals(secondAppView.pkgUrl))
        {
            view = getAppView2();
        }
        else if (str.equals(thirdAppView.pkgUrl))
        {
            view = getAppView3();
        }
        return view;
    }

    /**
     * 根据包名来寻找view
     */
    public View getAppViewByPkgName(String pname)
    {
        View view = null;
        // mInitFlag is checked first so that getAppModel is not dereferenced on a tile that
        // setAppContent never filled.
        if (firstAppView.mInitFlag && pname.equals(firstAppView.getAppModel().getPname()))
        {
            view = getAppView1();
        }
        else if (secondAppView.mInitFlag && pname.equals(secondAppView.getAppModel()
                .getPname()))
        {
            view = getAppView2();
        }
        else if (thirdAppView.mInitFlag && pname.equals(thirdAppView.getAppModel().getPname()))
        {
            view = getAppView3();
        }
        return view;

    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    public void setTitleGone()
    {
        titleBar.setVisibility(View.GONE);
    }

    /**
     * Applies to all three tiles, including those hidden by setUpdateAppData; their own visibility
     * is left unchanged.
     */
    public void setLoaddingBG(boolean flag)
    {
        firstAppView.showLoaddingBg(flag);
        secondAppView.showLoaddingBg(flag);
        thirdAppView.showLoaddingBg(flag);
    }

    /**
     * Adds to the current bottom padding, so repeated calls accumulate: two calls with 10 raise it
     * by 20.
     */
    public void addBottom(int extraBottom)
    {
        if (this.appContainer != null)
        {
            int left_p = this.appContainer.getPaddingLeft();
            int right_p = this.appContainer.getPaddingRight();
            int bottom_p = this.appContainer.getPaddingBottom();
            int top_p = this.appContainer.getPaddingTop();
            this.appContainer.setPadding(left_p, top_p, right_p, bottom_p + extraBottom);
        }
    }

}

/* Stand-in (stubs/) for the host phone app's plug-in framework: a page with a presenter, its content inflated from a layout. */
package com.belvatro.framework.mvp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belvatro.framework.common.PluginResUtil;

import uilib.frame.BasePage;

public abstract class MvpBasePage<V extends IMvpView, P extends IMvpPresenter> extends BasePage {
    protected P mPresenter;

    public MvpBasePage(Context context) {
        super(context);
    }

    public MvpBasePage(Context context, int layoutId) {
        super(context, layoutId);
    }

    protected abstract P createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
    }

    public View findViewById(int id) {
        return PluginResUtil.findView(getContentView(), id);
    }
}

/* Stand-in (stubs/) for the host phone app's plug-in framework: a page shown in a host Activity; the host (PiInstance.showPage) builds its view and drives its lifecycle. */
package uilib.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvatro.framework.base.AFPBase;

public class BasePage {
    protected Context mContext;
    protected View rootView;
    private final int layoutId;
    private View contentView;
    private Handler handler;

    public BasePage(Context context) {
        this(context, 0);
    }

    public BasePage(Context context, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    public Activity getActivity() {
        return (Activity) mContext;
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    onMessage(msg);
                }
            };
        }
        return handler;
    }

    public View getContentView() {
        if (contentView == null) {
            contentView = createContentView();
        }
        return contentView;
    }

    /** Host side: the page's whole view, its title frame above its content. */
    public View createPageView() {
        Root root = new Root(mContext);
        LinearLayout column = new LinearLayout(mContext);
        column.setOrientation(LinearLayout.VERTICAL);
        PageFrame frame = createTitleBar();
        if (frame != null) {
            frame.attachActivity(getActivity());
            column.addView(frame.getPageView(), new LinearLayout.LayoutParams(-1, -2));
        }
        View content = getContentView();
        if (content != null) {
            column.addView(content, new LinearLayout.LayoutParams(-1, 0, 1f));
        }
        root.addView(column, new RelativeLayout.LayoutParams(-1, -1));
        rootView = root;
        return root;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return ((Root) rootView).dispatch(ev);
    }

    private class Root extends RelativeLayout {
        Root(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return BasePage.this.dispatchTouchEvent(ev);
        }

        boolean dispatch(MotionEvent ev) {
            return super.dispatchTouchEvent(ev);
        }
    }

    public PageFrame createTitleBar() {
        return createHeaderView();
    }

    public PageFrame createHeaderView() {
        return createFrameView();
    }

    public PageFrame createFrameView() {
        return createExitBar();
    }

    public PageFrame createExitBar() {
        return createTitleView();
    }

    public PageFrame createTitleView() {
        return createDetailFrame();
    }

    public PageFrame createDetailFrame() {
        return Zl();
    }

    public b Zl() {
        return null;
    }

    protected View createContentView() {
        return onCreateView();
    }

    protected View onCreateView() {
        return Zm();
    }

    protected View Zm() {
        return layoutId == 0 ? null : AFPBase.getResLoader().inflate(mContext, layoutId, null);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
        onPageStart();
    }

    public void onPageStart() {
        onPageShow();
    }

    public void onPageShow() {
        onPageShown();
    }

    public void onPageShown() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onMessage(Message msg) {
        handleMessage(msg);
    }

    public void handleMessage(Message msg) {
    }

    public boolean onBackPressed() {
        return shouldInterceptBack();
    }

    public boolean shouldInterceptBack() {
        return finishWithResult();
    }

    public boolean finishWithResult() {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }
}

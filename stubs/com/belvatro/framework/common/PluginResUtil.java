/* Stand-in (stubs/) for the host phone app's plug-in framework: looks up a plug-in's resources through the plug-in's own Context. */
package com.belvatro.framework.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uilib.frame.BasePage;

public class PluginResUtil {
    private Context context;

    public void init(Context pluginContext) {
        context = pluginContext;
    }

    public View inflate(Context ctx, int layoutId, ViewGroup root) {
        // The layout is read through the plug-in Context given to init, and the inflater uses the
        // caller's ctx. init must run before this, or context is null and the call throws.
        return LayoutInflater.from(ctx).inflate(context.getResources().getLayout(layoutId), root);
    }

    public int getColor(int id) {
        return context.getResources().getColor(id, null);
    }

    public Drawable getDrawable(int id) {
        return context.getResources().getDrawable(id, null);
    }

    public static View findView(View view, int id) {
        return view == null ? null : view.findViewById(id);
    }

    public static View findView(BasePage page, int id) {
        return findView(page.getContentView(), id);
    }

    public static View findViewById(View view, int id) {
        return findView(view, id);
    }

    public static View b(View view, int id) {
        return findView(view, id);
    }
}

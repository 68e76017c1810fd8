/* Stand-in (stubs/) for the host phone app's plug-in SDK: a plug-in's Context, with the host's services and navigation. */
package meri.pluginsdk;

import android.content.Context;
import android.content.ContextWrapper;

import com.belvatro.framework.base.PiInstance;

import tcs.JobExecutor;
import tcs.PackageCheckService;

public class PluginContext extends ContextWrapper {
    public final Context appContext;
    private final JobExecutor jobExecutor = new JobExecutor();

    public PluginContext(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    public Object getService(int id) {
        switch (id) {
            case 4:
                return jobExecutor;
            case 12:
                return new PackageCheckService();
            default:
                return null;
        }
    }

    public Object gf(int id) {
        return getService(id);
    }

    public void startPluginActivity(PluginIntent intent, boolean newTask) {
        PiInstance.startPage(intent);
    }
}

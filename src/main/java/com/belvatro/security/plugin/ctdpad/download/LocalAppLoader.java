/*
 * Turns a queued local file path into a SoftwareModel with an install state and hands it back
 * through the task's callback. processTask prefers FileInfoService's record for the path and falls
 * back to buildFileInfo. It then fills the state through AppPathFilter.checkInstallStatus and
 * replaces the task's object with the model.
 */
package com.belvatro.security.plugin.ctdpad.download;

import android.content.Context;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.appcheck.AppPathFilter;
import com.tencent.qqpimsecure.model.LoadTask;
import com.tencent.qqpimsecure.model.SoftwareModel;
import com.tencent.qqpimsecure.model.v;

import java.io.File;

import tcs.FileInfo;
import tcs.FileInfoConverter;
import tcs.FileInfoService;
import tcs.ServiceLocator;

public class LocalAppLoader extends FifoTaskLoader {
    public LocalAppLoader(Context context) {

    }

    @Override
    public void processTask(v t) {
        LoadTask task = (LoadTask) t;
        // A task in state -1 goes straight to its callback with its object untouched.
        if (task.getState() == -1) {
            if (task.getCallback() != null) {
                task.getCallback().onTaskDone(task);
            }
        } else {
            // Any exception, including an object that is not a String, is swallowed, and the
            // callback is then never called.
            try {
                String filePath = (String) task.getObject();
                FileInfoService fileInfoApi = (FileInfoService) ServiceLocator.get(FileInfoService.class);
                FileInfo f = fileInfoApi.getFileInfo(filePath, 73);
                if (f == null) {
                    f = buildFileInfo(filePath);
                }
                SoftwareModel fileBean = FileInfoConverter.toSoftwareModel(f);
                AppPathFilter.checkInstallStatus(fileBean);
                task.setObject(fileBean);
                if (task.getCallback() != null) {
                    task.getCallback().onTaskDone(task);
                }

            } catch (Exception e) {
            }
        }
    }

    private FileInfo buildFileInfo(String path) {
        FileInfo f = new FileInfo();
        File file = new File(path);
        String name = file.getName();

        // Drops the last four characters as the extension, so "game.apk" becomes "game".
        if (name != null && !name.equals(""))
            name = name.substring(0, name.length() - 4);

        // With no package name, checkInstallStatus later assigns state 6 without querying the
        // service.
        f.setPackageName(null);
        f.setPath(path);
        f.setName(name);
        f.setSize(file.length());
        f.setIcon(PiCtDpad.getResLoader().getDrawable(R.drawable.c3));
        f.setLocalFile(true);
        return f;
    }
}

/*
 * Prunes the list of scan directories and works out an install state for a scanned package.
 * getUniqueAppPaths passes the ScanPathProvider list to removeNestedPaths. That method compares
 * every pair through findNestedPath and deletes the deeper path of any pair whose segments contain
 * the other's. checkInstallStatus asks plugin service 12 to compare a bean's package and version
 * code with what is installed, then stores the mapped state on the bean.
 */
package com.belvatro.security.plugin.ctdpad.appcheck;

import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.tencent.qqpimsecure.model.SoftwareModel;

import java.util.List;

import tcs.PackageCheckService;
import tcs.ScanPathProvider;

/**
 * 这个类主要负责的是扫描到的列表按照实际需求再处理一次
 * <br/>比如删重
 */
public final class AppPathFilter {

    /**
     * 判断应用是已安装还是未安装，并把结果写入 fileBean.
     *
     * @param fileBean
     * @return fileBean 写入状态后的结果
     */
    public static String checkInstallStatus(SoftwareModel fileBean) {
        // A null or empty package name skips the service and gets state 6. Service results 0, 2,
        // -1 and 1 map to 2, 9, 1 and 1, and any other result leaves the state unchanged. The
        // return value is the bean's state text, not the bean.
        if (fileBean.getPackageName() == null || fileBean.getPackageName().equals("")) {
            fileBean.setInstallState(6);
        } else {
            PackageCheckService pi = (PackageCheckService) PiCtDpad.getInstance().getPluginContext().getService(12);
            int result = pi.compareInstalledVersion(fileBean.getPackageName(), fileBean.getVersionCode());
            if (result == 0) {
                fileBean.setInstallState(2);
            } else if (result == 2) {
                fileBean.setInstallState(9);
            } else if (result == -1) {
                fileBean.setInstallState(1);
            } else if (result == 1) {
                fileBean.setInstallState(1);
            }
        }
        return fileBean.getStateText();
    }

    public static List<String> getUniqueAppPaths() {
        List<String> result = ScanPathProvider.getScanPaths();
        // The provider's own list is pruned in place, so the returned list is that same object.
        result = removeNestedPaths(result);
        return result;
    }

    /**
     * Find nested paths and remove them from list
     */
    private static List<String> removeNestedPaths(List<String> paths) {
        boolean hasNestedPath = false;
        // After each removal the scan restarts from the first pair, because later indices have
        // shifted. It ends once a full pass removes nothing.
        for (int i = 0; i < paths.size(); i++) {
            for (int j = i + 1; j < paths.size(); j++) {
                String ret = findNestedPath(paths.get(i), paths.get(j));
                if (ret != null) {
                    // remove(Object) drops the first equal entry, so of two identical paths the
                    // earlier copy is removed.
                    paths.remove(ret);
                    hasNestedPath = true;
                    break;
                }
            }

            if (hasNestedPath)
                return removeNestedPaths(paths);
        }
        return paths;
    }

    private static String findNestedPath(String path1, String path2) {
        String originalPath1 = path1;
        String originalPath2 = path2;
        String nestedPath;

        // Leading slashes are stripped so that split does not produce an empty first segment.
        if (path1.startsWith("/")) {
            while (path1.startsWith("/")) {
                path1 = path1.substring(1);
            }
        }

        if (path2.startsWith("/")) {
            while (path2.startsWith("/")) {
                path2 = path2.substring(1);
            }
        }

        String[] arr1 = path1.split("/");
        String[] arr2 = path2.split("/");

        int completePath = 0;
        boolean found = false;

        /*
         * Find which path is shorter
         */
        if (arr1.length < arr2.length) {
            String[] _tmp = arr1.clone();
            arr1 = arr2;
            arr2 = _tmp;
            nestedPath = originalPath2;
        } else {
            nestedPath = originalPath1;
        }

        // Looks for arr2 as a contiguous run anywhere in arr1, not only as a prefix. Example:
        // "/sdcard/apps/games" against "/sdcard/apps" matches at i=0 and completePath reaches 2,
        // so "/sdcard/apps/games" is removed and the parent stays.
        for (int i = 0; i < arr1.length; i++) {
            if (arr1[i].equals(arr2[0])) {
                found = true;
                completePath++;

                for (int j = 1; j < arr2.length; j++)
                    if (i + j < arr1.length && arr1[i + j].equals(arr2[j])) {
                        completePath++;
                    } else {
                        completePath = 0;
                        found = false;
                        break;
                    }
            }
            if (completePath == arr2.length)
                break;
        }

        return found ? nestedPath : null;
    }
}

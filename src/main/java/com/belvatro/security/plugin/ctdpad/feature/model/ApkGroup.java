/*
 * Collects ApkInfo entries that belong together: the first non-null entry sets the package name
 * and group key. Later entries join only when both match that first entry. Lookups either read the
 * first entry or scan every entry by file path.
 */
package com.belvatro.security.plugin.ctdpad.feature.model;

import com.tencent.qqpimsecure.model.ApkInfo;

import java.util.ArrayList;
import java.util.List;

public class ApkGroup {

    /**
     * Entry 0 is the reference that every later addApk call is checked against.
     */
    private List<ApkInfo> apks = new ArrayList<ApkInfo>();

    public synchronized boolean addApk(ApkInfo info) {
        if (info == null) {
            return false;
        }
        if (apks.size() == 0) {
            apks.add(info);
            return true;
        }
        ApkInfo first = apks.get(0);
        String pkgName = info.getPackageName();
        // A newcomer with a null package name is rejected once the group is non-empty. Example:
        // the first entry is package p with key 1, so adding p with key 2 returns false.
        if (pkgName != null && pkgName.equals(first.getPackageName()) && info.getGroupKey() == first.getGroupKey()) {
            apks.add(info);
            return true;
        }
        return false;
    }

    public ApkInfo getFirstApk() {
        if (apks.size() > 0) {
            return apks.get(0);
        }
        return null;
    }

    public ApkInfo getAppInfo() {
        return getFirstApk();
    }

    /**
     * True when one of the group's APKs is the same file as info.
     */
    public synchronized boolean isSameApk(ApkInfo info) {
        for (ApkInfo apk : apks) {
            if (apk.getFilePath().equals(info.getFilePath())) {
                return true;
            }
        }
        return false;
    }
}

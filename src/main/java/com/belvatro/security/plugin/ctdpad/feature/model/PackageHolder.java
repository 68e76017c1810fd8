package com.belvatro.security.plugin.ctdpad.feature.model;

/**
 * Holds one package name string, set once in the constructor and never changed.
 */
public class PackageHolder {

    private String packageName;

    public PackageHolder(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}

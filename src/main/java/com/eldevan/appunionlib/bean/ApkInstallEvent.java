/*
 * Immutable bus event carrying the package name from an install, removal or replacement broadcast.
 */
package com.eldevan.appunionlib.bean;

/**
 * 应用安装、卸载、替换事件
 */
public class ApkInstallEvent {
    private final String packageName;

    public ApkInstallEvent(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}

/*
 * Turns package broadcasts into ApkInstallEvent posts on the SDK bus, where subscribers receive
 * them on the main thread.
 */
package com.eldevan.appunionlib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.eldevan.appunionlib.bean.ApkInstallEvent;

/**
 * 应用安装/卸载/替换广播，通知应用列表刷新
 */
public class ApkInstallBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null) return;
        // The data is a package: URI, so its scheme-specific part is the bare package name.
        UnionRxBus.getInstance().post(new ApkInstallEvent(data.getSchemeSpecificPart()));
    }
}

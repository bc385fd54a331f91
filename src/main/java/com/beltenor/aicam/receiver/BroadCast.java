/*
 * Listens for package broadcasts and, when the removed package is this app's own package, deletes
 * every downloaded upgrade package; install events do nothing.
 */
package com.beltenor.aicam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltenor.aicam.http.FileUtils;

public class BroadCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // The data of a package broadcast is a package: URI, so its scheme-specific part is
            // the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (packageName.equals(context.getPackageName())) {
                // 本应用被卸载时删除已下载的升级包
                FileUtils.deleteAllUpgradeApp();
            }
        }
    }
}

/*
 * Static helpers that ask the system whether a given package currently has a running process or is
 * installed on the device.
 */
package com.jalbevel.atom;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

class AppCheck {

    static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningAppProcesses();
    }


    /**
     * Matches only when a running process name equals packageName exactly. A null process list
     * from the system counts as not running.
     */
    static boolean isAppRunning(Context context, String packageName) {
        Logger.debug("com.jalbevel.atom.AppCheck", "isRunning() method is called.");

        boolean ret = false;
        List<ActivityManager.RunningAppProcessInfo> plist = getRunningProcesses(context);

        for (int i=0; plist != null && i<plist.size(); i++) {
            if (plist.get(i).processName.equals(packageName)) {
                ret = true;
                break;
            }
        }

        Logger.debug("com.jalbevel.atom.AppCheck", "Reward app is running? :"+packageName+", "+ ((ret) ? "RUNNING." : "NOT RUNNING.") );
        return ret;
    }


    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that is mapped
     * to false; a lookup that returns means installed.
     */
    static boolean isAppInstalled(Context context, String packageName) {
        boolean ret = false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName,  PackageManager.GET_ACTIVITIES);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {
            ret = false;
        }

        return ret;
    }

}

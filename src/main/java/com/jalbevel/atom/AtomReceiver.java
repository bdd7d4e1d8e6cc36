/*
 * Turns two system broadcasts into commands for AtomService. A newly added package is forwarded as
 * ADDED_PKG with its package name, and a change to a connected network is forwarded as RETRY.
 * Other intents are ignored.
 */
package com.jalbevel.atom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class AtomReceiver extends BroadcastReceiver{

    private final String tag = getClass().getName();

    /**
     * A null intent counts as not matching, so onReceive does nothing for it.
     */
    private boolean isPackageAdded(Intent intent) {
        boolean ret = false;

        if (intent != null) {
            if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
                ret = true;
            }
        }

        return ret;
    }

    private boolean isConnectivityChanged(Intent intent) {
        boolean ret = false;

        if (intent != null) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isPackageAdded(intent)) {
            // For package broadcasts, the data URI's scheme-specific part is the package name.
            Uri uri = intent.getData();
            Logger.info(tag,"Package Added : " + uri.getSchemeSpecificPart());
            String pkgName = uri.getSchemeSpecificPart();
            Intent service = new Intent(context, AtomService.class);
            service.putExtra("package_name", pkgName);
            service.setAction("com.jalbevel.atom.ADDED_PKG");
            context.startService(service);
        } else if (isConnectivityChanged(intent)){
            Logger.info(tag,"Network changed notification received.");
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Only a connected active network triggers a retry; losing the connection sends
            // nothing.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                Intent service = new Intent(context,AtomService.class);
                service.setAction("com.jalbevel.atom.RETRY");
                context.startService(service);
            }
        }
    }
}

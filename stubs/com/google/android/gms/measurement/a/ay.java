// Stand-in for Google Play services' measurement service, under the name the Firebase analytics
// connector uses: one per process, started with the first parameters it is given; i() is its
// AppMeasurement. Measurement starts enabled unless the bundle's "dataCollectionDefaultEnabled"
// says otherwise.
package com.google.android.gms.measurement.a;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

public final class ay {
    private static ay instance;

    private final AppMeasurement appMeasurement;

    private ay(boolean enabled) {
        appMeasurement = new AppMeasurement(enabled);
    }

    public static synchronized ay a(Context context, o params) {
        if (instance == null) {
            instance = new ay(params == null || params.bundle.getBoolean("dataCollectionDefaultEnabled", true));
        }
        return instance;
    }

    public AppMeasurement i() {
        return appMeasurement;
    }
}

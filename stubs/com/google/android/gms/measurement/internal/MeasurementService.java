// Stand-in for Google Play services' measurement service, which the Firebase analytics connector
// starts: one per process, started with the first parameters it is given; getAppMeasurement() is
// its AppMeasurement. Measurement starts enabled unless the bundle's "dataCollectionDefaultEnabled"
// says otherwise.
package com.google.android.gms.measurement.internal;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

public final class MeasurementService {
    private static MeasurementService instance;

    private final AppMeasurement appMeasurement;

    private MeasurementService(boolean enabled) {
        appMeasurement = new AppMeasurement(enabled);
    }

    public static synchronized MeasurementService getInstance(Context context, InitializationParams params) {
        if (instance == null) {
            instance = new MeasurementService(params == null || params.bundle.getBoolean("dataCollectionDefaultEnabled", true));
        }
        return instance;
    }

    public AppMeasurement getAppMeasurement() {
        return appMeasurement;
    }
}

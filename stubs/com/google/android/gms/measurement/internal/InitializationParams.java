// Stand-in for Google Play services' measurement initialization parameters, which the Firebase
// analytics connector hands the measurement service: the settings bundle the service starts with.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;

public final class InitializationParams {
    final Bundle bundle;

    private InitializationParams(Bundle bundle) {
        this.bundle = bundle;
    }

    public static InitializationParams fromBundle(Bundle bundle) {
        return new InitializationParams(bundle);
    }
}

// Stand-in for Google Play services' measurement initialization parameters, under the name the
// Firebase analytics connector uses: the settings bundle the service starts with.
package com.google.android.gms.measurement.a;

import android.os.Bundle;

public final class o {
    final Bundle bundle;

    private o(Bundle bundle) {
        this.bundle = bundle;
    }

    public static o a(Bundle bundle) {
        return new o(bundle);
    }
}

// Stand-in for Google Play services' app-indexing entry point, under the name the caller uses
// (com.google.android.gms.b.a_2): its field a is the Api agent adds to its GoogleApiClient.
package com.google.android.gms.b;

import com.google.android.gms.common.api.Api;

public final class a_2 {
    public static final Api a = new Api("AppIndex.API");

    private a_2() {
    }
}

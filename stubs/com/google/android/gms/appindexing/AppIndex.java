// Stand-in for Google Play services' app-indexing entry point (play-services-appindexing):
// its field API is the Api agent adds to its GoogleApiClient.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    private AppIndex() {
    }
}

// Stand-in for Google Play services' Api (play-services-base): names one API a GoogleApiClient
// is built with. No open registry serves Play services.
package com.google.android.gms.common.api;

public class Api {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}

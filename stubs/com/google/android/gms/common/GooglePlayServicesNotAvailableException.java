// Stand-in for Google Play services' exception of the same name (no open registry serves it).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * Unlike Play services, there is no errorCode field; the code is kept only in the message.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}

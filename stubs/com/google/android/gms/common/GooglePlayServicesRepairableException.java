// Stand-in for Google Play services' exception of the same name (no open registry serves it).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Play services also takes a repair Intent; this keeps the code only in the message.
     */
    public GooglePlayServicesRepairableException(int errorCode, String message) {
        super(message + " (" + errorCode + ")");
    }
}

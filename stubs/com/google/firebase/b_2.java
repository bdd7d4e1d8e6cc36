// Stand-in for FirebaseApp, under the name the analytics connector uses (no open registry serves
// Firebase's Android libraries): f() tells whether this is the default app, e() whether data
// collection is on by default.
package com.google.firebase;

public class b_2 {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private final String name;
    private final boolean dataCollectionDefaultEnabled;

    public b_2(String name, boolean dataCollectionDefaultEnabled) {
        this.name = name;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public boolean f() {
        return DEFAULT_APP_NAME.equals(name);
    }

    public boolean e() {
        return dataCollectionDefaultEnabled;
    }
}

// Stand-in for Firebase's analytics connector interface (firebase-analytics-connector), under the
// name its implementation b uses: log an event, set a user property, each with its origin.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface a_2 {
    void a(String origin, String name, Bundle params);

    void a(String origin, String name, Object value);
}

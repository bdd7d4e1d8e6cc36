// Stand-in for Firebase's analytics connector interface (firebase-analytics-connector), which
// AnalyticsConnectorImpl implements: log an event, set a user property, each with its origin.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);

    void setUserProperty(String origin, String name, Object value);
}

// Stand-in for the checks of Firebase's analytics connector (firebase-analytics-connector): which
// origins may log, and which event, parameter and user property names and values the service
// takes.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class ConnectorChecks {
    // The Firebase parts that log through the connector.
    private static final List<String> ORIGINS = Arrays.asList("fcm", "fiam", "fdl", "frc");
    // Letters, digits and underscores, starting with a letter (an internal name with one "_").
    private static final Pattern NAME = Pattern.compile("_?[A-Za-z][A-Za-z0-9_]*");
    private static final List<String> RESERVED_PREFIXES = Arrays.asList("firebase_", "google_", "ga_");

    private ConnectorChecks() {
    }

    /** The origin is one of the Firebase parts that log through the connector. */
    public static boolean isOriginAllowed(String origin) {
        return origin != null && ORIGINS.contains(origin);
    }

    /** The event name and each parameter name are valid names of at most 40 characters. */
    public static boolean areNamesValid(String name, Bundle params) {
        if (!isName(name, 40)) {
            return false;
        }
        for (String key : params.keySet()) {
            if (!isName(key, 40)) {
                return false;
            }
        }
        return true;
    }

    /** At most 25 parameters, text values of at most 100 characters. */
    public static boolean areParamsValid(String origin, String name, Bundle params) {
        if (params.size() > 25) {
            return false;
        }
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String && ((String) value).length() > 100) {
                return false;
            }
        }
        return true;
    }

    /** A user property's name is a valid name of at most 24 characters. */
    public static boolean isUserPropertyValid(String origin, String name) {
        return isName(name, 24);
    }

    private static boolean isName(String name, int maxLength) {
        if (name == null || name.length() > maxLength || !NAME.matcher(name).matches()) {
            return false;
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }
}

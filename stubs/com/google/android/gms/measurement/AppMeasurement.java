// Stand-in for Google Play services' AppMeasurement, the analytics service the Firebase
// analytics connector logs to (no open registry serves it). It keeps what it is given: the
// events, the user properties and whether measurement is enabled.
package com.google.android.gms.measurement;

import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppMeasurement {
    public static final class Event {
        public final String origin;
        public final String name;
        public final Bundle params;

        Event(String origin, String name, Bundle params) {
            this.origin = origin;
            this.name = name;
            this.params = params;
        }
    }

    public final List<Event> events = new CopyOnWriteArrayList<>();
    public final Map<String, Object> userProperties = new ConcurrentHashMap<>();
    public volatile boolean measurementEnabled;

    public AppMeasurement(boolean measurementEnabled) {
        this.measurementEnabled = measurementEnabled;
    }

    public void logEventInternal(String origin, String name, Bundle params) {
        events.add(new Event(origin, name, new Bundle(params)));
    }

    /** Sets a user property; a null value clears it. */
    public void setUserPropertyInternal(String origin, String name, Object value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    /** Turns measurement on or off. */
    public void setMeasurementEnabled(boolean enabled) {
        measurementEnabled = enabled;
    }
}

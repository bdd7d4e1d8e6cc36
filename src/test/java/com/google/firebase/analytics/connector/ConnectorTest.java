/*
 * Robolectric tests for the analytics connector. The first test checks that the shared instance
 * forwards events and user properties to the measurement singleton, and that it turns measurement
 * off and back on when data-collection defaults are published on the bus. The second checks that
 * calls failing the connector's checks leave measurement unchanged. Both tests use one
 * process-wide connector and measurement, so the second compares counts before and after rather
 * than absolute sizes.
 */
package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.internal.MeasurementService;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.EventBus;
import com.google.firebase.events.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {
  // The connector is built once per process and subscribes to this bus then.
  private static final EventBus bus = new EventBus();

  private static AnalyticsConnector connector() {
    return AnalyticsConnectorImpl.getInstance(new FirebaseApp(FirebaseApp.DEFAULT_APP_NAME, true), RuntimeEnvironment.getApplication(), bus);
  }

  private static AppMeasurement measurement() {
    return MeasurementService.getInstance(RuntimeEnvironment.getApplication(), null).getAppMeasurement();
  }

  @Test
  public void sharedConnectorReachesMeasurementAndFollowsDataCollection() {
    AnalyticsConnector connector = connector();
    // The same instance comes back even though each call passes a new FirebaseApp.
    assertSame(connector, connector());
    Bundle params = new Bundle();
    params.putString("message_id", "m1");
    connector.logEvent("fcm", "notification_open", params);
    connector.setUserProperty("fiam", "fav_color", "blue");

    AppMeasurement.Event last = measurement().events.get(measurement().events.size() - 1);
    // Origin, name and parameter are joined so one assertion checks all three on the newest event.
    assertEquals("fcm/notification_open/m1", last.origin + "/" + last.name + "/" + last.params.getString("message_id"));
    assertEquals("blue", measurement().userProperties.get("fav_color"));

    // Published on the same bus given at construction: false is expected to disable measurement,
    // and true to enable it again.
    bus.publish(new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(false)));
    assertFalse(measurement().measurementEnabled);
    bus.publish(new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(true)));
    assertTrue(measurement().measurementEnabled);
  }

  @Test
  public void whatFailsTheChecksIsDropped() {
    AnalyticsConnector connector = connector();
    // A snapshot is needed because the other test may already have logged events.
    int before = measurement().events.size();
    // Each of these five calls differs in one respect: origin "app", the names firebase_open and
    // 1st_open, a google_id parameter, or 26 parameters. None of them should reach measurement.
    connector.logEvent("app", "level_up", null);
    connector.logEvent("fcm", "firebase_open", null);
    connector.logEvent("fcm", "1st_open", null);
    Bundle bad = new Bundle();
    bad.putString("google_id", "x");
    connector.logEvent("fcm", "open", bad);
    Bundle many = new Bundle();
    for (int i = 0; i < 26; i++) {
      many.putInt("p" + i, i);
    }
    connector.logEvent("fcm", "open", many);
    assertEquals(before, measurement().events.size());

    connector.setUserProperty("app", "plan", "gold");
    // The first property uses origin "app"; this name is 29 characters long.
    connector.setUserProperty("fcm", "a_property_name_over_24_chars", "x");
    assertFalse(measurement().userProperties.containsKey("plan"));
    assertFalse(measurement().userProperties.containsKey("a_property_name_over_24_chars"));
  }
}

package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.ay;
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

  private static a_2 connector() {
    return b.a(new FirebaseApp(FirebaseApp.DEFAULT_APP_NAME, true), RuntimeEnvironment.getApplication(), bus);
  }

  private static AppMeasurement measurement() {
    return ay.a(RuntimeEnvironment.getApplication(), null).i();
  }

  @Test
  public void sharedConnectorReachesMeasurementAndFollowsDataCollection() {
    a_2 connector = connector();
    assertSame(connector, connector());
    Bundle params = new Bundle();
    params.putString("message_id", "m1");
    connector.a("fcm", "notification_open", params);
    connector.a("fiam", "fav_color", (Object) "blue");

    AppMeasurement.Event last = measurement().events.get(measurement().events.size() - 1);
    assertEquals("fcm/notification_open/m1", last.origin + "/" + last.name + "/" + last.params.getString("message_id"));
    assertEquals("blue", measurement().userProperties.get("fav_color"));

    bus.publish(new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(false)));
    assertFalse(measurement().measurementEnabled);
    bus.publish(new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(true)));
    assertTrue(measurement().measurementEnabled);
  }

  @Test
  public void whatFailsTheChecksIsDropped() {
    a_2 connector = connector();
    int before = measurement().events.size();
    connector.a("app", "level_up", (Bundle) null);
    connector.a("fcm", "firebase_open", (Bundle) null);
    connector.a("fcm", "1st_open", (Bundle) null);
    Bundle bad = new Bundle();
    bad.putString("google_id", "x");
    connector.a("fcm", "open", bad);
    Bundle many = new Bundle();
    for (int i = 0; i < 26; i++) {
      many.putInt("p" + i, i);
    }
    connector.a("fcm", "open", many);
    assertEquals(before, measurement().events.size());

    connector.a("app", "plan", (Object) "gold");
    connector.a("fcm", "a_property_name_over_24_chars", (Object) "x");
    assertFalse(measurement().userProperties.containsKey("plan"));
    assertFalse(measurement().userProperties.containsKey("a_property_name_over_24_chars"));
  }
}

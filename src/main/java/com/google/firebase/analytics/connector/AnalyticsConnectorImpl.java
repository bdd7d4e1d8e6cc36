/*
 * Forwards analytics events and user properties from callers to the measurement service's
 * AppMeasurement, but only after ConnectorChecks accepts them. getInstance lazily builds one
 * process-wide instance under double-checked locking on the class. For the default app, it first
 * subscribes to data-collection default changes and passes the current default in the init bundle.
 * logEvent and setUserProperty return without logging and without any error when a check fails.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.internal.InitializationParams;
import com.google.android.gms.measurement.internal.MeasurementService;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.internal.ConnectorChecks;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {

  /**
   * Volatile so the unlocked first null check in getInstance sees a fully constructed instance
   * published by another thread.
   */
  private static volatile AnalyticsConnector instance;

  private final AppMeasurement appMeasurement;

  final Map<String, Object> a;

  private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
    Preconditions.checkNotNull(appMeasurement);
    this.appMeasurement = appMeasurement;
    this.a = new ConcurrentHashMap<>();
  }

  /**
   * Returns the shared instance, creating it on first use.
   */
  public static AnalyticsConnector getInstance(FirebaseApp app, Context context, Subscriber subscriber) {
    Preconditions.checkNotNull(app);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(subscriber);
    Preconditions.checkNotNull(context.getApplicationContext());
    // The first check skips locking once the instance exists; the second, under the lock, keeps
    // two racing threads from each building one.
    if (instance == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        if (instance == null) {
          Bundle bundle = new Bundle(1);
          if (app.isDefaultApp()) {
            // Passes later changes of the data collection default on to the measurement service
            subscriber.subscribe(
                DataCollectionDefaultChange.class,
                Runnable::run,
                event -> {
                  boolean enable = event.getPayload().enabled;
                  // Takes the same class monitor as creation, so a change event waits until any
                  // in-progress creation block has finished.
                  synchronized (AnalyticsConnectorImpl.class) {
                    ((AnalyticsConnectorImpl) instance).appMeasurement.setMeasurementEnabled(enable);
                  }
                });
            bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
          }
          instance = new AnalyticsConnectorImpl(
              MeasurementService.getInstance(context, InitializationParams.fromBundle(bundle)).getAppMeasurement());
        }
      }
    }
    return instance;
  }

  @Override
  public void logEvent(String origin, String name, Bundle bundle) {
    // A null bundle becomes an empty one, so the checks and logEventInternal always receive a
    // non-null bundle.
    if (bundle == null) {
      bundle = new Bundle();
    }

    // Checks run in order: origin, then names, then parameters; the first failure returns and
    // nothing is logged.
    if (!ConnectorChecks.isOriginAllowed(origin)) {
      return;
    }
    if (!ConnectorChecks.areNamesValid(name, bundle)) {
      return;
    }
    if (!ConnectorChecks.areParamsValid(origin, name, bundle)) {
      return;
    }
    appMeasurement.logEventInternal(origin, name, bundle);
  }

  @Override
  public void setUserProperty(String origin, String name, Object value) {
    if (!ConnectorChecks.isOriginAllowed(origin)) {
      return;
    }
    if (!ConnectorChecks.isUserPropertyValid(origin, name)) {
      return;
    }
    appMeasurement.setUserPropertyInternal(origin, name, value);
  }
}

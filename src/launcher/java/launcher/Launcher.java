/*
 * Drives the app through startup under Robolectric and prints each screen it reaches. launch()
 * resolves the manifest's launcher intent and answers permission requests in grantUntilStarted
 * until that activity starts another one. It then opens every tab of the resulting host, and one
 * level of nested TabActivity. Each activity goes through start(), which creates it, gives it
 * main-looper time with settle(), prints its visible text with print() and texts(), and then runs
 * the services queued meanwhile. The static lastDialog is shared by all print calls, so a dialog
 * that was just printed is not printed again.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrora.bigfileappj06.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServers;

/**
 * Starts MediaBox in Robolectric the way Android does and prints each screen it reaches: the
 * launcher activity from the manifest, permissions granted when it asks, as a user would, then
 * StartActivity and its three tabs. Robolectric's TabActivity starts no child activity, so the
 * launcher plays the host's part for each tab (see README). With -Dmember=id:seq:password the
 * member logs in first, the way the archive page does, through the BigFileApp bridge.
 *
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dmember=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        StandInServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the MAIN/LAUNCHER activity declared in the manifest; without one this is null
        // and start() fails on it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);

        // The first explicit activity the launch activity starts once its permission requests are
        // answered; the cast below throws if it is not StartActivity.
        Intent next = grantUntilStarted(splash);
        StartActivity main = (StartActivity) start(next);
        TabHost tabs = main.getTabHost();

        String member = System.getProperty("member", "");
        if (!member.isEmpty()) {
            // The login goes through the WebView of the activity in tab 0, so that tab is opened
            // first.
            tabs.setCurrentTab(0);
            Activity archive = openTab(main, tabs);
            // The object the page sees under that interface name; its class is reached only
            // through reflection below.
            Object bridge = shadowOf((WebView) archive.findViewById(com.renrora.bigfileappj06.R.id.web_view))
                    .getJavascriptInterface("BigFileApp");
            // The limit of 3 keeps colons inside the password: "a:7:p:q" gives a, 7 and p:q. Fewer
            // than three parts makes the m[1] or m[2] access throw.
            String[] m = member.split(":", 3);
            System.out.println(">> member " + m[0] + " logs in on the archive page");
            bridge.getClass().getMethod("iAppSetAutoLogin", String.class, String.class, String.class, String.class)
                    .invoke(bridge, "Y", m[0], m[1], m[2]);
            settle(1000);
        }
        for (int i = 0; i < tabCount(tabs); i++) {
            tabs.setCurrentTab(i);
            Activity tab = openTab(main, tabs);
            // Only one level of nesting is walked; a TabActivity inside an inner tab is opened but
            // not descended into.
            if (tab instanceof android.app.TabActivity) {
                TabHost inner = ((android.app.TabActivity) tab).getTabHost();
                for (int j = 0; j < tabCount(inner); j++) {
                    inner.setCurrentTab(j);
                    openTab(tab, inner);
                }
            }
        }
    }

    /** Robolectric's TabHost keeps the specs but adds no indicator to the TabWidget. */
    private static int tabCount(TabHost tabs) {
        // Counts the specs the shadow recorded by reading its private tabSpecs field by name; if
        // the field is renamed, getField throws.
        return ((java.util.List<?>) ReflectionHelpers.getField(Shadow.extract(tabs), "tabSpecs")).size();
    }

    /** The host's part for the current tab: build the tab's activity from its intent and show it. */
    private static Activity openTab(Activity host, TabHost tabs) throws Exception {
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(tabs)).getCurrentTabSpec());
        System.out.println(">> tab \"" + tabs.getCurrentTabTag() + "\"");
        Activity child = start(spec.getContentAsIntent());
        ((ShadowActivityGroup) Shadow.extract(host)).setCurrentActivity(child);
        return child;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component; its class is loaded by name and treated as
        // an Activity.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        settle(3000);
        print(activity);
        runStartedServices();
        return activity;
    }

    /** Android's part for services: runs each service the app has asked to start. */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() throws Exception {
        Intent intent;
        // getNextStartedService removes the intent it returns, so each start request runs once.
        // Services started by a service in this loop are picked up on a later pass.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            System.out.println(">> service " + intent.getComponent().getClassName() + " " + intent.getAction());
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // create() runs onCreate, then onStartCommand is called directly with flags 0 and
            // start id 1; its return value is ignored.
            Robolectric.buildService(type, intent).create().get().onStartCommand(intent, 0, 1);
            settle(2000);
        }
    }

    /** Answers every permission request with "allow", until the activity starts the next one. */
    private static Intent grantUntilStarted(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest answered = null;
        // Polls for up to 20 seconds of wall time, idling the looper about 200 ms per pass. If
        // nothing is started by then, the method throws.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // getLastRequestedPermission keeps returning the latest request, so the identity check
            // answers each request once, not on every pass.
            if (request != null && request != answered) {
                answered = request;
                System.out.println(">> allow " + String.join(", ", request.requestedPermissions));
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                // Builds the result in the shape the framework uses for permission answers: the
                // names, and a parallel array with PERMISSION_GRANTED for each.
                Intent answer = new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted);
                // Activity routes a result whose who string starts with this prefix to
                // onRequestPermissionsResult, carrying the request code.
                shadow.internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                        Activity.RESULT_OK, answer);
            }
            Intent started = shadow.getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                return started;
            }
            settle(200);
        }
        throw new IllegalStateException(activity.getClass().getSimpleName() + " started nothing");
    }

    /** Runs what the main looper has, giving the app's network threads time to answer. */
    private static void settle(long millis) throws InterruptedException {
        // Idles every 50 ms so tasks that background threads post during the wait run promptly;
        // the idle after the loop catches anything posted during the last sleep.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Kept across print calls because ShadowDialog reports the latest dialog app-wide, which may
     * belong to an earlier screen.
     */
    private static Dialog lastDialog;

    private static void print(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != lastDialog) {
            lastDialog = dialog;
            out.append("  [dialog]");
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog alert = Shadow.extract(dialog);
                out.append(' ').append(alert.getTitle()).append(": ").append(alert.getMessage());
            }
            out.append('\n');
            texts(dialog.getWindow().getDecorView(), out);
        }
        System.out.print(out);
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            out.append("  [web] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

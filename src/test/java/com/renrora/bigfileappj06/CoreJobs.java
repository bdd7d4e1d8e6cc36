/*
 * Test helpers for the app core: they write login preferences, start StartActivity once
 * StandInServers runs, open a tab as its own activity, fetch a page's bridge, and read back
 * started intents and dialogs. idle, dialog and waitFor advance the shared main looper, so work
 * the app posts to it runs before a test reads the result.
 */
package com.renrora.bigfileappj06;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

/** The app core as a user opens it (splash, tabs, archive, settings), for the core jobs' tests. */
class CoreJobs {
	/** A member logged in as the archive page's bridge stores it (mno null: logged out). */
	static void member(String mno, String userid, String password) {
		// Auto-login stays Y in both states; a null mno stores empty strings for userid, user
		// sequence and password.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("PREF_AUTOLOGIN", "Y").putString("PREF_USERID", mno == null ? "" : userid)
				.putString("PREF_USER_SEQ", mno == null ? "" : mno).putString("PREF_PASSWORD", mno == null ? "" : password).commit();
	}

	static StartActivity start(Intent intent) {
		// StandInServers is started before the activity is built; setup then runs the activity
		// through create, start and resume.
		standin.StandInServers.start();
		return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
	}

	/** The tab host's part for the current tab (NOTES.md): its activity, built from the tab's intent. */
	static Activity openTab(StartActivity main, int index) {
		// The current tab spec's intent names the activity class; that activity is built from the
		// intent and made the activity group's current activity, so code asking the group for it
		// gets this one.
		main.getTabHost().setCurrentTab(index);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(main.getTabHost()).getCurrentTabSpec());
		Activity tab = Robolectric.buildActivity(type(spec.getContentAsIntent()), spec.getContentAsIntent()).setup().get();
		((ShadowActivityGroup) Shadow.extract(main)).setCurrentActivity(tab);
		return tab;
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> type(Intent intent) {
		try {
			// A missing class becomes an AssertionError, failing the test without a checked
			// exception.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static BaseWebActivity.JsBridge bridge(WebView web) {
		// BigFileApp is the name under which the bridge object is added to the WebView.
		return (BaseWebActivity.JsBridge) shadowOf(web).getJavascriptInterface("BigFileApp");
	}

	static void waitFor(String what, BooleanSupplier ok) {
		// Up to 20 seconds: each round idles 10 ms of looper time, checks the condition, then
		// sleeps 20 ms so background threads can make progress.
		for (long end = System.currentTimeMillis() + 20000; ; ) {
			idle();
			if (ok.getAsBoolean()) return;
			assertTrue(what, System.currentTimeMillis() < end);
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	static void idle() {
		// Runs the main-looper tasks due within the next 10 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	static AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	static Intent started() {
		// Null when no activity was started since the last read; each call takes one intent off
		// the recorded list.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}

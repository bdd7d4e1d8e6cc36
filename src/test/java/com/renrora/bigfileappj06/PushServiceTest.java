/*
 * Runs FcmService under Robolectric the way the platform delivers Firebase messages: it resolves
 * the service the manifest declares for the messaging action, starts it with an intent, and polls
 * until the service stops itself. payload builds the one-element JSON array carried in the
 * "message" extra, and posted reads notification id 1 from the shadow NotificationManager. The
 * tests cover the notification text and its content intent, the push switch in preferences, the
 * big-picture style, the portrait-only pop-up and token registration, whose result is read from
 * log lines under the "FCM" tag. setUp restores the default preferences and marks the app as not
 * started before each test.
 */
package com.renrora.bigfileappj06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TabHost;

import com.google.firebase.messaging.RemoteMessage;
import com.renrora.app.state.AppStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** FcmService driven as Android/Firebase do: the service started with the messaging intent. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // Robolectric's Conscrypt provider breaks the JDK's TLS to the stand-in
public class PushServiceTest {
	/**
	 * Every test reads its preferences, package manager, started activities and notifications
	 * through this application.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// With readAgain false, this only fills keys that have no value yet, so a value a test
		// writes later is not overwritten.
		PreferenceManager.setDefaultValues(app, R.xml.settings, false); // StartActivity's defaults: push on
		// Each test begins with the app marked not running, which selects the new-task content
		// intent; runningAppReusesStartActivityOnCurrentTab sets it back to true.
		AppStatus.getInstance().setAppStart(false);
	}

	/**
	 * The values are spliced in without escaping, so arguments must not contain quotes or
	 * backslashes. A pGubun of "Y" asks for the pop-up and "N" for a notification only.
	 */
	private static String payload(String subtitle, String imgurl, String pGubun) {
		return "[{\"title\":\"T\",\"subtitle\":\"" + subtitle + "\",\"msg\":\"M\",\"type\":\"1\",\"url\":\"http://m.portal.example/bm/index.php\","
				+ "\"tab\":\"2\",\"imgurl\":\"" + imgurl + "\",\"p_url\":\"http://m.portal.example/p\",\"p_gubun\":\"" + pGubun + "\"}]";
	}

	/** Starts the service the manifest declares for the messaging action, and waits for its worker. */
	private void deliver(Intent intent) throws InterruptedException {
		// The service is resolved through the package manager, so the test fails if the manifest
		// stops declaring a service for this action. The resolved class name is then written into
		// the caller's intent.
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveService(event, 0);
		intent.setClassName(app, ri.serviceInfo.name);
		// startCommand(0, 7) passes no flags and start id 7.
		FcmService service = Robolectric.buildService(FcmService.class, intent).create().startCommand(0, 7).get();
		// Polls up to 200 times at 50 ms, about ten seconds, for the service's worker to call
		// stopSelf.
		for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
		assertTrue("worker finished", shadowOf(service).isStoppedBySelf());
	}

	private void deliverMessage(String message) throws InterruptedException {
		deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message));
	}

	private Notification posted() {
		// Notification id 1 is looked up; this returns null when nothing was posted, which
		// pushSwitchedOffDropsMessage relies on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@Test
	public void messagePostsNotificationStartingNewTask() throws Exception {
		deliverMessage(payload("S", "", "N"));
		Notification n = posted();
		assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("M", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
		// The flags must be exactly FLAG_ACTIVITY_NEW_TASK, with no others set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags());
		assertEquals("newTask", open.getStringExtra("newTask"));
		assertEquals("http://m.portal.example/bm/index.php", open.getStringExtra("url"));
		assertEquals("2", open.getStringExtra("tab"));
		assertEquals("M", open.getStringExtra("pushmsg"));
		// With p_gubun "N", no pop-up activity may be started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void runningAppReusesStartActivityOnCurrentTab() throws Exception {
		AppStatus.getInstance().setAppStart(true);
		// The service reads the current tab from this static TabHost; tab 3 must come back in the
		// "ctab" extra.
		StartActivity.tabHost = new TabHost(app);
		StartActivity.tabHost.setCurrentTab(3);
		deliverMessage(payload("S", "", "N"));
		Intent open = shadowOf(posted().contentIntent).getSavedIntent();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, open.getFlags());
		assertEquals(3, open.getIntExtra("ctab", -1));
		assertNull(open.getStringExtra("newTask"));
	}

	@Test
	public void pushSwitchedOffDropsMessage() throws Exception {
		// commit writes synchronously, so the switch is already off when the message arrives.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("fcm", false).commit();
		deliverMessage(payload("S", "", "Y"));
		assertNull(posted());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void imageUrlGivesBigPictureCaptionedByTitleWhenSubtitleEmpty() throws Exception {
		// Starts the local servers from StandInServers so the image URL in the payload can be
		// fetched.
		standin.StandInServers.start();
		deliverMessage(payload("", "https://ads.example/sdk/banner/push.png", "N"));
		Notification n = posted();
		assertNotNull("picture loaded", n.extras.getParcelable(Notification.EXTRA_PICTURE));
		assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
		assertEquals("M", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
		// With an empty subtitle, the collapsed text is a fixed prefix followed by the title "T".
		assertEquals("(아래로 당겨주세요)T", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void popupOpensOnlyInPortrait() throws Exception {
		// In landscape the notification is still posted, but no pop-up activity is started.
		RuntimeEnvironment.setQualifiers("land");
		deliverMessage(payload("S", "", "Y"));
		assertNotNull(posted());
		assertNull(shadowOf(app).getNextStartedActivity());

		RuntimeEnvironment.setQualifiers("port");
		deliverMessage(payload("S", "", "Y"));
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowMsgActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("http://m.portal.example/p", popup.getStringExtra("p_url"));
		assertEquals("M", popup.getStringExtra("pushmsg"));

		// The pop-up is built from the exact intent the service started, and calling startApp
		// through its bridge removes notification 1.
		Robolectric.buildActivity(ShowMsgActivity.class, popup).setup();
		WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wv_push_text);
		((ShowMsgActivity.JsBridge) shadowOf(page).getJavascriptInterface("JsConnect")).startApp("http://m.portal.example/p");
		assertNull("the pop-up clears the push notification", posted());
	}

	@Test
	public void threadThatHasALooperStillPostsAndRegisters() throws Exception {
		standin.StandInServers.start();
		// Only create() is called, with no start command, so onMessageReceived runs directly on
		// the test thread, which already has a looper.
		FcmService service = Robolectric.buildService(FcmService.class).create().get();
		// this thread has its looper already, as a reused worker does; the payload has no "p_gubun"
		Bundle data = new Bundle();
		// Removing the p_gubun field checks that a payload without that key is still handled.
		data.putString("message", payload("S", "https://ads.example/sdk/banner/push.png", "N").replace(",\"p_gubun\":\"N\"", ""));
		service.onMessageReceived(new RemoteMessage(data));
		assertNotNull("picture notification posted", posted());
		// Registration finishes asynchronously, so waitFor polls the FCM log until a line starting
		// with HTTP_RESULT_CODE_OK appears.
		service.onNewToken("tok-43");
		CoreJobs.waitFor("token registered", () -> ShadowLog.getLogsForTag("FCM").stream().anyMatch(item -> item.msg.startsWith("HTTP_RESULT_CODE_OK")));
	}

	@Test
	public void newTokenIsSavedAndRegisteredWithPushServer() throws Exception {
		standin.StandInServers.start();
		deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-42"));
		// The token must already be in PREF_PUSHTOKEN when deliver returns, before any waiting for
		// the server.
		assertEquals("tok-42", PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_PUSHTOKEN", null));
		String answer = null;
		// Polls about ten seconds and keeps the last line starting with HTTP_RESULT_CODE, so a
		// failure line is captured as well and reported by the assertion below.
		for (int i = 0; i < 200 && answer == null; i++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FCM")) {
				if (item.msg.startsWith("HTTP_RESULT_CODE")) answer = item.msg;
			}
			Thread.sleep(50);
		}
		assertNotNull("registration answered", answer);
		// The log line is passed as the assertion message, so a failure prints the server's full
		// answer.
		assertTrue(answer, answer.startsWith("HTTP_RESULT_CODE_OK") && answer.contains("\"resCode\":\"200\""));
	}
}

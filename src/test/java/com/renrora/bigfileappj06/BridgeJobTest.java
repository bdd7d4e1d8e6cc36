/*
 * Calls the JavaScript bridge the archive page sees, one method after another, and checks what
 * each call changes in the app: tabs, pending URLs, login and network preferences, started
 * activities, dialogs and billing results. open builds the main activity and the archive tab and
 * returns that tab's bridge. Calls whose effect is posted to the main thread are followed by
 * CoreJobs.idle before the effect is read. next turns the next started intent into its class name,
 * or into action, data and type when it names no component.
 */
package com.renrora.bigfileappj06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.renrora.app.config.AppConfig;
import com.renrora.app.state.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BridgeJobTest {
	private StartActivity main;
	private ArchiveActivity archive;

	private BaseWebActivity.JsBridge open() {
		main = CoreJobs.start(null);
		archive = (ArchiveActivity) CoreJobs.openTab(main, 0);
		return CoreJobs.bridge(archive.webView);
	}

	private String next() {
		Intent i = CoreJobs.started();
		return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString() + " " + i.getType();
	}

	@Test
	public void navigation() {
		BaseWebActivity.JsBridge b = open();
		b.iAppCallChangeTab(1);
		// The tab change is posted, so the looper is idled before the tab index is read.
		CoreJobs.idle();
		assertEquals(1, StartActivity.getCurrentTabIndex());
		// The payment call is expected to switch to tab 2.
		b.iAppCallPayment();
		CoreJobs.idle();
		assertEquals(2, StartActivity.getCurrentTabIndex());
		String page = AppConfig.baseUrl + "bm/contents/view.php?co_id=5002";
		// Switching with a URL leaves that URL in pendingUrl for the archive to load.
		b.iAppCallChangeTab(0, page);
		CoreJobs.idle();
		assertEquals(0, StartActivity.getCurrentTabIndex());
		assertEquals(page, BaseWebActivity.pendingUrl);

		b.iAppCallSetting();
		ShadowActivity.IntentForResult setting = shadowOf(archive).getNextStartedActivityForResult();
		// Settings open for result with request code 5 and the callFromMenu flag set.
		assertEquals(5, setting.requestCode);
		assertTrue(setting.intent.getBooleanExtra("callFromMenu", false));
		b.iAppCallNewWindow("https://pay.example/order", "bm/cash/main.php");
		CoreJobs.idle();
		Intent pop = CoreJobs.started();
		assertEquals(PopActivity.class.getName(), pop.getComponent().getClassName());
		assertEquals("https://pay.example/order", pop.getStringExtra("sUrl"));
		b.close(); // the pop-up closes: the archive loads the page it named
		CoreJobs.idle();
		assertEquals("bm/cash/main.php", BaseWebActivity.pendingUrl);
	}

	@Test
	public void loginStateAndNetworkSettings() {
		CoreJobs.member(null, null, null);
		BaseWebActivity.JsBridge b = open();
		// CoreJobs.member cleared the login, so the bridge reports logged out.
		assertEquals("N", b.iAppCallIsLogined());
		// Auto-login without a password counts as logged in but not as validly logged in; storing
		// the password as well makes it valid.
		b.iAppSetAutoLoginWithoutPassword("Y", "mediafan", "1001");
		CoreJobs.idle();
		assertEquals("Y", b.iAppIsLogined());
		assertEquals("N", b.iAppCallIsValidLogined());
		b.iAppSetAutoLogin("Y", "mediafan", "1001", "pw");
		CoreJobs.idle();
		assertEquals("Y", b.iAppCallIsValidLogined());

		b.iAppWinCloseAndLogin(); // the saved login goes back to the archive, the password in a POST body
		CoreJobs.idle();
		assertFalse(BaseWebActivity.pendingUrl.contains("password"));
		// The POST body is built from the saved userid and password.
		assertEquals("userid=mediafan&password=pw", new String(BaseWebActivity.pendingPostData));

		// Live setting "1" is expected to allow mobile data for live viewing; the download setting
		// is a separate value with its own getter and setter.
		b.iAppSetLiveSetting("1");
		assertEquals("Y", b.iAppCall3GAllow());
		b.iAppSet3G("download3G", true);
		CoreJobs.idle();
		assertEquals("1", b.iAppGetDownloadSetting());
		b.iAppSetDownloadSetting("0");
		assertEquals("N", b.iAppCall3GAllow("download3G"));
	}

	@Test
	public void deviceInfoOutsideAppsAdsAndBilling() {
		BaseWebActivity.JsBridge b = open();
		assertEquals(Build.MODEL, b.iAppGetModel());
		assertEquals("1.0^phone^com.renrora.bigfileappj06", b.iAppCallVersion());
		assertTrue(Double.parseDouble(b.iAppGetDisplaySize()) > 0);
		// The SIM operator name is read from TelephonyManager when the bridge is called, so
		// setting it here changes the answer.
		shadowOf((TelephonyManager) archive.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("SKTelecom");
		assertEquals("SKTelecom", b.iAppGetSimOperator());
		StartActivity.pushToken = "tok123";
		// The device token string carries StartActivity.pushToken as token=....
		assertTrue(b.iAppGetDeviceToken().contains("token=tok123"));
		b.iAppSetUserAgent("MediaBoxApp");
		CoreJobs.idle();
		assertEquals("MediaBoxApp", archive.webView.getSettings().getUserAgentString());

		b.iAppSendSMS("hello");
		// The SMS call starts a VIEW intent with the SMS MIME type and no data.
		assertEquals("android.intent.action.VIEW null vnd.android-dir/mms-sms", next());
		b.iAppCallNewBrowser("http://www.sharebox.example/");
		CoreJobs.idle();
		assertEquals("android.intent.action.VIEW http://www.sharebox.example/ null", next());
		b.iAppCallInstallPakage("http://www.pushapi.example/service/push/getDeviceToken.php"); // not the app's host
		assertNull(CoreJobs.started());
		b.iAppCallInstallPakage("http://m.mediabox.example/files/D/1001/5002/1_kids_song.mp3");
		// A file on the app's own host is opened as an APK install intent.
		assertTrue(next().endsWith("application/vnd.android.package-archive"));
		b.iAppOHCStart("e2");
		// Each of these calls starts the component whose class or package is asserted, read
		// through next.
		assertEquals("com.ohc.freecharge.OhcInitActivity", next());
		b.iAppCallTaproad("77");
		assertEquals("com.renrora.taproad.agent", next());
		b.iAppAtomStart("1001", 1, 20);
		assertEquals("com.jalbevel.atom.AtomAd", next());
		b.iAppTnkStart("mediafan");
		// The Tnk call shows a dialog instead of starting an activity.
		AlertDialog wall = CoreJobs.dialog();
		assertEquals("무료 충전소", String.valueOf(shadowOf(wall).getTitle()));

		// All 18 billing arguments, and the first 13 for filtering, are "1", so the outcome turns
		// only on BillingClient.paid.
		String[] a = new String[18];
		java.util.Arrays.fill(a, "1");
		assertTrue(b.iAppMobileBilling(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9], a[10], a[11], a[12], a[13], a[14], a[15], a[16], a[17]).startsWith("UNPAID"));
		assertTrue(b.iAppMobileFiltering(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9], a[10], a[11], a[12]).startsWith("UNPAID"));
		// paid is static, so it is reset in finally to leave later tests unpaid.
		BillingClient.paid = true;
		try {
			assertEquals("OK", b.iAppMobileBilling(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9], a[10], a[11], a[12], a[13], a[14], a[15], a[16], a[17]));
		} finally {
			BillingClient.paid = false;
		}
	}

	@Test
	public void liveStreamStopsWhenOnMobileDataWithout3G() {
		DownloadActivity.instance = null; // the download tab never opened
		BaseWebActivity.JsBridge b = open();
		// Live viewing over mobile data is switched off before the stream starts.
		AppState.prefStore.setLive3G(false);
		b.iAppCallStream("http://m.mediabox.example/files/S/1001/5003/1_travel_docu.mp4");
		CoreJobs.idle();
		ShadowActivity.IntentForResult player = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(9999, player.requestCode);
		assertEquals("video/*", player.intent.getType());
		// Stopping happens after the call returns, so the test waits for AppConfig.liveActive to
		// clear before reading the latest dialog's message.
		CoreJobs.waitFor("stream stopped", () -> !AppConfig.liveActive);
		assertEquals("실시간보기가 중지되었습니다.", CoreJobs.message((AlertDialog) ShadowAlertDialog.getLatestDialog()));
	}
}

/*
 * Tests the archive tab's web page: which URL it loads first for each login state, how its
 * WebViewClient passes links to other apps and tracks loading, its error dialog, its file chooser
 * and its downloads. Each test starts the main activity and opens tab 0 through CoreJobs, then
 * works on the WebView's shadow, reading started intents and dialogs back through CoreJobs.
 */
package com.renrora.bigfileappj06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrora.app.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArchiveJobTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Starts the app with a pushmsg extra that must appear as a toast, then opens the archive tab
	 * and returns the URL its WebView last loaded.
	 */
	private String firstUrl() {
		StartActivity main = CoreJobs.start(new Intent(app, StartActivity.class).putExtra("pushmsg", "공지"));
		ArchiveActivity archive = (ArchiveActivity) CoreJobs.openTab(main, 0);
		assertEquals("공지", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		return shadowOf(archive.webView).getLastLoadedUrl();
	}

	@Test
	public void firstUrlFollowsLoginState() {
		// v is the version parameter; its %5E is a raw ^ in the URLs the page actually loads,
		// hence the replace.
		String base = AppConfig.baseUrl, v = "&aVersion=1.0%5Ephone%5Ecom.renrora.bigfileappj06";
		// Cleared so a pending URL left by another test does not replace the first URL.
		BaseWebActivity.hasPendingUrl = false;
		// For a logged-in member only the absence of the password from the URL is checked.
		CoreJobs.member("1001", "mediafan", "p w");
		assertFalse("the password goes in a POST body", String.valueOf(firstUrl()).contains("password"));
		CoreJobs.member(null, null, null);
		assertEquals(base + "bm/index.php?rFlag=1&appYN=Y" + v.replace("%5E", "^"), firstUrl());
		// With auto-login set to N the first URL becomes the logout page instead of the index.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_AUTOLOGIN", "N").commit();
		assertEquals(base + "bm/account/loginAp.php?flag=logout&rFlag=1&appYN=Y" + v.replace("%5E", "^"), firstUrl());
		// A pending URL wins over both login-state pages.
		ArchiveActivity.setPendingUrl(base + "bm/cash/main.php");
		assertEquals(base + "bm/cash/main.php", firstUrl());
	}

	@Test
	public void pageClientHandsOnSchemesAndTracksLoading() {
		ArchiveActivity archive = (ArchiveActivity) CoreJobs.openTab(CoreJobs.start(null), 0);
		WebView web = archive.webView;
		WebViewClient client = shadowOf(web).getWebViewClient();
		String[][] cases = {
				{"tel:0212345678", Intent.ACTION_DIAL, "tel:0212345678"},
				{"mailto:help@mediabox.example", Intent.ACTION_SENDTO, "mailto:help@mediabox.example"},
				{"intent://pay#Intent;scheme=ispmobile;package=kvp.jjy.MispAndroid320;end", Intent.ACTION_VIEW, "market://details?id=kvp.jjy.MispAndroid320"},
				{"ispmobile://TID=77", Intent.ACTION_VIEW, "ispmobile://TID=77"}};
		for (String[] c : cases) {
			// True means the client took the link itself instead of letting the WebView load it.
			assertTrue(c[0], client.shouldOverrideUrlLoading(web, c[0]));
			Intent i = CoreJobs.started();
			assertEquals(c[0], c[1], i.getAction());
			assertEquals(c[2], i.getDataString());
		}
		// an intent link starts no component of the page's choosing
		assertTrue(client.shouldOverrideUrlLoading(web, "intent://s#Intent;scheme=s;package=com.renrora.bigfileappj06;component=com.renrora.bigfileappj06/.SettingPreference;end"));
		Intent link = CoreJobs.started();
		assertNull(link.getComponent());
		assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
		// another site's page gets nothing from the bridge; the app's own pages do
		assertTrue(client.shouldOverrideUrlLoading(web, "http://ads.example/"));
		assertNull(CoreJobs.bridge(web).iAppCallVersion());
		String page = AppConfig.baseUrl + "bm/contents/list.php";
		assertTrue(client.shouldOverrideUrlLoading(web, page));
		// Pages of the app's own base URL are loaded in the same WebView rather than passed to
		// another app.
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertNotNull(CoreJobs.bridge(web).iAppCallVersion());

		// Cleared so the last assert proves that finishing a page sets it again.
		StartActivity.active = false;
		client.onPageStarted(web, page, null);
		assertTrue(BaseWebActivity.progressDialog.isShowing());
		client.onPageFinished(web, page);
		// progressDialog is static in BaseWebActivity; after the page finishes it may be null or
		// hidden, and both pass.
		assertFalse(BaseWebActivity.progressDialog != null && BaseWebActivity.progressDialog.isShowing());
		assertTrue(StartActivity.active);
	}

	@Test
	public void failedPageShowsTheErrorOnce() {
		ArchiveActivity archive = (ArchiveActivity) CoreJobs.openTab(CoreJobs.start(null), 0);
		WebView web = archive.webView;
		String page = shadowOf(web).getLastLoadedUrl();
		// Reports a host-lookup failure for the page currently loaded.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", page);
		AlertDialog error = CoreJobs.dialog();
		assertEquals("일시적인 장애가 발생했습니다. 잠시 후에 다시 이용해 주세요.", CoreJobs.message(error));
		error.dismiss();
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", page);
		// A second failure shows no new dialog: the latest dialog is still the one dismissed
		// above.
		assertSame(error, CoreJobs.dialog());
	}

	@Test
	public void fileChooserAndDownloads() {
		ArchiveActivity archive = (ArchiveActivity) CoreJobs.openTab(CoreJobs.start(null), 0);
		WebView web = archive.webView;
		// One-element holder so the lambda can store the URIs it is handed.
		Uri[][] picked = new Uri[1][];
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> picked[0] = v, null);
		ShadowActivity.IntentForResult chooser = shadowOf(archive).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The picked image returns through the chooser's activity result and must reach the
		// callback.
		shadowOf(archive).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(photo, picked[0][0]);

		// The filename in the Content-Disposition header wins over the one in the URL, so the file
		// is saved as guide2.pdf.
		shadowOf(web).getDownloadListener().onDownloadStart("http://m.mediabox.example/files/guide.pdf", "ua",
				"attachment; filename=guide2.pdf; size=100", "application/pdf", 100);
		DownloadManager dm = (DownloadManager) app.getSystemService(Activity.DOWNLOAD_SERVICE);
		DownloadManager.Request r = shadowOf(dm).getRequest(0);
		assertEquals(Uri.parse("http://m.mediabox.example/files/guide.pdf"), shadowOf(r).getUri());
		assertTrue(String.valueOf(shadowOf(r).getDestination()), shadowOf(r).getDestination().toString().endsWith("/guide2.pdf"));
	}
}

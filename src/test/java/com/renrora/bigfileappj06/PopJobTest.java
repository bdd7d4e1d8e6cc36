/*
 * Checks PopActivity, the pop-up web screen opened with a URL in its sUrl extra. Back moves
 * through the page history before closing, and back on an auth page sends the archive tab's web
 * view to the cash page. A page load error closes the pop-up with no alert, and the menu key exits
 * the whole app. The main StartActivity and its archive web view are built once per test, before
 * the first pop-up.
 */
package com.renrora.bigfileappj06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.renrora.app.config.AppConfig;
import com.renrora.app.state.AppStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopJobTest {
	private StartActivity main;
	private WebView archiveWeb;

	/**
	 * Starts StartActivity and opens its archive tab only on the first call, then builds a
	 * PopActivity for the URL.
	 */
	private PopActivity pop(String url) {
		if (main == null) {
			main = CoreJobs.start(null);
			archiveWeb = ((ArchiveActivity) CoreJobs.openTab(main, 0)).webView;
		}
		return Robolectric.buildActivity(PopActivity.class, new Intent(main, PopActivity.class).putExtra("sUrl", url)).setup().get();
	}

	/**
	 * Sends only the key-down event and lets the main looper run what it posted.
	 */
	private static void press(PopActivity p, int key) {
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		CoreJobs.idle();
	}

	@Test
	public void backWalksHistoryThenCloses() {
		String pay = AppConfig.baseUrl + "bm/cash/pay.php";
		PopActivity p = pop(pay);
		WebView web = (WebView) p.findViewById(R.id.web_view);
		assertEquals(pay, shadowOf(web).getLastLoadedUrl());
		// Two history entries let one back step go back and leave the second to close.
		shadowOf(web).pushEntryToHistory(pay); // the page moves on to its second step
		shadowOf(web).pushEntryToHistory(pay + "?step=2");
		press(p, KeyEvent.KEYCODE_BACK);
		// The first back returns to the payment page and keeps the pop-up open.
		assertEquals(pay, web.getUrl());
		assertFalse(p.isFinishing());
		press(p, KeyEvent.KEYCODE_BACK);
		assertTrue(p.isFinishing());
	}

	@Test
	public void backOnTossAuthSendsArchiveToCashPage() {
		PopActivity p = pop("https://toss.im/payfront/auth?token=1");
		press(p, KeyEvent.KEYCODE_BACK);
		assertEquals("http://m.sharebox.example/bm/cash/main.php", shadowOf(archiveWeb).getLastLoadedUrl());
		assertTrue(p.isFinishing());
	}

	@Test
	public void failedPageClosesThePopUpWithoutAlert() {
		String pay = AppConfig.baseUrl + "bm/cash/pay.php";
		PopActivity p = pop(pay);
		AlertDialog before = CoreJobs.dialog();
		WebView web = (WebView) p.findViewById(R.id.web_view);
		// A load error reported for the page itself.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", pay);
		assertTrue(p.isFinishing());
		// The latest dialog is unchanged, so no alert was shown.
		assertSame(before, CoreJobs.dialog());
	}

	@Test
	public void menuKeyExitsTheApp() {
		PopActivity p = pop(AppConfig.baseUrl + "bm/cash/pay.php");
		press(p, KeyEvent.KEYCODE_MENU);
		// Confirms the exit prompt.
		CoreJobs.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CoreJobs.idle();
		assertTrue(p.isFinishing());
		assertTrue(main.isFinishing());
		// Exit also marks the app as not started.
		assertFalse(AppStatus.getInstance().isAppStarted());
	}
}

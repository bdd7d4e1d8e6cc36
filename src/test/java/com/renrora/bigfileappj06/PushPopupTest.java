/*
 * Drives ShowMsgActivity through Robolectric with the extras FcmService passes for a pop-up push,
 * then inspects the dialog it shows. open builds and fully sets up the activity from a single
 * intent, and shown picks whichever of the latest dialog's two WebViews is visible. The tests
 * check which WebView loads the landing URL, call the JavaScript bridge registered as "JsConnect",
 * and advance the main looper's clock to reach the timed close.
 */
package com.renrora.bigfileappj06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** ShowMsgActivity opened as FcmService opens it for p_gubun=Y. */
@RunWith(RobolectricTestRunner.class)
public class PushPopupTest {
	/**
	 * Every test compares the URL loaded into the visible WebView against this one value.
	 */
	private static final String LANDING = "http://m.portal.example/p";

	/**
	 * setup() runs the activity through create, start and resume, so its dialog is already showing
	 * when this returns; "p_gubun" is "Y" as for a pop-up push.
	 */
	private ShowMsgActivity open(String imgurl) {
		Intent intent = new Intent().putExtra("type", "1").putExtra("tab", "2").putExtra("pushtitle", "T")
				.putExtra("pushmsg", "M").putExtra("imgurl", imgurl).putExtra("p_url", LANDING).putExtra("p_gubun", "Y");
		return Robolectric.buildActivity(ShowMsgActivity.class, intent).setup().get();
	}

	/**
	 * Asserts the dialog is showing before it looks up views, so a closed dialog fails here. It
	 * returns the text WebView when that one is visible and the image WebView otherwise.
	 */
	private static WebView shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView text = dialog.findViewById(R.id.wv_push_text), image = dialog.findViewById(R.id.wv_push_image);
		return text.getVisibility() == View.VISIBLE ? text : image;
	}

	@Test
	public void dialogShowsTextOrImageWebViewLoadingLandingUrl() {
		// An empty image URL selects the text WebView and hides the image WebView.
		open("");
		WebView web = shown();
		assertEquals(R.id.wv_push_text, web.getId());
		assertEquals(LANDING, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.wv_push_image).getVisibility());

		// A second open in the same test builds a new activity, so getLatestDialog now returns the
		// new activity's dialog.
		open("http://m.mediabox.example/push/banner.png");
		web = shown();
		assertEquals(R.id.wv_push_image, web.getId());
		assertEquals(LANDING, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void closePopupBridgeDismissesAndFinishes() {
		ShowMsgActivity activity = open("");
		((ShowMsgActivity.JsBridge) shadowOf(shown()).getJavascriptInterface("JsConnect")).closePopup();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startAppBridgeOpensStartActivityWithLink() {
		ShowMsgActivity activity = open("");
		((ShowMsgActivity.JsBridge) shadowOf(shown()).getJavascriptInterface("JsConnect")).startApp("http://m.portal.example/bm/contents/view.php?co_id=9");
		// getNextStartedActivity pops the intent recorded when startApp started the next screen.
		Intent start = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("http://m.portal.example/bm/contents/view.php?co_id=9", start.getStringExtra("url"));
		assertEquals("2", start.getStringExtra("tab"));
		assertEquals("M", start.getStringExtra("pushmsg"));
		assertEquals("newTask", start.getStringExtra("newTask"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closesItselfAfterTenSeconds() {
		ShowMsgActivity activity = open("");
		// Advancing nine seconds must leave the pop-up open; the next second crosses the
		// ten-second mark, so the dialog closes and the activity finishes.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.isFinishing());
	}
}

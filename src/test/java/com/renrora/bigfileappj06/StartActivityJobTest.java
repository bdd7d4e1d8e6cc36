/*
 * Starts StartActivity under Robolectric and checks what a running main screen does. The first
 * test checks the three tabs by tag, the app-started flag, the first started service and the
 * new-notice badge. The second delivers push intents to an existing instance through pause,
 * newIntent and resume and checks the resulting tab, page, toast or outside view. The last checks
 * that the menu key asks before the process is killed.
 */
package com.renrora.bigfileappj06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renrora.app.config.AppConfig;
import com.renrora.app.state.AppStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityJobTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void threeTabsAtomInitAndNewNoticeBadge() {
		// The member id passed here decides which notices the server reports as unread.
		CoreJobs.member("1001", "mediafan", "pw"); // the stand-in has a notice this member has not read
		StartActivity main = CoreJobs.start(null);
		for (String tag : new String[] {"archive", "download", "setting"}) assertNotNull(tag, shadowOf(main.getTabHost()).getSpecByTag(tag));
		assertTrue(AppStatus.getInstance().isAppStarted());
		// getNextStartedService pops the first service started, which must carry this action.
		assertEquals("com.jalbevel.atom.REWARD_POLLING", shadowOf(app).getNextStartedService().getAction());
		ShadowTabHost.ShadowTabSpec setting = Shadow.extract(shadowOf(main.getTabHost()).getSpecByTag("setting"));
		View badge = setting.getIndicatorAsView().findViewById(R.id.newImage);
		// The badge turns visible asynchronously after the notice check, so the test polls instead
		// of asserting once.
		CoreJobs.waitFor("new-notice badge on the setting tab", () -> badge.getVisibility() == View.VISIBLE);
	}

	@Test
	public void pushExtrasSwitchTabAndOpenUrl() {
		CoreJobs.member(null, null, null);
		// Built directly instead of through CoreJobs.start, after member(null, null, null) clears
		// the member.
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity main = c.get();
		CoreJobs.openTab(main, 0);
		// Moving off tab 0 makes the push's switch back to the archive tab observable.
		main.getTabHost().setCurrentTab(1);

		// type 1: back to the archive tab, which loads the pushed page
		String page = AppConfig.baseUrl + "bm/contents/view.php?co_id=5001";
		// pause, newIntent and resume deliver the push extras the way a running singleTop activity
		// receives a new intent.
		c.pause().newIntent(new Intent(app, StartActivity.class).putExtra("type", "1").putExtra("tab", "0")
				.putExtra("url", page).putExtra("pushmsg", "새 영화")).resume();
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertEquals(page, shadowOf(ArchiveActivity.webView).getLastLoadedUrl());
		// The push message must appear as the text of the latest toast.
		assertEquals("새 영화", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		String other = AppConfig.baseUrl + "bm/contents/view.php?co_id=5002"; // a url with no tab: the archive tab
		main.getTabHost().setCurrentTab(1);
		// This intent has no "tab" extra, and the expected tab is still 0.
		c.pause().newIntent(new Intent(app, StartActivity.class).putExtra("type", "1").putExtra("url", other)).resume();
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertEquals(other, shadowOf(ArchiveActivity.webView).getLastLoadedUrl());

		// type 2: the pushed URL opens outside the app
		c.pause().newIntent(new Intent(app, StartActivity.class).putExtra("type", "2").putExtra("url", "http://www.sharebox.example/event")).resume();
		// Type 2 must start an ACTION_VIEW intent whose data is the pushed URL.
		Intent view = CoreJobs.started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.sharebox.example/event", view.getDataString());
	}

	@Test
	public void menuKeyAsksBeforeExiting() {
		StartActivity main = CoreJobs.start(null);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AlertDialog d = CoreJobs.dialog();
		// Showing the dialog alone must not kill the process.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the exit path started by the positive button, which clears the app-started
		// flag and kills the process.
		CoreJobs.idle();
		assertFalse(AppStatus.getInstance().isAppStarted());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}

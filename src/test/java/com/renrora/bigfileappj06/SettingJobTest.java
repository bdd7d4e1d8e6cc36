/*
 * Exercises the settings tab, SettingPreference, through the CoreJobs helpers. The first test
 * toggles the three rows of the expandable list and checks the matching keys in AppState.prefs,
 * then taps the title and expects tab 0 with a home page pending. The second opens settings from
 * the archive tab's JavaScript bridge and runs HttpPostThread against a host that cannot be
 * reached. It then expects the network-error dialog, and a back press must return to tab 0 with
 * the main activity still alive.
 */
package com.renrora.bigfileappj06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ExpandableListView;

import com.renrora.app.state.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {
	@Test
	public void settingTabRowsToggleAndSaveThenTitleGoesHome() {
		StartActivity main = CoreJobs.start(null);
		SettingPreference s = (SettingPreference) CoreJobs.openTab(main, 2);
		ExpandableListView list = (ExpandableListView) s.findViewById(R.id.custom_list_buy_list);
		// Idles the main looper so the list lays out its children before they are counted.
		CoreJobs.idle();
		assertEquals(4, list.getChildCount()); // the group and its three rows
		SharedPreferences p = AppState.prefs;
		boolean push = p.getBoolean("fcm", false);
		// Position 0 is the group header; rows 1 to 3 each flip one preference when clicked.
		for (int row = 1; row <= 3; row++) {
			list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		}
		assertTrue(p.getBoolean("download3G", false));
		assertTrue(p.getBoolean("live3G", false));
		// The fcm value is read before the clicks, so this checks that it flipped whatever its
		// starting value was.
		assertEquals(!push, p.getBoolean("fcm", push));

		s.findViewById(R.id.txt_main_title).performClick();
		assertEquals(0, StartActivity.getCurrentTabIndex());
		assertTrue(BaseWebActivity.pendingUrl.contains("bm/index.php"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void fromBridgeServerErrorShowsNetworkDialogAndBackGoesHome() throws Exception {
		StartActivity main = CoreJobs.start(null);
		ArchiveActivity archive = (ArchiveActivity) CoreJobs.openTab(main, 0);
		CoreJobs.bridge(archive.webView).iAppCallSetting();
		// Moving to tab 1 first means the back key's return to tab 0 can actually be observed.
		main.getTabHost().setCurrentTab(1);
		SettingPreference s = Robolectric.buildActivity(SettingPreference.class,
				shadowOf(archive).getNextStartedActivityForResult().intent).setup().get();
		// The host cannot be resolved, so the post fails; join waits up to ten seconds for the
		// thread to finish and raise the dialog.
		HttpPostThread post = new HttpPostThread("http://unknown-host.example/x", s);
		post.start();
		post.join(10000);
		AlertDialog d = CoreJobs.dialog();
		assertEquals(s.getString(R.string.alert_network_error), CoreJobs.message(d));
		d.dismiss();
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		assertEquals(0, StartActivity.getCurrentTabIndex());
		assertFalse(main.isFinishing());
	}
}

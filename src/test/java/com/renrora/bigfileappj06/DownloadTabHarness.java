package com.renrora.bigfileappj06;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.renrora.app.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;

/** The app opened as a user opens it, on the stand-in backend: StartActivity, its download tab, an inner tab. */
class DownloadTabHarness extends CoreJobs {
	static final int YES = DialogInterface.BUTTON_POSITIVE;
	StartActivity start;
	DownloadActivity download;

	/** A member logged in as the archive page's bridge leaves it (null: logged out), on Wi-Fi or mobile data. */
	DownloadTabHarness(String mno, String userid, boolean mobile) {
		Context app = RuntimeEnvironment.getApplication();
		// A missing user is stored as an empty string rather than left unset, so a logged-out run
		// still overwrites whatever an earlier test saved.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_USERID", userid == null ? "" : userid)
				.putString("PREF_USER_SEQ", mno == null ? "" : mno).commit();
		// Only the mobile network is set: CONNECTED when mobile is true, DISCONNECTED otherwise.
		NetworkInfo.State s = mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(s.name()), ConnectivityManager.TYPE_MOBILE, 0, true, s));
		standin.StandInServers.start();
		// Each harness starts with an empty download directory, so files from an earlier test
		// never show up in its lists.
		wipe(new File(AppConfig.downloadDir));
		new File(AppConfig.downloadDir).mkdirs();
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		StartActivity.selectTab(1);
		download = tab(start, "download", DownloadActivity.class);
	}

	/** The tab host's part (NOTES.md): the tab's activity built from the tab's intent. */
	static <T extends Activity> T tab(TabActivity host, String tag, Class<T> cls) {
		// The tab host does not start a tab's activity here, so it is built from the intent the
		// tab spec holds.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host.getTabHost()).getSpecByTag(tag));
		return Robolectric.buildActivity(cls, spec.getContentAsIntent()).setup().get();
	}

	/** A list tab, once loaded and laid out. */
	<T extends Activity> T open(String tag, Class<T> cls) {
		T a = tab(download, tag, cls);
		loaded(a);
		// The 100 ms of main-looper time lets the list lay out its rows, so row() can find them.
		idle();
		return a;
	}

	static void loaded(Activity a) {
		waitFor("list loaded", () -> a.findViewById(R.id.progress_small).getVisibility() == View.GONE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The list row showing this text (a group's title, a file's name), or null. */
	static View row(AbsListView list, String text) {
		// Only rows currently laid out are searched, so a row scrolled out of view gives null.
		for (int i = 0; i < list.getChildCount(); i++) if (has(list.getChildAt(i), text)) return list.getChildAt(i);
		return null;
	}

	static boolean has(View v, String text) {
		// A TextView matches only when its whole text is equal; a longer text containing this one
		// does not match.
		if (v instanceof TextView) return text.contentEquals(((TextView) v).getText());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/** Taps a row as a user does (a group row opens or closes). */
	static void tap(AbsListView list, View row) {
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		idle();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idle();
	}

	/** Chooses the entry with this title in the latest (context-menu) dialog. */
	static void choose(String title) {
		AlertDialog d = dialog();
		int i = 0;
		while (!title.equals(String.valueOf(d.getListView().getAdapter().getItem(i)))) i++;
		shadowOf(d).clickOnItem(i);
		idle();
	}

	/** The stand-in's file bytes are i % 251: writes the first n of them. */
	static File part(String name, int n) throws Exception {
		// The name is appended directly, so AppConfig.downloadDir must end with a separator.
		File f = new File(AppConfig.downloadDir + name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			// Byte values run 0..250 and then wrap, e.g. n = 300 writes 0..250 and then 0..48.
			for (int i = 0; i < n; i++) o.write(i % 251);
		}
		return f;
	}

	/** Runs the step with the stand-in's switch on: standin.down (each connection closes unanswered) or standin.norange. */
	static void whileSet(String property, Runnable step) {
		System.setProperty(property, "true");
		try {
			step.run();
		} finally {
			// Cleared in finally so a failing step does not leave the switch on for later tests.
			System.clearProperty(property);
		}
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory; listFiles
	 * gives null for a plain file or a missing path.
	 */
	static void wipe(File f) {
		File[] in = f.listFiles();
		if (in != null) for (File c : in) wipe(c);
		f.delete();
	}
}

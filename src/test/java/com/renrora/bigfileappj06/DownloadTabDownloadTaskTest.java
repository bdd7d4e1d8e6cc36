/*
 * Exercises the file rows under each purchase group. The download button runs a task kept in
 * BuyListAdapter.taskMap under a content-and-file key; the task resumes from a partial file
 * written under an in-progress prefix, renames it, asks the media scanner and reloads the list.
 * Play buttons hand a URL to a player or to PopActivity. The harness chooses Wi-Fi or mobile data
 * and the member, each test opens the purchases with named groups expanded, and waitFor polls
 * wherever a download finishes asynchronously.
 */
package com.renrora.bigfileappj06;

import static com.renrora.bigfileappj06.DownloadTabHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;

import com.renrora.app.config.AppConfig;
import com.renrora.app.config.DownloadItemHolder;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The purchase rows (BuyListAdapter): downloads through DownloadTask from the stand-in's files, play, counts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // room for the expanded groups
public class DownloadTabDownloadTaskTest {
	/**
	 * The exact alert text shown before using mobile data, for downloads and streaming alike.
	 */
	static final String ASK_3G = "3G/4G 이용시 과도한 요금이 부과될수 있습니다. 3G/4G 연결을 허용하시겠습니까?";
	/**
	 * Set by purchases; button and the assertions read rows from this list.
	 */
	DownloadTabHarness h;
	ExpandableListView list;

	@After
	public void stopLiveWatch() {
		AppConfig.liveActive = false; // ends openLiveMedia's network watcher
	}

	/** Opens the purchases with these groups expanded. */
	void purchases(DownloadTabHarness opened, String... groups) {
		h = opened;
		// Each call builds a new purchases activity, so a second call reopens the screen over the
		// same static state.
		list = (ExpandableListView) h.open("tab1", BuyListViewActivity.class).findViewById(R.id.list);
		// Taps each named group open so that its file rows are laid out.
		for (String g : groups) tap(list, row(list, g));
	}

	View button(String file, int id) {
		return row(list, file).findViewById(id);
	}

	/**
	 * Reads a boolean preference, giving none when the key was never written.
	 */
	static boolean pref(String key, boolean none) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean(key, none);
	}

	static boolean exists(String name) {
		return new File(AppConfig.downloadDir + name).exists();
	}

	@Test
	public void downloadResumesIntoTaggedFileThenRenamesScansAndReloads() throws Exception {
		DownloadTabHarness opened = new DownloadTabHarness("1001", "mediafan", false);
		// 1000000 bytes already sit under the in-progress name, matching the first bytes the
		// server sends.
		part("[다운중]family_movie_1.mp4", 1000000);
		purchases(opened, "가족 영화 모음");
		// 1000000 of 3145728 bytes is 31.8%, shown as 31%, so the rate is cut, not rounded.
		assertEquals("31%", text(row(list, "family_movie_1.mp4"), R.id.iProgressRate));
		button("family_movie_1.mp4", R.id.btn_img_download).performClick();
		// The finished name appears only after the rename, so the wait polls for it.
		waitFor("renamed", () -> exists("family_movie_1.mp4"));
		byte[] got = Files.readAllBytes(new File(AppConfig.downloadDir + "family_movie_1.mp4").toPath());
		assertEquals(3145728, got.length);
		// Each byte must equal its offset mod 251 through the whole file, which holds only if the
		// download continued at byte 1000000 with no gap or overlap.
		for (int i = 0; i < got.length; i++) assertEquals(i % 251, got[i] & 0xff);
		assertFalse(exists("[다운중]family_movie_1.mp4"));
		// The first broadcast sent is the scan request for the renamed file's path.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file://" + AppConfig.downloadDir + "family_movie_1.mp4", scan.getDataString());

		loaded(BuyListViewActivity.getInstance()); // the list reloads
		idle();
		tap(list, row(list, "가족 영화 모음"));
		// After the reload the completed file reads 100%, and a second press only alerts.
		assertEquals("100%", text(row(list, "family_movie_1.mp4"), R.id.iProgressRate));
		button("family_movie_1.mp4", R.id.btn_img_download).performClick();
		assertEquals("이미 다운로드가 완료된 파일입니다.", message(dialog()));
	}

	@Test
	public void pressingAgainCancels() {
		purchases(new DownloadTabHarness("1001", "mediafan", false), "동요 노래 모음");
		View b = button("kids_song.mp3", R.id.btn_img_download);
		b.performClick();
		// A running task is keyed by contsNo and file number, here 5002 and 1.
		assertTrue(BuyListAdapter.taskMap.containsKey("5002_1"));
		// The second press on the same button cancels the task and removes its key.
		b.performClick();
		assertTrue(BuyListAdapter.taskMap.isEmpty());
		// Running the pending work shows that the cancelled task writes no finished file.
		idle();
		assertFalse(exists("kids_song.mp3"));
	}

	@Test
	public void aFailedDownloadSaysSoAndFreesTheButton() {
		purchases(new DownloadTabHarness("1001", "mediafan", false), "동요 노래 모음");
		View b = button("kids_song.mp3", R.id.btn_img_download);
		whileSet("standin.down", () -> {
			b.performClick();
			// The failure removes the task from taskMap, and that is what ends the wait.
			waitFor("failed", () -> BuyListAdapter.taskMap.isEmpty());
		});
		idle();
		assertTrue(ShadowDialog.getShownDialogs().stream() // among the start's own alerts, as the down servers failed them too
				.anyMatch(d -> "네트워크 장애가 발생했습니다. 잠시 후에 다시 이용해 주세요.".equals(message((AlertDialog) d))));
		// The button is usable again for a retry.
		assertTrue(b.isEnabled());
	}

	@Test
	public void aServerIgnoringRangeHasTheFileWrittenFromTheStart() throws Exception {
		DownloadTabHarness opened = new DownloadTabHarness("1001", "mediafan", false);
		// A 300000-byte partial that a server ignoring Range makes stale.
		part("[다운중]kids_song.mp3", 300000);
		purchases(opened, "동요 노래 모음");
		whileSet("standin.norange", () -> {
			button("kids_song.mp3", R.id.btn_img_download).performClick();
			waitFor("renamed", () -> exists("kids_song.mp3"));
		});
		byte[] got = Files.readAllBytes(new File(AppConfig.downloadDir + "kids_song.mp3").toPath());
		// The length is the full 1048576, not 300000 more, and the pattern starts at offset 0, so
		// the old bytes were overwritten, not appended to.
		assertEquals(1048576, got.length);
		for (int i = 0; i < got.length; i++) assertEquals(i % 251, got[i] & 0xff);
	}

	@Test
	public void reopenedPurchasesStillHoldTheRunningDownload() {
		purchases(new DownloadTabHarness("1001", "mediafan", false), "동요 노래 모음");
		// An executor that drops each task keeps the download queued, and still in taskMap, until
		// the screen is reopened.
		ShadowPausedAsyncTask.overrideExecutor(r -> { }); // the download waits, as a slow one does
		button("kids_song.mp3", R.id.btn_img_download).performClick();
		// Restores the normal executor for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(null);
		purchases(h, "동요 노래 모음"); // the screen opened again
		button("kids_song.mp3", R.id.btn_img_download).performClick();
		assertTrue(BuyListAdapter.taskMap.isEmpty()); // cancelled, not started twice
	}

	@Test
	public void atMostFourAtOnce() {
		purchases(new DownloadTabHarness("1002", "pagefan", false), "강의 1강", "강의 2강", "강의 3강", "강의 4강", "강의 5강");
		// Five presses across five groups: the fifth is refused with a toast while four tasks run.
		for (int i = 1; i <= 5; i++) button("lecture0" + i + ".mp4", R.id.btn_img_download).performClick();
		assertEquals(4, BuyListAdapter.taskMap.size());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_max), ShadowToast.getTextOfLatestToast());
		// The four accepted downloads still finish.
		waitFor("four done", () -> exists("lecture01.mp4") && exists("lecture02.mp4") && exists("lecture03.mp4") && exists("lecture04.mp4"));
	}

	@Test
	public void mobileNetworkAsksBeforeDownloadingAndStreaming() {
		// With mobile true, the harness reports a connected mobile network.
		purchases(new DownloadTabHarness("1001", "mediafan", true), "동요 노래 모음", "가족 영화 모음");
		button("family_movie_1.mp4", R.id.btn_img_play).performClick(); // streaming asks apart
		assertEquals(ASK_3G, message(dialog()));
		// Nothing is launched until the user answers.
		assertNull(shadowOf(h.start).getNextStartedActivityForResult());
		press(dialog(), YES);
		// Yes to streaming sets only live3G; downloads keep their own permission.
		assertTrue(pref("live3G", false) && !pref("download3G", false));
		stream("video/*");

		button("kids_song.mp3", R.id.btn_img_download).performClick();
		assertEquals(ASK_3G, message(dialog()));
		// No leaves download3G unset, explains that mobile use is off and starts no task.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(message(dialog()).startsWith("3G/4G 연결 비허용 상태입니다."));
		assertTrue(BuyListAdapter.taskMap.isEmpty());

		// When asked again, yes stores download3G and the download runs.
		button("kids_song.mp3", R.id.btn_img_download).performClick();
		press(dialog(), YES);
		assertTrue(pref("download3G", false));
		waitFor("downloaded", () -> exists("kids_song.mp3"));
	}

	@Test
	public void bridgeAsksForAnAutomaticDownload() throws Exception {
		h = new DownloadTabHarness("1001", "mediafan", false);
		// The archive tab's web view carries the BigFileApp bridge; calling iAppCallDownload on it
		// asks for content 5002, file 1, as the page would.
		ArchiveActivity archive = tab(h.start, "archive", ArchiveActivity.class);
		((BaseWebActivity.JsBridge) shadowOf(archive.webView).getJavascriptInterface("BigFileApp")).iAppCallDownload("5002", "1");
		// The bridge switches StartActivity to its download tab and the download screen to the
		// purchases.
		idle();
		assertEquals(1, StartActivity.tabHost.getCurrentTab());
		assertEquals(0, DownloadActivity.tabHost.getCurrentTab());
		// Opening the purchases starts that download by itself and clears autoContsNo, so it runs
		// only once.
		h.open("tab1", BuyListViewActivity.class);
		waitFor("downloaded", () -> exists("kids_song.mp3"));
		assertNull(BuyListViewActivity.autoContsNo);
	}

	@Test
	public void playStreamsByExtensionAndRefreshesCounts() throws Exception {
		purchases(new DownloadTabHarness("1001", "mediafan", false), "가족 영화 모음", "동요 노래 모음", "만화 여름 이야기");
		DownloadItemHolder movie = (DownloadItemHolder) button("family_movie_1.mp4", R.id.btn_img_play).getTag();
		String left = ((DownloadItem) row(list, "가족 영화 모음").getTag()).getDownloadRemainCount();
		// Opens the download URL from outside the app; a 206 for a one-byte Range shows the server
		// answers ranges.
		HttpURLConnection c = (HttpURLConnection) new URL(movie.getDownloadUrl()).openConnection(); // a download elsewhere
		c.setRequestProperty("Range", "bytes=0-0");
		assertEquals(206, c.getResponseCode());

		button("family_movie_1.mp4", R.id.btn_img_play).performClick();
		// Play streams the download URL as video, chosen by the .mp4 extension.
		assertEquals(movie.getDownloadUrl(), stream("video/*").getDataString());
		// Playing refreshes the group line: if downloads left read 5 before, the line must end
		// with 4 for downloads and 4 for plays.
		waitFor("counts", () -> text(row(list, "가족 영화 모음"), R.id.groupInfo).endsWith("다운로드 남은횟수 : " + (Integer.parseInt(left) - 1)
				+ " | 플레이 남은횟수 : " + (Integer.parseInt(left) - 1)));
		button("family_movie_1.mp4", R.id.btn_img_playh).performClick();
		// The playh button streams the stream URL instead.
		assertEquals(movie.getStreamUrl(), stream("video/*").getDataString());
		button("kids_song.mp3", R.id.btn_img_play).performClick();
		// An .mp3 goes to an audio player.
		stream("audio/*");
		button("summer_comic.zip", R.id.btn_img_play).performClick();
		// A .zip is not streamed; it opens PopActivity on a URL ending in the content and file
		// path.
		Intent comic = started();
		assertEquals(PopActivity.class.getName(), comic.getComponent().getClassName());
		assertTrue(comic.getStringExtra("sUrl").endsWith("/5004/1_summer_comic.zip"));
	}

	/** The media player StartActivity opened for a stream, of this type. */
	Intent stream(String type) {
		// The player is started for result from StartActivity, not from the list's activity.
		Intent i = shadowOf(h.start).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(type, i.getType());
		return i;
	}
}

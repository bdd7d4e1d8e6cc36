/*
 * Checks the downloads tab, which lists the files in the download folder. Each test writes small
 * files with chosen modification times and opens the tab logged out; it then opens, deletes or
 * sets a file as ringtone through row buttons and the context menu. Setting a ringtone goes
 * through a content provider registered under the media store's authority that records each
 * inserted row, so the test can read what was written and which URI became the default ringtone.
 */
package com.renrora.bigfileappj06;

import static com.renrora.bigfileappj06.DownloadTabHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.renrora.app.config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The downloads tab (DownloadListViewActivity): the files in AppConfig.downloadDir. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTabFilesTest {
	/**
	 * The downloads list, set by files or by a test that opens the tab itself.
	 */
	ListView list;

	/** Three downloaded files, a.mp4 the oldest and c.txt the newest; the tab opened on them. */
	void files() throws Exception {
		DownloadTabHarness h = new DownloadTabHarness(null, null, false);
		// rows is static, so it is emptied before each test registers the provider.
		MediaStoreStandIn.rows.clear();
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).mkdirs(); // there on a device
		// Times start a minute back and rise by 10 seconds per file: a.mp4 at 50, b.mp3 at 40 and
		// c.txt at 30 seconds ago.
		long t = System.currentTimeMillis() - 60000;
		for (String n : new String[] {"a.mp4", "b.mp3", "c.txt"}) part(n, 100).setLastModified(t += 10000);
		list = (ListView) h.open("tab2", DownloadListViewActivity.class).findViewById(R.id.custom_download_list);
	}

	@Test
	public void filesNewestFirstAndOpenOne() throws Exception {
		files();
		// Newest first: c.txt at the top and a.mp4 last.
		assertEquals(3, list.getChildCount());
		assertTrue(has(list.getChildAt(0), "c.txt"));
		assertTrue(has(list.getChildAt(2), "a.mp4"));
		tap(list, row(list, "a.mp4"));
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		// The file is shared through the app's provider authority followed by its absolute path,
		// with read access granted.
		assertEquals(Uri.parse("content://com.renrora.bigfileappj06.provider" + AppConfig.downloadDir + "a.mp4"), view.getData());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void rowButtonDeletesAfterConfirming() throws Exception {
		files();
		row(list, "b.mp3").findViewById(R.id.btndel).performClick();
		assertEquals("삭제하시겠습니까?", message(dialog()));
		press(dialog(), YES);
		// Deletion completes asynchronously, leaving two rows.
		waitFor("list without b.mp3", () -> list.getChildCount() == 2);
		assertNull(row(list, "b.mp3"));
		assertFalse(new File(AppConfig.downloadDir + "b.mp3").exists());
	}

	@Test
	public void contextMenuSetsMp3RingtoneRefusesOthersAndDeletes() throws Exception {
		files();
		row(list, "b.mp3").showContextMenu(); // as a long press does
		choose("벨소리 지정");
		assertEquals("벨소리로 지정되었습니다..", message(dialog()));
		File tone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "b.mp3");
		// The ringtone is a copy: the 100 bytes are now also in the ringtones folder.
		assertEquals(100, tone.length()); // copied
		ContentValues row = MediaStoreStandIn.rows.get(0);
		assertEquals(tone.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		// The provider numbers rows from 1, so the first insert becomes id 1 of the audio URI for
		// that path, and that URI is the default ringtone.
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(tone.getAbsolutePath()), 1),
				RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));

		row(list, "c.txt").showContextMenu();
		choose("벨소리 지정");
		// A .txt file is refused with the mp3-only alert.
		assertEquals("벨소리는 mp3만 가능합니다.", message(dialog()));

		row(list, "c.txt").showContextMenu();
		choose("삭제");
		press(dialog(), YES);
		waitFor("list without c.txt", () -> list.getChildCount() == 2);
		assertFalse(new File(AppConfig.downloadDir + "c.txt").exists());
	}

	@Test
	public void filesOfTheSameTimesAreAllListed() throws Exception {
		DownloadTabHarness h = new DownloadTabHarness(null, null, false);
		long t = System.currentTimeMillis() - 60000;
		// 200 files share only three times (i % 3 gives 0, 1 or 2 seconds), so ordering by time
		// meets many ties, and every file must still be listed.
		for (int i = 0; i < 200; i++) part("f" + i + ".mp4", 1).setLastModified(t + i % 3 * 1000);
		list = (ListView) h.open("tab2", DownloadListViewActivity.class).findViewById(R.id.custom_download_list);
		assertEquals(200, list.getAdapter().getCount());
	}

	/** The device's media store as this legacy app (targetSdk 28) has it: keeps each row as given. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Static so it outlives the provider instance, letting tests read what the app inserted.
		 */
		static final List<ContentValues> rows = new ArrayList<>();

		@Override public boolean onCreate() { return true; }
		/**
		 * Ids are 1-based: the first insert returns id 1.
		 */
		@Override public Uri insert(Uri uri, ContentValues v) { rows.add(v); return ContentUris.withAppendedId(uri, rows.size()); }
		/**
		 * Reads back the MIME type given at insert for that id.
		 */
		@Override public String getType(Uri uri) { return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE); }
		/**
		 * Queries return no cursor, and updates and deletes change nothing.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
	}
}

package com.renrora.bigfileappj06;

import static com.renrora.bigfileappj06.DownloadTabHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ListView;

import com.renrora.app.config.AppConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The downloads tab (DownloadListViewActivity): the files in AppConfig.downloadDir. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTabFilesTest {
	ListView list;

	/** Three downloaded files, a.mp4 the oldest and c.txt the newest; the tab opened on them. */
	void files() throws Exception {
		DownloadTabHarness h = new DownloadTabHarness(null, null, false);
		long t = System.currentTimeMillis() - 60000;
		for (String n : new String[] {"a.mp4", "b.mp3", "c.txt"}) part(n, 100).setLastModified(t += 10000);
		list = (ListView) h.open("tab2", DownloadListViewActivity.class).findViewById(R.id.custom_download_list);
		idle();
	}

	@Test
	public void filesNewestFirstAndOpenOne() throws Exception {
		files();
		assertEquals(3, list.getChildCount());
		assertTrue(has(list.getChildAt(0), "c.txt"));
		assertTrue(has(list.getChildAt(2), "a.mp4"));
		tap(list, row(list, "a.mp4"));
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		assertEquals(Uri.parse("content://com.renrora.bigfileappj06.provider" + AppConfig.downloadDir + "a.mp4"), view.getData());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void rowButtonDeletesAfterConfirming() throws Exception {
		files();
		row(list, "b.mp3").findViewById(R.id.btndel).performClick();
		assertEquals("삭제하시겠습니까?", message(dialog()));
		press(dialog(), 0);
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
		Uri tone = RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE);
		assertTrue(String.valueOf(tone), tone != null && tone.toString().startsWith("content://media/"));

		row(list, "c.txt").showContextMenu();
		choose("벨소리 지정");
		assertEquals("벨소리는 mp3만 가능합니다.", message(dialog()));

		row(list, "c.txt").showContextMenu();
		choose("삭제");
		press(dialog(), 0);
		waitFor("list without c.txt", () -> list.getChildCount() == 2);
		assertFalse(new File(AppConfig.downloadDir + "c.txt").exists());
	}
}

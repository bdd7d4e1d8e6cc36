/*
 * Drives the purchases tab of the download screen through a harness that logs a member in or out,
 * starts the app and opens an inner tab. The tests check the grouped purchase rows, the login
 * prompt, the title and refresh buttons, paging on scroll, the context menu and the group pop-up
 * menu. Each test builds its own harness, so the download folder is wiped and the app restarted
 * first. Rows are found by their visible text, which works only for rows laid out on screen, and a
 * group must be tapped open before its file rows exist.
 */
package com.renrora.bigfileappj06;

import static com.renrora.bigfileappj06.DownloadTabHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;

import com.renrora.app.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** DownloadActivity and its purchases tab (BuyListViewActivity) against member 1001/1002 of stubs/content.json. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTabBuyListTest {
	/**
	 * The expandable list of purchase groups; each group row carries its DownloadItem as its tag.
	 */
	static ExpandableListView list(BuyListViewActivity a) {
		return (ExpandableListView) a.findViewById(R.id.list);
	}

	@Test
	public void purchasesLoadGroupedByContsNo() {
		DownloadTabHarness h = new DownloadTabHarness("1001", "mediafan", false);
		// A logged-in member lands on the first inner tab, the purchases, while a logged-out one
		// lands on tab 1.
		assertEquals(0, DownloadActivity.tabHost.getCurrentTab());
		BuyListViewActivity buy = h.open("tab1", BuyListViewActivity.class);
		ExpandableListView list = list(buy);
		assertEquals(View.GONE, buy.findViewById(R.id.web_view).getVisibility()); // the backend sends no banner
		View movies = row(list, "가족 영화 모음");
		assertEquals("5001", ((DownloadItem) movies.getTag()).getContsNo());
		// The group line gives days left, downloads left and plays left, each a whole number,
		// separated by bars.
		assertTrue(text(movies, R.id.groupInfo).matches("잔여일 : \\d+ \\| 다운로드 남은횟수 : \\d+ \\| 플레이 남은횟수 : \\d+"));
		assertTrue(text(row(list, "동요 노래 모음"), R.id.groupInfo).matches("잔여일 : \\d+")); // -1: no count
		// File rows exist only once their group is expanded, and this tap opens it.
		tap(list, movies);
		View first = row(list, "family_movie_1.mp4");
		// The size is shown in whole megabytes: the 3145728-byte file reads as 3MB.
		assertEquals("3MB", text(first, R.id.iFileSize));
		// No partial file is on disk after the harness wiped the folder, so progress is 0%.
		assertEquals("0%", text(first, R.id.iProgressRate));
	}

	@Test
	public void loggedOutOpensDownloadsAndPurchasesAskForLogin() {
		DownloadTabHarness h = new DownloadTabHarness(null, null, false);
		// Logged out, the download screen opens on tab 1 instead of the purchases.
		assertEquals(1, DownloadActivity.tabHost.getCurrentTab());
		tab(h.download, "tab1", BuyListViewActivity.class);
		// Switching to the purchases tab without a member shows the need-login alert.
		assertEquals(h.download.getString(R.string.alert_need_login), message(dialog()));
		// Yes hands the login page to the web activity through pendingUrl and brings StartActivity
		// back to its first tab.
		press(dialog(), YES);
		assertEquals(AppConfig.baseUrl + "bm/account/loginAp.php", BaseWebActivity.pendingUrl);
		assertEquals(0, StartActivity.tabHost.getCurrentTab());
	}

	@Test
	public void titleRefreshAndBack() throws Exception {
		DownloadTabHarness h = new DownloadTabHarness("1001", "mediafan", false);
		BuyListViewActivity buy = h.open("tab1", BuyListViewActivity.class);
		// The title acts as a home button: it returns StartActivity to tab 0 and queues the index
		// page with the app's flags.
		h.download.findViewById(R.id.txt_main_title).performClick();
		assertEquals(0, StartActivity.tabHost.getCurrentTab());
		assertEquals(AppConfig.baseUrl + "bm/index.php?rFlag=1&appYN=Y&aVersion=1.0^phone^com.renrora.bigfileappj06", BaseWebActivity.pendingUrl);

		// A 1048576-byte partial file under the in-progress prefix; the refresh must pick it up,
		// and 50% means the listed size is twice that, 2097152 bytes.
		part("[다운중]family_movie_2.mp4", 1048576);
		h.download.findViewById(R.id.txt_refresh).performClick();
		// The refresh reloads the list, so wait for the spinner to hide and then let layout run
		// before looking for rows.
		loaded(buy);
		idle();
		tap(list(buy), row(list(buy), "가족 영화 모음"));
		assertEquals("50%", text(row(list(buy), "family_movie_2.mp4"), R.id.iProgressRate));

		// Back on the download screen, with StartActivity on tab 1, goes to tab 0 rather than
		// leaving.
		StartActivity.selectTab(1);
		h.download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, StartActivity.tabHost.getCurrentTab());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		DownloadTabHarness h = new DownloadTabHarness("1002", "pagefan", false);
		BuyListViewActivity buy = h.open("tab1", BuyListViewActivity.class);
		ExpandableListView list = list(buy);
		// Member 1002 has more groups than one page holds: the first page gives 20 and the next
		// adds one.
		assertEquals(20, list.getExpandableListAdapter().getGroupCount());
		scrollToTheEnd(list);
		// The next page loads asynchronously, so the count is polled until it reaches 21.
		waitFor("page 2", () -> list.getExpandableListAdapter().getGroupCount() == 21);
	}

	@Test
	public void aFailedPageAddsNothingAndIsAskedForAgain() {
		DownloadTabHarness h = new DownloadTabHarness("1002", "pagefan", false);
		BuyListViewActivity buy = h.open("tab1", BuyListViewActivity.class);
		ExpandableListView list = list(buy);
		// With standin.down set, the page-2 request gets no answer, and loaded waits for the
		// spinner to hide after the failure.
		whileSet("standin.down", () -> {
			scrollToTheEnd(list);
			loaded(buy);
		});
		// A failed page leaves the 20 groups as they were.
		assertEquals(20, list.getExpandableListAdapter().getGroupCount());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0)); // page 1 not added twice
		// The same scroll asks for page 2 again, and this time it is answered.
		scrollToTheEnd(list);
		waitFor("page 2", () -> list.getExpandableListAdapter().getGroupCount() == 21);
	}

	/**
	 * Brings the last of the 20 groups into view and then drags upward as a finger does: down at
	 * 80% of the height, five moves 40 pixels apart every 50 ms, and up 200 pixels higher at 800
	 * ms.
	 */
	static void scrollToTheEnd(ExpandableListView list) {
		list.setSelection(19);
		// Lets the selection lay out before the touch events read the list's size.
		idle();
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y - 200, 0));
	}

	@Test
	public void aFileWithoutASizeIsListed() {
		// Member 1003's group holds a file with no size; it must still be listed, as 0MB and 0%.
		DownloadTabHarness h = new DownloadTabHarness("1003", "sizefan", false);
		BuyListViewActivity buy = h.open("tab1", BuyListViewActivity.class);
		tap(list(buy), row(list(buy), "크기 없는 파일"));
		View file = row(list(buy), "unsized.mp4");
		assertEquals("0MB", text(file, R.id.iFileSize));
		assertEquals("0%", text(file, R.id.iProgressRate));
	}

	@Test
	public void contextMenuDeletesThePurchase() {
		DownloadTabHarness h = new DownloadTabHarness("1001", "mediafan", false);
		BuyListViewActivity buy = h.open("tab1", BuyListViewActivity.class);
		tap(list(buy), row(list(buy), "실시간 여행 다큐"));
		assertEquals(View.GONE, row(list(buy), "travel_docu.mp4").findViewById(R.id.btn_img_download).getVisibility()); // "S": stream only
		row(list(buy), "실시간 여행 다큐").showContextMenu(); // as a long press does
		assertEquals(3, dialog().getListView().getAdapter().getCount()); // no gift, no score for 5003
		choose("삭제");
		// Deleting asks first; the message begins with the confirmation question.
		assertTrue(message(dialog()).startsWith("삭제하시겠습니까?"));
		press(dialog(), YES);
		// Done once the deleted group is gone and another group is back, which shows the list was
		// reloaded rather than merely emptied.
		waitFor("deleted and reloaded", () -> row(list(buy), "실시간 여행 다큐") == null && row(list(buy), "가족 영화 모음") != null);
	}

	@Test
	public void groupPopUpMenuShowsItemsByFlagsAndOpensThem() {
		DownloadTabHarness h = new DownloadTabHarness("1001", "mediafan", false);
		BuyListViewActivity buy = h.open("tab1", BuyListViewActivity.class);
		Menu songs = popup(buy, "동요 노래 모음"); // score Y, gift N
		assertTrue(songs.findItem(R.id.score).isVisible());
		assertFalse(songs.findItem(R.id.sunmul).isVisible());
		// Each entry opens PopActivity on a base URL with the group's contsNo appended.
		assertEquals(AppConfig.scoreUrl + "5002", pick(songs, R.id.score));

		Menu comic = popup(buy, "만화 여름 이야기"); // score N, gift Y
		assertFalse(comic.findItem(R.id.score).isVisible());
		assertTrue(comic.findItem(R.id.sunmul).isVisible());
		assertEquals(AppConfig.snsUrl + "5004", pick(comic, R.id.sunmul));
		assertEquals(AppConfig.reportUrl + "5004", pick(comic, R.id.singo));
		assertEquals("http://m.webhard.example/bm/contents/view.php?co_id=5004", pick(comic, R.id.details));
		// Delete starts no pop-up; instead it loads the delete request, with member and content
		// numbers, in the second web view.
		assertNull(pick(comic, R.id.delete));
		assertEquals(AppConfig.baseUrl + "bm/svc/deleteDownloadFile.php?mno=1001&co_id=5004",
				shadowOf((WebView) buy.findViewById(R.id.web_view2)).getLastLoadedUrl());
	}

	/**
	 * Opens a group's pop-up menu from its btnsingo button and returns the menu Robolectric
	 * recorded last.
	 */
	static Menu popup(BuyListViewActivity buy, String group) {
		row(list(buy), group).findViewById(R.id.btnsingo).performClick();
		return ShadowPopupMenu.getLatestPopupMenu().getMenu();
	}

	/** Picks a pop-up entry; gives the sUrl of the PopActivity it opens. */
	static String pick(Menu menu, int id) {
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		// The shadow's stored listener is called directly with the item, as a tap on that entry
		// would call it.
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(id));
		android.content.Intent i = started();
		// Null when the entry started no activity, as for delete.
		return i == null ? null : i.getStringExtra("sUrl");
	}
}

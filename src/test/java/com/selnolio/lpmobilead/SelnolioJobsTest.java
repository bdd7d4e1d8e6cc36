/*
 * Robolectric tests that drive the SDK through its public entry points (AdSession, AdListActivity,
 * PopupAdListDialog, AdDialog, UserInquiryActivity) and check the alerts, list contents, requests
 * and themed resources that result. Most flows must call publish() first, since lists load nothing
 * without the publish state and a user id. openList then builds the list activity from the intent
 * that openAdList recorded. Replies come back asynchronously, so every wait goes through await,
 * which mixes real sleeps with main-looper idling. Static SDK fields are shared across tests and
 * are reset in setUp.
 */
package com.selnolio.lpmobilead;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolio.lpmobilead.common.AdData;
import com.selnolio.lpmobilead.util.LayoutScaler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The selnolio SDK's jobs, driven through its own classes against the ads.example stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelnolioJobsTest {
	// The media StartActivity sets up; the stand-in knows its key.
	static final String MEDIA = "YOUR_MEDIA_ID", KEY = "YOUR_ENCRYPT_KEY";
	/**
	 * The activity built fresh for each test. Its context starts the other activities, and its
	 * package manager and connectivity service are the ones install and offline alter.
	 */
	TestActivity host;

	@Before
	public void setUp() throws Exception {
		standin.StandInServers.start();
		ResetDefaults.reset();
		// These AdListView and AdView fields are static and outlive a test in the same JVM. A
		// filled layout config, an ad id or a reward flag left by an earlier test would otherwise
		// leak in, and openList waits on adId turning non-null.
		AdListView.layoutConfig = null;
		AdView.adId = null;
		AdView.rewardYn = "";
		host = Robolectric.buildActivity(TestActivity.class).setup().get();
		// Set after the host is built, so these values are in force for the test rather than any
		// chosen during the host's own setup.
		AdSession.setMediaId(MEDIA);
		AdSession.setEncryptKey(KEY);
		AdSession.setMediaUid("user01");
	}

	/**
	 * Advances the main looper's clock by ms and runs whatever falls due, including delayed posts.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Polls done on the main thread, then sleeps 20 ms of real time and idles the looper 20 ms, so
	 * work that background threads hand back to the main thread gets to run. A condition already
	 * true returns at once; one still false after 20 s of wall-clock time fails the test.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle(20);
		}
	}

	/**
	 * Waits for the most recent AlertDialog to be showing. An earlier alert still open would
	 * satisfy it, which is why message dismisses every alert it reads.
	 */
	static AlertDialog awaitAlert() throws InterruptedException {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Dismisses first, so a later awaitAlert waits for a new alert instead of returning this one,
	 * then gives "title|message", e.g. "알림|설치 확인 성공".
	 */
	static String message(AlertDialog d) {
		d.dismiss();
		return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
	}

	/**
	 * Blocks until the listener hands over the parameter map. The one-element array lets the
	 * lambda store the result.
	 */
	Map<String, String> publish() throws InterruptedException {
		@SuppressWarnings("unchecked") Map<String, String>[] got = new Map[1];
		AdSession.requestPublishState(host, (c, p) -> got[0] = p);
		await(() -> got[0] != null);
		return got[0];
	}

	/**
	 * openAdList only records a started intent, so the activity is built from that intent. It
	 * counts as ready once its list's footerView is cleared and AdView.adId has been filled.
	 */
	AdListActivity openList() throws InterruptedException {
		publish();
		AdSession.openAdList(host, "광고 목록");
		Intent i = shadowOf(host).getNextStartedActivity();
		AdListActivity a = Robolectric.buildActivity(AdListActivity.class, i).setup().get();
		await(() -> a.listView.footerView == null && AdView.adId != null);
		return a;
	}

	/**
	 * Returns the first ad of the given type (compared as a string such as "0" or "1") whose title
	 * lacks "종료". That marker is how joinRefusalsAndResultCodes spots the ended campaign.
	 */
	static int find(AdListView v, String type) {
		for (int i = 0; i < v.items.size(); i++)
			if (v.items.get(i).getAdType().equals(type) && !v.items.get(i).getTitle().contains("종료")) return i;
		throw new AssertionError("no ad of type " + type);
	}

	/**
	 * A ListView has child views only for the rows on screen. So this scrolls to the row, idles
	 * 300 ms for layout, and clicks the child whose position matches. Header rows shift positions:
	 * with one header, item 3 is row 4.
	 */
	static void tap(AdListView v, int pos) {
		int row = pos + v.listView.getHeaderViewsCount();
		v.listView.setSelection(row);
		idle(300);
		for (int i = 0; i < v.listView.getChildCount(); i++)
			if (v.listView.getPositionForView(v.listView.getChildAt(i)) == row) {
				v.listView.getChildAt(i).performClick();
				return;
			}
		fail("row " + pos + " not shown");
	}

	/**
	 * Makes pkg look installed by registering a launcher activity for it with the shadow package
	 * manager.
	 */
	void install(String pkg) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		shadowOf(host.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
	}

	/**
	 * Marks both mobile and Wi-Fi as disconnected in the shadow ConnectivityManager.
	 */
	void offline() {
		ConnectivityManager cm = host.getSystemService(ConnectivityManager.class);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * The resource id the view's background drawable was created from, which lets tests tell e.g.
	 * a dark variant from the light one.
	 */
	static int resId(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void publishStateGivesParamsAndKeepsRewardFlag() throws Exception {
		Map<String, String> p = publish();
		// reward_yn is both returned and copied into the static AdView.rewardYn, which setUp
		// clears to "".
		assertEquals("Y", p.get("reward_yn"));
		assertEquals("Y", AdView.rewardYn);
		assertNotEquals("H", p.get("state"));
		assertTrue(Integer.parseInt(p.get("total_count")) > 0);
	}

	@Test
	public void sessionChecks() throws Exception {
		// no media id: nothing is sent, no listener, no alert
		boolean[] called = {false};
		AdSession.setMediaId("");
		AdSession.requestPublishState(host, (c, p) -> called[0] = true);
		// Real sleep plus idling gives any request that was sent time to come back. With an empty
		// id, the listener stays uncalled and no alert appears.
		Thread.sleep(500);
		idle(500);
		assertFalse(called[0]);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// a list without the publish state (rewardYn) or a user id loads nothing
		AdSession.setMediaId(MEDIA);
		// d is opened before publish and d2 after publish but with an empty user id. Neither list
		// gets an adapter.
		AdSession.showAdPopup(host, "목록");
		PopupAdListDialog d = (PopupAdListDialog) ShadowDialog.getLatestDialog();
		publish();
		AdSession.setMediaUid("");
		AdSession.showAdPopup(host, "목록");
		PopupAdListDialog d2 = (PopupAdListDialog) ShadowDialog.getLatestDialog();
		Thread.sleep(500);
		idle(500);
		assertNull(d.adList.adapter);
		assertNull(d2.adList.adapter);

		// no answer: the network alert, and the listener is not called
		offline();
		AdSession.requestPublishState(host, (c, p) -> called[0] = true);
		assertEquals("네트워크 통신 에러|서버로부터 응답을 받지 못했습니다.", message(awaitAlert()));
		assertFalse(called[0]);
	}

	@Test
	public void adListActivitySortsPagesAndGoesBack() throws Exception {
		AdListActivity a = openList();
		AdListView v = a.listView;
		assertEquals("광고 목록", ((TextView) a.findViewById(R.id.main_title)).getText().toString());
		assertTrue(a.findViewById(R.id.btn_order_by_recommend).isSelected());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_order_by_reward).getVisibility());

		a.findViewById(R.id.btn_order_by_reward).performClick();
		// Changing the sort clears the items synchronously, before the re-sorted page arrives.
		assertTrue(v.items.isEmpty());
		await(() -> !v.items.isEmpty());
		assertTrue(a.findViewById(R.id.btn_order_by_reward).isSelected());
		assertFalse(a.findViewById(R.id.btn_order_by_recommend).isSelected());
		// Each formatted amount is parsed with the default locale's integer format, which accepts
		// grouping such as "1,000". Each amount must be at least the next one, i.e. descending.
		NumberFormat nf = NumberFormat.getIntegerInstance();
		for (int i = 1; i < v.items.size(); i++)
			assertTrue(nf.parse(v.items.get(i - 1).formatWithAmount("", "")).intValue()
					>= nf.parse(v.items.get(i).formatWithAmount("", "")).intValue());

		// reaching the end loads the next page
		v.listView.setSelection(v.listView.getCount() - 1);
		// More than 20 items means a further page was appended. Once the footer is cleared, the
		// item count equals the adapter's total.
		await(() -> v.items.size() > 20 && v.footerView == null);
		assertEquals(v.adapter.getTotalCount(), v.items.size());

		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void popupListShowsAdsAndCloses() throws Exception {
		publish();
		AdSession.showAdPopup(host, "팝업 목록");
		PopupAdListDialog d = (PopupAdListDialog) ShadowDialog.getLatestDialog();
		await(() -> d.adList.footerView == null);
		assertFalse(d.adList.items.isEmpty());
		assertEquals("팝업 목록", ((TextView) d.findViewById(R.id.main_title)).getText().toString());
		d.findViewById(R.id.btn_back).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void joinOpensDialogMarketAndInstallCheck() throws Exception {
		AdListView v = openList().listView;
		// another type: the dialog's button opens the market and closes
		AdData other = v.items.get(find(v, "1"));
		tap(v, find(v, "1"));
		await(() -> ShadowDialog.getLatestDialog() instanceof AdDialog);
		AdDialog d = (AdDialog) ShadowDialog.getLatestDialog();
		assertEquals(other.getTitle(), ((TextView) d.findViewById(R.id.title)).getText().toString());
		// For a type "1" ad, the goto button starts the market intent and closes the dialog in one
		// step.
		d.findViewById(R.id.btn_goto).performClick();
		assertEquals("market://details?id=" + other.getPackageName(),
				shadowOf((Activity) v.context).getNextStartedActivity().getDataString());
		assertFalse(d.isShowing());

		// type "0": market first, then the install check sends the completion
		idle(300);
		int pos = find(v, "0");
		AdData ad = v.items.get(pos);
		tap(v, pos);
		// d stays the latest dialog until the new one shows, so the wait excludes it.
		await(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog() instanceof AdDialog);
		AdDialog d0 = (AdDialog) ShadowDialog.getLatestDialog();
		d0.findViewById(R.id.btn_goto).performClick();
		assertNotNull(shadowOf((Activity) v.context).getNextStartedActivity());
		// After the first press, the button turns into a confirm button: white "확인" text, the
		// confirm drawable and a red check icon.
		assertEquals("확인", ((TextView) d0.findViewById(R.id.btn_goto_text)).getText().toString());
		assertEquals(0xFFFFFFFF, ((TextView) d0.findViewById(R.id.btn_goto_text)).getCurrentTextColor());
		assertEquals(R.drawable.button_confirm_group, resId(d0.findViewById(R.id.btn_goto)));
		assertEquals(R.drawable.icon_check_red, resId(d0.findViewById(R.id.iv_icon_check)));
		install(ad.getPackageName());
		// The second press, now that the package is installed, runs the install check and the
		// success alert closes the dialog.
		d0.findViewById(R.id.btn_goto).performClick();
		assertEquals("알림|설치 확인 성공", message(awaitAlert()));
		assertFalse(d0.isShowing());

		// joined and installed: the server answers 202
		idle(300);
		tap(v, pos);
		assertTrue(message(awaitAlert()).contains("이미 참여"));
	}

	@Test
	public void installCheckWithoutNetworkShowsTheNetworkAlert() throws Exception {
		AdListView v = openList().listView;
		int pos = 0;
		while (!v.items.get(pos).getCampaignId().equals("103")) pos++; // a type "0" ad no other case joins
		tap(v, pos);
		await(() -> ShadowDialog.getLatestDialog() instanceof AdDialog);
		AdDialog d = (AdDialog) ShadowDialog.getLatestDialog();
		// The first press opens the market. The package is then installed and the network cut, so
		// the second press's install check gets no answer.
		d.findViewById(R.id.btn_goto).performClick();
		install(v.items.get(pos).getPackageName());
		offline();
		d.findViewById(R.id.btn_goto).performClick();
		assertEquals("네트워크 통신 에러|서버로부터 응답을 받지 못했습니다.", message(awaitAlert()));
	}

	@Test
	public void requestsAnswerOnlyTheirOwnCallback() throws Exception {
		AdListView v = openList().listView;
		// a list request sent while a join is in flight: the join's callback gets no reply, not the list
		boolean[] called = {false};
		JSONObject[] got = new JSONObject[1];
		v.sendJoin("none", j -> { called[0] = true; got[0] = j; });
		v.requestAdList(0, 1);
		await(() -> called[0] && v.items.size() > 20);
		assertNull(got[0]);

		// a reply without a body counts as no reply
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A length of -1 sends the headers with no body at all, which executeRequest must treat as
		// no reply.
		s.createContext("/", x -> { x.sendResponseHeaders(204, -1); x.close(); });
		s.start();
		try {
			v.executeRequest("http://127.0.0.1:" + s.getAddress().getPort() + "/", new HashMap<>());
			assertEquals("네트워크 통신 에러|서버로부터 응답을 받지 못했습니다.", message(awaitAlert()));
		} finally {
			s.stop(0);
		}
	}

	@Test
	public void multiColumnListHidesEmptyCellsAndSizesEveryColumn() throws Exception {
		openList(); // fills the shared config, which a list built afterwards keeps
		// Five columns on the shared config, with a container height of 30 that each column's
		// divider takes after scaling.
		AdListView.layoutConfig.listConfig.columns = 5;
		ResetDefaults.MenuState.containerHeight = 30;
		AdListView v = new AdListView(host);
		host.setContentView(v);
		await(() -> !v.items.isEmpty());
		v.listView.setSelection(v.listView.getCount() - 1);
		// 24 ads in 5 columns fill ceil(24/5) = 5 rows, rows 0-4. The last row holds ads 20-23 in
		// cells 0-3, so its cell 4 must be invisible.
		await(() -> v.items.size() == 24 && v.footerView == null);
		v.listView.setSelection(v.listView.getCount() - 1); // the list may have scrolled before the last page came
		idle(300);
		int last = -1;
		for (int i = 0; i < v.listView.getChildCount(); i++) {
			int row = v.listView.getPositionForView(v.listView.getChildAt(i)) - v.listView.getHeaderViewsCount();
			// Skips header and footer rows, which are not ad rows.
			if (row < 0 || row >= v.adapter.getCount()) continue;
			ViewGroup cells = (ViewGroup) v.listView.getChildAt(i);
			for (int c = 0; c < 5; c++) {
				// 24 ads: the last row's fifth cell is empty
				assertEquals(row == 4 && c == 4 ? View.INVISIBLE : View.VISIBLE, cells.getChildAt(c).getVisibility());
				if (c > 0) // the columns after the first take the set height too, scaled with the row
					assertEquals(LayoutScaler.scale(30),
							cells.getChildAt(c).findViewById(R.id.divider_line).getLayoutParams().height);
			}
			last = Math.max(last, row);
		}
		// Confirms the fifth row was actually on screen, so the empty-cell check ran.
		assertEquals(4, last);
	}

	@Test
	public void joinRefusalsAndResultCodes() throws Exception {
		AdListView v = openList().listView;
		int ended = -1;
		// Keeps the last index whose title contains "종료".
		for (int i = 0; i < v.items.size(); i++) if (v.items.get(i).getTitle().contains("종료")) ended = i;
		assertTrue("the stand-in lists an ended campaign", ended >= 0);
		tap(v, ended);
		assertEquals("광고 참여 불가능|광고 참여 기간이 종료되었습니다.", message(awaitAlert()));

		// an installed app of another type is refused before any request
		int pos = find(v, "1");
		install(v.items.get(pos).getPackageName());
		tap(v, pos);
		assertEquals("광고 참여 불가능|앱이 이미 설치되어 있어서\n광고에 참여하실 수 없습니다.", message(awaitAlert()));

		// a key the server cannot decrypt with: its error code
		AdSession.setEncryptKey("WRONG_KEY_16_BYT");
		tap(v, find(v, "0"));
		assertTrue(message(awaitAlert()).startsWith("서버/네트워크 에러|에러 코드: "));

		// With no advertising id, the join stops at a read-error alert.
		AdView.adId = null;
		tap(v, find(v, "0"));
		assertTrue(message(awaitAlert()).startsWith("광고 ID 읽기 에러|"));
	}

	@Test
	public void inquiryChecksFormInOrderAndSends() throws Exception {
		AdListActivity a = openList();
		a.findViewById(R.id.btn_inquiry).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		// The "code" extra carries one entry per listed ad.
		assertEquals(a.listView.items.size(), i.getStringArrayExtra("code").length);
		UserInquiryActivity q = Robolectric.buildActivity(UserInquiryActivity.class, i).setup().get();
		View send = q.findViewById(R.id.btn_send);
		// Each step fills one more field and expects the alert for the next missing one. This pins
		// the order of the checks: ad, name, email, mobile, message, then consent.
		String[][] steps = {
				{null, "광고명을 선택해 주세요!"},
				{"ad", "고객명을 입력해 주세요!"},
				{"etname:홍길동", "이메일 주소를 올바로 입력해 주세요!"},
				{"etemail:hong@example.com", "휴대폰 번호를 올바로 입력해 주세요!"},
				{"etmobile:0101234567", "문의내용을 입력해 주세요!"},
				{"etmessage:적립금이 들어오지 않았습니다.", "개인정보수집에 동의하셔야 문의사항이 접수됩니다."}};
		for (String[] step : steps) {
			if ("ad".equals(step[0])) {
				q.findViewById(R.id.ad_title).performClick();
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
				assertEquals(i.getStringArrayExtra("title")[0],
						((TextView) q.findViewById(R.id.ad_title)).getText().toString());
			} else if (step[0] != null) {
				// Field ids are looked up by resource name, e.g. "etname" resolves to the id named
				// etname.
				String[] kv = step[0].split(":");
				((EditText) q.findViewById(q.getResources().getIdentifier(kv[0], "id", q.getPackageName())))
						.setText(kv[1]);
			}
			send.performClick();
			// Validation alerts show synchronously, so the latest alert is read without waiting.
			assertEquals("입력 오류|" + step[1], message(ShadowAlertDialog.getLatestAlertDialog()));
		}
		q.findViewById(R.id.checkBoxUserConsent).performClick();
		send.performClick();
		AlertDialog done = awaitAlert();
		assertEquals("접수가 완료되었습니다.", shadowOf(done).getMessage().toString());
		// Pressing OK on the completion alert finishes the inquiry activity once the looper runs.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(q.isFinishing());
	}

	@Test
	public void testActivityDarkThemeReachesListPopupAndDetail() throws Exception {
		// its own empty media id sends nothing, so its buttons stay off
		assertFalse(host.findViewById(R.id.btn_show_activity).isEnabled());
		AdSession.setMediaId(MEDIA);
		publish();
		// Hides the menu and turns on the dark theme before opening the list activity.
		host.findViewById(R.id.check_menu_hidden).performClick();
		host.findViewById(R.id.check_black_theme).performClick();
		host.findViewById(R.id.btn_show_activity).performClick();
		AdListActivity a = Robolectric.buildActivity(AdListActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		AdListView v = a.listView;
		await(() -> v.footerView == null && AdView.adId != null);
		// With the menu hidden, the sort buttons are not in the layout at all.
		assertNull(a.findViewById(R.id.btn_order_by_recommend));
		assertEquals(0xFF111111, ((ColorDrawable) a.findViewById(R.id.title_bar).getBackground()).getColor());
		assertEquals(0xFFCCCCCC, ((TextView) a.findViewById(R.id.main_title)).getCurrentTextColor());
		assertEquals(R.drawable.button_backward_dark, resId(a.findViewById(R.id.iv_btn_back)));
		assertEquals(R.drawable.button_user_inquiry_dark, resId(a.findViewById(R.id.btn_inquiry)));
		tap(v, find(v, "1"));
		await(() -> ShadowDialog.getLatestDialog() instanceof AdDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		View row = v.listView.getChildAt(0);
		assertEquals(R.drawable.aditem_clicked_dark, resId(row));
		assertEquals(R.drawable.adtype_background_dark, resId(row.findViewById(R.id.performance)));
		assertEquals(-16319239, ((TextView) row.findViewById(R.id.performance)).getCurrentTextColor());
		assertEquals(-1, ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
		assertEquals(R.drawable.button_goto_group_dark, resId(d.findViewById(R.id.btn_goto)));
		assertEquals(R.drawable.addetail_border_top_rounded_dark, resId(d.findViewById(R.id.first_view)));
		assertEquals(R.drawable.button_close_dark, resId(d.findViewById(R.id.btn_close)));
		assertEquals(-1, ((TextView) d.findViewById(R.id.title)).getCurrentTextColor());
		d.findViewById(R.id.btn_close).performClick();

		// the pop-up, menu shown: the sort buttons take the dark group and its colour list
		host.findViewById(R.id.check_menu_hidden).performClick();
		host.findViewById(R.id.btn_show_popup).performClick();
		PopupAdListDialog p = (PopupAdListDialog) ShadowDialog.getLatestDialog();
		await(() -> p.adList.footerView == null);
		assertEquals(R.drawable.popup_border_rounded_dark, resId(p.findViewById(R.id.popup_box)));
		TextView first = (TextView) p.findViewById(R.id.btn_order_by_recommend);
		assertEquals(R.drawable.menu_button_first_group_dark, resId(first));
		assertEquals(0xFFFFD54F, first.getTextColors().getColorForState(
				new int[] {android.R.attr.state_selected}, 0));
		assertEquals(R.drawable.menu_button_others_group_dark,
				resId(p.findViewById(R.id.btn_order_by_reward)));
	}
}

/*
 * Exercises the Atom SDK under Robolectric: initialization, the offer wall and joining an offer,
 * reporting installed or running apps, retrying after the network returns, reward polling and the
 * version-1 database upgrade. setUp clears the static singletons of AtomDatabase and its helper by
 * reflection and resets the keys in Consts, so each test opens a fresh database and starts from
 * the same keys. Tests drive AtomService, AtomReceiver and AtomAd directly, then read the outcome
 * from the atom_reward table, the unacked reward ids, REWARD_RECEIVED broadcasts or AjcSender's
 * log. Work that ends after a call returns is waited for with await, which polls a condition while
 * draining the main looper.
 */
package com.jalbevel.atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jalbevel.crypto.AesCipher;
import com.renrora.app.util.CommonUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServers;

/** The Atom SDK's jobs, run through its own classes against the reward-server stand-ins (offers R100, R200). */
@RunWith(RobolectricTestRunner.class)
public class AtomSdkTest {
    /**
     * Action that starts reward polling: initialize must start AtomService with it, and each poll
     * must schedule an alarm whose saved intent carries it again.
     */
    private static final String POLL = "com.jalbevel.atom.REWARD_POLLING";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // StandInServers is started before every test, ahead of any SDK call that makes a request.
        StandInServers.start();
        app = RuntimeEnvironment.getApplication();
        // Both classes keep a static field named instance; clearing it makes the next getInstance
        // build a new object, so no rows or open handles carry over between tests.
        for (Class<?> c : new Class<?>[] {AtomDatabase.class, AtomDatabase.DatabaseHelper.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // Only the helper's singleton is closed before being dropped, which releases its
            // database connection; the AtomDatabase singleton is just set to null.
            if (f.get(null) instanceof AtomDatabase.DatabaseHelper) ((AtomDatabase.DatabaseHelper) f.get(null)).close();
            f.set(null, null);
        }
        // Preset so tests that never call initialize still have the keys, including the dataKey
        // that openWall decrypts with.
        Consts.appId = "YOUR_APP_ID";
        Consts.appKey = Consts.dataKey = "YOUR_APP_KEY";
        // An empty adId is the state the initialize test waits to see replaced.
        Consts.adId = "";
    }

    @Test
    public void initializeSetsKeysAdIdAndPolling() throws Exception {
        // Nulled first so the asserts below prove initialize itself wrote all three; dataKey is
        // expected to take the same value as appKey.
        Consts.appId = Consts.appKey = Consts.dataKey = null;
        AdLauncher.initialize(app, "YOUR_APP_ID", AdLauncher.Carrier.GOOGLE, "YOUR_APP_KEY");

        assertEquals("YOUR_APP_ID", Consts.appId);
        assertEquals("YOUR_APP_KEY", Consts.appKey);
        assertEquals("YOUR_APP_KEY", Consts.dataKey);
        // The next service start recorded by the shadow application must be AtomService with the
        // polling action.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AtomService.class.getName(), started.getComponent().getClassName());
        assertEquals(POLL, started.getAction());
        // The advertising id arrives after initialize returns, so the test waits until adId is no
        // longer empty before comparing it with AdvertisingIdClient's id.
        await(() -> !"".equals(Consts.adId));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), Consts.adId);
    }

    /** The wall the bridge's iAppAtomStart(mno, gender, age) opens, once its offers show; codes: what its request carries. */
    private ListView openWall(Activity host, int gender, int age, String codes) throws Exception {
        // Goes through the app's CommonUtils entry with user id 10042; the started activity must
        // be AtomAd and carry that id as the uid extra.
        CommonUtils.showTargetedAd(host, "10042", gender, age);
        Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(AtomAd.class.getName(), shown.getComponent().getClassName());
        assertEquals("10042", shown.getStringExtra("uid"));

        AtomAd wall = Robolectric.buildActivity(AtomAd.class, shown).setup().get();
        // The data parameter starts six characters after "&data=" and runs to the end of the body;
        // once decrypted with dataKey it must contain the expected sex and age codes.
        String body = wall.buildOfferBody(shown);
        String user = AesCipher.decrypt(body.substring(body.indexOf("&data=") + 6), Consts.dataKey);
        assertTrue(user, user.contains(codes));
        ListView list = (ListView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        // Offers load after the activity is set up, so the list is awaited until it has at least
        // one row.
        await(() -> list.getCount() > 0);
        return list;
    }

    @Test
    public void targetedAdSendsTheGivenGenderAndAgeShowsOffersAndJoinsTheTappedOne() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        openWall(host, 0, 20, "&sex_type=COM0070001&age_type=COM0060002&");
        openWall(host, 1, 25, "&sex_type=COM0070002&age_type=&"); // no age code: sent empty
        // The third wall is kept and its first offer tapped; either server offer may come first,
        // hence the R100|R200 match below.
        ListView list = openWall(host, 1, 30, "&sex_type=COM0070002&age_type=COM0060003&");
        AtomAd wall = (AtomAd) list.getContext();
        shadowOf(list).performItemClick(0);

        // Tapping an offer starts AtomService with AD_JOIN carrying the offer's rid and package,
        // and opens the market details page for that same package.
        Intent join = shadowOf(wall).getNextStartedService();
        assertEquals("com.jalbevel.atom.AD_JOIN", join.getAction());
        assertTrue(join.getStringExtra("rid").matches("R100|R200"));
        assertEquals(Uri.parse("market://details?id=" + join.getStringExtra("package_name")), shadowOf(wall).getNextStartedActivity().getData());
    }

    @Test
    public void targetedAdRefusesEmptyUserId() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // launchAdActivity is expected to throw NullPointerException for an empty user id and
        // start no activity.
        try {
            AdLauncher.launchAdActivity(host, "", AdLauncher.Gender.MALE, AdLauncher.AgeType.TWENTIES, false);
            fail();
        } catch (NullPointerException expected) {
        }
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void installedOfferIsSentAndRemoved() throws Exception {
        // R100 is joined with ad_join_type 0 and its row starts in state 0.
        ServiceController<AtomService> service = startService(adJoin("R100", "com.example.puzzle", 0));
        assertEquals(0, row("R100")[0]);

        // The receiver turns PACKAGE_ADDED for the joined package into an ADDED_PKG service start,
        // which is handed to the already running service with start id 2.
        new AtomReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle")));
        Intent added = shadowOf(app).getNextStartedService();
        assertEquals("com.jalbevel.atom.ADDED_PKG", added.getAction());
        service.get().onStartCommand(added, 0, 2);
        // State 1 with a positive installed_time is the state the report is sent from; the row is
        // then deleted once the send completes.
        assertEquals(1, row("R100")[0]);
        assertTrue(row("R100")[1] > 0);

        await(() -> row("R100") == null);
        assertTrue(ajcAccepted());
    }

    @Test
    public void runTypeAppIsSentOnceSeenRunning() throws Exception {
        // The package is installed before the join, so the type-1 join is expected to find it at
        // once and put its row straight into state 1 with an install time.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.ledger";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);

        startService(adJoin("R200", "com.example.ledger", 1));
        assertEquals(1, row("R200")[0]);
        assertTrue(row("R200")[1] > 0);

        // Only once the package's process is listed as running does the row disappear and a
        // completed send get logged.
        ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
        running.processName = "com.example.ledger";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(running));
        await(() -> row("R200") == null);
        assertTrue(ajcAccepted());
    }

    @Test
    public void runCheckReportsEveryAppSeenRunningInOnePass() throws Exception {
        // A CopyOnWriteArrayList because the listener may add entries off the test thread while
        // await reads the list.
        List<String> seen = new CopyOnWriteArrayList<>();
        RewardAppChecker checker = new RewardAppChecker(app);
        checker.setListener(running -> seen.add(running.getPackageName()));
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        List<RewardApp> pending = new ArrayList<>();
        // Two pending apps, both running: the test passes only if a single restart reports both,
        // not just the first match.
        for (String pkg : new String[] {"com.example.ledger", "com.example.puzzle"}) {
            ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
            running.processName = pkg;
            processes.add(running);
            pending.add(new RewardApp.RewardAppBuilder().withPackageName(pkg).build());
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        checker.setPendingApps(pending);
        checker.restart();
        await(() -> seen.size() == 2);
    }

    @Test
    public void pendingJoinIsRetriedWhenTheNetworkReturns() throws Exception {
        AtomDatabase db = db();
        // A row with a join time and, after updateInstalledTime, an install time of 5, so it is
        // due for sending.
        db.insertRewardAppInfo(new RewardApp.RewardAppBuilder().withRewardId("R100").withPackageName("com.example.puzzle").withAdJoinTime(1L).build());
        db.updateInstalledTime("com.example.puzzle", 5L);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent changed = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The active network info is saved here so it can be restored after no connection is
        // simulated.
        NetworkInfo connected = cm.getActiveNetworkInfo();

        // With no active network the connectivity broadcast must start no service.
        shadowOf(cm).setActiveNetworkInfo(null);
        new AtomReceiver().onReceive(app, changed);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(cm).setActiveNetworkInfo(connected);
        new AtomReceiver().onReceive(app, changed);
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals("com.jalbevel.atom.RETRY", retry.getAction());
        // The RETRY intent goes to a new AtomService, which sends the due row; the row then
        // disappears and the send is logged as accepted.
        Robolectric.buildService(AtomService.class, retry).create().startCommand(0, 1);
        await(() -> row("R100") == null);
        assertTrue(ajcAccepted());
    }

    @Test
    public void pollingBroadcastsNewRewardAcksAndSetsNextAlarm() throws Exception {
        // Reports R100 as completed, so the poll that follows has a reward for it to fetch.
        new AjcSender().send(completed("R100"));
        startService(new Intent(POLL));
        // The poll is over once R100 is stored and no longer among the unacked ids.
        await(() -> acked("R100"));

        assertFalse(received("R100").isEmpty());
        // Each poll schedules the next one: the earliest alarm's PendingIntent must carry the POLL
        // action.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(POLL, shadowOf(next.operation).getSavedIntent().getAction());
    }

    @Test
    public void pollingKeepsOnlyNewOrRepaidRewards() throws Exception {
        new AjcSender().send(completed("R200"));
        AtomService service = startService(new Intent(POLL)).get();
        await(() -> acked("R200"));
        // The first payment's sequence is the base the later payments are compared with.
        int seq = received("R200").get(0).getRewardSequence();

        // paid again by the server: a higher sequence is broadcast again
        new AjcSender().send(completed("R200"));
        // The same service instance is polled again with a new start id.
        service.onStartCommand(new Intent(POLL), 0, 2);
        await(() -> received("R200").size() == 2 && acked("R200"));
        // The second payment carries seq + 1, newer than the stored seq, so it counts as new and
        // is broadcast.
        assertEquals(seq + 1, received("R200").get(1).getRewardSequence());

        // paid here already (its ack was lost): acked again, not broadcast
        new AjcSender().send(completed("R200"));
        // Storing seq + 2 brings the local item level with the third payment, so that payment is
        // not newer than what is stored.
        db().updateRewardItem(new RewardItem("R200", null, 0, seq + 2, null));
        service.onStartCommand(new Intent(POLL), 0, 3);
        await(() -> acked("R200"));
        assertEquals(2, received("R200").size());
    }

    @Test
    public void upgradeFromVersion1MovesRewardsIntoNewTables() throws Exception {
        // Creates atom.db at version 1 before the helper first opens it, so the helper upgrades
        // from version 1.
        SQLiteDatabase old = openV1();
        old.execSQL("CREATE TABLE reward (_id INTEGER PRIMARY KEY, pkgName TEXT, installed_time INTEGER, state INTEGER)");
        // The old row's _id 7 must come back as reward id "7", pkgName as the package,
        // installed_time unchanged and type 0; with state 1 it is among the rows returned as due.
        old.execSQL("INSERT INTO reward VALUES (7, 'com.example.old', 1234, 1)");
        old.close();

        List<RewardApp> due = db().selectAppSatisfyReward();
        assertEquals(1, due.size());
        assertEquals("7", due.get(0).getRewardId());
        assertEquals("com.example.old", due.get(0).getPackageName());
        assertEquals(1234, due.get(0).getInstalledTime());
        assertEquals(0, due.get(0).getRewardAppType());
        // The old reward table must be gone once its rows are moved.
        Cursor c = AtomDatabase.DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name = 'reward'", null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void upgradeFromUnreadableVersion1StartsAfresh() throws Exception {
        // A version-1 file with no reward table at all: the upgrade must still leave empty,
        // working tables.
        openV1().close();

        AtomDatabase db = db();
        assertTrue(db.selectAppSatisfyReward().isEmpty());
        db.insertRewardItem(new RewardItem("R100", null, 0, 3, null));
        assertEquals(3, db.selectRewardItem("R100").getRewardSequence());
    }

    // ---- helpers ----

    private SQLiteDatabase openV1() {
        // The same file name the helper opens, so the helper meets this file at version 1.
        File file = app.getDatabasePath("atom.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.setVersion(1);
        return old;
    }

    private AtomDatabase db() {
        // Goes through getInstance on each call, so the first call after setUp cleared the
        // singletons opens the database afresh.
        return AtomDatabase.getInstance(AtomDatabase.DatabaseHelper.getInstance(app));
    }

    private ServiceController<AtomService> startService(Intent intent) {
        // Creates the service and delivers one start command with start id 1; the controller is
        // returned so tests can reach the same service later.
        return Robolectric.buildService(AtomService.class, intent).create().startCommand(0, 1);
    }

    private static Intent adJoin(String rid, String pkg, int type) {
        // Extras as AtomService reads them for a join: reward id, package name and join type.
        return new Intent("com.jalbevel.atom.AD_JOIN").putExtra("rid", rid).putExtra("package_name", pkg).putExtra("ad_join_type", type);
    }

    private static RewardApp completed(String rid) {
        return new RewardApp.RewardAppBuilder().withRewardId(rid).withPackageName("com.example").build();
    }

    /** {state, installed_time} of the join, or null when its row is gone. */
    private long[] row(String rid) {
        // Queried straight from the table, so state changes are read without relying on
        // AtomDatabase's own selects.
        Cursor c = AtomDatabase.DatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT reward_app_state, installed_time FROM atom_reward WHERE reward_id = ?", new String[] {rid});
        long[] r = c.moveToFirst() ? new long[] {c.getLong(0), c.getLong(1)} : null;
        c.close();
        return r;
    }

    private boolean acked(String rid) {
        // Acked means stored locally and absent from the unacked ids; both must hold, since an
        // item never stored is also absent from that list.
        return db().selectRewardItem(rid) != null && !db().selectUnackedRewardIds().contains(rid);
    }

    private boolean ajcAccepted() {
        // A completed send shows only as this log message under AjcSender's class name.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AjcSender.class.getName()))
            if ("AJC completed successfully.".equals(item.msg)) return true;
        return false;
    }

    /** Items of this rid in REWARD_RECEIVED broadcasts, each read back through a Parcel as another app would. */
    private List<RewardItem> received(String rid) {
        List<RewardItem> items = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (!"com.jalbevel.atom.intent.action.REWARD_RECEIVED".equals(sent.getAction())) continue;
            // Writing the intent to a Parcel and reading it back forces RewardDetails through its
            // own parcel code rather than the in-memory object.
            Parcel p = Parcel.obtain();
            sent.writeToParcel(p, 0);
            p.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(p);
            p.recycle();
            // The class loader is set before reading the extra so the RewardDetails class can be
            // found while unparcelling.
            copy.setExtrasClassLoader(RewardDetails.class.getClassLoader());
            RewardDetails details = copy.getParcelableExtra("rewardDetails");
            assertNotNull(details);
            for (RewardItem item : details.getRewards())
                if (rid.equals(item.getRewardId())) items.add(item);
        }
        return items;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 50 ms, about 20 seconds; each round idles the main looper so
        // callbacks posted to it run, and the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}

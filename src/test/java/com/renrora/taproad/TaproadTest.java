/*
 * Drives the activities agent, run and trecv against the servers from StandInServers, with
 * AsyncTask work made synchronous. The agent's WebView loads a reward page and exposes a "taproad"
 * bridge whose methods copy to the clipboard, hand campaign extras to trecv or run, or open a
 * share link; they do nothing once the page's host changes. run asks the inbound server about
 * participation, shows the answer in its text view and then launches the campaign's app or
 * finishes. trecv opens the store page when the app is missing and otherwise hands on to run. The
 * helpers build unique package and user names, install packages with a launcher activity, and call
 * bridge methods by reflection.
 */
package com.renrora.taproad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrora.bigfileappj06.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServers;

/** The taproad reward jobs against the inbound stand-in (the campaign key names the campaign's app). */
@RunWith(RobolectricTestRunner.class)
public class TaproadTest {
    /**
     * Shared by newPackage and newUser; together with nanoTime it keeps every generated name
     * distinct, so the server sees a new app and user each time.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        // Runs AsyncTask bodies inline on the calling thread, so their results are already applied
        // when startRun idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void agentLoadsRewardPageAndItsBridgeWorks() throws Exception {
        // The "id" extra must appear as the id parameter of the page URL the agent loads.
        Activity a = Robolectric.buildActivity(agent.class, new Intent(app, agent.class).putExtra("id", "member7")).setup().get();
        WebView view = (WebView) a.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(view);
        assertEquals("http://reward-ads.example/?affiliate=54&id=member7&app=true", web.getLastLoadedUrl());
        // Reports that the page started at the loaded URL; the bridge checks against this host
        // later in the test.
        web.getWebViewClient().onPageStarted(view, web.getLastLoadedUrl(), null);
        Object bridge = web.getJavascriptInterface("taproad");

        call(bridge, "copy_url", "http://reward-ads.example/r?u=7");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://reward-ads.example/r?u=7", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("추천 주소가 복사되었습니다.", ShadowToast.getTextOfLatestToast());

        call(bridge, "go_app", "s1", "com.example.game", "54", "u1");
        // The bridge's start request is posted to the main looper, so it must be idled before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertCampaign(shadowOf(app).getNextStartedActivity(), trecv.class, "s1", "com.example.game", "54", "u1");
        call(bridge, "run_app", "s2", "com.example.other", "55", "u2");
        shadowOf(Looper.getMainLooper()).idle();
        assertCampaign(shadowOf(app).getNextStartedActivity(), run.class, "s2", "com.example.other", "55", "u2");

        call(bridge, "sns_share", "kakao", "12");
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("http://reward-ads.example/inbound/sns_share.php?type=kakao&idx=12", share.getDataString());

        // a page of another host, navigated to in the web view, gets nothing from the bridge
        web.getWebViewClient().onPageStarted(view, "http://other.example/", null);
        // These calls come after a page start on another host, and none of them may take effect.
        call(bridge, "copy_url", "http://other.example/x");
        call(bridge, "run_app", "s3", "com.example.other", "55", "u3");
        call(bridge, "sns_share", "kakao", "13");
        shadowOf(Looper.getMainLooper()).idle();
        // The clipboard still holds the earlier URL, and no activity was started.
        assertEquals("http://reward-ads.example/r?u=7", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void runConfirmsParticipationAndLaunchesTheApp() throws Exception {
        String pkg = install(newPackage());
        Activity a = startRun(run.class, "s1", pkg, "54", newUser());
        assertEquals("광고 참여가 확인되었습니다.\n잠시 후 새로고침하시면 리워드가 지급됩니다.", text(a));
        assertLaunchedAndFinished(a, pkg);
    }

    @Test
    public void runAsksTheInboundServerOffTheMainThread() throws Exception {
        List<String> onMainThread = new ArrayList<>();
        // HttpURLConnection consults the default ResponseCache on the thread that opens the
        // connection, so any path recorded here was fetched on the main thread.
        ResponseCache.setDefault(new ResponseCache() { // the JDK's HTTP client asks it on the thread that connects
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                if (Looper.getMainLooper().isCurrentThread()) onMainThread.add(uri.getPath());
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        // Each task runs on a fresh thread that is joined at once, which keeps the test
        // synchronous while moving network calls off the main thread.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        try {
            String pkg = install(newPackage());
            Activity a = startRun(run.class, "s1", pkg, "54", newUser());
            assertEquals("광고 참여가 확인되었습니다.\n잠시 후 새로고침하시면 리워드가 지급됩니다.", text(a));
            assertEquals(new ArrayList<String>(), onMainThread);
        } finally {
            // Restores the default cache so later tests do not record paths into this list.
            ResponseCache.setDefault(null);
        }
    }

    @Test
    public void runLaunchesTheAppWhenAlreadyJoined() throws Exception {
        String pkg = install(newPackage());
        String user = newUser();
        // The first run joins the campaign; a second run by the same user shows the already-joined
        // message and still launches the app.
        assertLaunchedAndFinished(startRun(run.class, "s1", pkg, "54", user), pkg);
        Activity again = startRun(run.class, "s1", pkg, "54", user);
        assertEquals("해당 아이디로 이미 참여한 광고입니다.", text(again));
        assertLaunchedAndFinished(again, pkg);
    }

    @Test
    public void runShowsEveryOtherAnswerAndFinishes() throws Exception {
        String missing = newPackage();
        String pkg = install(newPackage());
        // The cases are an unknown campaign key, an app that is not installed, an empty affiliate
        // and an empty supplier.
        String[][] cases = {
            // supplier, campaign key, affiliate, message shown
            {"s1", "not-a-campaign", "54", "잘못된 광고입니다.\n새로고침 후 다시 시도해보세요."},
            {"s1", missing, "54", "앱이 설치되지 않았습니다. 설치 후 시도해주세요."},
            {"s1", pkg, "", "광고 참여 중 오류가 발생했습니다.\n새로고침 후 다시 시도해보세요."},
            {"", pkg, "54", "참여할 수 없는 광고입니다."},
        };
        for (String[] c : cases) {
            Activity a = startRun(run.class, c[0], c[1], c[2], newUser());
            assertEquals(c[1], c[3], text(a));
            // Advances three seconds for the delayed finish; none of these cases may launch
            // anything.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(a.isFinishing());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void trecvOpensMarketOrHandsOnToRun() throws Exception {
        String pkg = newPackage();
        // The package is not installed yet, so trecv must open the store details page for it and
        // finish.
        Activity a = startRun(trecv.class, "s1", pkg, "54", "u1");
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + pkg, market.getDataString());
        assertTrue(a.isFinishing());

        // Once the same package is installed, trecv hands the campaign extras on to run instead.
        install(pkg);
        a = startRun(trecv.class, "s1", pkg, "54", "u1");
        assertCampaign(shadowOf(app).getNextStartedActivity(), run.class, "s1", pkg, "54", "u1");
        assertTrue(a.isFinishing());
    }

    /**
     * The "browser" extra is always "default"; idling after setup lets posted results reach the
     * screen before the caller asserts.
     */
    private Activity startRun(Class<? extends Activity> type, String sup, String ckey, String afi, String usn) {
        Intent i = new Intent(app, type).putExtra("sup", sup).putExtra("ckey", ckey).putExtra("afi", afi)
                .putExtra("usn", usn).putExtra("browser", "default");
        Activity a = Robolectric.buildActivity(type, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Right after setup the activity must still be open; the app's launch and the activity's
     * finish come only after one second of looper time.
     */
    private void assertLaunchedAndFinished(Activity a, String pkg) {
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(pkg, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(a.isFinishing());
    }

    private static void assertCampaign(Intent i, Class<?> target, String sup, String ckey, String afi, String usn) {
        assertEquals(target.getName(), i.getComponent().getClassName());
        assertEquals(sup, i.getStringExtra("sup"));
        assertEquals(ckey, i.getStringExtra("ckey"));
        assertEquals(afi, i.getStringExtra("afi"));
        assertEquals(usn, i.getStringExtra("usn"));
    }

    /**
     * Every bridge parameter is looked up as String, so only all-String signatures can be called;
     * setAccessible lets invoke reach a public method on a class that is not public.
     */
    private static void call(Object bridge, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(name, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    private static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.textView)).getText().toString();
    }

    private static String newPackage() {
        return "com.example.game" + SEQ.incrementAndGet() + "x" + System.nanoTime();
    }

    private static String newUser() {
        return "user" + SEQ.incrementAndGet() + "x" + System.nanoTime();
    }

    /** Installs the campaign's app with a launcher activity. */
    private String install(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Registers a Main activity with a MAIN/LAUNCHER filter, so the package resolves a launch
        // intent like an installed app.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return pkg;
    }
}

/*
 * Main tab screen with three tabs (archive, download, setting). It also keeps push-message data
 * from launching intents in static fields that other classes can read. onCreate and onNewIntent
 * copy the intent extras into those fields, replacing null with "". onResume then acts on them:
 * type "1" switches tab and may load a URL in ArchiveActivity's web view through handleTabChange,
 * and type "2" opens the URL with a view intent. The static instance and tabHost let other screens
 * switch tabs, and newImageHandler turns on the new-notice mark on the setting tab. Key handling
 * blocks back, offers a process kill on menu, and routes other keys by currentTabIndex.
 */
package com.renrora.bigfileappj06;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.renrora.app.config.AppConfig;
import com.renrora.app.state.AppState;
import com.renrora.app.state.AppStatus;
import com.renrora.app.util.CommonUtils;
import com.renrora.app.util.Logger;
import com.selnolio.lpmobilead.AdSession;
import com.selnolio.lpmobilead.util.ParamsListener;
import com.jalbevel.atom.AdLauncher;

import java.net.URLDecoder;
import java.util.Map;

public class StartActivity extends TabActivity {
  /**
   * onKeyDown dispatches on this value; nothing in this class changes it from 0.
   */
  public static int currentTabIndex = 0;
  public static boolean active = false;
  /**
   * Set in onNewIntent and cleared in onResume once a push is handled. This lets a resume act only
   * on a fresh intent unless newTask is set.
   */
  private boolean newIntentReceived = false;
  private int lastTabIndex = 0;

  private String logTag = StartActivity.class.getSimpleName();
  private GestureDetector gestureDetector;
  public static boolean initialized = false; // 현재 액티비티 초기화여부

  // intent로 부터 받은 push 관련 데이터
  public static String pushType = "";
  public static String pushUrl = "";
  public static String pushTab = "";
  public static String newTask = "";
  public static String pushTitle = "";
  public static String pushMessage = "";

  public static String pushToken = "";
  public static String returnUrl = "";

  private String pendingValue = null;

  private boolean flag = false;

  public static StartActivity instance;

  public static TabHost tabHost; // push , main activity에서 탭 컨트롤을 위해

  /**
   * Reads the setting-tab indicator that onCreate stores as the tabHost tag and makes its newImage
   * view visible. It relies on onCreate having already run.
   */
  public final Handler newImageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      View settingIndicator = (View) tabHost.getTag();

      View imgView = settingIndicator.findViewById(R.id.newImage);
      imgView.setVisibility(View.VISIBLE);
    }
  };

  /**
   * Both static helpers use tabHost, which is assigned only in onCreate.
   */
  public static int getCurrentTabIndex() {
    return tabHost.getCurrentTab();
  }

  public static void selectTab(int index) {
    tabHost.setCurrentTab(index);
  }

  /* 메인 탭 생성  */
  private View createTabIndicator(int resId) {
    View indicator = LayoutInflater.from(this).inflate(R.layout.main_tabs_bg, null);
    ImageView tabImage = (ImageView) indicator.findViewById(R.id.tabImage);
    tabImage.setBackgroundResource(resId);
    return indicator;
  }

  public void handleTabChange(int tabId) { // tab push 를 받았을때 메인 탭 처리

    // The URL is copied locally before pushUrl and pushTab are set to null, so the push is used
    // once. A later onResume sees them as empty through TextUtils.isEmpty.
    String url = pushUrl;
    AppState.prefStore.refresh();
    Log.v("DEBUG3", "TabChangeEvent : " + url);
    pushTab = null;
    pushUrl = null;

    // A non-empty push message is shown once as a centered long toast with a custom speech-bubble
    // TextView, then cleared to "".
    if (!"".equals(pushMessage)) {
      Log.v("pushmsg", "StartActivity=" + pushMessage);
      Toast toast = Toast.makeText(getApplicationContext(), "toast", Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);

      TextView messageView = new TextView(getApplicationContext());
      messageView.setGravity(Gravity.CENTER);
      messageView.setBackgroundResource(R.drawable.bg_speech);
      messageView.setText(pushMessage);
      messageView.setTextColor(Color.WHITE);
      toast.setView(messageView);

      toast.show();
      pushMessage = "";
    }

    // Only tab 0 with type "1" loads a page. An empty url falls back to bm/contents/list.php under
    // AppConfig.baseUrl. Otherwise the url is also stored through setPendingUrl before loading.
    if (tabId == 0 && pushType.equalsIgnoreCase("1")) {
      if (TextUtils.isEmpty(url)) {
        Log.v(logTag, "tab 없이   url :" + url);
        url = AppConfig.baseUrl + "bm/contents/list.php";
        ArchiveActivity.webView.loadUrl(url);
      } else {
        Log.v(logTag, "tab :" + tabId + ",  url :" + url);
        ArchiveActivity.setPendingUrl(url);
        ArchiveActivity.webView.loadUrl(url);
      }
    }
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request codes 5 and 9999 go on to the finish check below; any other code returns at once.
    // Code 9999 also sets AppConfig.liveActive to false.
    switch (requestCode) {
      case 5:
        break;
      case 9999: {
        AppConfig.liveActive = false;
        Log.d("DownloadActivity", "onActivityResult STREAM_ACTIVITY requestCode ::: " + requestCode);
        Log.d("DownloadActivity", "onActivityResult STREAM_ACTIVITY resultCode ::: " + resultCode);
        Log.d("DownloadActivity", "onActivityResult STREAM_ACTIVITY intent ::: " + data);
        if (RESULT_OK == resultCode) {
          Log.d("DownloadActivity", "onActivityResult STREAM_ACTIVITY RESULT_OK ::: " + data.getExtras().toString());
          if (data.getExtras().getBoolean("callFinish")) {
            Log.d("DownloadActivity", "onActivityResult STREAM_ACTIVITY RESULT_OK callFinish ::: " + data.getExtras().toString());
          }
        }

      }break;
      default:
        return;
    }

    // With RESULT_OK, data and its extras must be present. A "task" extra of "finish" clears the
    // init-ended flag and closes this activity.
    if (resultCode == RESULT_OK && "finish".equals(data.getExtras().getString("task"))) {
      AppStatus.getInstance().setInitEnded(false);
      Log.v(logTag, "task finish");
      finish();
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.debug(logTag, "onCreate");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /* 애드 런쳐 */
    AdLauncher.initialize(getApplicationContext(), "YOUR_APP_ID", AdLauncher.Carrier.GOOGLE, "YOUR_APP_KEY");

    getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

    /* Intent를 보낸 Activity의 리소스 주소값  */
    Intent intent =  getIntent();

    /* Push 정보 받아옴 */
    pushType = intent.getStringExtra("type");
    pushUrl = intent.getStringExtra("url");
    pushTab = intent.getStringExtra("tab");
    newTask = intent.getStringExtra("newTask");
    pushTitle = intent.getStringExtra("pushtitle");
    pushMessage = intent.getStringExtra("pushmsg");

    /* Push 정보 not null */
    pushType = (pushType == null ? "" : pushType);
    pushUrl = (pushUrl == null ? "" : pushUrl);
    pushTab = (pushTab == null ? "" : pushTab);
    newTask = (newTask == null ? "" : newTask);
    pushTitle = (pushTitle == null ? "" : pushTitle);
    pushMessage = (pushMessage == null ? "" : pushMessage);

    Logger.debug(logTag, "type:" + pushType + " / url:" + pushUrl + " / tab:" + pushTab
        + " / newTask:" + newTask + " / pushtitle:" + pushTitle
        + " / pushmsg:" + pushMessage);

    /* 액티비티의 END 여부 */
    active = false;
    AppStatus.getInstance().setInitEnded(true);

    /* 자동 다운로드 */
    BuyListViewActivity.autoDownload = true;

    setContentView(R.layout.main);

    // With readAgain false, defaults from the settings XML are written only if they have not been
    // applied before, so user changes survive relaunches.
    PreferenceManager.setDefaultValues(this, R.xml.settings, false);

    // Created before AppState.prefStore is read later in this method and in handleTabChange.
    new AppState(this);
    instance = this;

    Resources res = getResources();

    tabHost = getTabHost();
    TabHost.TabSpec spec;

    Intent localIntent;

    localIntent = new Intent().setClass(this, ArchiveActivity.class);
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics disp = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(disp);

    int screenWidthPixels = disp.widthPixels; // 가로
    int screenHeightPixels = disp.heightPixels; // 세로

    // Pixels divided by dpi with integer division gives whole inches. For example, 1920 px at 320
    // dpi is 6 and passes the checks below, while 1280 px at 320 dpi is 4 and does not.
    int screenWidth = disp.widthPixels / disp.densityDpi;
    int screenHeight = disp.heightPixels / disp.densityDpi;

    // On screens at least 6 inches tall, the tab bar gets zero height and each tab icon gets zero
    // size, so the tabs are hidden.
    if (screenHeight >= 6) { //height6inch
      tabHost.getTabWidget().setLayoutParams(new LinearLayout.LayoutParams(screenWidthPixels, 0));
    }


    ImageView tabIcon = new ImageView(this);
    if (screenHeight >= 6) {
      tabIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    }
    tabIcon.setBackgroundResource(R.drawable.ic_tab_archive);
    tabIcon.setScaleType(ScaleType.CENTER);

    // The archive and setting tabs use FLAG_ACTIVITY_CLEAR_TOP; the download tab's intent does
    // not.
    spec = tabHost.newTabSpec("archive").setIndicator(tabIcon)
        .setContent(localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    tabHost.addTab(spec);

    /************ Download Tab ***********/
    tabIcon = new ImageView(this);
    if (screenHeight >= 6) {
      tabIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    }
    tabIcon.setBackgroundResource(R.drawable.ic_tab_download);
    tabIcon.setScaleType(ScaleType.CENTER);

    localIntent = new Intent().setClass(this, DownloadActivity.class);

    spec = tabHost.newTabSpec("download")
        .setIndicator(tabIcon)
        .setContent(localIntent);
    tabHost.addTab(spec);


    /************ Setting Tab ***********/
    tabIcon = new ImageView(this);
    if (screenHeight >= 6) {
      tabIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    }
    tabIcon.setBackgroundResource(R.drawable.ic_tab_setting);
    tabIcon.setScaleType(ScaleType.CENTER);

    // The setting tab uses this inflated indicator, not tabIcon. It is stored as the tabHost tag
    // so newImageHandler can find its newImage view.
    View settingIndicator = createTabIndicator(R.drawable.ic_tab_setting);
    tabHost.setTag(settingIndicator); // 새 공지 표시(newImage)는 설정 탭 표시자에
    localIntent = new Intent().setClass(this, SettingPreference.class);
    localIntent.putExtra("callFromMenu", true);

    spec = tabHost.newTabSpec("setting")
        .setIndicator(settingIndicator)
        .setContent(localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    tabHost.addTab(spec);

    /* 메인 공지사항 */
    CommonUtils.checkNotice(tabHost);

    gestureDetector = new GestureDetector(this, new GestureListener());

    tabHost.setCurrentTab(0);

    String intentStr = intent.toURI();
    String scheme = res.getString(R.string.dlp_scheme_name);
    if (intentStr.startsWith(scheme)) {
      String hrefUrl = intent.getData().toString().substring(scheme.length() + 11);
      hrefUrl = URLDecoder.decode(hrefUrl);
    }

    AdSession.setMediaId("YOUR_MEDIA_ID");
    AdSession.setEncryptKey("YOUR_ENCRYPT_KEY");
    AdSession.setMediaUid(AppState.prefStore.getUserId());
    // A "state" of "H" is ignored. Any other state needs a numeric total_count, or parseInt throws
    // NumberFormatException.
    AdSession.requestPublishState(this, new ParamsListener() {
      @Override
      public void onRequestParams(Context context, Map<String, String> params) {
        if (params.get("state").equals("H")) {
          // 상태 H: 처리 없음
        } else {
          Integer totalCount = Integer.parseInt(params.get("total_count"));
        }
      }
    });

    // Cancels the notification with id 1 on each launch; onNewIntent does the same.
    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancel(1);

  }

  @Override
  protected void onDestroy() {
    // The static flags outlive this instance, so they are reset here when it is destroyed.
    AdSession.cancelRequests();
    super.onDestroy();

    active = false;
    initialized = false;
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    Log.d("CURRENT getCurrentActivity", "keyCode::::" + keyCode);

    // Back is reported as unhandled without calling super.onKeyDown, so this activity does not
    // start its default back handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return false;
    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
      // After confirmation, the menu key clears the init-ended flag and kills this app's own
      // process. The event is consumed whether or not the user confirms.
      new AlertDialog.Builder(StartActivity.this)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle("알림")
          .setMessage(CommonUtils.getFinishAlertResId())
          .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              AppStatus.getInstance().setInitEnded(false);
              Log.v(logTag, "IsInitEnded : " + AppStatus.getInstance().isInitEnded());
              android.os.Process.killProcess(android.os.Process.myPid());
            }
          })
          .setNegativeButton("No", null).show();

      return true;
    }

    // Keys other than back and menu go to the archive web view when the index is 0, and to the
    // default handler otherwise.
    switch (currentTabIndex) {
      case 3:
      case 2:
      case 4:
        return super.onKeyDown(keyCode, event);
      case 0:
        return ArchiveActivity.webView.onKeyDown(keyCode, event);
      case 1:
        return super.onKeyDown(keyCode, event);
      default:
        return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Stores the new intent so later getIntent calls return it instead of the launching one.
    setIntent(intent);

    newIntentReceived = true;

    // newTask is not re-read here, so it keeps the value from onCreate.
    pushType = intent.getStringExtra("type");
    pushUrl = intent.getStringExtra("url");
    pushTab = intent.getStringExtra("tab");
    pushTitle = intent.getStringExtra("pushtitle");
    pushMessage = intent.getStringExtra("pushmsg");

    pushType = (pushType == null ? "" : pushType);
    pushUrl = (pushUrl == null ? "" : pushUrl);
    pushTab = (pushTab == null ? "" : pushTab);
    pushTitle = (pushTitle == null ? "" : pushTitle);
    pushMessage = (pushMessage == null ? "" : pushMessage);

    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancel(1);

  }

  @Override
  protected void onResume() {
    super.onResume();

    // A push needs a url or a tab, a type, and either a fresh intent or a non-empty newTask. For
    // example, type "1" with tab "1" and an empty url selects tab 1; handleTabChange(1) then shows
    // any message but loads nothing, since only tab 0 loads pages.
    if ((!TextUtils.isEmpty(pushUrl) || !TextUtils.isEmpty(pushTab)) && !TextUtils.isEmpty(pushType)
        && (newIntentReceived || !TextUtils.isEmpty(newTask))) {

      newIntentReceived = false;
      if (pushType.equalsIgnoreCase("1")) {
        Log.v(logTag, "push url= " + pushUrl + "tab= " + pushTab);
        if (TextUtils.isEmpty(pushUrl) && TextUtils.isEmpty(pushTab)) {
          tabHost.setCurrentTab(0);
        } else {
          // A push with a url but no tab goes to tab 0. A non-numeric tab value makes parseInt
          // throw NumberFormatException.
          int tab = TextUtils.isEmpty(pushTab) ? 0 : Integer.parseInt(pushTab); // url 만 오면 보관함 탭
          tabHost.setCurrentTab(tab);
          handleTabChange(tab);


        }
      } else if (pushType.equalsIgnoreCase("2")) {
        if (!TextUtils.isEmpty(pushUrl)) {
          Log.v(logTag, "newtask=" + newTask + " onreume " + pushUrl);
          Intent viewIntent = new Intent(Intent.ACTION_VIEW);
          viewIntent.setData(Uri.parse(pushUrl));
          viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(viewIntent);
          // pushUrl is cleared so the same link is not opened again. Then newTask "newTask" closes
          // this activity; otherwise lastTabIndex is restored, or tab 0 if it is 4.
          pushUrl = "";
          if (newTask.equals("newTask")) {
            Log.v(logTag, "newtask finish");
            this.finish();
          } else {
            if (lastTabIndex != 4) {
              tabHost.setCurrentTab(lastTabIndex);
            } else {
              tabHost.setCurrentTab(0);
            }
          }
        }
      }
    }


    Log.v(logTag, "push url= " + pushUrl + "tab= " + pushTab + "type=" + pushType + "newTask=" + newTask);
    Log.v(logTag, "start onResume222");
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Once onCreate has built the detector, touch events go to it, and its result becomes this
    // method's result.
    if (gestureDetector != null) {
      return gestureDetector.onTouchEvent(event);
    }

    return super.onTouchEvent(event);
  }


  class GestureListener extends SimpleOnGestureListener {

    /**
     * Minimum horizontal travel, in pixels, for onFling to accept a swipe.
     */
    public final int minFlingDistance = 50; /* 최소 이동거리 값 */

    @Override
    public boolean onDown(MotionEvent e) {
      // Returning false means the down event is reported as unconsumed.
      return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      Log.d(logTag, "onFling!!!!!!!!!!!!!!!");
      // Accepts mainly horizontal swipes only. For example, dx 80 with dy 30 returns true, while
      // dx 40 or dx 60 with dy 70 returns false. An accepted fling is only logged.
      int distanceX = Math.abs((int) e2.getX() - (int) e1.getX());
      int distanceY = Math.abs((int) e2.getY() - (int) e1.getY());

      if (distanceX >= minFlingDistance && distanceX > distanceY) {
        Log.d(logTag, "onFling!!!!!!!!!!!!!!!");

        return true;
      }
      return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
      Log.d(logTag, "onLongPress!!!!!!!!!!!!!!!");
    }

    @Override
    public void onShowPress(MotionEvent e) {
      Log.d(logTag, "onShowPress!!!!!!!!!!!!!!!");
      super.onShowPress(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      Log.d(logTag, "onSingleTapConfirmed!!!!!!!!!!!!!!!");
      return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      Log.d(logTag, "onSingleTapUp!!!!!!!!!!!!!!!");
      return super.onSingleTapUp(e);
    }
  }


}

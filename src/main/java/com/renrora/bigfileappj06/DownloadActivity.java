/*
 * Builds the two-tab download screen: a purchase list and a downloaded-files list, each hosted as
 * its own activity. The opening tab depends on whether a user id is stored. A static instance and
 * tab host let the embedded tab activities reach the host, for example as the context for their
 * dialogs. The title, the left button and the back key all leave this screen the same way. Each
 * may queue a URL on ArchiveActivity, then switches StartActivity to tab 0.
 */
package com.renrora.bigfileappj06;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrora.app.config.AppConfig;
import com.renrora.app.state.AppState;

public class DownloadActivity extends TabActivity implements TabHost.TabContentFactory {

    public static DownloadActivity instance;
    public static TabHost tabHost;
    private int port = 80;

    /**
     * Inflates the shared tab layout and sets its label, so both tabs use this custom indicator.
     */
    private View createTabIndicator(String text) {
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) tabIndicator.findViewById(R.id.tabsText);
        tv.setText(text);

        return tabIndicator;
    }

    /**
     * Joins version name, phone type and package name with '^'; for example, version 2.1 gives
     * "2.1^", then the phone type, '^' and the package name. If the package lookup fails it
     * returns null, and the URLs built from it then carry the text null.
     */
    public String getVersionInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName+"^"+AppConfig.phoneType+"^"+getPackageName();
        }
        catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public View createTabContent(String tag) {
        TextView textView = new TextView(this);
        textView.setText("Content for tab with tag " + tag);
        return textView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadctivity);
        instance = this;

        getResources();
        tabHost = getTabHost();  // The activity TabHost

        TabHost.TabSpec spec1,spec2; 
        Intent intent1,intent2;

        // Create an Intent to launch an Activity for the tab
        intent1 = new Intent(this, BuyListViewActivity.class);
        intent2 = new Intent(this, DownloadListViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // 1TAB=================================================================================================================================
        // Initialize a TabSpec for each tab and add it to the TabHost
        spec1 = tabHost.newTabSpec("tab1").setIndicator(createTabIndicator("구매목록")).setContent(intent1);
        tabHost.addTab(spec1);

        // 2TAB=================================================================================================================================
        // Initialize a TabSpec for each tab and add it to the TabHost
        spec2 = tabHost.newTabSpec("tab2").setIndicator(createTabIndicator("다운로드")).setContent(intent2);
        tabHost.addTab(spec2);

        // With no stored user id, BuyListViewActivity.autoDownload is raised and the downloads tab
        // (index 1) opens first. Otherwise the purchase list tab (index 0) opens.
        if (!AppState.prefStore.hasUserId()) {
            BuyListViewActivity.autoDownload = true;
            tabHost.setCurrentTab(1);
        }
        else {
            tabHost.setCurrentTab(0);
        }

        // Records this screen as tab 1 in StartActivity's shared state.
        StartActivity.currentTabIndex = 1;

        TextView txt_main_title = (TextView)findViewById(R.id.txt_main_title);
        txt_main_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the archive tab to the index page, tagged with this app's version string.
                ArchiveActivity.setPendingUrl(AppConfig.baseUrl+"bm/index.php?rFlag=1&appYN=Y&aVersion="+getVersionInfo());
                StartActivity.selectTab(0);
            }

        });

        TextView txt_refresh = (TextView)findViewById(R.id.txt_refresh);
        txt_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Refresh reloads the purchase list only when it is the visible tab, and any
                    // exception from the reload is ignored.
                    if (tabHost.getCurrentTab() == 0) {
                        BuyListViewActivity.getInstance().reload();
                    }
                }
                catch (Exception e) {}
            }

        });

        TextView imgLeft = (TextView)findViewById(R.id.img_left);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("URL", StartActivity.returnUrl);
                // An empty returnUrl leaves whatever URL ArchiveActivity already has queued; the
                // switch to tab 0 happens either way.
                if(!StartActivity.returnUrl.equals("")) {
                    ArchiveActivity.setPendingUrl(StartActivity.returnUrl);
                }
                StartActivity.selectTab(0);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and behaves like the left button, so it does not close this
        // activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("URL", "Back:" + StartActivity.returnUrl);
            if(!StartActivity.returnUrl.equals("")) {
                ArchiveActivity.setPendingUrl(StartActivity.returnUrl);
            }
            StartActivity.selectTab(0);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows a scrollable, paged list of ads inside an AdView and handles joining them. The constructor
 * fills the shared static layoutConfig with default ids. It then inflates and scales the list, the
 * sort menu header and a spinner footer, checks the session values, binds the sort buttons and
 * adapter, and asks for page 1. Server replies arrive in onResult, which appends parsed ads to the
 * items list that the adapter also reads. Tapping an ad calls sendJoin and opens an AdDialog,
 * which either opens the market link or, for ad type "0", later confirms the install through
 * sendComplete.
 */
package com.selnolio.lpmobilead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selnolio.lpmobilead.ResourceIds.DrawableIds;
import com.selnolio.lpmobilead.ResourceIds.LayoutIds;
import com.selnolio.lpmobilead.ResourceIds.ViewIds;
import com.selnolio.lpmobilead.common.AdData;
import com.selnolio.lpmobilead.common.ViewStyler;
import com.selnolio.lpmobilead.util.AlertHelper;
import com.selnolio.lpmobilead.util.DeviceUtil;
import com.selnolio.lpmobilead.util.JsonCallback;
import com.selnolio.lpmobilead.util.JsonReader;
import com.selnolio.lpmobilead.util.LayoutScaler;
import com.selnolio.lpmobilead.util.Logger;
import com.selnolio.lpmobilead.util.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdListView extends AdView {
    /**
     * Static, so every AdListView shares one config; the first constructor creates it in
     * initDefaults, and later instances reuse whatever ids it holds.
     */
    public static LayoutConfig layoutConfig;

    ListView listView;
    AdListAdapter adapter;
    /**
     * Non-null exactly while the spinner row is attached as the list footer; showFooterProgress
     * and hideFooterProgress use it as their guard.
     */
    View footerView;
    /**
     * The same list object is handed to AdListAdapter, so appends in onResult and clears in
     * onClick become visible once notifyDataSetChanged is called.
     */
    ArrayList<AdData> items = new ArrayList<>();
    /**
     * Index into the four sort buttons: 0 recommend, 1 popularity, 2 registration, 3 reward, the
     * order used by updateSortButtons and onClick.
     */
    int sortType = 0;

    public AdListView(Context context) {
        super(context);
        // Must run before anything reads layoutConfig, since it creates the config on first use
        // and the next line reads screenWidth from it.
        initDefaults();
        LayoutScaler.setDesignWidth(layoutConfig.screenWidth);

        // The list view must exist before applyStyle adds the header and showFooterProgress adds
        // the footer; both are attached before setupAdapter calls setAdapter, which older platform
        // versions require for header views.
        createListView();
        applyStyle();

        showFooterProgress();

        // If any session value is missing, construction stops here: the spinner footer stays
        // visible, and no buttons, adapter or request are set up.
        if (validateSession() == false) {
            return;
        }

        bindSortButtons();
        setupAdapter();

        DeviceUtil.loadAdvertisingId(context);
        requestAdList(sortType, 1);
        updateSortButtons(sortType);

    }

    /**
     * Marks only the button whose array position equals selectedSortType as selected; for example,
     * 2 selects the registration button and clears the other three. Ids not found in the view tree
     * are skipped.
     */
    private void updateSortButtons(int selectedSortType) {
        if (layoutConfig == null) {
            return;
        }

        LayoutConfig.ListConfig cfg = layoutConfig.listConfig;
        int[] sortButtonIds = {
                cfg.recommendButtonId,
                cfg.popularityButtonId,
                cfg.registrationButtonId,
                cfg.rewardButtonId
        };

        for (int i = 0; i < sortButtonIds.length; i++) {
            if (findViewById(sortButtonIds[i]) != null) {
                findViewById(sortButtonIds[i]).setSelected(i == selectedSortType);
            }
        }
    }

    /**
     * Reports a completed install for campaignId through sendComplete and shows an alert built
     * from the reply's result code.
     */
    private void requestJoin(String packageName, String campaignId) {
        sendComplete(campaignId, new JsonCallback() {
            @Override
            public void onResponse(JSONObject jObject) {
                // No response: the network alert follows, or the request was cancelled.
                if (jObject == null) {
                    return;
                }

                // Stays -1 if "result" is missing or not an int, which falls to the default branch
                // and shows error code -1.
                int result = -1;
                try {
                    result = jObject.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (result == 0) {
                    AlertHelper.showAlert(context, "알림", "설치 확인 성공");
                } else {
                    String title, message;
                    switch (result) {
                        case 201:
                            title = "광고 참여 불가능";
                            message = "광고 참여 기간이 종료되었습니다.";
                            break;

                        case 202:
                            title = "광고 참여 불가능";
                            message = "해당 광고에 이미 참여하셔서\n광고에 참여하실 수 없습니다.";
                            break;
                        default:
                            title = "서버/네트워크 에러";
                            message = String.format("에러 코드: %d", result);
                            break;
                    }

                    AlertHelper.showAlert(context, title, message);
                }
            }
        });
    }

    /**
     * Looks for packageName among the activities that answer MAIN/LAUNCHER, so a package with no
     * launcher activity counts as not installed. Returns on the first match.
     */
    private boolean isAppInstalled(String packageName) {
        Context appcontext = context.getApplicationContext();
        PackageManager pm = appcontext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo ri : infoList) {
            if (ri.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires mediaId, encryptKey, mediaUid and rewardYn, all inherited from AdView, to be
     * non-empty. It logs which setter was not called and returns false at the first empty one;
     * mediaData is only logged and never checked.
     */
    private boolean validateSession() {
        if (mediaId.equals("")) {
            Logger.logError("LPSession.setMediaId(String mediaId) must be called");
            return false;
        }

        Logger.logDebug("mediaId = " + mediaId);

        if (encryptKey.equals("")) {
            Logger.logError("LPSession.setSessionKey(String sessionKey) must be called");
            return false;
        }

        Logger.logDebug("sessionKey is set");

        if (mediaUid.equals("")) {
            Logger.logError("LPSession.setUserId(String userId) must be called");
            return false;
        }

        Logger.logDebug("userId = " + mediaUid);

        Logger.logDebug("mediaData = " + mediaData);

        if (rewardYn.equals("")) {
            Logger.logError("LPSession.getAdPublishState() must be called first");
            return false;
        }

        Logger.logDebug("rewardType = " + rewardYn);

        return true;
    }

    /**
     * Inflates the list layout, scales it to the design width set in the constructor, adds it as
     * this view's child, and then finds the ListView inside it by id.
     */
    private void createListView() {
        View root = View.inflate(context.getApplicationContext(),
                layoutConfig.listConfig.listLayoutId, null);
        root = LayoutScaler.scaleViewTree(root);
        addView(root);
        listView = (ListView) findViewById(layoutConfig.listConfig.listViewId);
    }

    private void bindSortButtons() {
        // When the sort menu is disabled, applyStyle does not add the header either, so there are
        // no buttons to bind.
        if (ResetDefaults.MenuState.ViewState.disabled) {
            return;
        }

        LayoutConfig.ListConfig cfg = layoutConfig.listConfig;
        findViewById(cfg.recommendButtonId).setOnClickListener(this);
        findViewById(cfg.popularityButtonId).setOnClickListener(this);
        findViewById(cfg.registrationButtonId).setOnClickListener(this);
        findViewById(cfg.rewardButtonId).setOnClickListener(this);
    }

    /**
     * Safe to call repeatedly: a second call while the footer is attached does nothing. The
     * spinner drawable's background must be an AnimationDrawable, or the cast throws.
     */
    private void showFooterProgress() {
        if (footerView != null) {
            return;
        }

        footerView = View.inflate(context, LayoutIds.subview_progress_hud_row, null);
        ImageView spinnerImageView = (ImageView) footerView.findViewById(ViewIds.spinnerImageView);
        ViewStyler.applyBackground(spinnerImageView, -100, ResetDefaults.MenuState.spinnerResource);
        AnimationDrawable anim = (AnimationDrawable) spinnerImageView.getBackground();
        anim.start();
        listView.addFooterView(footerView);
    }

    /**
     * Clearing footerView lets the next showFooterProgress inflate and attach a fresh spinner row.
     */
    private void hideFooterProgress() {
        if (footerView == null) {
            return;
        }

        listView.removeFooterView(footerView);
        footerView = null;
    }

    /**
     * Runs once per instance; it builds the adapter over items, wires paging and item taps, and
     * finally attaches it to the list.
     */
    private void setupAdapter() {
        if (adapter != null) {
            return;
        }

        // The list item layout is chosen in initDefaults and depends on rewardYn.
        final int listItemLayout = layoutConfig.listConfig.headerConfig.itemLayoutId;
        adapter = new AdListAdapter(context, listItemLayout, items);
        adapter.setLoadMoreAction(new Runnable() {
            @Override
            public void run() {
                showFooterProgress();

                // pages hold 20 items each
                int nextPage;
                // Page number derived from loaded count: 0 items gives page 1, 40 gives 40/20+1 =
                // 3, and 45 gives 45/20+2 = 4.
                int size = adapter.getItemCount();
                if (size % 20 > 0) {
                    nextPage = size / 20 + 2;
                } else {
                    nextPage = size / 20 + 1;
                }

                requestAdList(sortType, nextPage);
            }
        });
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public synchronized void onItemClick(int position) {
                if (adapter.getSelectedIndex() != -1) {
                    return;
                }

                final AdData ad = items.get(position);
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();

                // adId is inherited from AdView and filled by the advertising id lookup started in
                // the constructor; it can still be null if that lookup has not finished or failed.
                if (adId == null) {
                    AlertHelper.showAlert(context, "광고 ID 읽기 에러", "디바이스에서 광고 ID (Advertising ID) 값을 읽을 수 없습니다.");
                    resetAdapterState();
                    return;
                }

                boolean alreadyInstalled = isAppInstalled(ad.getPackageName());

                // For ad types other than "0", an installed app rules the ad out before the server
                // is contacted. Type "0" is checked only after the reply, because its rule depends
                // on clicked_yn.
                if (!ad.getAdType().equals("0") && alreadyInstalled) {
                    AlertHelper.showAlert(context, "광고 참여 불가능", "앱이 이미 설치되어 있어서\n광고에 참여하실 수 없습니다.");
                    resetAdapterState();
                    return;
                }

                sendJoin(ad.getCampaignId(), new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject jObject) {
                        if (jObject == null) {
                            resetAdapterState();
                            return;
                        }

                        // Same result-code handling as requestJoin; a missing "result" leaves -1
                        // and shows the generic error.
                        int result = -1;
                        try {
                            result = jObject.getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (result != 0) {

                            String title, message;
                            switch (result) {
                                case 201:
                                    title = "광고 참여 불가능";
                                    message = "광고 참여 기간이 종료되었습니다.";
                                    break;

                                case 202:
                                    title = "광고 참여 불가능";
                                    message = "해당 광고에 이미 참여하셔서\n광고에 참여하실 수 없습니다.";
                                    break;
                                default:
                                    title = "서버/네트워크 에러";
                                    message = String.format("에러 코드: %d", result);
                                    break;
                            }

                            AlertHelper.showAlert(context, title, message);
                            resetAdapterState();
                            return;
                        }

                        // These are read in order, so if clicked_yn fails to parse, market_url and
                        // action_desc stay null; a null market URL leads to the market_url alert
                        // when confirm is pressed.
                        String marketUrl = null;
                        String actionDesc = null;
                        boolean clicked = false;
                        try {
                            clicked = (jObject.getInt("clicked_yn") != 0);
                            marketUrl = jObject.getString("market_url");
                            actionDesc = jObject.getString("action_desc");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A type "0" ad whose app is already installed is refused unless the
                        // server reports an earlier click. With an earlier click, the dialog opens
                        // in confirm mode instead.
                        if (ad.getAdType().equals("0") && !clicked && alreadyInstalled) {
                            AlertHelper.showAlert(context, "광고 참여 불가능", "앱이 이미 설치되어 있어서\n광고에 참여하실 수 없습니다.");
                            resetAdapterState();
                            return;
                        }

                        final AdDialog dialog = new AdDialog(context, ad.getTitle(),
                                ad.getDescription(), ad.getImageUrl(),
                                ad.formatWithAmount(adapter.getFilterKey(), adapter.getFilterValue()),
                                actionDesc);
                        // Confirm mode means the user has already been sent to the market and now
                        // only needs to verify the install.
                        dialog.showConfirm = clicked && alreadyInstalled;
                        dialog.show();
                        // Clears the selection 200 ms after the dialog is shown, so the list
                        // accepts taps again while the dialog stays open.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                resetAdapterState();
                            }
                        }, 200);
                        final String finalMarketUrl = marketUrl;

                        dialog.applyConfirm(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The confirm button logic. For type "0" in confirm mode, it
                                // checks the install and calls requestJoin. For type "0" outside
                                // confirm mode, it opens the market and switches the dialog into
                                // confirm mode without dismissing it. For other ad types, it opens
                                // the market and dismisses the dialog.
                                if (finalMarketUrl != null) {
                                    if (ad.getAdType().equals("0")) {
                                        if (dialog.showConfirm) {
                                            if (isAppInstalled(ad.getPackageName())) {
                                                requestJoin(ad.getPackageName(), ad.getCampaignId());
                                                dialog.dismiss();
                                                return;
                                            } else {
                                                AlertHelper.showAlert(context, "앱이 설치되지 않았음",
                                                        "먼저 앱을 설치한 후에\n[확인하기] 버튼을 눌러주세요!");
                                            }
                                        } else {
                                            if (!isAppInstalled(ad.getPackageName())) {
                                                dialog.applyConfirmStyle();
                                                // Set after applyConfirmStyle so the next tap on the
                                                // same dialog takes the install-check branch above.
                                                dialog.showConfirm = true;
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(finalMarketUrl));
                                                ((Activity) context).startActivity(intent);
                                                return;
                                            } else {
                                                AlertHelper.showAlert(context, "광고 참여 불가능",
                                                        "앱이 이미 설치되어 있어서\n광고에 참여하실 수 없습니다.");
                                            }
                                        }
                                    } else {
                                        if (!isAppInstalled(ad.getPackageName())) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(finalMarketUrl));
                                            ((Activity) context).startActivity(intent);
                                            dialog.dismiss();
                                            return;
                                        } else {
                                            AlertHelper.showAlert(context, "광고 참여 불가능",
                                                    "앱이 이미 설치되어 있어서\n광고에 참여하실 수 없습니다.");
                                        }
                                    }
                                } else {
                                    AlertHelper.showAlert(context, "No market_url data", "market_url 정보가 없습니다.");
                                }

                            }
                        }, new OnClickListener() {

                            // The second listener closes the dialog with no request sent.
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Undoes the busy state set by an item tap: it re-enables clicks, clears the selected index to
     * -1 and redraws the rows.
     */
    private void resetAdapterState() {
        adapter.clickEnabled = true;
        adapter.setSelectedIndex(-1);
        adapter.notifyDataSetChanged();
    }

    private void applyStyle() {

        // -100 marks an unset color, in which case -1 is passed instead. A set backgroundResource
        // applied just after replaces this color.
        setBackgroundColor(ResetDefaults.MenuState.backgroundColor == -100 ? -1 : ViewStyler.toHexColor(ResetDefaults.MenuState.backgroundColor));

        if (ResetDefaults.MenuState.backgroundResource != -100) {
            setBackgroundResource(ResetDefaults.MenuState.backgroundResource);
        }

        // The header layout is the top menu set in initDefaults.
        View listHeaderFooter = View.inflate(context.getApplicationContext(),
                layoutConfig.listConfig.headerLayoutId, null);

        // Only values 0 to 3 are accepted as the starting sort; anything else leaves sortType at
        // 0.
        if (ResetDefaults.MenuState.ViewState.defaultSort >= 0
                && ResetDefaults.MenuState.ViewState.defaultSort <= 3) {
            this.sortType = ResetDefaults.MenuState.ViewState.defaultSort;
        }
        if (listHeaderFooter != null) {
            if (ResetDefaults.MenuState.ViewState.disabled == false) {
                LayoutConfig.ListConfig cfg = layoutConfig.listConfig;
                ViewStyler.applyBackground(listHeaderFooter,
                        ResetDefaults.MenuState.backgroundColor, ResetDefaults.MenuState.backgroundResource);
                ViewStyler.applyTextStyle(context, listHeaderFooter, cfg.recommendButtonId,
                        ResetDefaults.MenuState.ViewState.ViewBounds.left,
                        ResetDefaults.MenuState.ViewState.ViewBounds.background,
                        ResetDefaults.MenuState.ViewState.ViewBounds.right,
                        ResetDefaults.MenuState.ViewState.ViewBounds.end,
                        ResetDefaults.MenuState.ViewState.ViewBounds.textColor);
                ViewStyler.applyTextStyle(context, listHeaderFooter, cfg.popularityButtonId,
                        ResetDefaults.MenuState.ViewState.ViewMargins.left,
                        ResetDefaults.MenuState.ViewState.ViewMargins.background,
                        ResetDefaults.MenuState.ViewState.ViewMargins.right,
                        ResetDefaults.MenuState.ViewState.ViewMargins.end, ResetDefaults.MenuState.ViewState.ViewMargins.textColor);
                ViewStyler.applyTextStyle(context, listHeaderFooter, cfg.registrationButtonId,
                        ResetDefaults.MenuState.ViewState.ViewPadding.left,
                        ResetDefaults.MenuState.ViewState.ViewPadding.background,
                        ResetDefaults.MenuState.ViewState.ViewPadding.right,
                        ResetDefaults.MenuState.ViewState.ViewPadding.end,
                        ResetDefaults.MenuState.ViewState.ViewPadding.textColor);
                // The reward sort button is styled and shown only when rewardYn is "Y"; otherwise
                // it is removed from the layout with GONE.
                if (rewardYn.equals("Y")) {
                    ViewStyler.applyTextStyle(context, listHeaderFooter, cfg.rewardButtonId,
                            ResetDefaults.MenuState.ViewState.ViewFlags.left,
                            ResetDefaults.MenuState.ViewState.ViewFlags.background,
                            ResetDefaults.MenuState.ViewState.ViewFlags.right,
                            ResetDefaults.MenuState.ViewState.ViewFlags.end,
                            ResetDefaults.MenuState.ViewState.ViewFlags.textColor);
                    ViewStyler.findTextViewById(listHeaderFooter, cfg.rewardButtonId)
                            .setVisibility(View.VISIBLE);
                } else {
                    ViewStyler.findTextViewById(listHeaderFooter, cfg.rewardButtonId)
                            .setVisibility(View.GONE);
                }
                // Scaled after styling so that sizes set by applyTextStyle are scaled too, and
                // then attached as the list's header row.
                listHeaderFooter = LayoutScaler.scaleViewTree(listHeaderFooter);
                listView.addHeaderView(listHeaderFooter);
            }
        }
        ViewStyler.applyBackground(context, layoutConfig.listConfig.listViewId,
                ResetDefaults.MenuState.backgroundColor, ResetDefaults.MenuState.backgroundResource);

        // Fills the filter style fields with defaults only while they hold -100. These are static
        // fields, so the defaults persist for later instances and for any other code reading them.
        if (ResetDefaults.ListState.ListFilterState.background == -100) {
            ResetDefaults.ListState.ListFilterState.background = DrawableIds.button_confirm_group;
        }
        if (ResetDefaults.ListState.ListFilterState.ListFilterRange.background == -100) {
            ResetDefaults.ListState.ListFilterState.ListFilterRange.background = DrawableIds.icon_check_red;
        }
        if (ResetDefaults.ListState.ListFilterState.ListFilterCounters.textColor == -100) {
            ResetDefaults.ListState.ListFilterState.ListFilterCounters.textColor = 16777215;
        }
    }

    /**
     * The LayoutConfig fields hold layout and view ids. The first block runs
     * only on first use, while each later block fills its group only while its first field is
     * still -100.
     */
    private void initDefaults() {
        // Only the first instance sees a null config; the id-based blocks below still refill any
        // group whose first field has been reset to -100 since then.
        boolean init = (layoutConfig == null);
        if (init) {
            layoutConfig = new LayoutConfig();
        }
        if (init) {
            layoutConfig.screenWidth = 1080;
            layoutConfig.listConfig.columns = 1;
            layoutConfig.listConfig.listLayoutId = LayoutIds.subview_adlist;
            layoutConfig.listConfig.titleId = ViewIds.main_title;
            layoutConfig.listConfig.headerId = ViewIds.title_bar;
            layoutConfig.listConfig.listViewId = ViewIds.down_drawer;
            layoutConfig.listConfig.backButtonId = ViewIds.btn_back;
            layoutConfig.listConfig.backImageId = ViewIds.iv_btn_back;
            layoutConfig.listConfig.popupBackgroundId = ViewIds.popup_box;
        }
        // The item layout depends on rewardYn only when this group is still unset, so once it is
        // filled, a later change to rewardYn does not change the layout.
        if (layoutConfig.listConfig.headerConfig.itemLayoutId == -100) {
            if (rewardYn.equals("Y")) {
                layoutConfig.listConfig.headerConfig.itemLayoutId = LayoutIds.activity_list_item;
            } else {
                layoutConfig.listConfig.headerConfig.itemLayoutId = LayoutIds.activity_list_item_noreward;
            }
            layoutConfig.listConfig.headerConfig.itemHeight = 340;
            layoutConfig.listConfig.headerConfig.imageId = ViewIds.img_adimg;
            layoutConfig.listConfig.headerConfig.adTypeNameId = ViewIds.performance;
            layoutConfig.listConfig.headerConfig.titleId = ViewIds.title;
            layoutConfig.listConfig.headerConfig.descriptionId = ViewIds.desc;
            layoutConfig.listConfig.headerConfig.pointsId = ViewIds.points;
            layoutConfig.listConfig.headerConfig.dividerId = ViewIds.divider_line;
        }

        if (layoutConfig.listConfig.headerLayoutId == -100) {
            layoutConfig.listConfig.headerLayoutId = LayoutIds.subview_top_menu;
        }
        if (layoutConfig.listConfig.recommendButtonId == -100) {
            layoutConfig.listConfig.recommendButtonId = ViewIds.btn_order_by_recommend;
            layoutConfig.listConfig.popularityButtonId = ViewIds.btn_order_by_popularity;
            layoutConfig.listConfig.registrationButtonId = ViewIds.btn_order_by_registration;
            layoutConfig.listConfig.rewardButtonId = ViewIds.btn_order_by_reward;
        }
        if (layoutConfig.itemConfig.layoutId == -100) {
            layoutConfig.itemConfig.layoutId = LayoutIds.activity_popup_detail;
            layoutConfig.itemConfig.imageId = ViewIds.img_big_adimg;
            layoutConfig.itemConfig.infoBoxId = ViewIds.first_view;
            layoutConfig.itemConfig.titleId = ViewIds.title;
            layoutConfig.itemConfig.descriptionId = ViewIds.desc;
            layoutConfig.itemConfig.pointsIconId = ViewIds.img_money;
            layoutConfig.itemConfig.pointsId = ViewIds.points;
            layoutConfig.itemConfig.gotoButtonId = ViewIds.btn_goto;
            layoutConfig.itemConfig.gotoTextId = ViewIds.btn_goto_text;
            layoutConfig.itemConfig.actionBoxId = ViewIds.action_desc;
            layoutConfig.itemConfig.actionTextId = ViewIds.action_desc_text;
            layoutConfig.itemConfig.closeButtonId = ViewIds.btn_close;
            layoutConfig.itemConfig.checkIconId = ViewIds.iv_icon_check;
        }
    }
    /**
     * Only delegates to cancelTask inherited from AdView; it does not clear or reload the list.
     */
    public void refresh() {
        this.cancelTask();
    }

    @Override
    protected void onResult(int responseId, JSONObject jObject) {
        try {
            String result = jObject.getString("result");

            // A missing total_count, unit_nm or unit throws into the outer catch, which skips
            // loading the items; the footer is still hidden below.
            if (result.equals("0")) {
                adapter.setTotalCount(jObject.getInt("total_count"));
                Logger.logDebug("total_count = " + adapter.getTotalCount());
                adapter.setFilterKey(jObject.getString("unit_nm"));
                adapter.setFilterValue(jObject.getString("unit"));

                JSONArray jArray = null;
                try {
                    jArray = jObject.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jArray != null && jArray.length() != 0) {
                    int length = jArray.length();
                    for (int i = 0; i < length; i++) {
                        // A bad item is logged with the current list size and its index, then
                        // skipped, and the loop continues with the next one.
                        try {
                            JSONObject jItem = (JSONObject) jArray.get(i);
                            JsonReader item = new JsonReader(jItem);

                            AdData ad = new AdData();
                            ad.setCampaignId(item.optStringValue("c_id"));
                            ad.setTitle(item.optStringValue("c_title"));
                            ad.setDescription(item.optStringValue("c_desc"));
                            ad.setImageUrl(item.optStringValue("banner"));
                            ad.setAdType(item.optStringValue("ad_type"));
                            ad.setCategory(item.optStringValue("ad_type_nm"));
                            ad.setCount(item.optIntValue("user_point"));
                            ad.setExtra(item.optStringValue("os"));
                            ad.setPackageName(item.optStringValue("package"));

                            items.add(ad);
                        } catch (JSONException e) {
                            Logger.logError("size = " + items.size() + ", i = " + i);
                            e.printStackTrace();
                        }
                    }
                }

                // loadingMore is cleared here only on a successful reply.
                adapter.loadingMore = false;
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
        }

        hideFooterProgress();
        // If loadingMore is still set after a failed or non-zero reply, it is cleared after 200 ms
        // rather than at once.
        if (adapter.loadingMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.loadingMore = false;
                }
            }, 200);
        }

    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first for every click; layoutConfig is checked because this
        // is an overridable entry point.
        super.onClick(v);

        if (layoutConfig == null) {
            return;
        }

        final LayoutConfig.ListConfig cfg = layoutConfig.listConfig;

        final int id = v.getId();

        // Choosing a different sort empties items; choosing the current sort keeps them.
        if (id == cfg.recommendButtonId) {
            if (sortType != 0) {
                sortType = 0;
                items.removeAll(items);
            }
        } else if (id == cfg.popularityButtonId) {
            if (sortType != 1) {
                sortType = 1;
                items.removeAll(items);
            }
        } else if (id == cfg.registrationButtonId) {
            if (sortType != 2) {
                sortType = 2;
                items.removeAll(items);
            }
        } else if (id == cfg.rewardButtonId) {
            if (sortType != 3) {
                sortType = 3;
                items.removeAll(items);
            }
        }

        // A reload happens whenever items is empty, either after a sort change or because nothing
        // was loaded yet. In that case the list is redrawn empty, page 1 is requested, and the
        // button highlight follows sortType.
        if (items.size() == 0) {
            adapter.notifyDataSetChanged();
            requestAdList(sortType, 1);
            updateSortButtons(sortType);
        }
    }

    /**
     * Styles the given button with the popup colors and makes it open UserInquiryActivity.
     */
    public void setInquiryButton(View button) {
        ViewStyler.applyBackground(button, ResetDefaults.MenuState.PopupState.PopupPosition.backgroundColor, ResetDefaults.MenuState.PopupState.PopupPosition.backgroundResource);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, UserInquiryActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Builds two parallel arrays from the currently loaded ads, so index j of "title"
                // and "code" refers to the same campaign; with nothing loaded, both arrays are
                // empty.
                int count = items.size();
                String[] titles = new String[count];
                String[] codes = new String[count];
                for (int j = 0; j < count; ++j) {
                    AdData ad = items.get(j);
                    titles[j] = ad.getTitle();
                    codes[j] = ad.getCampaignId();
                }
                i.putExtra("title", titles);
                i.putExtra("code", codes);
                context.startActivity(i);
            }
        });
    }
}

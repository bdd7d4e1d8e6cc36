/*
 * Demo screen for the ad SDK: it configures AdSession, asks for the publish state, and enables two
 * buttons once ads are available. Each button first writes a theme into the static ResetDefaults
 * fields, chosen by two checkboxes, then opens the ad list as an activity or as a popup. Because
 * those styles are static, they apply to every list and dialog created afterwards. onDestroy
 * cancels outstanding AdSession requests.
 */
package com.selnolio.lpmobilead;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.selnolio.lpmobilead.util.ParamsListener;

import java.util.Map;

public class TestActivity extends Activity 
{
	Context context;
	
	private void applyDarkTheme() 
	{
		CheckBox chk;
		
		// Reset styles
		ResetDefaults.reset();
		
		// Set menu hidden
		chk = (CheckBox)findViewById(R.id.check_menu_hidden);
		// The hidden flag is applied whatever the theme choice.
		boolean isHidden = chk.isChecked();
		
		// Set dark theme
		chk = (CheckBox)findViewById(R.id.check_black_theme);
		boolean isDark = chk.isChecked();
		
		// MenuState styles
		ResetDefaults.MenuState.ViewState.disabled = isHidden ;
		// The menu mode is set on every call, dark or not.
		ResetDefaults.MenuState.menuMode = 2;
		if(isDark){
			ResetDefaults.MenuState.spinnerStyle = R.style.spinner_dark;
			ResetDefaults.MenuState.popupBorder = R.drawable.popup_border_rounded_dark;
			
			// popup
			ResetDefaults.MenuState.PopupState.backgroundColor = -15658735;
			ResetDefaults.MenuState.PopupState.PopupFlags.textColor = -3355444;
			ResetDefaults.MenuState.PopupState.PopupBounds.textColor = -1;
			ResetDefaults.MenuState.PopupState.PopupSize.background = R.drawable.button_backward_dark;
			ResetDefaults.MenuState.PopupState.PopupPosition.backgroundResource = R.drawable.button_user_inquiry_dark;
			
			// ViewState styles
			ResetDefaults.MenuState.ViewState.ViewBounds.background = R.drawable.menu_button_first_group_dark;
			ResetDefaults.MenuState.ViewState.ViewMargins.background = R.drawable.menu_button_others_group_dark;
			ResetDefaults.MenuState.ViewState.ViewPadding.background= R.drawable.menu_button_others_group_dark;
			ResetDefaults.MenuState.ViewState.ViewFlags.background = R.drawable.menu_button_others_group_dark;
			ResetDefaults.MenuState.ViewState.ViewBounds.textColor = R.drawable.menu_button_text_color_dark;
			ResetDefaults.MenuState.ViewState.ViewMargins.textColor = R.drawable.menu_button_text_color_dark;
			ResetDefaults.MenuState.ViewState.ViewPadding.textColor = R.drawable.menu_button_text_color_dark;
			ResetDefaults.MenuState.ViewState.ViewFlags.textColor = R.drawable.menu_button_text_color_dark;
			ResetDefaults.MenuState.textColor = -12500671;
			ResetDefaults.MenuState.backgroundColor = 1118481;
			
			// MenuItemState styles
			ResetDefaults.MenuState.MenuItemState.backgroundResource = R.drawable.aditem_clicked_dark;
			ResetDefaults.MenuState.MenuItemState.MenuItemBounds.background = R.drawable.adtype_background_dark;
			ResetDefaults.MenuState.MenuItemState.MenuItemBounds.textColor = -16319239;
			ResetDefaults.MenuState.MenuItemState.MenuItemPadding.textColor = -1;
			ResetDefaults.MenuState.MenuItemState.MenuItemColors.textColor = -5592406;
			ResetDefaults.MenuState.MenuItemState.MenuItemSizes.textColor = -312264;
			
			// ListState styles
			ResetDefaults.ListState.topBorder = R.drawable.addetail_border_top_rounded_dark;
			ResetDefaults.ListState.ListFooterState.textColor = -1;
			ResetDefaults.ListState.ListViewState.textColor = -1;
			ResetDefaults.ListState.ListHeaderState.textColor = -312264;
			
			// ListAdState styles
			ResetDefaults.ListState.ListAdState.background = R.drawable.button_goto_group_dark;
			ResetDefaults.ListState.ListAdState.ListAdCounters.textColor = -1;
			
			// ListFilterState styles
			ResetDefaults.ListState.ListFilterState.background = R.drawable.button_confirm_group_dark;
			ResetDefaults.ListState.ListFilterState.ListFilterCounters.textColor = 0;
			
			// ListPageState styles
			ResetDefaults.ListState.ListPageState.bottomBorder = R.drawable.addetail_border_bottom_rounded_dark;
			ResetDefaults.ListState.ListPageState.ListPageCounters.textColor = -1;
			
			// ListSortState styles
			ResetDefaults.ListState.ListSortState.background = R.drawable.button_close_dark;
		}
	}
	
	
	// Lifecycle: On Create
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		context = this;
		
		
		// With these empty media settings AdSession sends no publish-state request (no media id), so
		// the buttons below stay disabled until real settings are written here.
		AdSession.setLogEnabled(true);
		AdSession.setMediaId("");
		AdSession.setEncryptKey("");
		AdSession.setMediaUid("");
		AdSession.setMediaData("");
		AdSession.requestPublishState(this, new ParamsListener()
		{
			@Override
			public void onRequestParams(Context context, Map<String, String> params)
			{
				// Both buttons are enabled only when state is not "H" and total_count parses to a
				// number above zero; for example, state "N" with total_count "3" enables them,
				// while total_count "0" does not.
				if (!params.get("state").equals("H") && Integer.parseInt(params.get("total_count")) > 0)
				{
					findViewById(R.id.btn_show_activity).setEnabled(true);
					findViewById(R.id.btn_show_popup).setEnabled(true);
				}
			}
		});

		
		// List Activity
		findViewById(R.id.btn_show_activity).setOnClickListener(new View.OnClickListener() 
		{
    		@Override
    		public void onClick(View v) {
    			// The theme is rebuilt on every click, so checkbox changes take effect the next
    			// time the list opens.
    			applyDarkTheme();
    			// The second argument is the list title, which the list screen shows in its title
    			// view.
    			AdSession.openAdList(context, "광고 목록");
    		}
    	});
		
		// Popup List
		findViewById(R.id.btn_show_popup).setOnClickListener(new View.OnClickListener() 
		{
    		@Override
    		public void onClick(View v) {
    			applyDarkTheme();
    			AdSession.showAdPopup(context, "광고 목록");
    		}
    	});
		
	}
	
	// Lifecycle: On Destroy
	@Override
	protected void onDestroy() {
		// Outstanding AdSession requests are cancelled before the activity is torn down, so no
		// callback reaches this screen after it is destroyed.
		AdSession.cancelRequests();
		super.onDestroy();
	}
}

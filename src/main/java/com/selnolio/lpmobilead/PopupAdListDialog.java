/*
 * Shows the ad list as a dimmed popup dialog, following the same path as the full-screen list
 * activity. onCreate inflates the built-in or configured popup layout, scales it, adds a new
 * AdListView to the container, then binds the title, applies the menu theme and wires the buttons.
 * Both the layout's back button and the system back key end up refreshing the list and closing the
 * dialog. applyTheme also paints the root view that LayoutScaler holds, not only this dialog's
 * views.
 */
package com.selnolio.lpmobilead;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolio.lpmobilead.common.ViewStyler;
import com.selnolio.lpmobilead.util.LayoutScaler;

/**
 * This class is to show ad-list as a popup-dialog.
 */
public class PopupAdListDialog extends Dialog
{
	Context context;
	View contentView;
	String title;
	AdListView adList;

	/**
	 * Constructor
	 * @param context The context
	 * @param title The title
	 */
	public PopupAdListDialog(Context context, String title)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.title = title;
		this.context = context;
	}

	
	/**
	 * Bind title
	 */
	private void bindTitle()
	{
		// Bind title
		TextView titleView; 
		
		LayoutConfig.ListConfig listConfig = AdListView.layoutConfig.listConfig;
		
		// The title passed to the constructor is set whenever the configured title view exists.
		titleView = (TextView)contentView.findViewById(listConfig.titleId);
		if (titleView != null)
			titleView.setText(title);
	}
	
	/**
	 * Bind buttons
	 */
	private void bindButtons()
	{
		LayoutConfig.ListConfig listConfig = AdListView.layoutConfig.listConfig;
		
		// Back
		contentView.findViewById(listConfig.backButtonId).setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v) 
            {
            	// Refreshes the list first, then closes the dialog.
            	adList.refresh();
            	dismiss();
            }
		});
		
		// User Inquiry
		View inquiryView = contentView.findViewById(R.id.btn_inquiry);
		if (inquiryView != null)
			adList.setInquiryButton(inquiryView);
	}
	
	/**
	 * Apply menu-theme to activity
	 */
	private void applyTheme()
	{
		LayoutConfig.ListConfig listConfig = AdListView.layoutConfig.listConfig;

		// LayoutScaler's root view may be null, in which case the page background is left alone.
		if (LayoutScaler.getRootView() != null)
		{
			if (ViewStyler.isSet(ResetDefaults.MenuState.backgroundResource))
				LayoutScaler.getRootView().setBackgroundResource(ResetDefaults.MenuState.backgroundResource);
			// setBackgroundColor replaces any background drawable, so when both values are set the
			// color wins over the resource applied just above.
			if (ViewStyler.isSet(ResetDefaults.MenuState.backgroundColor))
				LayoutScaler.getRootView().setBackgroundColor(ViewStyler.toHexColor(ResetDefaults.MenuState.backgroundColor));
		}		
		
		// Root view background
		ViewStyler.applyBackground(contentView, listConfig.popupBackgroundId
				, ResetDefaults.MenuState.popupBackgroundColor ,ResetDefaults.MenuState.popupBorder);
		// List Background
		ViewStyler.applyBackground(contentView, listConfig.listBackgroundId
				, ResetDefaults.MenuState.PopupState.backgroundColor, ResetDefaults.MenuState.PopupState.backgroundResource);
		// Title
		ViewStyler.applyTextStyle(contentView, listConfig.titleId
				, ResetDefaults.MenuState.PopupState.PopupFlags.textSize, ResetDefaults.MenuState.PopupState.PopupFlags.textStyle
				, ResetDefaults.MenuState.PopupState.PopupFlags.textColor, ResetDefaults.MenuState.PopupState.PopupFlags.padding);
		// Back to Menu Button
		ViewStyler.applyBackground(contentView, listConfig.backButtonId
				, ResetDefaults.MenuState.PopupState.PopupBounds.textSize, ResetDefaults.MenuState.PopupState.PopupBounds.textStyle);
	}

	/**
	 * On back button click
	 */
	@Override
	public void onBackPressed()
	{
		// Dialog's default back handling closes the dialog when it is cancelable; the list is
		// refreshed afterwards either way.
		super.onBackPressed();
    	adList.refresh();
	}

	/**
	 * On Create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.4f;
		getWindow().setAttributes( params );

		LayoutScaler.setContext ( context );

		LayoutConfig layoutConfig = AdListView.layoutConfig;
		if (layoutConfig== null)
		{
			contentView = View.inflate(context, R.layout.activity_popup_adlist, null);
			contentView = LayoutScaler.scaleViewTree ( contentView );

			setContentView(contentView);

			View containerView = contentView.findViewById(R.id.rl_ad_list);
			adList = new AdListView(context);
			// Unlike the activity, the list is added without layout params, so the container's
			// default params apply.
			if (containerView instanceof LinearLayout)
				((LinearLayout)containerView).addView(adList);
			else if (containerView instanceof FrameLayout)
				((FrameLayout)containerView).addView(adList);
			else if (containerView instanceof RelativeLayout)
				((RelativeLayout)containerView).addView(adList);
		}
		else
		{
			// -100 marks an id that falls back to the built-in layout
			if(layoutConfig.listConfig.layoutId == -100){
				layoutConfig.listConfig.layoutId = R.layout.activity_popup_adlist;
			}
			if(layoutConfig.listConfig.containerId == -100){
				layoutConfig.listConfig.containerId = R.id.rl_ad_list;
			}
			contentView = View.inflate(context, layoutConfig.listConfig.layoutId, null);
			contentView = LayoutScaler.scaleViewTree ( contentView );

			setContentView(contentView);

			View containerView = contentView.findViewById( layoutConfig.listConfig.containerId);
			adList = new AdListView(context);
			if (containerView instanceof LinearLayout)
				((LinearLayout)containerView).addView(adList);
			else if (containerView instanceof FrameLayout)
				((FrameLayout)containerView).addView(adList);
			else if (containerView instanceof RelativeLayout)
				((RelativeLayout)containerView).addView(adList);
		}

		// Same order as the activity: title, then theme, then buttons, which need adList to exist
		// for the inquiry view.
		bindTitle();
		applyTheme();
		bindButtons();
	}

	/**
	 * On Show
	 */
	@Override
	public void show()
	{
		// Only delegates; the first show runs onCreate and builds the whole list.
		super.show();
	}
}

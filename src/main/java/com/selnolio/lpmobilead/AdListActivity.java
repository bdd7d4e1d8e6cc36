/*
 * Shows the ad list as a full-screen activity. onCreate inflates either the built-in list layout
 * (when AdListView.layoutConfig is null) or the configured one, scales it, and adds a new
 * AdListView to the container view. It then binds the title from the "title" intent extra, applies
 * ResetDefaults menu styles, and wires the back, back-image and inquiry buttons. Both back views
 * finish the activity, and onDestroy refreshes the list view.
 */
package com.selnolio.lpmobilead;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolio.lpmobilead.common.ViewStyler;
import com.selnolio.lpmobilead.util.LayoutScaler;
import com.selnolio.lpmobilead.util.Logger;

/**
 * This class is to show ad-list as a full-screen activity.
 */
public class AdListActivity extends Activity
{
	Context context;
	View sourceView;
	AdListView listView;

	/**
	 * Set in onCreate from the static AdListView.layoutConfig; in the configured branch, edits
	 * through it change the shared object.
	 */
	protected LayoutConfig layoutConfig = null;


	/**
	 * Bind title
	 */
	private void bindTitle()
	{
		// Bind title
		TextView titleView; 
		String title;
		LayoutConfig.ListConfig listConfig = AdListView.layoutConfig.listConfig;

		// The title view and the "title" extra are each optional; text is set only when both
		// exist.
		titleView = (TextView)sourceView.findViewById(listConfig.titleId);
		title = getIntent().getStringExtra("title");
		if (titleView != null && title != null)
			titleView.setText(title);
	}
	
	/**
	 * Bind buttons
	 */
	private void bindButtons()
	{
		LayoutConfig.ListConfig listConfig = AdListView.layoutConfig.listConfig;

		// Back
		findViewById(listConfig.backButtonId).setOnClickListener(new View.OnClickListener() 
		{
            public void onClick(View v)
            {
                Logger.logDebug("Back Button pressed");
                finish();
            }
		});
		// Back Image
		View backImageView = findViewById(listConfig.backImageId);
		if(backImageView != null) {
			backImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					Logger.logDebug("Back Button Image pressed");
					finish();
				}
			});
		}


		// User Inquiry
		View inquiryView = findViewById(R.id.btn_inquiry);
		if (inquiryView != null)
			listView.setInquiryButton(inquiryView);
	}
	
	/**
	 * Apply styles or themes to activity
	 */
	private void applyStyles()
	{
		LayoutConfig.ListConfig listConfig = AdListView.layoutConfig.listConfig;

		// List Background
		ViewStyler.applyBackground(context, listConfig.listBackgroundId
				, ResetDefaults.MenuState.PopupState.backgroundColor, ResetDefaults.MenuState.PopupState.backgroundResource);

		// Title
		ViewStyler.applyTextStyle(context, listConfig.titleId
				, ResetDefaults.MenuState.PopupState.PopupFlags.textSize, ResetDefaults.MenuState.PopupState.PopupFlags.textStyle
				, ResetDefaults.MenuState.PopupState.PopupFlags.textColor, ResetDefaults.MenuState.PopupState.PopupFlags.padding);
		// Header
		ViewStyler.applyBackground(context, listConfig.headerId
				, ResetDefaults.MenuState.backgroundColor, ResetDefaults.MenuState.backgroundResource);

		// Back to Menu Button
		ViewStyler.applyBackground(sourceView, listConfig.backImageId
				, ResetDefaults.MenuState.PopupState.PopupSize.backgroundColor, ResetDefaults.MenuState.PopupState.PopupSize.background);
		ViewStyler.applyTextStyle(sourceView, listConfig.backButtonId
				, ResetDefaults.MenuState.PopupState.PopupBounds.textSize, ResetDefaults.MenuState.PopupState.PopupBounds.textStyle
				, ResetDefaults.MenuState.PopupState.PopupBounds.textColor, ResetDefaults.MenuState.PopupState.PopupBounds.padding);

	}

	/**
	 * On Create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = this;
		// Set before any scaleViewTree call below, since both branches scale the inflated tree.
		LayoutScaler.setContext(context);

		layoutConfig = AdListView.layoutConfig;
		if (layoutConfig == null)
		{
			sourceView = View.inflate(context, R.layout.activity_list_main, null);
			sourceView = LayoutScaler.scaleViewTree ( sourceView );

			setContentView(sourceView);

			View containerView = sourceView.findViewById(R.id.rl_ad_list);
			listView = new AdListView(context);
			// Only LinearLayout, FrameLayout and RelativeLayout containers receive the list; the
			// -1, -1 arguments are MATCH_PARENT for width and height.
			if (containerView instanceof LinearLayout)
				((LinearLayout)containerView).addView(listView, new LinearLayout.LayoutParams(-1,-1));
			else if (containerView instanceof FrameLayout)
				((FrameLayout)containerView).addView(listView, new FrameLayout.LayoutParams(-1,-1));
			else if (containerView instanceof RelativeLayout)
				((RelativeLayout)containerView).addView(listView, new RelativeLayout.LayoutParams(-1,-1));
		}
		else
		{
			// The configured screen width is given to LayoutScaler before the configured layout is
			// inflated and scaled.
			LayoutScaler.setDesignWidth ( layoutConfig.screenWidth );

			// -100 marks an id that falls back to the built-in layout
			if(layoutConfig.listConfig.layoutId == -100){
				layoutConfig.listConfig.layoutId = R.layout.activity_list_main;
			}
			if(layoutConfig.listConfig.containerId == -100){
				layoutConfig.listConfig.containerId = R.id.rl_ad_list;
			}
			sourceView = View.inflate(context, layoutConfig.listConfig.layoutId, null);
			sourceView = LayoutScaler.scaleViewTree ( sourceView );

			setContentView(sourceView);

			View containerView = sourceView.findViewById(layoutConfig.listConfig.containerId);
			listView = new AdListView(context);
			if (containerView instanceof LinearLayout) {
				((LinearLayout) containerView).addView(listView, new LinearLayout.LayoutParams(-1, -1));
			}
			else if (containerView instanceof FrameLayout) {
				((FrameLayout) containerView).addView(listView, new FrameLayout.LayoutParams(-1, -1));
			}
			else if (containerView instanceof RelativeLayout) {
				((RelativeLayout) containerView).addView(listView, new RelativeLayout.LayoutParams(-1, -1));
			}
		}

		// Title binding and styling run after the list view is attached; bindButtons comes last
		// because it hands the inquiry view to listView.
		bindTitle();
		applyStyles();
		bindButtons();
	}
	
	/**
	 * On Destroy
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// listView is created in every onCreate path, so it is available here for the refresh.
		listView.refresh();
	}
	
	/**
	 * On Resume
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}
}

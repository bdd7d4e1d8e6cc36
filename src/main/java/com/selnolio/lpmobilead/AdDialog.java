/*
 * Shows a single ad item in a translucent, dimmed dialog with its title, subtitle, points, rating
 * and an image loaded by Picasso. Every view id comes from the static
 * AdListView.layoutConfig.itemConfig, and every style comes from static ResetDefaults fields, so
 * both must be filled before the dialog is created. onCreate inflates and scales the layout, then
 * runs bindViews, applyStyles and, when showConfirm is set, applyConfirmStyle, which restyles the
 * goto button. applyConfirm relies on the buttons that bindViews finds, so it works only after
 * onCreate has run.
 */
package com.selnolio.lpmobilead;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selnolio.lpmobilead.common.ViewStyler;
import com.selnolio.lpmobilead.util.ImageOptions;
import com.selnolio.lpmobilead.util.LayoutScaler;

/**
 * Ad-Item selection dialog on Popup menu
 */
public class AdDialog extends Dialog
{
	Context context;
	View contentView;
	/**
	 * Read once in onCreate, so it must be set before the dialog is first shown; setting it later
	 * has no effect unless applyConfirmStyle is called directly.
	 */
	boolean showConfirm;
	/**
	 * Both button fields stay null until bindViews runs inside onCreate.
	 */
	private View confirmButton;
	private View closeButton;
	private final String title;
	private final String subtitle;
	private final String imageUrl;
	private final String points;
	private final String rating;

	public AdDialog(Context context, String title, String subtitle, String imageUrl, String points, String rating)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.title = title;
		this.subtitle = subtitle;
		this.imageUrl = imageUrl;
		this.points = points;
		this.rating = rating;
	}
	
	
	/**
	 * Bind Views
	 */
	private void bindViews()
	{
		TextView titleView;
		TextView subtitleView;
		ImageView imageView;
		TextView pointsView;
		TextView scoreView;
		
		// Every view id comes from the shared itemConfig.
		LayoutConfig.ItemConfig itemConfig = AdListView.layoutConfig.itemConfig;
		
		// Buttons
		confirmButton = findViewById(itemConfig.gotoButtonId);
		closeButton = findViewById(itemConfig.closeButtonId);
		
		// TextViews
		titleView = (TextView)findViewById(itemConfig.titleId);
		titleView.setText(title);
		subtitleView = (TextView)findViewById(itemConfig.descriptionId);
		subtitleView.setText(subtitle);
		pointsView = (TextView)findViewById(itemConfig.pointsId);
		pointsView.setText(points);
		scoreView = (TextView)findViewById(itemConfig.actionTextId);
		// The score text is the star_point string, a space, then the rating; for example, rating
		// "4.5" produces the star label followed by " 4.5".
		scoreView.setText(context.getString(R.string.star_point) + " " + rating);
		// Both the points icon and points are hidden unless rewards are on; a null rewardYn throws here.
		if(!AdView.rewardYn.equals("Y")) {
			ImageView badgeIcon = (ImageView) findViewById(itemConfig.pointsIconId);
			badgeIcon.setVisibility(View.GONE);
			pointsView.setVisibility(View.GONE);
		}
		
		// Image view
		imageView = (ImageView)findViewById(itemConfig.imageId);
		ImageOptions options = new ImageOptions(10, 0);
		// Loads asynchronously and shows no_image both while loading and on failure. The image is
		// resized to 192x192 and center-cropped before the ImageOptions transform runs;
		// tag(context) groups the request under the dialog's context.
		Picasso.with(context).load(imageUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image)
				.resize(192, 192).centerCrop().tag(context).transform(options).into(imageView);

	}
	
	/**
	 * Apply style
	 */
	private void applyStyles()
	{
		// Each view id gets its own ResetDefaults group, so a theme change in those static fields
		// shows up the next time a dialog is created.
		LayoutConfig.ItemConfig itemConfig = AdListView.layoutConfig.itemConfig;
		
		// Views
		ViewStyler.applyTextStyle(contentView, itemConfig.titleId
				, ResetDefaults.ListState.ListFooterState.textSize
				, ResetDefaults.ListState.ListFooterState.textStyle
				, ResetDefaults.ListState.ListFooterState.textColor
				, ResetDefaults.ListState.ListFooterState.padding);
		
		ViewStyler.applyTextStyle(contentView, itemConfig.descriptionId
				, ResetDefaults.ListState.ListViewState.textSize
				, ResetDefaults.ListState.ListViewState.textStyle
				, ResetDefaults.ListState.ListViewState.textColor
				, ResetDefaults.ListState.ListViewState.padding);

		ViewStyler.applyTextStyle(contentView, itemConfig.pointsId
				, ResetDefaults.ListState.ListHeaderState.textSize
				, ResetDefaults.ListState.ListHeaderState.textStyle
				, ResetDefaults.ListState.ListHeaderState.textColor
				, ResetDefaults.ListState.ListHeaderState.padding);
		
		ViewStyler.applyTextStyle(contentView, itemConfig.gotoTextId
				, ResetDefaults.ListState.ListAdState.ListAdCounters.textSize
				, ResetDefaults.ListState.ListAdState.ListAdCounters.textStyle
				, ResetDefaults.ListState.ListAdState.ListAdCounters.textColor
				, ResetDefaults.ListState.ListAdState.ListAdCounters.padding);
		
		ViewStyler.applyTextStyle(contentView, itemConfig.actionTextId 
				, ResetDefaults.ListState.ListPageState.ListPageCounters.textSize
				, ResetDefaults.ListState.ListPageState.ListPageCounters.textStyle
				, ResetDefaults.ListState.ListPageState.ListPageCounters.textColor
				, ResetDefaults.ListState.ListPageState.ListPageCounters.padding);
		
		ViewStyler.applyBackground(contentView, itemConfig.infoBoxId
				, ResetDefaults.ListState.backgroundColor
				, ResetDefaults.ListState.topBorder);
		
		// Buttons
		ViewStyler.applyBackground(contentView, itemConfig.gotoButtonId  
				, ResetDefaults.ListState.ListAdState.backgroundColor
				, ResetDefaults.ListState.ListAdState.background);
		ViewStyler.applyBackground(contentView, itemConfig.actionBoxId
				, ResetDefaults.ListState.ListPageState.backgroundColor
				, ResetDefaults.ListState.ListPageState.bottomBorder);
		ViewStyler.applyBackground(contentView, itemConfig.closeButtonId
				, ResetDefaults.ListState.ListSortState.backgroundColor
				, ResetDefaults.ListState.ListSortState.background);
	}
	
	/**
	 * Apply confirm style.
	 */
	public void applyConfirmStyle()
	{
		// Looks views up through contentView, which is set only in onCreate.
		LayoutConfig.ItemConfig itemConfig = AdListView.layoutConfig.itemConfig;
		
		// The goto button's text becomes the OK label, replacing its counter styling from
		// applyStyles.
		TextView okView = (TextView)contentView.findViewById(itemConfig.gotoTextId);
		okView.setText(R.string.check_ok);
		okView.setTextColor(ViewStyler.toHexColor(0xffffff));
		
		ViewStyler.applyTextStyle(okView, ResetDefaults.ListState.ListFilterState.ListFilterCounters.textSize
				, ResetDefaults.ListState.ListFilterState.ListFilterCounters.textStyle
				, ResetDefaults.ListState.ListFilterState.ListFilterCounters.textColor
				, ResetDefaults.ListState.ListFilterState.ListFilterCounters.padding);
		
		// These two backgrounds replace the ones applyStyles gave the check icon and goto button,
		// because onCreate runs this method last.
		ViewStyler.applyBackground(contentView, itemConfig.checkIconId  
				, ResetDefaults.ListState.ListFilterState.ListFilterRange.backgroundColor
				, ResetDefaults.ListState.ListFilterState.ListFilterRange.background);
		
		ViewStyler.applyBackground(contentView, itemConfig.gotoButtonId  
				, ResetDefaults.ListState.ListFilterState.backgroundColor
				, ResetDefaults.ListState.ListFilterState.background);
	}
	
	/**
	 * Apply click listener
	 * @param okListener OK Listener
	 * @param cancelListener Cancel Listener
	 */
	public void applyConfirm(View.OnClickListener okListener, View.OnClickListener cancelListener)
	{
		// Both listeners are required; if either is null, neither button gets a listener.
		if (okListener == null || cancelListener == null)
			return;
		
		// Uses the buttons found in bindViews, so calling this before the dialog is created fails
		// on a null button.
		confirmButton.setOnClickListener(okListener);
		closeButton.setOnClickListener(cancelListener);
	}
	
	/**
	 * On Create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// A fresh LayoutParams replaces the window attributes; FLAG_DIM_BEHIND with dimAmount 0.4
		// darkens what lies behind the dialog.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.4f;
		getWindow().setAttributes( params );
		// Inflated without a parent; the view returned by scaleViewTree is the one used as content
		// and for every later lookup.
		contentView = View.inflate(context, AdListView.layoutConfig.itemConfig.layoutId, null);
		contentView = LayoutScaler.scaleViewTree(contentView);
		setContentView(contentView);
        
        // Touching outside does not close the dialog, so it closes only through the buttons or the
        // back key.
        setCanceledOnTouchOutside(false);
        
        // Apply styles
        bindViews();
		// The order matters: bindViews sets the texts, applyStyles styles them, and the confirm
		// style comes last so it overrides the goto button.
		applyStyles();
		if (showConfirm)
			applyConfirmStyle();
	}
	
	/**
	 * On Show
	 */
	@Override
	public void show()
	{
		// Only delegates to Dialog.show; the first show triggers onCreate and with it all binding
		// and styling.
		super.show();
	}
}

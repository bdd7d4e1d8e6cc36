/*
 * Turns a TextView into a single-choice picker: showChoices stores the items and hooks a click
 * listener, each click builds and shows a fresh dialog, and a pick writes the chosen text back
 * into the view. The selected index is kept between openings, so the dialog reopens with it
 * checked.
 */
package com.selnolio.lpmobilead.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.selnolio.lpmobilead.ResourceIds;

public class ChoiceDialog {		
	/**
	 * -1 means nothing picked yet; getSelectedText then returns null.
	 */
	int selectedIndex = -1;	
	Context context;
	TextView textView;
	AlertDialog.Builder builder;
	AlertDialog dialog;
	
	View anchor = null;
	
	int itemsResId = -1;
	CharSequence[] items = null;
	
	public ChoiceDialog(Context context, View anchor) {
		this.context = context;
		this.textView = (TextView) anchor;
		this.builder = new AlertDialog.Builder(context);
		
	}
					
	/**
	 * Taps do nothing until this has run, since it installs the click listener.
	 */
	private void setupDialog(String title) {		
		builder.setTitle(title);
		builder.setNegativeButton(ResourceIds.StringIds.check_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}});
		
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (items == null) {
					// The array resource is used only when no items were given.
					builder.setSingleChoiceItems(itemsResId, selectedIndex, new ChoiceListener());
				} else {
					builder.setSingleChoiceItems(items, selectedIndex, new ChoiceListener());
				}
				
				dialog = builder.create();
				dialog.show();
			}});
	}
	
	/**
	 * Stores the tapped index, shows its text in the anchor view and closes the dialog built by
	 * the latest click.
	 */
	class ChoiceListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			selectedIndex = which;
			textView.setText(getSelectedText());
			ChoiceDialog.this.dialog.dismiss();
		}
	}
	
	public String getSelectedText() {
		if (selectedIndex == -1) return null;
		
		if (items == null) {
			return context.getResources().getStringArray(itemsResId)[selectedIndex];
		}
		
		return items[selectedIndex].toString();
	}
	
	public void showChoices(String title, CharSequence[] items) {
		this.items = items;
		setupDialog(title);
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
}

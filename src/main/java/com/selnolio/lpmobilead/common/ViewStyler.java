/*
 * Static helpers that look up views by id, in an activity or under a parent view, and apply
 * optional background, text color and text size values to them. Every int style argument uses -100
 * to mean leave unchanged, as tested by isSet, and plain color ints pass through toHexColor so a
 * 24-bit RGB value gets full opacity. Lookups that find nothing return quietly, and the background
 * helpers save and restore padding around the change.
 */
package com.selnolio.lpmobilead.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class ViewStyler {
	/**
	 * Values under 0x1000000 (the shifted value is under 0x100000) are read as RGB and get an ff
	 * alpha: 0x336699 becomes "#ff336699". Larger or negative ints print all eight hex digits as
	 * ARGB: 0x80336699 becomes "#80336699".
	 */
	public static int toHexColor(int colorNumber) {
		String template = (1048576 > (colorNumber>>4 & 0x0fffffff)) ? "#ff%06x" : "#%08x";
		return Color.parseColor(String.format(template, colorNumber));
	}

	public static TextView findTextViewById(Context context, int viewIdentifier) {
		return (TextView) ((Activity) context).findViewById(viewIdentifier);
	}

	public static TextView findTextViewById(View view, int viewIdentifier) {
		return (TextView) view.findViewById(viewIdentifier);
	}

	/**
	 * -100 is the shared sentinel for an unset style value; every other int, including 0, counts
	 * as set.
	 */
	public static boolean isSet(int number) {
		if (number != -100) return true;
		else return false;
	}

	/**
	 * The context must be an Activity. Padding is read first and put back last because setting a
	 * background can replace it with the drawable's own padding; when both are given, the resource
	 * is set after the color and wins.
	 */
	public static void applyBackground(Context currentActivity, int adBoxViewID, int bgColor, int bgResource) {
		View view = ((Activity) currentActivity).findViewById(adBoxViewID);

		if (view == null) return;

		int paddingBottom = view.getPaddingBottom();
		int paddingLeft = view.getPaddingLeft();
		int paddingRight = view.getPaddingRight();
		int paddingTop = view.getPaddingTop();

		if (isSet(bgColor)) view.setBackgroundColor(ViewStyler.toHexColor(bgColor));
		if (isSet(bgResource)) view.setBackgroundResource(bgResource);

		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	public static void applyTextStyle(Context currentActivity, int resourceId, int bgColor, int bgResource, int textColor, int textSize) {
		// Passes -100 so no color state list is applied.
		applyTextStyle(currentActivity, resourceId, bgColor, bgResource, textColor, textSize, -100);
	}

	public static void applyTextStyle(Context currentActivity, int resourceId, int bgColor, int bgResource, int textColor, int textSize, int textColorId) {
		TextView textView = ViewStyler.findTextViewById(currentActivity, resourceId);
		if (textView == null) return;

		if (isSet(bgColor)) textView.setBackgroundColor(ViewStyler.toHexColor(bgColor));
		if (isSet(bgResource)) textView.setBackgroundResource(bgResource);
		if (isSet(textColor)) textView.setTextColor(ViewStyler.toHexColor(textColor));

		// Runs after the plain text color, so a color state list overrides it when both are set.
		if (isSet(textColorId))
			textView.setTextColor(currentActivity.getResources().getColorStateList(textColorId));

		// The size is in raw pixels, not scaled units.
		if (isSet(textSize)) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	/**
	 * The view is found under parentView; the context only supplies resources for the color state
	 * list.
	 */
	public static void applyTextStyle(Context currentActivity, View parentView, int resourceId, int bgColor, int bgResource, int textColor, int textSize, int textColorId) {
		TextView textView = ViewStyler.findTextViewById(parentView, resourceId);

		if (textView == null) return;

		if (isSet(bgColor)) textView.setBackgroundColor(ViewStyler.toHexColor(bgColor));
		if (isSet(bgResource)) textView.setBackgroundResource(bgResource);
		if (isSet(textColor)) textView.setTextColor(ViewStyler.toHexColor(textColor));

		if (isSet(textColorId)) textView.setTextColor(currentActivity.getResources().getColorStateList(textColorId));

		if (isSet(textSize)) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	public static void applyBackground(View view, int bgColor, int bgResource) {
		if (view == null) return;

		int paddingBottom = view.getPaddingBottom();
		int paddingLeft = view.getPaddingLeft();
		int paddingRight = view.getPaddingRight();
		int paddingTop = view.getPaddingTop();

		if (isSet(bgColor)) view.setBackgroundColor(ViewStyler.toHexColor(bgColor));
		if (isSet(bgResource)) view.setBackgroundResource(bgResource);

		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * The View parameter is only the search root for the id; otherwise the steps match the other
	 * applyBackground overloads.
	 */
	public static void applyBackground(View currentActivity, int themeContainerViewId, int bgColor, int bgResource) {
		View view = currentActivity.findViewById(themeContainerViewId);
		if (view == null) return;

		int paddingBottom = view.getPaddingBottom();
		int paddingLeft = view.getPaddingLeft();
		int paddingRight = view.getPaddingRight();
		int paddingTop = view.getPaddingTop();

		if (isSet(bgColor)) view.setBackgroundColor(ViewStyler.toHexColor(bgColor));
		if (isSet(bgResource)) view.setBackgroundResource(bgResource);

		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	public static void applyTextStyle(View parentView, int resourceId, int bgColor, int bgResource, int textColor, int textSize) {
		TextView textView = ViewStyler.findTextViewById(parentView, resourceId);

		if (textView == null) return;

		if (isSet(bgColor)) textView.setBackgroundColor(ViewStyler.toHexColor(bgColor));
		if (isSet(bgResource)) textView.setBackgroundResource(bgResource);
		if (isSet(textColor)) textView.setTextColor(ViewStyler.toHexColor(textColor));
		if (isSet(textSize)) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	/**
	 * Same steps as the lookup overloads, for a view the caller already holds; null is ignored.
	 */
	public static void applyTextStyle(TextView textView, int bgColor, int bgResource, int textColor, int textSize) {
		if (textView == null) return;

		if (isSet(bgColor)) textView.setBackgroundColor(ViewStyler.toHexColor(bgColor));
		if (isSet(bgResource)) textView.setBackgroundResource(bgResource);
		if (isSet(textColor)) textView.setTextColor(ViewStyler.toHexColor(textColor));
		if (isSet(textSize)) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
}

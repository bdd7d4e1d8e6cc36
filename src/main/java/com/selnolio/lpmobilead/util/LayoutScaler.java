/*
 * Scales a view tree laid out for a fixed design width to the current screen, using the screen's
 * smaller side so orientation does not matter. State is static and shared: setContext must receive
 * an Activity before the first scale call, which measures the screen once and caches the result,
 * and setDesignWidth or setScale can adjust it. scaleViewTree walks a ViewGroup, scaling the
 * padding, margins, fixed sizes and text sizes of its children and recursing into nested layouts.
 */
package com.selnolio.lpmobilead.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class LayoutScaler {

	private static float designWidth = 1080;
	private static Context context;
	/**
	 * 0 means not yet measured; the first scale call fills it from the screen.
	 */
	private static float scale = 0.0f;
	private static View rootView;
	
	/**
	 * Multiplies by the screen's smaller side over the design width and truncates: with 1080 and a
	 * 720-pixel side, 30 becomes 20 and 31 also becomes 20 (20.67 cut down).
	 */
	public static int scale(int original) {
		if (scale == 0.0f) {
			setScale(getScreenSmallerSide(true));
		}
		
		return (int) (original * scale / designWidth);
	}
	
	/**
	 * Returns the smaller of width and height in pixels; the context must be an Activity.
	 */
	public static int getScreenSmallerSide(boolean testMode) {
		
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		int smallerSide;
		if (width < height) {
			smallerSide = width;
		} else {
			smallerSide = height;
		}
	
		return smallerSide;
	}
	
	public static View getRootView() {
		return rootView;
	}
	
	/**
	 * The view must be a ViewGroup. Values are changed in place, so running this twice on the same
	 * tree scales it twice.
	 */
	public static View scaleViewTree(View view) {
		scalePadding(view);

		ViewGroup v = (ViewGroup) view;
	
		int childCount = v.getChildCount();
		for (int i=0; i<childCount; i++) {
			View childView = v.getChildAt(i);
			
			if (childView instanceof TextView) {
				scalePadding(childView);
				
				TextView tv = (TextView) childView;				
				
				ViewGroup.LayoutParams lp = tv.getLayoutParams();
				
				// Params are matched by exact class; anything else is cast to
				// FrameLayout.LayoutParams, so every child's params must be one of these three
				// types.
				ViewGroup.LayoutParams newlp = lp.getClass() == LinearLayout.LayoutParams.class ? 
									 scaleLayoutParams((LinearLayout.LayoutParams) tv.getLayoutParams()) : 
									 lp.getClass() == RelativeLayout.LayoutParams.class ? 
											 	scaleLayoutParams((RelativeLayout.LayoutParams) tv.getLayoutParams()) :
											 	scaleLayoutParams((FrameLayout.LayoutParams) tv.getLayoutParams());
				
				tv.setLayoutParams(newlp);
				
				float textSize = tv.getTextSize();
				// getTextSize reports pixels, so the size is scaled and set back in pixels.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale((int) textSize));
								
			} else if (childView instanceof EditText) {
				scalePadding(childView);
								
				EditText et = (EditText) childView;				
				ViewGroup.LayoutParams lp = et.getLayoutParams();
				
				ViewGroup.LayoutParams newlp = lp.getClass() == LinearLayout.LayoutParams.class ? 
									 scaleLayoutParams((LinearLayout.LayoutParams) et.getLayoutParams()) : 
									 lp.getClass() == RelativeLayout.LayoutParams.class ? 
											 	scaleLayoutParams((RelativeLayout.LayoutParams) et.getLayoutParams()) :
											 	scaleLayoutParams((FrameLayout.LayoutParams) et.getLayoutParams());
				
				et.setLayoutParams(newlp);
				
				float textSize = et.getTextSize();
				et.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale((int) textSize));
								
			} else {				
				ViewGroup.LayoutParams lp = childView.getLayoutParams();
				childView.setLayoutParams(lp.getClass() == LinearLayout.LayoutParams.class ? 
						  				scaleLayoutParams((LinearLayout.LayoutParams) childView.getLayoutParams()) : 
						  				lp.getClass() == RelativeLayout.LayoutParams.class ? 
						  						scaleLayoutParams((RelativeLayout.LayoutParams) childView.getLayoutParams()) :
						  						scaleLayoutParams((FrameLayout.LayoutParams) childView.getLayoutParams()));
				
				// Known containers recurse, and the nested call scales their padding; other views
				// only get their padding scaled here.
				if (childView instanceof ScrollView || 
						childView instanceof LinearLayout || 
						childView instanceof FrameLayout ||
						childView instanceof RelativeLayout) {
					scaleViewTree(childView);
				} else {
					scalePadding(childView);
				}
			}
		}
		return v;
	}
	
	private static FrameLayout.LayoutParams scaleLayoutParams(FrameLayout.LayoutParams lp) {
		lp.leftMargin = scale(lp.leftMargin);
		lp.topMargin = scale(lp.topMargin);
		lp.bottomMargin = scale(lp.bottomMargin);
		lp.rightMargin = scale(lp.rightMargin);
		
		// -1 is the unspecified gravity; it becomes top-left.
		if (lp.gravity == -1) {
			lp.gravity = Gravity.LEFT | Gravity.TOP;
		}
		
		// MATCH_PARENT and FILL_PARENT share one value; only fixed pixel sizes are scaled, never
		// these flags.
		if (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT && 
				lp.width != ViewGroup.LayoutParams.FILL_PARENT && 
				lp.width != ViewGroup.LayoutParams.MATCH_PARENT) {
			
			lp.width = scale(lp.width);
		}
		
		if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && 
				lp.height != ViewGroup.LayoutParams.FILL_PARENT && 
				lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
			
			lp.height = scale(lp.height);
		}		
		
		return lp;
	}
	
	private static LinearLayout.LayoutParams scaleLayoutParams(LinearLayout.LayoutParams lp) {		
		lp.leftMargin = scale(lp.leftMargin);
		lp.topMargin = scale(lp.topMargin);
		lp.bottomMargin = scale(lp.bottomMargin);
		lp.rightMargin = scale(lp.rightMargin);
		
		if (lp.gravity == -1) {
			lp.gravity = Gravity.LEFT | Gravity.TOP;
		}
		
		if (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT && 
				lp.width != ViewGroup.LayoutParams.FILL_PARENT && 
				lp.width != ViewGroup.LayoutParams.MATCH_PARENT) {
			
			lp.width = scale(lp.width);
		}
		
		if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && 
				lp.height != ViewGroup.LayoutParams.FILL_PARENT && 
				lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
			
			lp.height = scale(lp.height);
		}	
		
		return lp;
	}
	
	/**
	 * Same as the other overloads, but with no gravity field to fill.
	 */
	private static RelativeLayout.LayoutParams scaleLayoutParams(RelativeLayout.LayoutParams lp) {
		lp.leftMargin = scale(lp.leftMargin);
		lp.topMargin = scale(lp.topMargin);
		lp.bottomMargin = scale(lp.bottomMargin);
		lp.rightMargin = scale(lp.rightMargin);
				
		if (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT && 
				lp.width != ViewGroup.LayoutParams.FILL_PARENT && 
				lp.width != ViewGroup.LayoutParams.MATCH_PARENT) {
			
			lp.width = scale(lp.width);
		}
		
		if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && 
				lp.height != ViewGroup.LayoutParams.FILL_PARENT && 
				lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
			
			lp.height = scale(lp.height);
		}
		
		return lp;
	}
	
	public static void setDesignWidth(float designWidth) {
		LayoutScaler.designWidth = designWidth;
	}
	
	
	public static void setContext(Context context) {
		LayoutScaler.context = context;
	}
	
	/**
	 * A nonzero value replaces the measured screen side, and scale then never measures the screen.
	 */
	public static void setScale(float scale) {
		LayoutScaler.scale = scale;
	}
	
	/**
	 * Each side is scaled separately through scale, with the same truncation.
	 */
	public static void scalePadding(View v) {
		v.setPadding(scale(v.getPaddingLeft()), 
				  scale(v.getPaddingTop()), 
				  scale(v.getPaddingRight()), 
				  scale(v.getPaddingBottom()));
	}
}

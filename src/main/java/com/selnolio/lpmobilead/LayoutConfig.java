/*
 * Holds layout settings for the ad list and the ad detail view as public mutable fields. Most ids
 * and sizes default to -100; screenWidth defaults to 1080 and columns to 1. The nested configs are
 * inner classes created with each LayoutConfig, so listConfig.headerConfig is never null on a new
 * instance.
 */
package com.selnolio.lpmobilead;

public class LayoutConfig {
	public int screenWidth = 1080;
	public ListConfig listConfig = new ListConfig();
	public ItemConfig itemConfig = new ItemConfig();

	public class ListConfig {
		public int itemWidth = -100;
		public int headerLayoutId = -100;
		public int recommendButtonId = -100;
		public int popularityButtonId = -100;
		public int registrationButtonId = -100;
		public int rewardButtonId = -100;
		/**
		 * Used by AdListAdapter as the number of ads per row and as the divisor for its row count,
		 * so it must stay at least 1.
		 */
		public int columns = 1;
		public int listLayoutId = -100;
		public int paddingTop = -100;
		public int paddingBottom = -100;
		public int listViewId = -100;
		public int paddingRight = -100;
		public int dividerHeight = -100;
		public int dividerWidth = -100;
		public int titleId = -100;
		public int backButtonId = -100;
		public int backImageId = -100;
		public int headerId = -100;
		public int popupBackgroundId = -100;
		public int listBackgroundId = -100;
		public int layoutId = -100;
		public int containerId = -100;

		public HeaderConfig headerConfig = new HeaderConfig();

		/**
		 * AdListAdapter reads these view ids from each item layout to find the thumbnail, texts
		 * and divider of a cell.
		 */
		public class HeaderConfig {
			public int itemLayoutId = -100;
			/**
			 * With more than one column, each cell's height is this value plus the container
			 * height when one is set.
			 */
			public int itemHeight = -100;
			public int imageId = -100;
			public int adTypeNameId = -100;
			public int titleId = -100;
			public int descriptionId = -100;
			public int bold = -100;
			public int pointsId = -100;
			public int dividerId = -100;
		}

	}

	public class ItemConfig {
		public int layoutId = -100;
		public int infoBoxId = -100;
		public int imageId = -100;
		public int titleId = -100;
		public int descriptionId = -100;
		public int pointsIconId = -100;
		public int pointsId = -100;
		public int gotoButtonId = -100;
		public int checkIconId = -100;
		public int gotoTextId = -100;
		public int actionBoxId = -100;
		public int actionTextId = -100;
		public int closeButtonId = -100;

	}
}

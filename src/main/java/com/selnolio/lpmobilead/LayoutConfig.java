package com.selnolio.lpmobilead;

/**
 * Layout settings. Every -100 means "not set". columns defaults to 1 and is used as a divisor when
 * counting rows, so it must stay at least 1.
 */
public class LayoutConfig {
	public int screenWidth = 1080;
	public ListConfig listConfig = new ListConfig();
	public ItemConfig itemConfig = new ItemConfig();

	public class ListConfig {
		public int itemWidth = -100;
		public int itemHeight = -100;
		public int spacing = -100;
		public int gutter = -100;
		public int iconSize = -100;
		public int borderWidth = -100;
		public int columns = 1;
		public int maxRows = -100;
		public int paddingTop = -100;
		public int paddingBottom = -100;
		public int paddingLeft = -100;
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

		public class HeaderConfig {
			public int textSize = -100;
			public int itemHeight = -100;
			public int imageId = -100;
			public int itemId = -100;
			public int titleId = -100;
			public int descriptionId = -100;
			public int bold = -100;
			public int extraTextId = -100;
			public int scalableContainerId = -100;
		}

	}

	public class ItemConfig {
		public int topOffset = -100;
		public int bottomOffset = -100;
		public int leftOffset = -100;
		public int rightOffset = -100;
		public int paddingStart = -100;
		public int paddingEnd = -100;
		public int minWidth = -100;
		public int maxWidth = -100;
		public int minHeight = -100;
		public int maxHeight = -100;
		public int cornerRadius = -100;
		public int strokeWidth = -100;
		public int elevation = -100;

	}
}

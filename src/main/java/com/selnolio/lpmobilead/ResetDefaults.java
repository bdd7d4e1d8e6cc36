/*
 * Holds a tree of public static int and boolean fields, grouped by nested static classes for menu,
 * view, popup, menu item and list state, and offers reset() to put them back to their starting
 * values. Because every field is static and non-final, there is one shared copy per loaded class,
 * and any code in the process can read or overwrite it without an instance. reset() assigns every
 * declared field: ints to -100, except ViewState.visibility to 0, and both booleans to false.
 * These are exactly the values the fields hold when the class is first loaded, so a call returns
 * the whole tree to its start state.
 */
package com.selnolio.lpmobilead;

/**
 * Declares no instance fields, and its nested classes and reset() are all static, so nothing here
 * needs an instance of it.
 */
public class ResetDefaults {

    /**
     * Menu settings: twenty int fields sit directly in this class, and the nested ViewState,
     * PopupState and MenuItemState classes hold further groups. A nested field is reached through
     * the outer names, as in MenuState.PopupState.x, and shares no storage with the like-named
     * MenuState.x.
     */
    public static class MenuState {
        /**
         * Starts at -100, the value reset() writes back; a field added anywhere in this tree
         * returns to its start value only if reset() also assigns it.
         */
        public static int x = -100;
        public static int y = -100;
        public static int width = -100;
        public static int height = -100;
        public static int color = -100;
        public static int textSize = -100;
        public static int gravity = -100;
        public static int alpha = -100;
        public static int textColor = -100;
        public static int backgroundColor = -100;
        public static int backgroundResource = -100;
        /**
         * menuMode and the spinner, popup border and container fields after it are reset in a
         * separate statement group, after the item, popup and view groups; each assignment is
         * independent, so this order does not change the outcome.
         */
        public static int menuMode = -100;
        public static int spinnerStyle = -100;
        public static int spinnerResource = -100;
        public static int spinnerBackgroundResource = -100;
        public static int popupBorder = -100;
        public static int popupBackgroundColor = -100;
        public static int containerBackgroundColor = -100;
        public static int containerBackgroundResource = -100;
        public static int containerHeight = -100;

        /**
         * Mixes booleans with ints: enabled and disabled are two separate flags, not one stored as
         * the negation of the other, so after reset() sets both to false neither is on.
         */
        public static class ViewState {
            public static boolean enabled = false;
            /**
             * Has no initializer, so it starts at the Java default of 0 rather than -100; reset()
             * writes 0 explicitly to keep that start value, which makes it the only int in the
             * tree whose reset value is not -100.
             */
            public static int visibility;
            /** 메뉴(정렬 버튼 헤더)를 숨긴다. */
            public static boolean disabled = false;
            /**
             * Reset in the same statement as disabled, apart from enabled and visibility.
             */
            public static int defaultSort = -100;

            /**
             * Ten int fields; reset() covers them in two statements, x, y, width, height and z
             * first, then left, right, end, background and textColor, so a new field here has to
             * be added to one of them.
             */
            public static class ViewBounds {
                public static int x = -100;
                public static int y = -100;
                public static int width = -100;
                public static int height = -100;
                public static int z = -100;
                public static int left = -100;
                public static int right = -100;
                public static int end = -100;
                public static int background = -100;
                public static int textColor = -100;
            }

            /**
             * Eight fields, reset in two groups: left, top, right, bottom and start together, then
             * end, background and textColor in the later pass.
             */
            public static class ViewMargins {
                public static int left = -100;
                public static int top = -100;
                public static int right = -100;
                public static int bottom = -100;
                public static int start = -100;
                public static int end = -100;
                public static int background = -100;
                public static int textColor = -100;
            }

            /**
             * Same field names and the same reset split as ViewMargins, yet every field is its own
             * variable, so writing ViewPadding.left leaves ViewMargins.left unchanged.
             */
            public static class ViewPadding {
                public static int left = -100;
                public static int top = -100;
                public static int right = -100;
                public static int bottom = -100;
                public static int start = -100;
                public static int end = -100;
                public static int background = -100;
                public static int textColor = -100;
            }

            /**
             * Stores its flags as ints rather than booleans, so each one starts at -100 instead of
             * a true or false value; reset() writes clickable, focusable, pressed, selected and
             * visible first, then the seven position and color fields.
             */
            public static class ViewFlags {
                public static int clickable = -100;
                public static int focusable = -100;
                public static int pressed = -100;
                public static int selected = -100;
                public static int visible = -100;
                public static int left = -100;
                public static int top = -100;
                public static int right = -100;
                public static int end = -100;
                public static int bottom = -100;
                public static int background = -100;
                public static int textColor = -100;
            }
        }

        /**
         * Popup settings: x, y and two background fields directly, plus four nested groups for
         * size, position, bounds and flags. reset() writes x and y together with the other
         * geometry fields and the two background fields in the later pass.
         */
        public static class PopupState {
            public static int x = -100;
            public static int y = -100;
            public static int backgroundColor = -100;
            public static int backgroundResource = -100;

            /**
             * width and height are reset with the other geometry fields, backgroundColor and
             * background in the later color pass.
             */
            public static class PopupSize {
                public static int width = -100;
                public static int height = -100;
                public static int backgroundColor = -100;
                public static int background = -100;
            }

            /**
             * Its x and y are separate from PopupState.x and PopupState.y; assigning one pair
             * leaves the other pair as it was.
             */
            public static class PopupPosition {
                public static int x = -100;
                public static int y = -100;
                public static int backgroundColor = -100;
                public static int backgroundResource = -100;
            }

            /**
             * Four edge fields and four text and padding fields, reset in two statements in that
             * order.
             */
            public static class PopupBounds {
                public static int left = -100;
                public static int top = -100;
                public static int right = -100;
                public static int bottom = -100;
                public static int textSize = -100;
                public static int textStyle = -100;
                public static int textColor = -100;
                public static int padding = -100;
            }

            /**
             * Kept as ints like ViewFlags; reset() writes focusable, outsideTouchable,
             * clippingEnabled and dismissOnTouch before textSize, textStyle, textColor and
             * padding.
             */
            public static class PopupFlags {
                public static int focusable = -100;
                public static int outsideTouchable = -100;
                public static int clippingEnabled = -100;
                public static int dismissOnTouch = -100;
                public static int textSize = -100;
                public static int textStyle = -100;
                public static int textColor = -100;
                public static int padding = -100;
            }
        }

        /**
         * Per-item menu settings: index, count and two background fields directly, plus four
         * nested groups whose field names overlap in textSize, textStyle, textColor and maxLines
         * while remaining separate variables.
         */
        public static class MenuItemState {
            public static int index = -100;
            public static int count = -100;
            public static int backgroundColor = -100;
            public static int backgroundResource = -100;

            /**
             * The four padding edges are reset first, with the other geometry; the text fields and
             * maxLines follow in the later pass.
             */
            public static class MenuItemPadding {
                public static int left = -100;
                public static int top = -100;
                public static int right = -100;
                public static int bottom = -100;
                public static int textSize = -100;
                public static int textStyle = -100;
                public static int textColor = -100;
                public static int maxLines = -100;
            }

            /**
             * text and textColor are two separate fields: reset() writes text in the first pass
             * along with background, border and highlight, and textColor in the second along with
             * textSize, textStyle and maxLines.
             */
            public static class MenuItemColors {
                public static int background = -100;
                public static int text = -100;
                public static int border = -100;
                public static int highlight = -100;
                public static int textSize = -100;
                public static int textStyle = -100;
                public static int textColor = -100;
                public static int maxLines = -100;
            }

            /**
             * Seven fields and the only group here with iconSize; reset() writes width, height,
             * textSize and iconSize first, then textStyle, textColor and maxLines.
             */
            public static class MenuItemSizes {
                public static int width = -100;
                public static int height = -100;
                public static int textSize = -100;
                public static int iconSize = -100;
                public static int textStyle = -100;
                public static int textColor = -100;
                public static int maxLines = -100;
            }

            /**
             * The four edges go in the first pass; textSize, background, textColor and maxLines
             * follow in the second.
             */
            public static class MenuItemBounds {
                public static int left = -100;
                public static int top = -100;
                public static int right = -100;
                public static int bottom = -100;
                public static int textSize = -100;
                public static int background = -100;
                public static int textColor = -100;
                public static int maxLines = -100;
            }
        }
    }

    /**
     * List settings: page, count, backgroundColor and topBorder directly, and seven nested groups
     * for paging, sorting, filtering, scrolling, ads, header and footer.
     */
    public static class ListState {
        public static int page = -100;
        public static int count = -100;
        public static int backgroundColor = -100;
        public static int topBorder = -100;

        /**
         * start and end are reset in the first ListState pass right after page and count;
         * backgroundColor and bottomBorder follow in the second.
         */
        public static class ListPageState {
            public static int start = -100;
            public static int end = -100;
            public static int backgroundColor = -100;
            public static int bottomBorder = -100;

            /**
             * current, previous, next and last all start at -100 rather than 0, so any of them
             * read before other code assigns it yields -100.
             */
            public static class ListPageCounters {
                public static int current = -100;
                public static int previous = -100;
                public static int next = -100;
                public static int last = -100;
                public static int textSize = -100;
                public static int textStyle = -100;
                public static int textColor = -100;
                public static int padding = -100;
            }
        }

        /**
         * type and order are two separate ints; reset() sets both to -100 in one statement and the
         * two background fields in the later pass.
         */
        public static class ListSortState {
            public static int type = -100;
            public static int order = -100;
            public static int backgroundColor = -100;
            public static int background = -100;
        }

        /**
         * key and value are ints like every other non-boolean field in the tree, not strings.
         */
        public static class ListFilterState {
            public static int key = -100;
            public static int value = -100;
            public static int backgroundColor = -100;
            public static int background = -100;

            /**
             * min and max both start at -100, so a range that was never assigned has min equal to
             * max.
             */
            public static class ListFilterRange {
                public static int min = -100;
                public static int max = -100;
                public static int backgroundColor = -100;
                public static int background = -100;
            }

            /**
             * offset, limit, matched and shown are reset together in the first pass; the four text
             * and padding fields follow in the second.
             */
            public static class ListFilterCounters {
                public static int offset = -100;
                public static int limit = -100;
                public static int matched = -100;
                public static int shown = -100;
                public static int textSize = -100;
                public static int textStyle = -100;
                public static int textColor = -100;
                public static int padding = -100;
            }
        }

        /**
         * The two scroll fields and the visible range are reset in the first pass, textSize,
         * textStyle, textColor and padding in the second.
         */
        public static class ListViewState {
            public static int scrollX = -100;
            public static int scrollY = -100;
            public static int visibleStart = -100;
            public static int visibleEnd = -100;
            public static int textSize = -100;
            public static int textStyle = -100;
            public static int textColor = -100;
            public static int padding = -100;
        }

        /**
         * adId and adType go in the first pass, backgroundColor and background in the second.
         */
        public static class ListAdState {
            public static int adId = -100;
            public static int adType = -100;
            public static int backgroundColor = -100;
            public static int background = -100;

            /**
             * The smallest group in the tree, just adMin and adMax, both written by a single reset
             * statement.
             */
            public static class ListAdRange {
                public static int adMin = -100;
                public static int adMax = -100;
            }

            /**
             * The four ad counters start at -100, like the other counter groups; reset() returns
             * them there before the text fields.
             */
            public static class ListAdCounters {
                public static int adCount = -100;
                public static int adLoaded = -100;
                public static int adShown = -100;
                public static int adClicked = -100;
                public static int textSize = -100;
                public static int textStyle = -100;
                public static int textColor = -100;
                public static int padding = -100;
            }
        }

        /**
         * Uses prefixed names such as headerX instead of the plain x and y found elsewhere; its
         * four geometry fields are reset first and its four text fields in the second pass.
         */
        public static class ListHeaderState {
            public static int headerX = -100;
            public static int headerY = -100;
            public static int headerWidth = -100;
            public static int headerHeight = -100;
            public static int textSize = -100;
            public static int textStyle = -100;
            public static int textColor = -100;
            public static int padding = -100;
        }

        /**
         * Same layout and reset split as ListHeaderState, with footer-prefixed names for its four
         * geometry fields.
         */
        public static class ListFooterState {
            public static int footerX = -100;
            public static int footerY = -100;
            public static int footerWidth = -100;
            public static int footerHeight = -100;
            public static int textSize = -100;
            public static int textStyle = -100;
            public static int textColor = -100;
            public static int padding = -100;
        }
    }

    /**
     * Works through MenuState first and then ListState, in two passes each: first geometry,
     * indices and counters, then colors, backgrounds, text fields and what remains. Together the
     * statements assign every field declared in the tree, so after the call each one again holds
     * its class-load value. The method takes no lock and returns nothing.
     */
    public static void reset() {
        // MenuState
        MenuState.x = -100; MenuState.y = -100; MenuState.width = -100; MenuState.height = -100; MenuState.color = -100; MenuState.textSize = -100; MenuState.gravity = -100; MenuState.alpha = -100;
        MenuState.MenuItemState.index = -100; MenuState.MenuItemState.count = -100;
        MenuState.MenuItemState.MenuItemBounds.left = -100; MenuState.MenuItemState.MenuItemBounds.top = -100; MenuState.MenuItemState.MenuItemBounds.right = -100; MenuState.MenuItemState.MenuItemBounds.bottom = -100;
        MenuState.MenuItemState.MenuItemColors.background = -100; MenuState.MenuItemState.MenuItemColors.text = -100; MenuState.MenuItemState.MenuItemColors.border = -100; MenuState.MenuItemState.MenuItemColors.highlight = -100;
        MenuState.MenuItemState.MenuItemSizes.width = -100; MenuState.MenuItemState.MenuItemSizes.height = -100; MenuState.MenuItemState.MenuItemSizes.textSize = -100; MenuState.MenuItemState.MenuItemSizes.iconSize = -100;
        MenuState.MenuItemState.MenuItemPadding.left = -100; MenuState.MenuItemState.MenuItemPadding.top = -100; MenuState.MenuItemState.MenuItemPadding.right = -100; MenuState.MenuItemState.MenuItemPadding.bottom = -100;
        MenuState.PopupState.x = -100; MenuState.PopupState.y = -100;
        MenuState.PopupState.PopupSize.width = -100; MenuState.PopupState.PopupSize.height = -100;
        MenuState.PopupState.PopupPosition.x = -100; MenuState.PopupState.PopupPosition.y = -100;
        MenuState.PopupState.PopupBounds.left = -100; MenuState.PopupState.PopupBounds.top = -100; MenuState.PopupState.PopupBounds.right = -100; MenuState.PopupState.PopupBounds.bottom = -100;
        MenuState.PopupState.PopupFlags.focusable = -100; MenuState.PopupState.PopupFlags.outsideTouchable = -100; MenuState.PopupState.PopupFlags.clippingEnabled = -100; MenuState.PopupState.PopupFlags.dismissOnTouch = -100;
        // visibility goes back to 0, matching its implicit default, and enabled returns to false.
        MenuState.ViewState.visibility = 0; MenuState.ViewState.enabled = false;
        MenuState.ViewState.ViewBounds.x = -100; MenuState.ViewState.ViewBounds.y = -100; MenuState.ViewState.ViewBounds.width = -100; MenuState.ViewState.ViewBounds.height = -100; MenuState.ViewState.ViewBounds.z = -100;
        MenuState.ViewState.ViewMargins.left = -100; MenuState.ViewState.ViewMargins.top = -100; MenuState.ViewState.ViewMargins.right = -100; MenuState.ViewState.ViewMargins.bottom = -100; MenuState.ViewState.ViewMargins.start = -100;
        MenuState.ViewState.ViewPadding.left = -100; MenuState.ViewState.ViewPadding.top = -100; MenuState.ViewState.ViewPadding.right = -100; MenuState.ViewState.ViewPadding.bottom = -100; MenuState.ViewState.ViewPadding.start = -100;
        MenuState.ViewState.ViewFlags.clickable = -100; MenuState.ViewState.ViewFlags.focusable = -100; MenuState.ViewState.ViewFlags.pressed = -100; MenuState.ViewState.ViewFlags.selected = -100; MenuState.ViewState.ViewFlags.visible = -100;
        // These twelve top-level MenuState fields are missing from the first statement group;
        // together with its eight they cover all twenty.
        MenuState.textColor = -100; MenuState.backgroundColor = -100; MenuState.backgroundResource = -100; MenuState.menuMode = -100; MenuState.spinnerStyle = -100; MenuState.spinnerResource = -100; MenuState.spinnerBackgroundResource = -100; MenuState.popupBorder = -100; MenuState.popupBackgroundColor = -100; MenuState.containerBackgroundColor = -100; MenuState.containerBackgroundResource = -100; MenuState.containerHeight = -100;
        // disabled is cleared here, apart from enabled, so both flags end up false.
        MenuState.ViewState.disabled = false; MenuState.ViewState.defaultSort = -100;
        // Second half of ViewBounds: left, right, end, background and textColor, which the earlier
        // statement skips.
        MenuState.ViewState.ViewBounds.left = -100; MenuState.ViewState.ViewBounds.right = -100; MenuState.ViewState.ViewBounds.end = -100; MenuState.ViewState.ViewBounds.background = -100; MenuState.ViewState.ViewBounds.textColor = -100;
        MenuState.ViewState.ViewMargins.end = -100; MenuState.ViewState.ViewMargins.background = -100; MenuState.ViewState.ViewMargins.textColor = -100;
        MenuState.ViewState.ViewPadding.end = -100; MenuState.ViewState.ViewPadding.background = -100; MenuState.ViewState.ViewPadding.textColor = -100;
        MenuState.ViewState.ViewFlags.left = -100; MenuState.ViewState.ViewFlags.top = -100; MenuState.ViewState.ViewFlags.right = -100; MenuState.ViewState.ViewFlags.end = -100; MenuState.ViewState.ViewFlags.bottom = -100; MenuState.ViewState.ViewFlags.background = -100; MenuState.ViewState.ViewFlags.textColor = -100;
        MenuState.PopupState.backgroundColor = -100; MenuState.PopupState.backgroundResource = -100;
        MenuState.PopupState.PopupSize.backgroundColor = -100; MenuState.PopupState.PopupSize.background = -100;
        MenuState.PopupState.PopupPosition.backgroundColor = -100; MenuState.PopupState.PopupPosition.backgroundResource = -100;
        MenuState.PopupState.PopupBounds.textSize = -100; MenuState.PopupState.PopupBounds.textStyle = -100; MenuState.PopupState.PopupBounds.textColor = -100; MenuState.PopupState.PopupBounds.padding = -100;
        MenuState.PopupState.PopupFlags.textSize = -100; MenuState.PopupState.PopupFlags.textStyle = -100; MenuState.PopupState.PopupFlags.textColor = -100; MenuState.PopupState.PopupFlags.padding = -100;
        MenuState.MenuItemState.backgroundColor = -100; MenuState.MenuItemState.backgroundResource = -100;
        MenuState.MenuItemState.MenuItemPadding.textSize = -100; MenuState.MenuItemState.MenuItemPadding.textStyle = -100; MenuState.MenuItemState.MenuItemPadding.textColor = -100; MenuState.MenuItemState.MenuItemPadding.maxLines = -100;
        MenuState.MenuItemState.MenuItemColors.textSize = -100; MenuState.MenuItemState.MenuItemColors.textStyle = -100; MenuState.MenuItemState.MenuItemColors.textColor = -100; MenuState.MenuItemState.MenuItemColors.maxLines = -100;
        MenuState.MenuItemState.MenuItemSizes.textStyle = -100; MenuState.MenuItemState.MenuItemSizes.textColor = -100; MenuState.MenuItemState.MenuItemSizes.maxLines = -100;
        MenuState.MenuItemState.MenuItemBounds.textSize = -100; MenuState.MenuItemState.MenuItemBounds.background = -100; MenuState.MenuItemState.MenuItemBounds.textColor = -100; MenuState.MenuItemState.MenuItemBounds.maxLines = -100;
        // ListState
        ListState.page = -100; ListState.count = -100;
        ListState.ListPageState.start = -100; ListState.ListPageState.end = -100;
        ListState.ListPageState.ListPageCounters.current = -100; ListState.ListPageState.ListPageCounters.previous = -100; ListState.ListPageState.ListPageCounters.next = -100; ListState.ListPageState.ListPageCounters.last = -100;
        ListState.ListSortState.type = -100; ListState.ListSortState.order = -100;
        ListState.ListFilterState.key = -100; ListState.ListFilterState.value = -100;
        ListState.ListFilterState.ListFilterRange.min = -100; ListState.ListFilterState.ListFilterRange.max = -100;
        ListState.ListFilterState.ListFilterCounters.offset = -100; ListState.ListFilterState.ListFilterCounters.limit = -100; ListState.ListFilterState.ListFilterCounters.matched = -100; ListState.ListFilterState.ListFilterCounters.shown = -100;
        ListState.ListViewState.scrollX = -100; ListState.ListViewState.scrollY = -100; ListState.ListViewState.visibleStart = -100; ListState.ListViewState.visibleEnd = -100;
        ListState.ListAdState.adId = -100; ListState.ListAdState.adType = -100;
        // Covers the whole of ListAdRange in one statement.
        ListState.ListAdState.ListAdRange.adMin = -100; ListState.ListAdState.ListAdRange.adMax = -100;
        ListState.ListAdState.ListAdCounters.adCount = -100; ListState.ListAdState.ListAdCounters.adLoaded = -100; ListState.ListAdState.ListAdCounters.adShown = -100; ListState.ListAdState.ListAdCounters.adClicked = -100;
        ListState.ListHeaderState.headerX = -100; ListState.ListHeaderState.headerY = -100; ListState.ListHeaderState.headerWidth = -100; ListState.ListHeaderState.headerHeight = -100;
        ListState.ListFooterState.footerX = -100; ListState.ListFooterState.footerY = -100; ListState.ListFooterState.footerWidth = -100; ListState.ListFooterState.footerHeight = -100;
        // Starts the second ListState pass, covering backgrounds, borders and text fields for each
        // group.
        ListState.backgroundColor = -100; ListState.topBorder = -100;
        ListState.ListPageState.backgroundColor = -100; ListState.ListPageState.bottomBorder = -100;
        ListState.ListPageState.ListPageCounters.textSize = -100; ListState.ListPageState.ListPageCounters.textStyle = -100; ListState.ListPageState.ListPageCounters.textColor = -100; ListState.ListPageState.ListPageCounters.padding = -100;
        ListState.ListSortState.backgroundColor = -100; ListState.ListSortState.background = -100;
        ListState.ListFilterState.backgroundColor = -100; ListState.ListFilterState.background = -100;
        ListState.ListFilterState.ListFilterRange.backgroundColor = -100; ListState.ListFilterState.ListFilterRange.background = -100;
        ListState.ListFilterState.ListFilterCounters.textSize = -100; ListState.ListFilterState.ListFilterCounters.textStyle = -100; ListState.ListFilterState.ListFilterCounters.textColor = -100; ListState.ListFilterState.ListFilterCounters.padding = -100;
        ListState.ListViewState.textSize = -100; ListState.ListViewState.textStyle = -100; ListState.ListViewState.textColor = -100; ListState.ListViewState.padding = -100;
        ListState.ListAdState.backgroundColor = -100; ListState.ListAdState.background = -100;
        ListState.ListAdState.ListAdCounters.textSize = -100; ListState.ListAdState.ListAdCounters.textStyle = -100; ListState.ListAdState.ListAdCounters.textColor = -100; ListState.ListAdState.ListAdCounters.padding = -100;
        ListState.ListHeaderState.textSize = -100; ListState.ListHeaderState.textStyle = -100; ListState.ListHeaderState.textColor = -100; ListState.ListHeaderState.padding = -100;
        ListState.ListFooterState.textSize = -100; ListState.ListFooterState.textStyle = -100; ListState.ListFooterState.textColor = -100; ListState.ListFooterState.padding = -100;
    }
}

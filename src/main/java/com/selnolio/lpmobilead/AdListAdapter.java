/*
 * Adapts a list of AdData into list rows, and puts several ads side by side in one row when the
 * layout config asks for more than one column. getCount turns the item count into a row count.
 * getView inflates or reuses a row, styles it from MenuState, then fills each cell with text, a
 * Picasso thumbnail, a spinner for the selected index and a click handler. Column count and view
 * ids come from the static AdListView.layoutConfig, so it must be set before the list draws. When
 * the last row is drawn and totalCount exceeds the loaded items, loadMoreAction is posted once.
 */
package com.selnolio.lpmobilead;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selnolio.lpmobilead.ResetDefaults.MenuState;
import com.selnolio.lpmobilead.common.AdData;
import com.selnolio.lpmobilead.common.ViewStyler;
import com.selnolio.lpmobilead.util.ItemClickListener;
import com.selnolio.lpmobilead.util.LayoutScaler;
import com.selnolio.lpmobilead.util.ImageOptions;

import java.util.ArrayList;

final class AdListAdapter extends BaseAdapter {
    private final int layoutResId;
    private final ArrayList<AdData> items;
    private final Context context;
    /**
     * Data index whose spinner is shown and animated; the default -1 matches no item, so no
     * spinner runs.
     */
    private int selectedIndex = -1;
    /**
     * Total number of ads available, compared with the loaded count to decide whether another page
     * exists.
     */
    private int totalCount = 0;
    public boolean clickEnabled = true;
    /**
     * Set to true when a load is posted and never cleared in this class, so no further load is
     * posted until the owner resets it after appending items.
     */
    public boolean loadingMore = false;    
    private ItemClickListener itemClickListener;
    private Runnable loadMoreAction;
    private String filterKey;
    private String filterValue;
    /**
     * Holds the view built or reused by the latest getView call, which is what that call returns;
     * each call overwrites it.
     */
    private View rowView = null;

	public AdListAdapter(Context context, int layoutResId, ArrayList<AdData> items) {
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResId;

	}
	
	private boolean hasMore() {
		// True while fewer items are loaded than exist, e.g. totalCount 45 with 40 items loaded.
		return totalCount > getItemCount();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setLoadMoreAction(Runnable loadMoreAction) {
		this.loadMoreAction = loadMoreAction;
	}

	public void setFilterKey(String filterKey) {
		this.filterKey = filterKey;
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	public AdData getItemAt(int position) {
		// Returns null at or past the end instead of throwing; getView relies on this to blank the
		// empty trailing cells of the last row.
		if (items.size() > position) {
			return items.get(position);
		}
		return null;
	}

	public String getFilterKey() {
		return filterKey;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getCount() {
		int columnCount = AdListView.layoutConfig.listConfig.columns;
		int itemCount = getItemCount();
		// Rounds up to whole rows: with 3 columns, 7 items give 7/3 = 2 plus 1 for the remainder,
		// so 3 rows; 6 items give exactly 2; no items give 0.
		return itemCount / columnCount + (itemCount % columnCount == 0 ? 0 : 1);
	}

	@Override
	public Object getItem(int position) {
		// Passes position straight to getItemAt, so it returns the item whose data index equals
		// position.
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// loadingMore is set before posting, so redrawing the last row while a load is pending
		// posts nothing more; posting through a Handler runs loadMoreAction after this getView
		// call returns.
		if (position == getCount() - 1 && hasMore() && !loadingMore) {
			loadingMore = true;
			new Handler().post(loadMoreAction);
		}

		ViewHolder holder;

		int columnCount = AdListView.layoutConfig.listConfig.columns;

		// 커스텀 팝업 레이아웃을 사용할 때 재사용 될 경우 재생성 
		
		if ((convertView != null) && (convertView.findViewById(AdListView.layoutConfig.listConfig.headerConfig.titleId) == null)) {
			convertView = null;
		}

		// One options object is built per call and applied as the Picasso transform for every
		// thumbnail in this row.
		ImageOptions options = new ImageOptions(10, 0);

		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View itemView = inflater.inflate(layoutResId, null);
			// ---- 관련  변수 할당 ------
			LayoutConfig.ListConfig.HeaderConfig config = AdListView.layoutConfig.listConfig.headerConfig;

			// Each text view gets its size, style, colour and line limit from its own MenuState
			// group, then the divider and the item root get their backgrounds.
			ViewStyler.applyTextStyle(itemView, config.adTypeNameId, MenuState.MenuItemState.MenuItemBounds.textSize, MenuState.MenuItemState.MenuItemBounds.background,
					MenuState.MenuItemState.MenuItemBounds.textColor, MenuState.MenuItemState.MenuItemBounds.maxLines);
			ViewStyler.applyTextStyle(itemView, config.titleId, MenuState.MenuItemState.MenuItemPadding.textSize, MenuState.MenuItemState.MenuItemPadding.textStyle,
					MenuState.MenuItemState.MenuItemPadding.textColor, MenuState.MenuItemState.MenuItemPadding.maxLines);
			ViewStyler.applyTextStyle(itemView, config.descriptionId, MenuState.MenuItemState.MenuItemColors.textSize, MenuState.MenuItemState.MenuItemColors.textStyle,
					MenuState.MenuItemState.MenuItemColors.textColor, MenuState.MenuItemState.MenuItemColors.maxLines);
			ViewStyler.applyTextStyle(itemView, config.pointsId, MenuState.MenuItemState.MenuItemSizes.textSize, MenuState.MenuItemState.MenuItemSizes.textStyle,
					MenuState.MenuItemState.MenuItemSizes.textColor, MenuState.MenuItemState.MenuItemSizes.maxLines);
			ViewStyler.applyBackground(itemView, config.dividerId, MenuState.containerBackgroundColor, MenuState.containerBackgroundResource);	
			ViewStyler.applyBackground(itemView, MenuState.MenuItemState.backgroundColor, MenuState.MenuItemState.backgroundResource);

			// ----------------------------

			int descriptionHeight = 0;
			View el;
			// -100 marks the container height as unset; when it is set, the divider takes that
			// height and the same amount is added to each cell's height in multi-column rows, e.g.
			// itemHeight 200 plus 10 gives 210.
			if (MenuState.containerHeight != -100) {
				el = itemView.findViewById(config.dividerId);
				if (el != null) {
					el.getLayoutParams().height = MenuState.containerHeight;
					descriptionHeight = MenuState.containerHeight;
				}
			}
			
			// Multi-column rows are a horizontal LinearLayout holding one inflated cell per
			// column.
			if (columnCount > 1) {
				rowView = new LinearLayout(context);
				((LinearLayout) rowView).setOrientation(LinearLayout.HORIZONTAL);

				for (int i = 0, n = columnCount; i < n; i++) {
					// Width MATCH_PARENT with weight 1 on every cell splits the row width equally
					// between the columns.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AdListView.layoutConfig.listConfig.headerConfig.itemHeight + descriptionHeight);
					layoutParams.weight = 1;

					((LinearLayout) rowView).addView(itemView, layoutParams);

					// RowHolders are added in column order, so holder.rows.get(i) later refers to
					// column i.
					RowHolder rowHolder = new RowHolder();
					rowHolder.thumbnail = (ImageView) itemView.findViewById(AdListView.layoutConfig.listConfig.headerConfig.imageId);
					rowHolder.title = (TextView) itemView.findViewById(AdListView.layoutConfig.listConfig.headerConfig.titleId);
					rowHolder.description = (TextView) itemView.findViewById(AdListView.layoutConfig.listConfig.headerConfig.descriptionId);
					rowHolder.subtitle = (TextView) itemView.findViewById(AdListView.layoutConfig.listConfig.headerConfig.adTypeNameId);
					rowHolder.extra = (TextView) itemView.findViewById(AdListView.layoutConfig.listConfig.headerConfig.pointsId);
					rowHolder.spinner = (ImageView) itemView.findViewById(R.id.ivspinnerImageView);
					ViewStyler.applyBackground(rowHolder.spinner, -100, MenuState.spinnerBackgroundResource);
					rowHolder.rowView = itemView;
					holder.rows.add(rowHolder);

					// The next cell is inflated only while another column remains, and it gets the
					// same styling because each inflation starts from the raw layout.
					if (columnCount > (i + 1)) {
						itemView = inflater.inflate(layoutResId, parent, false);
						// ---- 관련  변수 할당 ------
						ViewStyler.applyTextStyle(itemView, config.adTypeNameId, MenuState.MenuItemState.MenuItemBounds.textSize, MenuState.MenuItemState.MenuItemBounds.background,
								MenuState.MenuItemState.MenuItemBounds.textColor, MenuState.MenuItemState.MenuItemBounds.maxLines);
						ViewStyler.applyTextStyle(itemView, config.titleId, MenuState.MenuItemState.MenuItemPadding.textSize, MenuState.MenuItemState.MenuItemPadding.textStyle,
								MenuState.MenuItemState.MenuItemPadding.textColor, MenuState.MenuItemState.MenuItemPadding.maxLines);
						ViewStyler.applyTextStyle(itemView, config.descriptionId, MenuState.MenuItemState.MenuItemColors.textSize, MenuState.MenuItemState.MenuItemColors.textStyle,
								MenuState.MenuItemState.MenuItemColors.textColor, MenuState.MenuItemState.MenuItemColors.maxLines);
						ViewStyler.applyTextStyle(itemView, config.pointsId, MenuState.MenuItemState.MenuItemSizes.textSize, MenuState.MenuItemState.MenuItemSizes.textStyle,
								MenuState.MenuItemState.MenuItemSizes.textColor, MenuState.MenuItemState.MenuItemSizes.maxLines);
						ViewStyler.applyBackground(itemView, config.dividerId, MenuState.containerBackgroundColor, MenuState.containerBackgroundResource);	
						ViewStyler.applyBackground(itemView, MenuState.MenuItemState.backgroundColor, MenuState.MenuItemState.backgroundResource);
						// ----------------------------
						el = itemView.findViewById(config.dividerId);
						if(el != null) {
							if (MenuState.containerHeight != -100) {
								el.getLayoutParams().height = MenuState.containerHeight;
							}
							// Any divider height below 1, including the MATCH_PARENT and
							// WRAP_CONTENT constants, becomes 1.
							if(el.getLayoutParams().height < 1) {
								el.getLayoutParams().height = 1;
							}
						}						
					}

				}
				
				// The whole row is scaled once after all cells are added, and the holder is tagged
				// on the returned view so a recycled row can find it.
				rowView = LayoutScaler.scaleViewTree(rowView);
				rowView.setTag(holder);

			} else {
				// ---- field setting
				View scaledView = LayoutScaler.scaleViewTree(itemView);
				holder.thumbnail = (ImageView) itemView.findViewById(AdListView.layoutConfig.listConfig.headerConfig.imageId);
				holder.title = (TextView) itemView.findViewById(AdListView.layoutConfig.listConfig.headerConfig.titleId);
				holder.description = (TextView) itemView.findViewById(AdListView.layoutConfig.listConfig.headerConfig.descriptionId);
				holder.subtitle = (TextView) itemView.findViewById(AdListView.layoutConfig.listConfig.headerConfig.adTypeNameId);
				holder.extra = (TextView) itemView.findViewById(AdListView.layoutConfig.listConfig.headerConfig.pointsId);
				holder.spinner = (ImageView) itemView.findViewById(R.id.ivspinnerImageView);
				ViewStyler.applyBackground(holder.spinner, -100, MenuState.spinnerBackgroundResource);
				el = itemView.findViewById(config.dividerId);
				if(el != null) {
					if(el.getLayoutParams().height < 1) {
						el.getLayoutParams().height = 1;
					}
				}
				holder.rowView = itemView;
				rowView = scaledView;
				scaledView.setTag(holder);
			}
		} else {
			// A reused row keeps its cells and holder but gets the text styles, divider background
			// and divider height applied again from the current MenuState.
			LayoutConfig.ListConfig.HeaderConfig config = AdListView.layoutConfig.listConfig.headerConfig;
			ViewStyler.applyTextStyle(convertView, config.adTypeNameId, MenuState.MenuItemState.MenuItemBounds.textSize, MenuState.MenuItemState.MenuItemBounds.background,
					MenuState.MenuItemState.MenuItemBounds.textColor, MenuState.MenuItemState.MenuItemBounds.maxLines);
			ViewStyler.applyTextStyle(convertView, config.titleId, MenuState.MenuItemState.MenuItemPadding.textSize, MenuState.MenuItemState.MenuItemPadding.textStyle,
					MenuState.MenuItemState.MenuItemPadding.textColor, MenuState.MenuItemState.MenuItemPadding.maxLines);
			ViewStyler.applyTextStyle(convertView, config.descriptionId, MenuState.MenuItemState.MenuItemColors.textSize, MenuState.MenuItemState.MenuItemColors.textStyle,
					MenuState.MenuItemState.MenuItemColors.textColor, MenuState.MenuItemState.MenuItemColors.maxLines);
			ViewStyler.applyTextStyle(convertView, config.pointsId, MenuState.MenuItemState.MenuItemSizes.textSize, MenuState.MenuItemState.MenuItemSizes.textStyle,
					MenuState.MenuItemState.MenuItemSizes.textColor, MenuState.MenuItemState.MenuItemSizes.maxLines);
			ViewStyler.applyBackground(convertView, config.dividerId, MenuState.containerBackgroundColor, MenuState.containerBackgroundResource);	
			if(MenuState.containerHeight != -100) {
				View el = convertView.findViewById(config.dividerId);
				if(el != null) {
					el.getLayoutParams().height = MenuState.containerHeight;
				}
			}

			rowView = convertView;
			// The holder comes from the tag set when the row was built; its rows list must have an
			// entry for each current column.
			holder = (ViewHolder) convertView.getTag();
		}

		if (columnCount > 1) {
			for (int i = 0; i < columnCount; i++) {
				// Data index of column i in this row, e.g. with 2 columns row 3 holds items 6 and
				// 7.
				int dataIndex = position * columnCount + i;
				final AdData item = getItemAt(dataIndex);

				// Cells past the last item are hidden, so a recycled row shows no earlier ads there.
				if (item == null) {
					holder.rows.get(i).rowView.setVisibility(View.INVISIBLE);
					continue;
				}

				RowHolder rowHolder = holder.rows.get(i);
				rowHolder.rowView.setVisibility(View.VISIBLE);

				
					rowHolder.title.setText(item.getTitle());
					rowHolder.description.setText(item.getDescription());
					rowHolder.subtitle.setText(item.getCategory());

					if (rowHolder.spinner != null) {
						// Compares the data index, not the row position, with selectedIndex; the
						// cast requires the spinner's background to be an AnimationDrawable.
						if (selectedIndex == dataIndex) {
							rowHolder.spinner.setVisibility(View.VISIBLE);
							AnimationDrawable spinnerAnimation = (AnimationDrawable) rowHolder.spinner.getBackground();
							spinnerAnimation.start();
						} else {
							rowHolder.spinner.setVisibility(View.INVISIBLE);
						}
					}

					if (rowHolder.extra != null) {
						rowHolder.extra.setText(item.formatWithAmount(filterKey, filterValue));
					}

					// The thumbnail's layout width is used for both sides, so each image is
					// resized and centre-cropped to a square, with no_image shown while loading
					// and on error.
					int size = rowHolder.thumbnail.getLayoutParams().width;

					Picasso.with(context).load(item.getImageUrl()).error(R.drawable.no_image).resize(size, size).centerCrop() 
							.tag(context)
							.transform(options).placeholder(R.drawable.no_image).into(rowHolder.thumbnail);

					// After one click, clickEnabled is false, so clicks are ignored until the caller
					// sets it back to true.
					rowHolder.rowView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!clickEnabled) return;
								clickEnabled = false;
								itemClickListener.onItemClick(dataIndex);
							}
						});				
				
			}
		} else {
			// With one column the position is the data index, and since getCount equals the item
			// count here, getItemAt does not return null.
			final AdData item = getItemAt(position);

			holder.title.setText(item.getTitle());
			holder.description.setText(item.getDescription());
			holder.subtitle.setText(item.getCategory());
			
			if (holder.extra != null) {
				holder.extra.setText(item.formatWithAmount(filterKey, filterValue));
			}

			int size = holder.thumbnail.getLayoutParams().width;
			Picasso.with(context).load(item.getImageUrl())
					.error(R.drawable.no_image)
					.resize(size, size).centerCrop() 
					.tag(context)
					.transform(options).placeholder(R.drawable.no_image).into(holder.thumbnail);

			// A new listener replaces the previous one on every bind, so a recycled row reports
			// its current position, which equals the data index with one column.
			holder.rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!clickEnabled) return;
						clickEnabled = false;
						itemClickListener.onItemClick(position);
					}
				});				

			if (holder.spinner != null) {
				if (selectedIndex == position) {
					holder.spinner.setVisibility(View.VISIBLE);
					AnimationDrawable spinnerAnimation = (AnimationDrawable) holder.spinner.getBackground();
					spinnerAnimation.start();
				} else {
					holder.spinner.setVisibility(View.INVISIBLE);
				}
			}

		}

		return rowView;
	}

	/**
	 * Single-column rows use the direct fields; multi-column rows use rows, one RowHolder per
	 * column.
	 */
	static class ViewHolder {

		View rowView;
		ImageView thumbnail;
		TextView title;
		TextView description;
		TextView subtitle;
		TextView extra;
		ImageView spinner;

		ArrayList<RowHolder> rows = new ArrayList<RowHolder>();
	}
	
	/**
	 * State for one cell of a multi-column row; rowView is the cell root whose visibility and
	 * click listener are set on each bind.
	 */
	class RowHolder {
		View rowView;
		ImageView thumbnail;
		TextView title;
		TextView description;
		TextView subtitle;
		TextView extra;
		ImageView spinner;
	}
}

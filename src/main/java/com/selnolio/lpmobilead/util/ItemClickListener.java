/*
 * Callback that reports which list position was clicked.
 */
package com.selnolio.lpmobilead.util;

public interface ItemClickListener {
	void onItemClick(int position);
}

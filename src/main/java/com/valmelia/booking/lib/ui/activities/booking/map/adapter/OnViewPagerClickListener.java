/*
 * Tells which pager position's card was tapped.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter;

public interface OnViewPagerClickListener {
    void onClick(int position);
}

/*
 * Records the laid-out height of ll_premium_view in the holder's expandedHeight, then hides that
 * section unless the holder is marked expanded.
 */
package com.dortetro.apps.habbittracker.adapters

import android.view.View

import androidx.appcompat.widget.LinearLayoutCompat

import com.dortetro.apps.alarm.R

internal class PremiumViewMeasureTask(private val itemViewHolder:TestAdapter.ItemViewHolder):Runnable {
    override fun run() {
        itemViewHolder.expandedHeight = itemViewHolder.itemView.findViewById<LinearLayoutCompat>(R.id.ll_premium_view).height
        // The height is read before hiding because, once the view is GONE, the next layout gives
        // it zero height.
        if (!itemViewHolder.isViewExpanded)
            itemViewHolder.itemView.findViewById<LinearLayoutCompat>(R.id.ll_premium_view).visibility = View.GONE
    }

}

package com.dortetro.apps.habbittracker.gesturerecycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// View holder of a gesture list: says whether its row may be dragged or swiped
abstract class GestureViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open fun canDrag(): Boolean {
        return false
    }

    open fun canSwipe(): Boolean {
        return false
    }

    // Called when a drag or swipe of this row starts
    open fun onItemSelect() {
    }

    // Called when the drag or swipe of this row ends
    open fun onItemClear() {
    }
}

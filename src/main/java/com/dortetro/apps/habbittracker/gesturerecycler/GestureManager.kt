package com.dortetro.apps.habbittracker.gesturerecycler

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

// Swipe and drag handling of a RecyclerView whose adapter is a GestureAdapter
class GestureManager private constructor(private val touchHelper: ItemTouchHelper) {

    class Builder(private val recyclerView: RecyclerView) {
        private val callback = GestureTouchCallback(recyclerView)

        fun setSwipeEnabled(enabled: Boolean): Builder {
            callback.swipeEnabled = enabled
            return this
        }

        fun setSwipeFlags(flags: Int): Builder {
            callback.swipeFlags = flags
            return this
        }

        fun setDragFlags(flags: Int): Builder {
            callback.dragFlags = flags
            return this
        }

        fun setLongPressDragEnabled(enabled: Boolean): Builder {
            callback.longPressDragEnabled = enabled
            return this
        }

        fun setHeaderEnabled(enabled: Boolean): Builder {
            callback.headerEnabled = enabled
            return this
        }

        fun setFooterEnabled(enabled: Boolean): Builder {
            callback.footerEnabled = enabled
            return this
        }

        fun build(): GestureManager {
            // A list set up again gets its new helper in place of the old one
            for (i in recyclerView.itemDecorationCount - 1 downTo 0) {
                (recyclerView.getItemDecorationAt(i) as? ItemTouchHelper)?.attachToRecyclerView(null)
            }
            val touchHelper = ItemTouchHelper(callback)
            touchHelper.attachToRecyclerView(recyclerView)
            return GestureManager(touchHelper)
        }
    }

    private class GestureTouchCallback(private val recyclerView: RecyclerView) : ItemTouchHelper.Callback() {
        var swipeEnabled = false
        var longPressDragEnabled = false
        var headerEnabled = false
        var footerEnabled = false
        var swipeFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        var dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN

        // The header (first row) and footer (last row) take no gestures when enabled
        private fun isFixed(position: Int): Boolean {
            val count = recyclerView.adapter?.itemCount ?: 0
            return (headerEnabled && position == 0) || (footerEnabled && position == count - 1)
        }

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val holder = viewHolder as? GestureViewHolder<*> ?: return 0
            if (isFixed(holder.adapterPosition)) {
                return 0
            }
            return makeMovementFlags(
                    if (holder.canDrag()) dragFlags else 0,
                    if (holder.canSwipe()) swipeFlags else 0
            )
        }

        // A dragged row only takes the place of another draggable row
        override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val holder = target as? GestureViewHolder<*> ?: return false
            return holder.canDrag() && !isFixed(holder.adapterPosition)
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val adapter = recyclerView.adapter as? GestureAdapter<*, *> ?: return false
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
                return false
            }
            adapter.onItemMoved(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val adapter = recyclerView.adapter as? GestureAdapter<*, *> ?: return
            val position = viewHolder.adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            adapter.onItemSwiped(position, direction)
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is GestureViewHolder<*>) {
                viewHolder.onItemSelect()
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            if (viewHolder is GestureViewHolder<*>) {
                viewHolder.onItemClear()
            }
        }

        override fun isLongPressDragEnabled(): Boolean {
            return longPressDragEnabled
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return swipeEnabled
        }
    }
}

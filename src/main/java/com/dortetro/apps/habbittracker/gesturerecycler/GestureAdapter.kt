package com.dortetro.apps.habbittracker.gesturerecycler

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

// Adapter holding its data; swipes and drags from GestureManager arrive here
abstract class GestureAdapter<T, VH : GestureViewHolder<T>> : RecyclerView.Adapter<VH>() {

    interface OnDataChangeListener<T> {
        fun onItemRemoved(position: Int, direction: Int)
        fun onItemReorder(item: T, fromPosition: Int, toPosition: Int)
    }

    // The adapter's own copy of the rows shown
    private var data: MutableList<T> = ArrayList()
    // The caller's list, kept in the same order when rows are dragged
    private var source: MutableList<T> = ArrayList()
    private var dataChangeListener: OnDataChangeListener<T>? = null

    fun setData(list: MutableList<T>) {
        source = list
        data = ArrayList(list)
        notifyDataSetChanged()
    }

    fun setData(list: MutableList<T>, diffCallback: DiffUtil.Callback) {
        val result = DiffUtil.calculateDiff(diffCallback)
        source = list
        data = ArrayList(list)
        result.dispatchUpdatesTo(this)
    }

    fun getData(): List<T> {
        return data
    }

    fun setDataChangeListener(listener: OnDataChangeListener<T>) {
        dataChangeListener = listener
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
    }

    override fun getItemCount(): Int {
        return data.size
    }

    // The listener sees the item still at its position; then the row is
    // removed if the caller's list no longer holds it (the rows below are bound
    // again, as their views keep their positions), else redrawn
    fun onItemSwiped(position: Int, direction: Int) {
        val item = data.getOrNull(position)
        dataChangeListener?.onItemRemoved(position, direction)
        if (item != null && data.getOrNull(position) === item && source.none { it === item }) {
            data.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, data.size - position)
        } else if (position < itemCount) {
            notifyItemChanged(position)
        }
    }

    // The listener sees both items before they change places
    fun onItemMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition >= data.size || toPosition >= data.size) {
            return
        }
        dataChangeListener?.onItemReorder(data[fromPosition], fromPosition, toPosition)
        Collections.swap(data, fromPosition, toPosition)
        if (fromPosition < source.size && toPosition < source.size) {
            Collections.swap(source, fromPosition, toPosition)
        }
        notifyItemMoved(fromPosition, toPosition)
        if (Math.abs(fromPosition - toPosition) > 1) {
            // The other item goes back to where the dragged one was
            val other = if (fromPosition < toPosition) toPosition - 1 else toPosition + 1
            notifyItemMoved(other, fromPosition)
        }
    }
}

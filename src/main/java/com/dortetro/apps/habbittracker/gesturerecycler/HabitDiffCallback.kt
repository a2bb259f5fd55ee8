package com.dortetro.apps.habbittracker.gesturerecycler

import androidx.recyclerview.widget.DiffUtil
import com.dortetro.apps.habbittracker.pojos.HabitItem

// Compares the habits shown before and after a list refresh
class HabitDiffCallback(private val oldList: List<HabitItem>, private val newList: List<HabitItem>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return oldItem.id == newItem.id && oldItem.type == newItem.type
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return oldItem.title == newItem.title
                && oldItem.dailyTarget == newItem.dailyTarget
                && oldItem.progress == newItem.progress
                && oldItem.target == newItem.target
                && oldItem.icon == newItem.icon
                && oldItem.cardColor == newItem.cardColor
                && oldItem.dailyTime == newItem.dailyTime
                && oldItem.notes == newItem.notes
    }
}

package com.dortetro.apps.habbittracker.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.Utils

/**
 * Lists every stored habit with edit and delete buttons. Clicks are passed on by adapter position;
 * with no listener set they do nothing.
 */
class AllHabitAdapter(var activity: Activity, var habitList: ArrayList<HabitItem>) :
    RecyclerView.Adapter<AllHabitAdapter.ViewHolder>() {

    private var itemClickListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemClick(position: Int)
        fun onEditClick(position: Int)
        fun onDeleteClick(position: Int)
    }

    fun setItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(activity)
            .inflate(R.layout.adapter_item_all_habit, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int = habitList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = habitList[position]
        holder.imgBadge.setImageResource(Utils.getResourceId(activity, item.icon))
        holder.tvTitle.text = item.title
        // schedule is stored as "[Mo, We]"; habits on specific dates keep them in tags
        val days = item.schedule.replace("[", "").replace("]", "")
        // An empty schedule "[]" strips to "", so the date tags are shown instead; "[Mo, We]"
        // shows as "Mo, We".
        holder.tvSchedule.text = if (days.isNotEmpty()) days else item.tags
        holder.tvProgress.text =
            activity.getString(R.string.progress) + " : " + Utils.calculateProgress(item) + "%"

        // The position is fixed when the row is bound, so rows must be rebound after the list
        // changes for callbacks to match the right item.
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(position)
        }
        holder.btnEdit.setOnClickListener {
            itemClickListener?.onEditClick(position)
        }
        holder.btnDelete.setOnClickListener {
            itemClickListener?.onDeleteClick(position)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgBadge: ImageView = itemView.findViewById(R.id.imgAllHabitBadge)
        val tvTitle: TextView = itemView.findViewById(R.id.tvAllHabitTitle)
        val tvSchedule: TextView = itemView.findViewById(R.id.tvAllHabitSchedule)
        val tvProgress: TextView = itemView.findViewById(R.id.tvAllHabitProgress)
        val btnEdit: ImageButton = itemView.findViewById(R.id.btnAllHabitEdit)
        val btnDelete: ImageButton = itemView.findViewById(R.id.btnAllHabitDelete)
    }
}

package com.dortetro.apps.habbittracker.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.utils.Utils

/*
* Grid of badges to pick a habit's icon from
* */
class BadgeAdapter(private val activity: Activity, private val list: ArrayList<Int>) :
    RecyclerView.Adapter<BadgeAdapter.ViewHolder>() {

    private var onItemClickListener: AdapterView.OnItemClickListener? = null

    fun setonItemClickListener(listener: AdapterView.OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.adapter_item_badge, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.imageBadge.setImageResource(Utils.getResourceId(activity, list[position] + 1))
        holder.itemView.setOnClickListener { view ->
            onItemClickListener?.onItemClick(null, view, position, position.toLong())
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageBadge: ImageView = itemView.findViewById(R.id.imageBadge)
    }
}

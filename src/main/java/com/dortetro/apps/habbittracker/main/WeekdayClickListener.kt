package com.dortetro.apps.habbittracker.main

import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.views.CustomButton
import com.dortetro.apps.habbittracker.views.tagview1.TagView

/*
* Toggles a weekday button, unless specific dates have already been chosen
* */
internal class WeekdayClickListener(private val mView: View,
                                 private val activity:MainActivity,
                                 private val daysMap: HashMap<String, Boolean>
) : View.OnClickListener{
    override fun onClick(view: View?) {
        val tagView = mView.findViewById<TagView>(R.id.tag_cont)
        val tags = tagView.tags
        // Any specific date chip blocks weekday selection. The tap only shows a warning and leaves
        // both the button and daysMap unchanged.
        if(tags.isNotEmpty()){
               val toast = Toast.makeText(
                activity,
                activity.getString(R.string.add_habit_specific_date_warning),
                Toast.LENGTH_SHORT
            )
            toast.show()
        }else {
            // Unchecked cast: this listener must only be set on CustomButton views.
            val customButton = view as CustomButton
            if (!customButton.isTagSelected()) {
                customButton.setTagSelected(true)
                customButton.background = ContextCompat.getDrawable(
                    activity.getActivity()!!, R.drawable.blue_button
                )
                // daysMap is keyed by the button tag, e.g. "Mo". Deselecting removes the key
                // rather than storing false, so the map only ever holds selected days.
                daysMap[customButton.tag.toString()] = true
            } else {
                customButton.setTagSelected(false)
                customButton.background =
                    ContextCompat.getDrawable(
                        activity.getActivity()!!,
                        R.drawable.darker_gray_button
                    )
                daysMap.remove(customButton.tag.toString())
            }
        }
    }

}

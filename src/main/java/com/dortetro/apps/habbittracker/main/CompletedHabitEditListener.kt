package com.dortetro.apps.habbittracker.main

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dortetro.apps.habbittracker.pojos.HabitItem

internal class CompletedHabitEditListener(private val alertDialog:AlertDialog,
                                 private val activity:MainActivity,
                                 private val habitItem: HabitItem
) : View.OnClickListener{
    /**
     * Closes this dialog before reopening the habit in the add/edit flow through addEditHabit.
     */
    override fun onClick(view: View?) {
        alertDialog.dismiss()
        activity.addEditHabit(habitItem)
    }
}

package com.dortetro.apps.habbittracker.main

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.reactiveandroid.query.Delete
import com.reactiveandroid.query.Select

// Delete Habit item and cancel all the alarms created for its reminder.
internal class CompletedHabitDeleteListener(private val habitItem: HabitItem,
                                   private val activity:MainActivity, private val alertDialog:AlertDialog
) : View.OnClickListener{
    override fun onClick(view: View?) {
        // Alarm cleanup runs only when isReminder is 1; other habits are deleted directly.
        if (habitItem.isReminder == 1) {
            try {
                val alarmItems = Select.from(AlarmItem::class.java).where("habitId=" + "'" + habitItem.id + "'").fetch()
                for (i in alarmItems.indices.reversed()) {
                    // An alarmId of 0 means no alarm was stored for that row.
                    if (alarmItems[i].alarmId != 0) {
                        val alarm = activity.alarms.getAlarm(alarmItems[i].alarmId)
                        alarm?.delete()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // In finally so the habit's AlarmItem rows are removed even if cancelling an alarm
                // threw.
                Delete.from(AlarmItem::class.java).where("habitId=" + habitItem.id).execute()
            }
        }
        habitItem.delete()
        // UPDATE_DATA tells receivers to reload after the delete.
        val intent = Intent()
        intent.action = Constants.UPDATE_DATA
        activity.sendBroadcast(intent)
        alertDialog.dismiss()
    }
}

/*
 * Validates the add/edit habit dialog and saves it as a new or updated HabitItem, then broadcasts
 * a data update and closes the dialog. Form text, the shared daysMap and the tag views for
 * specific dates and reminder times are read at click time. Icon and color come from fields on the
 * activity that other listeners set. A new habit takes order position 0 after every existing habit
 * moves down one. An edited habit either refreshes its alarm or has every alarm tied to it
 * removed.
 */
package com.dortetro.apps.habbittracker.main

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.dortetro.apps.alarm.R
import com.dortetro.apps.alarm.configuration.AlarmApplication
import com.dortetro.apps.alarm.interfaces.Alarm
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.views.tagview1.TagView
import com.reactiveandroid.query.Delete
import com.reactiveandroid.query.Select
import java.util.HashMap

/**
 * habitItem is null when adding a habit and holds the habit being edited otherwise. daysMap is
 * shared with the date listener, which empties it when a specific date is chosen.
 */
internal class SaveHabitClickListener(
    private val mView: View,
    private val daysMap: HashMap<String, Boolean>,
    private val activity: MainActivity,
    private val habitItem: HabitItem?,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        val habitTitle: String = mView.findViewById<AppCompatEditText>(R.id.habit_title).text.toString()
        var targetNumber: String = mView.findViewById<AppCompatEditText>(R.id.habit_target_number).text.toString().trim()
        var dailyTarget: String = mView.findViewById<AppCompatEditText>(R.id.habit_daily_target_number).text.toString().trim()
        // A save needs a title, at least one daysMap entry, date tag or time tag, and a target.
        // The daily target is required only in the premium version.
        if (habitTitle.isNotEmpty() && (daysMap.isNotEmpty() ||
                    mView.findViewById<TagView>(R.id.tag_cont).tags.isNotEmpty() || mView
                    .findViewById<TagView>(R.id.tagsForTime).tags.isNotEmpty()) && (targetNumber
                .isNotEmpty() && (!AlarmApplication.instance!!
                .isPremiumVersion() || dailyTarget.isNotEmpty()))
        ) {
            // Specific-date tags on their own are rejected. With no daysMap entries and no
            // reminder time, the same empty-field message is shown and nothing is saved.
            if (daysMap.isEmpty() && mView.findViewById<TagView>(R.id.tag_cont).tags
                    .isNotEmpty() && mView.findViewById<TagView>(R.id.tagsForTime)
                    .tags
                    .isEmpty()
            ) {
                Toast.makeText(
                    activity.activity, activity
                        .getString(R.string.add_habit_field_empty), Toast.LENGTH_SHORT
                )
                    .show()
                return
            }
            if (activity.selectedIcon == -1) {
                activity.selectedIcon = 1
            }
            if (activity.selectedColor.isEmpty()) {
                activity.selectedColor = "#FFFFFF"
            }
            if (targetNumber.isEmpty()) {
                targetNumber = "0"
            }
            // Reachable only outside the premium version, where the daily target may be left blank
            // and then counts as 1.
            if (dailyTarget.isEmpty()) {
                dailyTarget = "1"
            }
            if (habitItem == null) {
                val item = HabitItem()
                item.title = habitTitle
                item.notes = mView.findViewById<AppCompatEditText>(R.id.tv_notes).text.toString()
                // Both numbers must parse as Int. The daily target is written twice, to
                // dailyTarget and storeDailyTarget, with the same value.
                item.target = targetNumber.toInt()
                item.dailyTarget = dailyTarget.toInt()
                item.storeDailyTarget = dailyTarget.toInt()
                // The schedule is the key set's toString, so keys A and B are stored as "[A, B]"
                // in the map's iteration order, and no keys are stored as "[]".
                item.schedule = daysMap.keys.toString()
                item.icon = activity.selectedIcon
                // Reminder is 1 when the time tag view has any child view and 0 otherwise.
                item.isReminder = if (mView.findViewById<ViewGroup>(R.id.tagsForTime)
                        .childCount > 0
                ) 1 else 0
                item.cardColor = activity.selectedColor
                item.progress = 0
                // Tag texts are joined with commas and no spaces, so "5 Mar" and "9 Mar" give "5
                // Mar,9 Mar". No tags give an empty string.
                var tagsString = ""
                if (mView.findViewById<TagView>(R.id.tag_cont).tags.isNotEmpty()) {
                    for (i in mView.findViewById<TagView>(R.id.tag_cont).tags.indices) {
                        if (i > 0) tagsString += ","
                        tagsString += mView.findViewById<TagView>(R.id.tag_cont).tags[i].text
                    }
                }
                item.tags = tagsString
                var timeString = ""
                if (mView.findViewById<TagView>(R.id.tagsForTime).tags.isNotEmpty()) {
                    for (i in mView.findViewById<TagView>(R.id.tagsForTime).tags.indices) {
                        if (i > 0) timeString += ","
                        timeString += mView.findViewById<TagView>(R.id.tagsForTime).tags[i].text
                    }
                }
                item.dailyTime = timeString
                val items: MutableList<HabitItem> = Select.from(HabitItem::class.java).fetch()

                // Shift existing habits down so the new one comes first
                for (sumItem in items) {
                    sumItem.orderPosition = sumItem.orderPosition.plus(1)
                    sumItem.save()
                }
                // The fetch happens before this item is saved, so the new habit is not shifted
                // along with the others and takes the freed position 0.
                item.orderPosition = 0
                item.save()
                // Passes true for a new habit; the edit path below passes false.
                activity.setOrUpdateAlarm(true, item)
            } else {
                habitItem.title = habitTitle
                habitItem.notes = mView.findViewById<AppCompatEditText>(R.id.tv_notes).text.toString()
                habitItem.target = targetNumber.toInt()
                habitItem.dailyTarget = dailyTarget.toInt()
                habitItem.storeDailyTarget = dailyTarget.toInt()
                habitItem.schedule = daysMap.keys.toString()
                if (activity.selectedIcon == -1) {
                    activity.selectedIcon = 1
                }
                habitItem.icon = activity.selectedIcon
                habitItem.isReminder = if (mView.findViewById<ViewGroup>(R.id.tagsForTime)
                        .childCount > 0
                ) 1 else 0
                habitItem.cardColor = activity.selectedColor
                var tagsString = ""
                if (mView.findViewById<TagView>(R.id.tag_cont).tags.isNotEmpty()) {
                    for (i in mView.findViewById<TagView>(R.id.tag_cont).tags.indices) {
                        if (i > 0) tagsString += ","
                        tagsString += mView.findViewById<TagView>(R.id.tag_cont).tags[i].text
                    }
                }
                habitItem.tags = tagsString
                var timeString = ""
                if (mView.findViewById<TagView>(R.id.tagsForTime).tags.isNotEmpty()) {
                    for (i in mView.findViewById<TagView>(R.id.tagsForTime).tags.indices) {
                        if (i > 0) timeString += ","
                        timeString += mView.findViewById<TagView>(R.id.tagsForTime).tags[i].text
                    }
                }
                habitItem.dailyTime = timeString
                habitItem.save()

                // With a reminder, the alarm is updated. Without one, every alarm linked to this
                // habit's id is deleted together with its AlarmItem rows.
                try {
                    if (habitItem.isReminder == 1) {
                        activity.setOrUpdateAlarm(false, habitItem)
                    } else {
                        try {
                            val oldAlarms: MutableList<AlarmItem?> = Select.from(AlarmItem::class.java)
                                .where("habitId='" + habitItem.id + "'")
                                .fetch()
                            // Rows with alarmId 0 are not looked up, and a lookup that returns
                            // null is skipped.
                            for (i in oldAlarms.indices.reversed()) {
                                if (oldAlarms[i]!!.alarmId != 0) {
                                    val alarm: Alarm? = activity.alarms.getAlarm(
                                        oldAlarms[i]!!.alarmId
                                    )
                                    if (alarm != null) {
                                        alarm.delete()
                                    }
                                }
                            }
                        } catch (ignore: Exception) {
                            ignore.printStackTrace()
                        } finally {
                            Delete.from(AlarmItem::class.java)
                                .where("habitId=" + habitItem.id)
                                .execute()
                        }
                    }
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                }
            }
            // Sent after both the add and edit paths and before the dialog closes, so any receiver
            // registered for UPDATE_DATA learns that habit data changed.
            val broadcastIntent = Intent()
            broadcastIntent.action = Constants.UPDATE_DATA
            activity.sendBroadcast(broadcastIntent)
            dialog.dismiss()
        } else {
            Toast.makeText(
                activity.activity,
                activity.getString(R.string.add_habit_field_empty),
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }
}

/*
 * Turns a time chosen in the picker into a small, deletable tag and appends it to the
 * reminder-time tag view.
 */
package com.dortetro.apps.habbittracker.main

import android.view.View
import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.views.tagview1.Tag
import com.dortetro.apps.habbittracker.views.tagview1.TagView
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class ReminderTimeSetListener(
    private val activity: MainActivity,
    private val mView: View
) : TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(
        view: TimePickerDialog?,
        hourOfDay: Int,
        minute: Int,
        second: Int
    ) {
        // Only hour and minute come from the picker. The date part stays as today and seconds are
        // set to zero, because only the time is formatted.
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
        cal.set(Calendar.MINUTE, minute)
        cal.set(Calendar.SECOND, 0)

        val formatter: SimpleDateFormat
        // The stored 12-hour flag picks the pattern, so 14:05 becomes "02:05 PM" or "14:05". These
        // strings are what the save listener joins into the habit's daily time.
        formatter = if (activity.storeUserData.getBoolean(Constants.KEY_IS_12)) {
            SimpleDateFormat("hh:mm a", Locale.ENGLISH)
        } else {
            SimpleDateFormat("HH:mm", Locale.ENGLISH)
        }
        val tag = Tag(formatter.format(cal.time))
        tag.tagTextSize = 12f
        tag.isDeletable = true
        mView.findViewById<TagView>(R.id.tagsForTime).addTag(tag)
    }
}

/*
 * Turns a date chosen in the picker into a deletable tag in the specific-dates tag view and
 * switches off the weekday choice. Picking a date empties the shared daysMap and marks all seven
 * day buttons unselected with a gray background. The habit then relies on its date tags and, as
 * the save listener requires, at least one reminder time.
 */
package com.dortetro.apps.habbittracker.main

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.views.CustomButton
import com.dortetro.apps.habbittracker.views.tagview1.Tag
import com.dortetro.apps.habbittracker.views.tagview1.TagView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * daysMap is the same map the save listener reads, so clearing it here changes what gets saved.
 */
internal class SpecificDateSetListener(
    private val mView: View,
    private val daysMap: HashMap<String, Boolean>,
    private val activity: MainActivity
) : DatePickerDialog.OnDateSetListener {

    /**
     * The year from the picker is not used. The calendar keeps the current year, and the tag shows
     * only day and month.
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val cal = Calendar.getInstance()
        // monthOfYear follows Calendar's zero-based months, so month 2 and day 5 format as "5 Mar"
        // under the "d MMM" pattern.
        cal.set(Calendar.MONTH, monthOfYear)
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        val formatter = SimpleDateFormat("d MMM", Locale.ENGLISH)
        val tag = Tag(formatter.format(cal.time))
        tag.tagTextSize = 12f
        tag.isDeletable = true
        mView.findViewById<TagView>(R.id.tag_cont).addTag(tag)

        // Clearing the map and the buttons together keeps the buttons in step with daysMap. Each
        // button is reset through setTagSelected(false) and then given the gray drawable below.
        daysMap.clear()
        mView.findViewById<CustomButton>(R.id.monday).setTagSelected(false)
        mView.findViewById<CustomButton>(R.id.tuesday).setTagSelected(false)
        mView.findViewById<CustomButton>(R.id.wednesday).setTagSelected(false)
        mView.findViewById<CustomButton>(R.id.thirsday).setTagSelected(false)
        mView.findViewById<CustomButton>(R.id.friday).setTagSelected(false)
        mView.findViewById<CustomButton>(R.id.saturday).setTagSelected(false)
        mView.findViewById<CustomButton>(R.id.sunday).setTagSelected(false)

        mView.findViewById<AppCompatButton>(R.id.monday)
            .setBackground(
                ContextCompat.getDrawable(
                    activity.activity,
                    R.drawable.darker_gray_button
                )
            )
        mView.findViewById<AppCompatButton>(R.id.tuesday)
            .setBackground(
                ContextCompat.getDrawable(
                    activity.activity,
                    R.drawable.darker_gray_button
                )
            )
        mView.findViewById<AppCompatButton>(R.id.wednesday)
            .setBackground(
                ContextCompat.getDrawable(
                    activity.activity,
                    R.drawable.darker_gray_button
                )
            )
        mView.findViewById<AppCompatButton>(R.id.thirsday)
            .setBackground(
                ContextCompat.getDrawable(
                    activity.activity,
                    R.drawable.darker_gray_button
                )
            )
        mView.findViewById<AppCompatButton>(R.id.friday)
            .setBackground(
                ContextCompat.getDrawable(
                    activity.activity,
                    R.drawable.darker_gray_button
                )
            )
        mView.findViewById<AppCompatButton>(R.id.saturday)
            .setBackground(
                ContextCompat.getDrawable(
                    activity.activity,
                    R.drawable.darker_gray_button
                )
            )
        mView.findViewById<AppCompatButton>(R.id.sunday)
            .setBackground(
                ContextCompat.getDrawable(
                    activity.activity,
                    R.drawable.darker_gray_button
                )
            )
    }
}

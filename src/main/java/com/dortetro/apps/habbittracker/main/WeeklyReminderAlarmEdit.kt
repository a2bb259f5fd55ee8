package com.dortetro.apps.habbittracker.main

import com.dortetro.apps.alarm.interfaces.Alarm
import com.dortetro.apps.alarm.model.AlarmValue
import com.dortetro.apps.alarm.model.Alarmtone
import com.dortetro.apps.alarm.model.DaysOfWeek
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.Constants
import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

// Fills the new alarm with the habit's reminder settings and repeat days
internal class WeeklyReminderAlarmEdit(private val newAlarm:Alarm, private val nowCalendar: Calendar,
                                         private val activity:MainActivity,
                                         private val habitItem: HabitItem,
                                         private val  mutableDays:AtomicReference<Int?>
) :  Function1<AlarmValue, AlarmValue>{
    /**
     * Replaces p1's data with a weekly, non-daily alarm at nowCalendar's hour and minute. The new
     * alarm's id and state are kept.
     */
    override fun invoke(p1: AlarmValue): AlarmValue {
        val id = newAlarm.data.id
        val nowHour = nowCalendar[Calendar.HOUR_OF_DAY]
        val nowMinute = nowCalendar[Calendar.MINUTE]
        val tone: Alarmtone
        tone = if (activity.getStoreUserData().isRingtoneAllowed()) {
            val uri = activity.storeUserData.getString(Constants.DEFAULT_RINGTONE)
            // When ringtones are allowed, DEFAULT_RINGTONE must be stored; a null value throws
            // here.
            Alarmtone.Sound(uri!!)
        } else {
            Alarmtone.Silent()
        }
        val v = activity.storeUserData.isVibrateAllowed()
        val title =habitItem.title
        // mutableDays must be set before this runs, or the !! throws.
        val dow = DaysOfWeek(mutableDays.get()!!)
        // state is copied from the new alarm, while enabled below is always forced to true.
        val enabled= newAlarm.data.state
        return p1.withChangeData(
            AlarmValue(
                nowCalendar,
                state= enabled,
                id = id, enabled = true, hour = nowHour, minutes = nowMinute, daily = false,
                alarmtone = tone, vibrate =  v, label = title, daysOfWeek = dow
            )
        )
    }
}

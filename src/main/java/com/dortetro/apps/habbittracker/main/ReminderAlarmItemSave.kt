package com.dortetro.apps.habbittracker.main

import com.dortetro.apps.alarm.configuration.EditedAlarm
import com.dortetro.apps.alarm.interfaces.Alarm
import com.dortetro.apps.alarm.model.AlarmValue
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.pojos.HabitItem

// Save the created alarms information to the database
internal class ReminderAlarmItemSave(
    private val newAlarm: Alarm,
    private val habitItem: HabitItem,
    private val editedAlarm: EditedAlarm
) : Function1<AlarmValue, AlarmValue>{
    /**
     * Links the new alarm to the habit in an AlarmItem row, then applies the edited alarm values.
     * The delete and edit paths find alarms to cancel through these rows.
     */
    override fun invoke(p1: AlarmValue): AlarmValue {
        val alarmItem = AlarmItem()
        // Rows whose alarmId is 0 are skipped by those paths.
        alarmItem.alarmId = newAlarm.id
        alarmItem.habitId = habitItem.id
        alarmItem.save()
        return p1.withChangeData(editedAlarm.value.get())
    }
}

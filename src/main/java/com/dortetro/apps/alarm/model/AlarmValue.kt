package com.dortetro.apps.alarm.model

import java.util.Calendar

data class AlarmValue(
    val nextTime: Calendar,
    val state: String,
    val id: Int,
    val enabled: Boolean,
    val hour: Int,
    val minutes: Int,
    val daily: Boolean,
    val alarmtone: Alarmtone,
    val vibrate: Boolean,
    val label: String,
    val daysOfWeek: DaysOfWeek
) {
    // The given values under this alarm's id
    fun withChangeData(data: AlarmValue): AlarmValue = data.copy(id = id)
}

package com.dortetro.apps.alarm.interfaces

interface IAlarmsManager {
    fun createNewAlarm(): Alarm

    fun getAlarm(id: Int): Alarm?

    // Clears the alarm's notification; a one-off alarm is disabled
    fun dismiss(alarm: Alarm)
}

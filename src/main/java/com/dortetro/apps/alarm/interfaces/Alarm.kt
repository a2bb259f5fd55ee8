package com.dortetro.apps.alarm.interfaces

import com.dortetro.apps.alarm.model.AlarmValue

interface Alarm {
    val id: Int

    val data: AlarmValue

    // The value becomes func(value), is stored and the alarm is (re)scheduled
    fun edit(func: (AlarmValue) -> AlarmValue)

    fun delete()
}

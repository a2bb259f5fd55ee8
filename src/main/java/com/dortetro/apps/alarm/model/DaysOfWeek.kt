package com.dortetro.apps.alarm.model

import java.util.Calendar

// Day bits: Monday = 0x01 ... Saturday = 0x20, Sunday = 0x40; 0 means a one-off alarm
data class DaysOfWeek(val coded: Int) {
    // Moves time a day at a time until it is after now and on one of these days
    fun next(time: Calendar, now: Calendar): Calendar {
        // Calendar.SUNDAY = 1 ... SATURDAY = 7 map to bits 6, 0 ... 5
        while (!time.after(now) || (coded and (1 shl ((time[Calendar.DAY_OF_WEEK] + 5) % 7))) == 0) {
            time.add(Calendar.DAY_OF_YEAR, 1)
        }
        return time
    }
}

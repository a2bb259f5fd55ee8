package com.dortetro.apps.alarm.model

// Day bits: Monday = 0x01 ... Saturday = 0x20, Sunday = 0x40; 0 means a one-off alarm
data class DaysOfWeek(val coded: Int)

package com.dortetro.apps.alarm.model

sealed class Alarmtone {
    class Silent : Alarmtone()

    class Sound(val uri: String) : Alarmtone()
}

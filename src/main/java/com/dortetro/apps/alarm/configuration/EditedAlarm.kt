package com.dortetro.apps.alarm.configuration

import com.dortetro.apps.alarm.model.AlarmValue
import com.dortetro.apps.alarm.util.Optional

data class EditedAlarm(val isNew: Boolean, val id: Int, val value: Optional<AlarmValue>)

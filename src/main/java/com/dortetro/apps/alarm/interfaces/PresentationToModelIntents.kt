package com.dortetro.apps.alarm.interfaces

import android.content.Context
import android.content.Intent
import com.dortetro.apps.alarm.model.AlarmsReceiver

object PresentationToModelIntents {
    fun dismissAlarm(context: Context, action: String, id: Int) {
        val intent = Intent(context, AlarmsReceiver::class.java)
        intent.action = action
        intent.putExtra(AlarmsReceiver.EXTRA_ID, id)
        context.sendBroadcast(intent)
    }
}

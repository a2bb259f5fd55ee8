package com.dortetro.apps.alarm.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dortetro.apps.alarm.background.AlertServiceWrapper

// Takes the AlarmManager intent (fire) and the dismiss request for one alarm
class AlarmsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val alarms = AlarmsManager(context.applicationContext)
        val alarm = alarms.getAlarm(intent.getIntExtra(EXTRA_ID, -1)) ?: return
        when (intent.action) {
            ACTION_FIRE -> {
                alarms.fired(alarm)
                val show = Intent(context, AlertServiceWrapper::class.java)
                show.putExtra(EXTRA_ID, alarm.id)
                context.sendBroadcast(show)
            }
            ACTION_DISMISS -> alarms.dismiss(alarm)
        }
    }

    companion object {
        const val ACTION_FIRE = "com.dortetro.apps.alarm.model.AlarmsReceiver.ACTION_FIRE"
        const val ACTION_DISMISS = "com.dortetro.apps.habittracker.model.interfaces.ServiceIntents.ACTION_REQUEST_DISMISS"
        const val EXTRA_ID = "com.dortetro.apps.alarm.model.AlarmsReceiver.EXTRA_ID"
    }
}

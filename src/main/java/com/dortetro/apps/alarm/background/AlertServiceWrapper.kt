package com.dortetro.apps.alarm.background

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.dortetro.apps.alarm.R
import com.dortetro.apps.alarm.model.AlarmsManager
import com.dortetro.apps.alarm.model.AlarmsReceiver
import com.dortetro.apps.alarm.model.Alarmtone
import com.dortetro.apps.habbittracker.main.MainActivity
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.utils.NotificationHelper
import com.reactiveandroid.query.Select

// Shows the reminder of a fired alarm, under the id of the habit it belongs to
class AlertServiceWrapper : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getIntExtra(AlarmsReceiver.EXTRA_ID, -1)
        val value = AlarmsManager(context.applicationContext).getAlarm(id)?.data ?: return
        val item: AlarmItem = Select.from(AlarmItem::class.java).where("alarmId='$id'").fetchSingle() ?: return

        val open = Intent(context, MainActivity::class.java)
        open.putExtra("intent.extra.apps", id)
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val builder = NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(value.label)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
        val tone = value.alarmtone
        if (tone is Alarmtone.Sound) {
            builder.setSound(Uri.parse(tone.uri))
        }
        if (value.vibrate) {
            builder.setVibrate(longArrayOf(0, 500, 500, 500))
        }
        NotificationHelper(context).manager.notify(item.habitId.toInt(), builder.build())
    }
}

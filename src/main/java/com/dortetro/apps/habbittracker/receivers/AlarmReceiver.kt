/*
 * Handles alarm broadcasts. onReceive finds the fired AlarmData by the id extra and either
 * reschedules it or disables it. If the alarm's time falls on today's day of the year, it resolves
 * the linked HabitItem and passes it to sendNotification. That method creates the "Alarm" channel
 * once on newer Android versions and then posts a high-priority notification showing the habit
 * title.
 */
package com.dortetro.apps.habbittracker.receivers

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.dortetro.apps.alarm.R
import com.dortetro.apps.alarm.configuration.AlarmApplication
import com.dortetro.apps.habbittracker.main.MainActivity
import com.dortetro.apps.habbittracker.pojos.AlarmData
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.StoreUserData
import com.reactiveandroid.query.Select

import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {

    /**
     * Filled by the database lookup in onReceive; it stays null when no habit matches, and then no
     * notification is sent.
     */
    private var habitItem:HabitItem?=null
    private lateinit var storeUserData: StoreUserData

    override fun onReceive(context: Context, intent: Intent) {

        storeUserData= StoreUserData(context)

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val application = context.applicationContext as AlarmApplication
        val alarms = application.alarms
        if (alarms.size > 0) {
            // -1 marks a missing extra, and in that case nothing happens.
            val id = intent.getIntExtra(EXTRA_ALARM_ID, -1)
            if (id != -1) {

                var data: AlarmData? = null
                // If several alarms share the id, the last one in the list wins.
                for (tmp in alarms)
                    if (tmp.id == id)
                        data = tmp
                if (data != null) {

                    // Repeating alarms are scheduled again and one-shot alarms are switched off,
                    // both before the application is told that its alarms changed.
                    if (data.isRepeat) {
                        data.set(context, alarmManager)
                    } else {
                        data.setEnabled(application, alarmManager,false)
                    }

                    application.onAlarmsChanged()
                    val calendar = Calendar.getInstance()
                    calendar.time = data.time!!.time
                    // Only the day of the year is compared, not the year.
                    if (calendar.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)){
                        try {
                            // An AlarmItem row that links this alarm to a habit is preferred;
                            // without one, the habit is found through its own alarmId column.
                            val alarm:AlarmItem? = Select.from(AlarmItem::class.java).where("alarmId='${data.id}'").fetchSingle()
                            habitItem =if (alarm!=null){
                                Select.from(HabitItem::class.java).where("id='${alarm.habitId}'").fetchSingle()
                            }else{
                                Select.from(HabitItem::class.java).where("alarmId='${data.id}'").fetchSingle()
                            }
                            // The link row is removed only for one-shot alarms; repeating alarms
                            // keep it for their next firing.
                            if (!data.isRepeat && alarm!=null){
                                alarm.delete()
                            }
                            if (habitItem!=null)
                            sendNotification(context,habitItem!!)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    private fun sendNotification(context: Context,habitItem: HabitItem) {

        context.resources.getColor(R.color.colorPrimary)

        // Sound from a raw resource, addressed by package name and resource id; it is used both by
        // the channel and by the builder.
        val uri = Uri.parse("android.resource://com.dortetro.apps.habittracker/${R.raw.deep_note_v1}")

        val notificationManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getSystemService(NotificationManager::class.java)
        } else {
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        val channelName="Alarm"


        // Channels exist only on Oreo and later; the channel is created only when missing, so its
        // sound, lights and vibration are those set at that first creation.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            if (notificationManager.getNotificationChannel(channelName) == null) {

                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()

                val channel = NotificationChannel(channelName,channelName,NotificationManager.IMPORTANCE_HIGH)
                channel.setBypassDnd(true)

                channel.setSound(uri,audioAttributes)
                channel.enableLights(true)
                channel.enableVibration(true)
                channel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC

                notificationManager.createNotificationChannel(channel)
            }
        }

        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every habit notification share one
        // PendingIntent that opens MainActivity.
        val pendingIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = NotificationCompat.Builder(context,channelName)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(habitItem.title)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setSound(uri)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pendingIntent)

        // The notification id is the habit id cut to an Int, so a new reminder for the same habit
        // replaces the previous one.
        notificationManager.notify(habitItem.id.toInt(), builder.build())
    }

    companion object {

        /**
         * Key under which the alarm id must be put in the broadcast for onReceive to find it.
         */
        val EXTRA_ALARM_ID = "com.dortetro.apps.habittracker.EXTRA_ALARM_ID"
    }
}

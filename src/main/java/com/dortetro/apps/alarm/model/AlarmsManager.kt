package com.dortetro.apps.alarm.model

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.dortetro.apps.alarm.interfaces.Alarm
import com.dortetro.apps.alarm.interfaces.IAlarmsManager
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.reactiveandroid.query.Select
import org.json.JSONObject
import java.util.Calendar

// Keeps the alarms in the engine's own preferences file and schedules them with AlarmManager
class AlarmsManager(private val context: Context) : IAlarmsManager {
    private val prefs = context.getSharedPreferences("alarms", Context.MODE_PRIVATE)

    override fun createNewAlarm(): Alarm {
        val id = prefs.getInt("last_id", 0) + 1
        prefs.edit().putInt("last_id", id).apply()
        write(
            AlarmValue(
                Calendar.getInstance(), state = "", id = id, enabled = false, hour = 0, minutes = 0,
                daily = false, alarmtone = Alarmtone.Silent(), vibrate = false, label = "", daysOfWeek = DaysOfWeek(0)
            )
        )
        return StoredAlarm(id)
    }

    override fun getAlarm(id: Int): Alarm? = if (prefs.contains(key(id))) StoredAlarm(id) else null

    override fun dismiss(alarm: Alarm) {
        val item: AlarmItem? = Select.from(AlarmItem::class.java).where("alarmId='${alarm.id}'").fetchSingle()
        if (item != null) {
            val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notifications.cancel(item.habitId.toInt())
        }
        if (alarm.data.daysOfWeek.coded == 0) {
            alarm.edit { it.copy(enabled = false) }
        }
    }

    // After firing: a repeating alarm is armed for its next day, a one-off alarm is disabled
    fun fired(alarm: Alarm) {
        if (alarm.data.daysOfWeek.coded == 0) {
            alarm.edit { it.copy(enabled = false) }
        } else {
            schedule(alarm.data)
        }
    }

    private fun key(id: Int) = "alarm_$id"

    private fun write(value: AlarmValue) {
        val tone = value.alarmtone
        val json = JSONObject()
            .put("nextTime", value.nextTime.timeInMillis)
            .put("state", value.state)
            .put("enabled", value.enabled)
            .put("hour", value.hour)
            .put("minutes", value.minutes)
            .put("daily", value.daily)
            .put("alarmtone", if (tone is Alarmtone.Sound) tone.uri else "")
            .put("vibrate", value.vibrate)
            .put("label", value.label)
            .put("daysOfWeek", value.daysOfWeek.coded)
        prefs.edit().putString(key(value.id), json.toString()).apply()
    }

    private fun read(id: Int): AlarmValue {
        val json = JSONObject(prefs.getString(key(id), null)!!)
        val nextTime = Calendar.getInstance()
        nextTime.timeInMillis = json.getLong("nextTime")
        val tone = json.getString("alarmtone")
        return AlarmValue(
            nextTime,
            state = json.getString("state"),
            id = id,
            enabled = json.getBoolean("enabled"),
            hour = json.getInt("hour"),
            minutes = json.getInt("minutes"),
            daily = json.getBoolean("daily"),
            alarmtone = if (tone.isEmpty()) Alarmtone.Silent() else Alarmtone.Sound(tone),
            vibrate = json.getBoolean("vibrate"),
            label = json.getString("label"),
            daysOfWeek = DaysOfWeek(json.getInt("daysOfWeek"))
        )
    }

    private fun fireIntent(id: Int): PendingIntent {
        val intent = Intent(context, AlarmsReceiver::class.java)
        intent.action = AlarmsReceiver.ACTION_FIRE
        intent.putExtra(AlarmsReceiver.EXTRA_ID, id)
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun schedule(value: AlarmValue) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val time = if (value.enabled) nextFireTime(value) else null
        if (time != null) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time.timeInMillis, fireIntent(value.id))
        } else {
            alarmManager.cancel(fireIntent(value.id))
        }
    }

    // With day bits: the next of those days at hour:minutes, strictly after now.
    // Without: nextTime's date at hour:minutes, or null when that has passed.
    private fun nextFireTime(value: AlarmValue): Calendar? {
        val now = Calendar.getInstance()
        val time = Calendar.getInstance()
        time[Calendar.HOUR_OF_DAY] = value.hour
        time[Calendar.MINUTE] = value.minutes
        time[Calendar.SECOND] = 0
        time[Calendar.MILLISECOND] = 0
        val days = value.daysOfWeek.coded
        if (days == 0) {
            time.set(value.nextTime[Calendar.YEAR], value.nextTime[Calendar.MONTH], value.nextTime[Calendar.DAY_OF_MONTH])
            return if (time.after(now)) time else null
        }
        return value.daysOfWeek.next(time, now)
    }

    private inner class StoredAlarm(override val id: Int) : Alarm {
        override val data: AlarmValue
            get() = read(id)

        override fun edit(func: (AlarmValue) -> AlarmValue) {
            val value = func(data)
            write(value)
            schedule(value)
        }

        override fun delete() {
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(fireIntent(id))
            prefs.edit().remove(key(id)).apply()
        }
    }
}

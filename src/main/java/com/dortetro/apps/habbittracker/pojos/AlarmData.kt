package com.dortetro.apps.habbittracker.pojos

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.dortetro.apps.alarm.model.DaysOfWeek
import com.dortetro.apps.habbittracker.db.AppDatabase
import com.dortetro.apps.habbittracker.receivers.AlarmReceiver
import com.reactiveandroid.Model
import com.reactiveandroid.annotation.Column
import com.reactiveandroid.annotation.PrimaryKey
import com.reactiveandroid.annotation.Table
import java.util.Calendar

// A reminder of the older kind, fired through AlarmReceiver
@Table(name = "legacy_alarms", database = AppDatabase::class)
class AlarmData : Model() {
    @PrimaryKey
    var id: Int = 0

    @Column(name = "time")
    var timeMillis: Long = 0

    // Monday 0x01 … Sunday 0x40 (Constants.*_BIT); none for a one-off alarm
    @Column(name = "days")
    var days: Int = 0

    @Column(name = "enabled")
    var enabled: Boolean = false

    val time: Calendar?
        get() = Calendar.getInstance().apply { timeInMillis = timeMillis }

    val isRepeat: Boolean
        get() = days != 0

    fun set(context: Context, alarmManager: AlarmManager) {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextFire().timeInMillis, pendingIntent(context))
    }

    fun setEnabled(context: Context, alarmManager: AlarmManager, enabled: Boolean) {
        this.enabled = enabled
        if (enabled) set(context, alarmManager) else alarmManager.cancel(pendingIntent(context))
        save()
    }

    // Repeating: the first chosen weekday at the alarm's hour and minute after now; one-off: the stored time
    private fun nextFire(): Calendar {
        val next = time!!
        if (!isRepeat) return next
        val now = Calendar.getInstance()
        next.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        next.set(Calendar.SECOND, 0)
        next.set(Calendar.MILLISECOND, 0)
        return DaysOfWeek(days).next(next, now)
    }

    private fun pendingIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(
        context, id,
        Intent(context, AlarmReceiver::class.java).putExtra(AlarmReceiver.EXTRA_ALARM_ID, id),
        PendingIntent.FLAG_UPDATE_CURRENT
    )
}

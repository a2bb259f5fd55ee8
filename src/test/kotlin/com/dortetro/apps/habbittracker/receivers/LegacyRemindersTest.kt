package com.dortetro.apps.habbittracker.receivers

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.dortetro.apps.alarm.configuration.AlarmApplication
import com.dortetro.apps.alarm.model.AlarmsReceiver
import com.dortetro.apps.habbittracker.main.MainActivity
import com.dortetro.apps.habbittracker.pojos.AlarmData
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.StoreUserData
import com.reactiveandroid.query.Select
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * The older AlarmReceiver reminder path, and the migration of its alarms at start-up.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyRemindersTest {
    /**
     * The test application is AlarmApplication, which holds the older engine's alarms.
     */
    private val app get() = RuntimeEnvironment.getApplication() as AlarmApplication
    private val alarmManager get() = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Saves a habit, an AlarmData with id 7 and an AlarmItem linking alarm 7 to that habit. fire()
     * uses the same id 7. A days value of 0 means a one-off alarm.
     */
    private fun linkedAlarm(time: Calendar, days: Int, title: String = "Read") = AlarmData().apply {
        val habit = HabitItem().apply { this.title = title; save() }
        id = 7
        timeMillis = time.timeInMillis
        this.days = days
        enabled = true
        save()
        AlarmItem().apply { alarmId = 7; habitId = habit.id }.save()
    }

    private fun fire() {
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java).putExtra(AlarmReceiver.EXTRA_ALARM_ID, 7))
        // Robolectric delivers the broadcast on the main looper, so the looper is idled to run the
        // receiver.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Works on a clone, so the caller's calendar is left unchanged.
     */
    private fun at(day: Calendar, hour: Int, minute: Int) = (day.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    @Test
    fun oneOffAlarmNotifiesItsHabitAndIsDisabled() {
        // When a one-off alarm fires it notifies with the habit title, is disabled, loses its
        // habit link and leaves nothing scheduled.
        linkedAlarm(Calendar.getInstance(), 0)
        fire()

        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Read", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertFalse(app.alarms.single().enabled)
        assertTrue(Select.from(AlarmItem::class.java).fetch().isEmpty())
        assertTrue(shadowOf(alarmManager).scheduledAlarms.isEmpty())
    }

    @Test
    fun repeatingAlarmIsReArmedForItsNextDay() {
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 3) }
        // The bits are listed in Calendar.DAY_OF_WEEK order, starting at Sunday = 1, so index
        // DAY_OF_WEEK - 1. For example, a Friday (6) maps to bits[5].
        val bits = listOf(
            Constants.SUNDAY_BIT, Constants.MONDAY_BIT, Constants.TUESDAY_BIT, Constants.WEDNESDAY_BIT,
            Constants.THURSDAY_BIT, Constants.FRIDAY_BIT, Constants.SATURDAY_BIT
        )
        // Only the weekday three days ahead is set, so the next trigger must be exactly that day
        // at 07:15.
        linkedAlarm(at(Calendar.getInstance(), 7, 15), bits[day[Calendar.DAY_OF_WEEK] - 1])
        fire()

        assertEquals(at(day, 7, 15).timeInMillis, shadowOf(alarmManager).scheduledAlarms.single().triggerAtMs)
        assertTrue(app.alarms.single().enabled)
        assertEquals(1, Select.from(AlarmItem::class.java).fetch().size)
    }

    @Test
    fun startConvertsReminderTimeAndMigratesToNewEngineAfterTenSeconds() {
        val prefs = StoreUserData(app)
        listOf(
            Constants.KEY_IS_GUIDE_DONE, Constants.KEY_IS_12, Constants.TOOLTIP_ADD_HABIT_FREE,
            Constants.TOOLTIP_ADD_HABIT_PREMIUM, Constants.TOOLTIP_HABIT_CARD, Constants.TOOLTIP_HABIT_LIST,
            Constants.TOOLTIP_STATISTIC, Constants.TOOLTIP_TODAY_SCREEN
        ).forEach { prefs.setBoolean(it, true) }
        // KEY_IS_12 is true, so the 21:05 reminder must be stored as "09:05 PM". setEnabled arms
        // the alarm in the older engine.
        linkedAlarm(Calendar.getInstance(), Constants.MONDAY_BIT, "Run").setEnabled(app, alarmManager, true)
        val habit = Select.from(HabitItem::class.java).fetchSingle().apply {
            schedule = "[Mo, We]"
            isReminder = 1
            reminderTime = at(Calendar.getInstance(), 21, 5).time
            save()
        }

        // Start-up turns the habit's reminderTime Date into the dailyTime string and clears
        // reminderTime.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val converted = Select.from(HabitItem::class.java).fetchSingle()
        assertEquals("09:05 PM", converted.dailyTime)
        assertNull(converted.reminderTime)

        // After ten seconds the older alarms are gone and the migration flag is set. The one
        // remaining scheduled alarm targets AlarmsReceiver.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertTrue(app.alarms.isEmpty())
        assertTrue(prefs.getBoolean(Constants.MIGRATE_ALARM_V2))
        assertEquals(1, Select.from(AlarmItem::class.java).where("habitId=${habit.id}").fetch().size)
        val scheduled = shadowOf(alarmManager).scheduledAlarms.single()
        assertEquals(AlarmsReceiver::class.java.name, shadowOf(scheduled.operation).savedIntent.component!!.className)
        val fireTime = Calendar.getInstance().apply { timeInMillis = scheduled.triggerAtMs }
        // 21 * 60 + 5 = 1265 minutes into the day. Only the time of day is compared, because the
        // date of the next firing varies.
        assertEquals(21 * 60 + 5, fireTime[Calendar.HOUR_OF_DAY] * 60 + fireTime[Calendar.MINUTE])
    }
}

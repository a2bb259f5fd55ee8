package com.dortetro.apps.alarm

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import com.dortetro.apps.habbittracker.main.MainActivity
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.StoreUserData
import com.dortetro.apps.habbittracker.views.tagview1.TagView
import com.reactiveandroid.query.Select
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarmManager get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @After
    fun tearDown() {
        // Koin is global. Stopping it lets the next test's application start it again.
        stopKoin()
    }

    /**
     * The guide and every tooltip are marked as seen before the activity is built.
     */
    private fun start(): ActivityController<MainActivity> {
        val prefs = StoreUserData(app)
        prefs.setBoolean(Constants.KEY_IS_GUIDE_DONE, true)
        listOf(
            Constants.TOOLTIP_ADD_HABIT_FREE, Constants.TOOLTIP_ADD_HABIT_PREMIUM, Constants.TOOLTIP_HABIT_CARD,
            Constants.TOOLTIP_HABIT_LIST, Constants.TOOLTIP_STATISTIC, Constants.TOOLTIP_TODAY_SCREEN
        ).forEach { prefs.setBoolean(it, true) }
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun habit(schedule: String, time: String, tags: String = "") = HabitItem().apply {
        title = "Read"
        this.schedule = schedule
        dailyTime = time
        this.tags = tags
        isReminder = 1
        target = 10
        save()
    }

    private fun alarmItems(habit: HabitItem) = Select.from(AlarmItem::class.java).where("habitId=${habit.id}").fetch()

    /**
     * Works on a copy of the day, with seconds and millis zeroed, so it compares exactly with
     * alarm trigger times.
     */
    private fun at(day: Calendar, hour: Int, minute: Int) = (day.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun reminderIsScheduledFiredReArmedAndDismissed() {
        val controller = start()
        val habit = habit("[Mo, We]", "08:30")
        controller.get().setOrUpdateAlarm(true, habit)

        val now = Calendar.getInstance()
        val expected = at(now, 8, 30)
        // Steps forward from today at 08:30 to the first Monday or Wednesday strictly after now.
        // For example, on a Wednesday at 09:00 this lands on Monday 08:30, five days later.
        while (!expected.after(now) || expected[Calendar.DAY_OF_WEEK] !in listOf(Calendar.MONDAY, Calendar.WEDNESDAY)) {
            expected.add(Calendar.DAY_OF_YEAR, 1)
        }
        assertEquals(1, alarmItems(habit).size)
        val scheduled = alarmManager.scheduledAlarms.single()
        assertEquals(expected.timeInMillis, scheduled.triggerAtMs)

        // Firing posts a notification keyed by the habit id and re-arms the alarm.
        alarmManager.fireAlarm(scheduled)
        idle()
        val notification = notifications.getNotification(habit.id.toInt())
        assertEquals("Read", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The clock does not move in the test, so re-arming yields the same trigger time as
        // before.
        assertEquals(expected.timeInMillis, alarmManager.scheduledAlarms.single().triggerAtMs)

        // The content intent carries the alarm engine id under "intent.extra.apps". Delivering it
        // to the activity dismisses the notification.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(alarmItems(habit)[0].alarmId, open.getIntExtra("intent.extra.apps", -1))
        controller.newIntent(open)
        idle()
        assertNull(notifications.getNotification(habit.id.toInt()))
    }

    @Test
    fun editingAwayTheReminderTimeDeletesItsAlarms() {
        val activity = start().get()
        val habit = habit("[Mo, We]", "08:30")
        activity.setOrUpdateAlarm(true, habit)

        activity.addEditHabit(habit)
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        // Clicking the only time chip removes it, so the save leaves the habit with no reminder
        // time.
        dialog.findViewById<TagView>(R.id.tagsForTime).getChildAt(0).performClick()
        dialog.findViewById<View>(R.id.save_btn).performClick()
        idle()

        assertTrue(alarmItems(habit).isEmpty())
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
        assertEquals("", Select.from(HabitItem::class.java).fetchSingle().dailyTime)
    }

    @Test
    fun specificDateIsScheduledOnceUnlessPassed() {
        val activity = start().get()
        // Yesterday's date still gets an AlarmItem but is not scheduled. Tomorrow's one-off alarm
        // is not re-armed after firing.
        val (yesterday, tomorrow) = listOf(-1, 1).map { Calendar.getInstance().apply { add(Calendar.DATE, it) } }
        // Locale.ENGLISH keeps the month abbreviations independent of the default locale.
        val format = SimpleDateFormat("d MMM", Locale.ENGLISH)
        val habit = habit("[]", "08:30", "${format.format(yesterday.time)},${format.format(tomorrow.time)}")
        activity.setOrUpdateAlarm(true, habit)

        assertEquals(2, alarmItems(habit).size)
        val scheduled = alarmManager.scheduledAlarms.single()
        assertEquals(at(tomorrow, 8, 30).timeInMillis, scheduled.triggerAtMs)
        alarmManager.fireAlarm(scheduled)
        idle()
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
    }
}

package com.dortetro.apps.habbittracker.fragments

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.main.MainActivity
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.pojos.MonthItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.StoreUserData
import com.dortetro.apps.habbittracker.utils.Utils
import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.reactiveandroid.query.Select
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TodayListTest {
    private val prefs by lazy { StoreUserData(RuntimeEnvironment.getApplication()) }
    private val allDays = "[Mo, Tu, We, Th, Fr, Sa, Su]"

    @Before
    fun setUp() {
        // The guide, the alarm migration flag and every tooltip are marked done before any
        // activity starts.
        listOf(Constants.KEY_IS_GUIDE_DONE, Constants.MIGRATE_ALARM_V2, Constants.TOOLTIP_ADD_HABIT_FREE, Constants.TOOLTIP_ADD_HABIT_PREMIUM,
                Constants.TOOLTIP_HABIT_CARD, Constants.TOOLTIP_HABIT_LIST, Constants.TOOLTIP_STATISTIC, Constants.TOOLTIP_TODAY_SCREEN)
                .forEach { prefs.setBoolean(it, true) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun date(days: Int = 0): Date = Calendar.getInstance().apply { add(Calendar.DATE, days) }.time
    private fun fmt(pattern: String, days: Int = 0) = SimpleDateFormat(pattern, Locale.ENGLISH).format(date(days))
    /**
     * The two-letter weekday used in schedules, e.g. "EEE" gives "Mon", which becomes "Mo".
     */
    private fun initial(days: Int = 0) = fmt("EEE", days).take(2)

    /**
     * The default schedule is today's weekday, so the habit is due in today's list.
     */
    private fun habit(title: String, schedule: String = "[${initial()}]", tags: String = "", daily: Int = 1, target: Int = 5, order: Long = 0) =
            HabitItem().apply {
                this.title = title; this.schedule = schedule; this.tags = tags; dailyTarget = daily; storeDailyTarget = daily
                this.target = target; orderPosition = order; icon = 1; cardColor = "#FFFFFF"; save()
            }

    /**
     * Records the given day as done with a MonthItem and sets both streak counters.
     */
    private fun done(h: HabitItem, days: Int = 0, streak: Long = 0) {
        MonthItem().apply { habitItemId = h.id; date = Utils.getDateSign(date(days)); monthName = Utils.getMonthSign(date(days)); isAdded = 1; save() }
        h.streaks = streak; h.bestStreaks = streak; h.save()
    }

    /**
     * idleFor advances the looper clock, so delayed posts run. The 3000 ms waits let the snackbar
     * time out.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)
    private fun launch(): Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(300) }
    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerViewToday)
    private fun titles(a: Activity) = list(a).let { rv -> (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tv_title)?.text?.toString() } }
    private fun noData(a: Activity) = a.findViewById<View>(R.id.ll_no_data).visibility
    /**
     * Reads ItemTouchHelper's private mCallback by reflection. This relies on that field name and
     * on the helper being item decoration 0.
     */
    private fun touch(a: Activity) = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(list(a).getItemDecorationAt(0)) as ItemTouchHelper.Callback
    private fun holder(a: Activity, pos: Int) = list(a).findViewHolderForAdapterPosition(pos)!!
    /**
     * Calls onSwiped directly instead of simulating a drag gesture.
     */
    private fun swipe(a: Activity) = touch(a).onSwiped(holder(a, 0), ItemTouchHelper.RIGHT).also { idle(300) }
    private fun stored(h: HabitItem) = Select.from(HabitItem::class.java).where("id=${h.id}").fetch().singleOrNull()
    /**
     * MonthItem stores the habit id in column "itemId".
     */
    private fun days(h: HabitItem) = Select.from(MonthItem::class.java).where("itemId=${h.id} AND date='${Utils.getDateSign(date())}'").fetch()
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    @Test
    fun listsHabitsDueOnTheDayByWeekdayOrDate() {
        // Neither habit is due today: one is for tomorrow's weekday, the other for tomorrow's
        // date.
        habit("Tomorrow", schedule = "[${initial(1)}]")
        habit("OtherDate", tags = fmt("d MMM", 1))
        val a = launch()
        assertEquals(View.VISIBLE, noData(a))
        assertEquals(emptyList<String>(), titles(a))

        habit("Weekly", order = 1)
        // An empty schedule with today's date among the tags makes the habit due.
        habit("Dated", schedule = "", tags = "1 Jan, ${fmt("d MMM")}", order = 2)
        // UPDATE_DATA makes the open list reload from the database.
        a.sendBroadcast(Intent(Constants.UPDATE_DATA))
        idle(300)
        assertEquals(listOf("Weekly", "Dated"), titles(a))
        assertEquals(View.GONE, noData(a))
    }

    @Test
    fun swipeCountsDownThenRecordsTheDayWhenTheSnackbarTimesOut() {
        val h = habit("Run", schedule = allDays, daily = 2)
        done(h, -1, streak = 2)
        val a = launch()
        swipe(a)
        // With a daily target of 2, the first swipe only lowers the day's count to 1 and saves it;
        // the card stays.
        assertEquals("1", holder(a, 0).itemView.findViewById<TextView>(R.id.textViewDailyCount).text.toString())
        assertEquals(1, stored(h)!!.dailyTarget)

        // The second swipe hides the card at once. The day is recorded only after the snackbar
        // times out.
        swipe(a)
        assertEquals(emptyList<String>(), titles(a))
        assertEquals(View.VISIBLE, noData(a))
        idle(3000)
        assertEquals(1, days(h).size)
        // Yesterday was done with streak 2, so today makes the streak 3 and the best streak 3.
        stored(h)!!.let { assertEquals(1, it.progress); assertEquals(3L, it.streaks); assertEquals(3L, it.bestStreaks) }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun streakRestartsWhenThePreviousScheduledDayWasMissed() {
        val h = habit("Swim", schedule = allDays)
        // Last done three days ago on a daily schedule, so yesterday was missed. The streak
        // restarts at 1 while the best stays 4.
        done(h, -3, streak = 4)
        swipe(launch())
        idle(3000)
        stored(h)!!.let { assertEquals(1L, it.streaks); assertEquals(4L, it.bestStreaks) }
    }

    @Test
    fun undoBringsTheHabitBackWithNothingRecorded() {
        val h = habit("Read", schedule = allDays)
        done(h, -1, streak = 2)
        val a = launch()
        swipe(a)
        assertEquals(emptyList<String>(), titles(a))
        click(a, R.id.snackbar_action)
        idle(3000)
        assertEquals(listOf("Read"), titles(a))
        assertEquals(0, days(h).size)
        // Undo brings the card back with nothing recorded and dailyTarget restored to 1.
        stored(h)!!.let { assertEquals(0, it.progress); assertEquals(1, it.dailyTarget); assertEquals(2L, it.streaks) }
    }

    @Test
    fun reachingTheTargetOpensCompletedDialogWhoseDoneDeletesTheHabit() {
        val h = habit("Goal", target = 1).apply { isReminder = 1; save() }
        // A second alarm row for another habit id checks that only the deleted habit's rows go.
        AlarmItem().apply { alarmId = 0; habitId = h.id; save() }
        AlarmItem().apply { alarmId = 0; habitId = h.id + 1; save() }
        val a = launch()
        swipe(a)
        idle(3000)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Goal", dialog.findViewById<TextView>(R.id.habit_title_label).text.toString())
        dialog.findViewById<View>(R.id.btnDone).performClick()
        idle(300)
        assertNull(stored(h))
        assertEquals(listOf(h.id + 1), Select.from(AlarmItem::class.java).fetch().map { it.habitId })
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun closingTheAppBeforeTheSnackbarEndsStillRecordsTheDay() {
        val h = habit("Walk")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle(300) }
        swipe(main.get())
        // The activity is destroyed before the snackbar ends; the day must still be recorded.
        main.pause().stop().destroy()
        idle(3000)
        assertEquals(1, days(h).size)
        assertEquals(1, stored(h)!!.progress)
    }

    @Test
    fun habitWithADailyTargetReachingItsTargetStaysOffTheList() {
        val h = habit("Goal", daily = 2, target = 1)
        val a = launch()
        swipe(a)
        assertEquals(emptyList<String>(), titles(a))
        // The key is the habit id plus today as dd_MM_yyyy. After one swipe it holds -1 and the
        // card stays off the list.
        assertEquals(-1, prefs.getInt("${h.id}_${fmt("dd_MM_yyyy")}"))
        idle(3000)
        assertEquals(1, stored(h)!!.progress)
        assertEquals("Goal", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.habit_title_label).text.toString())
    }

    @Test
    fun dragSavesTheNewOrder() {
        val first = habit("First", order = 0)
        // "Other" is not due today, so it is not listed but holds order 1.
        val other = habit("Other", schedule = "[${initial(1)}]", order = 1)
        val second = habit("Second", order = 2)
        val a = launch()
        assertTrue(touch(a).onMove(list(a), holder(a, 0), holder(a, 1)))
        idle(300)
        assertEquals(listOf("Second", "First"), titles(a))
        // Moving position 0 onto 1 swaps First and Second to orders 2 and 0, and leaves Other at
        // 1.
        assertEquals(listOf(2L, 1L, 0L), listOf(first, other, second).map { stored(it)!!.orderPosition })
    }

    @Test
    fun toolbarTitleShowsCalendarAndPickingADayListsItsHabits() {
        // Converts DAY_OF_WEEK (Sunday=1) to a Monday-based column: Monday 2 gives 0, Sunday 1
        // gives 6.
        val todayCol = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7
        habit("Today")
        habit("Later", schedule = "[${initial(3)}]")
        val a = launch()
        click(a, R.id.ll_toolbar_title)
        idle(300)
        val cal = a.findViewById<CompactCalendarView>(R.id.compact_calendar_view)
        val label = a.findViewById<TextView>(R.id.textViewCalendarMonthYear)
        assertEquals(View.VISIBLE, cal.visibility)
        assertEquals(View.VISIBLE, label.visibility)
        assertEquals(fmt("MMMM yyyy"), label.text.toString())

        // x is the middle of the column three days after today's; y is three day-heights down.
        val x = ((todayCol + 3) % 7 + 0.5f) * cal.width / 7
        val y = 3f * cal.heightPerDay
        val t = SystemClock.uptimeMillis()
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle(300)
        assertEquals(listOf("Later"), titles(a))
    }

    @Test
    fun reviewCardOnTwentiethStartLeadsToStoreEmailOrAway() {
        habit("Walk")
        // Three paths: yes then store, no then email, no then dismiss.
        for ((first, second) in listOf(R.id.button_review_yes to R.id.button_review_yes_1, R.id.button_review_no to R.id.button_review_yes_2,
                R.id.button_review_no to R.id.button_review_no_2)) {
            // With the open count at 19, this launch is the twentieth and shows the review card.
            prefs.setInt(Constants.APP_OPEN_COUNT, 19)
            prefs.setBoolean(Constants.REVIEW_SELECTED, false)
            val a = launch()
            // The review card at position 1 can be neither dragged nor swiped.
            assertEquals(0, touch(a).getMovementFlags(list(a), holder(a, 1)))
            val away = second == R.id.button_review_no_2
            // On the dismiss path the habit is swiped away first, so nothing is left afterwards.
            if (away) swipe(a)
            click(a, first)
            idle(1100)
            click(a, second)
            idle(1300)
            val started = shadowOf(a).nextStartedActivity
            when (second) {
                R.id.button_review_yes_1 -> assertEquals("market://details?id=${a.packageName}", started.dataString)
                R.id.button_review_yes_2 -> assertEquals(Intent.ACTION_SENDTO, started.action)
                else -> assertNull(started)
            }
            val left = if (away) 0 else 1
            assertEquals(listOf(left, left), listOf(list(a).childCount, list(a).adapter!!.itemCount))
            assertTrue(prefs.getBoolean(Constants.TEMP_REVIEW_SELECTED))
        }
    }
}

package com.dortetro.apps.habbittracker.main

import android.app.AlarmManager
import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dortetro.apps.alarm.R
import com.dortetro.apps.alarm.configuration.AlarmApplication
import com.dortetro.apps.habbittracker.iab.BillingProcessor
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.StoreUserData
import com.dortetro.apps.habbittracker.utils.Utils
import com.dortetro.apps.habbittracker.views.CustomButton
import com.dortetro.apps.habbittracker.views.tagview1.Tag
import com.dortetro.apps.habbittracker.views.tagview1.TagView
import com.getkeepsafe.taptargetview.TapTargetView
import com.reactiveandroid.query.Select
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AddEditHabitTest {
    private lateinit var a: MainActivity

    @After
    fun tearDown() {
        stopKoin()
        // owned is shared static state. Clearing it keeps the purchase from reaching other tests.
        BillingProcessor.owned.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launch(todayTooltipSeen: Boolean = true): ActivityController<MainActivity> {
        val prefs = StoreUserData(RuntimeEnvironment.getApplication())
        listOf(Constants.KEY_IS_GUIDE_DONE, Constants.TOOLTIP_ADD_HABIT_FREE, Constants.TOOLTIP_ADD_HABIT_PREMIUM,
            Constants.TOOLTIP_HABIT_CARD, Constants.TOOLTIP_HABIT_LIST, Constants.TOOLTIP_STATISTIC).forEach { prefs.setBoolean(it, true) }
        // The today tooltip flag stays configurable for the cancel test.
        prefs.setBoolean(Constants.TOOLTIP_TODAY_SCREEN, todayTooltipSeen)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        a = controller.get()
        idle()
        return controller
    }

    private fun openAdd(): Dialog {
        // Utils.clickTime is shared static state and is zeroed before every add-card click.
        Utils.clickTime = 0
        a.findViewById<View>(R.id.cardView_add_habit).performClick()
        idle()
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Dialog.text(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Dialog.tags(id: Int) = findViewById<TagView>(id).tags.map { it.text }

    private fun Dialog.pickTime(h: Int, m: Int) {
        click(R.id.textViewReminderTime)
        // The picker is found by its fragment tag, and its listener is called directly.
        val picker = a.fragmentManager.findFragmentByTag("Timepickerdialog") as TimePickerDialog
        picker.onTimeSetListener.onTimeSet(picker, h, m, 0)
        picker.dismiss()
        idle()
    }

    private fun habits(): List<HabitItem> = Select.from(HabitItem::class.java).fetch()
    /**
     * "[Mo, We]" becomes {"Mo", "We"}. The filter turns "[]", which splits to one empty string,
     * into an empty set.
     */
    private fun days(schedule: String) = schedule.removeSurrounding("[", "]").split(", ").filter { it.isNotEmpty() }.toSet()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun addsHabitFirstWithDaysTargetReminderAndBadge() {
        launch()
        val old = HabitItem().apply { title = "Old"; schedule = "[Tu]"; target = 3; save() }
        val d = openAdd()
        d.text(R.id.habit_title, "Read")
        d.click(R.id.monday)
        d.click(R.id.wednesday)
        d.text(R.id.habit_target_number, "10")
        d.pickTime(8, 30)
        d.click(R.id.badge)
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerViewBadge)
        // Badge position 1 is stored as icon 2.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        d.click(R.id.save_btn)

        val h = habits().single { it.title == "Read" }
        assertEquals(setOf("Mo", "We"), days(h.schedule))
        assertEquals(10, h.target)
        assertEquals("08:30", h.dailyTime)
        assertEquals(1, h.isReminder)
        assertEquals(2, h.icon)
        // A new habit takes order 0 and existing habits shift down by one.
        assertEquals(0L, h.orderPosition)
        assertEquals(1L, habits().single { it.id == old.id }.orderPosition)
        assertEquals(1, Select.from(AlarmItem::class.java).where("habitId=${h.id}").fetch().size)
        assertEquals(a.getString(R.string.add_habit_add_success), toast())
        assertFalse(d.isShowing)
    }

    @Test
    fun refusesEmptyTitleTargetOrSchedule() {
        launch()
        val d = openAdd()
        // Each save misses exactly one field: first the title, then the target, then the schedule.
        d.click(R.id.monday)
        d.text(R.id.habit_target_number, "10")
        d.click(R.id.save_btn)
        assertEquals(a.getString(R.string.add_habit_field_empty), toast())
        d.text(R.id.habit_title, "Read")
        d.text(R.id.habit_target_number, "")
        ShadowToast.reset()
        d.click(R.id.save_btn)
        assertEquals(a.getString(R.string.add_habit_field_empty), toast())
        d.text(R.id.habit_target_number, "10")
        // A second tap deselects Monday, leaving no schedule.
        d.click(R.id.monday)
        ShadowToast.reset()
        d.click(R.id.save_btn)
        assertEquals(a.getString(R.string.add_habit_field_empty), toast())
        assertTrue(habits().isEmpty())
        assertTrue(d.isShowing)
    }

    @Test
    fun weekdayTapWithSpecificDateOnlyWarns() {
        launch()
        val d = openAdd()
        // With a date chip present, weekday taps only warn. The schedule is saved as "[]" with the
        // date kept in tags.
        d.findViewById<TagView>(R.id.tag_cont).addTag(Tag("5 Dec"))
        d.click(R.id.monday)
        assertEquals(a.getString(R.string.add_habit_specific_date_warning), toast())
        assertFalse(d.findViewById<CustomButton>(R.id.monday).isTagSelected)
        d.text(R.id.habit_title, "Read")
        d.text(R.id.habit_target_number, "10")
        d.pickTime(8, 30)
        d.click(R.id.save_btn)
        val h = habits().single()
        assertEquals("[]", h.schedule)
        assertEquals("5 Dec", h.tags)
    }

    @Test
    fun deletedTimeChipNoLongerCounts() {
        launch()
        val d = openAdd()
        d.text(R.id.habit_title, "Read")
        d.click(R.id.monday)
        d.text(R.id.habit_target_number, "10")
        d.pickTime(8, 30)
        // Clicking the time chip deletes it, so the habit saves with isReminder 0 and an empty
        // dailyTime.
        d.findViewById<TagView>(R.id.tagsForTime).getChildAt(0).performClick()
        assertTrue(d.tags(R.id.tagsForTime).isEmpty())
        d.click(R.id.save_btn)
        val h = habits().single()
        assertEquals(0, h.isReminder)
        assertEquals("", h.dailyTime)
    }

    @Test
    fun editFillsDialogAndSavesChanges() {
        launch()
        val habit = HabitItem().apply {
            title = "Read"; schedule = "[Mo, We]"; target = 5; dailyTime = "08:30"; isReminder = 1; icon = 2; save()
        }
        a.addEditHabit(habit)
        idle()
        val d = ShadowDialog.getLatestDialog()
        assertEquals("Read", d.findViewById<EditText>(R.id.habit_title).text.toString())
        assertEquals("5", d.findViewById<EditText>(R.id.habit_target_number).text.toString())
        val selected = listOf(R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thirsday, R.id.friday, R.id.saturday, R.id.sunday)
            .map { d.findViewById<CustomButton>(it) }.filter { it.isTagSelected }.map { it.tag.toString() }
        assertEquals(listOf("Mo", "We"), selected)
        assertEquals(listOf("08:30"), d.tags(R.id.tagsForTime))

        d.text(R.id.habit_title, "Run")
        d.text(R.id.habit_target_number, "7")
        // Tuesday is added to the Monday and Wednesday loaded from the habit.
        d.click(R.id.tuesday)
        d.click(R.id.save_btn)
        val h = habits().single()
        assertEquals("Run", h.title)
        assertEquals(7, h.target)
        assertEquals(setOf("Mo", "Tu", "We"), days(h.schedule))
        assertEquals("08:30", h.dailyTime)
        assertEquals(2, h.icon)
        assertEquals(a.getString(R.string.add_habit_update_success), toast())
    }

    @Test
    fun ownedPurchaseTurnsPremiumOnForMenuDialogAndCard() {
        BillingProcessor.owned.add(Constants.INAPP_PRODUCT_ID)
        repeat(5) { HabitItem().apply { title = "Habit $it"; schedule = "[Mo, Tu, We, Th, Fr, Sa, Su]"; target = 3; save() } }
        val controller = launch()
        // Premium is off at launch and turns on only after the main looper runs for 6 seconds.
        assertFalse(AlarmApplication.getInstance().isPremiumVersion)
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertTrue(AlarmApplication.getInstance().isPremiumVersion)
        // Pausing and resuming rebuilds the menu, so the premium item is hidden.
        controller.pause().resume()
        assertFalse(a.findViewById<Toolbar>(R.id.toolbarMain).menu.findItem(R.id.menu_main_premium).isVisible)

        val card = a.findViewById<RecyclerView>(R.id.recyclerViewToday).findViewHolderForAdapterPosition(0)!!.itemView
        card.findViewById<View>(R.id.layout_root).performClick()
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.ll_premium_view).visibility)

        val date = Calendar.getInstance().apply { add(Calendar.DATE, 1); set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val d = openAdd()
        d.text(R.id.habit_title, "Read")
        d.click(R.id.tv_add_date)
        val picker = a.fragmentManager.findFragmentByTag("Datepickerdialog") as DatePickerDialog
        picker.onDateSetListener.onDateSet(picker, date[Calendar.YEAR], date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH])
        picker.dismiss()
        d.text(R.id.habit_target_number, "10")
        d.text(R.id.habit_daily_target_number, "3")
        d.click(R.id.color3)
        d.text(R.id.tv_notes, "After lunch")
        d.pickTime(8, 0)
        d.click(R.id.badge)
        val badges = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerViewBadge)
        // With premium, the badge picker offers 40 badges.
        assertEquals(40, badges.adapter!!.itemCount)
        d.click(R.id.save_btn)

        val h = habits().single { it.title == "Read" }
        assertEquals(SimpleDateFormat("d MMM", Locale.ENGLISH).format(date.time), h.tags)
        assertEquals(listOf(3, 3, 10), listOf(h.dailyTarget, h.storeDailyTarget, h.target))
        assertEquals("#f76047", h.cardColor)
        assertEquals("After lunch", h.notes)
        val alarms = shadowOf(a.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val scheduled = alarms.scheduledAlarms.single()
        assertEquals(date.timeInMillis, scheduled.triggerAtMs)
        alarms.fireAlarm(scheduled)
        idle()
        // A specific-date alarm is one-off and is not re-armed after firing.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun cancellingTheDialogShowsTheTodayTooltipOnce() {
        launch(todayTooltipSeen = false)
        openAdd().cancel()
        idle()
        val decor = a.window.decorView as ViewGroup
        // Cancelling must add exactly one TapTargetView, not one per trigger.
        assertEquals(1, (0 until decor.childCount).count { decor.getChildAt(it) is TapTargetView })
    }
}

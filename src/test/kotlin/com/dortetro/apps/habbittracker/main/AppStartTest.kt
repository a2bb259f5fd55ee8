package com.dortetro.apps.habbittracker.main

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.fragments.TodayFragment
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.StoreUserData
import com.dortetro.apps.habbittracker.utils.Utils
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Start-up of MainActivity: the first-run guide, the Today screen, the dark theme and the
 * five-habit free limit.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * A getter, so every use wraps the application Robolectric set up for the running test.
     */
    private val prefs get() = StoreUserData(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() {
        // Koin keeps one global context that outlives a test. Stopping it lets the next test's
        // application start a new one.
        stopKoin()
    }

    private fun startMain(guideDone: Boolean = true): MainActivity {
        // Every tooltip flag is set true before launch, so each test starts with the tooltips
        // counted as already shown.
        listOf(Constants.TOOLTIP_ADD_HABIT_FREE, Constants.TOOLTIP_ADD_HABIT_PREMIUM, Constants.TOOLTIP_HABIT_CARD,
            Constants.TOOLTIP_HABIT_LIST, Constants.TOOLTIP_STATISTIC, Constants.TOOLTIP_TODAY_SCREEN)
            .forEach { prefs.setBoolean(it, true) }
        // This flag is written before buildActivity because the activity reads it while starting.
        // Changing it later has no effect on this instance.
        prefs.setBoolean(Constants.KEY_IS_GUIDE_DONE, guideDone)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the tasks posted during start-up, such as the guide launch, before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun startOpensTodayAndTheGuideOnlyOnFirstRun() {
        val main = startMain(guideDone = false)
        assertEquals("Today", main.findViewById<TextView>(R.id.toolbar_title).text.toString())
        listOf(R.id.cardView_add_habit, R.id.progress_ac_btn, R.id.main_ac_btn)
            .forEach { assertTrue(main.findViewById<View>(it).isShown) }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frag_container) is TodayFragment)
        assertEquals(ViewPagerActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)

        // With the guide done, a fresh activity starts nothing at all.
        assertNull(shadowOf(startMain(guideDone = true)).nextStartedActivity)
    }

    @Test
    fun guideArrowsMovePagesAndCheckOrBackEndIt() {
        // The guide has three pages, 0 to 2. Back is hidden on the first page; forward is hidden
        // and check is shown on the last.
        val guide = Robolectric.buildActivity(ViewPagerActivity::class.java).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.view_pager)
        val (back, fwd, check) = listOf(R.id.back_arrow_btn, R.id.forward_arrow_btn, R.id.check_btn)
            .map { guide.findViewById<ImageButton>(it) }
        fun state() = listOf(pager.currentItem, back.visibility, fwd.visibility, check.visibility)
        assertEquals(listOf(0, View.GONE, View.VISIBLE, View.GONE), state())
        fwd.performClick()
        assertEquals(listOf(1, View.VISIBLE, View.VISIBLE, View.GONE), state())
        fwd.performClick()
        assertEquals(listOf(2, View.VISIBLE, View.GONE, View.VISIBLE), state())
        back.performClick()
        assertEquals(listOf(1, View.VISIBLE, View.VISIBLE, View.GONE), state())
        back.performClick()
        assertEquals(listOf(0, View.GONE, View.VISIBLE, View.GONE), state())

        // Reset to false first, so the assertion below proves the check click sets the flag rather
        // than reading a leftover value.
        prefs.setBoolean(Constants.KEY_IS_GUIDE_DONE, false)
        check.performClick()
        assertTrue(guide.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)
        assertTrue(prefs.getBoolean(Constants.KEY_IS_GUIDE_DONE))

        val guide2 = Robolectric.buildActivity(ViewPagerActivity::class.java).setup().get()
        // Reset after guide2 is built, so only the back press can set the flag again.
        prefs.setBoolean(Constants.KEY_IS_GUIDE_DONE, false)
        guide2.onBackPressed()
        assertTrue(guide2.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(guide2).resultCode)
        assertTrue(prefs.getBoolean(Constants.KEY_IS_GUIDE_DONE))
    }

    @Test
    fun darkThemeSettingAppliesAppThemeDark() {
        prefs.setBoolean(Constants.KEY_IS_DARK_THEME_SELECTED, true)
        val main = startMain()
        // The theme is checked through a themed text colour, not through the theme id.
        assertEquals(ContextCompat.getColor(main, R.color.icon_gray_dark),
            main.findViewById<TextView>(R.id.tv_all_habit).currentTextColor)
    }

    @Test
    fun freeUserIsStoppedAtFiveHabits() {
        // Five saved habits reach the free limit. A sixth add must show a toast, open no dialog
        // and save nothing.
        repeat(5) { i -> HabitItem().apply { title = "Habit $i"; schedule = "[Mo]"; target = 10 }.save() }
        val main = startMain()
        // clickTime is shared static state. Zero it so an earlier click does not affect this one.
        Utils.clickTime = 0
        main.findViewById<View>(R.id.cardView_add_habit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(main.getString(R.string.free_limit_over), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(5, Select.from(HabitItem::class.java).fetch().size)
    }
}

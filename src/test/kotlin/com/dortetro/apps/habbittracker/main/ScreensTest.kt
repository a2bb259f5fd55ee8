package com.dortetro.apps.habbittracker.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dortetro.apps.alarm.R
import com.dortetro.apps.alarm.configuration.AlarmApplication
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.pojos.MonthItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.StoreUserData
import com.dortetro.apps.habbittracker.utils.Utils
import com.reactiveandroid.query.Select
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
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
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Flows through the habit list, statistics, menu screens, settings, privacy policy and other apps.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val store = StoreUserData(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() {
        // Koin's global context is stopped, so the next test's application can start it again.
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The guide and tooltips are marked done, so no guide activity is started. The controller is
     * returned because a recreate replaces the activity it holds.
     */
    private fun startMain(): ActivityController<MainActivity> {
        listOf(
            Constants.KEY_IS_GUIDE_DONE, Constants.TOOLTIP_ADD_HABIT_FREE, Constants.TOOLTIP_ADD_HABIT_PREMIUM,
            Constants.TOOLTIP_HABIT_CARD, Constants.TOOLTIP_HABIT_LIST, Constants.TOOLTIP_STATISTIC,
            Constants.TOOLTIP_TODAY_SCREEN
        ).forEach { store.setBoolean(it, true) }
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
    }

    /**
     * Every habit targets 5 on two weekdays. The statistics figures below depend on that target.
     */
    private fun habit(title: String, order: Long) = HabitItem().apply {
        this.title = title; orderPosition = order; schedule = "[Mo, We]"; target = 5; save()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The view holder is null for a row that has not been laid out, and the !! then fails the
     * test.
     */
    private fun row(list: RecyclerView, pos: Int) = list.findViewHolderForAdapterPosition(pos)!!.itemView

    private fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount)
        .map { row(list, it).findViewById<TextView>(R.id.tvAllHabitTitle).text.toString() }

    private fun habitIds() = Select.from(HabitItem::class.java).fetch().map { it.id }

    @Test
    fun allHabitsListOpensStatisticsEditsAndDeletesWithReminders() {
        val read = habit("Read", 1)
        // Run has order 0 and Read has order 1, so the list must show Run first even though Read
        // was saved first.
        val run = habit("Run", 0).apply { isReminder = 1; dailyTime = "08:30"; save() }
        val main = startMain().get()
        // The alarm ids are kept so that the delete below can be shown to remove the alarms as
        // well.
        main.setOrUpdateAlarm(true, run)
        val alarmIds = Select.from(AlarmItem::class.java).where("habitId='${run.id}'").fetch().map { it.alarmId }
        assertTrue(alarmIds.isNotEmpty() && alarmIds.all { main.alarms.getAlarm(it) != null })

        Utils.clickTime = 0
        main.findViewById<View>(R.id.progress_ac_btn).performClick()
        // Advances the main looper one second, so the work posted by the click has run before the
        // list is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewAllHabits)
        assertEquals(listOf("Run", "Read"), titles(list))

        // Row 1 is Read. The statistics screen receives the habit as the serializable extra
        // "item".
        row(list, 1).performClick()
        val stats = shadowOf(main).nextStartedActivity
        assertEquals(StatisticActivity::class.java.name, stats.component!!.className)
        assertEquals(read.id, (stats.getSerializableExtra("item") as HabitItem).id)

        row(list, 0).findViewById<View>(R.id.btnAllHabitEdit).performClick()
        val edit = ShadowDialog.getLatestDialog()
        assertEquals("Run", edit.findViewById<EditText>(R.id.habit_title).text.toString())
        edit.dismiss()

        // A cancelled delete must leave both habits in place.
        row(list, 0).findViewById<View>(R.id.btnAllHabitDelete).performClick()
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask.isShowing)
        assertEquals(2, habitIds().size)
        ask.findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(ask.isShowing)
        assertEquals(setOf(read.id, run.id), habitIds().toSet())

        // A confirmed delete removes the habit row, its AlarmItem links, the alarms themselves and
        // the list entry.
        row(list, 0).findViewById<View>(R.id.btnAllHabitDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dlt).performClick()
        idle()
        assertEquals(listOf(read.id), habitIds())
        assertTrue(Select.from(AlarmItem::class.java).where("habitId='${run.id}'").fetch().isEmpty())
        alarmIds.forEach { assertNull(main.alarms.getAlarm(it)) }
        assertEquals(listOf("Read"), titles(list))
    }

    @Test
    fun statisticsShowThePassedHabitsFigures() {
        // A progress of 2 against the target of 5 gives 40%.
        val h = habit("Read", 0).apply { progress = 2; streaks = 2; bestStreaks = 4; save() }
        // The third month row belongs to another habit and must not be listed. Days are stored as
        // dd_MM_yyyy and shown as dd/MM/yyyy in date order, so 20/12/2023 comes before 05/01/2024.
        listOf(h.id to "05_01_2024", h.id to "20_12_2023", h.id + 1 to "01_01_2024").forEach { (habitId, d) ->
            MonthItem().apply { habitItemId = habitId; date = d; save() }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), StatisticActivity::class.java).putExtra("item", h)
        val s = Robolectric.buildActivity(StatisticActivity::class.java, intent).setup().get()
        assertEquals("Read", text(s, R.id.tvStatisticTitle))
        assertEquals("Progress: 40%", text(s, R.id.tvStatisticProgress))
        assertEquals("Done: 2 / 5", text(s, R.id.tvStatisticDone))
        assertEquals("Current streak: 2", text(s, R.id.tvStatisticStreak))
        assertEquals("Best streak: 4", text(s, R.id.tvStatisticBestStreak))
        assertEquals("20/12/2023\n05/01/2024", text(s, R.id.tvStatisticDays))
    }

    @Test
    fun menuItemsStartTheirScreensAndUnpaidBillingKeepsPremiumOff() {
        val main = startMain().get()
        // Ten seconds of looper time let delayed start-up work finish. Premium must still be off
        // and its menu item visible.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertTrue(main.findViewById<Toolbar>(R.id.toolbarMain).menu.findItem(R.id.menu_main_premium).isVisible)
        assertFalse(AlarmApplication.getInstance().isPremiumVersion)

        mapOf(
            R.id.menu_main_premium to PremiumGuideActivity::class.java,
            R.id.menu_main_setting to SettingActivity::class.java,
            R.id.menu_main_about to AboutActivity::class.java,
            R.id.menu_main_other_apps to OtherAppsActivity::class.java,
            R.id.menu_main_view_pager to ViewPagerActivity::class.java
        ).forEach { (id, screen) ->
            assertTrue(shadowOf(main).clickMenuItem(id))
            // Every menu item starts its screen for a result. Settings uses request code 101,
            // which is the request handed back to main below.
            val started = shadowOf(main).nextStartedActivityForResult
            assertEquals(screen.name, started.intent.component!!.className)
            if (screen == SettingActivity::class.java) assertEquals(101, started.requestCode)
            // Each screen must build from that intent without finishing at once.
            assertFalse(Robolectric.buildActivity(screen, started.intent).setup().get().isFinishing)
        }
    }

    @Test
    fun settingsStoreEachSwitchAndAThemeChangeRecreatesMainDark() {
        val controller = startMain()
        val main = controller.get()
        shadowOf(main).clickMenuItem(R.id.menu_main_setting)
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val switches = mapOf(
            R.id.switchDarkTheme to Constants.KEY_IS_DARK_THEME_SELECTED, R.id.switch12Hour to Constants.KEY_IS_12,
            R.id.switchRingtone to Constants.IS_RINGTONE_ALLOWED, R.id.switchVibration to Constants.IS_VIBRATION_ALLOWED
        )
        val settings = Robolectric.buildActivity(SettingActivity::class.java, request).setup().get()
        // Every switch starts off. One click turns it on and writes true to the store straight
        // away.
        switches.forEach { (id, key) ->
            settings.findViewById<SwitchCompat>(id).performClick()
            assertTrue(key, store.getBoolean(key))
        }
        assertNotNull(store.getString(Constants.DEFAULT_RINGTONE))
        settings.findViewById<Button>(R.id.buttonSettingOk).performClick()
        assertTrue(settings.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)

        // Robolectric does not route results between activities, so the settings result is
        // delivered to main by hand. The theme change makes main recreate.
        shadowOf(main).receiveResult(request, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        idle()
        val recreated = controller.get()
        assertNotSame(main, recreated)
        assertEquals(R.style.AppThemeDark, shadowOf(recreated).callGetThemeResId())

        // Switched off and on again: nothing changed, so no recreate is asked for
        val again = Robolectric.buildActivity(SettingActivity::class.java, request).setup().get()
        val dark = again.findViewById<SwitchCompat>(R.id.switchDarkTheme)
        // Reopened settings read their switch states back from the store.
        assertTrue(switches.keys.all { again.findViewById<SwitchCompat>(it).isChecked })
        dark.performClick()
        // The store is written on each click, not on OK.
        assertFalse(store.getBoolean(Constants.KEY_IS_DARK_THEME_SELECTED))
        dark.performClick()
        again.onBackPressed()
        // The setting ends where it began, so leaving with back returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).resultCode)
    }

    @Test
    fun aboutLinkOpensPrivacyPolicyWhichAgreeStoresAndDisagreeOrBackCancels() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val link = about.findViewById<TextView>(R.id.tvAboutPrivacy)
        val spanned = link.text as Spanned
        // single() fails unless the text holds exactly one clickable link.
        spanned.getSpans(0, spanned.length, ClickableSpan::class.java).single().onClick(link)
        val intent = shadowOf(about).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)

        val agree = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        agree.findViewById<View>(R.id.agreeButton).performClick()
        assertTrue(agree.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(agree).resultCode)
        assertTrue(store.getBoolean(Constants.KEY_PRIVACY_POLICY))

        // Reset to false, so both leave paths below are shown not to set the flag.
        store.setBoolean(Constants.KEY_PRIVACY_POLICY, false)
        listOf<(WebViewActivity) -> Unit>(
            { it.findViewById<View>(R.id.disAgreeButton).performClick() }, { it.onBackPressed() }
        ).forEach { leave ->
            val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
            leave(web)
            assertTrue(web.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(web).resultCode)
            assertFalse(store.getBoolean(Constants.KEY_PRIVACY_POLICY))
        }
    }

    @Test
    fun otherAppsCardsOpenTheStorePageOfTheirApp() {
        val a = Robolectric.buildActivity(OtherAppsActivity::class.java).setup().get()
        // Each card opens the market details page of its own package.
        mapOf(
            R.id.cardView1 to "com.dortetro.apps.habittracker", R.id.cardView2 to "com.dortetro.dev.tomatotimer",
            R.id.cardView3 to "com.focus.hub", R.id.cardView4 to "com.card.counter"
        ).forEach { (card, pkg) ->
            a.findViewById<View>(card).performClick()
            val intent = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("market://details?id=$pkg", intent.dataString)
        }
    }
}

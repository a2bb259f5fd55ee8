/*
 * Runs the habit tracker's main screen: it swaps between a habit-list fragment and a today
 * fragment, opens the add/edit habit dialog, and turns a saved habit into reminder alarms.
 * onCreate wires the tab buttons and the add-habit card, bumps launch counters in storeUserData,
 * enables the alarm receivers, converts old reminderTime values and schedules a one-off alarm
 * migration ten seconds later, then starts billing. The dialog's choices are split between the
 * activity fields selectedColor and selectedIcon and a per-dialog daysMap, and the listener
 * objects built in addEditHabit read both when saving. setOrUpdateAlarm clears a habit's old
 * AlarmItem rows and alarms, then newAlarmCode creates new ones. Each walkthrough tooltip runs
 * until its own storeUserData flag is set.
 */
package com.dortetro.apps.habbittracker.main

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortetro.apps.alarm.R
import com.dortetro.apps.alarm.background.AlertServiceWrapper
import com.dortetro.apps.alarm.configuration.AlarmApplication
import com.dortetro.apps.alarm.configuration.EditedAlarm
import com.dortetro.apps.alarm.configuration.globalInject
import com.dortetro.apps.alarm.interfaces.Alarm
import com.dortetro.apps.alarm.interfaces.IAlarmsManager
import com.dortetro.apps.alarm.interfaces.PresentationToModelIntents
import com.dortetro.apps.alarm.model.AlarmsReceiver
import com.dortetro.apps.alarm.util.Optional
import com.dortetro.apps.habbittracker.adapters.BadgeAdapter
import com.dortetro.apps.habbittracker.fragments.AllHabitFragment
import com.dortetro.apps.habbittracker.fragments.BaseFragment
import com.dortetro.apps.habbittracker.fragments.TodayFragment
import com.dortetro.apps.habbittracker.iab.BillingProcessor
import com.dortetro.apps.habbittracker.iab.TransactionDetails
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.Utils
import com.dortetro.apps.habbittracker.views.CustomButton
import com.dortetro.apps.habbittracker.views.tagview1.Tag
import com.dortetro.apps.habbittracker.views.tagview1.TagView
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.getkeepsafe.taptargetview.TapTargetView
import com.reactiveandroid.query.Delete
import com.reactiveandroid.query.Select
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * Registers itself as an AlarmApplication listener in onCreate and unregisters in onDestroy. It
 * also takes billing callbacks, but only onBillingInitialized acts on them.
 */
class MainActivity : BaseActivity(), AlarmApplication.AlarmioListener, BillingProcessor.IBillingHandler {
    /**
     * Null when the in-app billing service is unavailable. onActivityResult and
     * onBillingInitialized both check for null before using it.
     */
    private var billingProcessor: BillingProcessor? = null
    /**
     * Set by checkAlarmIntent from the id carried in the incoming intent. It is null when the
     * injected manager has no alarm with that id.
     */
    protected var mAlarm: Alarm? = null

    /**
     * Stored only in the non-premium branch of onCreateOptionsMenu, so onResume and migrateAlarmV2
     * can hide the premium item later. It stays null when the premium menu was inflated or the
     * menu has not been created yet.
     */
    private var menu: Menu? = null
    /**
     * Resolved through AlarmsManagerLookup on first access. setOrUpdateAlarm uses it to find and
     * delete the alarms already linked to an edited habit.
     */
    internal val alarms: IAlarmsManager by lazy(AlarmsManagerLookup(null, null))

    /**
     * Resolved eagerly through globalInject when the activity object is built. checkAlarmIntent
     * uses it to look up and dismiss the alarm named in the intent.
     */
    private val alarmsManager: IAlarmsManager = globalInject(IAlarmsManager::class.java).value

    /**
     * onActivityResult consumes this request code without doing anything, so such results never
     * reach the billing handler or super.
     */
    private val REQUEST_OVERLAY_PERMISSION = 1010

    /**
     * True while the today fragment is shown. The two tab click handlers use it to ignore a tap on
     * the tab that is already active.
     */
    private var isTodayActive = true
    /**
     * Reused list of badge positions. showBadgeList clears and refills it each time the picker
     * opens, so entries never pile up across openings.
     */
    private var badgesList = ArrayList<Int>()

    /**
     * Hex colour chosen in the habit dialog; an empty string means no choice. addEditHabit resets
     * it for a new habit and normalises it when editing. The colour and save listeners share it
     * through this activity.
     */
    internal var selectedColor = ""
    /**
     * Icon number chosen in the habit dialog, or -1 when none. showBadgeList stores the adapter
     * position plus one, so the first badge cell gives icon 1.
     */
    internal var selectedIcon = -1
    /**
     * A second lazily resolved alarms manager. newAlarmCode uses it to create, re-fetch and edit
     * the reminder alarms for a habit.
     */
    private val newAlarms: IAlarmsManager by lazy(AlarmsManagerLookup(null, null))

    /**
     * Builds the screen and runs start-up work in this order: toolbar, listener registration,
     * first-run guide, today page, click handlers, launch counters, receiver enabling, reminder
     * conversion, delayed migration and billing. Every step runs again each time the activity is
     * recreated, for example after the settings result in onActivityResult.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarMain))
        supportActionBar!!.title = ""
        supportActionBar!!.subtitle = ""
        // The cast throws unless the application class is AlarmApplication. The listener added
        // here is removed in onDestroy, which also clears this reference.
        myApplication = applicationContext as AlarmApplication
        myApplication!!.addListener(this)
        // Clears the temporary review flag on every creation, so it never survives a restart of
        // this screen.
        storeUserData.setBoolean(Constants.TEMP_REVIEW_SELECTED, false)

        // The guide activity is launched with request code 1000 on every creation until
        // KEY_IS_GUIDE_DONE is set. The today page below is still built behind it.
        if (!storeUserData.getBoolean(Constants.KEY_IS_GUIDE_DONE)) {
            val intent = Intent(activity, ViewPagerActivity::class.java)
            startActivityForResult(intent, 1000)
        }

        // The today page is the starting page. changePage(1) also sets isTodayActive to true, so
        // the today tab ignores taps until the user switches away.
        changePage(1)


        // Habit-list tab. Utils.checkClickTime gates rapid repeated taps. The early return leaves
        // the page alone when the list is already showing, which also stops the tooltip task from
        // being posted twice.
        findViewById<LinearLayout>(R.id.progress_ac_btn)
            .setOnClickListener { _ ->
                if (Utils.checkClickTime()) {
                    if (!isTodayActive) {
                        return@setOnClickListener
                    }

                    changePage(0)
                    // HabitListTargetViewTask gets this activity and runs 250 ms after the page
                    // switch has been committed on the main thread's handler.
                    Handler().postDelayed(HabitListTargetViewTask(this), 250)

                }
            }

        // Today tab, the mirror of the list tab: it does nothing while today is already active.
        findViewById<LinearLayout>(R.id.main_ac_btn)
            .setOnClickListener { _ ->
                if (Utils.checkClickTime()) {
                    if (isTodayActive) {
                        return@setOnClickListener
                    }
                    changePage(1)
                }
            }


        // Free users are capped at five habits. With 5 or more HabitItem rows stored, a tap only
        // shows the limit toast; with 4 rows the dialog opens and allows the fifth. Premium users
        // skip the count. Passing null opens the dialog in add mode.
        findViewById<CardView>(R.id.cardView_add_habit).setOnClickListener { _ ->
            if (Utils.checkClickTime()) {

                if (!AlarmApplication.getInstance().isPremiumVersion) {
                    val habitItemList = Select.from(HabitItem::class.java).fetch()
                    if (habitItemList.size >= 5) {
                        Toast.makeText(this, getString(R.string.free_limit_over), Toast.LENGTH_LONG)
                            .show()
                        return@setOnClickListener
                    }
                }
                addEditHabit(null)
            }
        }


        // Rating counter: a negative stored value freezes it. Otherwise each launch stores the
        // value plus one, and once that reaches APP_RATING_POPUP_LIMIT the counter is reset to 0
        // after 500 ms. For example, if the limit were 5, a stored 4 becomes 5, meets the limit
        // and then drops back to 0.
        val appOpenRatingCounter = storeUserData.getInt(Constants.KEY_APP_POPUP_COUNTER)
        if (appOpenRatingCounter >= 0) {
            storeUserData.setInt(Constants.KEY_APP_POPUP_COUNTER, appOpenRatingCounter + 1)
            if (appOpenRatingCounter + 1 >= Constants.APP_RATING_POPUP_LIMIT) {
                Handler().postDelayed(
                    { storeUserData.setInt(Constants.KEY_APP_POPUP_COUNTER, 0) },
                    500
                )
            }
        }

        // Negative stored counts are clamped to 0 before one is added, so a stored -3 becomes 1
        // and a stored 7 becomes 8.
        val appOpenCount = Math.max(storeUserData.getInt(Constants.APP_OPEN_COUNT), 0) + 1
        storeUserData.setInt(Constants.APP_OPEN_COUNT, appOpenCount)

        // Both steps run on every creation. checkReminderTime writes only while some habit still
        // holds an old reminderTime, so later launches change nothing.
        startReceiverManually()
        checkReminderTime()

        // The migration runs 10 seconds after creation on the main thread, and only until
        // MIGRATE_ALARM_V2 is set. migrateAlarmV2 sets that flag in its finally block, so a failed
        // migration is not retried. The callback is not cancelled if the activity is destroyed
        // first.
        Handler().postDelayed(
            {
                Log.d("TestData", "Start Migration:")
                if (!storeUserData.getBoolean(Constants.MIGRATE_ALARM_V2)) {
                    migrateAlarmV2()
                }
            }, 10000
        )

        // Billing is set up only when the service reports itself available; otherwise
        // billingProcessor stays null. The result of initialize arrives through the
        // IBillingHandler callbacks below.
        if (com.dortetro.apps.habbittracker.iab.BillingProcessor.isIabServiceAvailable(activity)) {
            billingProcessor = BillingProcessor(activity, Constants.BASE64_KEY, this)

            billingProcessor!!.initialize()
        }

    }

    /**
     * setIntent replaces the stored intent so checkAlarmIntent reads the extras of this new
     * delivery rather than those of the launching intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)

        if (storeUserData.getBoolean(Constants.KEY_IS_GUIDE_DONE)) {
            storeUserData.getBoolean(Constants.KEY_PRIVACY_POLICY)
        }

        checkAlarmIntent()
    }

    /**
     * Reads the alarm id from the "intent.extra.apps" extra, where -1 means none was sent. The
     * alarm is dismissed through the injected manager only when getAlarm finds it. The dismiss
     * action string is sent through PresentationToModelIntents for any id other than -1, even when
     * the lookup found nothing. Exceptions are printed and swallowed.
     */
    private fun checkAlarmIntent() {
        try {
            val intentApps =
                intent.getIntExtra("intent.extra.apps", -1)
            if (intentApps != -1) {
                mAlarm = alarmsManager.getAlarm(intentApps)

                mAlarm?.let { alarmsManager.dismiss(it) }

                PresentationToModelIntents.dismissAlarm(
                    activity,
                    "com.dortetro.apps.habittracker.model.interfaces.ServiceIntents.ACTION_REQUEST_DISMISS",
                    intentApps
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * After super.recreate, the dark theme is applied to this instance when the user has selected
     * it in storeUserData.
     */
    override fun recreate() {
        super.recreate()

        if (storeUserData.getBoolean(Constants.KEY_IS_DARK_THEME_SELECTED)) {
            setTheme(R.style.AppThemeDark)
        }
    }

    /**
     * Hides the premium menu item once premium is active. While menu is null (before
     * onCreateOptionsMenu, or after the premium menu was inflated), nothing is hidden.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (AlarmApplication.getInstance().isPremiumVersion) {
                if (menu != null) {
                    menu!!.findItem(R.id.menu_main_premium).isVisible = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unregisters the listener added in onCreate and drops the application reference. Once it is
     * null, onPause and migrateAlarmV2 skip their application calls.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (myApplication != null) {
            myApplication!!.removeListener(this)
        }
        myApplication = null
    }

    /**
     * Stops any sound the application is playing each time the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (myApplication != null) {
            myApplication!!.stopCurrentSound()
        }
    }

    /**
     * Position 0 shows the habit list and any other value shows the today page, but only 1 sets
     * isTodayActive. Each call updates the toolbar title, arrow, tab icons and label colours, then
     * builds a new fragment and replaces the container. The title tap listener is attached again
     * on every call. Any exception is printed and the page is left as it was.
     */
    private fun changePage(position: Int) {
        try {

            isTodayActive = position == 1

            findViewById<AppCompatTextView>(R.id.toolbar_title).text =
                if (position == 0) getString(R.string.label_habit_list) else getString(R.string.label_today)
            findViewById<AppCompatImageView>(R.id.iv_arrow).visibility =
                if (position == 0) View.GONE else View.VISIBLE

            // resolveAttribute with resolveRefs set to true turns the theme attribute into a
            // drawable resource id, so the same code picks the right icon in light and dark
            // themes. The active tab gets the blue icon and the other tab the grey one.
            val typedValue = TypedValue()
            theme.resolveAttribute(
                if (position == 0) R.attr.list_icon_blue else R.attr.list_icon_gray, typedValue,
                true
            )
            findViewById<AppCompatImageView>(R.id.prog)!!.setImageResource(typedValue.resourceId)

            val typedValueCal = TypedValue()
            theme
                .resolveAttribute(
                    if (position == 0) R.attr.calendar_icon_gray else R.attr.calendar_icon_blue,
                    typedValueCal,
                    true
                )
            findViewById<AppCompatImageView>(R.id.today)!!.setImageResource(typedValueCal.resourceId)

            // The active tab label is drawn in icon_green. The inactive label uses the theme's
            // iconTintColor, read from typedValueTint.data as a colour value.
            val typedValueTint = TypedValue()
            theme.resolveAttribute(R.attr.iconTintColor, typedValueTint, true)
            findViewById<AppCompatTextView>(R.id.tv_today)
                .setTextColor(
                    if (position == 0)
                        typedValueTint.data
                    else
                        ContextCompat.getColor(activity, R.color.icon_green)
                )
            findViewById<AppCompatTextView>(R.id.tv_all_habit)
                .setTextColor(
                    if (position == 0)
                        ContextCompat.getColor(activity, R.color.icon_green)
                    else
                        typedValueTint.data
                )


            // The list slides in from the left and today from the right. Only enter and exit
            // animations are set, so a back-stack pop has no custom animation.
            val transaction = supportFragmentManager.beginTransaction()

            val fragment: BaseFragment = if (position == 0) {
                transaction.setCustomAnimations(
                    R.anim.enter_from_left, R.anim.exit_to_right
                )
                AllHabitFragment()
            } else {
                transaction.setCustomAnimations(
                    R.anim.enter_from_right, R.anim.exit_to_left
                )
                TodayFragment()
            }
            transaction.replace(R.id.frag_container, fragment)
            // The replace is never added to the back stack, and popBackStack is queued, not
            // immediate. The activity therefore keeps no fragment history and back leaves the
            // screen.
            supportFragmentManager.popBackStack()
            transaction.commit()

            // Tapping the title sends a HIDE_SHOW_CALENDAR broadcast. The same view is the target
            // of both walkthrough tooltips below.
            findViewById<ConstraintLayout>(R.id.ll_toolbar_title)
                .setOnClickListener { _ ->
                    val localIntent = Intent()
                    localIntent.action = "HIDE_SHOW_CALENDAR"
                    sendBroadcast(localIntent)
                }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Opens the add/edit dialog: a null habitItem means add mode, otherwise every field is
     * prefilled from the habit. daysMap is created per dialog and shared by the weekday buttons,
     * the date picker listener and the save listener. Colour and icon live in activity fields, so
     * each call must reset or prefill them. Dismissing the dialog, by save, cancel or back, always
     * runs the today tooltip check.
     */
    fun addEditHabit(habitItem: HabitItem?) {
        try {
            val daysMap = HashMap<String, Boolean>()

            val builder = AlertDialog.Builder(activity)
            val inflater = layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_add_habit, null)

            builder.setView(dialogView)

            val alertDialog = builder.create()
            // The window background is made transparent so only the inflated layout's own
            // background is drawn.
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            alertDialog.setOnCancelListener { dialog ->

            }

            alertDialog.setOnDismissListener { dialog ->
                showTodayTargetView()

            }

            // The dialog is shown before its views are filled in; dialogView already holds the
            // inflated views, so lookups and updates below work on the visible dialog.
            alertDialog.show()

            // dp2px converts 20 dp and 30 dp to pixels. height is the side length given to a
            // highlighted colour swatch, and both values are handed to the colour listener.
            val padding =
                com.dortetro.apps.habbittracker.views.tagview.Utils.dp2px(activity, 20f)
                    .toInt()

            val height =
                com.dortetro.apps.habbittracker.views.tagview.Utils.dp2px(activity, 30f)
                    .toInt()

            if (habitItem != null) {
                dialogView.findViewById<AppCompatTextView>(R.id.habit_title_label)
                    .text = getString(R.string.dialog_habit_edit_habit)


                dialogView.findViewById<AppCompatEditText>(R.id.habit_title)
                    .setText(habitItem.title)
                // The numeric target and daily target are turned into text by concatenating them
                // with an empty string.
                dialogView.findViewById<AppCompatEditText>(R.id.habit_target_number)
                    .setText("" + habitItem.target)
                dialogView.findViewById<AppCompatEditText>(R.id.habit_daily_target_number)
                    .setText("" + habitItem.storeDailyTarget)
                dialogView.findViewById<AppCompatEditText>(R.id.tv_notes)
                    .setText(habitItem.notes)

                try {

                    // tags holds comma-separated specific dates and dailyTime holds
                    // comma-separated reminder times. Each piece becomes a deletable chip in its
                    // own TagView, and an empty field adds no chips.
                    if (habitItem.tags.isNotEmpty()) {
                        val tagArray = habitItem.tags.split(",")
                        for (str in tagArray) {
                            val tag = Tag(str)
                            tag.tagTextSize = 12f
                            tag.isDeletable = true
                            dialogView.findViewById<TagView>(R.id.tag_cont).addTag(tag)
                        }
                    }
                    if (habitItem.dailyTime.isNotEmpty()) {
                        val tagArray = habitItem.dailyTime.split(",")
                        for (str in tagArray) {
                            val tag = Tag(str)
                            tag.tagTextSize = 12f
                            tag.isDeletable = true
                            dialogView.findViewById<TagView>(R.id.tagsForTime).addTag(tag)
                        }
                    }
                    // The activity-wide selections are prefilled from the habit, so saving without
                    // touching colour or icon keeps the stored values.
                    selectedColor = habitItem.cardColor
                    selectedIcon = habitItem.icon
                    val days = habitItem.schedule

                    // Each weekday button's tag is used as a regular expression and searched for
                    // anywhere in schedule. A match marks the button selected, paints it blue and
                    // records that tag in daysMap. For example, a tag of Mon found in "[Mon, Wed]"
                    // selects Monday. The same steps repeat for the other six buttons.
                    val monday =
                        dialogView.findViewById<CustomButton>(R.id.monday).tag.toString() + ""
                    if (Regex(monday).containsMatchIn(days)) {
                        dialogView.findViewById<CustomButton>(R.id.monday).isTagSelected = true
                        dialogView.findViewById<CustomButton>(R.id.monday)
                            .setBackground(ContextCompat.getDrawable(activity, R.drawable.blue_button))

                        daysMap[monday] = true
                    }

                    val tuesday =
                        dialogView.findViewById<CustomButton>(R.id.tuesday).tag.toString() + ""
                    if (Regex(tuesday).containsMatchIn(days)) {
                        dialogView.findViewById<CustomButton>(R.id.tuesday).isTagSelected = true
                        dialogView.findViewById<CustomButton>(R.id.tuesday)
                            .setBackground(ContextCompat.getDrawable(activity, R.drawable.blue_button))

                        daysMap[tuesday] = true
                    }

                    val wednesday =
                        dialogView.findViewById<CustomButton>(R.id.wednesday).tag.toString() + ""
                    if (Regex(wednesday).containsMatchIn(days)) {
                        dialogView.findViewById<CustomButton>(R.id.wednesday).isTagSelected = true
                        dialogView.findViewById<CustomButton>(R.id.wednesday)
                            .setBackground(ContextCompat.getDrawable(activity, R.drawable.blue_button))

                        daysMap[wednesday] = true
                    }

                    val thirsday =
                        dialogView.findViewById<CustomButton>(R.id.thirsday).tag.toString() + ""
                    if (Regex(thirsday).containsMatchIn(days)) {
                        dialogView.findViewById<CustomButton>(R.id.thirsday).isTagSelected = true
                        dialogView.findViewById<CustomButton>(R.id.thirsday)
                            .setBackground(ContextCompat.getDrawable(activity, R.drawable.blue_button))

                        daysMap[thirsday] = true
                    }

                    val friday =
                        dialogView.findViewById<CustomButton>(R.id.friday).tag.toString() + ""
                    if (Regex(friday).containsMatchIn(days)) {
                        dialogView.findViewById<CustomButton>(R.id.friday).isTagSelected = true
                        dialogView.findViewById<CustomButton>(R.id.friday)
                            .setBackground(ContextCompat.getDrawable(activity, R.drawable.blue_button))

                        daysMap[friday] = true
                    }

                    val saturday =
                        dialogView.findViewById<CustomButton>(R.id.saturday).tag.toString() + ""
                    if (Regex(saturday).containsMatchIn(days)) {
                        dialogView.findViewById<CustomButton>(R.id.saturday).isTagSelected = true
                        dialogView.findViewById<CustomButton>(R.id.saturday)
                            .setBackground(ContextCompat.getDrawable(activity, R.drawable.blue_button))

                        daysMap[saturday] = true
                    }


                    val sunday =
                        dialogView.findViewById<CustomButton>(R.id.sunday).tag.toString() + ""
                    if (Regex(sunday).containsMatchIn(days)) {
                        dialogView.findViewById<CustomButton>(R.id.sunday).isTagSelected = true
                        dialogView.findViewById<CustomButton>(R.id.sunday)
                            .setBackground(ContextCompat.getDrawable(activity, R.drawable.blue_button))
                        daysMap[sunday] = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                // Each of the four swatches accepts two hex spellings, compared without regard to
                // case, and the selection is normalised to one spelling. For example, a stored
                // #14B0BF enlarges color1 to height by height and sets selectedColor to #6cbad3.
                // Any other colour highlights no swatch and keeps the stored value from above.
                val color = habitItem.cardColor.lowercase()
                if (color == "#14b0bf".lowercase() || color == "#6cbad3".lowercase()) {

                    dialogView.findViewById<View>(R.id.color1)!!
                        .setBackground(
                            ContextCompat.getDrawable(activity, R.drawable.icon_1_selected)
                        )

                    dialogView.findViewById<View>(R.id.color1).layoutParams.width =
                        height
                    dialogView.findViewById<View>(R.id.color1).layoutParams.height =
                        height

                    selectedColor = "#6cbad3"


                } else if (color == "#F6B90C".lowercase() || color == "#ffc001".lowercase()) {

                    dialogView.findViewById<View>(R.id.color2)!!.background =
                        ContextCompat.getDrawable(activity, R.drawable.icon_2_selected)

                    dialogView.findViewById<View>(R.id.color2).layoutParams.width =
                        height
                    dialogView.findViewById<View>(R.id.color2).layoutParams.height =
                        height

                    selectedColor = "#ffc001"

                } else if (color == "#EA494A".lowercase() || color == "#f76047".lowercase()) {

                    dialogView.findViewById<View>(R.id.color3)!!.background =
                        ContextCompat.getDrawable(activity, R.drawable.icon_3_selected)

                    dialogView.findViewById<View>(R.id.color3).layoutParams.width =
                        height
                    dialogView.findViewById<View>(R.id.color3).layoutParams.height =
                        height

                    selectedColor = "#f76047"

                } else if (color == "#FFFFFF".lowercase()) {

                    dialogView.findViewById<View>(R.id.color4)!!.background =
                        ContextCompat.getDrawable(activity, R.drawable.icon_4_selected)

                    dialogView.findViewById<View>(R.id.color4).layoutParams.width =
                        height
                    dialogView.findViewById<View>(R.id.color4).layoutParams.height =
                        height

                    selectedColor = "#FFFFFF"

                }

                // isReminder is an int flag, and only the value 1 turns the reminder radio on.
                dialogView.findViewById<AppCompatRadioButton>(R.id.radio_on)
                    .isChecked = habitItem.isReminder == 1

                selectedIcon = habitItem.icon

                // Shows the habit's badge; Utils.getResourceId maps the icon number to a drawable.
                dialogView.findViewById<AppCompatImageView>(R.id.badge)!!
                    .setImageResource(
                        Utils.getResourceId(
                            activity,
                            selectedIcon
                        )
                    )
            } else {
                dialogView.findViewById<AppCompatTextView>(R.id.habit_title_label)
                    .text = getString(R.string.dialog_habit_add_habit)


                // These fields outlive a dialog, so add mode clears any colour or icon left over
                // from an earlier edit.
                selectedColor = ""
                selectedIcon = -1
            }

            // The colour menu, notes, specific-date section and daily-target field are visible
            // only to premium users. The free walkthrough below skips the targets that sit in
            // these hidden views.
            if (AlarmApplication.getInstance().isPremiumVersion) {
                dialogView.findViewById<LinearLayoutCompat>(R.id.ll_color_menu)
                    .visibility = (View.VISIBLE)
                dialogView.findViewById<LinearLayoutCompat>(R.id.ll_notes)
                    .visibility = (View.VISIBLE)
                dialogView.findViewById<LinearLayoutCompat>(R.id.ll_specific_date)
                    .visibility = (View.VISIBLE)
                dialogView.findViewById<AppCompatTextView>(R.id.textView21)
                    .visibility = View.VISIBLE
                dialogView.findViewById<AppCompatEditText>(R.id.habit_daily_target_number)
                    .visibility = View.VISIBLE
            } else {
                dialogView.findViewById<LinearLayoutCompat>(R.id.ll_color_menu)
                    .visibility = (View.GONE)
                dialogView.findViewById<LinearLayoutCompat>(R.id.ll_notes)
                    .visibility = (View.GONE)
                dialogView.findViewById<LinearLayoutCompat>(R.id.ll_specific_date)
                    .visibility = (View.GONE)
                dialogView.findViewById<AppCompatTextView>(R.id.textView21)
                    .visibility = View.GONE
                dialogView.findViewById<AppCompatEditText>(R.id.habit_daily_target_number)
                    .visibility = View.GONE
            }

            dialogView.findViewById<TagView>(R.id.tag_cont)
                .setOnTagDeleteListener(DateTagDeleteListener)

            // The date picker opens on today's date. The chosen date goes to
            // SpecificDateSetListener together with dialogView and this dialog's daysMap.
            dialogView.findViewById<AppCompatTextView>(R.id.tv_add_date)!!
                .setOnClickListener { v ->
                    val today = Calendar.getInstance()
                    val datePickerInstance = DatePickerDialog
                        .newInstance(
                            SpecificDateSetListener(
                                dialogView,
                                daysMap, this
                            ),
                            today.get(Calendar.YEAR),
                            today.get(Calendar.MONTH),
                            today.get(Calendar.DAY_OF_MONTH)
                        )

                    datePickerInstance.setAccentColor(
                        ContextCompat.getColor(activity, R.color.primaryTextColor)
                    )

                    datePickerInstance.setThemeDark(
                        storeUserData.getBoolean(Constants.KEY_IS_DARK_THEME_SELECTED)
                    )

                    // Both pickers use the English locale. newAlarmCode also parses times and
                    // dates with Locale.ENGLISH, so text produced here matches what it can parse.
                    datePickerInstance.setLocale(Locale.ENGLISH)
                    datePickerInstance.setCancelText(getString(R.string.label_cancel))
                    datePickerInstance.setOkText(getString(R.string.label_ok1))

                    datePickerInstance.show(fragmentManager, "Datepickerdialog")
                }


            // The time picker opens at the current time. Its last argument is 24-hour mode, the
            // inverse of KEY_IS_12. The same preference picks "hh:mm a" or "HH:mm" when
            // newAlarmCode parses these times.
            dialogView.findViewById<AppCompatTextView>(R.id.textViewReminderTime)!!.setOnClickListener { v ->
                val today = Calendar.getInstance()
                val timePickerInstance = TimePickerDialog
                    .newInstance(
                        ReminderTimeSetListener(
                            this, dialogView
                        ),
                        today.get(Calendar.HOUR_OF_DAY),
                        today.get(Calendar.MINUTE),
                        !storeUserData.getBoolean(Constants.KEY_IS_12)
                    )

                timePickerInstance.setAccentColor(
                    ContextCompat.getColor(activity, R.color.primaryTextColor)
                )

                timePickerInstance.setThemeDark(
                    storeUserData.getBoolean(Constants.KEY_IS_DARK_THEME_SELECTED)
                )

                timePickerInstance.setLocale(Locale.ENGLISH)
                timePickerInstance.setCancelText(getString(R.string.label_cancel))
                timePickerInstance.setOkText(getString(R.string.label_ok1))

                timePickerInstance.show(fragmentManager, "Timepickerdialog")
            }

            // One listener instance serves all seven weekday buttons and works on the same daysMap
            // as the prefill above.
            val daysListener: View.OnClickListener =
                WeekdayClickListener(dialogView, this, daysMap)


            dialogView.findViewById<CustomButton>(R.id.monday).setOnClickListener(daysListener)
            dialogView.findViewById<CustomButton>(R.id.tuesday)!!.setOnClickListener(daysListener)
            dialogView.findViewById<CustomButton>(R.id.wednesday)!!.setOnClickListener(
                daysListener
            )
            dialogView.findViewById<CustomButton>(R.id.thirsday)!!.setOnClickListener(daysListener)
            dialogView.findViewById<CustomButton>(R.id.friday)!!.setOnClickListener(daysListener)
            dialogView.findViewById<CustomButton>(R.id.saturday)!!.setOnClickListener(
                daysListener
            )
            dialogView.findViewById<CustomButton>(R.id.sunday)!!.setOnClickListener(daysListener)

            // One colour listener serves all four swatches and gets height and padding for
            // resizing the chosen and unchosen swatches.
            val colorListener: View.OnClickListener = HabitColorClickListener(
                dialogView,
                this, height, padding
            )

            dialogView.findViewById<View>(R.id.color1)!!
                .setOnClickListener(colorListener)

            dialogView.findViewById<View>(R.id.color2)!!.setOnClickListener(colorListener)
            dialogView.findViewById<View>(R.id.color3)!!.setOnClickListener(colorListener)
            dialogView.findViewById<View>(R.id.color4)!!.setOnClickListener(colorListener)

            dialogView.findViewById<AppCompatImageView>(R.id.badge)!!.setOnClickListener { v ->
                showBadgeList(dialogView.findViewById<AppCompatImageView>(R.id.badge))
            }

            dialogView.findViewById<AppCompatTextView>(R.id.cancel_btn)!!
                .setOnClickListener(CancelHabitClickListener(alertDialog))

            // Saving goes to SaveHabitClickListener with the same daysMap, the dialog to close and
            // the habit being edited, which is null in add mode.
            dialogView.findViewById<AppCompatTextView>(R.id.save_btn)!!.setOnClickListener(
                SaveHabitClickListener(
                    dialogView,
                    daysMap, this, habitItem, alertDialog
                )
            )


            // First-time walkthrough over the open dialog. Premium users get six targets,
            // including the specific-date and daily-target fields. Free users get four, because
            // those fields are hidden for them. continueOnCancel(true) moves the sequence on past
            // a cancelled target instead of stopping it.
            if (AlarmApplication.getInstance().isPremiumVersion) {

                if (!storeUserData.getBoolean(Constants.TOOLTIP_ADD_HABIT_PREMIUM)) {
                    TapTargetSequence(alertDialog)
                        .targets(
                            TapTarget.forView(
                                dialogView.findViewById<View>(R.id.habit_title),
                                getString(R.string.target_1)
                            )
                                // All options below are optional
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(
                                dialogView.findViewById<View>(R.id.monday),
                                getString(R.string.target_2)
                            )
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(
                                dialogView.findViewById<View>(R.id.tv_add_date),
                                getString(R.string.target_3)
                            )
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(
                                dialogView.findViewById<View>(R.id.habit_target_number),
                                getString(R.string.target_4)
                            )
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(
                                dialogView.findViewById<View>(R.id.habit_daily_target_number),
                                getString(R.string.target_5)
                            )
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(
                                dialogView.findViewById<View>(R.id.textViewReminderTime),
                                getString(R.string.target_6)
                            )
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false)
                        )
                        .considerOuterCircleCanceled(false)
                        .continueOnCancel(true)
                        .listener(object : TapTargetSequence.Listener {
                            // The premium walkthrough flag is written only here, when the sequence
                            // finishes. Until then the walkthrough starts again with every new
                            // dialog.
                            override fun onSequenceFinish() {
                                storeUserData
                                    .setBoolean(Constants.TOOLTIP_ADD_HABIT_PREMIUM, true)
                            }

                            override fun onSequenceCanceled(lastTarget: TapTarget) {

                            }

                            override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {
                            }
                        })
                        .start()
                }

            } else {

                // Free-user walkthrough with its own flag, so a user who later turns premium still
                // sees the six-target version once.
                if (!storeUserData.getBoolean(Constants.TOOLTIP_ADD_HABIT_FREE)) {
                    TapTargetSequence(alertDialog)
                        .targets(
                            TapTarget.forView(
                                dialogView.findViewById<View>(R.id.habit_title),
                                getString(R.string.target_1)
                            )
                                // All options below are optional
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(
                                dialogView.findViewById<View>(R.id.monday),
                                getString(R.string.target_2)
                            )
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(
                                dialogView.findViewById<View>(R.id.habit_target_number),
                                getString(R.string.target_4)
                            )
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false),
                            TapTarget.forView(
                                dialogView.findViewById<View>(R.id.textViewReminderTime),
                                getString(R.string.target_6)
                            )
                                .cancelable(true)
                                .drawShadow(true)
                                .tintTarget(false)
                        )
                        .considerOuterCircleCanceled(false)
                        .continueOnCancel(true)
                        .listener(object : TapTargetSequence.Listener {
                            override fun onSequenceFinish() {

                                storeUserData
                                    .setBoolean(Constants.TOOLTIP_ADD_HABIT_FREE, true)
                            }

                            override fun onSequenceCanceled(lastTarget: TapTarget) {}

                            override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {
                            }
                        })
                        .start()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the reminders for one habit. When editing, it first deletes every alarm referenced
     * by the habit's AlarmItem rows, walking the list backwards. Alarm ids of 0, and ids the
     * manager no longer knows, are skipped. A failure on one alarm is printed and the loop
     * continues. The finally block then deletes the rows and, when reminders are on, creates new
     * ones, so that step runs even if the lookup threw. For a new habit only the row delete and
     * creation run.
     */
    fun setOrUpdateAlarm(isNew: Boolean, habitItem: HabitItem) {
        if (!isNew) {
            try {
                val alarmItems = Select.from(
                    AlarmItem::class.java
                )
                    .where("habitId='" + habitItem.id + "'")
                    .fetch()

                for (i in alarmItems.indices.reversed()) {
                    try {
                        if (alarmItems[i].alarmId != 0 && alarms.getAlarm(alarmItems[i].alarmId) != null) {
                            val alarm = alarms.getAlarm(alarmItems[i].alarmId)
                            alarm?.delete()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    Delete.from(AlarmItem::class.java)
                        .where("habitId=" + habitItem.id)
                        .execute()
                    Log.d("TestData", "HabitName: 111 => " + habitItem.title)
                    if (habitItem.isReminder == 1) {
                        newAlarmCode(isNew, habitItem)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } else {
            try {
                Delete.from(AlarmItem::class.java)
                    .where("habitId=" + habitItem.id)
                    .execute()
                Log.d("TestData", "HabitName: 111 => " + habitItem.title)
                if (habitItem.isReminder == 1) {
                    newAlarmCode(isNew, habitItem)

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Creates the alarms for one habit: one per reminder time in dailyTime, multiplied by each
     * date in tags when tags is non-empty, otherwise one weekly alarm per time on the days found
     * in schedule. For example, dailyTime "08:00,20:00" with tags "3 Mar,5 Mar" gives four alarms,
     * and with empty tags it gives two. The success toast in the finally block shows whether or
     * not creation failed.
     */
    private fun newAlarmCode(isNew: Boolean, habitItem: HabitItem) {
        try {
            try {
                // Deletes the habit's rows again, so every path into this method starts from an
                // empty AlarmItem set for the habit.
                Delete.from(AlarmItem::class.java)
                    .where("habitId=" + habitItem.id)
                    .execute()
                Log.d(
                    "TestData",
                    "HabitName: 1 => " + habitItem.title + " => " + habitItem.schedule + " => " + habitItem.dailyTime
                )
                // schedule is read as a bracketed comma list; brackets are stripped and each entry
                // is trimmed. Only entries equal to the localised weekday title strings are kept.
                // For example, if those strings were Mon and Wed, "[Mon, Wed]" would mark both;
                // unknown entries are ignored.
                val day = HashMap<String, Boolean>()
                if (habitItem.schedule.isNotEmpty()) {
                    val items =
                        habitItem.schedule.replace("[", "").replace("]", "")
                            .trim().split(",")
                    for (s in items) {
                        val day_ = s.trim()
                        if (day_ == getString(R.string.sunday_title)) {
                            day[getString(R.string.sunday_title)] = true
                        } else if (day_ == getString(R.string.monday_title)) {
                            day[getString(R.string.monday_title)] = true
                        } else if (day_ == getString(R.string.tuesday_title)) {
                            day[getString(R.string.tuesday_title)] = true
                        } else if (day_ == getString(R.string.wednesday_title)) {
                            day[getString(R.string.wednesday_title)] = true
                        } else if (day_ == getString(R.string.thursday_title)) {
                            day[getString(R.string.thursday_title)] = true
                        } else if (day_ == getString(R.string.friday_title)) {
                            day[getString(R.string.friday_title)] = true
                        } else if (day_ == getString(R.string.saturday_title)) {
                            day[getString(R.string.saturday_title)] = true
                        }
                    }
                }

                // The time format follows the current 12-hour preference. A time stored in the
                // other format makes parse throw, which skips every alarm not yet created for this
                // habit.
                val dateFormat = SimpleDateFormat(
                    if (storeUserData.getBoolean(Constants.KEY_IS_12)) "hh:mm a" else "HH:mm",
                    Locale.ENGLISH
                )
                val dateFormatTag = SimpleDateFormat("d MMM", Locale.ENGLISH)

                // An empty dailyTime splits into one empty piece whose parse throws, so no alarm
                // is made. Parsing a bare time leaves the date at 1 January 1970 in the default
                // time zone, and seconds and milliseconds are then zeroed.
                val daysArray = habitItem.dailyTime.split(",")
                for (i in daysArray.indices) {
                    val calendarTime = Calendar.getInstance()
                    calendarTime.time = dateFormat.parse(daysArray[i])!!
                    calendarTime[Calendar.SECOND] = 0
                    calendarTime[Calendar.MILLISECOND] = 0

                    // Each date tag is parsed as "d MMM". The reminder then takes the current year
                    // and the tag's day and month, keeping the parsed hour and minute.
                    // calendarTime is reused across tags, and each pass overwrites the previous
                    // date. For example, tag "5 Mar" with time 08:00 gives 5 March of this year at
                    // 08:00.
                    if (habitItem.tags.isNotEmpty()) {
                        val tagArray = habitItem.tags.split(",")
                        for (j in tagArray.indices) {
                            val calendar = Calendar.getInstance()
                            calendar.time = dateFormatTag.parse(tagArray[j])!!
                            calendarTime.set(
                                Calendar.YEAR,
                                Calendar.getInstance()[Calendar.YEAR]
                            )
                            calendarTime.set(Calendar.DAY_OF_MONTH, calendar[Calendar.DAY_OF_MONTH])
                            calendarTime.set(Calendar.MONTH, calendar[Calendar.MONTH])
                            // When createNewAlarm returns null, that date gets no alarm. Otherwise
                            // the alarm is edited with DateReminderAlarmEdit, fetched again by id,
                            // and edited with ReminderAlarmItemSave, which is given an EditedAlarm
                            // built from the alarm's data.
                            val alarm = newAlarms.createNewAlarm()
                            if (alarm != null) {
                                alarm.edit(DateReminderAlarmEdit(alarm, calendarTime, this, habitItem))
                                val editedAlarm =
                                    EditedAlarm(true, alarm.id, Optional.of(alarm.data))
                                val alarmObj = newAlarms.getAlarm(alarm.id)
                                alarmObj?.edit(ReminderAlarmItemSave(alarm, habitItem, editedAlarm))
                            }
                        }
                    } else {
                        // Weekly branch: one alarm per reminder time. Its day code starts from the
                        // alarm's current code and gains the bit of each weekday that has a key in
                        // the map; only the key's presence counts.
                        val alarm = newAlarms.createNewAlarm()

                        if (alarm != null) {

                            // Day bits: Monday = 0x01 ... Saturday = 0x20, Sunday = 0x40
                            val code = AtomicReference<Int?>(alarm.data.daysOfWeek.coded)
                            if (day[getString(R.string.sunday_title)] != null)
                                code.set(code.get()!! or Constants.SUNDAY_BIT)

                            if (day[getString(R.string.monday_title)] != null)
                                code.set(code.get()!! or Constants.MONDAY_BIT)

                            if (day[getString(R.string.tuesday_title)] != null)
                                code.set(code.get()!! or Constants.TUESDAY_BIT)

                            if (day[getString(R.string.wednesday_title)] != null)
                                code.set(code.get()!! or Constants.WEDNESDAY_BIT)

                            if (day[getString(R.string.thursday_title)] != null)
                                code.set(code.get()!! or Constants.THURSDAY_BIT)

                            if (day[getString(R.string.friday_title)] != null)
                                code.set(code.get()!! or Constants.FRIDAY_BIT)

                            if (day[getString(R.string.saturday_title)] != null)
                                code.set(code.get()!! or Constants.SATURDAY_BIT)

                            alarm.edit(WeeklyReminderAlarmEdit(alarm, calendarTime, this, habitItem, code))
                            val editedAlarm =
                                EditedAlarm(true, alarm.id, Optional.of(alarm.data))
                            val alarmObj = newAlarms.getAlarm(alarm.id)
                            alarmObj?.edit(ReminderAlarmItemSave(alarm, habitItem, editedAlarm))
                        }
                    }
                }

            } catch (e: Exception) {
                // Logs the habit title on failure. Alarms created before the failure are kept, and
                // the rows they saved stay in place.
                Log.d("TestData", "HabitName: 2 => " + habitItem.title)
                e.printStackTrace()
            }

        } finally {
            // Runs after success and failure alike. isNew only chooses between the add and update
            // message.
            try {
                Toast.makeText(
                    activity,
                    if (isNew)
                        getString(R.string.add_habit_add_success)
                    else
                        getString(R.string.add_habit_update_success),
                    Toast.LENGTH_LONG
                ).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Badge picker: premium users get positions 0 to 39 (40 badges) and free users 0 to 3 (4
     * badges), shown in a four-column grid. Choosing a cell stores its position plus one in
     * selectedIcon, updates the given image and closes the picker. Any exception is printed.
     */
    private fun showBadgeList(badge: ImageView) {
        try {
            val builder = AlertDialog.Builder(activity)
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_badge_selection, null)
            builder.setView(view)

            badgesList.clear()

            if (AlarmApplication.getInstance().isPremiumVersion) {
                for (i in 0..39) {
                    badgesList.add(i)
                }
            } else {
                for (i in 0..3) {
                    badgesList.add(i)
                }
            }

            val badgeAdapter = BadgeAdapter(activity, badgesList)

            view.findViewById<RecyclerView>(R.id.recyclerViewBadge)
                .setLayoutManager(GridLayoutManager(activity, 4, RecyclerView.VERTICAL, false))
            view.findViewById<RecyclerView>(R.id.recyclerViewBadge)!!
                .setAdapter(badgeAdapter)
            view.findViewById<RecyclerView>(R.id.recyclerViewBadge)!!.setHasFixedSize(true)

            val alertDialog = builder.create()
            alertDialog.show()
            badgeAdapter.setonItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(adapterView: AdapterView<*>?, view: View, pos: Int, id: Long) {

                    // The off-by-one keeps icon numbers 1-based, so 0 is never stored and -1 keeps
                    // meaning none.
                    selectedIcon = pos + 1

                    badge.setImageResource(Utils.getResourceId(activity, selectedIcon))

                    alertDialog.cancel()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows a completion dialog with the habit's title. Done hands the habit, this activity and
     * the dialog to CompletedHabitDeleteListener. The edit link hands the same three to
     * CompletedHabitEditListener.
     */
    fun habitCompleted(habitItem: HabitItem) {
        try {
            val builder = AlertDialog.Builder(activity)
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_habit_completed, null)
            builder.setView(view)
            val alertDialog = builder.create()
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            alertDialog.show()

            view.findViewById<AppCompatTextView>(R.id.habit_title_label)
                .text = habitItem.title

            view.findViewById<CardView>(R.id.btnDone)!!
                .setOnClickListener(CompletedHabitDeleteListener(habitItem, this, alertDialog))

            view.findViewById<AppCompatTextView>(R.id.tvEditHabit)!!
                .setOnClickListener(CompletedHabitEditListener(alertDialog, this, habitItem))


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Premium users get their own menu, and menu is left unset, so later hide calls find null.
     * Free users get the main menu, which is kept so the premium item can be hidden once premium
     * is bought.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        if (AlarmApplication.getInstance().isPremiumVersion) {

            this.menuInflater.inflate(R.menu.main_menu_premium, menu)
            return true
        }
        this.menuInflater.inflate(R.menu.main_menu, menu)
        this.menu = menu
        return true
    }

    /**
     * Settings is started with request 101 so onActivityResult can recreate the screen on
     * RESULT_OK; the other items simply start their activities. Every item, including ids not
     * listed, is reported as handled.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_main_about -> startActivity(Intent(this, AboutActivity::class.java))
            R.id.menu_main_other_apps -> startActivity(
                Intent(
                    this,
                    OtherAppsActivity::class.java
                )
            )
            R.id.menu_main_premium -> startActivity(
                Intent(
                    this,
                    PremiumGuideActivity::class.java
                )
            )
            R.id.menu_main_setting -> startActivityForResult(
                Intent(
                    this,
                    SettingActivity::class.java
                ), 101
            )
            R.id.menu_main_view_pager -> startActivity(
                Intent(
                    this,
                    ViewPagerActivity::class.java
                )
            )
        }
        return true
    }

    override fun onAlarmsChanged() {

    }

    /**
     * Moves an older reminder field into dailyTime. Each habit with reminders on and a non-null
     * reminderTime gets that time formatted in the current 12- or 24-hour format, replacing its
     * whole dailyTime. The old field is then cleared and the row saved. For example, 20:15 becomes
     * "08:15 PM" in 12-hour mode. One UPDATE_DATA broadcast follows any change.
     */
    private fun checkReminderTime() {
        try {
            val habitItems = Select.from(HabitItem::class.java).fetch()
            var isReminderFieldChange = false
            if (habitItems != null && habitItems.size > 0) {

                for (habit in habitItems) {
                    if (habit.isReminder == 1 && habit.reminderTime != null) {
                        val calReminderTime = Calendar.getInstance()
                        calReminderTime.time = habit.reminderTime!!

                        val dateFormat = SimpleDateFormat(
                            if (storeUserData.getBoolean(Constants.KEY_IS_12)) "hh:mm a" else "HH:mm",
                            Locale.ENGLISH
                        )

                        val reminderTime = dateFormat.format(calReminderTime.time)
                        habit.dailyTime = reminderTime
                        habit.reminderTime = null

                        habit.save()
                        isReminderFieldChange = true
                    }
                }
            }

            if (isReminderFieldChange) {
                val localIntent = Intent()
                localIntent.action = Constants.UPDATE_DATA
                sendBroadcast(localIntent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Recreates the alarms of every reminder habit in orderPosition order, passing each as new, so
     * no per-alarm cleanup runs. The finally block marks the migration done even after a failure.
     * It then asks the application to remove all alarms and hides the premium item when that
     * applies, all after the new alarms are created.
     */
    private fun migrateAlarmV2() {
        try {
            try {
                val habitItems =
                    Select.from(HabitItem::class.java).orderBy("orderPosition ASC").fetch()
                for (habit in habitItems)
                    if (habit.isReminder == 1) {
                        setOrUpdateAlarm(true, habit)
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } finally {
            storeUserData.setBoolean(Constants.MIGRATE_ALARM_V2, true)

            if (myApplication != null) {
                myApplication!!.removeAllAlarm()
            }

            if (AlarmApplication.getInstance().isPremiumVersion) {
                if (menu != null) {
                    menu!!.findItem(R.id.menu_main_premium).isVisible = false
                }
            }
        }
    }

    /**
     * Enables the AlertServiceWrapper and AlarmsReceiver components at runtime on every creation.
     * DONT_KILL_APP keeps the process running through the change. The first call uses this
     * activity's package manager and the second the application context's. A failure is printed
     * and the second call is skipped if the first throws.
     */
    private fun startReceiverManually() {
        try {
            val receiver = ComponentName(this, AlertServiceWrapper::class.java)
            packageManager.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )

            val componentName = ComponentName(applicationContext, AlarmsReceiver::class.java)
            val mPackageManager = applicationContext.packageManager
            mPackageManager?.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Posts MainActivityOnBillingInitializedClosure 5 seconds later only when billing is
     * initialised, at least one product is owned and INAPP_PRODUCT_ID is among the purchases. In
     * every other case nothing happens, and exceptions are printed.
     */
    override fun onBillingInitialized() {
        try {
            if (billingProcessor != null) {
                if (billingProcessor!!.isInitialized) {
                    if (billingProcessor!!.listOwnedProducts() != null) {
                        if (billingProcessor!!.listOwnedProducts().size > 0) {
                            if (billingProcessor!!
                                    .isPurchased(Constants.INAPP_PRODUCT_ID)
                            ) {
                                Handler().postDelayed(MainActivityOnBillingInitializedClosure, 5000)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Purchases, restored history and billing errors are not acted on in this screen.
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {

    }

    override fun onPurchaseHistoryRestored() {

    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {

    }

    /**
     * Results from settings (101) recreate the screen only on RESULT_OK, and the overlay request
     * is consumed. Any other request goes to billing first and reaches super only if billing is
     * absent or reports it did not handle it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                ActivityCompat.recreate(activity)
            }
        } else if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            //REQUEST FOR OVERLAY PERMISSION
        } else if (billingProcessor == null || !billingProcessor!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Shows the today tooltip on the toolbar title until TOOLTIP_TODAY_SCREEN is set. Cancel,
     * click and dismiss each set that flag and broadcast SHOW_HIDE_HABIT_TOOLTIP. addEditHabit
     * calls this on every dialog dismissal, so after the first time it returns at once.
     */
    private fun showTodayTargetView() {
        try {
            if (!storeUserData.getBoolean(Constants.TOOLTIP_TODAY_SCREEN)) {
                TapTargetView.showFor(
                    activity,
                    TapTarget.forView(
                        findViewById<View>(R.id.ll_toolbar_title),
                        getString(R.string.target_7)
                    )// All options below are optional
                        .cancelable(true)
                        .drawShadow(true)// Whether to draw a drop shadow or not
                        .tintTarget(false),
                    object : TapTargetView.Listener() {
                        override fun onTargetCancel(view: TapTargetView) {
                            super.onTargetCancel(view)
                            storeUserData
                                .setBoolean(Constants.TOOLTIP_TODAY_SCREEN, true)
                            val localIntent = Intent()
                            localIntent.action = "SHOW_HIDE_HABIT_TOOLTIP"
                            sendBroadcast(localIntent)
                        }

                        override fun onTargetClick(view: TapTargetView) {
                            super.onTargetClick(view)

                            storeUserData
                                .setBoolean(Constants.TOOLTIP_TODAY_SCREEN, true)
                            val localIntent = Intent()
                            localIntent.action = "SHOW_HIDE_HABIT_TOOLTIP"
                            sendBroadcast(localIntent)
                        }

                        override fun onTargetDismissed(view: TapTargetView, userInitiated: Boolean) {
                            super.onTargetDismissed(view, userInitiated)

                            storeUserData
                                .setBoolean(Constants.TOOLTIP_TODAY_SCREEN, true)
                            val localIntent = Intent()
                            localIntent.action = "SHOW_HIDE_HABIT_TOOLTIP"
                            sendBroadcast(localIntent)
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Habit-list tooltip on the same toolbar title, guarded by TOOLTIP_HABIT_LIST. Cancel, click
     * and dismiss each set the flag but send no broadcast. It is internal, so classes in the same
     * module can call it.
     */
    internal fun showHabitListTargetView() {
        try {
            if (!storeUserData.getBoolean(Constants.TOOLTIP_HABIT_LIST)) {
                TapTargetView.showFor(
                    activity,
                    TapTarget.forView(
                        findViewById<View>(R.id.ll_toolbar_title),
                        getString(R.string.target_9)
                    )// All options below are optional
                        .cancelable(true)
                        .drawShadow(true)// Whether to draw a drop shadow or not
                        .tintTarget(false),
                    object : TapTargetView.Listener() {
                        override fun onTargetCancel(view: TapTargetView) {
                            super.onTargetCancel(view)
                            storeUserData.setBoolean(Constants.TOOLTIP_HABIT_LIST, true)
                        }

                        override fun onTargetClick(view: TapTargetView) {
                            super.onTargetClick(view)

                            storeUserData.setBoolean(Constants.TOOLTIP_HABIT_LIST, true)
                        }

                        override fun onTargetDismissed(view: TapTargetView, userInitiated: Boolean) {
                            super.onTargetDismissed(view, userInitiated)

                            storeUserData.setBoolean(Constants.TOOLTIP_HABIT_LIST, true)
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}

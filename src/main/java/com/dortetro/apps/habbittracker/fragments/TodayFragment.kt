/*
 * Shows the habits due on a chosen day and lets the user mark them done by swiping or reorder them
 * by dragging. prepareData rebuilds habitList from the database. It restores each habit's
 * remaining count for the day from storeUserData, then keeps habits whose tags name the day or
 * whose schedule holds the weekday, skipping ones already logged as MonthItem records. setAdapter
 * binds that same list object to a TestAdapter and a GestureManager. Swipes go to updateHabitItem,
 * which either lowers the day's count or calls removeHabit; removeHabit drops the card at once and
 * saves the completion only when its undo Snackbar closes without the action. A receiver
 * registered in onViewCreated and unregistered in onDestroyView reloads the list, toggles the
 * calendar and shows a tooltip.
 */
package com.dortetro.apps.habbittracker.fragments

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.adapters.TestAdapter
import com.dortetro.apps.habbittracker.gesturerecycler.GestureAdapter
import com.dortetro.apps.habbittracker.gesturerecycler.GestureManager
import com.dortetro.apps.habbittracker.gesturerecycler.HabitDiffCallback
import com.dortetro.apps.habbittracker.main.MainActivity
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.pojos.MonthItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.NotificationHelper
import com.dortetro.apps.habbittracker.utils.Utils
import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.material.snackbar.Snackbar
import com.reactiveandroid.query.Select
import kotlinx.android.synthetic.main.fragment_today.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TodayFragment : BaseFragment() {

    /**
     * The same object is passed to TestAdapter. prepareData clears and refills it in place, and
     * removeHabit removes from it by position, so every path works on this one list.
     */
    private val habitList = ArrayList<HabitItem>()
    /**
     * The day the list shows. It starts at the current moment and changes only on a calendar
     * click; it is formatted into the per-day storeUserData key and into saved MonthItem records.
     */
    private var dateSelected = Date()
    /**
     * Assigned in onViewCreated; the receiver and every helper read views through it, so none may
     * run before that.
     */
    lateinit var mView: View
    /**
     * Tracks whether the calendar is expanded for the HIDE_SHOW_CALENDAR toggle; it must match the
     * view, which is why onViewCreated resets it while hiding the calendar.
     */
    private var isCalShown = false
    /**
     * Null until setAdapter runs; refresh paths use "?: setAdapter()" to build it when absent.
     */
    var todayAdapter: TestAdapter? = null
    // Gesture manager for swipe and drag on the today list
    protected var gestureManager: GestureManager? = null


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_today, container, false)
    }

    override fun onDestroyView() {
        // Balances the registration in onViewCreated; the receiver reaches into mView, so it must
        // not outlive the view.
        activity!!.unregisterReceiver(broadcastReceiver)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mView = view

        // Register receivers
        val intentFilter = IntentFilter()
        // UPDATE_LIST only toggles the empty view, UPDATE_DATA reloads the list, and the other two
        // drive the calendar and the tooltip.
        intentFilter.addAction("UPDATE_LIST")
        intentFilter.addAction(Constants.UPDATE_DATA)
        intentFilter.addAction("HIDE_SHOW_CALENDAR")
        intentFilter.addAction("SHOW_HIDE_HABIT_TOOLTIP")
        activity!!.registerReceiver(broadcastReceiver, intentFilter)

        isCalShown = false
        mView.textViewCalendarMonthYear.visibility = View.GONE
        // The header starts on the current month; later it changes only through onMonthScroll.
        mView.textViewCalendarMonthYear.text = getCorrectMonthName(Utils.getMonthName(Calendar.getInstance().time), Utils.getYearName(Calendar.getInstance().time))

        // Calendar view for day selection. One day can be selected at time.
        mView.compact_calendar_view.shouldScrollMonth(true)
        mView.compact_calendar_view.setUseThreeLetterAbbreviation(true)
        // The calendar starts collapsed to match isCalShown = false; scrolling months does not
        // pick a day, so dateSelected changes only in onDayClick.
        mView.compact_calendar_view.hideCalendar()
        mView.compact_calendar_view.shouldSelectFirstDayOfMonthOnScroll(false)
        mView.compact_calendar_view.setListener(object : CompactCalendarView.CompactCalendarViewListener {
            override fun onDayClick(dateClicked: Date) {
                dateSelected = dateClicked
                prepareData()

                // takeIf yields null both when there is no adapter and when it holds no rows, and
                // in either case a fresh adapter is built. Otherwise the old and new lists are
                // diffed, and a full notifyDataSetChanged follows 250 ms later.
                todayAdapter?.takeIf { it.getData().size > 0 }?.let {
                    it.setData(habitList, HabitDiffCallback(it.getData(), habitList))
                    Handler().postDelayed({
                        todayAdapter?.notifyDataSetChanged()
                    }, 250L)
                } ?: setAdapter()
            }

            override fun onMonthScroll(firstDayOfNewMonth: Date) {
                // Only the header text follows the scroll; the selected day and list stay
                // unchanged.
                mView.textViewCalendarMonthYear.text = getCorrectMonthName(Utils.getMonthName(firstDayOfNewMonth), Utils.getYearName(firstDayOfNewMonth))
            }
        })

        // Order matters: setAdapter binds whatever habitList holds at that moment.
        prepareData()
        setAdapter()
    }

    /**
     * Rebuilds habitList for dateSelected, saving each habit's daily count along the way; any
     * exception is printed and the list is left as far as it was built.
     */
    private fun prepareData(){
        try {
            habitList.clear()
            // Sorting by orderPosition makes the list follow the order that drag reordering writes
            // back.
            val habitsList = Select.from(HabitItem::class.java)
                    .orderBy("orderPosition ASC")
                    .fetch() as ArrayList<HabitItem>
            for (i in habitsList.indices){
                val dateFormat = SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH)
                // The key is the habit id, an underscore and the day as dd_MM_yyyy, so habit 7
                // gets a key beginning "7_"; updateHabitItem and removeHabit write under the same
                // key.
                val currentDate = "${habitsList[i].id}_${dateFormat.format(dateSelected)}"

                // A value other than -1 is the remaining count saved for this habit and day;
                // otherwise the day starts from storeDailyTarget. Habits whose progress already
                // reached target keep their stored dailyTarget untouched.
                if (storeUserData.getInt(currentDate) != -1){
                    if(habitsList[i].progress < habitsList[i].target) {
                        habitsList[i].dailyTarget = storeUserData.getInt(currentDate)
                        habitsList[i].save()
                    }
                }else {
                    if(habitsList[i].progress < habitsList[i].target) {
                        habitsList[i].dailyTarget = habitsList[i].storeDailyTarget
                        habitsList[i].save()
                    }
                }

            }

            // Get the selected day
            val dayNumber = SimpleDateFormat("d MMM", Locale.ENGLISH).format(dateSelected)
            // Two letters of the English weekday, e.g. "Thu" becomes "Th", matched against the
            // schedule text below.
            val dayWeekInitial = SimpleDateFormat("EEE", Locale.ENGLISH).format(dateSelected)?.substring(0, 2)

            // Get the selected month sign
            val monthName = Utils.getMonthSign(dateSelected)
            // The same Utils signs are stored on the MonthItem in removeHabit, so the query keys
            // line up with what is saved.
            val dateName = Utils.getDateSign(dateSelected)

            // Each MonthItem here records a completion of one habit on this date.
            val monthItems: ArrayList<MonthItem> = Select.from(MonthItem::class.java)
                    .where("date='$dateName' AND monthName='$monthName'")
                    .fetch() as ArrayList<MonthItem>

            // Ids of habits already completed on this date; tagged habits in this set are hidden
            // below.
            val monthItemsId: ArrayList<Long> = ArrayList()
            for (i in monthItems.indices){
                monthItemsId.add(monthItems[i].habitItemId)
            }

            val datesItemsId: ArrayList<String> = ArrayList()
            for (i in monthItems.indices){
                datesItemsId.add(monthItems[i].date)
            }

            for (starItem in habitsList){
                var hasMatched = false
                for (j in monthItems.indices){
                    // It performed if date selected already exist on month item list for selected date
                    if(starItem.id == monthItems[j].habitItemId
                            && dateName == monthItems[j].date
                            && starItem.dailyTarget == 0 ){
                        // Only a completion on this date combined with a daily count of 0 hides
                        // the habit here; a completed habit with count left still reaches the tag
                        // or schedule check.
                        hasMatched = true
                    }
                }
                if(!hasMatched) {
                    // Habits with tags are shown on their tagged dates
                    // Otherwise habits are shown according to their weekday schedule
                    if(starItem.tags.isNotEmpty()) {
                        // Get the tags and remove the spaces
                        val tagsList: List<String> = ArrayList<String>().apply {
                            // Tags are comma separated; trimming lets "a, b" compare equal to "b".
                            starItem.tags.split(",").forEach {
                                add(it.trim())
                            }
                        }

                        for (t in tagsList) {
                            // Tags are compared with the day of month plus short English month,
                            // the format of dayNumber.
                            if (t == dayNumber) {
                                // Only add the habit if it isn't done on this date yet and still has a daily target
                                if (!monthItemsId.contains(starItem.id) && starItem.dailyTarget > 0)
                                    habitList.add(starItem)
                                // Stops after the first matching tag whether or not the habit was
                                // added, so duplicate tags cannot add it twice.
                                break
                            }
                        }
                    }else {
                        // Case is ignored, so a schedule holding "mo" or "Mo" shows the habit on
                        // Mondays; a count of 0 keeps it off.
                        if (dayWeekInitial?.let { starItem.schedule.contains(it, true) } == true
                                && starItem.dailyTarget > 0
                        ) {
                            habitList.add(starItem)
                        }
                    }
                }
            }

            // If list has zero data then add a static view.
            if (habitList.size == 0) {
                mView.ll_no_data.visibility = View.VISIBLE
            } else {
                // With a non-empty list, an extra TYPE_AD row is appended when the open count is a
                // positive multiple of APP_REVIEW_THRESHOLD and neither review flag is set; with a
                // threshold of 5, counts 5 and 10 qualify but 0 does not. updateHabitItem ignores
                // swipes on this row.
                if (storeUserData != null && storeUserData.getInt(Constants.APP_OPEN_COUNT) > 0 && storeUserData.getInt(Constants.APP_OPEN_COUNT) % Constants.APP_REVIEW_THRESHOLD == 0
                        && !storeUserData.getBoolean(Constants.REVIEW_SELECTED) && !storeUserData.getBoolean(Constants.TEMP_REVIEW_SELECTED)) {
                    val dataItem = HabitItem()
                    dataItem.type = Constants.TYPE_AD

                    habitList.add(dataItem)
                }

                mView.ll_no_data.visibility = View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    // Adapter set
    private fun setAdapter() {
        // Each call makes a new layout manager, adapter and gesture manager; the finally block
        // tries the tooltip even if setup failed.
        try {

            val linearLayoutManager = LinearLayoutManager(context)
            mView.recyclerViewToday.setHasFixedSize(true)
            mView.recyclerViewToday.setLayoutManager(linearLayoutManager)

            todayAdapter = TestAdapter(activity!!,habitList).apply {
                setData(habitList)
                setDataChangeListener(object : GestureAdapter.OnDataChangeListener<HabitItem> {
                    // If swiped the item, update its progress
                    override fun onItemRemoved(position: Int, direction: Int) {
                        // Positions at or past the end of habitList are ignored.
                        if (position < habitList.size) {
                            this@TodayFragment.updateHabitItem(position, habitList[position])
                        }
                    }

                    // On item reordered this method is called to update the database positions of the reordered items
                    override fun onItemReorder(item: HabitItem, fromPosition: Int, toPosition: Int) {
                        // Swaps the two stored order values, e.g. 3 and 1 become 1 and 3, and
                        // saves both so the next prepareData sort reflects the drag.
                        val fromOrder = item.orderPosition
                        item.orderPosition = habitList[toPosition].orderPosition
                        habitList[toPosition].orderPosition = fromOrder

                        item.save()
                        habitList[toPosition].save()
                    }
                })
            }
            mView.recyclerViewToday.setAdapter(todayAdapter)

            // Initialize GestureManager property
            gestureManager = GestureManager.Builder(mView.recyclerViewToday)
                    .setSwipeEnabled(true)
                    .setSwipeFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)// Swipe to the left and right
                    .setDragFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN)// Drag up and down
                    .setLongPressDragEnabled(true)
                    .setHeaderEnabled(false)
                    .setFooterEnabled(false)
                    .build()

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            showHabitCardTargetView()
        }
    }
    // Update the habit item or progress when item is reset or done
    private fun updateHabitItem(position: Int, currentHabitItem: HabitItem) {
        // A swipe counts one repetition. While more than one is left for the day the habit stays
        // listed with a lower count; otherwise removeHabit takes over.
        try {
            if(habitList[position].type == Constants.TYPE_AD){
                return
            }

            // On the removeHabit paths this overlay stays up until the Snackbar is undone or
            // dismissed, since only those callbacks hide it.
            mView.layoutProgressBar.visibility = View.VISIBLE
            // Get the selected day
            val dateSelectedItem = dateSelected
            val monthKey = Utils.getMonthSign(dateSelectedItem)
            val dateKey = Utils.getDateSign(dateSelectedItem)
            // Progress is computed here but saved only when removeHabit's Snackbar closes; with
            // progress 9 and target 10 it becomes 10 and counts as complete.
            val progress = currentHabitItem.progress + 1
            val isProgComplete = progress >= currentHabitItem.target

            val currentDate = Calendar.getInstance()
            currentDate.time = dateSelectedItem
            // The streak search in calculateStreak starts from the day before the selected one.
            currentDate.add(Calendar.DATE, -1)
            if (currentHabitItem.dailyTarget > 1) {
                // Reaching the overall target removes the habit even if daily repetitions remain.
                if(isProgComplete) {
                    removeHabit(currentHabitItem, currentDate, monthKey, position, progress, isProgComplete)
                    return
                }else {
                    // E.g. a count of 3 becomes 2 and the card stays; at 1 the else branch removes
                    // it instead.
                    currentHabitItem.dailyTarget = currentHabitItem.dailyTarget - 1
                    currentHabitItem.save()
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            mView.layoutProgressBar.visibility = View.GONE
                        }
                    }, 250L)
                }

                val dateFormat = SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH)
                val currentDateItem = "${currentHabitItem.id}_${dateFormat.format(dateSelected)}"
                // Persisting the count under the day key lets prepareData restore it on the next
                // reload or when the day is picked again.
                storeUserData.setInt(currentDateItem, currentHabitItem.dailyTarget)

                prepareData()

                todayAdapter?.apply {
                    setData(habitList, HabitDiffCallback(getData(), habitList))
                }
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        todayAdapter?.apply {
                            notifyDataSetChanged()
                        }
                    }
                }, 250L)

            } else {
                removeHabit(currentHabitItem, currentDate, monthKey, position, progress, isProgComplete)
            }

        } catch (e: Exception) {
            mView.layoutProgressBar.visibility = View.GONE
            e.printStackTrace()
        }
    }

    /**
     * Only untagged habits are handled. It walks back from currentDate to the most recent day
     * whose initials the schedule holds, case-sensitively, unlike prepareData. A completion on
     * that day extends the streak by 1, otherwise it restarts at 1. The loop ends only at such a
     * day. Values are set on the object and saved later by removeHabit.
     */
    private fun calculateStreak(currentHabitItem : HabitItem, currentDate : Calendar, monthKey: String){

        try {

            if (currentHabitItem.tags.isEmpty()) {

                while (true) {
                    if (currentHabitItem.schedule.contains(Utils.getDayInitials(currentDate.time), false)) {
                        val monthItems: ArrayList<MonthItem> = Select.from(MonthItem::class.java).where("itemId='" + currentHabitItem.id + "' AND date='" + Utils.getDateSign(currentDate.time) + "'").fetch() as ArrayList<MonthItem>

                        val monthItemsId: ArrayList<Long> = ArrayList()
                        for (i in monthItems.indices) {
                            monthItemsId.add(monthItems[i].habitItemId)
                        }
                        if (monthItemsId.contains(currentHabitItem.id)) {
                            currentHabitItem.streaks = currentHabitItem.streaks + 1
                        } else {
                            currentHabitItem.streaks = 1
                        }

                        // A best of 0 takes the current streak; otherwise the larger wins, e.g.
                        // best 4 and streak 5 gives 5.
                        var bestStreak = if (currentHabitItem.bestStreaks > 0) {
                            currentHabitItem.bestStreaks
                        } else {
                            currentHabitItem.streaks
                        }

                        bestStreak = if (bestStreak < currentHabitItem.streaks) currentHabitItem.streaks else bestStreak
                        currentHabitItem.bestStreaks = bestStreak
                        break
                    }

                    // Step back one day until a scheduled day is found
                    currentDate.get(Calendar.MONTH)
                    currentDate.add(Calendar.DATE, -1)
                    currentDate.get(Calendar.MONTH)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Removes the card right away and shows a 1700 ms Snackbar. The MonthItem, progress, streaks
     * and notification are written only when it closes for any reason other than its action, so
     * undo has nothing to revert but the count.
     */
    private fun removeHabit(currentHabitItem : HabitItem, currentDate : Calendar, monthKey: String, position: Int, prog: Int, isProgComplete : Boolean) {
        try {
            // E.g. 1 becomes 0, the count at which prepareData stops listing the habit.
            currentHabitItem.dailyTarget = currentHabitItem.dailyTarget - 1


            val snackbar = Snackbar
                    .make(
                            mView.recyclerViewToday,
                            activity!!.getString(R.string.today_done),
                            1700
                    )
            snackbar.view.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.cardColor3_))
            snackbar.setAction(
                    activity!!.getString(R.string.today_undo),
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Handle user action
                            try {
                                mView.layoutProgressBar.visibility = View.VISIBLE
                                // Restoring the count above 0 and storing it under the day key
                                // makes the following prepareData list the habit again.
                                currentHabitItem.dailyTarget = currentHabitItem.dailyTarget + 1
                                currentHabitItem.save()

                                val dateFormat = SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH)
                                val currentDateItem = "${currentHabitItem.id}_${dateFormat.format(dateSelected)}"
                                storeUserData.setInt(currentDateItem, currentHabitItem.dailyTarget)

                                prepareData()

                                todayAdapter?.let {
                                    it.setData(habitList, HabitDiffCallback(it.getData(), habitList))
                                    Handler().postDelayed({
                                        todayAdapter?.notifyDataSetChanged()
                                    }, 250L)
                                } ?: setAdapter()

                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                                Handler().postDelayed({
                                    mView.layoutProgressBar.visibility = View.GONE
                                }, 250L)
                            }
                        }
                    })
            snackbar.setActionTextColor(ContextCompat.getColor(activity!!, R.color.snackbar_text_color))
            snackbar.addCallback(object : Snackbar.Callback() {

                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    super.onDismissed(transientBottomBar, event)

                    // Timeout, swipe-away or replacement by another Snackbar all commit the
                    // completion.
                    if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                        try {
                            mView.layoutProgressBar.visibility = View.VISIBLE
                            // Runs before the MonthItem below is saved, so the lookup back from
                            // the previous day does not see today's record.
                            calculateStreak(currentHabitItem, currentDate, monthKey)
                            // Save the data
                            val mItem = MonthItem()
                            mItem.habitItemId = currentHabitItem.id
                            mItem.monthName = Utils.getMonthSign(dateSelected)
                            mItem.date = Utils.getDateSign(dateSelected)
                            mItem.isAdded = 1
                            // This record is what prepareData and calculateStreak read to know the
                            // habit was done on this date.
                            mItem.save()
                            currentHabitItem.progress = prog
                            currentHabitItem.save()
                            // Only a completed overall target notifies the hosting MainActivity.
                            if (isProgComplete) (activity as MainActivity).habitCompleted(currentHabitItem)

                            val dateFormat = SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH)
                            val datePast = "${currentHabitItem.id}_${dateFormat.format(dateSelected)}"
                            storeUserData.setInt(datePast, currentHabitItem.dailyTarget)

                            val notificationHelper = NotificationHelper(activity!!)
                            val nb: NotificationManager = notificationHelper.manager!!
                            // Notifications for a habit use its id as an Int, so this clears the
                            // one for this habit.
                            nb.cancel((currentHabitItem.id).toInt())

                            Handler().postDelayed({
                                mView.layoutProgressBar.visibility = View.GONE
                                todayAdapter?.notifyDataSetChanged()
                            }, 250L)

                        } catch (e: Exception) {
                            mView.layoutProgressBar.visibility = View.GONE
                            e.printStackTrace()
                        }
                    }
                }
            })
            currentHabitItem.dailyTarget = habitList[position].dailyTarget
            // The row leaves habitList now; the adapter gets notifyDataSetChanged only later, in
            // the undo or dismissal paths.
            habitList.removeAt(position)

            if (habitList.size == 0) {
                mView.ll_no_data.visibility = View.VISIBLE
            } else {
                mView.ll_no_data.visibility = View.GONE
            }

            snackbar.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Receiver for list updates, calendar toggling and the habit tooltip
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.action == "UPDATE_LIST") {
                if (habitList.size == 0) { // If list has zero data then add a static view.
                    // The nullable lookup keeps this from failing if the layout lacks the view.
                    mView.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.VISIBLE
                } else {
                    mView.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.GONE
                }
            } else if (intent.action == Constants.UPDATE_DATA) {
                // Same refresh as a day click: reload, diff into the adapter, or build one if none
                // exists.
                prepareData()

                todayAdapter?.let {
                    it.setData(habitList, HabitDiffCallback(it.getData(), habitList))
                    Handler().postDelayed({
                        todayAdapter?.notifyDataSetChanged()
                    }, 250L)
                } ?: setAdapter()

            } else if (intent.action == "HIDE_SHOW_CALENDAR") {
                try {
                    if (mView.compact_calendar_view != null) {
                        // Hiding waits 540 ms before GONE so the collapse animation can play;
                        // showing makes it visible at once and reveals the header on the next
                        // frame.
                        if (isCalShown) {
                            isCalShown = false
                            mView.compact_calendar_view.clearAnimation()
                            mView.compact_calendar_view.hideCalendar()
                            mView.compact_calendar_view.postDelayed({
                                mView.compact_calendar_view.visibility = View.GONE
                                mView.textViewCalendarMonthYear.visibility = View.GONE
                            }, 540)
                        } else {
                            isCalShown = true
                            mView.compact_calendar_view.clearAnimation()
                            mView.compact_calendar_view.showCalendar()
                            mView.compact_calendar_view.visibility = View.VISIBLE
                            mView.compact_calendar_view.post {
                                mView.textViewCalendarMonthYear.visibility = View.VISIBLE
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (intent.action == "SHOW_HIDE_HABIT_TOOLTIP") {
                showHabitCardTargetView()
            }

        }
    }
    /**
     * Maps the English month name from Utils to a string resource and appends the year; names
     * outside the twelve give an empty month before the year, and an exception gives "".
     */
    private fun getCorrectMonthName(date: String, year: String): String {
        try {
            var monthName = ""
            when (date.toLowerCase()) {
                "january" -> {
                    monthName = getString(R.string.statistic_january)
                }
                "february" -> {
                    monthName = getString(R.string.statistic_february)
                }
                "march" -> {
                    monthName = getString(R.string.statistic_march)
                }
                "april" -> {
                    monthName = getString(R.string.statistic_april)
                }
                "may" -> {
                    monthName = getString(R.string.statistic_may)
                }
                "june" -> {
                    monthName = getString(R.string.statistic_june)
                }
                "july" -> {
                    monthName = getString(R.string.statistic_july)
                }
                "august" -> {
                    monthName = getString(R.string.statistic_august)
                }
                "september" -> {
                    monthName = getString(R.string.statistic_september)
                }
                "october" -> {
                    monthName = getString(R.string.statistic_october)
                }
                "november" -> {
                    monthName = getString(R.string.statistic_november)
                }
                "december" -> {
                    monthName = getString(R.string.statistic_december)
                }
            }
            return "$monthName $year"
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }
    // Show the Keepsafe tap target tooltip over the first habit card once
    fun showHabitCardTargetView() {
        try {
            if (storeUserData.getBoolean(Constants.TOOLTIP_HABIT_CARD)) {
                return
            }
            if(habitList.size == 0){
                return
            }
            if (!storeUserData.getBoolean(Constants.TOOLTIP_TODAY_SCREEN)) {
                return
            }


            storeUserData.setBoolean(Constants.TOOLTIP_HABIT_CARD, true)
            mView.recyclerViewToday.postDelayed(object : Runnable {
                override fun run() {
                    val firstChild = (mView.recyclerViewToday.layoutManager as LinearLayoutManager).findViewByPosition(0)
                            ?: return

                    val location = IntArray(2)
                    firstChild.getLocationInWindow(location)
                    // Window coordinates of the first card form the bounds the tap target
                    // highlights.
                    val rect = Rect(location[0], location[1], location[0] + firstChild.width, location[1] + firstChild.height)

                    TapTargetView.showFor(
                            activity,
                            TapTarget.forBounds(rect, activity!!.getString(R.string.target_8))
                                    .cancelable(true)
                                    .drawShadow(true)
                                    .transparentTarget(true)
                                    .tintTarget(false),
                            object : TapTargetView.Listener() {})

                }
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

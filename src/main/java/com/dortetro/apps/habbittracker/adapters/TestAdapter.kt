/*
 * Shows a list of HabitItem rows in a RecyclerView that supports dragging and swiping, and uses
 * each item's type to choose between a review prompt card and a habit card. For a habit card,
 * onBindViewHolder colors the card from the item's stored color and the dark-theme flag in
 * StoreUserData, formats the daily times with getCorrectFormat, and fills a Monday-to-Sunday strip
 * for the current week from stored MonthItem rows. Tapping a habit card in ItemViewHolder opens or
 * closes a premium panel, but only in the premium version. habitList is the only data source, and
 * the item count, view types and binds all read it by position.
 */
package com.dortetro.apps.habbittracker.adapters

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.dortetro.apps.alarm.R
import com.dortetro.apps.alarm.configuration.AlarmApplication
import com.dortetro.apps.habbittracker.gesturerecycler.GestureAdapter
import com.dortetro.apps.habbittracker.gesturerecycler.GestureViewHolder
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.pojos.MonthItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.StoreUserData
import com.dortetro.apps.habbittracker.utils.Utils
import com.reactiveandroid.query.Select

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The activity is the context for inflating views, loading resources and opening StoreUserData.
 * habitList must stay in step with what the adapter has been told, because each bind indexes it
 * directly by position.
 */
class TestAdapter(var activity: Activity, var habitList: ArrayList<HabitItem>) :
    GestureAdapter<HabitItem, GestureViewHolder<HabitItem>>() {
    /**
     * Built once per adapter from the activity and read on each bind for the dark-theme flag and,
     * in getCorrectFormat, for the 12-hour flag.
     */
    var storeUserData: StoreUserData = StoreUserData(activity)
    /**
     * The item's own type field is the view type, so onCreateViewHolder gets back the same value
     * and compares it with Constants.TYPE_AD.
     */
    override fun getItemViewType(position: Int): Int {
        return habitList[position].type
    }
    /**
     * Items of type Constants.TYPE_AD inflate the review layout into a ReviewViewHolder. Every
     * other type falls through to the habit layout and an ItemViewHolder, so an unknown type is
     * shown as a habit card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GestureViewHolder<HabitItem> {
        var viewHolder: GestureViewHolder<HabitItem>
        if (viewType == Constants.TYPE_AD) {
            val itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.adapter_item_review, parent, false)
            viewHolder = ReviewViewHolder(itemView)
        } else {
            val itemView =
                LayoutInflater.from(activity).inflate(R.layout.adapter_item_today, parent, false)
            viewHolder = ItemViewHolder(itemView)
        }
        return viewHolder
    }

    /**
     * The base class binds first. Any exception in the body, such as a malformed color string
     * passed to Color.parseColor, is printed and ends this bind, so the row can keep whatever
     * views the previous bind left in it.
     */
    override fun onBindViewHolder(holder: GestureViewHolder<HabitItem>, position: Int) {
        super.onBindViewHolder(holder, position)
        try {
            // Review cards get all six button listeners again on every bind. Each listener except
            // the first two receives the adapter and the bound position, so it works on the row as
            // it was when bound.
            if (holder is ReviewViewHolder) {
                holder.itemView.findViewById<Button>(R.id.button_review_yes)
                    .setOnClickListener(ReviewYesClickListener(holder))
                holder.itemView.findViewById<Button>(R.id.button_review_no)
                    .setOnClickListener(ReviewNoClickListener(holder))
                // Sets the REVIEW_SELECTED flag at once, then fades the first review card to
                // transparent over 1000 ms. FirstReviewRateEndListener receives the end of that
                // animation along with the adapter and position.
                holder.itemView.findViewById<Button>(R.id.button_review_yes_1)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            storeUserData.setBoolean(Constants.REVIEW_SELECTED, true)
                            holder.itemView.findViewById<CardView>(R.id.cardView_review_1).animate()
                                .apply {
                                    setDuration(1000)
                                    alpha(0f)
                                    setListener(
                                        FirstReviewRateEndListener(
                                            holder,
                                            this@TestAdapter,
                                            position
                                        )
                                    )
                                    start()
                                }
                        }
                    })
                holder.itemView.findViewById<Button>(R.id.button_review_no_1)
                    .setOnClickListener(
                        FirstReviewNoClickListener(
                            holder,
                            this, position
                        )
                    )
                holder.itemView.findViewById<Button>(R.id.button_review_yes_2)
                    .setOnClickListener(
                        SecondReviewYesClickListener(
                            holder,
                            this, position
                        )
                    )
                holder.itemView.findViewById<Button>(R.id.button_review_no_2)
                    .setOnClickListener(
                        SecondReviewNoClickListener(
                            holder,
                            this, position
                        )
                    )
            } else {
                // The cast holds because onCreateViewHolder creates only these two holder types.
                val itemHolder = holder as ItemViewHolder
                val item = habitList[position]
                // These three calls need a value that Color.parseColor accepts, for example
                // "#14b0bf". Further down, the mapped display shade is set on the same three
                // views.
                itemHolder.itemView.findViewById<CardView>(R.id.card_habit_item)
                    .setCardBackgroundColor(
                        Color.parseColor(
                            item.cardColor
                        )
                    )
                itemHolder.itemView.findViewById<LinearLayoutCompat>(R.id.layout_root)
                    .setBackgroundColor(
                        Color.parseColor(
                            item.cardColor
                        )
                    )
                itemHolder.itemView.findViewById<RelativeLayout>(R.id.main_view)
                    .setBackgroundColor(
                        Color.parseColor(
                            item.cardColor
                        )
                    )
                // The two red shades use the icon_2 badge behind the daily count, and every other
                // color uses icon_3. The comparison ignores case, so "#ea494a" matches.
                if (item.cardColor.equals("#EA494A", true) || item.cardColor.equals(
                        "#f76047",
                        true
                    )
                ) {
                    itemHolder.itemView.findViewById<TextView>(R.id.textViewDailyCount)
                        .setBackgroundResource(R.drawable.icon_2)
                } else {
                    itemHolder.itemView.findViewById<TextView>(R.id.textViewDailyCount)
                        .setBackgroundResource(R.drawable.icon_3)
                }
                itemHolder.itemView.findViewById<TextView>(R.id.textViewDailyCount).text =
                    item.dailyTarget.toString()
                // Utils turns the item's icon name into a drawable resource id for this activity.
                itemHolder.itemView.findViewById<ImageView>(R.id.img_icon).setImageDrawable(
                    ContextCompat.getDrawable(
                        activity,
                        Utils.getResourceId(
                            activity,
                            item.icon
                        )
                    )
                )
                itemHolder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
                // An empty dailyTime hides the schedule line. If it is not empty, each
                // comma-separated time is shown in the user's chosen clock format.
                if (item.dailyTime.isNotEmpty()) {
                    itemHolder.itemView.findViewById<TextView>(R.id.tv_schedule).visibility =
                        View.VISIBLE
                    itemHolder.itemView.findViewById<TextView>(R.id.tv_schedule).text =
                        getCorrectFormat(item.dailyTime)
                } else {
                    itemHolder.itemView.findViewById<TextView>(R.id.tv_schedule).visibility =
                        View.GONE
                }
                // Example: if Utils.calculateProgress returns 40, the text reads as the progress
                // string followed by " : 40%".
                val progress = "" + activity.getString(R.string.progress) + " : " + Utils.calculateProgress(
                    item
                ) + "%"
                itemHolder.itemView.findViewById<TextView>(R.id.tv_progress).text = progress
                val isDarkTheme =
                    storeUserData.getBoolean(Constants.KEY_IS_DARK_THEME_SELECTED)
                val cardColor = item.cardColor
                // Map the stored card color to the shade used for display
                var cardColorValue = ""
                // The trimmed, lower-cased stored color is matched in pairs, and each pair maps to
                // one display shade: #14b0bf or #6cbad3 becomes #6cbad3, #F6B90C or #ffc001
                // becomes #ffc001, and #EA494A or #f76047 becomes #f76047. Any other value, white
                // included, becomes #FFFFFF.
                if (cardColor.toLowerCase().trim() == "#14b0bf".toLowerCase() || cardColor.toLowerCase().trim() == "#6cbad3".toLowerCase()
                ) {
                    cardColorValue = "#6cbad3"
                } else if (cardColor.toLowerCase().trim() == "#F6B90C".toLowerCase() || cardColor.toLowerCase().trim() == "#ffc001".toLowerCase()
                ) {
                    cardColorValue = "#ffc001"
                } else if (cardColor.toLowerCase().trim() == "#EA494A".toLowerCase() || cardColor.toLowerCase().trim() == "#f76047".toLowerCase()
                ) {
                    cardColorValue = "#f76047"
                } else {
                    cardColorValue = "#FFFFFF"
                }
                var cardBackgroundColor = Color.parseColor(cardColorValue)
                // Defaults are a black title on white content text. The theme branch below changes
                // them only for a card stored as exactly "#FFFFFF", compared without regard to
                // case.
                var titleTextColor = ContextCompat.getColor(activity, R.color.black)
                var contentTextColor = ContextCompat.getColor(activity, R.color.white)
                // In dark theme a white card gets the cardColor4Dark background and a white title.
                // In light theme the title stays black, and a white card also gets black content
                // text so the text stays readable.
                if (isDarkTheme) {
                    if (cardColor.equals("#FFFFFF", true)) {
                        cardBackgroundColor = ContextCompat.getColor(activity, R.color.cardColor4Dark)
                        titleTextColor = ContextCompat.getColor(activity, R.color.white)
                    }
                } else {
                    titleTextColor = ContextCompat.getColor(activity, R.color.black)
                    if (cardColor.equals("#FFFFFF", true)) {
                        contentTextColor = ContextCompat.getColor(activity, R.color.black)
                    }
                }
                itemHolder.itemView.findViewById<CardView>(R.id.card_habit_item)
                    .setCardBackgroundColor(cardBackgroundColor)
                itemHolder.itemView.findViewById<LinearLayoutCompat>(R.id.layout_root)
                    .setBackgroundColor(cardBackgroundColor)
                itemHolder.itemView.findViewById<RelativeLayout>(R.id.main_view)
                    .setBackgroundColor(cardBackgroundColor)
                itemHolder.itemView.findViewById<TextView>(R.id.tv_title)
                    .setTextColor(titleTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.tv_schedule)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.tv_progress)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.tv_progress)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.tvNotesLabel)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.tvNotes)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.textViewDay1)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.textViewDay2)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.textViewDay3)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.textViewDay4)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.textViewDay5)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.textViewDay6)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.textViewDay7)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.textViewDate1)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.textViewDate2)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.textViewDate3)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.textViewDate4)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.textViewDate5)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.textViewDate6)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<TextView>(R.id.textViewDate7)
                    .setTextColor(contentTextColor)
                itemHolder.itemView.findViewById<ImageView>(R.id.imageViewDay1)
                    .setColorFilter(contentTextColor, PorterDuff.Mode.MULTIPLY)
                itemHolder.itemView.findViewById<ImageView>(R.id.imageViewDay2)
                    .setColorFilter(contentTextColor, PorterDuff.Mode.MULTIPLY)
                itemHolder.itemView.findViewById<ImageView>(R.id.imageViewDay3)
                    .setColorFilter(contentTextColor, PorterDuff.Mode.MULTIPLY)
                itemHolder.itemView.findViewById<ImageView>(R.id.imageViewDay4)
                    .setColorFilter(contentTextColor, PorterDuff.Mode.MULTIPLY)
                itemHolder.itemView.findViewById<ImageView>(R.id.imageViewDay5)
                    .setColorFilter(contentTextColor, PorterDuff.Mode.MULTIPLY)
                itemHolder.itemView.findViewById<ImageView>(R.id.imageViewDay6)
                    .setColorFilter(contentTextColor, PorterDuff.Mode.MULTIPLY)
                itemHolder.itemView.findViewById<ImageView>(R.id.imageViewDay7)
                    .setColorFilter(contentTextColor, PorterDuff.Mode.MULTIPLY)
                // The card's own background drawable is tinted with the content text color using
                // SRC_ATOP.
                itemHolder.itemView.findViewById<CardView>(R.id.card_habit_item).background.setColorFilter(
                    contentTextColor,
                    PorterDuff.Mode.SRC_ATOP
                )
                // currentDayOfTheWeek is saved before the calendar is moved, so that the loop can
                // find today by its weekday.
                var cal = Calendar.getInstance()
                cal.time = Date()
                val currentDayOfTheWeek: Int = cal.get(Calendar.DAY_OF_WEEK)
                // This turns Calendar's Sunday=1…Saturday=7 into the number of days back to the
                // Sunday before this week's Monday. For example, on a Wednesday DAY_OF_WEEK is 4,
                // so the calendar steps back 3 days to Sunday.
                var dow =
                        cal[Calendar.DAY_OF_WEEK] - 1
                // On Sunday DAY_OF_WEEK-1 is 0. Calendar.SATURDAY is 7, so the calendar goes back
                // a full week, and the strip ends on today instead of starting on tomorrow.
                if (dow == 0) dow = Calendar.SATURDAY

                // Step back so the loop below starts on Monday of the current week
                cal.add(Calendar.DAY_OF_MONTH, -1 * dow)
                // There are exactly seven passes, one for each child of ll_week. Each child must
                // be a LinearLayoutCompat whose second child is the date TextView and whose third
                // child is the circle ImageView, or the casts throw.
                for (index in 0..6) {
                    val childLinearLayout: LinearLayoutCompat =
                            itemHolder.itemView.findViewById<LinearLayoutCompat>(R.id.ll_week)
                                    .getChildAt(index) as LinearLayoutCompat
                    // The day advances before it is used, so the first pass shows the Monday after
                    // the Sunday reached above.
                    cal.add(Calendar.DAY_OF_MONTH, 1)
                    val textViewDate: TextView = childLinearLayout.getChildAt(1) as TextView
                    val imageViewCircle: ImageView = childLinearLayout.getChildAt(2) as ImageView
                    textViewDate.text = "" + cal.get(Calendar.DAY_OF_MONTH)
                    // The month and date signs from Utils are the keys that MonthItem rows are
                    // stored under for this day.
                    val month: String = Utils.getMonthSign(cal.time)
                    val date: String = Utils.getDateSign(cal.time)

                    if (cardColor.equals("#FFFFFF", true)) {
                        if (isDarkTheme) {
                            imageViewCircle.setImageResource(R.drawable.circle_empty_white)
                        } else {
                            imageViewCircle.setImageResource(R.drawable.circle_empty_black)
                        }
                    } else {
                        imageViewCircle.setImageResource(R.drawable.circle_empty_white)
                    }

                    // This runs one query per day, so each bind makes seven queries. The habit ids
                    // found show which habits have an entry on this day. A day with no rows gives
                    // an empty list and an empty circle.
                    val monthListItems = Select.from(MonthItem::class.java).where(
                            "date='$date' AND monthName='$month'"
                    ).fetch() as ArrayList<MonthItem>
                    val list: ArrayList<Long?> = ArrayList()
                    for (i in 0 until monthListItems.size) {
                        list.add(monthListItems[i].habitItemId)
                    }
                    textViewDate.setTextColor(contentTextColor)
                    // A white card uses white circles in dark theme and black circles in light
                    // theme. Every other card color always uses white circles. The circle is
                    // filled when this habit's id appears among the day's entries.
                    if (cardColor.equals("#FFFFFF", true)) {
                        if (list.contains(
                                        item.id
                                )
                        ) {
                            if (isDarkTheme) {
                                imageViewCircle.setImageResource(R.drawable.circle_filled_white)
                            } else {
                                imageViewCircle.setImageResource(R.drawable.circle_filled_black)
                            }
                        } else {
                            if (isDarkTheme) {
                                imageViewCircle.setImageResource(R.drawable.circle_empty_white)
                            } else {
                                imageViewCircle.setImageResource(R.drawable.circle_empty_black)
                            }
                        }
                    } else {
                        if (list.contains(
                                        item.id
                                )
                        ) {
                            imageViewCircle.setImageResource(R.drawable.circle_filled_white)
                        } else {
                            imageViewCircle.setImageResource(R.drawable.circle_empty_white)
                        }
                    }
                    // Matching the saved weekday picks out today in the strip. Today's date gets
                    // the card's background color as text on a white or black block, which
                    // reverses the colors of the other days.
                    if (cal[Calendar.DAY_OF_WEEK] == currentDayOfTheWeek) {
                        textViewDate.setTextColor(cardBackgroundColor)
                        if (cardColor.equals("#FFFFFF", true)) {
                            if (isDarkTheme) {
                                textViewDate.setBackgroundColor(
                                    ContextCompat.getColor(
                                        activity,
                                        R.color.white
                                    )
                                )
                            } else {
                                textViewDate.setBackgroundColor(
                                    ContextCompat.getColor(
                                        activity,
                                        R.color.black
                                    )
                                )
                            }
                        } else {
                            textViewDate.setBackgroundColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.white
                                )
                            )
                        }
                    }

                }

                // Notes are shown only when they are not empty. Otherwise the whole ll_notes row
                // is hidden.
                val isNotesAvailable = item.notes.isNotEmpty()
                if (isNotesAvailable) {
                    itemHolder.itemView.findViewById<TextView>(R.id.tvNotes).text = item.notes
                    itemHolder.itemView.findViewById<LinearLayoutCompat>(R.id.ll_notes).visibility =
                        View.VISIBLE
                } else {
                    itemHolder.itemView.findViewById<LinearLayoutCompat>(R.id.ll_notes).visibility =
                        View.GONE
                }
                // This is posted to the notes view, so PremiumViewMeasureTask runs on the UI
                // thread after this bind returns. By then the notes text and visibility set above
                // are in place.
                itemHolder.itemView.findViewById<TextView>(R.id.tvNotes)
                    .post(PremiumViewMeasureTask(itemHolder))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reflects habitList at the moment of the call. The list has no copy inside the adapter.
     */
    override fun getItemCount(): Int {
        return habitList.size
    }

    /**
     * A nested class with no reference to the adapter. Review cards can be neither dragged nor
     * swiped.
     */
    class ReviewViewHolder(itemView: View) :
        GestureViewHolder<HabitItem>(itemView) {
        override fun canDrag(): Boolean {
            return false
        }

        override fun canSwipe(): Boolean {
            return false
        }
    }

    /**
     * An inner class, because onClick needs the adapter's activity to load animations. The click
     * listener goes on layout_root, so only taps on that view open or close the panel.
     */
    inner class ItemViewHolder(itemView: View) :
        GestureViewHolder<HabitItem>(itemView),
        View.OnClickListener {
        /**
         * Captured from the clicked view's height on the first premium tap, and only while the
         * value is still 0.
         */
        private var originalHeight = 0
        /**
         * Tracks whether ll_premium_view is shown. It starts false for each holder, and because
         * rebinding never resets it, the value moves with the holder and not with the item.
         */
        var isViewExpanded = false
        var expandedHeight = 0

        init {
            itemView.findViewById<LinearLayoutCompat>(R.id.layout_root).setOnClickListener(this)
        }

        /**
         * The row drops to half opacity while the gesture helper has it selected, and onItemClear
         * restores full opacity.
         */
        override fun onItemSelect() {
            super.onItemSelect()
            itemView.alpha = 0.5f
        }

        override fun onItemClear() {
            super.onItemClear()
            itemView.alpha = 1f
        }
        /**
         * Wraps the given view and animator in a BackgroundColorUpdateListener, ready to attach to
         * a color ValueAnimator.
         */
        private fun getBackgroundAnimatorListener(
                view: View,
                animator: ValueAnimator
        ): ValueAnimator.AnimatorUpdateListener {
            return BackgroundColorUpdateListener(
                    view,
                    animator
            )
        }

        /**
         * A non-premium build returns before touching any view. Otherwise each tap flips
         * isViewExpanded: opening shows and enables the panel and plays slide_down, and closing
         * hides and disables it and plays slide_up. Exceptions are printed and the tap is dropped.
         */
        override fun onClick(view: View?) {
            try {
                if (!AlarmApplication.getInstance().isPremiumVersion) {
                    return
                }
                if (originalHeight == 0) {
                    // This uses !!, so a null view throws here and the catch below handles it.
                    originalHeight = view!!.height
                }
                val slideUp: Animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up)
                val slideDown: Animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down)
                if (!isViewExpanded) {
                    itemView.findViewById<LinearLayoutCompat>(R.id.ll_premium_view).visibility =
                        View.VISIBLE
                    itemView.findViewById<LinearLayoutCompat>(R.id.ll_premium_view).isEnabled =
                        true
                    isViewExpanded = true
                    itemView.findViewById<LinearLayoutCompat>(R.id.ll_premium_view)
                        .startAnimation(slideDown)

                } else {
                    isViewExpanded = false
                    itemView.findViewById<LinearLayoutCompat>(R.id.ll_premium_view).visibility =
                        View.GONE
                    itemView.findViewById<LinearLayoutCompat>(R.id.ll_premium_view).isEnabled =
                        false
                    itemView.findViewById<LinearLayoutCompat>(R.id.ll_premium_view)
                        .startAnimation(slideUp)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        override fun canDrag(): Boolean {
            return true
        }

        override fun canSwipe(): Boolean {
            return true
        }
    }

    /**
     * Rewrites a comma-separated list of times into the clock format the user has chosen, keeping
     * the original order and commas. Example: "08:30 PM,07:00" in 24-hour mode becomes
     * "20:30,07:00", and "20:30" in 12-hour mode becomes "08:30 PM". If a parse fails, the text
     * built so far is returned.
     */
    private fun getCorrectFormat(dailyTime: String): String {
        var selectedTimeResultStamp = ""
        var selectedTime: String
        var selectedTimeSplit: List<String>
        var formatter12: SimpleDateFormat
        var formatter: SimpleDateFormat
        var formatter24: SimpleDateFormat? = null
        try {
            // Locale.ENGLISH keeps the AM/PM markers in English for both parsing and output,
            // whatever the device language.
            formatter12 = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
            formatter24 = SimpleDateFormat("HH:mm", Locale.ENGLISH)
            // The output pattern follows KEY_IS_12, so in each branch below only times in the
            // other style are parsed and reformatted.
            formatter =
                if (storeUserData.getBoolean(Constants.KEY_IS_12)) {
                    SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                } else {
                    SimpleDateFormat(
                        "HH:mm",
                        Locale.ENGLISH
                    )
                }
            selectedTime = dailyTime
            // Each piece is used as it stands, so spaces after a comma stay part of that time.
            selectedTimeSplit = selectedTime.split(",")
            for (i in 0 until selectedTimeSplit.size) {
                if (i > 0) {
                    selectedTimeResultStamp += ","
                }
                // In 24-hour mode, a piece that contains "am" or "pm" in any case is parsed as
                // hh:mm a and reformatted. Any other piece is assumed to be 24-hour already and is
                // copied unchanged.
                if (!storeUserData.getBoolean(Constants.KEY_IS_12)) {
                    if (selectedTimeSplit[i].contains("am", true) || selectedTimeSplit[i].contains(
                                    "pm",
                                    true
                            )
                    ) {
                        val cal = Calendar.getInstance()
                        cal.time = formatter12.parse(selectedTimeSplit[i])!!
                        selectedTimeResultStamp += formatter.format(cal.time)
                    } else {
                        selectedTimeResultStamp += selectedTimeSplit[i]
                    }
                } else {
                    // In 12-hour mode, pieces that already carry am or pm are copied. Any other
                    // piece is parsed as HH:mm and written out with an AM/PM marker.
                    if (selectedTimeSplit[i].contains("am", true) || selectedTimeSplit[i].contains(
                                    "pm", true
                            )
                    ) {
                        selectedTimeResultStamp += selectedTimeSplit[i]
                    } else {
                        val cal = Calendar.getInstance()
                        cal.time = formatter24.parse(selectedTimeSplit[i])!!
                        selectedTimeResultStamp += formatter.format(cal.time)
                    }
                }
            }
        } catch (e: Exception) {
            // When a piece cannot be parsed, the loop stops. The comma for that piece may already
            // have been added.
            e.printStackTrace()
        }
        return selectedTimeResultStamp
    }
}

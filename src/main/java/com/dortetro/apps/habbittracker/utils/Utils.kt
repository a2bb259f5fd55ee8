/*
 * Shared helpers in one singleton object, with no setup and no required call order. The object
 * throttles taps with two timestamp fields that every caller shares. It opens the store or a mail
 * app, and formats dates in the English locale for labels and storage keys. It also turns a
 * habit's progress into a percentage, finds numbered badge drawables, and exposes fixed app
 * constants. HTML shown in a TextView has its links rerouted to WebViewActivity.
 */
package com.dortetro.apps.habbittracker.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.main.WebViewActivity
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.google.android.material.R as MaterialR
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object Utils {

    /**
     * Last accepted tap for checkClickTime, shared by every caller in the process, so a tap on one
     * screen can block a tap on another within the window.
     */
    var clickTime: Long = 0
    fun checkClickTime(): Boolean {
        val time = System.currentTimeMillis()
        val clickInterval = 500L
        // A tap within 500 ms of the last accepted one is rejected and leaves the timestamp as it
        // was, so repeated rejected taps do not extend the window.
        if (time - clickTime < clickInterval) {
            return false
        }
        clickTime = System.currentTimeMillis()
        return true
    }

    /**
     * Separate timestamp for the 15-second throttle, so it never interferes with the 500 ms check.
     */
    var clickTime1: Long = 0
    fun checkClickTime1(): Boolean {
        val time = System.currentTimeMillis()
        // 1000 * 15 milliseconds: after an accepted call, every call for the next 15 seconds
        // returns false.
        val clickInterval = (1000 * 15).toLong()
        if (time - clickTime1 < clickInterval) {
            return false
        }
        clickTime1 = System.currentTimeMillis()
        return true
    }


    /*open playstore intent*/
    fun playstoreIntent(activity: Activity) {
        val packageName = activity.packageName
        // The market: scheme is tried first; if starting it throws, for example because no store
        // app handles it, the web page for the same package opens instead.
        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (e: Exception) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }


    /*open email intent*/
    fun emailIntent(activity: Activity) {

        try {
            // SENDTO with a mailto: URI limits the chooser to mail apps; the recipient comes from
            // the email_address string resource.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.type = "text/plain"
            // only email apps should handle this
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_SUBJECT, "App Support")

            // The body is prefilled with the device maker, model, SDK level and the same version
            // string as appVersionName, wrapped in quotes and followed by a blank line.
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "\"device :" + Build.MANUFACTURER + "\n" +
                        "model :" + Build.MODEL + "\n" +
                        "SDK : " + Build.VERSION.SDK_INT + "\n" +
                        "APPVER :" + "1.3.45" + "\"\n" + "\n"
            )
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(activity.getString(R.string.email_address)))
            activity.startActivity(intent)
        } catch (e: Exception) {
            // Any failure, such as no mail app, is only logged, so callers get no signal.
            e.printStackTrace()
        }

    }


    fun getScheduleFormat(date: Date): String {
        // Whole hours drop the minutes: 9:00 gives "9am", while 9:30 switches to "h:mmaa" and
        // gives "9:30am"; lowercase turns "AM"/"PM" into "am"/"pm".
        var sdf = SimpleDateFormat("haa", Locale.ENGLISH)
        val calendar = Calendar.getInstance()
        calendar.time = date
        if (calendar.get(Calendar.MINUTE) != 0) {
            sdf = SimpleDateFormat("h:mmaa", Locale.ENGLISH)
        }
        return sdf.format(date).lowercase()
    }

    /**
     * Calculate progress between 0 to 100
     *
     * @param habit HabitItem
     */
    fun calculateProgress(habit: HabitItem): Int {
        // Progress at or above target is capped at 100.
        if (habit.progress >= habit.target)
            return 100

        // Integer division truncates: progress 2 of target 3 gives 200 / 3 = 66, not 67.
        return (habit.progress * 100) / habit.target
    }

    fun getMonthName(date: Date): String {
        val monthSdf = SimpleDateFormat("MMMM", Locale.ENGLISH)
        return monthSdf.format(date)
    }

    fun getYearName(date: Date): String {
        val yearSdf = SimpleDateFormat("yyyy", Locale.ENGLISH)
        return yearSdf.format(date)
    }

    fun getMonthSign(date: Date): String {
        // Month key of three-letter English month and four-digit year joined by an underscore, so
        // all dates in one month share a key.
        val monthSdf = SimpleDateFormat("MMM_yyyy", Locale.ENGLISH)
        return monthSdf.format(date)
    }

    fun getDateSign(date: Date): String {

        // Day key with zero-padded day and month number, then year, joined by underscores; one key
        // per calendar day.
        val monthSdf = SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH)
        return monthSdf.format(date)
    }

    fun getDayInitials(date: Date): String {
        val day = SimpleDateFormat("EE", Locale.ENGLISH).format(date)
        // Takes the first two letters of the short English weekday, so "Mon" becomes "Mo" and
        // "Thu" becomes "Th".
        return day.substring(0, 2)
    }

    fun getMaxOfMonth(date: Date): Int {

        val myCal: Calendar = Calendar.getInstance()
        myCal.time = date

        // Gives the day count of the month containing the date (28 to 31), following the
        // calendar's leap-year rules.
        return myCal.getActualMaximum(Calendar.DAY_OF_MONTH)

    }


    fun getResourceId(activity: Activity, resId: Int): Int {
        var value = resId

        // Each listed dimen ID is swapped for a small badge number before lookup. For example,
        // design_fab_border_width becomes 21 and looks up "badge_21". Any ID not listed passes
        // through unchanged, so the raw resource ID is used in the name.
        when (resId) {
            R.dimen.design_bottom_sheet_peek_height_min -> value = 20
            R.dimen.design_bottom_navigation_shadow_height -> value = 17
            MaterialR.dimen.design_navigation_item_horizontal_padding -> value = 30
            R.dimen.design_bottom_navigation_label_padding -> value = 15
            R.dimen.design_bottom_navigation_icon_size -> value = 12
            R.dimen.design_navigation_icon_size -> value = 3
            R.dimen.design_bottom_navigation_item_max_width -> value = 13
            MaterialR.dimen.design_snackbar_max_width -> value = 4
            MaterialR.dimen.design_bottom_navigation_active_text_size -> value = 1
            MaterialR.dimen.design_snackbar_action_inline_max_width -> value = 35
            MaterialR.dimen.design_navigation_elevation -> value = 28
            MaterialR.dimen.design_snackbar_background_corner_radius -> value = 37
            MaterialR.dimen.design_snackbar_extra_spacing_horizontal -> value = 39
            MaterialR.dimen.design_snackbar_elevation -> value = 38
            R.dimen.design_bottom_navigation_height -> value = 11
            R.dimen.design_navigation_separator_vertical_padding -> value = 34
            MaterialR.dimen.design_fab_border_width -> value = 21
            MaterialR.dimen.design_snackbar_action_text_color_alpha -> value = 36
            MaterialR.dimen.design_snackbar_min_width -> value = 40
            MaterialR.dimen.design_navigation_icon_padding -> value = 29
            MaterialR.dimen.design_fab_image_size -> value = 23
            MaterialR.dimen.design_fab_translation_z_hovered_focused -> value = 26
            MaterialR.dimen.design_bottom_navigation_elevation -> value = 10
            R.dimen.design_fab_size_mini -> value = 24
            MaterialR.dimen.design_tab_max_width -> value = 9
            R.dimen.design_bottom_navigation_margin -> value = 16
            MaterialR.dimen.design_bottom_sheet_modal_elevation -> value = 2
            MaterialR.dimen.design_fab_translation_z_pressed -> value = 27
            MaterialR.dimen.design_navigation_padding_bottom -> value = 33
            MaterialR.dimen.design_bottom_navigation_text_size -> value = 18
            R.dimen.design_snackbar_padding_vertical -> value = 6
            R.dimen.design_snackbar_padding_vertical_2lines -> value = 7
            MaterialR.dimen.design_bottom_sheet_elevation -> value = 19
            MaterialR.dimen.design_snackbar_text_size -> value = 8
            MaterialR.dimen.design_navigation_max_width -> value = 32
            MaterialR.dimen.design_fab_elevation -> value = 22
            MaterialR.dimen.design_navigation_item_icon_padding -> value = 31
            R.dimen.design_bottom_navigation_item_min_width -> value = 14
            R.dimen.design_fab_size_normal -> value = 25
            MaterialR.dimen.design_snackbar_padding_horizontal -> value = 5
        }


        // getIdentifier returns 0 when no drawable named badge_<value> exists in this package.
        return getResourceById(activity, value)
    }

    fun getResourceById(activity: Activity, resId: Int): Int {
        return activity.resources
            .getIdentifier("badge_$resId", "drawable", activity.packageName)
    }

    /**
     * Each of these getters returns a fixed literal on every access rather than reading build or
     * package data.
     */
    val isDebugMode: Boolean
        get() = false

    val applicationId: String
        get() = "com.dortetro.apps.habittracker"

    val appVersionCode: Int
        get() = 85

    val appVersionName: String
        get() = "1.3.45"

    fun setTextViewHTML(activity: Activity, text: TextView, html: String?) {
        // From Android N the two-argument fromHtml with legacy mode is used; older levels only
        // have the one-argument form.
        val sequence =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(html)
            }
        // Copied into a SpannableStringBuilder so spans can be added and removed in place.
        val strBuilder = SpannableStringBuilder(sequence)
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) {
            makeLinkClickable(activity, strBuilder, span)
        }
        text.text = strBuilder
        // Without LinkMovementMethod the TextView does not dispatch taps to the ClickableSpans.
        text.movementMethod = LinkMovementMethod.getInstance()
    }


    fun makeLinkClickable(
        activity: Activity,
        strBuilder: SpannableStringBuilder,
        span: URLSpan?
    ) {
        // Start, end and flags are read before the URLSpan is removed, so the replacement covers
        // exactly the same text with the same span behaviour.
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        strBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(activity, WebViewActivity::class.java)
                // The click is read lazily from the captured URLSpan; WebViewActivity receives its
                // URL under "urlPath" and an empty "activityTitle".
                intent.putExtra("urlPath", span!!.url)
                intent.putExtra("activityTitle", "")
                activity.startActivity(intent)
            }
        }, start, end, flags)
        // Removing the original URLSpan keeps its default handler from also firing alongside the
        // WebViewActivity launch.
        strBuilder.removeSpan(span)
    }


}

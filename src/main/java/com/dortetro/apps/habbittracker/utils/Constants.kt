/*
 * Shared constants: preference and storage keys, intent action names, fixed notification and
 * intent ids, weekday bit flags, and time-unit arithmetic. Entries declared const val are
 * compile-time constants inlined where they are used. Plain val entries are ordinary read-only
 * fields of the object.
 */
package com.dortetro.apps.habbittracker.utils

object Constants {
    const val PREFS_KEY = "Prefs"

    const val ALARM_SOUND_TYPE_ALARM = 1
    const val ALARM_SOUND_TYPE_NOTIFICATION = 2

    /**
     * These keys are plain vals, not const, so callers read them from the object at run time.
     */
    val MIGRATED = "MIGRATED"
    val KEY_APP_POPUP_COUNTER = "keyAppPopupCounter"
    val UPDATE_DATA = "UPDATE_DATA"
    val MIGRATE_ALARM_V2 = "MIGRATE_ALARM_V2"
    val KEY_IS_DARK_THEME_SELECTED = "isDarkThemeSelected"
    val IS_NOTIFICATION_ALLOWED = "keyIsStickyNotif"
    val IS_VIBRATION_ALLOWED = "IS_VIBRATION_ALLOWED"
    val IS_RINGTONE_ALLOWED = "IS_RINGTONE_ALLOWED"
    val DEFAULT_RINGTONE = "DEFAULT_RINGTONE"
    val KEY_IS_GUIDE_DONE = "is_guide_done"
    val KEY_PRIVACY_POLICY = "KEY_PRIVACY_POLICY"
    val KEY_IS_PREMIUM = "isPremium"
    val KEY_IS_12 = "KEY_IS_12"
    val APP_OPEN_COUNT = "APP_OPEN_COUNT"

    val REVIEW_SELECTED = "REVIEW_SELECTED"
    val TEMP_REVIEW_SELECTED = "TEMP_REVIEW_SELECTED"

    /**
     * Each weekday flag is a distinct power of two below 128, so a set of days fits in one Int as
     * their OR. Monday and Friday give 1 or 16 = 17, and a day is in the set when the value and
     * its bit is non-zero.
     */
    const val MONDAY_BIT = 1//1 //0b00000001
    const val TUESDAY_BIT = 1 shl 1//2 //0b00000010
    const val WEDNESDAY_BIT = 1 shl 2//4 //0b00000100
    const val THURSDAY_BIT = 1 shl 3//8 //0b00001000
    const val FRIDAY_BIT = 1 shl 4//16 //0b00010000
    const val SATURDAY_BIT = 1 shl 5//32 //0b00100000
    const val SUNDAY_BIT = 1 shl 6//64 //0b01000000
    const val ALARM_ID = "alarm_id"
    const val OPEN_ALARMS_TAB_INTENT_ID = 9996
    const val ALARM_NOTIF_ID = 9998

    const val ACTION_FIRED = "com.dortetro.apps.habittracker.ACTION_FIRED"
    const val ACTION_CANCELED = "com.dortetro.apps.habittracker.ACTION_CANCELED"
    const val SILENT = "silent"


    /**
     * 8 * 60 = 480 minutes, which is eight hours.
     */
    const val DEFAULT_ALARM_MINUTES = 8 * 60

    //tool tips
    const val TOOLTIP_ADD_HABIT_FREE = "TOOLTIP_ADD_HABIT_FREE"
    const val TOOLTIP_ADD_HABIT_PREMIUM = "TOOLTIP_ADD_HABIT_FREE_PREMIUM"
    const val TOOLTIP_HABIT_CARD = "TOOLTIP_HABIT_CARD"
    const val TOOLTIP_HABIT_LIST = "TOOLTIP_HABIT_LIST"
    const val TOOLTIP_STATISTIC = "TOOLTIP_STATISTIC"
    const val TOOLTIP_TODAY_SCREEN = "TOOLTIP_TODAY_SCREEN"


    //alarms time instance
    const val MINUTE_SECONDS = 60
    /**
     * Both factors are 60, giving 3600 seconds, so DAY_SECONDS is 24 * 3600 = 86400.
     */
    const val HOUR_SECONDS = MINUTE_SECONDS * MINUTE_SECONDS
    const val DAY_SECONDS = 24 * HOUR_SECONDS

    const val HOUR_MINUTES = 60
    const val DAY_MINUTES = 24 * HOUR_MINUTES
    const val WEEK_MINUTES = 7 * DAY_MINUTES
    /**
     * Months and years have fixed lengths of 30 and 365 days, which gives 43200 and 525600
     * minutes; varying month lengths and leap days are ignored.
     */
    const val MONTH_MINUTES = 30 * DAY_MINUTES
    const val YEAR_MINUTES = 365 * DAY_MINUTES


    val BASE64_KEY = "YOUR_BASE64_PUBLIC_KEY"
    val INAPP_PRODUCT_ID = "premiumversion"
    val INAPP_TEST_PRODUCT_ID = "android.test.purchased"

    val PREMIUM_BADGE_LIMIT = 40
    val APP_RATING_POPUP_LIMIT = 20

    /**
     * Distinct values, 0 and 1, so a list item's kind can be told apart by comparing against
     * either.
     */
    val TYPE_ITEM = 0
    val TYPE_AD = 1

    const val APP_REVIEW_THRESHOLD = 20

    //keys for storing objects
    val KEY_HABITS_LIST = "habitList"
    val KEY_HABITS_PROG = "habitsProgress"
    val KEY_HABITS_STREAKS = "habitsCurrStreaks"
    val KEY_HABITS_BEST_STREAKS = "habitsBestStreaks"

    val ALLOW_AUTO_RUN = "ALLOW_AUTO_RUN"
    val INFO_BACKGROUND_PERMISSIONS = "INFO_BACKGROUND_PERMISSIONS"
    const val USE_24_HOUR_FORMAT = "use_24_hour_format"
}

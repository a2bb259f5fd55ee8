package com.dortetro.apps.habbittracker.utils

import android.content.Context

// The app's settings, kept in the "Prefs" file
class StoreUserData(context: Context) {
    private val prefs = context.getSharedPreferences(Constants.PREFS_KEY, Context.MODE_PRIVATE)

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun setBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getInt(key: String): Int = prefs.getInt(key, -1)

    fun setInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getString(key: String): String? = prefs.getString(key, null)

    fun setString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun isRingtoneAllowed(): Boolean = getBoolean(Constants.IS_RINGTONE_ALLOWED)

    fun isVibrateAllowed(): Boolean = getBoolean(Constants.IS_VIBRATION_ALLOWED)
}

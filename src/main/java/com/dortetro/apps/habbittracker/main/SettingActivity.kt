package com.dortetro.apps.habbittracker.main

import android.media.RingtoneManager
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.utils.Constants

class SettingActivity : BaseActivity() {

    // Value of each setting when the screen opened, to tell whether one changed
    private val startValues = HashMap<String, Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<Toolbar>(R.id.toolbarSetting).setNavigationOnClickListener { onBackPressed() }

        bindSwitch(R.id.switchDarkTheme, Constants.KEY_IS_DARK_THEME_SELECTED)
        bindSwitch(R.id.switch12Hour, Constants.KEY_IS_12)
        bindSwitch(R.id.switchRingtone, Constants.IS_RINGTONE_ALLOWED)
        bindSwitch(R.id.switchVibration, Constants.IS_VIBRATION_ALLOWED)

        findViewById<Button>(R.id.buttonSettingOk).setOnClickListener { onBackPressed() }
    }

    private fun bindSwitch(id: Int, key: String) {
        val value = storeUserData.getBoolean(key)
        startValues[key] = value
        val switch = findViewById<SwitchCompat>(id)
        switch.isChecked = value
        switch.setOnCheckedChangeListener { _, isChecked ->
            storeUserData.setBoolean(key, isChecked)
            if (key == Constants.IS_RINGTONE_ALLOWED && isChecked) {
                // The alarms read this sound with !!, so it is never stored empty
                val uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM)
                    ?: Settings.System.DEFAULT_ALARM_ALERT_URI
                storeUserData.setString(Constants.DEFAULT_RINGTONE, uri.toString())
            }
        }
    }

    override fun onBackPressed() {
        val changed = startValues.any { storeUserData.getBoolean(it.key) != it.value }
        setResult(if (changed) RESULT_OK else RESULT_CANCELED)
        finish()
    }
}

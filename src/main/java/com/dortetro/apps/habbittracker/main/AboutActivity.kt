package com.dortetro.apps.habbittracker.main

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.utils.Utils

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<Toolbar>(R.id.toolbarAbout).setNavigationOnClickListener { finish() }

        findViewById<TextView>(R.id.tvAboutVersion).text =
            getString(R.string.about_screen_version, Utils.appVersionName)
        Utils.setTextViewHTML(
            this,
            findViewById<TextView>(R.id.tvAboutPrivacy),
            "<a href=\"" + getString(R.string.privacy_link) + "\">" + getString(R.string.privacy_text) + "</a>"
        )
    }
}

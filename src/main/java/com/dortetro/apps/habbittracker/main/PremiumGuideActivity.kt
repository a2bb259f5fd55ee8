package com.dortetro.apps.habbittracker.main

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.dortetro.apps.alarm.R

class PremiumGuideActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_guide)
        findViewById<Toolbar>(R.id.toolbarPremiumGuide).setNavigationOnClickListener { finish() }
    }
}

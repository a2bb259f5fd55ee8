package com.dortetro.apps.habbittracker.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.cardview.widget.CardView
import com.dortetro.apps.alarm.R

class OtherAppsActivity : BaseActivity() {
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_apps)
        cardView1 = findViewById(R.id.cardView1)
        cardView2 = findViewById(R.id.cardView2)
        cardView3 = findViewById(R.id.cardView3)
        cardView4 = findViewById(R.id.cardView4)
        cardView1.setOnClickListener { prepareIntent("com.dortetro.apps.habittracker") }
        // Adding an onClickListener for each buttons
        cardView2.setOnClickListener { prepareIntent("com.dortetro.dev.tomatotimer") }
        cardView3.setOnClickListener { prepareIntent("com.focus.hub") }
        cardView4.setOnClickListener { prepareIntent("com.card.counter") }
    }

    private fun prepareIntent(packageName: String) {
        try {
            // We first open Play Store app directly
            startActivity(rateIntentForUrl("market://details", packageName))
        } catch (e: ActivityNotFoundException) { // We fail to open the Play Store app
            // We open the app page through a regular internet link
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details", packageName))
        }
    }

    /** Build and return an intent with a valid url (either to an external browser or Google Play)  */
    private fun rateIntentForUrl(url: String, packageName: String): Intent {
        val uriFormatted = String.format("%s?id=%s", url, packageName)
        val uri = Uri.parse(uriFormatted)
        val intent = Intent(Intent.ACTION_VIEW, uri) // android.intent.action.VIEW
        val flags: Int
        flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        } else {
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
        }
        intent.addFlags(flags)
        return intent
    }
    lateinit var cardView1:CardView
    lateinit var cardView2:CardView
    lateinit var cardView3:CardView
    lateinit var cardView4:CardView
}

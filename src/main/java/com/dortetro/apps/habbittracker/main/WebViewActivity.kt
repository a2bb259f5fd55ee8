/*
 * Shows the privacy policy page in a WebView and returns whether the user accepted it. Accepting
 * stores the privacy-policy flag and returns RESULT_OK. Declining, the back key and the toolbar up
 * arrow all return RESULT_CANCELED without storing anything.
 */
package com.dortetro.apps.habbittracker.main

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.utils.Constants

class WebViewActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        val mToolbar = findViewById<Toolbar>(R.id.toolbarWebView);
        setSupportActionBar(mToolbar)
        // The subtitle is set to an empty string, so no subtitle text is shown.
        supportActionBar!!.setTitle(getString(R.string.privacy_text))
        supportActionBar!!.setSubtitle("")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)


        // Any exception raised while setting up the WebView is printed and skipped. The agree and
        // disagree buttons are still wired up below.
        try {
            findViewById<WebView>(R.id.webViewPrivacy).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.webViewPrivacy).loadUrl(getString(R.string.privacy_link))
            findViewById<WebView>(R.id.webViewPrivacy).webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // The bar shows only while progress is from 6 to 84 inclusive. For example, 50
                    // shows it, while 3 or 100 hide it.
                    if (newProgress >= 6 && newProgress <= 84)
                        findViewById<ProgressBar>(R.id.progressBarPrivacy).visibility = View.VISIBLE
                    else
                        findViewById<ProgressBar>(R.id.progressBarPrivacy).visibility = View.GONE

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        findViewById<AppCompatTextView>(R.id.disAgreeButton).setOnClickListener { v: View? ->
            setResult(RESULT_CANCELED)
            finish()
        }
        // This is the only path that stores the privacy-policy flag.
        findViewById<AppCompatTextView>(R.id.agreeButton).setOnClickListener { v: View? ->
            storeUserData.setBoolean(Constants.KEY_PRIVACY_POLICY, true)
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Sends the toolbar up arrow through onBackPressed, so it also cancels.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        finish()
    }

}

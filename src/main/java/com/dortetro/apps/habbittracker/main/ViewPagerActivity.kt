/*
 * Runs a three-page swipeable guide and records that the guide has been seen. MyAdapter supplies
 * one fragment per page, and the page-change listener in onCreate restyles the status bar, arrow
 * buttons and indicator dots for whichever page becomes active. The arrow buttons move the pager
 * through setPage. The done button and the back key both store the guide-done flag, return
 * RESULT_OK and close the screen. A result for request code 1001 is passed on to this screen's own
 * caller.
 */
package com.dortetro.apps.habbittracker.main

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.fragments.FragmentGuide1
import com.dortetro.apps.habbittracker.fragments.FragmentGuide2
import com.dortetro.apps.habbittracker.fragments.FragmentGuide3
import com.dortetro.apps.habbittracker.utils.Constants

/**
 * Hosts the guide pages. Its button and dot views are looked up in onCreate and captured by the
 * listeners, so they are not kept as fields.
 */
class ViewPagerActivity : BaseActivity() {
    /**
     * The [androidx.viewpager.widget.PagerAdapter] that will provide
     * fragments for each of the sections. We use a
     * [FragmentPagerAdapter] derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * [androidx.fragment.app.FragmentStatePagerAdapter].
     */
    lateinit var myAdapter: MyAdapter

    /**
     * The [ViewPager] that will host the section contents.
     */
    internal var mPager: ViewPager? = null

    /**
     * Order matters here: the layout must be set before any findViewById call, and mPager must be
     * assigned before the listeners that read it with !! can run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_view_pager)

        val backBtn = findViewById<ImageButton>(R.id.back_arrow_btn)
        val fwdBtn = findViewById<ImageButton>(R.id.forward_arrow_btn)
        val doneBtn = findViewById<ImageButton>(R.id.check_btn)
        val dot1 = findViewById<CardView>(R.id.dot_1)
        val dot2 = findViewById<CardView>(R.id.dot_2)
        val dot3 = findViewById<CardView>(R.id.dot_3)

        // Create an adapter that knows which fragment should be shown on each page
        myAdapter = MyAdapter(supportFragmentManager)

        // Set the adapter onto the view pager
        mPager = findViewById<ViewPager>(R.id.view_pager)
        // The adapter is attached before the listener is added, so setting it does not run the
        // page styling.
        mPager!!.adapter = myAdapter

        // When changing pages, update the status bar color, the navigation buttons
        // and the page indicator dots for the page that is currently active
        mPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Each branch only touches the views it needs, so some state carries over between
            // pages. Going from page 2 to page 1 hides done and shows forward. Going on to page 0
            // then hides back, and forward stays visible from page 1.
            override fun onPageSelected(position: Int) {

                // This flag is needed for the statusBarColor changes below to be drawn. It is
                // added again on every page change, which has no further effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)


                when (position) {
                    0 -> {
                        // statusBarColor exists only from Lollipop on, so older devices keep their
                        // default status bar.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.statusBarColor = resources.getColor(R.color.guide_dark_1)
                        }
                        backBtn.background =
                            resources.getDrawable(R.drawable.circular_indicator_btn_blue)
                        fwdBtn.background =
                            resources.getDrawable(R.drawable.circular_indicator_btn_blue)
                        backBtn.visibility = View.GONE
                        // The active page's dot is white, and the other two take that page's dark
                        // colour.
                        dot1.setCardBackgroundColor(resources.getColor(R.color.white))
                        dot2.setCardBackgroundColor(resources.getColor(R.color.guide_dark_1))
                        dot3.setCardBackgroundColor(resources.getColor(R.color.guide_dark_1))
                    }
                    1 -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.statusBarColor = resources.getColor(R.color.guide_dark_2)
                        }
                        backBtn.background =
                            resources.getDrawable(R.drawable.circular_indicator_btn_yellow)
                        fwdBtn.background =
                            resources.getDrawable(R.drawable.circular_indicator_btn_yellow)
                        backBtn.visibility = View.VISIBLE
                        doneBtn.visibility = View.GONE
                        fwdBtn.visibility = View.VISIBLE
                        dot1.setCardBackgroundColor(resources.getColor(R.color.guide_dark_2))
                        dot2.setCardBackgroundColor(resources.getColor(R.color.white))
                        dot3.setCardBackgroundColor(resources.getColor(R.color.guide_dark_2))
                    }
                    2 -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.statusBarColor = resources.getColor(R.color.guide_dark_3)
                        }
                        backBtn.background =
                            resources.getDrawable(R.drawable.circular_indicator_btn)
                        fwdBtn.background =
                            resources.getDrawable(R.drawable.circular_indicator_btn)
                        // The last page swaps the forward arrow for the done button, because there
                        // is no page after it.
                        doneBtn.visibility = View.VISIBLE
                        fwdBtn.visibility = View.GONE
                        dot1.setCardBackgroundColor(resources.getColor(R.color.guide_dark_3))
                        dot2.setCardBackgroundColor(resources.getColor(R.color.guide_dark_3))
                        dot3.setCardBackgroundColor(resources.getColor(R.color.white))
                    }

                }

            }

            override fun onPageScrollStateChanged(state: Int) {}
        })


        // Back is hidden on page 0, so this is normally only used from page 1 or 2, going to the
        // page before.
        backBtn.setOnClickListener {
            // Set page
            setPage(mPager!!.currentItem - 1)
        }
        fwdBtn.setOnClickListener {
            // Set page
            setPage(mPager!!.currentItem + 1)
        }
        // Finishing here takes the same steps as onBackPressed.
        doneBtn.setOnClickListener {
            storeUserData.setBoolean(Constants.KEY_IS_GUIDE_DONE, true)
            setResult(RESULT_OK)
            finish()
        }

        // The guide-done flag is stored as soon as the screen is created, before any page is
        // viewed or the done button is pressed.
        storeUserData.setBoolean(Constants.KEY_IS_GUIDE_DONE, true)
    }

    //Override onActivityResult listener
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1001 is handled. Its result code is passed unchanged to this screen's
        // caller, and then this screen closes.
        when (requestCode) {
            1001 -> {
                setResult(resultCode)
                finish()
            }

        }

    }

    /**
     * Moves the pager with a smooth scroll. onPageSelected then restyles the controls for the new
     * page.
     */
    fun setPage(currentItem: Int) {
        mPager?.setCurrentItem(currentItem, true)

    }

    /**
     * Creates a fresh guide fragment for each index the pager asks for.
     */
    class MyAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager) {
        /**
         * With getCount at 3, only indices 0 to 2 are requested. Any other index falls back to the
         * first guide.
         */
        override fun getItem(i: Int): Fragment {
            when (i) {
                0 -> {
                    return FragmentGuide1.init()
                }
                1 -> {
                    return FragmentGuide2.init()
                }
                2 -> {
                    return FragmentGuide3.init()
                }
                else -> return FragmentGuide1.init()
            }
        }

        /**
         * This must match the three pages handled in onPageSelected and the three indicator dots.
         */
        override fun getCount(): Int {
            return 3
        }
    }


    /**
     * Leaving with the back key counts as completing the guide. It stores the flag and reports
     * RESULT_OK, the same as the done button.
     */
    override fun onBackPressed() {
        storeUserData.setBoolean(Constants.KEY_IS_GUIDE_DONE, true)
        setResult(RESULT_OK)
        finish()
    }

}

package com.dortetro.apps.habbittracker.main

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.pojos.MonthItem
import com.dortetro.apps.habbittracker.utils.Utils
import com.reactiveandroid.query.Select

class StatisticActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistic)
        findViewById<Toolbar>(R.id.toolbarStatistic).setNavigationOnClickListener { finish() }

        val item = intent.getSerializableExtra("item") as HabitItem

        findViewById<TextView>(R.id.tvStatisticTitle).text = item.title
        findViewById<TextView>(R.id.tvStatisticProgress).text =
            getString(R.string.statistic_screen_progress, Utils.calculateProgress(item))
        findViewById<TextView>(R.id.tvStatisticDone).text =
            getString(R.string.statistic_screen_done, item.progress, item.target)
        findViewById<TextView>(R.id.tvStatisticStreak).text =
            getString(R.string.statistic_screen_streak, item.streaks)
        findViewById<TextView>(R.id.tvStatisticBestStreak).text =
            getString(R.string.statistic_screen_best_streak, item.bestStreaks)

        // Days done are stored as "dd_MM_yyyy"; list them oldest first as dd/MM/yyyy
        val days = Select.from(MonthItem::class.java)
            .where("itemId='${item.id}'")
            .fetch()
        findViewById<TextView>(R.id.tvStatisticDays).text =
            if (days.isEmpty()) {
                getString(R.string.statistic_screen_no_days)
            } else {
                days.sortedBy { it.date.split("_").reversed().joinToString("") }
                    .joinToString("\n") { it.date.replace("_", "/") }
            }
    }
}

package kotlinx.android.synthetic.main.fragment_today.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortetro.apps.alarm.R
import com.github.sundeepk.compactcalendarview.CompactCalendarView

// Views of fragment_today looked up by id, as TodayFragment reads them
val View.textViewCalendarMonthYear: TextView
    get() = findViewById(R.id.textViewCalendarMonthYear)

val View.compact_calendar_view: CompactCalendarView
    get() = findViewById(R.id.compact_calendar_view)

val View.ll_no_data: LinearLayout
    get() = findViewById(R.id.ll_no_data)

val View.recyclerViewToday: RecyclerView
    get() = findViewById(R.id.recyclerViewToday)

val View.layoutProgressBar: View
    get() = findViewById(R.id.layoutProgressBar)

/*
 * On click, fades cardView_review_1 to transparent over one second. It hands hiding and row
 * removal to FirstReviewDismissEndListener when the fade ends.
 */
package com.dortetro.apps.habbittracker.adapters

import android.view.View

import androidx.cardview.widget.CardView

import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.gesturerecycler.GestureViewHolder
import com.dortetro.apps.habbittracker.pojos.HabitItem

class FirstReviewNoClickListener(private val reviewViewHolder:GestureViewHolder<HabitItem>,private val adapter: TestAdapter,private val position:Int):View.OnClickListener{
    override fun onClick(v: View?) {
        reviewViewHolder.itemView.findViewById<CardView>(R.id.cardView_review_1).animate().apply {
            this.duration = 1000L
            this.alpha(0f)
            // The position captured here is acted on only when the fade finishes, one second
            // later.
            this.setListener(FirstReviewDismissEndListener(reviewViewHolder,adapter,position))
            this.start()
        }
    }

}

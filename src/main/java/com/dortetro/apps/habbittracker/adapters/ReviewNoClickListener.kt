/*
 * On click, cross-fades two cards, each over one second: cardView_review goes to alpha 0 and
 * cardView_review_2 goes to alpha 1. SecondReviewFadeOutListener sets the old card to GONE when
 * its fade ends.
 */
package com.dortetro.apps.habbittracker.adapters

import android.view.View

import androidx.cardview.widget.CardView

import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.gesturerecycler.GestureViewHolder
import com.dortetro.apps.habbittracker.pojos.HabitItem

class ReviewNoClickListener(private val reviewViewHolder: GestureViewHolder<HabitItem>):View.OnClickListener{
    override fun onClick(v: View?) {
        reviewViewHolder.itemView.findViewById<CardView>(R.id.cardView_review).animate().apply {
            this.duration = 1000L
            this.alpha(0f)
            this.setListener(SecondReviewFadeOutListener(reviewViewHolder))
            this.start()
        }
        // Alpha is set to 0 before the card is made visible, so it never shows at full opacity for
        // a frame before its fade-in starts. No end listener is needed, because the card just
        // stays visible.
        reviewViewHolder.itemView.findViewById<CardView>(R.id.cardView_review_2).alpha = 0f
        reviewViewHolder.itemView.findViewById<CardView>(R.id.cardView_review_2).visibility = View.VISIBLE
        reviewViewHolder.itemView.findViewById<CardView>(R.id.cardView_review_2).animate().apply {
            this.duration = 1000L
            this.alpha(1f)
            this.start()
        }
    }

}

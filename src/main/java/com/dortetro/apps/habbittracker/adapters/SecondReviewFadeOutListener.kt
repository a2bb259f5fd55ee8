/*
 * Sets cardView_review to GONE once its fade-out ends. ReviewNoClickListener attaches it while
 * cardView_review_2 fades in over the same second.
 */
package com.dortetro.apps.habbittracker.adapters

import android.animation.Animator
import android.view.View

import androidx.cardview.widget.CardView

import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.gesturerecycler.GestureViewHolder
import com.dortetro.apps.habbittracker.pojos.HabitItem

class SecondReviewFadeOutListener(private val reviewViewHolder:GestureViewHolder<HabitItem>):Animator.AnimatorListener{
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // GONE releases the card's layout space and stops it taking touches, which alpha 0 alone
        // does not.
        reviewViewHolder.itemView.findViewById<CardView>(R.id.cardView_review).visibility = View.GONE

    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }

}

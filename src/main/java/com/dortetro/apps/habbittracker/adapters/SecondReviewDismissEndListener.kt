/*
 * Completes removal after the cardView_review_2 fade-out. It hides that card and the surrounding
 * frame_review, then sets TEMP_REVIEW_SELECTED to true in stored user data. Finally it drops the
 * review row from habitList and sends the matching removal notice to the adapter.
 * SecondReviewNoClickListener attaches it.
 */
package com.dortetro.apps.habbittracker.adapters

import android.animation.Animator
import android.view.View
import android.widget.FrameLayout

import androidx.cardview.widget.CardView

import com.dortetro.apps.alarm.R
import com.dortetro.apps.habbittracker.gesturerecycler.GestureViewHolder
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.Constants

class SecondReviewDismissEndListener(private val reviewViewHolder:GestureViewHolder<HabitItem>,private val adapter: TestAdapter,private val position:Int):Animator.AnimatorListener{
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        reviewViewHolder.itemView.findViewById<CardView>(R.id.cardView_review_2).visibility = View.GONE
        reviewViewHolder.itemView.findViewById<FrameLayout>(R.id.frame_review).visibility = View.GONE
        adapter.storeUserData.setBoolean(Constants.TEMP_REVIEW_SELECTED,true)
        // Uses the position captured when the click listener was built, one second before this
        // runs.
        adapter.habitList.removeAt(position)
        adapter.notifyItemRemoved(position)
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }

}

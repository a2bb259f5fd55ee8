/*
 * Applies each frame's animated value from the held animator as the view's background color; that
 * animator must produce Int values.
 */
package com.dortetro.apps.habbittracker.adapters

import android.animation.ValueAnimator
import android.view.View

internal class BackgroundColorUpdateListener(private val view:View, private val valueAnimator:ValueAnimator):ValueAnimator.AnimatorUpdateListener{
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        // Reads the held animator, not the callback argument.
        view.setBackgroundColor(valueAnimator.animatedValue as Int)
    }

}

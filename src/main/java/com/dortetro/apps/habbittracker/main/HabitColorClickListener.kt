/*
 * Handles taps on four color swatches in a habit dialog, showing which one is picked and recording
 * its color. Each click first resets every swatch to its plain drawable. The matched swatch then
 * gets its selected drawable and the larger size, and the other three get the normal size. The
 * chosen hex string is written to the activity's selectedColor, and the save listener reads it
 * from there as the habit's card color.
 */
package com.dortetro.apps.habbittracker.main

import android.view.View
import androidx.core.content.ContextCompat
import com.dortetro.apps.alarm.R

/**
 * mView is the dialog content that holds all four swatches. pxSelected and px are the pixel sizes
 * for the picked and unpicked swatch, and each is applied to both width and height.
 */
internal class HabitColorClickListener(
    private val mView: View,
    private val activity: MainActivity,
    private val pxSelected: Int,
    private val px: Int
) : View.OnClickListener {

    /**
     * Resetting all four backgrounds before the switch means at most one swatch shows a selected
     * drawable, so whichever swatch was picked before loses its highlight.
     */
    override fun onClick(view: View) {
        mView.findViewById<View>(R.id.color1)
            .setBackground(
                ContextCompat.getDrawable(
                    activity.activity,
                    R.drawable.icon_1
                )
            )
        mView.findViewById<View>(R.id.color2)
            .setBackground(
                ContextCompat.getDrawable(
                    activity.activity,
                    R.drawable.icon_2
                )
            )
        mView.findViewById<View>(R.id.color3)
            .setBackground(
                ContextCompat.getDrawable(
                    activity.activity,
                    R.drawable.icon_3
                )
            )
        mView.findViewById<View>(R.id.color4)
            .setBackground(
                ContextCompat.getDrawable(
                    activity.activity,
                    R.drawable.icon_4
                )
            )

        // The clicked view's id picks the branch. An id that is none of the four leaves every
        // swatch plain, keeps the sizes from the last pick and leaves selectedColor unchanged.
        when (view.getId()) {
            R.id.color1 -> {
                mView.findViewById<View>(R.id.color1)
                    .setBackground(
                        ContextCompat.getDrawable(
                            activity.activity,
                            R.drawable.icon_1_selected
                        )
                    )
                // Every branch sets the size of all four swatches, not just the new one, so a
                // swatch enlarged by an earlier pick shrinks back to px.
                mView.findViewById<View>(R.id.color1).getLayoutParams().width = pxSelected
                mView.findViewById<View>(R.id.color1).getLayoutParams().height = pxSelected
                mView.findViewById<View>(R.id.color2).getLayoutParams().width = px
                mView.findViewById<View>(R.id.color2).getLayoutParams().height = px
                mView.findViewById<View>(R.id.color3).getLayoutParams().width = px
                mView.findViewById<View>(R.id.color3).getLayoutParams().height = px
                mView.findViewById<View>(R.id.color4).getLayoutParams().width = px
                mView.findViewById<View>(R.id.color4).getLayoutParams().height = px
                // Stored as a hex string with a leading hash. The save listener copies this value
                // into the habit's card color unchanged.
                activity.selectedColor = "#6cbad3"
            }

            R.id.color2 -> {
                mView.findViewById<View>(R.id.color2)
                    .setBackground(
                        ContextCompat.getDrawable(
                            activity.activity,
                            R.drawable.icon_2_selected
                        )
                    )
                mView.findViewById<View>(R.id.color1).getLayoutParams().width = px
                mView.findViewById<View>(R.id.color1).getLayoutParams().height = px
                mView.findViewById<View>(R.id.color2).getLayoutParams().width = pxSelected
                mView.findViewById<View>(R.id.color2).getLayoutParams().height = pxSelected
                mView.findViewById<View>(R.id.color3).getLayoutParams().width = px
                mView.findViewById<View>(R.id.color3).getLayoutParams().height = px
                mView.findViewById<View>(R.id.color4).getLayoutParams().width = px
                mView.findViewById<View>(R.id.color4).getLayoutParams().height = px
                activity.selectedColor = "#ffc001"
            }

            R.id.color3 -> {
                mView.findViewById<View>(R.id.color3)
                    .setBackground(
                        ContextCompat.getDrawable(
                            activity.activity,
                            R.drawable.icon_3_selected
                        )
                    )
                mView.findViewById<View>(R.id.color1).getLayoutParams().width = px
                mView.findViewById<View>(R.id.color1).getLayoutParams().height = px
                mView.findViewById<View>(R.id.color2).getLayoutParams().width = px
                mView.findViewById<View>(R.id.color2).getLayoutParams().height = px
                mView.findViewById<View>(R.id.color3).getLayoutParams().width = pxSelected
                mView.findViewById<View>(R.id.color3).getLayoutParams().height = pxSelected
                mView.findViewById<View>(R.id.color4).getLayoutParams().width = px
                mView.findViewById<View>(R.id.color4).getLayoutParams().height = px
                activity.selectedColor = "#f76047"
            }

            R.id.color4 -> {
                mView.findViewById<View>(R.id.color4)
                    .setBackground(
                        ContextCompat.getDrawable(
                            activity.activity,
                            R.drawable.icon_4_selected
                        )
                    )
                mView.findViewById<View>(R.id.color1).getLayoutParams().width = px
                mView.findViewById<View>(R.id.color1).getLayoutParams().height = px
                mView.findViewById<View>(R.id.color2).getLayoutParams().width = px
                mView.findViewById<View>(R.id.color2).getLayoutParams().height = px
                mView.findViewById<View>(R.id.color3).getLayoutParams().width = px
                mView.findViewById<View>(R.id.color3).getLayoutParams().height = px
                mView.findViewById<View>(R.id.color4).getLayoutParams().width = pxSelected
                mView.findViewById<View>(R.id.color4).getLayoutParams().height = pxSelected
                // The fourth swatch stores the same white value that the save listener falls back
                // to when no color was picked, so choosing it and choosing nothing save the same
                // color.
                activity.selectedColor = "#FFFFFF"
            }
            else -> {
            }
        }
    }
}

/*
 * Closes the given dialog when its view is clicked, with no other effect.
 */
package com.dortetro.apps.habbittracker.main

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class CancelHabitClickListener(
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}

package com.dortetro.apps.habbittracker.views.tagview

import android.content.Context
import android.util.TypedValue

object Utils {

    fun dp2px(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )
    }
}

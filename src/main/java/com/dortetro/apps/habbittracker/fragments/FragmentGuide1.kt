/*
 * Inflates the fragment_guide1 layout and adds no behavior of its own. The companion init method
 * is the factory for new instances.
 */
package com.dortetro.apps.habbittracker.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.dortetro.apps.alarm.R

class FragmentGuide1 : Fragment() {
    internal var forwardBtn: ImageButton? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_guide1, container, false)
    }

    companion object {

        /**
         * Returns a fresh instance that carries no arguments.
         */
        fun init(): FragmentGuide1 {
            return FragmentGuide1()
        }
    }
}

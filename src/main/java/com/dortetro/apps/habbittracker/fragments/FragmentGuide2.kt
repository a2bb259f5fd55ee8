/*
 * Inflates the fragment_guide2 layout and adds no behavior of its own. The companion init method
 * is the factory. The button fields and fragVal are only declared here.
 */
package com.dortetro.apps.habbittracker.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.dortetro.apps.alarm.R

class FragmentGuide2 : Fragment() {
    internal var backWardBtn: ImageButton? = null
    internal var forwardBtn: ImageButton? = null
    internal var fragVal: Int = 0
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_guide2, container, false)
    }

    companion object {

        /**
         * Returns a fresh instance that carries no arguments.
         */
        fun init(): FragmentGuide2 {
            return FragmentGuide2()
        }
    }
}

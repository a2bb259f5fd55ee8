/*
 * Base for the app's fragments. It registers itself with AlarmApplication as a listener from
 * onCreate until onDestroy. In onViewCreated it captures the host activity and builds a
 * StoreUserData for it. Subclasses must call super.onViewCreated before using hostActivity or
 * storeUserData, which are lateinit.
 */
package com.dortetro.apps.habbittracker.fragments

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dortetro.apps.alarm.configuration.AlarmApplication
import com.dortetro.apps.habbittracker.utils.StoreUserData

open class BaseFragment : Fragment(), AlarmApplication.AlarmioListener {
    lateinit var hostActivity: Activity
    var alarmApplication: AlarmApplication? = null
    lateinit var storeUserData: StoreUserData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        alarmApplication = requireContext().applicationContext as AlarmApplication
        alarmApplication?.addListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity = requireActivity()
        storeUserData = StoreUserData(hostActivity)
    }

    override fun onDestroy() {
        alarmApplication?.removeListener(this)
        alarmApplication = null
        super.onDestroy()
    }

    /**
     * Empty by default, so subclasses override it to react when the alarms change.
     */
    override fun onAlarmsChanged() {

    }
}

package com.dortetro.apps.habbittracker.main

import com.dortetro.apps.alarm.configuration.AlarmApplication
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.StoreUserData

internal object MainActivityOnBillingInitializedClosure : Runnable {
    override fun run() {
        StoreUserData(AlarmApplication.getInstance()).setBoolean(Constants.KEY_IS_PREMIUM, true)
    }
}

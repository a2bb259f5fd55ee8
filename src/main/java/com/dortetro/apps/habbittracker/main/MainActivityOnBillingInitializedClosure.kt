package com.dortetro.apps.habbittracker.main

internal object MainActivityOnBillingInitializedClosure : Runnable {
    override fun run() {
    }
}

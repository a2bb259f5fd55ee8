package com.dortetro.apps.habbittracker.main

internal class MainActivityOnCreateClosure1x1(private val activity:MainActivity):Runnable{
    override fun run() {
        activity.showHabitListTargetView()
    }

}

package com.dortetro.apps.habbittracker.main

/**
 * Wraps showHabitListTargetView as a Runnable so it can be posted to run later instead of being
 * called inline.
 */
internal class HabitListTargetViewTask(private val activity:MainActivity):Runnable{
    override fun run() {
        activity.showHabitListTargetView()
    }

}

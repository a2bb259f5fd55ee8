/*
 * One shared instance receives tag-delete callbacks and does nothing with the position or tag it
 * is given.
 */
package com.dortetro.apps.habbittracker.main

import com.dortetro.apps.habbittracker.views.tagview1.OnTagDeleteListener
import com.dortetro.apps.habbittracker.views.tagview1.Tag

internal object DateTagDeleteListener : OnTagDeleteListener {
    override fun onTagDeleted(position: Int, tag: Tag) {
    }
}

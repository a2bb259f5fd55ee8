package com.dortetro.apps.habbittracker.views.tagview1

interface OnTagDeleteListener {
    fun onTagDeleted(position: Int, tag: Tag)
}

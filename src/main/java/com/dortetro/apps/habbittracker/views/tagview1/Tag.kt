package com.dortetro.apps.habbittracker.views.tagview1

class Tag(var text: String) {
    var tagTextSize: Float = 14f
    var isDeletable: Boolean = false
}

/*
 * Two constants, START and STOP, naming the actions this enum represents.
 */
package com.dortetro.apps.habbittracker.enums

enum class Actions {
    START, STOP
}

package com.dortetro.apps.alarm.util

class Optional<T>(private val value: T) {
    fun get(): T = value

    companion object {
        fun <T> of(value: T): Optional<T> = Optional(value)
    }
}

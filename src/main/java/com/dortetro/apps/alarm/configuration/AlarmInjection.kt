@file:JvmName("AlarmInjection")

package com.dortetro.apps.alarm.configuration

import android.content.Context
import com.dortetro.apps.alarm.interfaces.IAlarmsManager
import com.dortetro.apps.alarm.model.AlarmsManager
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import org.koin.dsl.module

fun startAlarmKoin(context: Context) {
    startKoin {
        modules(module {
            single<IAlarmsManager> { AlarmsManager(context) }
        })
    }
}

fun <T : Any> globalInject(clazz: Class<T>): Lazy<T> = lazy { KoinContextHandler.get().get<T>(clazz.kotlin) }

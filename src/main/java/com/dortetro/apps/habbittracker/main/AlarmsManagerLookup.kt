package com.dortetro.apps.habbittracker.main

import com.dortetro.apps.alarm.interfaces.IAlarmsManager
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves IAlarmsManager from Koin's root scope on each call, with the given qualifier and
 * parameters; nothing is cached here.
 */
class AlarmsManagerLookup (
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<IAlarmsManager> {
    override fun invoke(): IAlarmsManager {
        // Koin must have been started before the first call.
        val koin = KoinContextHandler.get()
        return koin._scopeRegistry.rootScope.get<IAlarmsManager>(IAlarmsManager::class, qualifier, parameters)
    }

}

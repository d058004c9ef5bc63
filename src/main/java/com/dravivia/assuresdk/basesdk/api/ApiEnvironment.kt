/*
 * Named API environments whose hostUrl is a host prefix: empty for production, otherwise the name
 * plus a dot, e.g. "demo.".
 */
package com.dravivia.assuresdk.basesdk.api

class ApiEnvironment(val name: String) {

    companion object EvidentEnvironments {
        val production = ApiEnvironment("production")
        val demo = ApiEnvironment("demo")
    }

    val hostUrl: String by lazy {
        when (name) {
            production.name -> ""
            else -> "$name."
        }
    }
}

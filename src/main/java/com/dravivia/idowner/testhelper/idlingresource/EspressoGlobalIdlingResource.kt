/*
 * Exposes one shared, replaceable counting idling resource named GLOBAL for Espresso test
 * synchronisation.
 */
package com.dravivia.idowner.testhelper.idlingresource

import androidx.test.espresso.idling.CountingIdlingResource

object EspressoGlobalIdlingResource {

    private const val RESOURCE = "GLOBAL"

    @JvmStatic var countingIdlingResource = CountingIdlingResource(RESOURCE)
}

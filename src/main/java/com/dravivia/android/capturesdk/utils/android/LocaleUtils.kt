/*
 * Returns the first locale of the resource configuration, using the locale list on API 24 and
 * later and the single locale field before that.
 */
package com.dravivia.android.capturesdk.utils.android

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

internal fun Context.getCurrentLocale(): Locale {
    val configuration: Configuration = this.resources.configuration
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        configuration.locales.get(0)
    } else {
        configuration.locale
    }
}

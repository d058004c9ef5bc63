/*
 * Builds a view intent for the store page of whatever package name the app runs under.
 */
package com.dravivia.idowner.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

class IntentUtils {
    companion object {
        fun getPlayStoreAppPageIntent(context: Context): Intent {
            return Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName))
        }
    }
}

/*
 * Deletes the EidCaptureSdk directory under the app's internal files directory, with all its
 * contents.
 */
@file:JvmName("CaptureSdkRootActivityKt")

package com.dravivia.android.capturesdk

import android.content.Context

import java.io.File

fun clearEidCaptureFiles(applicationContext: Context) {
    val captureDirPath: File = File(applicationContext.filesDir, "EidCaptureSdk")
    captureDirPath.deleteRecursively()
}

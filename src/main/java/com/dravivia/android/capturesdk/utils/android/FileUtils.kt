/*
 * Returns a file in the EidCaptureSdk folder under filesDir, creating the folder if needed and
 * deleting any file already at that name.
 */
package com.dravivia.android.capturesdk.utils.android

import android.content.Context
import java.io.File

internal fun getImageFile(context: Context, fileNameOrPath: String?): File {
    val sdkFolder = File(context.filesDir, "EidCaptureSdk")
    if (!sdkFolder.exists()) {
        sdkFolder.mkdir()
    }

    // Only the text after the last slash is kept, so "a/b.jpg" gives "b.jpg"; a null name becomes
    // a millisecond timestamp.
    val fileNameAppendix = fileNameOrPath?.let { it.substring(it.lastIndexOf("/") + 1) }
        ?: "${System.currentTimeMillis()}.file"

    val targetFile = File(sdkFolder, fileNameAppendix)
    if (targetFile.exists()) {
        targetFile.delete()
    }
    return targetFile
}

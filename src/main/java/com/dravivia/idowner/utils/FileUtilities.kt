/*
 * Static file helpers: copying a fixed set of EXIF tags between two images, overwriting one file
 * with another, and deleting a single file or a whole directory tree. Each helper stands alone and
 * shares nothing but the log tag.
 */
package com.dravivia.idowner.utils

import android.media.ExifInterface
import android.util.Log
import java.io.File

class FileUtilities {
    companion object {
        private const val TAG = "FileUtilities"
        /**
         * Returns at once if either path is null. Tags missing from the source are skipped, so the
         * destination keeps its own value for them, and nothing reaches disk until saveAttributes
         * rewrites the destination file.
         */
        fun copyExif(originalPath: String?, newPath: String?) {
            if (originalPath == null || newPath == null) {
                return
            }
            val attributes = arrayOf(
                ExifInterface.TAG_EXPOSURE_TIME,
                ExifInterface.TAG_FLASH,
                ExifInterface.TAG_FOCAL_LENGTH,
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.TAG_WHITE_BALANCE
            )
            val originalExif =
                ExifInterface(originalPath)
            val newExif = ExifInterface(newPath)
            for (i in attributes.indices) {
                val value =
                    originalExif.getAttribute(attributes[i])
                if (value != null) newExif.setAttribute(
                    attributes[i],
                    value
                )
            }
            newExif.saveAttributes()
        }

        fun copy(src: File, dest: File) {
            if(!dest.exists()) dest.createNewFile();
            // The overwrite flag is required: without it copyTo refuses a target that already
            // exists, and the line above has just made sure it does.
            src.copyTo(dest, true)
        }


        /**
         * Directories are removed with their whole tree and plain files with a single delete; the
         * result is false if any part could not be removed.
         */
        fun deleteDirectoryAndItsContents(rootDir: File): Boolean {
            return if (rootDir.isDirectory) {
                Log.d(TAG, "Directory Name: " + rootDir.name)
                rootDir.deleteRecursively()
            } else {
                rootDir.delete()
            }
        }
    }
}

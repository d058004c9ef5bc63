/*
 * Carries the file paths of the captured front and back images through an Android Parcel; either
 * path may be null.
 */
package com.dravivia.android.capturesdk.model

import android.os.Parcel
import android.os.Parcelable

class EidResultImageFilePaths(internal var frontImageFilePath: String? = null, internal var backImageFilePath: String? = null) : Parcelable {

    /**
     * Reads the front path and then the back path, matching the write order in writeToParcel.
     * Reading them in the other order would swap the two paths.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(frontImageFilePath)
        parcel.writeString(backImageFilePath)
    }

    /**
     * The properties are internal var, so these getters are how code outside the module reads
     * them.
     */
    fun getFrontImageFilePath(): String? {
        return frontImageFilePath
    }

    fun getBackImageFilePath(): String? {
        return backImageFilePath
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EidResultImageFilePaths> {
        override fun createFromParcel(parcel: Parcel): EidResultImageFilePaths {
            return EidResultImageFilePaths(parcel)
        }

        override fun newArray(size: Int): Array<EidResultImageFilePaths?> {
            return arrayOfNulls(size)
        }
    }
}

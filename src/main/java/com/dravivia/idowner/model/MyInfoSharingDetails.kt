package com.dravivia.idowner.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Date

/**
 * Basic model pairing the relying party MyInfo data was shared with
 * and the date of that share.
 *
 *
 * @property rpInfo RPInfo?
 * @property shareDate Date
 * @constructor
 */
data class MyInfoSharingDetails(val rpInfo: RPInfo?, val shareDate: Date) : Parcelable {

    /**
     * Provide write capabilities
     *
     * @param parcel Parcel
     * @param flags Int
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(rpInfo, flags)
        parcel.writeLong(shareDate.time)
    }

    /**
     * Required method
     *
     * @return Int
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Secondary constructor based on parcel data
     *
     * @param parcel Parcel
     * @constructor
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<RPInfo>(RPInfo::class.java.classLoader),
        Date(parcel.readLong())
    )

    /**
     * Constructor-like companion object
     */
    companion object CREATOR : Parcelable.Creator<MyInfoSharingDetails> {
        override fun createFromParcel(parcel: Parcel): MyInfoSharingDetails {
            return MyInfoSharingDetails(parcel)
        }

        override fun newArray(size: Int): Array<MyInfoSharingDetails?> {
            return arrayOfNulls(size)
        }
    }
}

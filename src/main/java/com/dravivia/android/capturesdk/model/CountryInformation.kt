/*
 * Holds a country code, its display name and a flag drawable resource id, and carries them through
 * an Android Parcel in the order code, name, flag.
 */
package com.dravivia.android.capturesdk.model

import android.os.Parcel
import android.os.Parcelable

import com.dravivia.assuresdk.basesdk.EvidentError

class CountryInformation : Parcelable {
    var name: String?
    val code: String
    var flag = 0

    private constructor(`in`: Parcel) {
        // Reads in the same order that writeToParcel writes. A missing code throws
        // EvidentError.ParameterError rather than leaving code null, while name may stay null.
        code = `in`.readString() ?: throw EvidentError.ParameterError("Country Code cannot be null")
        name = `in`.readString()
        flag = `in`.readInt()
    }

    constructor(code: String, name: String?, flag: Int) {
        this.code = code
        this.name = name
        this.flag = flag
    }

    override fun toString(): String {
        return "Code:$code\nName:$name\nflag:$flag\n"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(name)
        dest.writeInt(flag)
    }

    /**
     * Named CREATOR so the Parcelable machinery finds it to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CountryInformation> {
        override fun createFromParcel(parcel: Parcel) = CountryInformation(parcel)

        override fun newArray(size: Int): Array<CountryInformation?> = arrayOfNulls(size)
    }
}

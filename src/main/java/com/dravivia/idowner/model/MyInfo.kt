/*
 * Holds one attribute's type, value, label, category, header flag and optional sharing details,
 * and moves them through Android Parcels. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them.
 */
package com.dravivia.idowner.model

import android.os.Parcel
import android.os.Parcelable

data class MyInfo(
    val attributeType: String?,
    val attributeValue: String?,
    val attributeTypeLabel: String?,
    val attributeCategory: AttributeCategory,
    val isHeader: Boolean = false,
    val sharingDetails: ArrayList<MyInfoSharingDetails>? = null,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        AttributeCategory.values()[parcel.readInt()],
        parcel.readByte() != 0.toByte(),
        ArrayList<MyInfoSharingDetails>().apply { parcel.readList(this, MyInfoSharingDetails::class.java.classLoader) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(attributeType)
        parcel.writeString(attributeValue)
        parcel.writeString(attributeTypeLabel)
        parcel.writeInt(attributeCategory.ordinal)
        parcel.writeByte(if (isHeader) 1 else 0)
        parcel.writeList(sharingDetails)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MyInfo> {
        override fun createFromParcel(parcel: Parcel): MyInfo {
            return MyInfo(parcel)
        }

        override fun newArray(size: Int): Array<MyInfo?> {
            return arrayOfNulls(size)
        }
    }
}

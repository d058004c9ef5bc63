/*
 * Wraps a raw attribute type string as an InputAttr that carries no other data. The same string is
 * both the Parcel payload and the attribute key, and a null read from a Parcel becomes an empty
 * string, which then serves as the key.
 */
package com.dravivia.idowner.model

import android.os.Parcel
import android.os.Parcelable

class InputAttrNotSupported(
    private val attributeTypeRaw: String,
) : InputAttr {
    constructor(parcel: Parcel) : this(parcel.readString().orEmpty())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(attributeTypeRaw)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getAttributeKey(): String = attributeTypeRaw

    companion object CREATOR : Parcelable.Creator<InputAttrNotSupported> {
        override fun createFromParcel(parcel: Parcel): InputAttrNotSupported {
            return InputAttrNotSupported(parcel)
        }

        override fun newArray(size: Int): Array<InputAttrNotSupported?> {
            return arrayOfNulls(size)
        }
    }
}

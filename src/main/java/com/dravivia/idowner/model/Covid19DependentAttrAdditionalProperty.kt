/*
 * Holds one extra input property for a COVID-19 dependent attribute and can be passed through a
 * Parcel. The interface view exposes key as propertyName and derives inputType from the type
 * string.
 */
package com.dravivia.idowner.model

import android.os.Parcel
import android.os.Parcelable

class Covid19DependentAttrAdditionalProperty(
    override val title: String,
    override val description: String,
    private val key: String,
    private val type: String
) : DependentAttrAdditionalPropertyProvider, Parcelable {

    override val propertyName: String
        get() {
            return key
        }

    /**
     * Recomputed on each access from type via getPropertyTypeFor.
     */
    override val inputType: DependentAttrAdditionalPropertyProvider.PropertyType
        get() {
            return DependentAttrAdditionalPropertyProvider.PropertyType.getPropertyTypeFor(type)
        }

    /**
     * Reads in the order writeToParcel writes: title, description, key, type; a null string
     * becomes empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(key)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android can find it when rebuilding instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Covid19DependentAttrAdditionalProperty> {
        override fun createFromParcel(parcel: Parcel): Covid19DependentAttrAdditionalProperty {
            return Covid19DependentAttrAdditionalProperty(parcel)
        }

        override fun newArray(size: Int): Array<Covid19DependentAttrAdditionalProperty?> {
            return arrayOfNulls(size)
        }
    }

}

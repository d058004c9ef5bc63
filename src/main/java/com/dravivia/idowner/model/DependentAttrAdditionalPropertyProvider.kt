/*
 * Describes an extra property that a dependent attribute can carry: a name, title, description and
 * input kind, all Parcelable. PropertyType is a sealed hierarchy built from a raw type string by
 * getPropertyTypeFor, with a singleton for booleans and a class that keeps any other raw string.
 * Each subtype exposes a CREATOR field for Android's Parcel machinery.
 */
package com.dravivia.idowner.model

import android.os.Parcel
import android.os.Parcelable

interface DependentAttrAdditionalPropertyProvider : Parcelable {
    val propertyName: String
    val title: String
    val description: String
    val inputType: PropertyType

    sealed class PropertyType(val rawType: String) : Parcelable {
        companion object {
            /**
             * Only the exact string "boolean" selects BooleanProperty; any other value, for
             * example "number", becomes Unknown("number"), which keeps the raw text.
             */
            fun getPropertyTypeFor(rawType: String): PropertyType =
                when (rawType) {
                    BooleanProperty.rawType -> BooleanProperty
                    else -> Unknown(rawType)
                }
        }

        class Unknown(private val typeStr: String) : PropertyType(rawType = typeStr) {
            override fun describeContents(): Int = 0
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(typeStr)
            }

            class Creator : Parcelable.Creator<Unknown> {
                override fun createFromParcel(parcel: Parcel): Unknown {
                    return Unknown(
                        typeStr = parcel.readString() ?: ""
                    )
                }

                override fun newArray(size: Int): Array<Unknown?> {
                    return arrayOfNulls(size)
                }
            }

            companion object {
                @JvmField
                val CREATOR = Creator()
            }
        }

        object BooleanProperty : PropertyType(rawType = "boolean") {
            override fun describeContents(): Int = 0
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The singleton has no state, so only a marker is written; its Creator turns 0
                // into null and any other int into this same object.
                parcel.writeInt(1)
            }

            class Creator : Parcelable.Creator<BooleanProperty?> {
                override fun createFromParcel(parcel: Parcel): BooleanProperty? {
                    return parcel.readInt()
                        .let { if (it == 0) null else BooleanProperty }
                }

                override fun newArray(size: Int): Array<BooleanProperty?> {
                    return arrayOfNulls(size)
                }
            }

            @JvmField
            val CREATOR = Creator()
        }
    }
}

/*
 * Holds the document type, side and country code for a capture as a Parcelable, which
 * returnResults also puts into result intents. writeToParcel writes the three fields as strings in
 * a fixed order. The private constructor reads them back in that same order, converting them with
 * IdDocumentType.getDocumentTypeFromString and getDocumentSideFromString.
 */
package com.dravivia.android.capturesdk

import android.os.Parcel
import android.os.Parcelable
import com.dravivia.assuresdk.basesdk.EvidentError
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType

class CaptureParameters(
    val idDocumentType: IdDocumentType,
    val idDocumentSide: IdDocumentType.DocumentSide,
    val countryCode: String
) : Parcelable {

    // for parcelable
    @Throws(EvidentError.ParameterError::class)
    private constructor(parcel: Parcel) : this(
        parcel.readString()?.let { IdDocumentType.getDocumentTypeFromString(it) } ?: throw EvidentError.ParameterError("DocumentType cannot be null"),
        parcel.readString()?.let { getDocumentSideFromString(it) } ?: throw EvidentError.ParameterError("DocumentSide cannot be null"),
        parcel.readString() ?: throw EvidentError.ParameterError("CountryCode cannot be null")
    )

    /**
     * The write order must match the read order in the private constructor, or fields are swapped
     * on reading.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(idDocumentType.value)
        // This is read back through getDocumentSideFromString, which accepts only "front" and
        // "back".
        dest.writeString(idDocumentSide.value)
        dest.writeString(countryCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CaptureParameters> {
        /**
         * A null field or an unknown side throws ParameterError while unparcelling.
         */
        override fun createFromParcel(parcel: Parcel): CaptureParameters {
            return CaptureParameters(parcel)
        }

        override fun newArray(size: Int): Array<CaptureParameters?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * Never actually returns null despite the nullable type. Any string other than exactly "front" or
 * "back", including null or "Front", throws ParameterError.
 */
@Throws(EvidentError.ParameterError::class)
fun getDocumentSideFromString(rawDocSide: String?): IdDocumentType.DocumentSide? {
    return when (rawDocSide) {
        "front" -> IdDocumentType.DocumentSide.Front
        "back" -> IdDocumentType.DocumentSide.Back
        else -> throw EvidentError.ParameterError("$rawDocSide is not a valid Document Side")
    }
}

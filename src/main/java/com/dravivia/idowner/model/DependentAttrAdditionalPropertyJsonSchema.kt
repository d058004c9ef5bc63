/*
 * Checks input against a JSON Schema held as text in source, and moves itself through Android
 * Parcels. validateInputs loads the schema as draft-07, wraps a Jackson generator in a Medeia
 * validating decorator, parses the input's string form into a map and writes that map through the
 * wrapper, so the check is a side effect of serializing. writeToParcel and the Parcel constructor
 * share one field order: raw type, schema source, then the property list.
 */
package com.dravivia.idowner.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.worldturner.medeia.api.JsonSchemaVersion
import com.worldturner.medeia.api.StringSchemaSource
import com.worldturner.medeia.api.jackson.MedeiaJacksonApi
import java.io.IOException
import java.io.StringWriter

class DependentAttrAdditionalPropertyJsonSchema(
    dependentAttrTypeRaw: String,
    source: String,
    additionalProperties: List<DependentAttrAdditionalPropertyProvider>
) : DependentAttrAdditionalPropertySchema(
    dependentAttrTypeRaw = dependentAttrTypeRaw,
    source = source,
    additionalProperties = additionalProperties
) {
    /**
     * Reads the fields in the same order writeToParcel writes them; a null string comes back as an
     * empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        ArrayList<DependentAttrAdditionalPropertyProvider>().apply {
            parcel.readList(this, DependentAttrAdditionalPropertyProvider::class.java.classLoader)
        }
    )

    // Writing the input through a schema-validating generator throws if it does not match the schema
    @Throws(JsonMappingException::class, IOException::class)
    override fun validateInputs(inputStructure: Any): Boolean {
        val medeiaApi = MedeiaJacksonApi()
        val jsonFactory = jacksonObjectMapper()
        // The schema text is parsed again on every call.
        val schema = medeiaApi.loadSchema(StringSchemaSource(source, JsonSchemaVersion.DRAFT07))
        val stringWriter = StringWriter()
        val jsonGenerator = jsonFactory.factory.createGenerator(stringWriter)
        val jsonValidationWrapper = medeiaApi.decorateJsonGenerator(schema, jsonGenerator)
        ObjectMapper().apply {
            // Works only when inputStructure's toString gives JSON object text; a Kotlin map's own
            // toString, such as {a=1}, is not JSON and makes readValue throw.
            val jsonNode = readValue<Map<String, Any>>(inputStructure.toString())
            writeValue(jsonValidationWrapper, jsonNode)
        }
        // Reached only when writing raised nothing, so a failed check shows up as an exception and
        // never as false.
        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(dependentAttrTypeRaw)
        dest.writeString(source)
        dest.writeList(additionalProperties)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DependentAttrAdditionalPropertyJsonSchema> {
        override fun createFromParcel(parcel: Parcel): DependentAttrAdditionalPropertyJsonSchema {
            return DependentAttrAdditionalPropertyJsonSchema(parcel)
        }

        override fun newArray(size: Int): Array<DependentAttrAdditionalPropertyJsonSchema?> {
            return arrayOfNulls(size)
        }
    }
}

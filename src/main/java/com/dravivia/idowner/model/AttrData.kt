/*
 * Pairs a collected input attribute with its value and a content-type string, and builds the JSON
 * shapes those values take. Each JSON factory tags its object with a "$objectType" key that names
 * what it represents. One image helper is shared by single images, document pages and ID-scan
 * images. makeIdScanAttrData is the entry point for a finished scan: it reads the image files,
 * picks input attributes by scan kind and document type, and returns null when JSON, class lookup
 * or file reading fails.
 */
package com.dravivia.idowner.model

import android.util.Log
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType
import com.dravivia.idowner.idscanner.InternationalDocScanConfigDetails
import com.dravivia.idowner.utils.Base64Utils
import java.io.IOException
import java.util.Calendar
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Used to store the InputAttr information collected, what their DataType (if more information
 * about the collected information is necessary), and the Value to be provided
 */
class AttrData(val inputAttr: InputAttr, val attrValue: Any?, attrDataType: AttrContentType) {

    /**
     * A Date is not stored as a Date. It is stored as a JSON object holding day, year and month,
     * and is tagged with the Date content type.
     */
    constructor(inputAttr: InputAttr, attrValue: Date) : this(inputAttr, dateJson(attrValue), AttrContentType.Date)
    constructor(inputAttr: InputAttr, attrValue: String?) : this(inputAttr, attrValue, AttrContentType.String)
    constructor(inputAttr: InputAttr, attrValue: Boolean?) : this(inputAttr, attrValue, AttrContentType.Boolean)

    enum class ObjectType(val value: String) {
        CapturedDocument("CapturedDocument"),
        DocumentPage("DocumentPage"),
        Binary("BinaryData"),
        CPRInput("CPRInputStructure"),
        CPRData("CPRData"),
        QRCode("QRCode"),
        FullName("Name"),
        CovidTemperature("CovidTemperature"),
        CovidConsentV2("CovidConsentV2"),
        CovidQuestionnaireV1("CovidQuestionnaireV1")
    }

    /**
     * Only the enum's string value is kept, so callers read attrDataType as a plain string.
     */
    val attrDataType = attrDataType.value

    enum class CovidTemperatureUnit(val value: String) { Celsius("C"), Kelvin("K"), Fahrenheit("F")}

    override fun toString(): String {
        return "AttrData(inputAttr=$inputAttr, attrValue=$attrValue, attrDataType='$attrDataType')"
    }

    /**
     * All Static constructors which can be used to convert a data type to an JSON Object String
     * relative to the objectType it represents.
     */
    companion object {
        private val TAG = AttrData::class.java.simpleName
        /**
         * The dollar sign is escaped, so the key is the literal "$objectType" and not a string
         * template.
         */
        private const val OBJ_TYPE = "\$objectType"

        private fun dateJson(attrValue: Date): JSONObject {
            val jObj = JSONObject()
            // Calendar.getInstance uses the device's default time zone, so the day and year come
            // from local time.
            val cal: Calendar = Calendar.getInstance()
            cal.time = attrValue
            try {
                jObj.put("day", cal.get(Calendar.DAY_OF_MONTH))
                jObj.put("year", cal.get(Calendar.YEAR))
                // Calendar months count from 0, so adding 1 gives a value from 1 to 12; a March
                // date gives 3.
                jObj.put("month", cal.get(Calendar.MONTH) + 1)
                jObj.put(OBJ_TYPE, "date")
            } catch (e: JSONException) {
                // A JSON failure is only printed, and the partly filled object is still returned.
                e.printStackTrace()
            }
            return jObj
        }

        /**
         * Elements are put into the array as they are; an empty list gives an empty array. The
         * content type is String even though the value is a JSONArray.
         */
        fun makeList(attrType: InputAttr, value: List<*>): AttrData {
            val jsonarray = JSONArray()
            for (o in value) {
                jsonarray.put(o)
            }
            return AttrData(attrType, jsonarray, AttrContentType.String)
        }

        fun makeQRCode(attrType: InputAttr, value: String): AttrData {
            val jsonObject = JSONObject()
            try {
                jsonObject.put(OBJ_TYPE, ObjectType.QRCode.value)
                jsonObject.put("value", value)
            } catch (exp: JSONException) {
                exp.printStackTrace()
            }

            return AttrData(attrType, jsonObject, AttrContentType.String)
        }

        fun makeImage(attrType: InputAttr, attrValueImage: String?): AttrData {
            return AttrData(attrType, makeJsonImage(attrValueImage), AttrContentType.String)
        }

        /**
         * Unlike makeImage, this adds a metadata object that marks the image as cropped, and a
         * JSONException from that put is thrown rather than caught.
         */
        @Throws(JSONException::class)
        fun makeIdDocImage(attrType: InputAttr, attrValueImage: String?): AttrData {
            val imageJsonData = makeJsonImage(attrValueImage)
            val metaData = JSONObject().apply {
                put("cropped", true)
            }
            imageJsonData.put("metadata", metaData)
            return AttrData(attrType, imageJsonData, AttrContentType.String)
        }

        /**
         * Name parts are put as given. With Android's JSONObject a null value removes the key, so
         * a null middle name yields no "middle" member.
         */
        fun makeFullname(attrType: InputAttr, firstName: String?, middleName: String?, lastName: String?): AttrData {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("first", firstName)
                jsonObject.put("middle", middleName)
                jsonObject.put("last", lastName)
                jsonObject.put(OBJ_TYPE, ObjectType.FullName.value)
            } catch (e: JSONException) {
                Log.e(TAG, "IGNORED", e)
            }
            return AttrData(attrType, jsonObject, AttrContentType.String)
        }

        /**
         * Building JSON structures for the Covid19QuestionnaireV1.
         */
        fun makeCovid19QuestionnaireV1(attrType: InputAttr, coldFluSymptoms: Boolean, contactColdFluSymptoms: Boolean, confirmedCovid: Boolean,
                                       contactConfirmedCovid: Boolean, temperature: Float, temperatureUnit: CovidTemperatureUnit = CovidTemperatureUnit.Fahrenheit): AttrData {

            // run returns its last expression, so the filled object becomes the AttrData value.
            // None of these puts are inside a try, so a JSONException reaches the caller. The
            // temperature is nested as its own tagged object and defaults to Fahrenheit.
            return JSONObject().run {
                put(OBJ_TYPE, ObjectType.CovidQuestionnaireV1.value)
                put(Covid19QuestionnaireV1InputMembers.ColdOrFluSymptoms.value, coldFluSymptoms)
                put(Covid19QuestionnaireV1InputMembers.ContactColdOrFluSymptoms.value, contactColdFluSymptoms)
                put(Covid19QuestionnaireV1InputMembers.ConfirmedCovidContagious.value, confirmedCovid)
                put(Covid19QuestionnaireV1InputMembers.ContactConfirmedCovidCase.value, contactConfirmedCovid)
                put(Covid19QuestionnaireV1InputMembers.Temperature.value, makeCovid19TemperatureJson(temperature, temperatureUnit))
                AttrData(attrType, this, AttrContentType.String)
            }
        }

        @Throws(JSONException::class)
        fun makeCovid19TemperatureJson(temperature: Float, unit: CovidTemperatureUnit): JSONObject {
            // The block ends with this, so the caller gets the object itself. It stores the raw
            // measurement and the unit's one-letter code, for example 98.6 with "F".
            return JSONObject().run {
                put(OBJ_TYPE, ObjectType.CovidTemperature.value)
                put(Covid19QuestionnaireV1InputMembers.CovidTemperature.Measurement.value, temperature)
                put(Covid19QuestionnaireV1InputMembers.CovidTemperature.Unit.value, unit.value)
                this
            }
        }

        @Throws(JSONException::class)
        fun makeCovid19ConsentV2Json(consent: Boolean, consentHash: String): JSONObject {
            // Stores the consent flag and statement hash under the CovidConsentV2 tag; a
            // JSONException propagates to the caller.
            return JSONObject().run {
                put(OBJ_TYPE, ObjectType.CovidConsentV2.value)
                put(Covid19ConsentV2Members.ConsentGiven.value, consent)
                put(Covid19ConsentV2Members.StatementHash.value, consentHash)
                this
            }
        }

        /**
         * Each base64 string becomes one page that holds a binary image object, kept in list
         * order; an empty list gives a document whose content array is empty. The title and the
         * empty description are fixed. On a JSON failure the error is logged and the object built
         * so far is returned.
         */
        fun makeDocument(attrType: InputAttr, base64Images: List<String>): AttrData {
            val jSONObject = JSONObject()
            val pages = JSONArray()
            try {
                for (base64Image in base64Images) {
                    val page = JSONObject().apply {
                        put(OBJ_TYPE, ObjectType.DocumentPage)
                        put("content", makeJsonImage(base64Image))
                    }
                    pages.put(page)
                }
                jSONObject.put(OBJ_TYPE, ObjectType.CapturedDocument.value)
                jSONObject.put("title", "new_request")
                jSONObject.put("description", "")
                jSONObject.put("content", pages)
            } catch (e: JSONException) {
                Log.e(TAG, "IGNORED", e)
            }
            return AttrData(attrType, jSONObject, AttrContentType.String)
        }

        /**
         * The MIME type is always set to image/jpeg, whatever the bytes actually are.
         */
        private fun makeJsonImage(imageBase64: String?): JSONObject {
            val image = JSONObject()
            try {
                image.put(OBJ_TYPE, ObjectType.Binary.value)
                image.put("mime_type", "image/jpeg")
                // With Android's JSONObject a null value removes the key, so a null image string
                // gives an object that has no "data" member.
                image.put("data", imageBase64)
            } catch (e: JSONException) {
                Log.e(TAG, "IGNORED", e)
            }
            return image
        }

        @Throws(ClassNotFoundException::class, JSONException::class, NullPointerException::class)
        fun makeDocumentTypeAttrData(internationalDocScanConfigDetails: InternationalDocScanConfigDetails, isPreFlight:Boolean): AttrData {
            // A ClassNotFoundException or JSONException thrown here is caught by
            // makeIdScanAttrData; a NullPointerException is not.
            val documentTypeInputAttr = internationalDocScanConfigDetails.getDocumentTypeInputAttribute(isPreFlight)
            val documentTypeInputAttributeValue = internationalDocScanConfigDetails.getDocumentTypeInputAttributeValue()
            return AttrData(documentTypeInputAttr, documentTypeInputAttributeValue, AttrContentType.String)
        }

        @Throws(IOException::class, NullPointerException::class)
        fun makeSelfieImageAttrData(selfieImageFilePath: String?): AttrData? {
            // A null, empty or whitespace-only path returns null without reading any file, so
            // callers must handle a missing selfie. An IOException from reading the file is not
            // caught here.
            if(selfieImageFilePath != null && selfieImageFilePath.isNotBlank()) {
                val selfieImageBase64 = Base64Utils.encodeContentsOfFile(selfieImageFilePath)
                return makeImage(InputAttrSpecific.IdentityDocumentVerificationImage, selfieImageBase64)
            }
            return null
        }

        /**
         * Create AttrData List for the scanned document.
         * Each element in the list of AttrData represents a unique field and the
         * necessary information about that field.
         */
        fun makeIdScanAttrData(internationalDocScanConfigDetails: InternationalDocScanConfigDetails, selectedDocType: IdDocumentType,
                               isPreFlight:Boolean, frontImageFilePath:String, backImageFilePath:String?): List<AttrData>? {
            // Entries are built in a fixed order. International scans add the document type, then
            // the front or passport image, then the back. Other scans add the US front image, then
            // the back. Any caught exception discards the partial list and returns null.
            try {
                val documentAttrDataList = mutableListOf<AttrData>()

                val internationalScan = internationalDocScanConfigDetails.isInternationalScan()
                if(internationalScan){
                    documentAttrDataList.add(makeDocumentTypeAttrData(internationalDocScanConfigDetails,isPreFlight))
                    // The front image is added only when its encoded text is non-null and not
                    // blank. A passport uses the passport attribute in place of the front one.
                    Base64Utils.encodeContentsOfFile(frontImageFilePath)?.let {
                        if(it.isNotBlank()) {
                            if(selectedDocType == IdDocumentType.Passport){
                                val passportImageInputAttr = internationalDocScanConfigDetails.getPassportImageInputAttribute(isPreFlight)
                                documentAttrDataList.add(makeIdDocImage(passportImageInputAttr, it))
                            } else{
                                val frontImageInputAttr = internationalDocScanConfigDetails.getFrontImageInputAttribute(isPreFlight)
                                documentAttrDataList.add(makeIdDocImage(frontImageInputAttr, it))
                            }
                        }
                    }
                    // The back image is optional: a null, empty or whitespace-only path skips it.
                    if(!backImageFilePath.isNullOrBlank()) {
                        val backImageInputAttr = internationalDocScanConfigDetails.getBackImageInputAttribute(isPreFlight)
                        documentAttrDataList.add(makeIdDocImage(backImageInputAttr, Base64Utils.encodeContentsOfFile(backImageFilePath)))
                    }
                } else {
                    // This branch uses fixed US attributes, adds no document-type entry, and adds
                    // the front image without the blank check used in the international branch.
                    documentAttrDataList.add(makeIdDocImage(InputAttrSpecific.IdentityDocumentUsFrontImage, Base64Utils.encodeContentsOfFile(frontImageFilePath)))
                    if(!backImageFilePath.isNullOrBlank()) {
                        documentAttrDataList.add(makeIdDocImage(InputAttrSpecific.IdentityDocumentUsBackImage, Base64Utils.encodeContentsOfFile(backImageFilePath)))
                    }
                }

                return documentAttrDataList
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }
    }
}

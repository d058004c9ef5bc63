/*
 * Parses an identity-assurance requested attribute into an ID-document image request, then
 * collects the remaining inputs before producing an InputAttribute.IdDocumentImage. The init block
 * runs the regex parser. The parser can fill region, document type and country through the same
 * write-once setters that callers use, so any value found in the attribute becomes fixed. Callers
 * then check the mustSet methods, supply what is missing (document type before either image), and
 * call build. build rejects incomplete or contradictory state with EvidentError.ParameterError.
 */
package com.dravivia.assuresdk.basesdk.api.model

import android.graphics.Bitmap
import android.text.TextUtils
import com.dravivia.assuresdk.basesdk.EvidentError
import java.util.regex.Pattern

class IdDocumentImageBuilder(val requestedAttribute: String) {
    val region: IdDocumentRegion?
        get() = _region

    val documentType: IdDocumentType?
        get() = _documentType

    /**
     * Write-once: this fails if a type is already present, including one parsed from the requested
     * attribute. A null argument is stored and then rejected, so the field stays null.
     */
    fun setDocumentType(documentType: IdDocumentType?){
        if (this.documentType != null) {
            throw EvidentError.ParameterError("Requested attribute does not allow to change: document type")
        }
        _documentType = documentType
        if (_documentType == null){
            throw EvidentError.ParameterError("Document type cannot be null")
        }
    }

    val country: String?
        get() = _country

    fun setCountry(country: String?){
        if (this.country != null) {
            throw EvidentError.ParameterError("Requested attribute does not allow to change: country")
        }

        if (TextUtils.isEmpty(country)) {
            throw EvidentError.ParameterError("Country cannot be null or empty")
        }
        _country = country
    }

    val frontImage: Bitmap?
        get() = _frontImage

    /**
     * This needs the document type to be set first and accepts a single non-null value. A null
     * argument leaves the field null and throws.
     */
    fun setFrontImage(frontImage: Bitmap?){
        if (documentType == null) {
            throw EvidentError.ParameterError("Set the document type prior setting images")
        }

        if (this.frontImage != null) {
            throw EvidentError.ParameterError("Front image was set already")
        }

        _frontImage = frontImage
        if (_frontImage == null){
            throw EvidentError.ParameterError("Front Image of the document cannot be set to null")
        }
    }

    val backImage: Bitmap?
        get () = _backImage

    fun setBackImage(backImage: Bitmap?){
        if (_documentType == null) {
            throw EvidentError.ParameterError("Set the document type prior setting images")
        }

        // Passports have only a front side, so a back image is refused here rather than at build
        // time.
        if (documentType == IdDocumentType.Passport) {
            throw EvidentError.ParameterError("Passport image types do not require a back image")
        }

        if (this.backImage != null) {
            throw EvidentError.ParameterError("Back image was set already")
        }

        _backImage = backImage
        if (_backImage == null){
            throw EvidentError.ParameterError("Back Image of the document cannot be set to null")
        }
    }

    /**
     * These backing fields are declared above the init block, so Kotlin sets them to null before
     * the parser writes them. If they were declared below it, their initialisers would run
     * afterwards and erase the parsed values.
     */
    private var _region: IdDocumentRegion? = null
    private var _documentType: IdDocumentType? = null
    private var _country: String? = null
    private var _frontImage: Bitmap? = null
    private var _backImage: Bitmap? = null

    var documentTypeBase: String = ""
        private set
    var documentTypeAttribute: String = ""
        private set
    /**
     * This is not validated; build passes it through as imagesCropped, and it defaults to true.
     */
    var cropped: Boolean = true


    init {
        resolvePropertiesFromRequestedAttribute()

        // Strips the status suffix and the document-type segment to get the prefix. For example,
        // identity_assurance.document_verification.americas.us.drivers_license.verification_status
        // gives the base identity_assurance.document_verification.americas.us and the attribute
        // identity_assurance.document_verification.americas.us.document_type.
        documentTypeBase = requestedAttribute.replace(".verification_status", "", true)
        if (documentType != null ){
            val docTypeString = documentType!!.value
            if (documentTypeBase.contains(docTypeString, false)){
                documentTypeBase = documentTypeBase.replace("." + docTypeString, "", true)
            }
        }
        documentTypeAttribute = "$documentTypeBase.document_type"
    }

    fun mustSetDocumentType(): Boolean { return _documentType == null }

    fun mustSetCountry(): Boolean { return _country.isNullOrEmpty() }

    fun mustSetFrontImage(): Boolean { return _frontImage == null }

    /**
     * This is also true while the document type is unknown, because a null type is not Passport.
     */
    fun mustSetBackImage(): Boolean { return _documentType != IdDocumentType.Passport && _backImage == null }

    fun build(): InputAttribute.IdDocumentImage {
        // Gathers every missing input first so that one error names them all. For example, no
        // country and no front image gives "Missing Parameter(s): country, front image."
        val missingParametersList = ArrayList<String>()

        if (_country.isNullOrEmpty()){
            missingParametersList.add("country")
        }

        if (_frontImage == null){
            missingParametersList.add("front image")
        }

        when (documentType) {
            null -> missingParametersList.add("document type")
            IdDocumentType.DriversLicense, IdDocumentType.IdCard -> {
                if (_backImage == null) {
                    missingParametersList.add("back image")
                }
            }
            IdDocumentType.Passport -> {
                if (_backImage != null) {
                    throw EvidentError.ParameterError("Extraneous parameter for Passport: back image")
                }
            }
        }

        if (missingParametersList.isNotEmpty()){
            // convert missingParametersList into fancy print string and add to message
            val missingParametersMsg = missingParametersList.joinToString(
                prefix = "Missing Parameter(s): ", postfix = ".")
            throw EvidentError.ParameterError(missingParametersMsg)
        }

        // Each forced unwrap here is reached only after the checks above found the country, front
        // image and type present.
        return InputAttribute.IdDocumentImage(
            imageDocTypeAttributeId = documentTypeAttribute,
            frontImage = _frontImage!!,
            backImage = _backImage,
            imagesCropped = cropped,
            ofType = _documentType!!,
            fromCountry = _country!!
        )
    }

    /**
     * Reads region, document type and country from the requested attribute.
     *
     * Document types:
     *  - drivers_license
     *  - id_card
     *  - passport
     */
    private fun resolvePropertiesFromRequestedAttribute() {
        // Up to three optional dotted segments can come before verification_status. Each segment
        // is a run of letters, and the third may also contain underscores. Matching ignores case.
        val regExpShort = "^identity_assurance\\.document_verification\\.([a-z]+\\.)?([a-z]+\\.)?(" +
                "[a-z_]+\\.)?(verification_status)\$"

        val pattern = Pattern.compile(regExpShort, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(requestedAttribute)
        if (!matcher.find()) {
            val msg =
                "Supplied requestedAttribute $requestedAttribute does not match an ID-document input string " +
                        " `$regExpShort`."
            throw EvidentError.ParameterError(msg)
        }
        val groupsSize = matcher.groupCount()
        // Group 4 is always verification_status and falls through every branch. Each other segment
        // is tried as a region, then as a document type, then as a two-letter country, and
        // anything else is ignored. A second type or country makes the write-once setter throw.
        for (i in 1..groupsSize) {
            val group = matcher.group(i) ?: continue
            val groupWithoutDots = group.replace("\\.".toRegex(), "")
            val region = groupWithoutDots
            if (IdDocumentRegion.isValidRegion(region)) {
                _region = IdDocumentRegion.getRegionFromString(region.trim())
            } else if (IdDocumentType.isValidDocumentType(region)) {
                setDocumentType(IdDocumentType.getDocumentTypeFromString(region.trim()))
            } else if (region.length == 2) {
                setCountry(region)
            }
        }
    }
}

/*
 * Builds dotted attribute-id strings by joining a namespace with a per-constant suffix. Each
 * namespace lives in a companion object that implements AttrNamespace, and nested namespaces
 * prepend their parent's namespace, so Consent.Fcra yields "consent.fcra". Every attrId getter
 * rebuilds its string and logs it at debug level on each read. Consent and IdentityAssurance have
 * no constants and serve only as scopes for nested types and companions. Document-verification ids
 * mostly start from a base string the caller passes in, not from the namespace.
 */
package com.dravivia.assuresdk.basesdk.api.model

import android.util.Log

private const val TAG = "AttributeId"

/**
 * Used to obtain the attribute id for attributes in various namespaces.
 *
 */
class AttributeId() {
    /**
     * Core namespace attribute ids.
     *
     * @param value end ouid within the namespace
     */
    enum class Core(val value :String): AttrId {
        /**
         * For example, FirstName yields "core.firstname" from the CoreNamespace prefix and the
         * constant's value.
         */
        FirstName("firstname"){ override val attrId: String get() {
            Log.d(TAG, "${CoreNamespace.namespace}.$value" ); return "${CoreNamespace.namespace}.$value"} },
        LastName("lastname") { override val attrId: String get() {
            Log.d(TAG, "${CoreNamespace.namespace}.$value" ); return "${CoreNamespace.namespace}.$value"} },
        MiddleName("middlename") { override val attrId: String get() {
            Log.d(TAG, "${CoreNamespace.namespace}.$value" ); return "${CoreNamespace.namespace}.$value"} },
        Ssn("ssn") { override val attrId: String get() {
            Log.d(TAG, "${CoreNamespace.namespace}.$value" ); return "${CoreNamespace.namespace}.$value"} }
        ;
        /**
         * The constant bodies refer to this companion by its name CoreNamespace, so renaming it
         * means editing every getter above.
         */
        companion object CoreNamespace: AttrNamespace { override val namespace: String get() = "core"}
    }

    /**
     * Consent namespace attribute ids.
     *
     */
    enum class Consent() {
        /**
         * The lone semicolon closes an empty constant list, so Consent has no values and only
         * hosts the nested Fcra enum and its companion.
         */
        ;
        enum class Fcra(val value :String): AttrId {
            Authorized("authorized"){ override val attrId: String get() {
                Log.d(TAG, "${ConsentFcraNamespace.namespace}.$value" ); return "${ConsentFcraNamespace.namespace}.$value"} },
            /**
             * This resolves to "consent.fcra.requested_free_copy_state".
             */
            RequestedFreeCopyState("requested_free_copy_state") { override val attrId: String get() {
                Log.d(TAG, "${ConsentFcraNamespace.namespace}.$value" ); return "${ConsentFcraNamespace.namespace}.$value"} },
            ReviewedDisclosure("reviewed_disclosure") { override val attrId: String get() {
                Log.d(TAG, "${ConsentFcraNamespace.namespace}.$value" ); return "${ConsentFcraNamespace.namespace}.$value"} }
            ;
            /**
             * The prefix is read from ConsentNamespace, so changing "consent" there changes every
             * Fcra id as well.
             */
            companion object ConsentFcraNamespace: AttrNamespace { override val namespace: String get() = "${ConsentNamespace.namespace}.fcra"}
        }
        companion object ConsentNamespace: AttrNamespace { override val namespace: String get() = "consent"}
    }

    /**
     *  Identity Assurance namespace attribute ids.
     *
     */
    enum class IdentityAssurance(){
        ;
        /**
         * The subtypes below are the only DocumentVerification kinds. Only IdDocumentMatchImage
         * builds its id from this namespace; the others use strings the caller supplies.
         */
        sealed class DocumentVerification: AttrId {
            companion object IdentityAssuranceDocumentVerificationNamespace: AttrNamespace {
                const val attributeSuffixImageBack = "image.back"
                const val attributeSuffixImageFront = "image.front"
                const val attributeSuffixImagePassport = "image"
                override val namespace: String get() = "${IdentityAssuranceNamespace.namespace}.document_verification"
            }
            /**
             * The caller's string is returned unchanged, with no namespace prefix added.
             */
            data class IdDocType(val imageDocTypeAttributeId: String): DocumentVerification() {override val attrId: String get() {Log.d(TAG, imageDocTypeAttributeId); return imageDocTypeAttributeId }}
            data class IdDocImageIdCards(val type: IdDocumentType, val side: IdDocumentType.DocumentSide, val imageAttributeBase: String): DocumentVerification() { override val attrId: String get() {
                // Any side other than Front gets the back suffix. With base "b", a type whose
                // value is "t", and side Front, the id is "b.t.image.front".
                val sideName = if (side == IdDocumentType.DocumentSide.Front) attributeSuffixImageFront else attributeSuffixImageBack
                Log.d(TAG, "$imageAttributeBase.${type.value}.$sideName");
                return "$imageAttributeBase.${type.value}.$sideName"
            } }
            /**
             * The Passport type and the plain "image" suffix are fixed here, so the id has no side
             * part: base "b" gives "b.<passport value>.image".
             */
            data class IdDocumentImagePassport(val imageAttributeBase: String): DocumentVerification() { override val attrId: String get() {Log.d(TAG, "$imageAttributeBase.${IdDocumentType.Passport.value}.$attributeSuffixImagePassport"); return "$imageAttributeBase.${IdDocumentType.Passport.value}.$attributeSuffixImagePassport" }}
            /**
             * The fixed id is
             * "identity_assurance.document_verification.selfie_to_document.selfie_image".
             */
            object IdDocumentMatchImage: DocumentVerification() { override val attrId: String get() {Log.d(TAG, "${IdentityAssuranceDocumentVerificationNamespace.namespace}.selfie_to_document.selfie_image"); return "${IdentityAssuranceDocumentVerificationNamespace.namespace}.selfie_to_document.selfie_image" }}
        }
        companion object IdentityAssuranceNamespace: AttrNamespace { override val namespace: String get() = "identity_assurance"}
    }
}

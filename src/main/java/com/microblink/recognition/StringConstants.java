/*
 * Holds fixed, human-readable strings in nested interfaces. One set names the recognition data
 * types, and another gives Croatian reference statuses and slip identifiers. Fields of an
 * interface are implicitly public, static and final, so callers read them as constants without any
 * instance.
 */
package com.microblink.recognition;

/** Strings used in recognition API */
public interface StringConstants {
    /**
     * Names of recognition data types.
     */
    interface RecognitionDataType {
        /**
         * Each value is a display name, so code comparing against these must match the exact text,
         * including case and punctuation.
         */
        String UK_GIRO_OCR_LINE = "UK Giro slip";
        String UK_QR_CODE = "UK QR code";
        String MALAYSIA_ID = "Malaysian ID Card";
        String CROATIAN_SLIP = "Croatian slip";
        String CROATIAN_PDF417_BARCODE = "Croatian PDF417 barcode";
        String CROATIAN_QR_CODE = "Croatian QR Code";
        String AUSTRIAN_SLIP = "Austrian slip";
        String AUSTRIAN_QR_CODE = "Austrian QR code";
        String BELGIAN_SLIP = "Belgian slip";
        String US_DRIVER_LICENSE = "US Driver's License";
        String MRTD_DATA = "MRTD data";
        String GERMAN_SLIP = "German slip";
        String GERMAN_QR_CODE = "German QR code";
        String CZECH_SLIP = "Czech slip";
        String SWISS_OCR_LINE = "Swiss slip";
        String SLOVENIAN_SLIP = "Slovenian slip";
        String HUNGARIAN_SLIP = "Hungarian slip";
        String KOSOVO_OCR_LINE = "Kosovo slip";
        String KOSOVO_CODE128_BARCODE = "Kosovo Code128 barcode";
        String DUTCH_OCR_LINE = "Netherlands slip";
    }
    /**
     * Croatian reference statuses and slip identifiers.
     */
    interface Croatia {
        /**
         * The five REFERENCE_STATUS strings describe outcomes of a reference check, ranging from
         * no checksum to valid.
         */
        String REFERENCE_STATUS_NO_CHECKSUM = "reference has no checksums";
        String REFERENCE_STATUS_MODEL_UNKNOWN = "reference model unknown";
        String REFERENCE_STATUS_INVALID_CHECKSUM = "reference checksums invalid";
        String REFERENCE_STATUS_INVALID = "reference invalid";
        String REFERENCE_STATUS_VALID = "reference valid";
        /**
         * Slip identifiers pair a HUB form with its left or right part.
         */
        String SLIP_ID_HUB3_LEFT = "HUB3 left part";
        String SLIP_ID_HUB3_RIGHT = "HUB3 right part";
        String SLIP_ID_HUB1_LEFT = "HUB1 left part";
        String SLIP_ID_HUB1_RIGHT = "HUB1 right part";
    }
}

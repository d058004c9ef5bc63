/*
 * Holds the country, region and document type chosen for an identity document scan, and turns them
 * into the input attribute names under which the scan images and the document type are stored.
 * When built from a raw attribute string, it derives a name prefix, parses country, region and
 * type out of that string, and stays an international scan. When built from explicit values, it is
 * a non-international scan with no prefix, and the front and back image getters return fixed US
 * attributes. Setters let a UI fill in whatever the raw string left null, and the object moves
 * between components as a Parcelable.
 */
package com.dravivia.idowner.idscanner;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dravivia.assuresdk.basesdk.EvidentError;
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentRegion;
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType;
import com.dravivia.idowner.model.InputAttr;
import com.dravivia.idowner.model.InputAttrGeneric;
import com.dravivia.idowner.model.InputAttrSpecific;

import java.util.Locale;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class InternationalDocScanConfigDetails implements Parcelable {

    public static final String PRE_FLIGHT_ATTRIBUTE_SUFFIX = ".preflight_check";
    public static final String FIXED_ATTRIBUTE_PREFIX = "identity_assurance.document_verification";
    private static final String TAG = "IntDocScanInputDetails";
    private String countryCode;
    private String derivedAttributePrefix;
    private IdDocumentRegion region = IdDocumentRegion.Any;
    private IdDocumentType documentType;
    /**
     * Left true by the string and Parcel constructors; only the three-argument constructor sets it
     * to false.
     */
    private boolean isInternationalScan = true;
    /**
     * Searched in this order, so the first listed token found anywhere in the raw value fixes the
     * prefix, even if a later-listed token occurs earlier in the string.
     */
    private String[] baseOutputTokens = new String[]{
            "id_card", "passport", "drivers_license", "document_type",
    };

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one order without
     * the other scrambles the restored object.
     */
    private InternationalDocScanConfigDetails(Parcel in) {
        countryCode = in.readString();
        derivedAttributePrefix = in.readString();
        isInternationalScan = in.readByte() != 0;
        documentType = (IdDocumentType) in.readSerializable();
        region = (IdDocumentRegion) in.readSerializable();
    }

    public InternationalDocScanConfigDetails(String scanInputValPrefix) {
        Log.i(TAG, "RawValue: " + scanInputValPrefix);
        resolveSpecificsFromInputAttribute(scanInputValPrefix);
    }

    public InternationalDocScanConfigDetails(String countryCode, IdDocumentRegion region, IdDocumentType documentType) {
        this.countryCode = countryCode;
        this.region = region;
        this.documentType = documentType;
        this.isInternationalScan = false;
    }

    public static final Creator<InternationalDocScanConfigDetails> CREATOR = new Creator<InternationalDocScanConfigDetails>() {
        @Override
        public InternationalDocScanConfigDetails createFromParcel(Parcel in) {
            return new InternationalDocScanConfigDetails(in);
        }

        @Override
        public InternationalDocScanConfigDetails[] newArray(int size) {
            return new InternationalDocScanConfigDetails[size];
        }
    };

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        Log.d(TAG, "Setting country code: " + countryCode);
        this.countryCode = countryCode;
    }

    public IdDocumentRegion getRegion() {
        return region;
    }

    public void setRegion(IdDocumentRegion region) {
        Log.d(TAG, "Setting region: " + region);
        this.region = region;
    }

    public IdDocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(IdDocumentType documentType) {
        Log.d(TAG, "Setting document type: " + documentType);
        this.documentType = documentType;
    }

    public boolean isInternationalScan() {
        return isInternationalScan;
    }

    public String getDerivedAttributePrefix() {
        return derivedAttributePrefix;
    }

    public void setDerivedAttributePrefix(String derivedAttributePrefix) {
        Log.d(TAG, "Setting Base Prefix to: " + derivedAttributePrefix);
        this.derivedAttributePrefix = derivedAttributePrefix;
    }

    public boolean canSelectDocType() {
        // True while no document type is known, meaning the user still has to pick one;
        // canSelectCountry works the same way for the country code.
        return getDocumentType() == null;
    }

    public boolean canSelectCountry() {
        return getCountryCode() == null;
    }

    private void resolveSpecificsFromInputAttribute(String rawValue) {
        // The prefix is everything before the matched token, so the raw value a.b.passport.image
        // gives a.b. with its trailing dot; if no token appears, the prefix stays null.
        for (String baseOutputToken : baseOutputTokens) {
            int indexOfOutputToken = rawValue.indexOf(baseOutputToken);
            Log.d(TAG, "Index of substring: " + baseOutputToken + ": " + indexOfOutputToken);
            if (indexOfOutputToken != -1) {
                setDerivedAttributePrefix(rawValue.substring(0, indexOfOutputToken));
                break;
            }
        }

        Matcher attrMatcher = InputAttrGeneric.idScanningPattern.matcher(rawValue);
        if (attrMatcher.find()) {
            int matchCnt = attrMatcher.groupCount();
            // Every capture group of the first match is classified in turn, so when two groups
            // give the same kind of value, the later one wins.
            for (int resField = 1; resField <= matchCnt; resField++) {
                String fieldVal = attrMatcher.group(resField);
                if (fieldVal != null) {
                    // Dots are stripped before classification, so a group captured as .xy. is
                    // tested as xy.
                    fieldVal = fieldVal.replaceAll("\\.", "");
                    // field can be a region, a document type or a two-letter country code
                    if (IdDocumentRegion.IdDocumentRegionUtils.isValidRegion(fieldVal)) {
                        try {
                            setRegion(IdDocumentRegion.IdDocumentRegionUtils.getRegionFromString(fieldVal));
                        } catch (EvidentError.ParameterError parameterError) {
                            // A parse failure is only printed, which leaves the previous region
                            // (Any by default) in place.
                            parameterError.printStackTrace();
                        }
                    } else if (IdDocumentType.Companion.isValidDocumentType(fieldVal)) {
                        try {
                            setDocumentType(IdDocumentType.Companion.getDocumentTypeFromString(fieldVal));
                        } catch (EvidentError.ParameterError parameterError) {
                            parameterError.printStackTrace();
                        }
                    } else if (fieldVal.length() == 2) {
                        setCountryCode(fieldVal);
                    }
                }
            }
        }
    }

    public InputAttr getFrontImageInputAttribute(boolean isForContentInjection) throws ClassNotFoundException {
        if (isInternationalScan()) {
            // The name is prefix, then the document type value, then .image.front; documentType
            // must already be set or getValue throws.
            String defaultAttrName = String.format(Locale.ROOT, "%s%s.image.front", getDerivedAttributePrefix(), documentType.getValue());
            String attrName = isForContentInjection ? String.format(Locale.ROOT, "%s%s.image.front", getInjectedAttributePrefix(), documentType.getValue()) : defaultAttrName;
            return InputAttrGeneric.get(attrName);
        } else {
            // Non-international scans ignore the prefix and the injection flag and always use the
            // fixed US front attribute.
            return InputAttrSpecific.IdentityDocumentUsFrontImage;
        }
    }

    public InputAttr getBackImageInputAttribute(boolean isForContentInjection) throws ClassNotFoundException {
        if (isInternationalScan()) {
            String defaultAttrName = String.format(Locale.ROOT, "%s%s.image.back", getDerivedAttributePrefix(), documentType.getValue());
            String attrName = isForContentInjection ? String.format(Locale.ROOT, "%s%s.image.back", getInjectedAttributePrefix(), documentType.getValue()) : defaultAttrName;
            return InputAttrGeneric.get(attrName);
        } else {
            return InputAttrSpecific.IdentityDocumentUsBackImage;
        }
    }

    /**
     * Unlike the front and back getters, this builds the generic name whatever isInternationalScan
     * says, so it also needs documentType to be set.
     */
    public InputAttr getPassportImageInputAttribute(boolean isForContentInjection) throws ClassNotFoundException {
        // Prefix.<doctype>.image
        String defaultAttrName = String.format(Locale.ROOT, "%s%s.image", getDerivedAttributePrefix(), documentType.getValue());
        String attrName = isForContentInjection ? String.format(Locale.ROOT, "%s%s.image", getInjectedAttributePrefix(), documentType.getValue()) : defaultAttrName;
        return InputAttrGeneric.get(attrName);
    }

    public InputAttr getDocumentTypeInputAttribute(boolean isForContentInjection) throws ClassNotFoundException {
        // Appends document_type directly to the chosen prefix, which already ends at the token
        // boundary found during parsing.
        return isForContentInjection ?
                InputAttrGeneric.get(getInjectedAttributePrefix() + "document_type") :
                InputAttrGeneric.get(getDerivedAttributePrefix() + "document_type");
    }

    private String getInjectedAttributePrefix() {
        // Puts preflight_check right after the fixed prefix and keeps the rest of the derived
        // prefix, so identity_assurance.document_verification.ab. becomes
        // identity_assurance.document_verification.preflight_check.ab.; every occurrence of the
        // fixed prefix is removed, and the derived prefix must be set.
        return String.format(Locale.ROOT, "%s.preflight_check%s", FIXED_ATTRIBUTE_PREFIX, getDerivedAttributePrefix().replace(FIXED_ATTRIBUTE_PREFIX, ""));
    }

    public JSONObject getDocumentTypeInputAttributeValue() throws JSONException, NullPointerException {
        JSONObject docType = new JSONObject();
        // The country is upper-cased with the root locale, so us becomes US; a null country or
        // document type throws NullPointerException, which the signature declares.
        docType.put("country", countryCode.toUpperCase(Locale.ROOT));
        docType.put("id_type", documentType.getValue());
        return docType;
    }

    @Override
    public int describeContents() {
        // Zero because nothing written to the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryCode);
        dest.writeString(derivedAttributePrefix);
        dest.writeByte((byte) (isInternationalScan ? 1 : 0));
        dest.writeSerializable(documentType);
        dest.writeSerializable(region);
    }
}

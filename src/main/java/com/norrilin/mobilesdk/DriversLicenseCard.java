/*
 * Turns a JSON result string into a card object carrying personal and document fields (names,
 * dates, address lines, authentication results, images), each behind a plain getter and setter.
 * licenseCardWithJson has Gson fill the @SerializedName fields, replaces region with the caller's
 * value, then decodes each image byte array that is present into its Bitmap field. Until something
 * assigns them, fields hold their declared defaults: empty strings, an empty summary list, null
 * for byte arrays, wrapper Booleans and the rating, and false for primitive booleans. Bitmaps are
 * derived from bytes only in that parse step, so later setter calls can leave a pair out of step.
 */
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrilin.mobilesdk.util.NullStringToEmptyAdapterFactory;
import com.norrilin.mobilesdk.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DriversLicenseCard extends Card {
    /**
     * Tag passed to Utils.log in licenseCardWithJson; being static, it is not one of the fields
     * Gson reads or writes.
     */
    private static final String logTag = DriversLicenseCard.class.getName();

    /**
     * Raw authentication payload kept as the string under its JSON key; this class never parses or
     * checks it.
     */
    @SerializedName("AuthenticationObject")
    private String authenticationObject = "";
    @SerializedName("AuthenticationResult")
    private String authenticationResult = "";
    /**
     * Starts as an empty list rather than null, so getAuthenticationResultSummaryList returns an
     * empty list on a card where nothing assigned it.
     */
    @SerializedName("AuthenticationResultSummary")
    private ArrayList<String> authenticationResultSummary = new ArrayList<>();

    /**
     * Returns the primitive flag, so a card where nothing set it reads as false.
     */
    public boolean isAddressVerified() {
        return isAddressVerified;
    }

    public void setAddressVerified(boolean addressVerified) {
        isAddressVerified = addressVerified;
    }

    /**
     * Primitive boolean, so unlike the wrapper Boolean flags further down it can never be null.
     */
    @SerializedName("IsAddressVerified")
    private boolean isAddressVerified;

    /**
     * Neither annotated nor transient, so Gson may fill it from a JSON key named region, but
     * licenseCardWithJson overwrites it with its argument right after parsing; setRegion is the
     * only other writer.
     */
    private int region;

    public String getAuthenticationResult() {
        return authenticationResult;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or clearing the result changes this
     * card's summary.
     */
    public ArrayList<String> getAuthenticationResultSummaryList() {
        return authenticationResultSummary;
    }

    public int getRegion() {
        return region;
    }

    /**
     * Always false, whatever was parsed, so code that checks isEmpty on a Card never treats a
     * license card as empty; FacialData instead reports empty when no match flag was read.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Filled from the JSON key Id; its getter and setter spell it LicenceID.
     */
    @SerializedName("Id")
    private String licenceId = "";

    @SerializedName("Address")
    private String address = "";

    @SerializedName("City")
    private String city = "";

    @SerializedName("Zip")
    private String zip = "";

    @SerializedName("State")
    private String state = "";

    @SerializedName("IdCountry")
    private String idCountry = "";

    @SerializedName("Eyes")
    private String eyeColor = "";

    @SerializedName("Hair")
    private String hair = "";

    @SerializedName("Height")
    private String height = "";

    @SerializedName("Weight")
    private String weight = "";

    @SerializedName("Class")
    private String licenceClass = "";

    @SerializedName("Restriction")
    private String restriction = "";

    @SerializedName("Sex")
    private String sex = "";

    @SerializedName("DateOfBirth4")
    private String dateOfBirth4 = "";

    @SerializedName("IssueDate4")
    private String issueDate4 = "";

    @SerializedName("ExpirationDate4")
    private String expirationDate4 = "";

    @SerializedName("Address2")
    private String address2 = "";

    @SerializedName("Address3")
    private String address3 = "";

    @SerializedName("Address4")
    private String address4 = "";

    @SerializedName("Address5")
    private String address5 = "";

    @SerializedName("Address6")
    private String address6 = "";

    @SerializedName("Audit")
    private String audit = "";

    @SerializedName("CSC")
    private String csc = "";

    @SerializedName("CountryShort")
    private String countryShort = "";

    @SerializedName("County")
    private String county = "";

    @SerializedName("DateOfBirth")
    private String dateOfBirth = "";

    @SerializedName("DateOfBirthLocal")
    private String dateOfBirthLocal = "";

    @SerializedName("DocType")
    private String docType = "";

    @SerializedName("Endorsements")
    private String endorsements = "";

    @SerializedName("ExpirationDate")
    private String expirationDate = "";

    @SerializedName("FatherName")
    private String fatherName = "";

    @SerializedName("Fee")
    private String fee = "";

    /**
     * Wrapper Booleans stay null until assigned; their getters turn null into false, so a missing
     * flag and an explicit false look the same to callers.
     */
    @SerializedName("IsBarcodeRead")
    private Boolean isBarcodeRead;

    @SerializedName("IsIDVerified")
    private Boolean isIDVerified;

    @SerializedName("IsOcrRead")
    private Boolean isOcrRead;

    @SerializedName("IssueDate")
    private String issueDate = "";

    @SerializedName("IssueDateLocal")
    private String issueDateLocal = "";

    @SerializedName("MotherName")
    private String motherName = "";

    @SerializedName("NameLast")
    private String nameLast = "";

    @SerializedName("NameLast1")
    private String nameLast1 = "";

    @SerializedName("NameLast2")
    private String nameLast2 = "";

    @SerializedName("NameMiddle")
    private String nameMiddle = "";

    @SerializedName("NameSuffix")
    private String nameSuffix = "";

    @SerializedName("Nationality")
    private String nationality = "";

    @SerializedName("Original")
    private String original = "";

    @SerializedName("PlaceOfBirth")
    private String placeOfBirth = "";

    @SerializedName("PlaceOfIssue")
    private String placeOfIssue = "";

    @SerializedName("Results2D")
    private String results2D = "";

    @SerializedName("SigNum")
    private String sigNum = "";

    @SerializedName("SocialSecurity")
    private String socialSecurity = "";

    @SerializedName("Text1")
    private String text1 = "";

    @SerializedName("Text2")
    private String text2 = "";

    @SerializedName("Text3")
    private String text3 = "";

    @SerializedName("Type")
    private String type = "";

    /**
     * Gson matches keys case-sensitively, so only a lowercase license key lands in this field.
     */
    @SerializedName("license")
    private String license = "";

    @SerializedName("NameFirst")
    private String nameFirst = "";

    @SerializedName("NameFirst_NonMRZ")
    private String nameFirstNonMRZ = "";

    @SerializedName("NameLast_NonMRZ")
    private String nameLastNonMRZ = "";

    @SerializedName("NameMiddle_NonMRZ")
    private String nameMiddleNonMRZ = "";

    @SerializedName("NameSuffix_NonMRZ")
    private String nameSuffixNonMRZ = "";

    @SerializedName("TemplateType")
    private String templateType = "";

    @SerializedName("DocumentDetectedName")
    private String documentDetectedName = "";

    @SerializedName("DocumentDetectedNameShort")
    private String documentDetectedNameShort = "";

    @SerializedName("TransactionId")
    private String transactionId = "";

    /**
     * Image bytes as parsed; licenseCardWithJson decodes each non-null array into the matching
     * transient Bitmap, e.g. the FaceImage bytes become faceImage.
     */
    @SerializedName("FaceImage")
    private byte[] faceImageBytes = null;

    @SerializedName("SignImage")
    private byte[] signImageBytes = null;

    @SerializedName("ReformattedImageTwo")
    private byte[] reformatImageTwoBytes = null;

    @SerializedName("ReformattedImage")
    private byte[] reformatImageBytes = null;

    /**
     * Stays null when no rating was set; its getter returns it unchanged, so unboxing the result
     * to int without a null check throws NullPointerException.
     */
    @SerializedName("DocumentVerificationConfidenceRating")
    private Integer documentVerificationConfidenceRating = null;

    /**
     * Primitive, so it reads false when nothing set it.
     */
    @SerializedName("IsAddressCorrected")
    private boolean isAddressCorrected;

    /**
     * Transient, so Gson's default exclusion neither fills nor writes these; they get values only
     * from the decode step in licenseCardWithJson or from their setters, and stay null when the
     * bytes were absent or could not be decoded.
     */
    private transient Bitmap faceImage = null;
    private transient Bitmap signImage = null;
    private transient Bitmap reformatImage = null;
    private transient Bitmap reformatImageTwo = null;

    public String getLicenceID() {
        return licenceId;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    public String getState() {
        return state;
    }

    public String getIdCountry() {
        return idCountry;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    public String getHair() {
        return hair;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getLicenceClass() {
        return licenceClass;
    }

    public String getRestriction() {
        return restriction;
    }

    public String getSex() {
        return sex;
    }

    public String getDateOfBirth4() {
        return dateOfBirth4;
    }

    public String getIssueDate4() {
        return issueDate4;
    }

    public String getExpirationDate4() {
        return expirationDate4;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getAddress4() {
        return address4;
    }

    public String getAddress5() {
        return address5;
    }

    public String getAddress6() {
        return address6;
    }

    public String getAudit() {
        return audit;
    }

    public String getCSC() {
        return csc;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public String getCounty() {
        return county;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDateOfBirthLocal() {
        return dateOfBirthLocal;
    }

    public String getDocType() {
        return docType;
    }

    public String getEndorsements() {
        return endorsements;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getFatherName() {
        return fatherName;
    }

    public String getFee() {
        return fee;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getIssueDateLocal() {
        return issueDateLocal;
    }

    public String getMotherName() {
        return motherName;
    }

    public String getNameLast() {
        return nameLast;
    }

    public String getNameLast1() {
        return nameLast1;
    }

    public String getNameLast2() {
        return nameLast2;
    }

    public String getNameMiddle() {
        return nameMiddle;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public String getNationality() {
        return nationality;
    }

    public String getOriginal() {
        return original;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public String getPlaceOfIssue() {
        return placeOfIssue;
    }

    public String getResults2D() {
        return results2D;
    }

    public String getSigNum() {
        return sigNum;
    }

    public String getSocialSecurity() {
        return socialSecurity;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public String getText3() {
        return text3;
    }

    public String getType() {
        return type;
    }

    public String getLicense() {
        return license;
    }

    public String getNameFirst() {
        return nameFirst;
    }

    public String getNameFirst_NonMRZ() {
        return nameFirstNonMRZ;
    }

    public String getNameLast_NonMRZ() {
        return nameLastNonMRZ;
    }

    public String getNameMiddle_NonMRZ() {
        return nameMiddleNonMRZ;
    }

    public String getNameSuffix_NonMRZ() {
        return nameSuffixNonMRZ;
    }

    public String getDocumentDetectedName() {
        return documentDetectedName;
    }

    public String getDocumentDetectedNameShort() {
        return documentDetectedNameShort;
    }

    public String getTemplateType() {
        return templateType;
    }

    /**
     * Boolean.TRUE.equals is null-safe: null and FALSE both give false, only TRUE gives true.
     */
    public boolean getIsBarcodeRead() {
        return Boolean.TRUE.equals(isBarcodeRead);
    }

    public boolean getIsIDVerified() {
        return Boolean.TRUE.equals(isIDVerified);
    }

    public boolean getIsOcrRead() {
        return Boolean.TRUE.equals(isOcrRead);
    }

    /**
     * Null when the card came from JSON without face bytes, or with bytes BitmapFactory could not
     * decode.
     */
    public Bitmap getFaceImage() {
        return faceImage;
    }

    public Bitmap getSignImage() {
        return signImage;
    }

    public Bitmap getReformatImage() {
        return reformatImage;
    }

    /**
     * Returns the stored array, not a copy, so writing into it changes the card's bytes but not
     * the already decoded faceImage.
     */
    public byte[] getFaceImageByteArray() {
        return faceImageBytes;
    }

    public byte[] getReformatImageByteArray() {
        return reformatImageBytes;
    }

    public byte[] getReformatImageTwoByteArray() {
        return reformatImageTwoBytes;
    }

    public byte[] getSignImageByteArray() {
        return signImageBytes;
    }

    public Bitmap getReformatImageTwo() {
        return reformatImageTwo;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getAuthenticationObject() {
        return authenticationObject;
    }

    /**
     * Builds a card from a JSON result string and a region value, in a fixed order: parse, then
     * set region, then decode images, so the decode step sees the byte arrays the parse produced.
     */
    public static DriversLicenseCard licenseCardWithJson(String sResult, int region) {
        Utils.log(logTag, "public static DRIVERS_LICENSE CSSNLicenseCardWithJson(String sResult)");
        Utils.log(logTag, "sResult=" + sResult);

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<DriversLicenseCard>())
                .create();
        // Gson throws JsonSyntaxException for malformed text and returns null for empty input, so
        // sResult must hold a JSON object for the region assignment below to succeed.
        final DriversLicenseCard obj = gson.fromJson(sResult, DriversLicenseCard.class);

        // Runs after parsing so the caller's value wins over whatever parsing left in the field,
        // e.g. a region argument of 3 replaces a parsed 0.
        obj.region = region;

        // The null check avoids reading length of a missing array; decodeByteArray returns null
        // for bytes it cannot decode, including an empty array, so faceImage can stay null even
        // when bytes are present.
        if (obj.faceImageBytes != null) {
            obj.faceImage = BitmapFactory.decodeByteArray(obj.faceImageBytes, 0, obj.faceImageBytes.length);
        }

       // Same rule for the SignImage bytes: absent or undecodable bytes leave signImage null.
       if (obj.signImageBytes != null) {
           obj.signImage = BitmapFactory.decodeByteArray(obj.signImageBytes, 0, obj.signImageBytes.length);
       }

       // Same null check and decode for the ReformattedImage bytes into reformatImage.
       if (obj.reformatImageBytes != null) {
           obj.reformatImage = BitmapFactory.decodeByteArray(obj.reformatImageBytes, 0, obj.reformatImageBytes.length);
       }

       // Same for ReformattedImageTwo into reformatImageTwo; each decode stands alone, and a null
       // result from one does not stop the others.
       if (obj.reformatImageTwoBytes != null) {
           obj.reformatImageTwo = BitmapFactory.decodeByteArray(obj.reformatImageTwoBytes, 0, obj.reformatImageTwoBytes.length);
       }

        return obj;
    }

    public boolean isAddressCorrected() {
        return isAddressCorrected;
    }

    public void setAddressCorrected(boolean addressCorrected) {
        isAddressCorrected = addressCorrected;
    }

    public Integer getDocumentVerificationConfidenceRating() {
        return documentVerificationConfidenceRating;
    }

    /**
     * Replaces the region that licenseCardWithJson stamped on the card.
     */
    public void setRegion(int region) {
        this.region = region;
    }

    public void setAuthenticationObject(String authenticationObject) {
        this.authenticationObject = authenticationObject;
    }

    public void setAuthenticationResult(String authenticationResult) {
        this.authenticationResult = authenticationResult;
    }

    /**
     * Stores the given list reference, so passing null makes getAuthenticationResultSummaryList
     * return null.
     */
    public void setAuthenticationResultSummaryList(ArrayList<String> authenticationResultSummary) {
        this.authenticationResultSummary = authenticationResultSummary;
    }

    public void setLicenceID(String licenceId) {
        this.licenceId = licenceId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setIdCountry(String idCountry) {
        this.idCountry = idCountry;
    }

    public void setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    public void setHair(String hair) {
        this.hair = hair;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setLicenceClass(String licenceClass) {
        this.licenceClass = licenceClass;
    }

    public void setRestriction(String restriction) {
        this.restriction = restriction;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setDateOfBirth4(String dateOfBirth4) {
        this.dateOfBirth4 = dateOfBirth4;
    }

    public void setIssueDate4(String issueDate4) {
        this.issueDate4 = issueDate4;
    }

    public void setExpirationDate4(String expirationDate4) {
        this.expirationDate4 = expirationDate4;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public void setAddress4(String address4) {
        this.address4 = address4;
    }

    public void setAddress5(String address5) {
        this.address5 = address5;
    }

    public void setAddress6(String address6) {
        this.address6 = address6;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }

    public void setCSC(String csc) {
        this.csc = csc;
    }

    public void setCountryShort(String countryShort) {
        this.countryShort = countryShort;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setDateOfBirthLocal(String dateOfBirthLocal) {
        this.dateOfBirthLocal = dateOfBirthLocal;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setEndorsements(String endorsements) {
        this.endorsements = endorsements;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    /**
     * Accepts null; getIsBarcodeRead then reports false, the same as for FALSE.
     */
    public void setBarcodeRead(Boolean barcodeRead) {
        isBarcodeRead = barcodeRead;
    }

    public void setIDVerified(Boolean IDVerified) {
        isIDVerified = IDVerified;
    }

    public void setOcrRead(Boolean ocrRead) {
        isOcrRead = ocrRead;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setIssueDateLocal(String issueDateLocal) {
        this.issueDateLocal = issueDateLocal;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public void setNameLast(String nameLast) {
        this.nameLast = nameLast;
    }

    public void setNameLast1(String nameLast1) {
        this.nameLast1 = nameLast1;
    }

    public void setNameLast2(String nameLast2) {
        this.nameLast2 = nameLast2;
    }

    public void setNameMiddle(String nameMiddle) {
        this.nameMiddle = nameMiddle;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    public void setPlaceOfIssue(String placeOfIssue) {
        this.placeOfIssue = placeOfIssue;
    }

    public void setResults2D(String results2D) {
        this.results2D = results2D;
    }

    public void setSigNum(String sigNum) {
        this.sigNum = sigNum;
    }

    public void setSocialSecurity(String socialSecurity) {
        this.socialSecurity = socialSecurity;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setNameFirst(String nameFirst) {
        this.nameFirst = nameFirst;
    }

    public void setNameFirst_NonMRZ(String nameFirstNonMRZ) {
        this.nameFirstNonMRZ = nameFirstNonMRZ;
    }

    public void setNameLast_NonMRZ(String nameLastNonMRZ) {
        this.nameLastNonMRZ = nameLastNonMRZ;
    }

    public void setNameMiddle_NonMRZ(String nameMiddleNonMRZ) {
        this.nameMiddleNonMRZ = nameMiddleNonMRZ;
    }

    public void setNameSuffix_NonMRZ(String nameSuffixNonMRZ) {
        this.nameSuffixNonMRZ = nameSuffixNonMRZ;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public void setDocumentDetectedName(String documentDetectedName) {
        this.documentDetectedName = documentDetectedName;
    }

    public void setDocumentDetectedNameShort(String documentDetectedNameShort) {
        this.documentDetectedNameShort = documentDetectedNameShort;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Replaces only the bytes; faceImage keeps whatever Bitmap it had, since decoding happens only
     * in licenseCardWithJson.
     */
    public void setFaceImageByteArray(byte[] faceImageBytes) {
        this.faceImageBytes = faceImageBytes;
    }

    public void setSignImageByteArray(byte[] signImageBytes) {
        this.signImageBytes = signImageBytes;
    }

    public void setReformatImageTwoByteArray(byte[] reformatImageTwoBytes) {
        this.reformatImageTwoBytes = reformatImageTwoBytes;
    }

    public void setReformatImageByteArray(byte[] reformatImageBytes) {
        this.reformatImageBytes = reformatImageBytes;
    }

    public void setDocumentVerificationConfidenceRating(Integer documentVerificationConfidenceRating) {
        this.documentVerificationConfidenceRating = documentVerificationConfidenceRating;
    }

    /**
     * Replaces only the Bitmap; getFaceImageByteArray still returns the earlier bytes.
     */
    public void setFaceImage(Bitmap faceImage) {
        this.faceImage = faceImage;
    }

    public void setSignImage(Bitmap signImage) {
        this.signImage = signImage;
    }

    public void setReformatImage(Bitmap reformatImage) {
        this.reformatImage = reformatImage;
    }

    public void setReformatImageTwo(Bitmap reformatImageTwo) {
        this.reformatImageTwo = reformatImageTwo;
    }
}

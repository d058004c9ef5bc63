/*
 * Holds what was read from a travel document chip: the encoded data groups and security object,
 * the MRZ fields, security object details, and which chip protocols were supported and passed. The
 * constructor fills only the MRZ fields from a DG1 file. Everything else is filled afterwards
 * through the setters or the public fields, and callers can use either path.
 * supportedMethodsString and notSupportedMethodsString turn the protocol flags into text, and
 * CardDetailsString renders the MRZ fields and authentication results as one multi-line string.
 * Getters hand back the stored references directly, so arrays and the hash map are shared with the
 * caller.
 */
package com.norrilin.mobilesdk;

import java.io.Serializable;
import java.util.Map;

import net.sf.scuba.data.Gender;

import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG1File;

/**
 * Marked Serializable with no custom serialization methods, so default field-by-field
 * serialization covers every field, including the SODFile object and the Gender value.
 */
public class NorrilinNFCCardDetails implements Serializable {

    /**
     * Parsed security object; setSodFile also keeps its encoded bytes in sodFileContent, whereas
     * assigning this public field directly leaves sodFileContent untouched.
     */
    public SODFile sodFile;
    /**
     * Encoded bytes of data groups 1 to 15, one field per group; each stays null until set, and
     * nothing in this class checks them against the parsed MRZ fields or the stored hashes.
     */
    public byte[] dg1Encoded;
    public byte[] dg2Encoded;
    public byte[] dg3Encoded;
    public byte[] dg4Encoded;
    public byte[] dg5Encoded;
    public byte[] dg6Encoded;
    public byte[] dg7Encoded;
    public byte[] dg8Encoded;
    public byte[] dg9Encoded;
    public byte[] dg10Encoded;
    public byte[] dg11Encoded;
    public byte[] dg12Encoded;
    public byte[] dg13Encoded;
    public byte[] dg14Encoded;
    public byte[] dg15Encoded;
    /**
     * Separate from sodFileContent: this one is written only by setSODEncoded or direct
     * assignment, while sodFileContent is filled by setSodFile, so the two can differ or either
     * can be null.
     */
    public byte[] SODEncoded;
    public byte[] sodFileContent;
    /**
     * No constructor step or setter here writes this field, so it stays null unless assigned
     * directly.
     */
    public String mrzLine;

    /*
        MRZInfo variables
     */
    public String DateOfBirth;
    /**
     * These MRZ fields are filled by the constructor from the DG1 data; the two dates hold
     * whatever NFCUtils.formatDate returns rather than the raw MRZ values.
     */
    public String DateOfExpiry;
    public String DocumentCode;
    public String IssuingState;
    public String DocumentNumber;
    public String Nationality;
    public String OptionalData1;
    public String OptionalData2;
    public String PersonalNumber;
    public String PrimaryIdentifier;
    public String SecondaryIdentifier;
    /**
     * Copied as the int returned by the MRZ info's getDocumentType; this class does not interpret
     * it.
     */
    public int DocumentType;
    public Gender Gender;

    public String ldsVersion;
    public String signatureAlgorithm;
    public String digestAlgorithm;
    /**
     * Keyed by data group number; the map is stored and returned by reference, never copied here.
     */
    public Map<Integer, byte[]> dataGroupHashes;

    /**
     * Results of signature and hash checks that this class never computes; both stay false until a
     * setter or direct assignment changes them.
     */
    public boolean authenticDocSignature;
    public boolean authenticDataGroupHashes;
    public String docSignerValidity;

    /**
     * BAC starts out supported and authenticated, while CA, AA and TA start false. A freshly built
     * object therefore reports "BAC" as supported and "AA,CA,TA" as not supported.
     */
    public boolean bacSupported = true;
    public boolean caSupported;
    public boolean aaSupported;
    public boolean taSupported;

    /**
     * Only these four flags drive the succeeded/failed lines of CardDetailsString; the Supported
     * flags are not consulted there.
     */
    public boolean bacAunthenticated = true;
    public boolean caAunthenticated;
    public boolean aaAunthenticated;
    public boolean taAunthenticated;


    public SODFile getSodFile() {
        return sodFile;
    }

    /**
     * The array getters return the stored array itself, so a caller that writes into a returned
     * array changes this object's data.
     */
    public byte[] getDg1Encoded() {
        return dg1Encoded;
    }

    public byte[] getDg2Encoded() {
        return dg2Encoded;
    }

    public byte[] getDg3Encoded() {
        return dg3Encoded;
    }

    public byte[] getDg4Encoded() {
        return dg4Encoded;
    }

    public byte[] getDg5Encoded() {
        return dg5Encoded;
    }

    public byte[] getDg6Encoded() {
        return dg6Encoded;
    }

    public byte[] getDg7Encoded() {
        return dg7Encoded;
    }

    public byte[] getDg8Encoded() {
        return dg8Encoded;
    }

    public byte[] getDg9Encoded() {
        return dg9Encoded;
    }

    public byte[] getDg10Encoded() {
        return dg10Encoded;
    }

    public byte[] getDg11Encoded() {
        return dg11Encoded;
    }

    public byte[] getDg12Encoded() {
        return dg12Encoded;
    }

    public byte[] getDg13Encoded() {
        return dg13Encoded;
    }

    public byte[] getDg14Encoded() {
        return dg14Encoded;
    }

    public byte[] getDg15Encoded() {
        return dg15Encoded;
    }

    public byte[] getSODEncoded() {
        return SODEncoded;
    }

    public boolean isAuthenticDocSignature() {
        return authenticDocSignature;
    }

    public String getDateOfBirth() {
        return DateOfBirth;
    }

    public String getDateOfExpiry() {
        return DateOfExpiry;
    }

    public String getDocumentCode() {
        return DocumentCode;
    }

    public String getIssuingState() {
        return IssuingState;
    }

    public String getDocumentNumber() {
        return DocumentNumber;
    }

    public String getNationality() {
        return Nationality;
    }

    public String getOptionalData1() {
        return OptionalData1;
    }

    public String getOptionalData2() {
        return OptionalData2;
    }

    public String getPersonalNumber() {
        return PersonalNumber;
    }

    public String getPrimaryIdentifier() {
        return PrimaryIdentifier;
    }

    public String getSecondaryIdentifier() {
        return SecondaryIdentifier;
    }

    public int getDocumentType() {
        return DocumentType;
    }

    public net.sf.scuba.data.Gender getGender() {
        return Gender;
    }

    public String getLdsVersion() {
        return ldsVersion;
    }

    public String getDocSignerValidity() {
        return docSignerValidity;
    }

    public Map<Integer, byte[]> getDataGroupHashes() {
        return dataGroupHashes;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public boolean isAuthenticDataGroupHashes() {
        return authenticDataGroupHashes;
    }

    public boolean isBacSupported() {
        return bacSupported;
    }

    public boolean isCaSupported() {
        return caSupported;
    }

    public boolean isAaSupported() {
        return aaSupported;
    }

    public boolean isTaSupported() {
        return taSupported;
    }

    public boolean isBacAunthenticated() {
        return bacAunthenticated;
    }

    public boolean isCaAunthenticated() {
        return caAunthenticated;
    }

    public boolean isAaAunthenticated() {
        return aaAunthenticated;
    }

    public boolean isTaAunthenticated() {
        return taAunthenticated;
    }

    public void setDateOfBirth(String dateOfBirth) {
        DateOfBirth = dateOfBirth;
    }

    public void setDateOfExpiry(String dateOfExpiry) {
        DateOfExpiry = dateOfExpiry;
    }

    public void setDocumentCode(String documentCode) {
        DocumentCode = documentCode;
    }

    public void setIssuingState(String issuingState) {
        IssuingState = issuingState;
    }

    public void setDocumentNumber(String documentNumber) {
        DocumentNumber = documentNumber;
    }

    public void setNationality(String nationality) {
        Nationality = nationality;
    }

    public void setOptionalData1(String optionalData1) {
        OptionalData1 = optionalData1;
    }

    public void setOptionalData2(String optionalData2) {
        OptionalData2 = optionalData2;
    }

    public void setPersonalNumber(String personalNumber) {
        PersonalNumber = personalNumber;
    }

    public void setDocSignerValidity(String docSignerValidity) {
        this.docSignerValidity = docSignerValidity;
    }

    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public void setAuthenticDataGroupHashes(boolean authenticDataGroupHashes) {
        this.authenticDataGroupHashes = authenticDataGroupHashes;
    }

    /**
     * Reads the encoded bytes first and only then stores the object. A null argument therefore
     * throws NullPointerException before either field changes.
     */
    public void setSodFile(SODFile sodFile) {
        this.setSodContent(sodFile.getEncoded());
        this.sodFile = sodFile;
    }

    /**
     * Despite the parameter name, this takes raw bytes and updates only sodFileContent, leaving
     * sodFile unchanged.
     */
    public void setSodContent(byte[] sodFile) {
        this.sodFileContent = sodFile;
    }

    public void setDg1Encoded(byte[] dg1Encoded) {
        this.dg1Encoded = dg1Encoded;
    }

    public void setDg2Encoded(byte[] dg2Encoded) {
        this.dg2Encoded = dg2Encoded;
    }

    public void setDg3Encoded(byte[] dg3Encoded) {
        this.dg3Encoded = dg3Encoded;
    }

    public void setDg4Encoded(byte[] dg4Encoded) {
        this.dg4Encoded = dg4Encoded;
    }

    public void setDg5Encoded(byte[] dg5Encoded) {
        this.dg5Encoded = dg5Encoded;
    }

    public void setDg6Encoded(byte[] dg6Encoded) {
        this.dg6Encoded = dg6Encoded;
    }

    public void setDg7Encoded(byte[] dg7Encoded) {
        this.dg7Encoded = dg7Encoded;
    }

    public void setDg8Encoded(byte[] dg8Encoded) {
        this.dg8Encoded = dg8Encoded;
    }

    public void setDg9Encoded(byte[] dg9Encoded) {
        this.dg9Encoded = dg9Encoded;
    }

    public void setDg10Encoded(byte[] dg10Encoded) {
        this.dg10Encoded = dg10Encoded;
    }

    public void setDg11Encoded(byte[] dg11Encoded) {
        this.dg11Encoded = dg11Encoded;
    }

    public void setAuthenticDocSignature(boolean authenticDocSignature) {
        this.authenticDocSignature = authenticDocSignature;
    }

    public void setDg12Encoded(byte[] dg12Encoded) {
        this.dg12Encoded = dg12Encoded;
    }

    public void setDg13Encoded(byte[] dg13Encoded) {
        this.dg13Encoded = dg13Encoded;
    }

    public void setDg14Encoded(byte[] dg14Encoded) {
        this.dg14Encoded = dg14Encoded;
    }

    public void setDg15Encoded(byte[] dg15Encoded) {
        this.dg15Encoded = dg15Encoded;
    }

    public void setSODEncoded(byte[] SODEncoded) {
        this.SODEncoded = SODEncoded;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public void setLdsVersion(String ldsVersion) {
        this.ldsVersion = ldsVersion;
    }

    public void setDataGroupHashes(Map<Integer, byte[]> dataGroupHashes) {
        this.dataGroupHashes = dataGroupHashes;
    }

    public void setPrimaryIdentifier(String primaryIdentifier) {
        PrimaryIdentifier = primaryIdentifier;
    }

    public void setSecondaryIdentifier(String secondaryIdentifier) {
        SecondaryIdentifier = secondaryIdentifier;
    }

    public void setDocumentType(int documentType) {
        DocumentType = documentType;
    }

    public void setGender(net.sf.scuba.data.Gender gender) {
        Gender = gender;
    }

    public void setBacSupported(boolean bacSupported) {
        this.bacSupported = bacSupported;
    }

    public void setCaSupported(boolean caSupported) {
        this.caSupported = caSupported;
    }

    public void setAaSupported(boolean aaSupported) {
        this.aaSupported = aaSupported;
    }

    public void setTaSupported(boolean taSupported) {
        this.taSupported = taSupported;
    }

    public void setBacAunthenticated(boolean bacAunthenticated) {
        this.bacAunthenticated = bacAunthenticated;
    }

    public void setCaAunthenticated(boolean caAunthenticated) {
        this.caAunthenticated = caAunthenticated;
    }

    public void setAaAunthenticated(boolean aaAunthenticated) {
        this.aaAunthenticated = aaAunthenticated;
    }

    public void setTaAunthenticated(boolean taAunthenticated) {
        this.taAunthenticated = taAunthenticated;
    }

    /**
     * BAC gates the rest: when it is unsupported the result is "None", even if AA, CA or TA are
     * supported. Otherwise the result starts at "BAC" and appends ",AA", ",CA" and ",TA" in that
     * fixed order. For example, BAC, AA and TA supported with CA not supported gives "BAC,AA,TA".
     */
    public String supportedMethodsString(){
        String supportedMethodsString = "None";
        if (isBacSupported()){
            supportedMethodsString = "BAC";
            if (isAaSupported()){
                supportedMethodsString += ",AA";
            }
            if (isCaSupported()){
                supportedMethodsString += ",CA";
            }
            if (isTaSupported()){
                supportedMethodsString += ",TA";
            }
        }
        return supportedMethodsString;
    }

    /**
     * Checks all four flags independently in the order BAC, AA, CA, TA and joins them with commas;
     * the empty-string test keeps the first entry from getting a leading comma. With every flag
     * true the result is an empty string, not "None". With BAC supported and AA and CA unsupported
     * but TA supported, the result is "AA,CA".
     */
    public String notSupportedMethodsString(){
        String notSupportedMethodsString = "";
        if (!isBacSupported()){
            notSupportedMethodsString = "BAC";
        }
        if (!isAaSupported()){
            if (notSupportedMethodsString.equals(""))
                notSupportedMethodsString = "AA";
            else
                notSupportedMethodsString += ",AA";
        }
        if (!isCaSupported()){
            if (notSupportedMethodsString.equals(""))
                notSupportedMethodsString = "CA";
            else
                notSupportedMethodsString += ",CA";
        }
        if (!isTaSupported()){
            if (notSupportedMethodsString.equals(""))
                notSupportedMethodsString = "TA";
            else
                notSupportedMethodsString += ",TA";
        }
        return notSupportedMethodsString;
    }

    /**
     * Only MRZ-derived fields are set; data group bytes, security object data and protocol flags
     * keep their defaults. Each step calls dg1File.getMRZInfo() afresh. A null dg1File, or a null
     * MRZ info, throws NullPointerException at the first step.
     */
    public NorrilinNFCCardDetails(DG1File dg1File) {
        //MRZ Info
        setDateOfBirth(NFCUtils.formatDate(dg1File.getMRZInfo().getDateOfBirth()));
        setDateOfExpiry(NFCUtils.formatDate(dg1File.getMRZInfo().getDateOfExpiry()));
        setDocumentCode(dg1File.getMRZInfo().getDocumentCode());
        setIssuingState(dg1File.getMRZInfo().getIssuingState());
        setDocumentNumber(dg1File.getMRZInfo().getDocumentNumber());
        setNationality(dg1File.getMRZInfo().getNationality());
        setOptionalData1(dg1File.getMRZInfo().getOptionalData1());
        setOptionalData2(dg1File.getMRZInfo().getOptionalData2());
        setPersonalNumber(dg1File.getMRZInfo().getPersonalNumber());
        setPrimaryIdentifier(dg1File.getMRZInfo().getPrimaryIdentifier());
        setSecondaryIdentifier(dg1File.getMRZInfo().getSecondaryIdentifier());
        setDocumentType(dg1File.getMRZInfo().getDocumentType());
        setGender(dg1File.getMRZInfo().getGender());
    }

    /**
     * Builds one "Label :value" line per MRZ field, separated by newlines, followed by four
     * authentication lines. Null fields print as the text "null" through string concatenation.
     * Each protocol line depends only on its Aunthenticated flag, so a protocol that was never
     * supported still reads as failed. A fresh object shows BAC succeeded and the other three
     * failed.
     */
    @SuppressWarnings("StringBuilderReplaceableByString")
    public String CardDetailsString(){
        String cardDetails = "DateOfBirth :" + getDateOfBirth();
        cardDetails += "\nDateOfExpiry :" + getDateOfExpiry();
        cardDetails += "\nDocumentCode :" + getDocumentCode();
        cardDetails += "\nIssuingState :" + getIssuingState();
        cardDetails += "\nDocumentNumber :" + getDocumentNumber();
        cardDetails += "\nNationality :" + getNationality();
        cardDetails += "\nOptionalData1 :" + getOptionalData1();
        cardDetails += "\nOptionalData2 :" + getOptionalData2();
        cardDetails += "\nPersonalNumber :" + getPersonalNumber();
        cardDetails += "\nPrimaryIdentifier :" + getPrimaryIdentifier();
        cardDetails += "\nSecondaryIdentifier :" + getSecondaryIdentifier();
        cardDetails += "\nDocumentType :" + getDocumentType();
        cardDetails += "\nGender :" + getGender();
        if (bacAunthenticated)
            cardDetails += "\nBAC Authentication succeeded.";
        else
            cardDetails += "\nBAC Authentication failed.";
        if (caAunthenticated)
            cardDetails += "\nChip Authentication succeeded.";
        else
            cardDetails += "\nChip Authentication failed.";
        if (aaAunthenticated)
            cardDetails += "\nActive Authentication succeeded.";
        else
            cardDetails += "\nActive Authentication failed.";
        if (taAunthenticated)
            cardDetails += "\nTerminal Authentication succeeded.";
        else
            cardDetails += "\nTerminal Authentication failed.";
        return cardDetails;
    }

}

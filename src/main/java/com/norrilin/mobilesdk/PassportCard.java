package com.norrilin.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrilin.mobilesdk.util.Utils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class includes the results of a passport. To get a PassportCard object: PassportCard NorrilinPassportCardWithJson(String JSONString)
 * 
 */
public class PassportCard extends Card {

    private static final String className = PassportCard.class.getName();

    @SerializedName("Address2")
    private String address2;

    @SerializedName("Address3")
    private String address3;

    @SerializedName("Country")
    private String country;

    @SerializedName("CountryLong")
    private String countryLong;

    @SerializedName("DateOfBirth")
    private String dateOfBirth;

    @SerializedName("DateOfBirth4")
    private String dateOfBirth4;

    @SerializedName("End_POB")
    private String endPob;

    @SerializedName("ExpirationDate")
    private String expirationDate;

    @SerializedName("ExpirationDate4")
    private String expirationDate4;
    
    @SerializedName("FaceImage")
    private byte[] faceImageBytes;
    
    /**
     * Bitmap decoded from the FaceImage field
     */    
    private transient Bitmap faceImage;
    
    @SerializedName("IssueDate")
    private String issueDate;

    @SerializedName("IssueDate4")
    private String issueDate4;

    @SerializedName("NameFirst")
    private String nameFirst;

    @SerializedName("NameFirst_NonMRZ")
    private String nameFirstNonMrz;

    @SerializedName("NameLast")
    private String nameLast;

    @SerializedName("NameLast_NonMRZ")
    private String nameLastNonMrz;

    @SerializedName("NameMiddle")
    private String nameMiddle;

    @SerializedName("Nationality")
    private String nationality;

    @SerializedName("NationalityLong")
    private String nationalityLong;
    
    @SerializedName("PassportNumber")
    private String passportNumber;

    @SerializedName("PersonalNumber")
    private String personalNumber;

    @SerializedName("ReformattedImage")
    private byte[] reformattedImageBytes;
    
    /**
     * Bitmap decoded from the ReformattedImage field
     */    
    private transient Bitmap reformattedImage;
    
    @SerializedName("Sex")
    private String sex;

    @SerializedName("SignImage")
    private byte[] signImageBytes;
    
    /**
     * Bitmap decoded from the SignImage field
     */    
    private transient Bitmap signImage;
    
    @SerializedName("AuthenticationObject")
    private String authenticationObject = "";
    
    @SerializedName("AuthenticationResult")
    private String authenticationResult = "";

    @SerializedName("AuthenticationResultSummary")
    private ArrayList<String> authenticationResultSummaryList = new ArrayList<>();
    
    @SerializedName("TransactionId")
    private String transactionId;

    /**
     * The DateOfBirth field as it appeared on passport when viewed.
     *
     * @return      dateOfBirth
     * @see         PassportCard.getDateOfBirth4
     */
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * The DateOfBirth4 field.
     *
     * @return      dateOfBirth4
     * @see         PassportCard.getDateOfBirth
     */
    public String getDateOfBirth4() {
        return dateOfBirth4;
    }

    /**
     * End of Place Of Birth.
     * 
     * @return      endPob
     */
    public String getEnd_POB() {
        return endPob;
    }

    /**
     * The ExpirationDate field as it appeared on passport when viewed.
     *
     * @return      expirationDate
     * @see         PassportCard.getExpirationDate4
     */
    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * The ExpirationDate4 field.
     *
     * @return      expirationDate4
     * @see         PassportCard.getExpirationDate
     */
    public String getExpirationDate4() {
        return expirationDate4;
    }

    /**
     * The face image as it appears on the passport.
     *
     * @return      faceImage
     * @see         PassportCard.getFaceImageByteArray
     */
    public Bitmap getFaceImage() {
        return faceImage;
    }

    /**
     * The IssueDate field as it appeared on passport when viewed.
     *
     * @return      issueDate
     * @see         PassportCard.getIssueDate4
     */
    public String getIssueDate() {
        return issueDate;
    }

    /**
     * The IssueDate4 field.
     *
     * @return      issueDate4
     * @see         PassportCard.getIssueDate
     */
    public String getIssueDate4() {
        return issueDate4;
    }

    /**
     * The NameFirst field available in the encoded MRZ line.
     *
     * @return      nameFirst
     * @see         PassportCard.getNameLast, PassportCard.getNameMiddle, PassportCard.getNameFirst_NonMRZ
     */
    public String getNameFirst() {
        return nameFirst;
    }

    /**
     * The NameFirst field as it appeared on passport when viewed.
     *
     * @return      nameFirstNonMrz
     * @see         PassportCard.getNameFirst, PassportCard.getNameLast, PassportCard.getNameMiddle
     * */        
    public String getNameFirst_NonMRZ() {
        return nameFirstNonMrz;
    }

    /**
     * The NameLast field available in the encoded MRZ line.
     *
     * @return      nameLast
     * @see         PassportCard.getNameMiddle, PassportCard.getNameLast_NonMRZ, PassportCard.getNameFirst
     */
    public String getNameLast() {
        return nameLast;
    }

    /**
     * The NameLast field as it appeared on passport when viewed.
     *
     * @return      nameLastNonMrz
     * @see         PassportCard.getNameLast, PassportCard.getNameMiddle, PassportCard.getNameFirst_NonMRZ
     */
    public String getNameLast_NonMRZ() {
        return nameLastNonMrz;
    }

    /**
     * The NameMiddle field as it appears on the passport when viewed.
     *
     * @return      nameMiddle
     * @see         PassportCard.getNameLast, PassportCard.getNameLast_NonMRZ, PassportCard.getNameFirst_NonMRZ
     */
    public String getNameMiddle() {
        return nameMiddle;
    }

    /**
     * The Nationality value.
     *
     * @return      nationality
     */
    public String getNationality() {
        return nationality;
    }

    /**
     * The NationalityLong value.
     *
     * @return      nationalityLong
     */
    public String getNationalityLong() {
        return nationalityLong;
    }

    /**
     * The PassportNumber field as it appeared on the passport when viewed.
     *
     * @return      passportNumber
     */
    public String getPassportNumber() {
        return passportNumber;
    }

    /**
     * The PersonalNumber field, if present, as it appeared on the passport when viewed.
     *
     * @return      personalNumber
     */
    public String getPersonalNumber() {
        return personalNumber;
    }

    /**
     * The reformatted image version of the original processed image, if reformatting was requested.
     *
     * @return      reformattedImage
     * @see         PassportCard.getReformattedImageByteArray
     */
    public Bitmap getReformattedImage() {
        return reformattedImage;
    }

    /**
     * The Sex field as it appeared on passport when viewed.
     *
     * @return      sex
     */
    public String getSex() {
        return sex;
    }
    
    /**
     * The TransactionId value, if available.
     *
     * @return      transactionId
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * The signature image captured as it appeared on the passport.
     *
     * @return      signImage
     * @see         PassportCard.getSignImageByteArray
     */
    public Bitmap getSignImage() {
        return signImage;
    }

    /**
     * The face image byte array as it appears on the passport
     *
     * @return      faceImageBytes
     */
    public byte[] getFaceImageByteArray() {
        return faceImageBytes;
    }

    /**
     * The reformatted image byte array version of the original processed image, if reformatting was requested.
     *
     * @return      reformattedImageBytes
     */
    public byte[] getReformattedImageByteArray() {
        return reformattedImageBytes;
    }

    /**
     * The signature image byte array as it appears on the passport.
     *
     * @return      signImageBytes
     */
    public byte[] getSignImageByteArray() {
        return signImageBytes;
    }
    
    public String getAuthenticationObject() {
        return authenticationObject;
    }

    /**
     * Basic method to create a PassportCard object from a JSON String.
     * @param sResult String version of a JSON object
     * @return PassportCard object
     */
    public static PassportCard NorrilinPassportCardWithJson(String sResult) {
        Utils.log(className, "public static PASSPORT AcuanPassportCardWithJson(String sResult)");
        Utils.log(className, "sResult="+sResult);

        PassportCard passportCard = new Gson().fromJson(sResult, PassportCard.class);

        byte[] data;
        //FaceImage
        if (passportCard.faceImageBytes != null) {
            data = passportCard.faceImageBytes;
            passportCard.faceImage = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        //ReformattedImage
        if (passportCard.reformattedImageBytes != null) {
            data = passportCard.reformattedImageBytes;
            passportCard.reformattedImage = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        //SignImage
        if (passportCard.signImageBytes != null) {
            data = passportCard.signImageBytes;
            passportCard.signImage = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return passportCard;
    }

    public void setAddress2(String s) {
        address2 = s;
    }

    public void setAddress3(String s) {
        address3 = s;
    }

    public void setCountry(String s) {
        country = s;
    }

    public void setCountryLong(String s) {
        countryLong = s;
    }

    public void setDateOfBirth(String s) {
        dateOfBirth = s;
    }

    public void setDateOfBirth4(String s) {
        dateOfBirth4 = s;
    }

    public void setEnd_POB(String s) {
        endPob = s;
    }

    public void setExpirationDate(String s) {
        expirationDate = s;
    }

    public void setExpirationDate4(String s) {
        expirationDate4 = s;
    }

    public void setFaceImage(Bitmap b) {
        faceImage = b;
    }

    public void setIssueDate(String s) {
        issueDate = s;
    }

    public void setIssueDate4(String s) {
        issueDate4 = s;
    }

    public void setNameFirst(String s) {
        nameFirst = s;
    }

    public void setNameFirst_NonMRZ(String s) {
        nameFirstNonMrz = s;
    }

    public void setNameLast(String s) {
        nameLast = s;
    }

    public void setNameLast_NonMRZ(String s) {
        nameLastNonMrz = s;
    }

    public void setNameMiddle(String s) {
        nameMiddle = s;
    }

    public void setNationality(String s) {
        nationality = s;
    }

    public void setNationalityLong(String s) {
        nationalityLong = s;
    }

    public void setPassportNumber(String s) {
        passportNumber = s;
    }

    public void setPersonalNumber(String s) {
        personalNumber = s;
    }

    public void setReformattedImage(Bitmap b) {
        reformattedImage = b;
    }
 
    public void setSex(String s) {
        sex = s;
    }

    public void setSignImage(Bitmap b) {
        signImage = b;
    }
    
    public void setAuthenticationResult(String s) {
        authenticationResult = s;
    }
    
    public void setAuthenticationResultSummaryList(ArrayList<String> s) {
        authenticationResultSummaryList = s;
    }
    
    
    public String getAuthenticationResult() {
        return authenticationResult;
    }
    
    public ArrayList<String> getAuthenticationResultSummaryList() {
        return authenticationResultSummaryList;
    }

    @Override
    public boolean isEmpty() {
        return (nameFirst == null || (nameFirst.isEmpty() && (passportNumber == null || passportNumber.isEmpty())));
    }
}

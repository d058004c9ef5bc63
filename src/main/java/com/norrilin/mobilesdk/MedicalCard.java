/*
 * Turns a JSON result string into a card object that holds plan, member, prescription and contact
 * fields, plus up to two decoded bitmaps. The static factory first copies the scalar keys one to
 * one. It then folds the repeated entries of the address, telephone, email, web and plan-code
 * arrays into comma-joined strings. Those contact fields are preset to empty strings, so the first
 * entry is stored alone and each later one is appended after ", ". A parsing failure is logged and
 * ends parsing early, but the partly filled object is still returned. isEmpty judges the card from
 * the first name and the member id.
 */
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrilin.mobilesdk.util.Utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of medical card  operation
 * <p>An object of this type is a result of medical card  operation.</p>
 */
public class MedicalCard extends Card {

    /**
     * Log tag passed to Utils.log for every message this class writes, including caught JSON
     * exception messages.
     */
    private static final String TAG = MedicalCard.class.getName();

    private String copayEr;
    private String copayOv;
    private String copaySp;
    private String copayUc;
    private String coverage;
    private String contractCode;
    private String dateOfBirth;
    private String deductible;
    private String effectiveDate;
    private String employer;
    private String expirationDate;
    private String firstName;
    private String groupName;
    private String groupNumber;
    private String issuerNumber;
    private String lastName;
    private String memberId;
    private String memberName;
    private String middlename;
    private String namePrefix;
    private String nameSuffix;
    private String other;
    private String payerId;
    private String planAdmin;
    private String planProvider;
    private String planType;
    private String rxBin;
    private String rxGroup;
    private String rxId;
    private String rxPcn;
    /**
     * Decoded from the "ReformattedImage" bytes; stays null when the helper returns no bytes.
     */
    private Bitmap reformattedImage;
    /**
     * Decoded from "ReformattedImageTwo" only when that key is present and not JSON null;
     * otherwise explicitly set to null.
     */
    private Bitmap reformattedImageTwo;


    /**
     * The nine contact fields below start as empty strings in the factory and collect every
     * matching list entry joined with ", ", so a single field can hold several values.
     */
    private String fullAddress;
    private String state;
    private String street;
    private String zip;
    private String city;
    private String planCode;
    private String phoneNumber;
    private String email;
    private String webAddress;

    /**
     * Filled from the "TransactionId" key; its setter is private, so only code inside this class
     * writes it.
     */
    private String transactionId;
    public String getCopayEr() {
        return copayEr;
    }

    public void setCopayEr(String copayEr) {
        this.copayEr = copayEr;
    }

    public String getCopayOv() {
        return copayOv;
    }

    public void setCopayOv(String copayOv) {
        this.copayOv = copayOv;
    }

    public String getCopaySp() {
        return copaySp;
    }

    public void setCopaySp(String copaySp) {
        this.copaySp = copaySp;
    }

    public String getCopayUc() {
        return copayUc;
    }

    public void setCopayUc(String copayUc) {
        this.copayUc = copayUc;
    }

    public String getCoverage() {
        return coverage;
    }

    public void setCoverage(String coverage) {
        this.coverage = coverage;
    }

    public String getContractCode() {
        return contractCode;
    }

    public void setContractCode(String contractCode) {
        this.contractCode = contractCode;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getDeductible() {
        return deductible;
    }

    public void setDeductible(String deductible) {
        this.deductible = deductible;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getEmployer() {
        return employer;
    }

    public void setEmployer(String employer) {
        this.employer = employer;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getIssuerNumber() {
        return issuerNumber;
    }

    public void setIssuerNumber(String issuerNumber) {
        this.issuerNumber = issuerNumber;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMiddlename() {
        return middlename;
    }

    public void setMiddlename(String middlename) {
        this.middlename = middlename;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getPayerId() {
        return payerId;
    }

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public String getPlanAdmin() {
        return planAdmin;
    }

    public void setPlanAdmin(String planAdmin) {
        this.planAdmin = planAdmin;
    }

    public String getPlanProvider() {
        return planProvider;
    }

    public void setPlanProvider(String planProvider) {
        this.planProvider = planProvider;
    }

    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public Bitmap getReformattedImage() {
        return reformattedImage;
    }

    public void setReformattedImage(Bitmap reformattedImage) {
        this.reformattedImage = reformattedImage;
    }

    public String getRxBin() {
        return rxBin;
    }

    public void setRxBin(String rxBin) {
        this.rxBin = rxBin;
    }

    public String getRxGroup() {
        return rxGroup;
    }

    public void setRxGroup(String rxGroup) {
        this.rxGroup = rxGroup;
    }

    public String getRxId() {
        return rxId;
    }

    public void setRxId(String rxId) {
        this.rxId = rxId;
    }

    public String getRxPcn() {
        return rxPcn;
    }

    public void setRxPcn(String rxPcn) {
        this.rxPcn = rxPcn;
    }

    public Bitmap getReformattedImageTwo() {
        return reformattedImageTwo;
    }

    public void setReformattedImageTwo(Bitmap reformattedImageTwo) {
        this.reformattedImageTwo = reformattedImageTwo;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    @Override
    public boolean isEmpty() {
        // A null first name means empty, even when a member id is present.
        if (firstName == null) return true;
        // A non-empty first name makes the card non-empty whatever the member id holds.
        if (!firstName.isEmpty()) return false;
        // Only an empty-string first name falls through to the member id. For example, firstName
        // "" with memberId "A1" gives false, and with memberId "" gives true.
        return memberId == null || memberId.isEmpty();
    }

    public String getTransactionId() {
        return transactionId;
    }

    private void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Returns null instead of throwing when the key is missing or its value is not an array, after
     * logging the exception message.
     */
    private static JSONArray getJsonArray(JSONObject jsonObject, String name) {
        JSONArray array;
        try {
            array = jsonObject.getJSONArray(name);
        } catch (JSONException ex) {
            Utils.log(TAG, ex.getMessage());
            array = null;
        }
        return array;
    }

    /**
     * Builds a card from one JSON object string. Scalar keys are read with getString, optional
     * images are decoded, and the five list arrays are merged into joined strings. Every
     * JSONException that is not caught locally lands in the outer catch, which logs it and still
     * returns the object.
     */
    public static MedicalCard NorrilinMedicalCardWithJson(String sResult) {
        Utils.log(TAG, "public static MedicalCard NorrilinMedicalCardWithJson(String sResult)");
        Utils.log(TAG, "sResult=" + sResult);
        // Created before the try block so that a partly filled object can be returned when parsing
        // stops midway.
        MedicalCard result = new MedicalCard();

        try {
            // Input that is not a JSON object throws here, which skips every assignment, so the
            // returned card has all fields null and isEmpty reports true.
            JSONObject jObject = new JSONObject(sResult);

            // getString throws when a key is absent. That jumps to the outer catch and leaves this
            // field and every later one unset, while fields already assigned keep their values, so
            // the order of these calls decides what survives a missing key.
            result.setCopayEr(jObject.getString("CopayEr"));
            result.setCopayOv(jObject.getString("CopayOv"));
            result.setCopaySp(jObject.getString("CopaySp"));
            result.setCopayUc(jObject.getString("CopayUc"));
            result.setCoverage(jObject.getString("Coverage"));
            result.setContractCode(jObject.getString("ContractCode"));
            result.setDateOfBirth(jObject.getString("DateOfBirth"));
            result.setDeductible(jObject.getString("Deductible"));
            result.setEffectiveDate(jObject.getString("EffectiveDate"));
            result.setEmployer(jObject.getString("Employer"));
            result.setExpirationDate(jObject.getString("ExpirationDate"));
            result.setFirstName(jObject.getString("FirstName"));
            result.setGroupName(jObject.getString("GroupName"));
            result.setGroupNumber(jObject.getString("GroupNumber"));
            result.setIssuerNumber(jObject.getString("IssuerNumber"));
            result.setLastName(jObject.getString("LastName"));
            result.setMemberId(jObject.getString("MemberId"));
            result.setMemberName(jObject.getString("MemberName"));
            result.setMiddlename(jObject.getString("MiddleName"));
            result.setNamePrefix(jObject.getString("NamePrefix"));
            result.setNameSuffix(jObject.getString("NameSuffix"));
            result.setOther(jObject.getString("Other"));
            result.setPayerId(jObject.getString("PayerId"));
            result.setPlanAdmin(jObject.getString("PlanAdmin"));
            result.setPlanProvider(jObject.getString("PlanProvider"));
            result.setPlanType(jObject.getString("PlanType"));
            result.setRxBin(jObject.getString("RxBin"));
            result.setRxGroup(jObject.getString("RxGroup"));
            result.setRxId(jObject.getString("RxId"));
            result.setRxPcn(jObject.getString("RxPcn"));
            // Set here through the private setter, after all the public scalar fields.
            result.setTransactionId(jObject.getString("TransactionId"));

            // The first image's bytes come from readByteArray on the util package's instance. A
            // null result makes the branch below store a null image.
            byte[] bytes = com.norrilin.mobilesdk.util.ManageApp.getInstance().readByteArray(jObject, "ReformattedImage");
            byte[] bytesTwo = null;
            // isNull is also true for a missing key, so an absent second image is never read and
            // bytesTwo stays null.
            if (!jObject.isNull("ReformattedImageTwo")) {
                bytesTwo = com.norrilin.mobilesdk.util.ManageApp.getInstance().readByteArray(jObject, "ReformattedImageTwo");
            }

            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so the image
            // can be null even when bytes were found.
            if (bytes != null) {
                result.setReformattedImage(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } else {
                result.setReformattedImage(null);
            }

            if (bytesTwo != null) {
                result.setReformattedImageTwo(BitmapFactory.decodeByteArray(bytesTwo, 0, bytesTwo.length));
            } else {
                result.setReformattedImageTwo(null);
            }

            // These presets make the length() checks in the loops below safe for the first entry,
            // and they keep the first value free of a leading separator. The fields stay "" when a
            // list has no matching entries.
            result.setCity("");
            result.setFullAddress("");
            result.setState("");
            result.setStreet("");
            result.setZip("");
            result.setPlanCode("");
            result.setPhoneNumber("");
            result.setEmail("");
            result.setWebAddress("");

            // Each element is turned back into text and parsed again as an object, and every key
            // is tested. Address parts are joined per key, on their own. For example, entries
            // {City:A, Zip:1} and {City:B} give city "A, B" and zip "1", so positions across
            // fields do not line up.
            JSONArray jsonArray = getJsonArray(jObject, "ListAddress");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    // If re-parsing fails, the message is logged and jsonObject stays null.
                    jsonObject = new JSONObject(jsonArray.get(i).toString());
                } catch (JSONException ex) {
                    Utils.log(TAG, ex.getMessage());
                }
                Iterator iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = null;
                    try {
                        // A failed read is logged and leaves value null, which is then stored or
                        // appended as it is.
                        value = jsonObject.getString(key);
                    } catch (JSONException ex) {
                        Utils.log(TAG, ex.getMessage());
                    }
                    // Separate if blocks, not else-if; since a key equals at most one name, each
                    // key updates at most one field, and unknown keys are ignored.
                    if (key.equals("City")) {
                        if (result.getCity().length() == 0) {
                            result.setCity(value);
                        } else {
                            result.setCity(result.getCity() + ", " + value);
                        }
                    }
                    if (key.equals("FullAddress")) {
                        if (result.getFullAddress().length() == 0) {
                            result.setFullAddress(value);
                        } else {
                            result.setFullAddress(result.getFullAddress() + ", " + value);
                        }
                    }
                    if (key.equals("State")) {
                        if (result.getState().length() == 0) {
                            result.setState(value);
                        } else {
                            result.setState(result.getState() + ", " + value);
                        }
                    }
                    if (key.equals("Street")) {
                        if (result.getStreet().length() == 0) {
                            result.setStreet(value);
                        } else {
                            result.setStreet(result.getStreet() + ", " + value);
                        }
                    }
                    if (key.equals("Zip")) {
                        if (result.getZip().length() == 0) {
                            result.setZip(value);
                        } else {
                            result.setZip(result.getZip() + ", " + value);
                        }
                    }
                }
            }//end List Address

            // Only each entry's "Value" key counts; other keys in a telephone entry are skipped.
            // For example, entries with values "x" and "y" give phone number "x, y".
            jsonArray = getJsonArray(jObject, "ListTelephone");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonArray.get(i).toString());
                } catch (JSONException ex) {
                    Utils.log(TAG, ex.getMessage());
                }
                Iterator iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = null;
                    try {
                        value = jsonObject.getString(key);
                    } catch (JSONException ex) {
                        Utils.log(TAG, ex.getMessage());
                    }
                    // Entries without a "Value" key add nothing, so they leave no empty slot
                    // between separators.
                    if (key.equals("Value")) {
                        if (result.getPhoneNumber().length() == 0) {
                            result.setPhoneNumber(value);
                        } else {
                            result.setPhoneNumber(result.getPhoneNumber() + ", " + value);
                        }
                    }
                }
            }//end List Telephone

            // Same merge as the telephone list: the "Value" of each email entry is appended to the
            // email field in array order.
            jsonArray = getJsonArray(jObject, "ListEmail");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonArray.get(i).toString());
                } catch (JSONException ex) {
                    Utils.log(TAG, ex.getMessage());
                }
                Iterator iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = null;
                    try {
                        value = jsonObject.getString(key);
                    } catch (JSONException ex) {
                        Utils.log(TAG, ex.getMessage());
                    }
                    if (key.equals("Value")) {
                        if (result.getEmail().length() == 0) {
                            result.setEmail(value);
                        } else {
                            result.setEmail(result.getEmail() + ", " + value);
                        }
                    }
                }
            }//end List Email

            // Same merge for web entries, collected into webAddress with ", " between values.
            jsonArray = getJsonArray(jObject, "ListWeb");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonArray.get(i).toString());
                } catch (JSONException ex) {
                    Utils.log(TAG, ex.getMessage());
                }
                Iterator iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = null;
                    try {
                        value = jsonObject.getString(key);
                    } catch (JSONException ex) {
                        Utils.log(TAG, ex.getMessage());
                    }
                    if (key.equals("Value")) {
                        if (result.getWebAddress().length() == 0) {
                            result.setWebAddress(value);
                        } else {
                            result.setWebAddress(result.getWebAddress() + ", " + value);
                        }
                    }
                }
            }//end List Web


            // Plan codes are merged the same way: each entry's "Value" is appended to planCode.
            jsonArray = getJsonArray(jObject, "ListPlanCode");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonArray.get(i).toString());
                } catch (JSONException ex) {
                    Utils.log(TAG, ex.getMessage());
                }
                Iterator iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = null;
                    try {
                        value = jsonObject.getString(key);
                    } catch (JSONException ex) {
                        Utils.log(TAG, ex.getMessage());
                    }
                    if (key.equals("Value")) {
                        if (result.getPlanCode().length() == 0) {
                            result.setPlanCode(value);
                        } else {
                            result.setPlanCode(result.getPlanCode() + ", " + value);

                        }
                    }
                }
            }//end List Plan Code

        } catch (JSONException e) {
            // Logs the message and falls through, so the caller gets the object as filled up to
            // the failing read rather than an exception.
            Utils.log(TAG, e.getMessage());
        }
        // Never null. Callers should check isEmpty or the individual fields to find out how much
        // was parsed.
        return result;
    }

}

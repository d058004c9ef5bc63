/*
 * Holds a license key's account and entitlement data: per-document allowed flags paired with
 * process strings, company and customer text, and authorization and web response codes with their
 * descriptions. Values come in only through the setters and go out through matching getters, most
 * of them is- or get-prefixed, though the account status getter is named accountStatus().
 * Factory.copy builds a separate instance with every field copied, so a caller can change the copy
 * without touching the source. A new instance starts with all booleans false and all strings null.
 */
package com.norrilin.mobilesdk;

public class LicenseDetails {
    private boolean accountStatus;
    private boolean addressVerification;
    private boolean barcodeAllowed;
    /**
     * Process strings are stored and returned as given; nothing in this class parses or splits
     * them.
     */
    private String barcodeProcesses;
    private String companyName;
    private String customerName;
    private boolean driversLicenseAllowed;
    private String driversLicenseProcesses;
    private String email;
    private boolean insuranceAllowed;
    private String insuranceProcesses;
    /**
     * Independent of accountStatus; nothing here ties the two flags together.
     */
    private boolean licenseKeyActivated;
    private boolean passportAllowed;
    private boolean assureIdAllowed;
    private String passportProcesses;
    /**
     * Authorization code and message are free text, separate from the web response pair below.
     */
    private String responseCodeAuthorization;
    private String responseMessageAuthorization;
    private String softwareProvider;
    /**
     * Kept as a String, unlike the int code in LicenseActivationDetails, so compare it as text
     * with equals rather than with ==.
     */
    private String webResponseCode;
    private String webResponseDescription;
    private boolean facialAllowed;

    public boolean accountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(boolean accountStatus) {
        this.accountStatus = accountStatus;
    }

    public boolean isAddressVerification() {
        return addressVerification;
    }

    public void setAddressVerification(boolean addressVerification) {
        this.addressVerification = addressVerification;
    }

    public boolean isBarcodeAllowed() {
        return barcodeAllowed;
    }

    public void setBarcodeAllowed(boolean barcodeAllowed) {
        this.barcodeAllowed = barcodeAllowed;
    }

    public String getBarcodeProcesses() {
        return barcodeProcesses;
    }

    public void setBarcodeProcesses(String barcodeProcesses) {
        this.barcodeProcesses = barcodeProcesses;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public boolean isDriversLicenseAllowed() {
        return driversLicenseAllowed;
    }

    public void setDriversLicenseAllowed(boolean driversLicenseAllowed) {
        this.driversLicenseAllowed = driversLicenseAllowed;
    }

    public String getDriversLicenseProcesses() {
        return driversLicenseProcesses;
    }

    public void setDriversLicenseProcesses(String driversLicenseProcesses) {
        this.driversLicenseProcesses = driversLicenseProcesses;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isInsuranceAllowed() {
        return insuranceAllowed;
    }

    public void setInsuranceAllowed(boolean insuranceAllowed) {
        this.insuranceAllowed = insuranceAllowed;
    }

    public String getInsuranceProcesses() {
        return insuranceProcesses;
    }

    public void setInsuranceProcesses(String insuranceProcesses) {
        this.insuranceProcesses = insuranceProcesses;
    }

    public boolean isLicenseKeyActivated() {
        return licenseKeyActivated;
    }

    public void setLicenseKeyActivated(boolean licenseKeyActivated) {
        this.licenseKeyActivated = licenseKeyActivated;
    }

    public boolean isPassportAllowed() {
        return passportAllowed;
    }

    public void setPassportAllowed(boolean passportAllowed) {
        this.passportAllowed = passportAllowed;
    }

    public String getPassportProcesses() {
        return passportProcesses;
    }

    public void setPassportProcesses(String passportProcesses) {
        this.passportProcesses = passportProcesses;
    }

    public String getResponseCodeAuthorization() {
        return responseCodeAuthorization;
    }

    public void setResponseCodeAuthorization(String responseCodeAuthorization) {
        this.responseCodeAuthorization = responseCodeAuthorization;
    }

    public String getResponseMessageAuthorization() {
        return responseMessageAuthorization;
    }

    public void setResponseMessageAuthorization(String responseMessageAuthorization) {
        this.responseMessageAuthorization = responseMessageAuthorization;
    }

    public String getSoftwareProvider() {
        return softwareProvider;
    }

    public void setSoftwareProvider(String softwareProvider) {
        this.softwareProvider = softwareProvider;
    }

    public String getWebResponseCode() {
        return webResponseCode;
    }

    public void setWebResponseCode(String webResponseCode) {
        this.webResponseCode = webResponseCode;
    }

    public String getWebResponseDescription() {
        return webResponseDescription;
    }

    public void setWebResponseDescription(String webResponseDescription) {
        this.webResponseDescription = webResponseDescription;
    }

    /**
     * Its setter, setFacialAllowed, is declared after the Factory class rather than beside this
     * getter.
     */
    public boolean isFacialAllowed() {
        return facialAllowed;
    }




    /**
     * Nested inside LicenseDetails, so copy can read the source's private fields directly instead
     * of through getters.
     */
    public static class Factory {
        /**
         * Returns a new LicenseDetails with all 21 fields copied one by one through the setters.
         * Strings are shared by reference, which is enough because String is immutable, and
         * booleans are copied by value. A newly added field needs its own line here, or copies
         * will carry its default instead of the source value.
         */
        public static LicenseDetails copy(LicenseDetails sourceDetails) {
            if (sourceDetails != null) {
                LicenseDetails details = new LicenseDetails();
                details.setAccountStatus(sourceDetails.accountStatus);
                details.setAddressVerification(sourceDetails.addressVerification);
                details.setBarcodeAllowed(sourceDetails.barcodeAllowed);
                details.setBarcodeProcesses(sourceDetails.barcodeProcesses);
                details.setCompanyName(sourceDetails.companyName);
                details.setCustomerName(sourceDetails.customerName);
                details.setDriversLicenseAllowed(sourceDetails.driversLicenseAllowed);
                details.setDriversLicenseProcesses(sourceDetails.driversLicenseProcesses);
                details.setEmail(sourceDetails.email);
                details.setInsuranceAllowed(sourceDetails.insuranceAllowed);
                details.setInsuranceProcesses(sourceDetails.insuranceProcesses);
                details.setLicenseKeyActivated(sourceDetails.licenseKeyActivated);
                details.setPassportAllowed(sourceDetails.passportAllowed);
                details.setPassportProcesses(sourceDetails.passportProcesses);
                details.setResponseCodeAuthorization(sourceDetails.responseCodeAuthorization);
                details.setResponseMessageAuthorization(sourceDetails.responseMessageAuthorization);
                details.setSoftwareProvider(sourceDetails.softwareProvider);
                details.setWebResponseCode(sourceDetails.webResponseCode);
                details.setWebResponseDescription(sourceDetails.webResponseDescription);
                details.setFacialAllowed(sourceDetails.facialAllowed);
                // Copied last, after facialAllowed; order does not matter because each setter
                // writes a single field.
                details.setAssureIDAllowed(sourceDetails.assureIdAllowed);
                return details;
            }
            // A null source gives null, not an empty instance, so callers must check the result
            // before use.
            return null;
        }
    }

    public void setFacialAllowed(boolean facialAllowed) {
        this.facialAllowed = facialAllowed;
    }

    public boolean isAssureIDAllowed() {
        return this.assureIdAllowed;
    }

    public void setAssureIDAllowed(boolean assureIDAllowed) {
        this.assureIdAllowed = assureIDAllowed;
    }
}

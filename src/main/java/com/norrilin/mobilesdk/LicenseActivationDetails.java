/*
 * Holds the outcome of a license key activation as two descriptions, a numeric web response code
 * and an activated flag, set through the four-argument constructor or the setters. The no-argument
 * constructor leaves both strings null, the code 0 and the flag false, so callers must check the
 * strings before use.
 */
package com.norrilin.mobilesdk;

public class LicenseActivationDetails {
    private String webResponseDescription;
    private String isLicenseKeyActivatedDescription;
    /**
     * An int here, whereas LicenseDetails keeps its web response code as a String.
     */
    private int webResponseCode;
    private boolean isLicenseKeyActivated;

    public LicenseActivationDetails(){
    }

    public LicenseActivationDetails(String webResponseDescription,
            String isLicenseKeyActivatedDescription, int webResponseCode,
            boolean isLicenseKeyActivated){
        this.webResponseDescription=webResponseDescription;
        this.isLicenseKeyActivatedDescription=isLicenseKeyActivatedDescription;
        this.webResponseCode = webResponseCode;
        this.isLicenseKeyActivated= isLicenseKeyActivated;
    }

    public String getWebResponseDescription() {
        return webResponseDescription;
    }

    public void setWebResponseDescription(String webResponseDescription) {
        this.webResponseDescription = webResponseDescription;
    }

    public String getIsLicenseKeyActivatedDescscription() {
        return isLicenseKeyActivatedDescription;
    }

    public void setIsLicenseKeyActivatedDescscription(String isLicenseKeyActivatedDescription) {
        this.isLicenseKeyActivatedDescription = isLicenseKeyActivatedDescription;
    }

    public int getWebResponseCode() {
        return webResponseCode;
    }

    public void setWebResponseCode(int webResponseCode) {
        this.webResponseCode = webResponseCode;
    }

    public boolean isIsLicenseKeyActivated() {
        return isLicenseKeyActivated;
    }

    public void setIsLicenseKeyActivated(boolean isLicenseKeyActivated) {
        this.isLicenseKeyActivated = isLicenseKeyActivated;
    }
}

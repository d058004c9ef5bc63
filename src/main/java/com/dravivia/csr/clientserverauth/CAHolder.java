/*
 * Immutable bundle of certificate strings for several roles plus a type label. It is set once
 * through the constructor and read only through getters.
 */
package com.dravivia.csr.clientserverauth;

public class CAHolder {

    private final String  type;
    private final String apCert;
    private final String rpCert;
    private final String defaultCert;
    private final String rootCaCert;
    private final String idownerCert;
    private final String globalCaCert;


    /**
     * Every value is stored as given; nothing here checks it, parses it or rejects null.
     */
    public CAHolder(String type, String apCert, String rpCert, String defaultCert, String rootCaCert, String idownerCert, String globalCaCert) {
        this.type = type;
        this.apCert = apCert;
        this.rpCert = rpCert;
        this.defaultCert = defaultCert;
        this.rootCaCert = rootCaCert;
        this.idownerCert = idownerCert;
        this.globalCaCert = globalCaCert;
    }

    public String getApCert() {
        return apCert;
    }

    public String getDefaultCert() {
        return defaultCert;
    }

    public String getIdownerCert() {
        return idownerCert;
    }

    public String getRootCaCert() {
        return rootCaCert;
    }

    public String getRpCert() {
        return rpCert;
    }

    public String getType() {
        return type;
    }

    public String getGlobalCaCert() {
        return globalCaCert;
    }
}

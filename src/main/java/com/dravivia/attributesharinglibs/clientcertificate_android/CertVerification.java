/*
 * Validates a client certificate as a PKIX path of three certificates: the certificate itself, the
 * intermediate CA chosen by the enum constant, and the root CA, all anchored at the CAHolder's
 * global CA. Revocation is not checked. Any GeneralSecurityException while building or validating
 * the path gives false. A failure building the global CA happens before the try, so it reaches the
 * caller instead.
 */
package com.dravivia.attributesharinglibs.clientcertificate_android;

import com.dravivia.csr.clientserverauth.CAHolder;
import com.dravivia.csr.clientserverauth.ClientAuth;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

/**
 * Checks that a certificate was issued by the intermediate CA of its kind (device, attribute
 * provider or relying party), which chains through the root CA to the global CA of the CAHolder.
 */
public enum CertVerification {
    IDOWNER, AP, RP;

    public boolean verifyCertificate(ClientAuth.Certificate certificate, CAHolder caHolder)
            throws CertificateException, IOException {
        // The default branch covers IDOWNER.
        String intermediate;
        switch (this) {
            case AP:
                intermediate = caHolder.getApCert();
                break;
            case RP:
                intermediate = caHolder.getRpCert();
                break;
            default:
                intermediate = caHolder.getIdownerCert();
                break;
        }
        X509Certificate global = new ClientAuth.Certificate(caHolder.getGlobalCaCert()).getX509Cert();
        try {
            // The global CA is the only trust anchor, with no name constraints.
            PKIXParameters parameters = new PKIXParameters(Collections.singleton(new TrustAnchor(global, null)));
            // With revocation on, the default PKIX validator would need CRL or OCSP data that
            // these parameters do not supply.
            parameters.setRevocationEnabled(false);
            // The order runs from leaf to root: each certificate must be issued by the next one,
            // and the last by the anchor.
            CertPathValidator.getInstance("PKIX").validate(CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(
                    certificate.getX509Cert(),
                    new ClientAuth.Certificate(intermediate).getX509Cert(),
                    new ClientAuth.Certificate(caHolder.getRootCaCert()).getX509Cert())), parameters);
            return true;
        } catch (GeneralSecurityException e) {
            // An invalid chain is reported as false, not thrown.
            return false;
        }
    }
}

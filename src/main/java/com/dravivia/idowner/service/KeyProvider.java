/*
 * Supplies the device's key pair, an attribute provider's public key looked up by id, and the
 * public key of a certificate that passes a given CertVerification rule.
 */
package com.dravivia.idowner.service;

import com.dravivia.attributesharinglibs.clientcertificate_android.CertVerification;

import java.security.PrivateKey;
import java.security.PublicKey;

public interface KeyProvider {

    PrivateKey getDevicePrivateKey() throws Exception;

    PublicKey getDevicePublicKey() throws Exception;

    PublicKey getApPublicKey(String apId) throws Exception;

    PublicKey getPublicKeyFromCert(String encodedCert, CertVerification rule) throws Exception;
}

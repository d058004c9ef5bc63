/*
 * Provides the device's own key pair and the public keys of attribute providers. Device keys come
 * straight from EvidentKeyServices. A provider key is fetched once from the provider's profile
 * through HttpService, checked against the CAHolder in getPublicKeyFromCert, and then cached in
 * apKeys.
 */
package com.dravivia.idowner.service;

import com.dravivia.attributesharinglibs.clientcertificate_android.CertVerification;
import com.dravivia.attributesharinglibs.clientcertificate_android.EvidentKeyServices;
import com.dravivia.csr.clientserverauth.CAHolder;
import com.dravivia.csr.clientserverauth.ClientAuth;
import com.dravivia.csr.clientserverauth.InputStreamFactory;
import com.dravivia.utils.Utilities;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DefaultKeyProvider implements KeyProvider {

    private HttpService service;
    private EvidentKeyServices keyServices;
    private CAHolder caHolder;

    /**
     * Cache keyed by provider id. Only verified keys are stored, so a failed fetch or check is
     * tried again on the next call.
     */
    private Map<String, PublicKey> apKeys = new HashMap<>();


    public DefaultKeyProvider(HttpService service, EvidentKeyServices keyServices, CAHolder caHolder) {
        this.service = service;
        this.keyServices = keyServices;
        this.caHolder = caHolder;
    }

    @Override
    public PrivateKey getDevicePrivateKey() throws Exception {
        return keyServices.getPrivateKey();
    }

    @Override
    public PublicKey getDevicePublicKey() throws Exception {
        return keyServices.getPublicKey();
    }

    @Override
    public PublicKey getApPublicKey(String apId) throws Exception {
        PublicKey key = apKeys.get(apId);
        if (key == null) {
            // The id is URI-encoded so that a slash or space in it stays inside a single path
            // segment.
            String json = service.get("attributeprovider/" + Utilities.EncodingUtil.encodeURIComponent(apId) + "/profile");
            JSONObject profile = new JSONObject(json);
            // Only the first entry of the certificates array is used. A missing or empty array
            // throws a JSONException, and nothing is cached.
            String cert = profile.getJSONArray("certificates").getString(0);
            key = getPublicKeyFromCert(cert, CertVerification.AP);
            apKeys.put(apId, key);
        }
        return key;
    }

    @Override
    public PublicKey getPublicKeyFromCert(String encodedCert, CertVerification rule)
            throws Exception {
        ClientAuth.Certificate cert =
                new ClientAuth.Certificate(InputStreamFactory.toStream(encodedCert));

        // The rule decides what counts as valid; a rejected certificate ends in a
        // CertificateException instead of a null key.
        if (rule.verifyCertificate(cert, caHolder))
            return cert.getX509Cert().getPublicKey();
        else
            throw new CertificateException("Certificate was not valid.");
    }

}

/*
 * Builds an SSL socket factory that trusts the given extra CA certificates. It presents a client
 * identity from the key store only when client authentication is requested.
 */
package com.dravivia.csr.clientserverauth;

import com.dravivia.attributesharinglibs.clientcertificate_android.EvidentKeyServices;

import java.security.KeyStoreException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class Authentication {


    public static SSLSocketFactory getSSLSocketFactory(ClientAuth.Certificate[] additionalCaCertificates,
                                                       EvidentKeyServices evidentKeyServices,
                                                       boolean doClientAuth)
            throws SSLException, KeyStoreException, CertificateException {
        TrustManager[] trustManagers = EvidentKeyServices.getTrustManagers(additionalCaCertificates);
        // When doClientAuth is false, no key managers are passed and evidentKeyServices is never
        // dereferenced.
        return EvidentKeyServices.getSSLSocketFactory(doClientAuth ? evidentKeyServices.getKeyManagers() : null, trustManagers, doClientAuth);
    }
}

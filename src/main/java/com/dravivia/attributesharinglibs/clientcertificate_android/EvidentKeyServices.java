/*
 * Stores one user's RSA private key and certificate as a single PKCS12 entry in a file named from
 * the environment and email. Every call reads that file again rather than caching it. Registration
 * needs a key pair from generateNotStoredKeyPair, which lives only in memory until
 * saveIdentityToKeyStore writes it with its certificate. The static helpers build trust managers
 * from CA certificates and a TLS socket factory from key and trust managers. A factory built for
 * client authentication is kept in one static field shared by all instances until clearSSLFactory.
 */
package com.dravivia.attributesharinglibs.clientcertificate_android;

import com.dravivia.csr.clientserverauth.ClientAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Keeps the device identity (RSA key pair and the certificate the server signed for it) of one
 * user in one environment, in a key store under the app's files directory, and builds the key
 * managers, trust managers and SSL socket factories for calls to the server.
 */
public class EvidentKeyServices {

    private static final String KEY_STORE_TYPE = "PKCS12";
    /**
     * Used as both the store password and the key entry password, so saving, loading,
     * getPrivateKey and getKeyManagers must all use this same value.
     */
    private static final char[] KEY_STORE_PASSWORD = "idowner".toCharArray();

    /**
     * Static, so it is shared by every instance and user; only getSSLSocketFactory with
     * doClientAuth true sets it.
     */
    private static SSLSocketFactory sslSocketFactory;

    private final String email;
    private final File keyStoreFile;

    public EvidentKeyServices(String email, String envName, File filesDir) {
        this.email = email;
        // One file per environment and email: for example, env "test" and email "user" give
        // "test-user.p12".
        this.keyStoreFile = new File(filesDir, envName + "-" + email + ".p12");
    }

    public String getEmail() {
        return email;
    }

    public boolean isUserRegistered() {
        try {
            // A missing file is false without loading; an unreadable store, or one the password
            // does not open, also counts as not registered.
            return keyStoreFile.exists() && loadKeyStore().containsAlias(ClientAuth.CERTIFICATE_ENTRY_KEY);
        } catch (GeneralSecurityException | IOException e) {
            return false;
        }
    }

    public KeyPair generateNotStoredKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit RSA pair from a fresh SecureRandom; nothing is stored here.
        generator.initialize(2048, new SecureRandom());
        return generator.generateKeyPair();
    }

    public void saveIdentityToKeyStore(KeyPair keyPair, Certificate certificate)
            throws IOException, CertificateException, KeyStoreException, NoSuchAlgorithmException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE);
        // Starts from an empty store, so saving replaces the whole file and any earlier identity
        // for this user and environment.
        keyStore.load(null, null);
        keyStore.setKeyEntry(ClientAuth.CERTIFICATE_ENTRY_KEY, keyPair.getPrivate(), KEY_STORE_PASSWORD, new Certificate[]{certificate});
        try (OutputStream out = new FileOutputStream(keyStoreFile)) {
            keyStore.store(out, KEY_STORE_PASSWORD);
        }
    }

    public Certificate getCertificate() throws CertificateException {
        try {
            Certificate certificate = loadKeyStore().getCertificate(ClientAuth.CERTIFICATE_ENTRY_KEY);
            if (certificate == null) {
                // A store without the entry ends here, including the empty store that loadKeyStore
                // makes when the file is missing.
                throw new CertificateException("No device certificate for " + email);
            }
            return certificate;
        } catch (KeyStoreException | NoSuchAlgorithmException | IOException e) {
            // Storage and format errors are wrapped, so callers handle only CertificateException.
            throw new CertificateException(e);
        }
    }

    public PrivateKey getPrivateKey() throws Exception {
        // KeyStore.getKey returns null when there is no entry, so an unregistered user gets null
        // rather than an exception.
        return (PrivateKey) loadKeyStore().getKey(ClientAuth.CERTIFICATE_ENTRY_KEY, KEY_STORE_PASSWORD);
    }

    public PublicKey getPublicKey() throws Exception {
        return getCertificate().getPublicKey();
    }

    public KeyManager[] getKeyManagers() throws SSLException, KeyStoreException, CertificateException {
        try {
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The key is read with the store password; with no saved identity, the key managers
            // offer no client certificate.
            factory.init(loadKeyStore(), KEY_STORE_PASSWORD);
            return factory.getKeyManagers();
        } catch (GeneralSecurityException | IOException e) {
            throw new SSLException(e);
        }
    }

    /**
     * Builds an in-memory trust store holding only the given CA certificates, under aliases ca0,
     * ca1 and so on. KeyStoreException and CertificateException pass through unwrapped.
     */
    public static TrustManager[] getTrustManagers(ClientAuth.Certificate[] caCertificates)
            throws SSLException, KeyStoreException, CertificateException {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            for (int i = 0; i < caCertificates.length; i++) {
                trustStore.setCertificateEntry("ca" + i, caCertificates[i].getX509Cert());
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(trustStore);
            return factory.getTrustManagers();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new SSLException(e);
        }
    }

    /**
     * Builds a TLS socket factory; the one made for client authentication is kept for
     * {@link #getSSLSocketFactory()} until {@link #clearSSLFactory()}.
     */
    public static SSLSocketFactory getSSLSocketFactory(KeyManager[] keyManagers, TrustManager[] trustManagers, boolean doClientAuth)
            throws SSLException, KeyStoreException, CertificateException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Per SSLContext.init, null key managers mean no client certificate and null trust
            // managers mean the platform's default trust.
            context.init(keyManagers, trustManagers, new SecureRandom());
            SSLSocketFactory factory = context.getSocketFactory();
            // Only the client-authentication factory is remembered; a factory without client auth
            // is returned but not kept.
            if (doClientAuth) {
                sslSocketFactory = factory;
            }
            return factory;
        } catch (GeneralSecurityException e) {
            throw new SSLException(e);
        }
    }

    /**
     * This is null until a client-authentication factory has been built, and again after
     * clearSSLFactory.
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    public static void clearSSLFactory() {
        sslSocketFactory = null;
    }

    private KeyStore loadKeyStore() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE);
        // A missing file gives an empty, loaded store rather than an error, so callers see a
        // missing entry instead.
        if (keyStoreFile.exists()) {
            try (InputStream in = new FileInputStream(keyStoreFile)) {
                keyStore.load(in, KEY_STORE_PASSWORD);
            }
        } else {
            keyStore.load(null, null);
        }
        return keyStore;
    }
}

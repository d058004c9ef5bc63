/*
 * Turns PEM certificate text into an X.509 certificate and saves it with a key pair through the
 * key services, and assembles the subject values for signing requests. The nested Certificate
 * class holds either encoded bytes or a parsed X509Certificate and derives the other form on first
 * use. The organization lives in shared static state, so setOrganization has to run before
 * getCertificateValues for the new value to appear.
 */
package com.dravivia.csr.clientserverauth;

import com.dravivia.attributesharinglibs.clientcertificate_android.EvidentKeyServices;
import com.dravivia.csr.clientserverauth.CertificateTypes.CertificateType;
import com.dravivia.csr.clientserverauth.CertificateTypes.PEMCertificate;
import com.dravivia.utils.Utilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

public class ClientAuth {


    /**
     * Shared by all callers; setOrganization replaces it and each getCertificateValues call reads
     * it.
     */
    private static String organization = "Example Org";
    public static final String CERTIFICATE_ENTRY_KEY = "CERTENTRYKEY";



    public static void createKeyStoreUsingBytes(final  String  certificateByte, EvidentKeyServices evidentKeyServices, KeyPair keyPair, String type) throws IOException, CertificateException,
            KeyStoreException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            NoSuchPaddingException,
            InvalidKeyException,
            NoSuchProviderException {




            // The string constructor converts the PEM text into encoded certificate bytes.
            byte[] binaryCert = new ClientAuth.Certificate(certificateByte).getCert();
            InputStream is = new ByteArrayInputStream(binaryCert);

            // type names the CertificateFactory format, for example "X.509"; an unsupported name
            // throws CertificateException.
            CertificateFactory cf = CertificateFactory.getInstance(type);
            java.security.cert.Certificate cert = cf.generateCertificate(is);
            evidentKeyServices.saveIdentityToKeyStore(keyPair, cert);
    }


    public static void setOrganization(String org) {
        organization = org;
    }

    /**
     * Fills all seven CertificateKey entries, which getX500Name requires. A null email or cn still
     * leaves that key undefined, so building the name throws later.
     */
    public static KeyGeneration.CertificateValues getCertificateValues(String email, String cn)  {

        KeyGeneration.CertificateValues certValues = new KeyGeneration.CertificateValues();
        certValues.put(KeyGeneration.CertificateKey.COMMON_NAME, cn);
        certValues.put(KeyGeneration.CertificateKey.COUNTRY, "US");
        certValues.put(KeyGeneration.CertificateKey.EMAILADDRESS, email);
        certValues.put(KeyGeneration.CertificateKey.STATE, "Example State");
        certValues.put(KeyGeneration.CertificateKey.LOCALITY, "Example City");
        certValues.put(KeyGeneration.CertificateKey.ORGANIZATION, organization);
        certValues.put(KeyGeneration.CertificateKey.ORGANIZATIONAL_UNIT, Utilities.c.getOU());
        return certValues;
    }



    /**
     * Maps a certificate format to the converter that reads its text into bytes; PEM is the only
     * entry.
     */
    private enum CERTIFICATE_TYPE {
        PEM_CERTIFICATE(new PEMCertificate());


        private CertificateType cert;

        CERTIFICATE_TYPE(CertificateType cert) {
            this.cert = cert;
        }

        public byte[] toByte(String source) throws IOException {
            // The string is first wrapped in a reader over its UTF-8 bytes.
            InputStreamReader isr = InputStreamFactory.toStreamReader(source);
            return cert.toByte(isr);
        }

        public byte[] toByte(InputStreamReader isr) throws IOException {
            return cert.toByte(isr);
        }

    }

    public static class Certificate {

        private X509Certificate cert;
        private byte[] certificateString = null;/* Encoded certificate bytes */

        public Certificate(File file) throws IOException {
            // The stream opened here is closed when the delegated constructor closes its reader.
            this(new FileInputStream(file));
        }

        public Certificate(InputStream pemInputStream) throws IOException {
            InputStreamReader isr = null;
            try {
                isr = new InputStreamReader(pemInputStream);
                certificateString = CERTIFICATE_TYPE.PEM_CERTIFICATE.toByte(isr);
            } finally {
                // Closing the reader also closes the wrapped input stream, even when conversion
                // throws.
                if (isr != null) {isr.close();}
            }

        }

        public Certificate(final String pem) throws IOException {
            this.certificateString = CERTIFICATE_TYPE.PEM_CERTIFICATE.toByte(pem);
        }

        public Certificate(final X509Certificate source) {
            cert = source;
        }


        /**
         * The bytes come either from a PEM constructor or from encoding the X509 source once and
         * caching the result. A failure to encode is rethrown unchecked as IllegalStateException.
         */
        public byte[] getCert() {
            if (certificateString == null) {
                try {
                    certificateString = this.cert.getEncoded();
                } catch (Exception ce) {
                    throw new IllegalStateException("Unable to encode certificate", ce);

                }
            }
            return certificateString;
        }

        public X509Certificate getX509Cert() throws CertificateException {
            // On the first call, parses the cached bytes as X.509 and keeps the result for later
            // calls.
            if (cert == null) {
                InputStream inputStream = new ByteArrayInputStream(getCert());
                cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(inputStream);
            }
            return cert;

        }


    }



}

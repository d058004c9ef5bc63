/*
 * Builds a PEM-encoded PKCS#10 certificate signing request from a key pair and a set of subject
 * values. CertificateValues stores one value per CertificateKey. It builds an X500 name only when
 * every key is set, and it can also be filled from an X500Name or from a slash-separated subject
 * string. The static block registers the Spongy Castle provider, which the signer then selects by
 * its name "SC". The request asks for a non-CA certificate with signing and encipherment usages
 * and the email as an alternative name.
 */
package com.dravivia.csr.clientserverauth;

import java.io.IOException;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.asn1.x509.ExtensionsGenerator;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.jce.X509KeyUsage;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.spongycastle.util.io.pem.PemObject;
import org.spongycastle.util.io.pem.PemWriter;

public class KeyGeneration {

    static {
        // Inserting at position 1 gives this provider first priority, and it registers under the
        // name "SC" that generateCsr asks for.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }


    /**
     * Signs with SHA256withRSA, so the key pair must be RSA. The PEM text is returned as bytes in
     * the platform default charset.
     */
    public static byte[] generateCsr(KeyPair keyPair, CertificateValues certificateValues)
            throws CertificateException, SignatureException, IOException, InvalidKeyException, NoSuchAlgorithmException, OperatorCreationException {


        // Throws IllegalStateException if any subject key is missing.
        X500Name x500Name = certificateValues.getX500Name();

        //certificate signing request builder
        PKCS10CertificationRequestBuilder csrBuilder = new PKCS10CertificationRequestBuilder(
                x500Name,
                SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));

        ExtensionsGenerator extensionsGenerator = new ExtensionsGenerator();
        // BasicConstraints(false) marks the requested certificate as not a CA; all three
        // extensions are marked non-critical.
        extensionsGenerator.addExtension(org.spongycastle.asn1.x509.Extension.basicConstraints,
                false, new org.spongycastle.asn1.x509.BasicConstraints(false));
        extensionsGenerator.addExtension(org.spongycastle.asn1.x509.Extension.keyUsage,
                false,getX509KeyUsage());
        extensionsGenerator.addExtension(org.spongycastle.asn1.x509.Extension.subjectAlternativeName,
                false,getGeneralNames(certificateValues));

        // The extensions are wrapped in the PKCS#9 extensionRequest attribute, which is where a CA
        // looks for extensions to copy into the certificate it issues.
        csrBuilder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest,
                extensionsGenerator.generate());

        //build CSR

        final JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder("SHA256withRSA");
        signerBuilder.setProvider("SC");
        PKCS10CertificationRequest csr =
                csrBuilder.build(signerBuilder.build(keyPair.getPrivate()));

        // The label "CERTIFICATE REQUEST" becomes the text of the PEM BEGIN and END lines.
        PemObject pemObject = new PemObject("CERTIFICATE REQUEST", csr.getEncoded());
        StringWriter str = new StringWriter();
        PemWriter pemWriter = new PemWriter(str);
        pemWriter.writeObject(pemObject);
        // Closing the PEM writer flushes its buffer into the StringWriter; reading str before this
        // could return partial output.
        pemWriter.close();
        str.close();

        return str.toString().getBytes();

    }

    private static X509KeyUsage getX509KeyUsage() {

        // Bitwise OR combines the three usage flags into one mask.
        return new X509KeyUsage(X509KeyUsage.digitalSignature |
                X509KeyUsage.nonRepudiation | X509KeyUsage.keyEncipherment);
    }

    private static GeneralNames getGeneralNames(CertificateValues certificateValues) {
        // The email address is the only subject alternative name, encoded as an rfc822Name.
        final GeneralName subjectAltName = new GeneralName(GeneralName.rfc822Name,
                certificateValues.get(KeyGeneration.CertificateKey.EMAILADDRESS));
        return new GeneralNames(subjectAltName);
    }



    public static class CertificateValues {
        /**
         * Holds one value per key; calling put on a key that is already set replaces its value.
         */
        private Map<CertificateKey, String> certificateValues = new HashMap<>();

        /**
         * Package-private, so code outside this package gets instances through fromX500Name or
         * fromString.
         */
        CertificateValues() {}

        public static CertificateValues fromX500Name(X500Name name) {
            final CertificateValues values = new CertificateValues();
            for (CertificateKey key : CertificateKey.values()) {

                // Keys that appear zero times or several times in the name are skipped, so a name
                // with two OU entries gives no OU value. For a multi-valued RDN, getFirst takes
                // only its first attribute.
                if (name.getRDNs(key.alias).length == 1) {
                    final String value = IETFUtils.valueToString(
                            name.getRDNs(key.alias)[0].getFirst().getValue());
                    values.put(key, value);
                }
            }
            return values;
        }

        public static CertificateValues fromString(final String name) {

            // Example: "/C=US/CN=a" becomes "C=US/CN=a" and then "C=US,CN=a". An empty string
            // makes charAt throw StringIndexOutOfBoundsException.
            final String fixed = (name.charAt(0) == '/') ? name.substring(1) : name;
            return fromX500Name( new X500Name(fixed.replace('/', ',')));
        }

        public void put(CertificateKey key, String value) {
            certificateValues.put(key, value);
        }

        public String get(CertificateKey key) {
            return certificateValues.get(key);
        }



        /**
         * RDNs are added in enum order (C, ST, L, O, OU, CN, emailAddress) no matter the order put
         * was called in.
         */
        X500Name getX500Name() {
            X500NameBuilder x500NameBuilder = new X500NameBuilder();
            for (CertificateKey key : CertificateKey.values()) {
                final String value = certificateValues.get(key);
                if (value == null) {
                    throw new IllegalStateException(
                            "All Certificate Keys need to be defined.  " +
                            key.name() + " was not defined."

                    );
                }

                x500NameBuilder.addRDN(key.alias, certificateValues.get(key));
            }
            return (x500NameBuilder.build());
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            for (CertificateKey key : CertificateKey.values()) {
                if (certificateValues.get(key) != null) {
                    b.append('/').append(key.str).append('=').append(certificateValues.get(key));
                }
            }
            return b.toString();


        }
    }

    /**
     * Enum declaration order fixes the RDN order in built names and in toString. Each constant
     * pairs a BCStyle identifier with the short label used in text form.
     */
    public enum CertificateKey {

        COUNTRY(BCStyle.C, "C"),
        STATE(BCStyle.ST, "ST"),
        LOCALITY(BCStyle.L, "L"),
        ORGANIZATION(BCStyle.O, "O"),
        ORGANIZATIONAL_UNIT(BCStyle.OU,"OU"),
        COMMON_NAME(BCStyle.CN, "CN"),
        EMAILADDRESS(BCStyle.EmailAddress, "emailAddress");

        public final ASN1ObjectIdentifier alias;
        public final String str;

        CertificateKey(final ASN1ObjectIdentifier alias, final String str) {
            this.str =  str;
            this.alias = alias;
        }



    }



}

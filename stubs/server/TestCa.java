// Stands in for the app server's certificate authority: a test CA (global → root → idowner / ap / rp / default) made at start.
package server;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.pkcs.Attribute;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.Extensions;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

/** RSA 2048 test CA; every certificate is SHA256withRSA, made with SpongyCastle. */
final class TestCa {
    static final String[] NAMES = {"global", "root", "idowner", "ap", "rp", "default"};
    private static final Provider SC = new BouncyCastleProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, KeyPair> KEY_PAIRS = new HashMap<>();

    private final Map<String, KeyPair> keys = new LinkedHashMap<>();
    private final Map<String, X509Certificate> certs = new LinkedHashMap<>();

    TestCa() throws Exception {
        for (String name : NAMES) {
            // global signs itself and root; root signs the four intermediates
            String issuer = name.equals("global") || name.equals("root") ? "global" : "root";
            X500Name subject = new X500Name("CN=Local Test " + name + " CA,O=Local Test");
            keys.put(name, keyPair("ca " + name));
            certs.put(name, issue(name.equals("global") ? subject : subjectOf(issuer), keys.get(issuer).getPrivate(),
                    subject, keys.get(name).getPublic(), 3650, true, null));
        }
    }

    /** The key pair of {@code name}, made once per process (RSA key generation is slow); each server still issues new certificates. */
    static synchronized KeyPair keyPair(String name) throws GeneralSecurityException {
        KeyPair keys = KEY_PAIRS.get(name);
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
            KEY_PAIRS.put(name, keys);
        }
        return keys;
    }

    X509Certificate cert(String name) {
        return certs.get(name);
    }

    /** An end-entity certificate for {@code key}, issued by the intermediate {@code caName}. */
    X509Certificate issue(String caName, String commonName, PublicKey key) throws Exception {
        return issue(subjectOf(caName), keys.get(caName).getPrivate(), new X500Name("CN=" + commonName + ",O=Local Test"), key, 3650, false, null);
    }

    /**
     * Parses a PEM or DER PKCS#10 request, checks its signature and that its CN is
     * {@code expectedCn}, and issues a device certificate signed by the idowner CA that keeps the
     * subject and the requested key usage and subject alternative names.
     */
    X509Certificate signCsr(String pem, String expectedCn, int days) throws Exception {
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(fromPem(pem));
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(SC).build(csr.getSubjectPublicKeyInfo()))) {
            throw new GeneralSecurityException("CSR signature is not valid");
        }
        String cn = commonName(csr.getSubject());
        if (cn == null || !cn.equals(expectedCn)) {
            throw new GeneralSecurityException("CSR CN " + cn + " is not the deviceId " + expectedCn);
        }
        Extensions requested = null;
        for (Attribute attribute : csr.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest)) {
            requested = Extensions.getInstance(attribute.getAttrValues().getObjectAt(0));
        }
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(csr.getSubjectPublicKeyInfo().getEncoded()));
        return issue(subjectOf("idowner"), keys.get("idowner").getPrivate(), csr.getSubject(), key, days, false, requested);
    }

    static String commonName(X500Name name) {
        return name.getRDNs(BCStyle.CN).length == 0 ? null : IETFUtils.valueToString(name.getRDNs(BCStyle.CN)[0].getFirst().getValue());
    }

    static String pem(X509Certificate cert) throws Exception {
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }

    private static byte[] fromPem(String pem) {
        String body = pem.trim();
        if (!body.startsWith("-----")) {
            return Base64.getMimeDecoder().decode(body);
        }
        return Base64.getMimeDecoder().decode(body.replaceAll("-----[A-Z ]+-----", ""));
    }

    private X500Name subjectOf(String name) {
        return X500Name.getInstance(certs.get(name).getSubjectX500Principal().getEncoded());
    }

    private static X509Certificate issue(X500Name issuer, PrivateKey issuerKey, X500Name subject, PublicKey key, int days,
                                         boolean ca, Extensions requested) throws Exception {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, RANDOM).abs(),
                new Date(now - 60_000L), new Date(now + days * 86_400_000L), subject, key);
        builder.addExtension(Extension.basicConstraints, ca, new BasicConstraints(ca));
        if (ca) {
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature));
        } else {
            ASN1Encodable usage = requested == null ? null : requested.getExtensionParsedValue(Extension.keyUsage);
            builder.addExtension(Extension.keyUsage, false, usage != null ? usage
                    : new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
            ASN1Encodable altNames = requested == null ? null : requested.getExtensionParsedValue(Extension.subjectAlternativeName);
            if (altNames != null) {
                builder.addExtension(Extension.subjectAlternativeName, false, altNames);
            }
        }
        byte[] der = builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(SC).build(issuerKey)).getEncoded();
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }
}

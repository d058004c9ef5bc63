package com.dravivia.attributesharinglibs.clientcertificate_android;

import com.dravivia.attributesharinglibs.pipeline.HTTPRequestBuilder;
import com.dravivia.csr.clientserverauth.Authentication;
import com.dravivia.csr.clientserverauth.CAHolder;
import com.dravivia.csr.clientserverauth.ClientAuth;
import com.dravivia.csr.clientserverauth.KeyGeneration;
import com.dravivia.logging.AbstractLocalLogFactory;
import com.dravivia.logging.SecureLogger;
import com.dravivia.utils.Utilities;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.crypto.NoSuchPaddingException;
import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.cert.jcajce.JcaX509CertificateHolder;
import org.spongycastle.operator.OperatorCreationException;

/**
 * Services that do the generation of CSR and the creation of the KeyStore for the client certificate.
 */

public class EvidentServices {

    private static final int GET_CLIENTCERT_TRIES = 10;
    private static final int GET_CLIENTCERT_SLEEP = 1000;
    private static AbstractLocalLogFactory.AbstractLocalLogFactory_Creator.LocalLogger logger = AbstractLocalLogFactory.getLogFactory().getLogger(EvidentServices.class.toString());
    private EvidentKeyServices keyServices;
    @Inject
    SecureLogger secureLogger;
    private CAHolder caHolder;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Construct with the EvidentKeyServices to use.
     *
     * @param evidentKeyServices key and certificate storage used for the client certificate
     * @param caHolder Holds the CA certificates used to verify certificates.
     * @param organization     Name to embedd in CSR within the Organization field
     * @param firebaseAnalytics logging of analytic events
     */
    public EvidentServices(EvidentKeyServices evidentKeyServices, CAHolder caHolder, String organization, FirebaseAnalytics firebaseAnalytics) {
        this.keyServices = evidentKeyServices;
        this.caHolder = caHolder;
        this.firebaseAnalytics = firebaseAnalytics;

        ClientAuth.setOrganization(organization);
    }

    /**
     * Check if already registered.
     *
     * @return true if the key services report the user as registered.
     */
    public boolean isUserRegistered() {
        return keyServices.isUserRegistered();
    }

    /**
     * Checks if the certificate is valid for at least 10 days.
     * @return true if the certificate is not valid 10 days from now or could not be checked.
     */
    public boolean isCertExpiring() {
        try {
            X509Certificate x509Certificate = (X509Certificate) keyServices.getCertificate();
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.add(Calendar.DAY_OF_MONTH, 10);
            x509Certificate.checkValidity(calendar.getTime());
            return false;
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            e.printStackTrace();
            return true;
        } catch (CertificateException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Use keyServices to create a key pair and then construct the @link{CertificateValues}
     * to embed into the certificate generated. Then, generate and submit the CSR and
     * retry fetching the signed certificate.
     *
     * @param deviceId          value passed along with the email to build the certificate values
     * @param authToken         token sent with the CSR, if present
     * @param notificationToken The token associated with this app used for FCM
     * @throws IOException                  The request failed.
     * @throws CertificateException         The certificate was invalid or could not be handled.
     * @throws NoSuchAlgorithmException     A required algorithm is unavailable.
     * @throws OperatorCreationException    The operator to build the CSR could not be created.
     * @throws KeyManagementException       Key management failed.
     * @throws KeyStoreException            An error occurred while querying the Keystore to get the relevant keys/certs.
     * @throws SignatureException           Signing failed.
     * @throws InvalidKeyException          The key was invalid.
     * @throws JSONException                Building the request body failed.
     * @throws InvalidKeySpecException      Unknown or incongruent keys.
     * @throws InterruptedException         A failure occurred on waiting to retry certificate grabbing.
     * @throws UnrecoverableKeyException    Key could not be recovered.
     * @throws NoSuchPaddingException       Padding issue
     * @throws NoSuchProviderException      Missing security provider.
     */
    public synchronized void register(String deviceId, String authToken, String notificationToken)
            throws IOException, CertificateException, NoSuchAlgorithmException,
            OperatorCreationException, KeyManagementException, KeyStoreException,
            SignatureException, InvalidKeyException, JSONException,
            InvalidKeySpecException, InterruptedException,
            UnrecoverableKeyException, NoSuchPaddingException, NoSuchProviderException {

        // Clear out the cached SSL factory and force reload it later
        EvidentKeyServices.clearSSLFactory();

        KeyPair keypair = keyServices.generateNotStoredKeyPair();
        final KeyGeneration.CertificateValues certificateValues = ClientAuth.getCertificateValues(keyServices.getEmail(), deviceId);

        // An unsuccessful response throws an exception.
        generateAndSubmitCsr(keypair, certificateValues, authToken, notificationToken);

        for (int i = 1; i < GET_CLIENTCERT_TRIES; i++) {
            logger.v(" Try get client cert");
            Thread.sleep(GET_CLIENTCERT_SLEEP);
            try {
                getSignedCertificate(keypair, certificateValues);
                logger.v(" Get client cert success");
                return;
            } catch (IOException ioe) {
                // We failed at this point, and will fall out with potential exception
                logger.e("Ignoring: " + ioe.toString());
            }
        }
        // Last attempt; any exception is passed on to the caller
        getSignedCertificate(keypair, certificateValues);
    }

    /**
     * Generate a CSR and post it with the device ID, notification token and
     * auth token (or client app type) to the device registration endpoint.
     *
     * @param generatedKeypair   public key to encode in CSR
     * @param certificateValues  these will be encoded into the CSR
     * @param authToken          the auth token sent with the CSR
     * @param notificationToken  the FCM token for notifying this device
     * @return   The server response body
     * @throws IOException          The request failed.
     * @throws CertificateException Certificate was not valid
     * @throws NoSuchAlgorithmException Needed an unavailable algorithm.
     * @throws SignatureException Signing the CSR failed.
     * @throws InvalidKeyException The key was invalid.
     * @throws OperatorCreationException The operator failed to initialize.
     * @throws KeyStoreException There was an issue retrieving data from the keystore, which holds the certs.
     * @throws KeyManagementException Key management failed.
     * @throws JSONException building the request body failed
     * @throws UnrecoverableKeyException The key was damaged or otherwise unaccessible.
     * @throws NoSuchProviderException      Missing security provider.
     */
    private String generateAndSubmitCsr(KeyPair generatedKeypair, KeyGeneration.CertificateValues certificateValues, String authToken, String notificationToken)
            throws IOException, CertificateException, NoSuchAlgorithmException, SignatureException, InvalidKeyException, OperatorCreationException, KeyStoreException, KeyManagementException, JSONException, UnrecoverableKeyException, NoSuchProviderException {
        byte[] derEncodedCsr = KeyGeneration.generateCsr(generatedKeypair, certificateValues);

        JSONObject json = new JSONObject();
        json.put("csr", new String(derEncodedCsr, Charset.forName("utf-8")));
        json.put("deviceId", certificateValues.get(KeyGeneration.CertificateKey.COMMON_NAME));
        if (notificationToken != null && !notificationToken.isEmpty())
            json.put("notificationId", notificationToken);
        if (authToken != null && !authToken.isEmpty())
            json.put("authToken", authToken);
        else
            json.put(Utilities.c.getClientAppType(), Utilities.c.getClientAppTypeValue(certificateValues));
        String returnValue = new HTTPRequestBuilder("deviceRegistration/deviceCsrs", this, false, firebaseAnalytics).postHTTPtoURLExt(json.toString());
        return returnValue;
    }


    /**
     * Fetch the signed device certificate, verify it against the CA holder and
     *   store it together with the generated key pair.
     *
     * @throws IOException             The request failed.
     * @throws CertificateException    Invalid cert.
     * @throws NoSuchAlgorithmException A required algorithm is unavailable.
     * @throws InvalidKeySpecException  Unknown or incongruent keys.
     * @throws KeyManagementException   Key management failed.
     * @throws KeyStoreException        An error occurred while querying the Keystore to get the relevant keys/certs.
     * @throws JSONException            Format of the reply failed to parse.
     * @throws UnrecoverableKeyException    Key could not be recovered.
     * @throws NoSuchPaddingException       Padding issue
     * @throws InvalidKeyException          Unusable key.
     * @throws NoSuchProviderException      Missing security provider.
     */
    private void getSignedCertificate(KeyPair generatedKeypair, KeyGeneration.CertificateValues certificateValues)
            throws CertificateException, InvalidKeySpecException, NoSuchAlgorithmException, IOException,
            KeyManagementException, KeyStoreException, JSONException, UnrecoverableKeyException,
            NoSuchPaddingException, InvalidKeyException, NoSuchProviderException {
        String iDCertificateUrl = "deviceRegistration/deviceCertificate/" + certificateValues.get(KeyGeneration.CertificateKey.COMMON_NAME);
        String getCertResult = new HTTPRequestBuilder(iDCertificateUrl, this, false, firebaseAnalytics).getHTTPFromURLExt();

        final CertVerification certValid = CertVerification.IDOWNER;

        ClientAuth.Certificate cert = new ClientAuth.Certificate(getCertResult);
        if(certValid.verifyCertificate(cert, caHolder)) {
            ClientAuth.createKeyStoreUsingBytes(getCertResult, keyServices, generatedKeypair,"X509");

        } else {
            throw new CertificateException("Certificate not valid.");
        }


    }


    /**
     * Read the subject values from the stored client certificate.
     * @return the certificate values of the certificate subject.
     */
    public KeyGeneration.CertificateValues getCertificateValues() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, NoSuchProviderException {
        final Certificate certLookup = keyServices.getCertificate();

        JcaX509CertificateHolder holder = new JcaX509CertificateHolder((X509Certificate) certLookup);
        return KeyGeneration.CertificateValues.fromX500Name(holder.getSubject());
    }

    /**
     * Returns the cached SSLSocketFactory when signedOnly is set and one exists,
     * otherwise builds one from the CA certificates.
     *
     * @return the SSLSocketFactory
     * @throws IOException            A messed up private key
     * @throws UnrecoverableKeyException A messed up private key
     * @throws CertificateException  A messed up certificate to create a KeyManagerFactory.
     * @throws NoSuchAlgorithmException The logic fails if the Algorithm is unknown to the library
     * @throws KeyStoreException A messed up certificate to create a KeyManagerFactory.
     * @throws KeyManagementException Key management failed.
     * @throws NoSuchProviderException the secure provider was not functioning
     */
    public SSLSocketFactory getSSLSocketFactory(boolean signedOnly)
            throws IOException, UnrecoverableKeyException,
            CertificateException, NoSuchAlgorithmException,
            KeyStoreException, KeyManagementException, NoSuchProviderException {
        if (signedOnly && EvidentKeyServices.getSSLSocketFactory() != null)
            return EvidentKeyServices.getSSLSocketFactory();
        else {
            ClientAuth.Certificate[] certificates = ResourceCertificateReader.getCertificates(caHolder.getGlobalCaCert(), caHolder.getRootCaCert(), caHolder.getDefaultCert());
            return Authentication.getSSLSocketFactory(certificates, keyServices, signedOnly);
        }
    }

}

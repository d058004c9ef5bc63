/*
 * Reads an electronic passport chip over NFC on an AsyncTask worker thread and reports the outcome
 * to the SDK controller's tag-reading listener on the UI thread. readPassport drives one fixed
 * sequence: it connects over IsoDep, runs BAC with the document number and dates, reads DG1, the
 * images and the other data groups into a NorrilinNFCCardDetails, then runs chip, active and
 * terminal authentication and finally checks the SOD's data-group hashes, the signer certificate's
 * validity and the SOD signature. The later checks read the SOD, digest algorithm and hashes that
 * performActiveAuthentication stores in the card details, and terminal authentication consumes the
 * chip-authentication result held in a static field, so the call order matters. Results travel
 * only through the notify callbacks; the task's String result is always null.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.util.Log;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.NorrilinNFCCardDetails;
import com.norrilin.mobilesdk.NFCUtils;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.lds.CVCAFile;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.DisplayedImageInfo;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG12File;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG3File;
import org.jmrtd.lds.icao.DG4File;
import org.jmrtd.lds.icao.DG5File;
import org.jmrtd.lds.icao.DG6File;
import org.jmrtd.lds.icao.DG7File;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;
import org.jmrtd.protocol.AAResult;
import org.jmrtd.protocol.EACCAResult;
import org.jmrtd.protocol.EACTAResult;
import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.digests.SHA224Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.digests.SHA384Digest;
import org.spongycastle.crypto.digests.SHA512Digest;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.signers.ECDSASigner;
import org.spongycastle.crypto.signers.ISO9796d2Signer;
import org.spongycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * AsyncTask that takes the NFC tag as its parameter and publishes no progress; its String result
 * is null on every path through readPassport.
 */
public class NdefReaderTask extends AsyncTask<Tag, Void, String> {
    /**
     * Class.toString yields "class " followed by the fully qualified name, and that whole string
     * is the log tag.
     */
    private static final String TAG = NdefReaderTask.class.toString();
    static
    {
        // Registers the Bouncy Castle provider once, when the class loads, so the MessageDigest
        // and Signature lookups below can resolve algorithm names that provider supplies.
        Security.addProvider(new BouncyCastleProvider());
    }


    /**
     * Runs on the worker thread; readPassport uses only the first tag in the array.
     */
    @Override
    protected String doInBackground(Tag[] binder) {
        return readPassport(binder);
    }

    /**
     * Runs on the UI thread after doInBackground and hands the always-null result to the
     * onReadComplete hook.
     */
    @Override
    protected void onPostExecute(String result) {
        onReadComplete(result);
    }

    public static String jpegMimeType = "image/jpeg";
    public static String jp2MimeType = "image/jp2";
    public static String jpeg2000MimeType = "image/jpeg2000";
    public static String wsqMimeType = "image/x-wsq";

    /**
     * These three values are the inputs to the BAC key built in readPassport; the dates are
     * expected in the yyMMdd form that BACKey's string constructor takes.
     */
    private String documentNumber = null;
    private String dateOfBirth = null;
    private String dateOfExpiry = null;
    /**
     * Used only to post callbacks to the UI thread; when it is null, neither success nor failure
     * is ever delivered.
     */
    private Activity activity = null;

    public NdefReaderTask(Activity iActivity, String passportNumber, String dob, String oed)
    {
        documentNumber = passportNumber;
        dateOfBirth = dob;
        dateOfExpiry = oed;
        activity = iActivity;

        Log.d(TAG, "Initialized");
    }

    /**
     * Posts the result to the UI thread. The controller and its listener are looked up when the
     * Runnable runs, not when it is posted, and if either is missing at that moment the result is
     * dropped without notice.
     */
    public void notifyTagReadSucceeded(final NorrilinNFCCardDetails details, final Bitmap faceBitmap,final Bitmap displayedBitmap)
    {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (NorrilinAndroidMobileSDKController.getInstance() != null && NorrilinAndroidMobileSDKController.getInstance().getNorrilinTagReadingListener() != null)
                        NorrilinAndroidMobileSDKController.getInstance().getNorrilinTagReadingListener().tagReadSucceeded(details,faceBitmap,displayedBitmap);
                }
            });
        }
    }

    /**
     * Follows the same posting pattern as notifyTagReadSucceeded but carries only a message, which
     * is null whenever the caught exception had no message.
     */
    public void notifyTagReadFailed(final String message)
    {
        if(activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (NorrilinAndroidMobileSDKController.getInstance() != null && NorrilinAndroidMobileSDKController.getInstance().getNorrilinTagReadingListener() != null)
                        NorrilinAndroidMobileSDKController.getInstance().getNorrilinTagReadingListener().tagReadFailed(message);
                }
            });
        }
    }

    /**
     * These fields are static, so every instance of the task shares them. caResult feeds terminal
     * authentication and aaResult is passed to verifyAA. readPassport clears those two at its
     * start, while taResult is replaced only when terminal authentication completes.
     */
    private static EACCAResult caResult = null;
    private static AAResult aaResult = null;
    private static EACTAResult taResult = null;

    /**
     * Does the whole read on the calling thread and returns null on every path. Success or failure
     * is delivered only through notifyTagReadSucceeded or notifyTagReadFailed.
     */
    protected String readPassport(Tag... binder)
    {
        Log.d(TAG, "Reading NFC");
        // The priority change stays on this worker thread after the method returns, because
        // nothing restores it.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        Bitmap displayedBitmap = null;
        Bitmap faceBitmap = null;

        InputStream dg2In = null;
        PassportService service = null;

        NorrilinNFCCardDetails cardDetails = null;

        // Cleared so that results from an earlier run cannot reach this run through the shared
        // static fields.
        aaResult = null;
        caResult = null;

        try {
            BACKey bacKey = new BACKey(documentNumber, dateOfBirth, dateOfExpiry);
            Tag tag = binder[0];
            IsoDep isoDep = IsoDep.get(tag);
            // IsoDep.get returns null when the tag does not offer ISO 14443-4. The failure message
            // then lists the tag's tech class names separated by spaces. For example, a tag
            // offering NfcA and MifareUltralight produces "The e-Chip (android.nfc.tech.NfcA
            // android.nfc.tech.MifareUltralight) is not supported".
            if(isoDep== null){
                String techList = "";
                String[] supported = tag.getTechList();
                if(supported != null && supported.length > 0)
                {
                    for(int i=0;i<supported.length;i++)
                    {
                        techList += (supported[i] + " ");
                    }
                    techList = techList.trim();
                }

                if(techList == null || techList.length() == 0)
                {
                    notifyTagReadFailed("The e-Chip is not supported");
                }
                else{
                    notifyTagReadFailed("The e-Chip (" + techList + ") is not supported");
                }

                return null;
            }
            // The IsoDep transceive timeout is given in milliseconds, so each exchange with the
            // chip may take up to 5 seconds.
            isoDep.setTimeout(5000);

            CardService cardService = CardService.getInstance(isoDep);
            service = new PassportService(cardService, PassportService.NORMAL_MAX_TRANCEIVE_LENGTH, PassportService.DEFAULT_MAX_BLOCKSIZE, false, false);
            // The service must be opened and the applet selected before BAC can run.
            service.open();
            service.sendSelectApplet(false);

            // BAC sets up secure messaging, and every later read goes through it. A wrong document
            // number or wrong dates make this call throw, and the read ends in one of the catch
            // blocks below.
            service.doBAC(bacKey);
            // Despite its name, this stream carries DG1; the finally block closes it.
            dg2In = service.getInputStream(PassportService.EF_DG1);
            DG1File dg1 = (DG1File) LDSFileUtil.getLDSFile(PassportService.EF_DG1, dg2In);
            cardDetails = new NorrilinNFCCardDetails(dg1);
            // The raw DG1 bytes are kept so that verifyDataGroupHashes can compare them with SOD
            // entry 1.
            cardDetails.setDg1Encoded(dg1.getEncoded());

            // All three flags start as true; each perform method sets its own flag back to false
            // on its failure paths.
            cardDetails.setCaSupported(true);
            cardDetails.setTaSupported(true);
            cardDetails.setAaSupported(true);

            // Both image reads happen before chip and active authentication, which close and
            // reopen the service.
            faceBitmap = readFaceImage(service, cardDetails);
            displayedBitmap = readDisplayedImage(service);

            // readDataGroups swallows errors for each group separately, so a missing group does
            // not stop the read.
            readDataGroups(service, cardDetails);

            boolean ca = performChipAuthentication(service, cardDetails);
            cardDetails.setCaAunthenticated(ca);

            boolean aa = performActiveAuthentication(service, cardDetails);
            cardDetails.setAaAunthenticated(aa);

            // This receives the caResult set by performChipAuthentication. When chip
            // authentication failed, caResult is still the null set at the start of this method.
            boolean ta = performTerminalAuthentication(service, caResult, this.documentNumber, cardDetails);
            cardDetails.setTaAunthenticated(ta);

            // The last three checks rely on the SOD, digest algorithm and hash map that
            // performActiveAuthentication stored. It reads those before DG15, so they are present
            // even on a chip without DG15.
            boolean hashesAreValid = verifyDataGroupHashes(cardDetails);
            cardDetails.setAuthenticDataGroupHashes(hashesAreValid);

            String docSigningCertifValidity = checkDocSignerValidity(cardDetails);
            cardDetails.setDocSignerValidity(docSigningCertifValidity);

            boolean authenticDocSignature = verifyDocSignature(cardDetails);
            cardDetails.setAuthenticDocSignature(authenticDocSignature);


            // This line is reached only when no step above threw past its own handlers.
            notifyTagReadSucceeded(cardDetails,faceBitmap,displayedBitmap);

        }
        catch (IOException e)
        {
            notifyTagReadFailed(e.getMessage());
        }
        catch (CardServiceException cse)
        {
            notifyTagReadFailed(cse.getMessage());
        }
        catch (Exception e)
        {
            // Any other exception, including runtime ones from the steps above, also ends the read
            // as a failure, reported with that exception's message.
            notifyTagReadFailed(e.getMessage());
        }
        finally {
            // Closes the DG1 stream and then the service. An error while closing is also reported
            // through notifyTagReadFailed, whether or not success has already been posted.
            try {
                if (dg2In != null)
                    dg2In.close();
                if (service != null)
                    service.close();
            }
            catch (Exception ex) {
                notifyTagReadFailed(ex.getMessage());
            }
        }

     return null;
    }

    /**
     * Returns null when the document signing certificate is valid at the current time. Otherwise
     * it returns the message of the CertificateExpiredException or
     * CertificateNotYetValidException, both subclasses of CertificateException.
     */
    private String checkDocSignerValidity(NorrilinNFCCardDetails cardDetails)
    {
        try
        {
            cardDetails.getSodFile().getDocSigningCertificate().checkValidity();
            return null;
        }
        catch (CertificateException e)
        {
            return e.getMessage();
        }
    }

    /**
     * Returns true only when a signing certificate, an algorithm name and a signature are all
     * present and the signature verifies over the SOD eContent. Any missing part, or any of the
     * four caught exceptions, yields false.
     */
    private boolean verifyDocSignature(NorrilinNFCCardDetails cardDetails)
    {
        try {
            SODFile sodFile = cardDetails.getSodFile();
            X509Certificate docSigningCertificate = sodFile.getDocSigningCertificate();
            if (docSigningCertificate != null)
            {
                byte[] signature = sodFile.getEncryptedDigest();
                // The signer's own algorithm, over the signed attributes that getEContent gives;
                // a bare key algorithm (rsaEncryption) is joined to the signer's digest.
                String sigAlgName = sodFile.getDigestEncryptionAlgorithm();
                // Worked example: "SHA256withRSA" already contains "with" and is kept as it is. A
                // bare "RSA" with signer digest "SHA-256" becomes "SHA256withRSA", because the
                // hyphen is removed before joining.
                if (sigAlgName != null && !sigAlgName.toLowerCase(Locale.ROOT).contains("with")) {
                    sigAlgName = sodFile.getSignerInfoDigestAlgorithm().replace("-", "") + "with" + sigAlgName;
                }
                if (docSigningCertificate.getEncoded() != null
                        && sigAlgName != null
                        && signature != null)
                {
                    // The algorithm name is resolved through the registered providers, which
                    // include Bouncy Castle from the static block.
                    Signature sig = Signature.getInstance(sigAlgName);
                    sig.initVerify(docSigningCertificate);
                    sig.update(sodFile.getEContent());
                    return sig.verify(signature);
                }
            }
        } catch (CertificateException ce) {
            /* NOOP */
        } catch (NoSuchAlgorithmException nsae) {
            /* NOOP */
        } catch (SignatureException se) {
            /* NOOP */
        } catch (InvalidKeyException ike) {
            /* NOOP */
        }

        return false;
    }

    /**
     * Recomputes the digest of each stored data-group encoding and compares it with the SOD's hash
     * for that group number. It returns false at the first mismatch and true when every entry
     * passes. An empty hash map therefore returns true.
     */
    private boolean verifyDataGroupHashes(NorrilinNFCCardDetails cardDetails)
    {
        Map<Integer, byte[]> datagroupHashes =	cardDetails.getDataGroupHashes();
        Iterator<Integer> iterator= datagroupHashes.keySet().iterator();
        while (iterator.hasNext())
        {
            Integer key=iterator.next();
            byte[] value= datagroupHashes.get(key);

            try {
                byte[] dgDigest = null;

                // This check runs once per map entry, and a missing algorithm fails the whole
                // verification before any hash is compared.
                if(cardDetails.getDigestAlgorithm() == null){
                    Log.d("NORRILIN_NFC_TAG", "Digest algorithm is null.Please make sure compile ('com.madgag.spongycastle:prov:1.54.0.0') is added in the build script");
                    return false;
                }

                MessageDigest digest = MessageDigest.getInstance(cardDetails.getDigestAlgorithm());
                // Maps each SOD key from 1 to 15 to the encoding stored for that group. A key with
                // no stored bytes, or any other key, leaves dgDigest null, so that entry skips the
                // comparison and is still logged as matched.
                if(key == 1 && cardDetails.getDg1Encoded() != null)
                    dgDigest = digest.digest(cardDetails.getDg1Encoded());
                else if(key == 2 && cardDetails.getDg2Encoded() != null)
                    dgDigest = digest.digest(cardDetails.getDg2Encoded());
                else if(key == 3 && cardDetails.getDg3Encoded() != null)
                    dgDigest = digest.digest(cardDetails.getDg3Encoded());
                else if(key == 4 && cardDetails.getDg4Encoded() != null)
                    dgDigest = digest.digest(cardDetails.getDg4Encoded());
                else if(key == 5 && cardDetails.getDg5Encoded() != null)
                    dgDigest = digest.digest(cardDetails.getDg5Encoded());
                else if(key == 6 && cardDetails.getDg6Encoded() != null)
                    dgDigest = digest.digest(cardDetails.getDg6Encoded());
                else if(key == 7 && cardDetails.getDg7Encoded() != null)
                    dgDigest = digest.digest(cardDetails.getDg7Encoded());
                else if(key == 8 && cardDetails.getDg8Encoded() != null)
                    dgDigest = digest.digest(cardDetails.getDg8Encoded());
                else if(key == 9 && cardDetails.getDg9Encoded() != null)
                    dgDigest = digest.digest(cardDetails.getDg9Encoded());
                else if(key == 10 && cardDetails.getDg10Encoded() != null)
                    dgDigest = digest.digest(cardDetails.getDg10Encoded());
                else if(key == 11 && cardDetails.getDg11Encoded() != null)
                    dgDigest = digest.digest(cardDetails.getDg11Encoded());
                else if(key == 12 && cardDetails.getDg12Encoded() != null)
                    dgDigest = digest.digest(cardDetails.getDg12Encoded());
                else if(key == 13 && cardDetails.getDg13Encoded() != null)
                    dgDigest = digest.digest(cardDetails.getDg13Encoded());
                else if(key == 14 && cardDetails.getDg14Encoded() != null)
                    dgDigest = digest.digest(cardDetails.getDg14Encoded());
                else if(key == 15 && cardDetails.getDg15Encoded() != null)
                    dgDigest = digest.digest(cardDetails.getDg15Encoded());


                // A length mismatch fails immediately. For example, a 32-byte SHA-256 digest
                // compared with a 20-byte SOD entry returns false before the byte loop runs.
                // Otherwise the bytes are compared one by one.
                if(dgDigest != null && dgDigest.length > 0) {
                    if (dgDigest.length != value.length) {
                        Log.d("NORRILIN_NFC_TAG", "Hash did not match for key " + key + "    value :" + value + "    length=" + value.length);
                        return false;
                    }
                    for (int i = 0; i < dgDigest.length; i++) {
                        if (dgDigest[i] != value[i]) {
                            Log.d("NORRILIN_NFC_TAG", "i=" + i + "    dgDigest=" + dgDigest[i] + "        value=" + value[i] + "   " + "Hash did not match for key " + key + "    value :" + value + "    length=" + value.length + "   dgDigest=" + dgDigest);
                            return false;
                        }
                    }
                }
            } catch (NoSuchAlgorithmException ae) {
            }

            Log.d("NORRILIN_NFC_TAG", "Hash matched for key " + key);
        }
        return true;
    }

    /**
     * Reads the remaining optional groups in a fixed order. DG1 and DG2 are read in readPassport
     * and readFaceImage, and DG14 and DG15 during authentication.
     */
    private static void readDataGroups(PassportService ps, NorrilinNFCCardDetails cardDetails)
    {
        readDg3(ps, cardDetails);
        readDg4(ps, cardDetails);
        readDg5(ps, cardDetails);
        readDg6(ps, cardDetails);
        readDg7(ps, cardDetails);
        readDg11(ps, cardDetails);
        readDg12(ps, cardDetails);
    }

    /**
     * Pattern shared by readDg3 through readDg12: a group that is absent, refused by the chip or
     * unparseable is skipped silently. The group's encoding is stored only when it is non-empty,
     * so its card-details field stays unset otherwise.
     */
    private static void readDg3(PassportService ps, NorrilinNFCCardDetails cardDetails)
    {
        InputStream in = null;
        try {
            in = ps.getInputStream(PassportService.EF_DG3);
            DG3File dg3File = (DG3File) LDSFileUtil.getLDSFile(PassportService.EF_DG3, in);
            byte[] encoded = dg3File.getEncoded();

            // An empty encoding is not stored, so verifyDataGroupHashes then skips the SOD entry
            // for this group.
            if(encoded != null && encoded.length > 0)
            {
                cardDetails.setDg3Encoded(encoded);
            }
        } catch (CardServiceException cse) {
        } catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        }
        finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException ioe2) {
            }
        }
    }

    /**
     * DG4 follows the same rule: if the chip refuses the read, the CardServiceException is
     * swallowed and nothing is stored.
     */
    private static void readDg4(PassportService ps, NorrilinNFCCardDetails cardDetails)
    {
        InputStream in = null;
        try {
            in = ps.getInputStream(PassportService.EF_DG4);
            DG4File dg4File = (DG4File) LDSFileUtil.getLDSFile(PassportService.EF_DG4, in);
            byte[] encoded = dg4File.getEncoded();

            if(encoded != null && encoded.length > 0)
            {
                cardDetails.setDg4Encoded(encoded);
            }
        } catch (CardServiceException cse) {
        } catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        }
        finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException ioe2) {
            }
        }
    }

    /**
     * Same pattern as readDg3, applied to DG5.
     */
    private static void readDg5(PassportService ps, NorrilinNFCCardDetails cardDetails)
    {
        InputStream in = null;
        try {
            in = ps.getInputStream(PassportService.EF_DG5);
            DG5File dg5File = (DG5File) LDSFileUtil.getLDSFile(PassportService.EF_DG5, in);
            byte[] encoded = dg5File.getEncoded();

            if(encoded != null && encoded.length > 0)
            {
                cardDetails.setDg5Encoded(encoded);
            }
        } catch (CardServiceException cse) {
        } catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        }
        finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException ioe2) {
            }
        }
    }

    /**
     * Same pattern as readDg3, applied to DG6.
     */
    private static void readDg6(PassportService ps, NorrilinNFCCardDetails cardDetails)
    {
        InputStream in = null;
        try {
            in = ps.getInputStream(PassportService.EF_DG6);
            DG6File dg6File = (DG6File) LDSFileUtil.getLDSFile(PassportService.EF_DG6, in);
            byte[] encoded = dg6File.getEncoded();

            if(encoded != null && encoded.length > 0)
            {
                cardDetails.setDg6Encoded(encoded);
            }
        } catch (CardServiceException cse) {
        } catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        }
        finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException ioe2) {
            }
        }
    }

    /**
     * DG7 is read a second time here. readDisplayedImage only decodes its images, so this method
     * is the one that stores the DG7 encoding.
     */
    private static void readDg7(PassportService ps, NorrilinNFCCardDetails cardDetails)
    {
        InputStream in = null;
        try {
            in = ps.getInputStream(PassportService.EF_DG7);
            DG7File dg7File = (DG7File) LDSFileUtil.getLDSFile(PassportService.EF_DG7, in);
            byte[] encoded = dg7File.getEncoded();

            if(encoded != null && encoded.length > 0)
            {
                cardDetails.setDg7Encoded(encoded);
            }
        } catch (CardServiceException cse) {
        } catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        }
        finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException ioe2) {
            }
        }
    }

    /**
     * Same pattern as readDg3, applied to DG11.
     */
    private static void readDg11(PassportService ps, NorrilinNFCCardDetails cardDetails)
    {
        InputStream in = null;
        try {
            in = ps.getInputStream(PassportService.EF_DG11);
            DG11File dg11File = (DG11File) LDSFileUtil.getLDSFile(PassportService.EF_DG11, in);
            byte[] encoded = dg11File.getEncoded();

            if(encoded != null && encoded.length > 0)
            {
                cardDetails.setDg11Encoded(encoded);
            }
        } catch (CardServiceException cse) {
        } catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        }
        finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException ioe2) {
            }
        }
    }

    /**
     * Same pattern as readDg3, applied to DG12.
     */
    private static void readDg12(PassportService ps, NorrilinNFCCardDetails cardDetails)
    {
        InputStream in = null;
        try {
            in = ps.getInputStream(PassportService.EF_DG12);
            DG12File dg12File = (DG12File) LDSFileUtil.getLDSFile(PassportService.EF_DG12, in);
            byte[] encoded = dg12File.getEncoded();

            if(encoded != null && encoded.length > 0)
            {
                cardDetails.setDg12Encoded(encoded);
            }
        } catch (CardServiceException cse) {
        } catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        }
        finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException ioe2) {
            }
        }
    }

    /**
     * Stores the DG2 encoding before decoding any image, then walks every face image in every face
     * info. Only the bitmap from the last image survives. Any card or I/O error returns null; the
     * DG2 encoding stays stored if it was set before the error.
     */
    private static Bitmap readFaceImage(PassportService ps, NorrilinNFCCardDetails cardDetails) {
        InputStream dg2In = null;
        Bitmap bitmap = null;
        try {
            dg2In = ps.getInputStream(PassportService.EF_DG2);
            DG2File dg2 = (DG2File) LDSFileUtil.getLDSFile(PassportService.EF_DG2, dg2In);
            cardDetails.setDg2Encoded(dg2.getEncoded());

            for (FaceInfo faceInfo : dg2.getFaceInfos()) {
                for (FaceImageInfo faceImageInfo : faceInfo.getFaceImageInfos()) {

                    int imageLength =  faceImageInfo.getImageLength();
                    String mimeType = faceImageInfo.getMimeType();
                    InputStream is = faceImageInfo.getImageInputStream();
                    DataInputStream dataIn = new DataInputStream(is);

                    // The buffer is sized from the declared image length. A stream shorter than
                    // that makes readFully throw EOFException, which is an IOException, so the
                    // method returns null.
                    byte[] buffer = new byte[imageLength];
                    dataIn.readFully(buffer);

                    // The return value is kept, and each later image overwrites the previous one.
                    bitmap = NFCUtils.a(buffer, imageLength, mimeType);
                }
            }
        }
        catch (CardServiceException cse)
        {
            return null;
        }
        catch (IOException ioe)
        {
            return null;
        }
        finally {
            try
            {
                if(dg2In != null)
                    dg2In.close();
            }
            catch (IOException ioe2)
            {           //IGNORED
            }
        }

        return bitmap;
    }

    /**
     * Same walk as readFaceImage but over DG7's displayed images, again keeping only the last one.
     * This method stores nothing in the card details.
     */
    private static Bitmap readDisplayedImage(PassportService ps) {
        InputStream dg7In = null;
        Bitmap bitmap = null;
        try
        {
            dg7In = ps.getInputStream(PassportService.EF_DG7);
            DG7File dg7file = (DG7File) LDSFileUtil.getLDSFile(PassportService.EF_DG7, dg7In);

            for (DisplayedImageInfo displayedImageInfo : dg7file.getImages())
            {
                int imageLength =  displayedImageInfo.getImageLength();
                String mimeType = displayedImageInfo.getMimeType();
                InputStream is = displayedImageInfo.getImageInputStream();
                DataInputStream dataIn = new DataInputStream(is);

                byte[] buffer = new byte[imageLength];
                dataIn.readFully(buffer);

                bitmap = NFCUtils.a(buffer, imageLength, mimeType);
            }
        }
        catch (CardServiceException cse)
        {
            return null;
        }
        catch (IOException ioe)
        {
            return null;
        }
        finally {
            try
            {
                if(dg7In != null)
                    dg7In.close();
            }
            catch (IOException ioe2)
            {           //IGNORED
            }
        }

        return bitmap;
    }

    /**
     * Returns true once doEACCA returns without throwing, and leaves the result in the static
     * caResult for terminal authentication. A missing DG14, an I/O failure or a card failure sets
     * CA to unsupported and returns false.
     */
    private static boolean performChipAuthentication(PassportService ps, NorrilinNFCCardDetails cardDetails)
    {
        InputStream in = null;
        try {
            in = ps.getInputStream(PassportService.EF_DG14);
            DG14File dg14 = (DG14File) LDSFileUtil.getLDSFile(PassportService.EF_DG14, in);
            // The DG14 encoding is stored before chip authentication is attempted, so the hash
            // check can use it even when authentication fails.
            cardDetails.setDg14Encoded(dg14.getEncoded());
            // Only the first chip authentication key info listed in DG14 is used.
            ChipAuthenticationPublicKeyInfo entry = dg14.getChipAuthenticationPublicKeyInfos().iterator().next();

            Log.i("EMRTD", "Chip Authentication starting");

            // The service is closed and reopened after DG14 has been parsed, and chip
            // authentication then runs on the reopened service.
            ps.close();
            ps.open();

            // Passes the key id, null as the second argument, and the protocol OID and public key
            // taken from DG14.
            caResult = ps.doEACCA(entry.getKeyId(), null, entry.getObjectIdentifier(), entry.getSubjectPublicKey());
            Log.i("EMRTD", "Chip authentnication succeeded");
            cardDetails.setCaSupported(true);
            return true;
        }
        catch (FileNotFoundException fnfe)
        {
            cardDetails.setCaSupported(false);
            Log.e(TAG, fnfe.getLocalizedMessage());
        }
        catch (IOException ioe)
        {
            cardDetails.setCaSupported(false);
            Log.e(TAG, ioe.getLocalizedMessage());
        }
        catch (CardServiceException cse)
        {
            cardDetails.setCaSupported(false);
            Log.e(TAG, cse.getLocalizedMessage());
        }
        finally {
            try
            {
                if(in != null)
                    in.close();
            }
            catch (IOException ioe2)
            {
                //IGNORED
            }
        }

        return false;
    }

    /**
     * Also reads the SOD and stores it, along with its LDS version, digest algorithms and
     * data-group hashes, in the card details that the later checks in readPassport use. It then
     * reads the DG15 key, runs active authentication and returns the result of verifyAA.
     */
    private static boolean performActiveAuthentication(PassportService ps, NorrilinNFCCardDetails cardDetails)
    {
        InputStream dg15In = null;
        InputStream sodIn = null;

        try
        {
            sodIn = ps.getInputStream(PassportService.EF_SOD);
            SODFile sodFile = (SODFile) LDSFileUtil.getLDSFile(PassportService.EF_SOD, sodIn);
            cardDetails.setSodFile(sodFile);
            byte[] sodEncoded = sodFile.getEncoded();
            cardDetails.setSODEncoded(sodEncoded);
            cardDetails.setLdsVersion(sodFile.getLDSVersion());
            String digestAlgorithm = sodFile.getDigestAlgorithm();
            // This digest algorithm is the one verifyDataGroupHashes later passes to
            // MessageDigest.getInstance.
            cardDetails.setDigestAlgorithm(digestAlgorithm);
            String digestEncryptionAlgorithm = sodFile.getSignerInfoDigestAlgorithm();
            cardDetails.setSignatureAlgorithm(digestEncryptionAlgorithm);

            Map<Integer, byte[]> dataGroupHashes = sodFile.getDataGroupHashes();
            cardDetails.setDataGroupHashes(dataGroupHashes);

            // DG15 is read only after the SOD data has been stored, so a chip without DG15 fails
            // active authentication but still leaves the SOD available.
            dg15In = ps.getInputStream(PassportService.EF_DG15);
            DG15File dg15 = (DG15File) LDSFileUtil.getLDSFile(PassportService.EF_DG15, dg15In);
            cardDetails.setDg15Encoded(dg15.getEncoded());
            PublicKey publicKey = dg15.getPublicKey();

            // Request challenges at least three times and until an 8-byte challenge is returned
            byte[] challenge = new byte[0];
            int count = 0;
            // The loop ends only when both conditions hold. For example, if the card returns 8
            // bytes on every request, count runs 1, 2, 3 and the loop stops after the third
            // request.
            while(challenge.length != 8 || count < 3)
            {
                challenge= new org.jmrtd.protocol.BACAPDUSender(ps).sendGetChallenge(ps.getWrapper());
                count++;
            }
            // The chip's bytes are replaced by random bytes of the same length, so only the length
            // of the last returned challenge carries over into doAA.
            new SecureRandom().nextBytes(challenge);

            // The service is closed and reopened again before active authentication, just as it is
            // before chip authentication.
            ps.close();
            ps.open();

            // The result is stored in the static aaResult before it is verified.
            aaResult = ps.doAA(publicKey, digestAlgorithm, digestEncryptionAlgorithm, challenge);
            cardDetails.setAaSupported(true);

            return verifyAA(aaResult);
        }
        catch (FileNotFoundException fnfe)
        {
            cardDetails.setAaSupported(false);
            Log.e(TAG, fnfe.getLocalizedMessage());
        }
        catch (IOException ioe)
        {
            cardDetails.setAaSupported(false);
            Log.e(TAG, ioe.getLocalizedMessage());
        }
        catch (CardServiceException cse)
        {
            cardDetails.setAaSupported(false);
            Log.e(TAG, cse.getLocalizedMessage());
        }
        finally {
            try {
                if(sodIn != null)
                    sodIn.close();

                if(dg15In != null)
                    dg15In.close();
            }
            catch (IOException ioe2)
            {
                //IGNORED
            }
        }

        return false;
    }

    /**
     * Checks the chip's answer to the challenge with the DG15 key: ISO/IEC 9796-2 with message
     * recovery for RSA, plain ECDSA (r then s) otherwise. The chip names no hash, so each usual
     * one is tried.
     */
    private static boolean verifyAA(AAResult result)
    {
        byte[] challenge = result.getChallenge();
        byte[] response = result.getResponse();
        // Each digest object is used at most once, because the loop returns on the first success.
        Digest[] digests = {new SHA1Digest(), new SHA224Digest(), new SHA256Digest(), new SHA384Digest(), new SHA512Digest()};
        for (Digest digest : digests)
        {
            try {
                if (result.getPublicKey() instanceof RSAPublicKey) {
                    RSAPublicKey key = (RSAPublicKey) result.getPublicKey();
                    // The third argument selects the implicit trailer for SHA-1 and the explicit
                    // hash-identifying trailer for the other digests.
                    ISO9796d2Signer signer = new ISO9796d2Signer(new RSAEngine(), digest, digest instanceof SHA1Digest);
                    signer.init(false, new RSAKeyParameters(false, key.getModulus(), key.getPublicExponent()));
                    // The recoverable part of the message is taken from the response itself;
                    // appending the challenge then completes the message that is checked.
                    signer.updateWithRecoveredMessage(response);
                    signer.update(challenge, 0, challenge.length);
                    if (signer.verifySignature(response))
                        return true;
                } else {
                    // For non-RSA keys the challenge is hashed with the current digest and checked
                    // as an ECDSA signature.
                    byte[] hash = new byte[digest.getDigestSize()];
                    digest.update(challenge, 0, challenge.length);
                    digest.doFinal(hash, 0);
                    ECDSASigner signer = new ECDSASigner();
                    signer.init(false, ECUtil.generatePublicKeyParameter(result.getPublicKey()));
                    // The response is split evenly into r and s, both read as unsigned. For
                    // example, a 64-byte response gives r from bytes 0 to 31 and s from bytes 32
                    // to 63.
                    int half = response.length / 2;
                    if (signer.verifySignature(hash, new BigInteger(1, Arrays.copyOfRange(response, 0, half)),
                            new BigInteger(1, Arrays.copyOfRange(response, half, response.length))))
                        return true;
                }
            } catch (Exception e) {
                // Not this hash; the next one is tried.
            }
        }
        return false;
    }

    /**
     * Reads the CVCA reference and runs doEACTA with it and the given chip-authentication result.
     * It returns true once that call returns. A missing file, an I/O error, a card error or any
     * runtime exception sets TA to unsupported and returns false.
     */
    private static boolean performTerminalAuthentication(PassportService ps, EACCAResult caResult, String doc1, NorrilinNFCCardDetails cardDetails)
    {
        InputStream dg14In = null;
        InputStream cvcaIn = null;

        try {

            cvcaIn = ps.getInputStream(PassportService.EF_CVCA);
            CVCAFile cvcaFile = (CVCAFile) LDSFileUtil.getLDSFile(PassportService.EF_CVCA, cvcaIn);
            dg14In = ps.getInputStream(PassportService.EF_DG14);
            DG14File dg14 = (DG14File) LDSFileUtil.getLDSFile(PassportService.EF_DG14, dg14In);
            // Passes null for the three middle arguments and forwards the chip-authentication
            // result and the document number. The result is stored in the static taResult.
            taResult = ps.doEACTA(cvcaFile.getCAReference(), null, null, null, caResult, doc1);

            cardDetails.setTaSupported(true);
            return true;
        }
        catch (FileNotFoundException fnfe)
        {
            cardDetails.setTaSupported(false);
            Log.e(TAG, fnfe.getLocalizedMessage());
        }
        catch (IOException ioe)
        {
            cardDetails.setTaSupported(false);
            Log.e(TAG, ioe.getLocalizedMessage());
        }
        catch (CardServiceException cse)
        {
            Log.e(TAG, cse.getLocalizedMessage());
            cardDetails.setTaSupported(false);
        }
        catch (RuntimeException re)
        {
            // Runtime exceptions are also caught here, so a terminal-authentication failure of
            // that kind does not end the whole read.
            Log.e(TAG, "Terminal authentication failed", re);
            cardDetails.setTaSupported(false);
        }
        finally {
            // Both streams are closed, and any error while closing is ignored.
            try {
                if (dg14In != null)
                    dg14In.close();

                if (cvcaIn != null)
                    cvcaIn.close();
            }
            catch (IOException ioe2)
            {
            }
        }

        return false;
    }

    /**
     * Empty hook that runs on the UI thread after the task finishes; it always receives null, and
     * subclasses may override it.
     */
    protected void onReadComplete(String result) {

    }
}

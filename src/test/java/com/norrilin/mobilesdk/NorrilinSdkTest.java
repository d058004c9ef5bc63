/*
 * Exercises the card-reading SDK's tasks and screens under Robolectric, against the local card
 * service that TestServers starts before each test. Every listener is a recorder proxy that
 * appends a record of method name and arguments to the shared calls list. await polls that list
 * while idling the main looper, so callbacks from background tasks and from posted work are both
 * seen. Tests clear calls between phases so that an earlier callback cannot satisfy a later await.
 * The SDK controller comes from getInstance and is cleaned up after every test.
 */
package com.norrilin.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType;
import com.dravivia.idowner.SignedInApp;
import com.dravivia.idowner.TestServers;
import com.dravivia.idowner.idscanner.IdScannerProvider;
import com.dravivia.idowner.idscanner.NorrilinIdScannerProvider;
import com.dravivia.utils.LocalServer;
import com.microblink.activity.Pdf417ScanActivityTest;
import com.microblink.view.recognition.RecognizerView;
import com.norrilin.mobilesdk.detect.Camera2FacialRecognitionManual;
import com.norrilin.mobilesdk.detect.PDF417.CameraPDF417;
import com.norrilin.mobilesdk.task.CroppingTaskManual;
import com.norrilin.mobilesdk.task.NdefReaderTask;

import org.jmrtd.PassportService;
import org.json.JSONObject;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/** The card-reading SDK; all but its licence validation starts behind the licence check, which the card service refuses. */
@RunWith(RobolectricTestRunner.class)
public class NorrilinSdkTest {

    /**
     * Shared by every recorder of the current test; records appear in the order the proxies were
     * invoked.
     */
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * Held so a test can drive the selfie screen's lifecycle after selfieScreen has returned it.
     */
    private ActivityController<Camera2FacialRecognitionManual> selfie;

    @Before
    public void setUp() throws Exception {
        TestServers.start();
    }

    @After
    public void tearDown() {
        // Runs after each test, passing or failing, so controller state built through getInstance
        // does not carry into the next test.
        NorrilinAndroidMobileSDKController.cleanup();
    }

    /** A listener of the given type that records each call as {method name, arguments...}. */
    private <T> T recorder(Class<T> type) {
        // The handler returns null every time, which suits listener methods that return void or an
        // object; a method returning a primitive would throw a NullPointerException in its caller.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Slot 0 holds the method name and the arguments follow; args is null for a method
            // without parameters, which gives a one-element record.
            Object[] call = new Object[1 + (args == null ? 0 : args.length)];
            call[0] = method.getName();
            if (args != null) {
                System.arraycopy(args, 0, call, 1, args.length);
            }
            calls.add(call);
            return null;
        }));
    }

    /**
     * This text is printed into test frames and sent to the card service; the parsing tests below
     * expect its name, city and licence fields back.
     */
    private static final String BARCODE = "@\n\u001e\rANSI 636000090002DL00410278ZV03190008DLDAQT64235789\nDCSSAMPLE\n"
            + "DACMICHAEL\nDBB06061986\nDBA12102024\nDAG2300 WEST BROAD STREET\nDAIRICHMOND\nDAJVA\nDAK232690000\n";

    private Object[] await(String method) throws InterruptedException {
        // Waits up to 20 s and sleeps 20 ms between rounds; each round idles the main looper first
        // so that posted callbacks get recorded.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Returns the earliest matching record, so a test that expects the same callback twice
            // must clear calls in between.
            for (Object[] call : calls) {
                if (call[0].equals(method)) {
                    return call;
                }
            }
        }
        // On timeout the failure lists every recorded call, showing what arrived instead.
        StringBuilder made = new StringBuilder();
        calls.forEach(call -> made.append(Arrays.toString(call)));
        throw new AssertionError(method + " not called; calls: " + made);
    }

    @Test
    public void licenceRefusalReachesTheAppAndKeepsTheCameraShut() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Built as IdScannerFragmentBuildVariant builds it once the app server has handed out the key (package-private)
        Constructor<NorrilinIdScannerProvider> constructor = NorrilinIdScannerProvider.class.getDeclaredConstructor(
                AppCompatActivity.class, String.class, IdDocumentType.class,
                IdScannerProvider.ScanningResultConsumer.class);
        constructor.setAccessible(true);
        // The first LICENSE error arrives without any further call, so constructing the provider
        // is enough to start the licence check.
        NorrilinIdScannerProvider provider = constructor.newInstance(activity, "test-licence-key", null,
                recorder(IdScannerProvider.ScanningResultConsumer.class));

        // Argument 1 of idScannerError is the error kind.
        assertEquals(IdScannerProvider.IdScannerError.LICENSE, await("idScannerError")[1]);
        // Cleared so the next await can match only the error from captureImage.
        calls.clear();
        // A face capture asked for after the refusal fails with the same LICENSE error.
        provider.captureImage(null, IdScannerProvider.ImageType.FACE);
        assertEquals(IdScannerProvider.IdScannerError.LICENSE, await("idScannerError")[1]);
        // No camera Activity was launched for the refused capture.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void croppingTaskCropsAndGradesTheCard() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NorrilinAndroidMobileSDKController.getInstance(activity).setCardCroppingListener(recorder(CardCroppingListener.class));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The card-with-barcode frame, compressed to JPEG as a camera would deliver it.
        Pdf417ScanActivityTest.frame(BARCODE).compress(Bitmap.CompressFormat.JPEG, 95, jpeg); // the card with its barcode

        // Of these arguments, 800 and 600 match the frame's size and 1250 is the width the cropped
        // card is expected to have.
        new CroppingTaskManual(activity, jpeg.toByteArray(), 1250, 800, 600, 0, true, 256).execute();

        Object[] finish = await("onCardCroppingFinish");
        Bitmap card = (Bitmap) finish[1];
        assertEquals(1250, card.getWidth());
        // The height follows the card's 428:270 shape in the frame: 1250 * 270 / 428 = 788 in
        // integer arithmetic, with 4 pixels of tolerance.
        assertEquals(1250 * 270 / 428, card.getHeight(), 4);
        // Argument 3 of onCardCroppingFinish is expected to be 0 for this frame.
        assertEquals(0, finish[3]);
        // Argument 4 is a map of quality flags keyed by name.
        HashMap<?, ?> grades = (HashMap<?, ?>) finish[4];
        assertEquals(true, grades.get("IS_SHARP"));
        assertEquals(false, grades.get("HAS_GLARE"));
    }

    @Test
    public void processingTaskParsesTheServiceAnswer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NorrilinAndroidMobileSDKController controller = NorrilinAndroidMobileSDKController.getInstance(activity);
        // Sends the SDK's cloud calls to the local card service.
        controller.setCloudUrl(LocalServer.url("cardService"));
        controller.setWebServiceListener(recorder(WebServiceListener.class));
        controller.setNorrilinErrorListener(recorder(NorrilinErrorListener.class));
        ProcessImageRequestOptions options = new ProcessImageRequestOptions();
        options.init();
        // Only the barcode carries data: the front image is a blank 400x252 bitmap and the back
        // image is null.
        Bitmap front = Bitmap.createBitmap(400, 252, Bitmap.Config.ARGB_8888);

        controller.callProcessImageServices(front, null, BARCODE, activity, options);

        Object[] done = await("processImageServiceCompleted");
        // Argument 1 of processImageServiceCompleted is the parsed card.
        DriversLicenseCard card = (DriversLicenseCard) done[1];
        assertEquals("SAMPLE", card.getNameLast());
        assertEquals("MICHAEL", card.getNameFirst());
        assertEquals("RICHMOND", card.getCity());
        assertEquals("T64235789", card.getLicenceID());
        // Checks that the call completed with no error callback recorded at any point.
        assertEquals(2, card.idLocationCityTestResult); // no device location: unknown
        assertTrue(calls.stream().noneMatch(call -> call[0].equals("didFailWithError")));
    }

    @Test
    public void nfcReaderParsesTheChipsMrz() throws Exception {
        MRZInfo mrz = new MRZInfo("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<L898902C36UTO7408122F1204159ZE184226B<<<<<10");
        byte[] dg1 = new DG1File(mrz).getEncoded();

        // The encoded DG1 bytes are parsed back through LDSFileUtil, the same way a read from a
        // chip would yield them.
        NorrilinNFCCardDetails details = new NorrilinNFCCardDetails(
                (DG1File) LDSFileUtil.getLDSFile(PassportService.EF_DG1, new ByteArrayInputStream(dg1)));

        assertEquals("L898902C3", details.getDocumentNumber());
        assertEquals("ERIKSSON", details.getPrimaryIdentifier());
        assertEquals("UTO", details.getNationality());
        // The six-digit MRZ dates come back as MM/dd/yyyy with a four-digit year.
        assertEquals("08/12/1974", details.getDateOfBirth());
        assertEquals("04/15/2012", details.getDateOfExpiry());
        // Only BAC is listed, since nothing but DG1 went into the details.
        assertEquals("BAC", details.supportedMethodsString());
    }

    /** A chip (over Robolectric's IsoDep shadow) that answers every command with 6A82: file or application not found. */
    @Implements(IsoDep.class)
    public static class ChipWithoutPassportApplet extends ShadowIsoDep {
        @Implementation
        @Override
        protected void __constructor__(Tag tag) {
            // Any IsoDep created under this shadow answers every transceive with this one fixed
            // response.
            setTransceiveResponse(new byte[]{0x6A, (byte) 0x82});
        }
    }

    @Test
    @Config(shadows = ChipWithoutPassportApplet.class)
    public void nfcReadReachesTheChip() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NorrilinAndroidMobileSDKController.getInstance(activity).setNorrilinTagReadingListener(recorder(NorrilinTagReadingListener.class));
        // A tag whose only technology is ISO-DEP, with one empty extras Bundle for it.
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0);
        // The document number and the two six-digit dates are the ones in the MRZ above and serve
        // as the chip's access-key inputs.
        new NdefReaderTask(activity, "L898902C3", "740812", "120415").execute(tag);
        // The failure message includes the exchanged command and response, and the next line
        // checks them.
        String failure = (String) await("tagReadFailed")[1];
        assertTrue(failure, failure.contains("CAPDU = 00A4040C07A0000002471001, RAPDU = 6A82")); // the passport applet's select, refused
    }

    // The licence refusal keeps the SDK's show*CameraInterface calls shut, so the selfie and barcode tests start their screens as those calls would.

    /** The selfie screen as showFacialCameraInterface starts it, over a front camera whose preview surface the host has made. */
    private Camera2FacialRecognitionManual selfieScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers a front-facing camera at index 0 with Robolectric's camera shadow, so the
        // screen has one to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        NorrilinAndroidMobileSDKController controller = NorrilinAndroidMobileSDKController.getInstance(
                Robolectric.buildActivity(Activity.class).setup().get());
        controller.setFacialListener(recorder(FacialRecognitionListener.class));
        // Five seconds, so idling six seconds later is past the timeout.
        controller.setFacialRecognitionTimeoutInSeconds(5);
        // setup creates and resumes the screen; the controller is kept in selfie for later
        // lifecycle steps.
        selfie = Robolectric.buildActivity(Camera2FacialRecognitionManual.class).setup();
        showPreview(selfie.get());
        return selfie.get();
    }

    private static void showPreview(Camera2FacialRecognitionManual screen) {
        SurfaceView view = screen.findViewById(com.velmeno.R.id.CameraView);
        // Robolectric's fake surface holder only records its callbacks, so surfaceCreated is fired
        // here by hand on each of them, as the platform would once the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    /** Shows the front camera an NV21 frame of its preview size: a bare dark wall (eyesOpen null), or a light face on it. */
    private static void showFace(Camera2FacialRecognitionManual screen, Boolean eyesOpen) {
        // Reads the screen's private camera so the frame matches its preview size.
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21 stores a full-size luma plane followed by chroma at quarter resolution, w * h * 3 /
        // 2 bytes in all; filling everything with 128 leaves the chroma neutral, and the loop then
        // writes only luma.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The face covers the middle half of the width and the middle three fifths of the
                // height, e.g. x 160 to 479 and y 96 to 383 for a 640x480 preview.
                boolean face = eyesOpen != null && x >= w / 4 && x < 3 * w / 4 && y >= h / 5 && y < 4 * h / 5;
                // Eyes appear only when eyesOpen is TRUE, so false gives a face without eyes. For
                // 640x480 both eyes centre on row 96 + 96 = 192 within 24 rows, and on columns 160
                // + 106 = 266 and 160 + 213 = 373 within 21 columns.
                boolean eye = Boolean.TRUE.equals(eyesOpen) && Math.abs(y - (h / 5 + 3 * h / 5 / 3)) < h / 20
                        && (Math.abs(x - (w / 4 + w / 2 / 3)) < w / 30 || Math.abs(x - (w / 4 + 2 * (w / 2) / 3)) < w / 30);
                // Luma levels: 20 for the eyes, 190 for the face and 30 for the wall.
                nv21[y * w + x] = (byte) (eye ? 20 : face ? 190 : 30);
            }
        }
        // Hands the frame to the preview callback that the screen registered on its camera.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    @Test
    public void selfieOfAFaceThatBlinksCompletesAndOneWithoutAFaceTimesOut() throws Exception {
        Camera2FacialRecognitionManual screen = selfieScreen();
        Camera.Size size = ((Camera) ReflectionHelpers.getField(screen, "camera")).getParameters().getPreviewSize();
        Bitmap face = blink(screen);
        // Pixel counts are compared rather than sizes, because turning the frame upright swaps its
        // width and height.
        assertEquals(size.width * size.height, face.getWidth() * face.getHeight()); // the frame, turned upright
        // A completed recognition closes the screen.
        assertTrue(screen.isFinishing());

        // Cleared so that the timeout await cannot match anything left over from the first screen.
        calls.clear();
        Camera2FacialRecognitionManual blank = selfieScreen();
        showFace(blank, null);
        // Advances the main looper clock 6 s, past the 5 s timeout set in selfieScreen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // no live face is seen
        // The timeout is reported only after its dialog is confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("onFacialRecognitionTimedOut");
        assertTrue(blank.isFinishing());
    }

    /** The face looks, shuts its eyes and opens them again; returns the completed picture. */
    private Bitmap blink(Camera2FacialRecognitionManual screen) throws Exception {
        showFace(screen, true);
        // Waits until faceBitmap is set, so the closed-eye frame arrives after the open-eye
        // picture has been kept.
        SignedInApp.waitFor(() -> ReflectionHelpers.getField(screen, "faceBitmap") != null); // until the screen has kept its picture
        // Closing and then reopening the eyes makes up the blink that completes recognition.
        showFace(screen, false);
        showFace(screen, true);
        return (Bitmap) await("onFacialRecognitionCompleted")[1];
    }

    @Test
    public void selfieCompletesAfterTheUserLeavesAndComesBack() throws Exception {
        Camera2FacialRecognitionManual screen = selfieScreen();
        // The same instance is paused, stopped, restarted and resumed, as when the user leaves and
        // comes back.
        selfie.pause().stop().restart().resume();
        // The fake holder does not report the surface again on resume, so surfaceCreated is fired
        // once more by hand.
        showPreview(screen);
        assertNotNull(blink(screen));
    }

    /** What the app's barcode call hands CameraPDF417, with camera access granted and the cropping listener recorded. */
    private Intent barcodeScanIntent() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NorrilinAndroidMobileSDKController.getInstance(activity).setCardCroppingListener(recorder(CardCroppingListener.class));
        // The same Intent is later edited in place by the refusal half of the barcode test.
        Intent intent = new Intent(activity, CameraPDF417.class).putExtra("EXTRAS_LICENSE_KEY", "test-pdf417-key")
                .putExtra("canCropBarcode", true);
        return intent;
    }

    /** The scan screen's camera view, where the test shows it frames. */
    private static RecognizerView recognizerOf(CameraPDF417 camera) throws ReflectiveOperationException {
        // Reads the private recognizerView field by reflection to get the view that frames go
        // into.
        Field view = CameraPDF417.class.getDeclaredField("recognizerView");
        view.setAccessible(true);
        return (RecognizerView) view.get(camera);
    }

    @Test
    public void barcodeScanReachesTheListenerAndAPlaceholderKeyIsRefused() throws Exception {
        Intent intent = barcodeScanIntent();
        CameraPDF417 camera = Robolectric.buildActivity(CameraPDF417.class, intent).setup().get();
        // Idles so that the screen's posted start-up work has run before the first frame arrives.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recognizerOf(camera).deliverFrame(Pdf417ScanActivityTest.frame(BARCODE)));

        assertEquals(BARCODE, await("onPDF417Finish")[1]);
        // Cropping comes after the barcode is read, so it is awaited second.
        assertTrue(await("onCardCroppingFinish")[1] instanceof Bitmap); // the card cropped from the last frame

        calls.clear();
        // Only the key is overwritten; every other extra on the reused Intent stays as it was.
        intent.putExtra("EXTRAS_LICENSE_KEY", "YOUR_PDF417_LICENSE_KEY"); // what showCameraInterfacePDF417 passes
        // The refused key finishes the screen during setup.
        assertTrue(Robolectric.buildActivity(CameraPDF417.class, intent).setup().get().isFinishing());
        // The refusal reports the quoted string "NA" rather than barcode text.
        assertEquals("\"NA\"", await("onPDF417Finish")[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // past the scan's 10 s countdown
        // A count of one shows that no timeout or other callback followed the refusal.
        assertEquals("the refusal ends the scan", 1, calls.size());
    }

    @Test
    public void barcodeScanStillTimesOutAfterAPause() throws Exception {
        Intent intent = barcodeScanIntent();
        ActivityController<CameraPDF417> camera = Robolectric.buildActivity(CameraPDF417.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A frame without a barcode keeps the scan running, so only the countdown can end it.
        assertTrue(recognizerOf(camera.get()).deliverFrame(Pdf417ScanActivityTest.frame(null)));

        camera.pause().resume(); // the user leaves the scan and comes back
        // Eleven seconds of main-looper time still pass the 10 s countdown after the pause and
        // resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Argument 3 of onBarcodeTimeOut is the barcode area cropped from the frame.
        assertTrue(await("onBarcodeTimeOut")[3] instanceof Bitmap); // the barcode area cropped from the last frame
    }

    @Test
    public void connectProcessingMakesOneRoundTrip() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The connect services take a full https base URL pointing at the local card service.
        String base = "https://" + LocalServer.url("cardService");
        NorrilinAndroidMobileSDKController controller = NorrilinAndroidMobileSDKController.getInstance(
                activity, "user@example.test", "secret", "", base);
        controller.setConnectWebServiceListener(recorder(ConnectWebserviceListener.class));
        ProcessImageRequestOptions options = new ProcessImageRequestOptions();
        options.init();

        controller.callProcessImageConnectServices(Bitmap.createBitmap(400, 252, Bitmap.Config.ARGB_8888), null,
                BARCODE, activity, options);

        // Argument 1 is the stored document as a JSON string: Data holds the parsed fields, and
        // Side0Image describes the front image sent, 400 wide like the bitmap.
        JSONObject document = new JSONObject((String) await("processImageConnectServiceCompleted")[1]);
        assertEquals("SAMPLE", document.getJSONObject("Data").getString("NameLast"));
        assertEquals(400, document.getJSONObject("Side0Image").getInt("Width"));
        String id = document.getString("Id");
        // Deletes the document by the id the service assigned to it.
        controller.deleteInstanceConnectServices(activity, id);
        assertEquals(id, await("deleteImageConnectServiceCompleted")[1]);
        // A direct HTTPS request confirms the service no longer holds the document.
        assertEquals(404, ((HttpsURLConnection) new URL(base + "/Document/" + id).openConnection()).getResponseCode());
        controller.deleteInstanceConnectServices(activity, id); // already gone
        // Deleting the same id again reports the service's 404 through the failure callback.
        assertEquals(404, await("deleteImageConnectServiceFailed")[1]);
    }

    @Test
    public void subscriptionRefusalReachesTheCaller() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The error listener is set before the credentialed getInstance, so an error raised during
        // that call is recorded.
        NorrilinAndroidMobileSDKController.getInstance(activity).setNorrilinErrorListener(recorder(NorrilinErrorListener.class));
        NorrilinAndroidMobileSDKController controller = NorrilinAndroidMobileSDKController.getInstance(
                activity, "user@example.test", "secret", "", "https://" + LocalServer.url("cardService"));

        // Argument 1 of didFailWithError is the error code, which is 1 for this refusal.
        assertEquals(1, await("didFailWithError")[1]);
        // The SDK stays unvalidated once its subscription has been refused.
        assertTrue(!controller.isSDKValidated());
    }
}

/*
 * Tests the signed-in home screen against a local API server that is started before each test and
 * stopped after it. Two tests cover registration: one verifies the stored client certificate
 * against the device CA's key, the other changes the app's settings file so a different CA is
 * named, then expects sign-in to be refused and the launcher started. The card tests add requests
 * built by request() with chosen issue times and statuses, refresh, and check which cards are
 * listed, their order and which screen a tap opens. The last two tests stop the server to see the
 * refresh error, and start one from expiring certificate data to see the reset prompt.
 */
package com.dravivia.idowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravivia.attributesharinglibs.clientcertificate_android.EvidentKeyServices;
import com.dravivia.csr.clientserverauth.ClientAuth;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.ui.RequestShareInfoActivity;
import com.dravivia.utils.LocalServer;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.stream.Collectors;

import server.ApiServer;

/** Device registration, the request list and a certificate about to expire, through RootActivity and HomeFragment. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registrationKeepsTheCertificateTheCaSigned() throws Exception {
        SignedInApp app = SignedInApp.start();

        X509Certificate cert = (X509Certificate) app.app.getKeyServices().getCertificate();
        // verify throws, failing the test, unless the certificate was signed by the key of the CA
        // PEM the server gives for "idowner".
        cert.verify(new ClientAuth.Certificate(server.caPem("idowner")).getX509Cert().getPublicKey());
        assertTrue(cert.getSubjectX500Principal().getName().contains("OU=idowner"));
    }

    @Test
    public void certificateTheDeviceCaDidNotSignIsRefused() throws Exception {
        // the app is told another intermediate is the device CA
        Path settings = Paths.get(System.getProperty(LocalServer.PROPERTY));
        // The settings file's path comes from the LocalServer system property, and the file is
        // changed before the app starts, so the app compares its certificate against the "ap" CA's
        // PEM.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(settings), StandardCharsets.UTF_8));
        json.getJSONObject("ca").put("idowner", server.caPem("ap"));
        Files.write(settings, json.toString().getBytes(StandardCharsets.UTF_8));
        // Signs in without SignedInApp.start, so the test builds RootActivity itself and waits for
        // it to finish after refusing the certificate.
        SignedInApp.signIn();
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        SignedInApp.waitFor(activity::isFinishing);

        assertStarted(activity, LauncherActivity.class);
        // Refusal leaves no signed-in Firebase user and no registered key services.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(((IdOwnerApplication) activity.getApplication()).getServices().isUserRegistered());
    }

    @Test
    public void cardsShowRequestsRefreshAndOpenTheScreenOfTheirStatus() throws Exception {
        SignedInApp app = SignedInApp.start();
        // Of two summaries in the server's default data, one must have a card and the other must
        // not.
        assertNotNull(app.card("Club membership"));
        assertNull(app.card("Expired survey"));

        // issuedAt is in epoch seconds; the current time keeps the request inside its 30-day
        // window.
        server.addRequest(request("New check", System.currentTimeMillis() / 1000, "relyingparty-initiated"));
        app.pullToRefresh();
        assertNotNull(app.card("New check"));

        app.card("Open an account").performClick();
        assertStarted(app.activity, RequestDetailActivity.class);
        // The replace matches only because request() writes dependentAttributes as exactly that
        // text after its quote swap. With no dependencies and status idowner-accepted, the card
        // must open RequestShareInfoActivity, not RequestDetailActivity.
        server.addRequest(request("Shared check", System.currentTimeMillis() / 1000, "idowner-accepted").replace("[{\"attributeType\":\"core.fullname\"}]", "[]"));
        app.pullToRefresh();
        app.card("Shared check").performClick();
        assertStarted(app.activity, RequestShareInfoActivity.class);
    }

    @Test
    public void requestWithExpiredRelyingPartyTokenIsHiddenAndTheNewestOfOneStatusComesFirst() throws Exception {
        // 31 × 86400 = 2,678,400 seconds before now is past the 30-day window, so "Old check"
        // stays hidden; 29 days is 2,505,600 seconds and stays listed.
        server.addRequest(request("Old check", System.currentTimeMillis() / 1000 - 31 * 86400, "relyingparty-initiated"));
        server.addRequest(request("Recent check", System.currentTimeMillis() / 1000 - 29 * 86400, "relyingparty-initiated"));
        server.addRequest(request("Today check", System.currentTimeMillis() / 1000, "relyingparty-initiated"));
        SignedInApp app = SignedInApp.start();
        assertNull(app.card("Old check"));
        assertNotNull(app.card("Recent check"));
        List<String> listed = IdOwnerGlobal.getInstance().getRequestsAsList().stream().map(RPRequest::getSummary).collect(Collectors.toList());
        // All three have the same status, so the order compares their issuedAt values, newest
        // first.
        assertTrue(listed.toString(), listed.indexOf("Today check") < listed.indexOf("Recent check"));
    }

    @Test
    public void serverErrorIsShown() {
        SignedInApp app = SignedInApp.start();
        // With the server stopped, the refresh fails and the message is read from the latest
        // dialog.
        server.stop();
        app.pullToRefresh();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.activity.getString(R.string.home_requests_refresh_error_message), message.getText().toString());
    }

    @Test
    public void certificateNearExpiryBringsTheResetPrompt() throws Exception {
        server.stop();
        // Replaces the default server with one started from the expiring-certificate resource, so
        // registration gives a certificate near its expiry.
        server = TestServers.start("src/test/resources/expiring-cert-data.json");
        SignedInApp app = SignedInApp.start();
        // The key services are kept before the reset so their registration state can still be
        // checked afterwards.
        EvidentKeyServices keys = app.app.getKeyServices();
        // the app comes back: home checks the certificate
        RootActivity again = Robolectric.buildActivity(RootActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.reset_app_prompt), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());

        // The neutral button resets the app: the activity finishes, the launcher starts and the
        // keys are no longer registered.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        SignedInApp.waitFor(again::isFinishing);
        assertStarted(again, LauncherActivity.class);
        assertFalse(keys.isUserRegistered());
    }

    /** A request of one agreement (30 days from issuedAt) asking for the name. */
    private static String request(String summary, long issuedAt, String status) {
        return ("{'_id':'req-" + summary + "','summary':'" + summary + "','description':'d','relyingPartyId':'rp-harbour-bank','issuedAt':" + issuedAt
                + ",'attributeSharingAgreements':[{'_id':'asa-" + summary + "','status':'" + status + "','descriptionStringId':'q.fullname',"
                + "'attributeType':'core.fullname','attributeSource':'ap-local-verify','dependentAttributes':[{'attributeType':'core.fullname'}]}]}")
                .replace('\'', '"');
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        // Takes the next started intent of from off its queue and compares its target class.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}

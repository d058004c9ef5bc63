/*
 * Follows a relying-party request for the user's full name from ready-to-share to shared or
 * declined, against a local server that setUp seeds with PROFILE_REQUEST. openAnswers signs in,
 * makes the request ready with makeReady, taps its home card and builds AnswersActivity from the
 * intent that tap starts. Each test presses Share or Decline, polls the server's copy of the
 * request until its status changes, checks the key shares, then reloads home and reads
 * RequestShareInfoActivity's rows for that card. The static helpers makeReady, backHome, openCard,
 * find and request are also called from the About, My Info and Push tests.
 */
package com.dravivia.idowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.idowner.model.AttrData;
import com.dravivia.idowner.model.DerivedRpRequestStatus;
import com.dravivia.idowner.model.InputAttrSpecific;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.service.ApiService;
import com.dravivia.idowner.ui.RequestShareInfoActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** The answers of a ready request, Share / Decline, the dispute link, then the shared or dismissed request. */
@RunWith(RobolectricTestRunner.class)
public class AnswersTest {
    /**
     * The id inside PROFILE_REQUEST, used by find to look the request up in the app and by request
     * to look it up on the server.
     */
    static final String READY = "req-profile";
    /** A request for the user's name; makeReady brings it to "ready to share". */
    static final String PROFILE_REQUEST = ("{'_id':'req-profile','summary':'Profile check','description':'d','relyingPartyId':'rp-harbour-bank',"
            + "'attributeSharingAgreements':[{'_id':'asa-profile-name','descriptionStringId':'q.fullname','attributeType':'core.fullname',"
            + "'attributeSource':'ap-local-verify','dependentAttributes':[{'attributeType':'core.fullname','status':'exists'}]}]}").replace('\'', '"');
    private ApiServer server;
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
        server.addRequest(PROFILE_REQUEST);
    }

    @Test
    public void shareSendsReplyAndKeyShareToRelyingParty() throws Exception {
        AnswersActivity answers = openAnswers();
        // The value's view is found by its tag, which is the attribute type.
        TextView value = answers.findViewById(R.id.request_answers_content).findViewWithTag("core.fullname");
        assertEquals("Ada Lovelace", value.getText().toString());

        answers.findViewById(R.id.request_answers_action_share).performClick();
        // Sharing is seen as done when the server reports "complete"; by then the relying party's
        // id is among the key shares for core.fullname.
        SignedInApp.waitFor(() -> "complete".equals(request(server, READY).get("status").getAsString()));
        assertTrue(server.keyShares("core.fullname").contains("rp-harbour-bank"));
        assertTrue(answers.isFinishing());

        TextView dispute = answers.findViewById(R.id.dispute_information);
        ((Spanned) dispute.getText()).getSpans(0, dispute.length(), ClickableSpan.class)[0].onClick(dispute);
        Intent intent = shadowOf(answers).getNextStartedActivity();
        DisputeInformationActivity info = Robolectric.buildActivity(DisputeInformationActivity.class, intent).setup().get();
        assertTrue(MyInfoTest.texts(info.getWindow().getDecorView()).contains(info.getString(R.string.dispute_process_title)));

        // back home, the shared request's card shows what was shared
        assertEquals(List.of("May Harbour Bank see your full name?:", "Ada Lovelace", app.activity.getString(R.string.request_shareinfo_message_sharedconsent)),
                shareInfo(DerivedRpRequestStatus.Shared));
    }

    @Test
    public void declineSendsDeclineAndNoKeyShare() throws Exception {
        AnswersActivity answers = openAnswers();
        answers.findViewById(R.id.request_answers_action_do_not_share).performClick();
        // A decline reaches the server as "share_denied", and the relying party gets no key share.
        SignedInApp.waitFor(() -> "share_denied".equals(request(server, READY).get("status").getAsString()));
        assertFalse(server.keyShares("core.fullname").contains("rp-harbour-bank"));

        assertEquals(List.of("May Harbour Bank see your full name?:", "Ada Lovelace", app.activity.getString(R.string.request_shareinfo_message_notshared)),
                shareInfo(DerivedRpRequestStatus.Dismissed));
    }

    /**
     * Assigns app, which shareInfo uses, so shareInfo can only run after this.
     */
    private AnswersActivity openAnswers() throws Exception {
        app = SignedInApp.start();
        makeReady(app);
        Intent intent = openCard(app, "Profile check");
        // A ready request's card leads to AnswersActivity.
        assertEquals(AnswersActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AnswersActivity.class, intent).setup().get();
    }

    /** Back on the home screen, the list reloads; the request's card opens RequestShareInfoActivity: its rows' texts. */
    private List<String> shareInfo(DerivedRpRequestStatus status) {
        // The request is found by id again on each check, so the wait ends only once the reloaded
        // list gives it the expected derived status; the card is opened after that.
        backHome(app, () -> find(READY).resolveRpRequestStatusFromAgreements() == status);
        Intent intent = openCard(app, "Profile check");
        RequestShareInfoActivity info = Robolectric.buildActivity(RequestShareInfoActivity.class, intent).setup().get();
        return MyInfoTest.texts(info.findViewById(R.id.request_shareinfo_list));
    }

    /** The user's name was submitted and sent for review earlier: the provider's answer is ready, then the list reloads. */
    static void makeReady(SignedInApp app) throws Exception {
        ApiService api = app.app.getApiService();
        RPRequest review = find(READY);
        // Stores the name and shares it for the request, then answers the request with
        // REQUEST_REVIEW.
        api.submitAndShareAttributeData(AttrData.Companion.makeFullname(InputAttrSpecific.CoreFullname, "Ada", null, "Lovelace"), review);
        api.idOwnerResponse(review, ApiService.IdOwnerResponse.REQUEST_REVIEW);
        // A reload puts new request objects in the list, so find(READY) != review shows that the
        // list was reloaded; the new object must also be ReadyToShare.
        backHome(app, () -> find(READY) != review && find(READY).resolveRpRequestStatusFromAgreements() == DerivedRpRequestStatus.ReadyToShare);
    }

    /** The user comes back to the home screen (RootActivity restarts), which reloads the list, until the condition holds. */
    static void backHome(SignedInApp app, BooleanSupplier loaded) {
        // The pause, stop, restart and resume sequence brings RootActivity back to the foreground,
        // which reloads the list.
        app.controller.pause().stop().restart().resume();
        SignedInApp.waitFor(loaded);
    }

    /** Scrolls to the home card with this summary, taps it and returns the screen it starts. */
    static Intent openCard(SignedInApp app, String summary) {
        RecyclerView list = app.activity.findViewById(R.id.home_request_cards_listing);
        // Positions are checked one at a time: scrolling and idling 100 ms gives RecyclerView time
        // to bind that row, and a position with no holder yet gives null and is skipped.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.info_request_card_request_title);
            if (title != null && summary.equals(title.getText().toString())) {
                holder.itemView.performClick();
                // Takes the started intent off the activity's queue, so it can be read only once.
                return shadowOf(app.activity).getNextStartedActivity();
            }
        }
        // Fails with the summary once every position has been checked without a match.
        throw new AssertionError("No card " + summary);
    }

    /**
     * Returns the first request in IdOwnerGlobal's current list whose id matches, or null.
     */
    static RPRequest find(String id) {
        for (RPRequest r : IdOwnerGlobal.getInstance().getRequestsAsList()) {
            if (r.getId().equals(id)) {
                return r;
            }
        }
        return null;
    }

    static JsonObject request(ApiServer server, String id) {
        // The path is added straight after server.url(), so that URL must end with a slash.
        try (InputStream in = new URL(server.url() + "idowner/relyingPartyRequest/" + id).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            // Any I/O or parse failure becomes an AssertionError, so callers, including waitFor
            // lambdas, need not handle checked exceptions.
            throw new AssertionError(e);
        }
    }
}

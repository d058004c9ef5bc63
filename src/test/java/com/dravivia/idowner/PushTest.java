/*
 * Passes push messages straight to FireBaseNotificationService, then builds RootActivity from the
 * saved intent of the posted notification, as a tap would. A reviewRequest for the ready request
 * must lead RootActivity to AnswersActivity and remove the notification. An unknown type without a
 * request id only removes it and leaves the home list. Two messages with the same text must post
 * notifications whose intents keep their own request ids. setUp seeds the profile request and
 * signs in, and notifications() reads the signed-in activity's notification manager.
 */
package com.dravivia.idowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.dravivia.idowner.service.FireBaseNotificationService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A push message's notification opens its request's screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        TestServers.start().addRequest(AnswersTest.PROFILE_REQUEST);
        app = SignedInApp.start();
    }

    @Test
    public void notificationOpensTheReadyRequest() throws Exception {
        // The request must be ready first, so that opening it leads to AnswersActivity.
        AnswersTest.makeReady(app);
        RootActivity root = openNotification(Map.of("notificationType", "reviewRequest", "requestId", AnswersTest.READY));
        SignedInApp.waitFor(() -> shadowOf(root).peekNextStartedActivity() != null);
        Intent screen = shadowOf(root).getNextStartedActivity();
        assertEquals(AnswersActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(notifications().isEmpty());

        AnswersActivity answers = Robolectric.buildActivity(AnswersActivity.class, screen).setup().get();
        assertTrue(MyInfoTest.texts(answers.findViewById(R.id.request_answers_content)).contains("Ada Lovelace"));
    }

    @Test
    public void unknownTypeWithoutRequestIdOpensTheList() {
        RootActivity root = openNotification(Map.of("notificationType", "promotion"));
        SignedInApp.waitFor(() -> notifications().isEmpty());
        assertNull(shadowOf(root).peekNextStartedActivity());
        // More than one request loaded shows that the list was reloaded, with no single request
        // opened.
        assertTrue(IdOwnerGlobal.getInstance().getRequestsAsList().size() > 1);
    }

    @Test
    public void eachNotificationKeepsItsOwnMessage() {
        FireBaseNotificationService service = Robolectric.buildService(FireBaseNotificationService.class).create().get();
        for (String id : new String[]{"first", "second"}) {
            // Both messages share the text and differ only in requestId, so a single id in the set
            // would mean the two intents carried the same data.
            service.onMessageReceived(new RemoteMessage("sender", Map.of("notificationType", "reviewRequest", "requestId", id), "You have a new request"));
        }
        Set<Object> requestIds = new HashSet<>();
        for (Notification notification : notifications()) {
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            // The extra holds the message data as a serializable map, from which requestId is
            // read.
            requestIds.add(((Map<?, ?>) open.getSerializableExtra(FireBaseNotificationService.NotificationIntentFactory.EXTRA_DATA_NAME)).get("requestId"));
        }
        assertEquals(Set.of("first", "second"), requestIds);
    }

    /** The messaging service receives the message; the user taps its notification. */
    private RootActivity openNotification(Map<String, String> data) {
        FireBaseNotificationService service = Robolectric.buildService(FireBaseNotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", data, "You have a new request"));
        // Takes the first posted notification, so each caller posts only one message before this.
        Notification notification = notifications().get(0);
        assertEquals("You have a new request", shadowOf(notification).getContentText().toString());
        // getSavedIntent returns the intent inside the PendingIntent without sending it;
        // RootActivity is then built from it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(RootActivity.class, open).setup().get();
    }

    private List<Notification> notifications() {
        return shadowOf(app.activity.getSystemService(NotificationManager.class)).getAllNotifications();
    }
}

/*
 * Turns incoming Firebase push messages into system notifications. onMessageReceived requires a
 * notification payload and builds a notification that shows its body. It then attaches a
 * PendingIntent from make, which uses the data entry under notificationType to choose the screen
 * through NotificationIntentFactory and copies every data entry into the intent as an extra, and
 * the whole data map under NotificationIntentFactory.EXTRA_DATA_NAME (DisputeInformationActivity). A
 * static counter gives each notification its own id, so a new one does not replace an earlier one.
 */
package com.dravivia.idowner.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dravivia.idowner.R;
import com.dravivia.idowner.RootActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class FireBaseNotificationService extends FirebaseMessagingService {

    private static final String tag = FireBaseNotificationService.class.getName();

    /**
     * Generator of notification IDs. The AtomicInteger starts counting from zero.
     */
    private static final AtomicInteger notificationId = new AtomicInteger();

    /**
     * The list of all notifications
     */
    public enum NotificationIntentFactory {

        // All the supported notification types with the screen they open
        NEW_REQUEST("newRequest", RootActivity.class),
        /**
         * Both types open RootActivity, so the target screen can tell them apart only through the
         * extras, which include notificationType itself.
         */
        READY_TO_SHARE("reviewRequest", RootActivity.class)
        ;

        public static final String NOTIFICATION_TYPE_KEY = "notificationType";
        public static final String EXTRA_DATA_NAME = NotificationIntentFactory.class.getName();

        final String requestName;
        final Class className;

        NotificationIntentFactory(String requestName, Class className) {
            this.className = className;
            this.requestName = requestName;
        }

        Intent getIntent(Context context) {
            return new Intent(context, className);
        }

        /**
         * Generate the Intent for each type of notification to be fired.
         * @param requestName the incoming request.
         * @return the intent.
         */
        public static Intent make(Context context, String requestName) {
            // Linear search by requestName: for example, "reviewRequest" matches READY_TO_SHARE. A
            // null or unknown name opens the app as a new request does.
            for (NotificationIntentFactory i : values()) {
                if (i.requestName.equals(requestName)) {
                    return i.getIntent(context);
                }
            }
            return NEW_REQUEST.getIntent(context);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.v(tag, "From: " + remoteMessage.getFrom());

        // The message must contain a notification payload.
        Objects.requireNonNull(remoteMessage.getNotification());
        Log.v(tag, "Body: " + remoteMessage.getNotification().getBody());

        // The channel id comes from a string resource. On Android 8 and later, the notification
        // appears only in an existing channel with that id, so the channel is made first.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.notification_default_channel_id),
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.notification_default_channel_id));
        builder.setSmallIcon(R.drawable.notif)
                .setColor(ContextCompat.getColor(this, R.color.primaryDark))
                .setContentTitle("Request Received")
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        builder.setContentIntent(make(remoteMessage));

        notificationManager.notify(notificationId.get(), builder.build());
    }

    /**
     * Make the pending intent for the notification.
     * @param remoteMessage from firebase.
     * @return the Pending intent to trigger when the user taps the notification in their notificationCenter.
     */
    private PendingIntent make(RemoteMessage remoteMessage) {
        Intent intentToFire = NotificationIntentFactory.make(this, remoteMessage.getData()
                .get(NotificationIntentFactory.NOTIFICATION_TYPE_KEY));
        for (String dataKey : remoteMessage.getData().keySet()) {
            intentToFire.putExtra(dataKey, remoteMessage.getData().get(dataKey));
        }
        intentToFire.putExtra(NotificationIntentFactory.EXTRA_DATA_NAME, new HashMap<>(remoteMessage.getData()));
        intentToFire.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        // The request code is the next notification id, so each notification gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT sets this message's extras,
        // and FLAG_ONE_SHOT lets it be sent only once.
        return
                PendingIntent.getActivity(this, notificationId.incrementAndGet(), intentToFire, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

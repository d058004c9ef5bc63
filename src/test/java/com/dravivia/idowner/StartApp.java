/*
 * Launches LauncherActivity under Robolectric and prints its view tree, with each TextView's text
 * and an indent that grows by two spaces per level, so the start screen can be read from the
 * console. When the local-server settings name a card-service trust store, that store becomes the
 * JVM trust store before the activity is built.
 */
package com.dravivia.idowner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivia.utils.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (Robolectric) from LauncherActivity and prints what the screen shows.
 * Run by the README's start command; the setting idowner.localServer points it at the local servers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("Local server settings: " + System.getProperty(LocalServer.PROPERTY));
        // This is set before the activity is built, so anything the launch does already sees it.
        if (LocalServer.url("cardServiceTrustStore") != null) {
            System.setProperty("javax.net.ssl.trustStore", LocalServer.url("cardServiceTrustStore"));
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        }
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Idling runs what the activity posted to the main thread during setup, so the print shows
        // the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A hidden view is not printed, but its children are still visited and each is checked on
        // its own, so a visible child of a hidden parent still appears.
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

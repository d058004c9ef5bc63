package com.dravivia.idowner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravivia.attributesharinglibs.clientcertificate_android.EvidentKeyServices;
import com.dravivia.utils.Utilities;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A signed-in user on the home screen, for tests of the jobs behind sign-in. Use:
 * <pre>
 *   &#64;Before public void setUp() throws Exception { server = TestServers.start(); }
 *   SignedInApp app = SignedInApp.start();   // fresh user, RootActivity, device registered, request list loaded
 *   app.activity ...; app.home() ...; IdOwnerGlobal.getInstance().getRequestsAsList() ...
 *   SignedInApp.waitFor(() -> condition);    // idles the main looper while AsyncTasks/executors run, 20 s bound
 * </pre>
 * signIn() alone gives the signed-in app without starting a screen. Clears the app's static state
 * (request list, cached authenticated Retrofit, SSL factory) first, since a test's server is new.
 */
public final class SignedInApp {

    public final IdOwnerApplication app;
    public final FirebaseUser user;
    public final ActivityController<RootActivity> controller;
    public final RootActivity activity;

    private SignedInApp(IdOwnerApplication app, FirebaseUser user, ActivityController<RootActivity> controller) {
        this.app = app;
        this.user = user;
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Signs a fresh user in, starts RootActivity and waits until the device is registered and the home list loaded. */
    public static SignedInApp start() {
        FirebaseUser user = signIn();
        IdOwnerApplication app = (IdOwnerApplication) RuntimeEnvironment.getApplication();
        SignedInApp signedIn = new SignedInApp(app, user, Robolectric.buildActivity(RootActivity.class).setup());
        waitFor(() -> signedIn.activity.isFinishing() || (app.getApiService() != null && !signedIn.refreshing()));
        assertFalse("RootActivity left for LauncherActivity (registration failed?)", signedIn.activity.isFinishing());
        return signedIn;
    }

    /** Signs out, creates and signs in a user with a fresh e-mail address and sets it on the app. */
    public static FirebaseUser signIn() {
        IdOwnerApplication app = (IdOwnerApplication) RuntimeEnvironment.getApplication();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        app.resetServices();
        Utilities.c.clearRetrofit();
        EvidentKeyServices.clearSSLFactory();
        auth.createUserWithEmailAndPassword("user-" + UUID.randomUUID() + "@example.com", "secret123");
        shadowOf(Looper.getMainLooper()).idle();
        app.setUser(auth.getCurrentUser());
        return auth.getCurrentUser();
    }

    /** The home screen, while it is the nav host's current fragment. */
    public HomeFragment home() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.root_activity_nav_host_fragment);
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        return null;
    }

    /** Idles the main looper, giving background work time, until the condition holds (fails after 20 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private boolean refreshing() {
        HomeFragment home = home();
        SwipeRefreshLayout refresh = home == null || home.getView() == null ? null : home.getView().findViewById(R.id.home_scroll_refresh_cards);
        return refresh == null || refresh.isRefreshing();
    }
}

package com.dravivia.idowner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravivia.attributesharinglibs.clientcertificate_android.EvidentKeyServices;
import com.dravivia.idowner.service.ApiService;
import com.dravivia.utils.Utilities;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A signed-in user on the home screen, for tests of the jobs behind sign-in. Use:
 * <pre>
 *   &#64;Before public void setUp() throws Exception { server = TestServers.start(); }
 *   SignedInApp app = SignedInApp.start();   // fresh user, RootActivity, device registered, request list loaded
 *   app.activity ...; app.home() ...; IdOwnerGlobal.getInstance().getRequestsAsList() ...
 *   app.card("Open an account").performClick();  // a home card by its title (null if none)
 *   app.pullToRefresh();                     // pull the home list down, wait for the reload
 *   SignedInApp.waitFor(() -> condition);    // idles the main looper while AsyncTasks/executors run, 20 s bound
 * </pre>
 * signIn() alone gives the signed-in app without starting a screen. Clears the app's static state
 * (request list, cached authenticated Retrofit, SSL factory, ApiService caches) first, since a test's server is new.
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
        try { // relying-party profiles (and keys) are kept a day and strings for the process; a test's server has new ones
            Field profilesLoaded = ApiService.class.getDeclaredField("rpCacheLastRefreshTimeStamp");
            profilesLoaded.setAccessible(true);
            profilesLoaded.setLong(null, -1);
            Field strings = ApiService.class.getDeclaredField("questionCache");
            strings.setAccessible(true);
            ((Map<?, ?>) strings.get(null)).clear();
            Field fileRoots = FileProvider.class.getDeclaredField("sCache"); // paths of an earlier test's files dir
            fileRoots.setAccessible(true);
            ((Map<?, ?>) fileRoots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** The home card with this title, scrolling the list to each position in turn; null if there is none. */
    public View card(String title) {
        RecyclerView list = activity.findViewById(R.id.home_request_cards_listing);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.info_request_card_request_title);
                if (t != null && t.getText().toString().equals(title)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Pulls the home list down and waits until the reload is over. */
    public void pullToRefresh() {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.home_scroll_refresh_cards);
        // Robolectric draws no frames, so the spinner animation that ends a pull (and calls the listener) never ends
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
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

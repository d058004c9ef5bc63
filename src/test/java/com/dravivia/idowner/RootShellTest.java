/*
 * Walks RootActivity's shell in one signed-in session, against a local server started before the
 * test and stopped after it. It switches the bottom navigation to My Info and back home, checking
 * the nav controller's destination each time. It then uses the drawer menu to show the About
 * fragment, open the privacy and terms URLs, and sign out. All steps act on the same activity in
 * order, and sign-out comes last because it finishes that activity.
 */
package com.dravivia.idowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravivia.idowner.ui.NavigationMenu;
import com.dravivia.idowner.wallet.MyInfoFragment;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** RootActivity's bottom navigation and drawer. */
@RunWith(RobolectricTestRunner.class)
public class RootShellTest {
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
    public void bottomNavigationAndDrawer() {
        SignedInApp app = SignedInApp.start();
        RootActivity activity = app.activity;
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_activity_nav_host_fragment);

        activity.findViewById(R.id.bottom_nav_my_info).performClick();
        // Idling lets the navigation take effect before the destination is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.bottom_nav_my_info, host.getNavController().getCurrentDestination().getId());
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof MyInfoFragment);
        activity.findViewById(R.id.homeFragment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.homeFragment, host.getNavController().getCurrentDestination().getId());
        SwipeRefreshLayout list = activity.findViewById(R.id.home_scroll_refresh_cards);
        SignedInApp.waitFor(() -> !list.isRefreshing()); // home loads its list again

        Menu drawer = ((NavigationMenu) activity.findViewById(R.id.root_nav_menu)).getMenu();
        // performIdentifierAction runs the menu item's action without opening the drawer.
        drawer.performIdentifierAction(R.id.nav_about_evident, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.about_fragment_container).getVisibility());
        Fragment about = activity.getSupportFragmentManager().findFragmentById(R.id.about_fragment);
        assertTrue(about instanceof AboutFragment && about.isVisible());

        drawer.performIdentifierAction(R.id.nav_privacy_policy, 0);
        // Each getNextStartedActivity takes one intent off the queue, so privacy and then terms
        // are read in the order they were started.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.url_privacy), privacy.getDataString());
        drawer.performIdentifierAction(R.id.nav_terms, 0);
        assertEquals(activity.getString(R.string.url_terms), shadowOf(activity).getNextStartedActivity().getDataString());

        drawer.performIdentifierAction(R.id.nav_sign_out, 0);
        // Sign-out finishes the activity, starts the launcher and leaves no Firebase user.
        assertTrue(activity.isFinishing());
        assertEquals(LauncherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}

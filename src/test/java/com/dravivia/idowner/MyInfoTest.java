/*
 * Opens the My Info tab after the profile request has been made ready, so the wallet holds the
 * submitted name and the account's email. One test reads the grouped list and opens a value's
 * details, which must name where it was shared; the other searches for an absent term and expects
 * the no-results view with the list hidden. current() finds the fragment the nav host shows, and
 * texts() flattens visible text for these checks and for the other test files.
 */
package com.dravivia.idowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.idowner.wallet.MyInfoDetailsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/** The My Info wallet lists the values of the loaded requests by group, searches them and shows where one was shared. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        ApiServer server = TestServers.start();
        server.addRequest(AnswersTest.PROFILE_REQUEST);
        app = SignedInApp.start();
        AnswersTest.makeReady(app);
        app.activity.findViewById(R.id.bottom_nav_my_info).performClick();
        SignedInApp.waitFor(() -> current() instanceof com.dravivia.idowner.wallet.MyInfoFragment);
    }

    @Test
    public void groupedValuesOpenTheirDetails() {
        RecyclerView list = current().requireView().findViewById(R.id.my_info_fragment_list);
        // texts walks the views depth-first, so the expected order follows the layout: identity
        // header, label, value, account header, email subtitle, email.
        assertEquals(List.of(app.activity.getString(R.string.myinfo_identity_header), "Full name", "Ada Lovelace",
                app.activity.getString(R.string.myinfo_account_header), app.activity.getString(R.string.myinfo_account_email_subtitle),
                app.user.getEmail()), texts(list));

        // Child 1 is the second row the list has laid out, the one under the identity header.
        list.getChildAt(1).performClick();
        SignedInApp.waitFor(() -> current() instanceof MyInfoDetailsFragment);
        List<String> details = texts(current().requireView().findViewById(R.id.my_info_details_attributes_rp_list));
        assertTrue(details.toString(), details.contains("Ada Lovelace") && details.contains("Harbour Bank"));
    }

    @Test
    public void searchWithoutMatchShowsNoResults() {
        View view = current().requireView();
        ((SearchView) view.findViewById(R.id.my_info_search_view)).setQuery("passport", false);
        // Filtering is waited for, since the no-results view may appear only after the query is
        // handled.
        SignedInApp.waitFor(() -> view.findViewById(R.id.my_info_no_search_results_root).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.my_info_fragment_list).getVisibility());
        assertTrue(((TextView) view.findViewById(R.id.my_info_no_search_result_message)).getText().toString().contains("passport"));
    }

    private Fragment current() {
        Fragment host = app.activity.getSupportFragmentManager().findFragmentById(R.id.root_activity_nav_host_fragment);
        // The primary navigation fragment of the host's child manager is the destination on
        // screen.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The texts of the visible TextViews under a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only a visible TextView with at least one character adds its text; visibility is checked
        // only on TextViews, so text inside a hidden group is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            // Children are visited in index order and each is recursed into, so the result lists
            // texts depth-first.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}

/*
 * Drawer menu that inflates a fixed item set, puts a tinted close icon in its header toolbar, and
 * routes item taps and the icon tap to the hosting activity. The host must call bindActivity,
 * which holds the activity weakly and requires it to implement both listener interfaces. The
 * privacy and terms items open URLs in a viewer. Sign-out tears down every sign-in provider and
 * the app state before returning to the launcher. Each selected item id is then forwarded to the
 * host, whether or not it was handled here.
 */
package com.dravivia.idowner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dravivia.attributesharinglibs.clientcertificate_android.EvidentKeyServices;
import com.dravivia.idowner.IdOwnerApplication;
import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.LauncherActivity;
import com.dravivia.idowner.R;
import com.dravivia.idowner.utils.ImageUtils;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A custom navigation menu for use throughout the app as a drawer menu upon
 * implementation in an activity layout xml.
 */
public class NavigationMenu extends NavigationView {

    public interface NavItemSelectedListener {
        void onNavigationItemSelected(int id);
    }

    public interface MenuNavIconClickListener {
        void onNavIconClicked();
    }

    private static final String TAG = "NavigationMenu";
    /**
     * Held weakly so the view does not keep a finished activity alive; when the reference is
     * cleared, item handling skips its built-in actions.
     */
    private WeakReference<Activity> menuContainingActivity;
    private NavItemSelectedListener navItemSelectedListener;
    private MenuNavIconClickListener menuNavIconClickListener;

    //For use programatically
    public NavigationMenu(Context context) {
        super(context);
        initMenu(context);
    }

    //For use when defining in XML
    public NavigationMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMenu(context);
    }

    public NavigationMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMenu(context);
    }

    /**
     * Must run before any item is selected, because the selection listener calls get on
     * menuContainingActivity. The activity is stored before the casts, so it stays set even if a
     * cast throws. An activity lacking the first interface gets that interface named in the
     * rethrown exception.
     */
    public void bindActivity(Activity activity) {
        menuContainingActivity = new WeakReference<>(activity);
        try {
            navItemSelectedListener = (NavItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + NavItemSelectedListener.class.getSimpleName());
        }
        try {
            menuNavIconClickListener = (MenuNavIconClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + MenuNavIconClickListener.class.getSimpleName());
        }
    }

    private void initMenu(final Context context) {
        inflateMenu(R.menu.navigation_menu);
        // Relies on the first header view containing nav_header_toolbar.
        final View headerView = getHeaderView(0);
        final Toolbar headerToolbar = headerView.findViewById(R.id.nav_header_toolbar);
        headerToolbar.setTitle(context.getString(R.string.common_empty));

        //Setup Drawer Navigation
        final int tintColor = R.color.tint;
        final int drawableCloseRes = R.drawable.icon_close;
        //Set the tinted close icon as the header nav icon
        final Drawable iconClose = ImageUtils.getTintedDrawable(context, drawableCloseRes, tintColor);
        headerToolbar.setNavigationIcon(iconClose);
        headerToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null until bindActivity runs, so taps before binding are ignored.
                if (menuNavIconClickListener != null) menuNavIconClickListener.onNavIconClicked();
            }
        });

        setItemSelectedListener();
    }

    private void setItemSelectedListener() {
        setNavigationItemSelectedListener(
                new OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // The built-in actions need a live activity to start intents from.
                        final Activity activity = menuContainingActivity.get();
                        if (activity != null) {
                            switch (menuItem.getItemId()) {
                                case R.id.nav_privacy_policy:
                                    // The URL comes from a string resource and opens in whichever
                                    // app handles ACTION_VIEW.
                                    Intent privacyIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.url_privacy)));
                                    activity.startActivity(privacyIntent);
                                    break;
                                case R.id.nav_sign_out:
                                    signOut();
                                    break;
                                case R.id.nav_terms:
                                    Intent termsIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.url_terms)));
                                    activity.startActivity(termsIntent);
                                    break;
                            }
                        }
                        // Called for every item, including the three handled above. For sign-out,
                        // this happens after the activity has been asked to finish.
                        if (navItemSelectedListener != null)
                            navItemSelectedListener.onNavigationItemSelected(menuItem.getItemId());
                        // Returning true shows the item as selected.
                        return true;
                    }
                });
    }

    /**
     * Steps run in this order: Firebase sign-out, clearing the client SSL factory, resetting
     * services, Facebook logout, Google sign-out, a second reset, clearing the global requests,
     * then launching LauncherActivity and finishing. Google sign-out is asynchronous and is not
     * awaited, and its listeners only log, possibly after the activity has finished.
     */
    private void signOut() {
        final Activity activity = menuContainingActivity.get();
        if(activity != null) {
            //Kill the firebase user
            FirebaseAuth.getInstance().signOut();
            EvidentKeyServices.clearSSLFactory();
            //Reset app services
            ((IdOwnerApplication) activity.getApplication()).resetServices();
            //Kill the Facebook provider user
            LoginManager.getInstance().logOut();
            //Kill the Google provider user
            final GoogleSignInClient googleSignInClient = (
                    (IdOwnerApplication) activity.getApplication()).getGoogleSignInClient();
            // When getGoogleSignInClient returns null, that provider is skipped.
            if (googleSignInClient != null) {
                googleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.i(TAG, "Google Sign out successful");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "Google Sign out failed");
                        e.printStackTrace();
                    }
                });
            }
            //Reset app services again
            ((IdOwnerApplication) activity.getApplication()).resetServices();
            //Clear the global requests
            IdOwnerGlobal.getInstance().setRequests(new ArrayList<>());

            //Jump back to the launcher
            activity.startActivity(new Intent(activity, LauncherActivity.class));
            // Finishing removes the signed-out screen, so the launcher is left in its place.
            activity.finish();
        }
    }
}

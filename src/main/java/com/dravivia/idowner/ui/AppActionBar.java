/*
 * Builds a styled Toolbar, installs it as the given activity's support action bar, sets up the
 * home button from HomeMode and, when an image URL is given, downloads that image with Picasso and
 * shows it scaled as the toolbar logo. The constructor works in a fixed order: styling and title,
 * then setSupportActionBar, then the ActionBar options, then the logo load. The logoTarget field
 * keeps the Picasso callback reachable for as long as the toolbar lives.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.dravivia.idowner.R;
import com.dravivia.idowner.utils.BitmapUtils;
import com.dravivia.idowner.utils.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

public class AppActionBar extends Toolbar {
    private static final String TAG = "AppActionBar";
    /**
     * Holds the last Target handed to Picasso. Picasso keeps targets only weakly, so without this
     * field the anonymous callback could be collected before the bitmap arrives.
     */
    private Target logoTarget;

    public AppActionBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    public AppActionBar(final AppCompatActivity activity, String title, HomeMode homeMode) {
        this(activity,title, null, homeMode);
    }

    public AppActionBar(final AppCompatActivity activity, String title, String idTypeImageUrl, HomeMode homeMode) {
        super(activity);

        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(ContextCompat.getColor(activity, R.color.navigation_tint));
        setTitleTextColor(ContextCompat.getColor(activity, R.color.title1));
        setTitleMarginStart(UI.dpToPx(10.0f));

        setOverflowIcon(ContextCompat.getDrawable(activity, R.drawable.ic_options_menu));

        ViewCompat.setElevation(this, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics()));

        setTitle(title);

        //this is necessary to ensure that the app icon, when present, appears all the way to the left
        setContentInsetStartWithNavigation(0);

        // This must run before getSupportActionBar, so that the ActionBar fetched next wraps this
        // toolbar.
        activity.setSupportActionBar(this);

        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            // NONE leaves the home button off. MENU and BACK both turn on the up/home display and
            // differ only in the indicator drawable set below.
            if (homeMode != HomeMode.NONE) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);

                if (homeMode == HomeMode.BACK) {
                    ab.setHomeAsUpIndicator(ImageUtils.getTintedDrawable(activity, R.drawable.icon_close, R.color.tint));
                } else if (homeMode == HomeMode.MENU) {
                    ab.setHomeAsUpIndicator(ContextCompat.getDrawable(activity, R.drawable.ic_menu_white_24dp));
                }
            }

            WeakReference<AppCompatActivity> weakActivity = new WeakReference<>(activity);
            loadCustomIconInActionBar(weakActivity, idTypeImageUrl);
        }
    }

    /**
     * Returns without loading when the weak reference has been cleared, when the URL is null or
     * empty, or when the activity has no support ActionBar. Otherwise each call replaces
     * logoTarget with a new callback that sets the downloaded image as the logo.
     */
    public void loadCustomIconInActionBar(WeakReference<AppCompatActivity> weakActivity, String idTypeImageUrl) {
        final AppCompatActivity activity = weakActivity.get();
        if (activity != null) {
            if (idTypeImageUrl != null && !TextUtils.isEmpty(idTypeImageUrl) &&
                activity.getSupportActionBar() != null) {
                Picasso.with(activity)
                    .load(idTypeImageUrl)
                    .placeholder(R.drawable.ic_description_black_24dp)
                    .into(logoTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            try {
                                // Scales the image to a height of 30 dp. An
                                // IllegalArgumentException from scaling or from making the
                                // drawable is caught and printed, and the previous logo stays in
                                // place.
                                Bitmap scaledBitmap = BitmapUtils.scaleForHeight(bitmap, UI.dpToPx(30.0f));
                                Drawable icon = new BitmapDrawable(activity.getResources(), scaledBitmap);
                                setLogo(icon);
                            } catch (IllegalArgumentException ex) {
                                ex.printStackTrace();
                            }
                        }

                        // A failed load changes nothing, so the toolbar keeps whatever logo it
                        // had, or none.
                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        // The placeholder that Picasso passes here is not applied, so no logo
                        // shows while the download is pending.
                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
            }
        }
    }

    public enum HomeMode {
        NONE,
        MENU,
        BACK
    }
}

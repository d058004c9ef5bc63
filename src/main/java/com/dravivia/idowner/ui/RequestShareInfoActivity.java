/*
 * Shows the request currently selected in IdOwnerGlobal as a card with the requesting party's
 * logo, a date header and a list of its items, framed by two lines in the party's primary color.
 * onCreate does all the work in order: it inflates the layout, lets ButterKnife fill the view
 * fields, sets up a closable action bar, starts the logo download and hands the request to
 * RequestShareInfoListAdapter. When no request is selected, the lines use the separator color and
 * the list gets no adapter. After the first layout pass, a one-shot listener stretches the card to
 * the scroll view's height and scrolls back to the top.
 */
package com.dravivia.idowner.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.R;
import com.dravivia.idowner.adapters.RequestShareInfoListAdapter;
import com.dravivia.idowner.model.RPInfo;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.utils.BitmapUtils;
import com.dravivia.idowner.utils.ImageUtils;
import com.dravivia.idowner.utils.LayoutUtils;
import com.dravivia.logging.SecureLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;

import javax.inject.Inject;

public class RequestShareInfoActivity extends AppCompatActivity
{
    public static final String PARAM_REQUEST = "param_request";

    /**
     * Filled by RequestShareInfoActivity_MembersInjector.
     */
    @Inject SecureLogger logger;

    @BindView(R.id.request_shareinfo_actionbar) AppActionBar actionbar;

    @BindView(R.id.request_shareinfo_contentview) NestedScrollView contentView;
    @BindView(R.id.request_shareinfo_card) CardView requestCard;
    @BindView(R.id.request_shareinfo_rp_header_line_top) FrameLayout rpHeaderLineTop;
    @BindView(R.id.request_shareinfo_rp_header_logo) AppCompatImageView rpHeaderLogo;
    @BindView(R.id.request_shareinfo_rp_header_line_bottom) FrameLayout rpHeaderLineBottom;
    @BindView(R.id.request_shareinfo_request_header) TextView requestHeader;
    @BindView(R.id.request_shareinfo_list) RecyclerView listview;

    private RequestShareInfoListAdapter adapter;
    /**
     * Kept in a field because Picasso holds a Target only weakly; without this strong reference
     * the callback could be collected before the logo arrives.
     */
    private Target rpLogoTarget;




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.request_shareinfo);

        // Must follow setContentView, since the binding looks each field up in the inflated layout
        // and fails if a view is missing.
        ButterKnife.bind(this);

        RPRequest request = IdOwnerGlobal.getInstance().getSelectedRequest();

        actionbar.setTitle(getString(R.string.request_shareinfo_title));
        // The title is set on the toolbar before it becomes the support action bar, and the up
        // indicator is then replaced by a tinted close icon.
        this.setSupportActionBar(actionbar);

        ActionBar appbar = this.getSupportActionBar();
        if (appbar != null)
        {
            appbar.setDisplayHomeAsUpEnabled(true);
            appbar.setHomeAsUpIndicator(ImageUtils.getTintedDrawable(this, R.drawable.icon_close,R.color.tint));
        }

        // Load rp logo

        int lineColor = this.getResources().getColor(R.color.tableCellSeparator);
        if (request != null)
        {
            RPInfo rp = request.getRp();
            // Without a party, the logo falls back to the about drawable and both header lines
            // keep the separator color.
            if (rp != null)
            {
                // A null or empty URI skips the download and leaves the logo view unchanged.
                if (rp.getWordmarkUri() != null && !TextUtils.isEmpty(rp.getWordmarkUri()))
                {
                    // The placeholder goes to onPrepareLoad, which ignores it, so only a
                    // successfully loaded bitmap ever reaches rpHeaderLogo.
                    Picasso.with(this).load(rp.getWordmarkUri()).placeholder(R.drawable.about).into(rpLogoTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            try
                            {
                                // Scales to a 30 dp height via BitmapUtils; if that throws
                                // IllegalArgumentException, the trace is printed and the logo
                                // stays as it was.
                                Bitmap scaled = BitmapUtils.scaleForHeight(bitmap, UI.dpToPx(30));
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaled);
                                rpHeaderLogo.setImageDrawable(bitmapDrawable);
                            }
                            catch (IllegalArgumentException illegalArg)
                            {
                                illegalArg.printStackTrace();
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                }

                // Replaces the separator-color default with the party's own color, used for both
                // header lines further down.
                lineColor = rp.getPrimaryColor();

                // The same wordmark URI is also loaded into the action bar, and the title is moved
                // closer to the navigation icon by dropping the inset and adding a 10 dp margin.
                actionbar.loadCustomIconInActionBar(new WeakReference<>(this), rp.getWordmarkUri());
                actionbar.setContentInsetStartWithNavigation(0);
                actionbar.setTitleMarginStart(UI.dpToPx(10));
            }
            else
                rpHeaderLogo.setImageDrawable(this.getResources().getDrawable(R.drawable.about));

            // The pattern comes from a string resource, so each locale's resources can supply
            // their own short date format.
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_short));
            String date = sdf.format(request.getRequestDate());
            requestHeader.setText(date);


            // Before the first layout pass the scroll view's measured height is still 0, so this
            // gives (int)(0 * density + 0.5) = 0; the listener below sets the real minimum.
            int nSize = (int) (contentView.getMeasuredHeight() * getResources().getDisplayMetrics().density + 0.5f);

            requestCard.setMinimumHeight(nSize);

            final ViewTreeObserver viewTreeObserver = requestCard.getViewTreeObserver();
            // A listener can only be added to a live observer; if it is not alive, the card keeps
            // the minimum set above.
            if (viewTreeObserver.isAlive())
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // Runs once views are measured: for example, a 1600 px scroll view minus
                        // margins that come to 120 px gives the card a minimum of 1480 px.
                        int contentHeight = contentView.getMeasuredHeight();
                        int margins = LayoutUtils.dpiToPixels(RequestShareInfoActivity.this, 40);

                        requestCard.setMinimumHeight(contentHeight - margins);
                        // Posting delays the scroll until after this layout pass; the far-negative
                        // target is clamped by the scroll view to its top.
                        new Handler().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                contentView.scrollTo(0, contentView.getTop()-100000);
                            }
                        });

                        // Removing itself makes the stretch and scroll happen once; it asks for a
                        // fresh observer because the one captured above may no longer be alive.
                        requestCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

            // Created only when a request exists; otherwise adapter stays null and the list below
            // is shown without one.
            adapter = new RequestShareInfoListAdapter(this, request);
        }

        // Set colors from rp
        rpHeaderLineTop.setBackgroundColor(lineColor);
        rpHeaderLineBottom.setBackgroundColor(lineColor);

        if (adapter != null)
            listview.setAdapter(adapter);

        // Declares that item changes do not alter the list's own size, so RecyclerView need not
        // re-measure itself for them.
        listview.setHasFixedSize(true);
        listview.setLayoutManager(new LinearLayoutManager(this));
    }
}

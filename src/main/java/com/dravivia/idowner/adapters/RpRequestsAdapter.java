/*
 * Drives a RecyclerView list of RPRequest cards preceded by one profile header. Position 0 is
 * always the header, built from UserProfileDetails. Each later position p shows requests.get(p -
 * 1), so the item count is the request count plus one. Each card's icon, description, title color
 * and background follow the status that RPRequest derives from its agreements, and images load
 * through Picasso. Clicking an InputNeeded or ReadyToShare card stores its id as opened in private
 * SharedPreferences, which later binds read to color the titles of new requests.
 */
package com.dravivia.idowner.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.idowner.R;
import com.dravivia.idowner.model.DerivedRpRequestStatus;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.utils.LocaleUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RpRequestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Name of the private preferences file keyed by request id. A key holds true once that request
     * was clicked while InputNeeded or ReadyToShare.
     */
    private static final String RP_REQUEST_PREFS = "RP_REQUEST_PREFS";

    /**
     * View types returned by getItemViewType; onCreateViewHolder throws for any other value.
     */
    private static final int TYPE_LIST_HEADER = 0;
    private static final int TYPE_LIST_ITEM = 1;

    private List<RPRequest> requests;
    private UserProfileDetails userDetails;
    private Context context;
    private RpRequestClickListener itemClickListener;
    /**
     * Built once with the locale from LocaleUtils and reused for every card. The pattern "MMMM d"
     * renders, for example, "March 5".
     */
    private SimpleDateFormat dateFormat;
    private SharedPreferences requestPreferences;

    public RpRequestsAdapter(Context context, List<RPRequest> requests, UserProfileDetails userProfileDetails, RpRequestClickListener itemClickListener) {
        this.requests = requests;
        this.userDetails = userProfileDetails;
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.dateFormat = new SimpleDateFormat("MMMM d", LocaleUtils.getCurrentLocale(context));
        this.requestPreferences = context.getSharedPreferences(RP_REQUEST_PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_LIST_HEADER) {
            View headerView = inflater.inflate(R.layout.user_profile_view, parent, false);
            return new ListHeaderViewHolder(headerView);
        } else if (viewType == TYPE_LIST_ITEM) {
            View itemView = inflater.inflate(R.layout.info_request_card, parent, false);
            return new ListItemViewHolder(itemView);
        }

        // Reached only for a view type that getItemViewType never returns.
        throw new RuntimeException("there is no type that matches the type "
                + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, which matches the view type chosen for the position in
        // getItemViewType.
        if (holder instanceof ListHeaderViewHolder) {
            ListHeaderViewHolder headerViewHolder = (ListHeaderViewHolder) holder;

            // A null or whitespace-only display name hides the name view rather than showing empty
            // text.
            if (userDetails.userDisplayName != null && userDetails.userDisplayName.trim().length() > 0) {
                headerViewHolder.userDisplayName.setText(userDetails.userDisplayName);
            } else {
                headerViewHolder.userDisplayName.setVisibility(View.GONE);
            }

            headerViewHolder.userEmail.setText(userDetails.userEmail);
            // The icon_user drawable shows while the profile picture loads, or if
            // userProfilePicture is null.
            Picasso.with(context).load(userDetails.userProfilePicture).placeholder(R.drawable.icon_user).into(headerViewHolder.userAvatar);

        } else if (holder instanceof ListItemViewHolder) {
            ListItemViewHolder itemViewHolder = (ListItemViewHolder) holder;

            RPRequest request = getListItemAtPosition(position);
            populateRpRequestCard(itemViewHolder, request);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the header. With 3 requests the list has positions 0 to 3.
        return requests.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_LIST_HEADER;
        }
        return TYPE_LIST_ITEM;
    }

    public void refreshContent(List<RPRequest> newRequests) {
        // The adapter's own list is emptied and refilled in place, then notifyDataSetChanged
        // rebinds the header and every card.
        this.requests.clear();
        this.requests.addAll(newRequests);
        notifyDataSetChanged();
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    private RPRequest getListItemAtPosition(int position) {
        // Shifts past the header, so adapter position 1 maps to requests.get(0).
        return requests.get(position - 1);
    }

    private void populateRpRequestCard(ListItemViewHolder itemViewHolder, RPRequest request) {

        // With no wordmark, any Picasso load still pending on this recycled ImageView is
        // cancelled. This stops an earlier card's logo from arriving late over the fallback
        // drawable.
        if (request.getRp().getWordmarkUri() != null && !TextUtils.isEmpty(request.getRp().getWordmarkUri())) {
            Picasso.with(context)
                    .load(request.getRp().getWordmarkUri())
                    .placeholder(R.drawable.ic_description_black_24dp)
                    .into(itemViewHolder.rpLogo);
        } else {
            Picasso.with(context).cancelRequest(itemViewHolder.rpLogo);
            itemViewHolder.rpLogo.setImageResource(R.drawable.ic_description_black_24dp);
        }

        DerivedRpRequestStatus derivedRequestStatus = request.resolveRpRequestStatusFromAgreements();
        // Only PendingAttrProvider and Shared get a status icon. Shared shows the relationship
        // icon for subscriptions and the complete icon otherwise. Every other status hides the
        // icon.
        if (derivedRequestStatus == DerivedRpRequestStatus.PendingAttrProvider) {
            itemViewHolder.requestStatusIcon.setVisibility(View.VISIBLE);
            itemViewHolder.requestStatusIcon.setImageResource(R.drawable.icn_status_pending);
        } else if (derivedRequestStatus == DerivedRpRequestStatus.Shared) {
            itemViewHolder.requestStatusIcon.setVisibility(View.VISIBLE);
            itemViewHolder.requestStatusIcon.setImageResource(request.isSubscription() ? R.drawable.icn_status_relationship : R.drawable.icn_status_complete);
        } else {
            itemViewHolder.requestStatusIcon.setVisibility(View.GONE);
        }

        itemViewHolder.requestTitle.setText(request.getSummary());
        // The title is reset to dark on every bind, so a recycled card never keeps the blue of an
        // unopened request. Only the final else branch below may change this color.
        itemViewHolder.requestTitle.setTextColor(ContextCompat.getColor(context, R.color.textDark));

        if (derivedRequestStatus == DerivedRpRequestStatus.Dismissed) {
            itemViewHolder.requestDesc.setText(context.getString(R.string.rp_request_dismissed_description));
        } else if (derivedRequestStatus == DerivedRpRequestStatus.Shared) {
            itemViewHolder.requestDesc.setText(context.getString(R.string.rp_request_complete_description));
        } else if (derivedRequestStatus == DerivedRpRequestStatus.PendingAttrProvider) {
            itemViewHolder.requestDesc.setText(context.getString(R.string.rp_request_pending_description));
        } else if (derivedRequestStatus == DerivedRpRequestStatus.ReadyToShare) {
            itemViewHolder.requestDesc.setText(context.getString(R.string.rp_request_ready_to_share_description));
        } else {
            // Any status not matched above, InputNeeded included, gets the new-request text and
            // the opened-or-not title color.
            itemViewHolder.requestDesc.setText(context.getString(R.string.rp_request_new_description));

            //Title color shows whether the request has already been opened
            boolean requestClicked = requestPreferences.getBoolean(request.getId(), false);

            // A missing key reads as false, so a request that has never been clicked shows in
            // primaryBlue.
            if (requestClicked) {
                itemViewHolder.requestTitle.setTextColor(ContextCompat.getColor(context, R.color.textDark));
            } else {
                itemViewHolder.requestTitle.setTextColor(ContextCompat.getColor(context, R.color.primaryBlue));
            }
        }

        // Dismissed, Shared and PendingAttrProvider cards get the card background color. All
        // others stay white. Both branches set a value, so a recycled view is always reset.
        if (derivedRequestStatus == DerivedRpRequestStatus.Dismissed
                || derivedRequestStatus == DerivedRpRequestStatus.Shared
                || derivedRequestStatus == DerivedRpRequestStatus.PendingAttrProvider) {
            itemViewHolder.itemRootView.setBackgroundResource(R.color.req_info_card_background);
        } else {
            itemViewHolder.itemRootView.setBackgroundResource(R.color.white);
        }

        long requestTimestamp = request.getRequestTs();
        // getRequestTs is treated as milliseconds since the epoch, which is what Date(long)
        // expects.
        Date date = new Date(requestTimestamp);

        String dateString = dateFormat.format(date);
        itemViewHolder.requestDate.setText(dateString);

        // getPrimaryColor is applied as a color int, not as a resource id.
        itemViewHolder.contentDivider.setBackgroundColor(request.getRp().getPrimaryColor());
    }

    /**
     * Non-static so its click handler can reach the adapter's request list, preferences and click
     * listener.
     */
    public class ListItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.info_request_card_rp_logo)
        ImageView rpLogo;

        @BindView(R.id.info_request_card_status_icon)
        ImageView requestStatusIcon;

        @BindView(R.id.info_request_card_request_date)
        TextView requestDate;

        @BindView(R.id.info_request_card_request_title)
        TextView requestTitle;

        @BindView(R.id.info_request_card_request_desc)
        TextView requestDesc;

        @BindView(R.id.info_request_card_content_divider)
        View contentDivider;

        /**
         * The card's root view, kept so populateRpRequestCard can set its background per status.
         */
        View itemRootView;

        ListItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            this.itemRootView = view;

            // The listener is attached once per holder and reads the position at click time. It
            // therefore stays correct after the holder is rebound to another request.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The holder has no adapter position while a data change is still pending, so
                    // clicks in that window are ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    RPRequest request = getListItemAtPosition(position);

                    DerivedRpRequestStatus derivedRequestStatus = request.resolveRpRequestStatusFromAgreements();
                    // Only these two statuses are recorded as opened. The flag is read back only
                    // when a card falls into the new-request branch of populateRpRequestCard.
                    if (derivedRequestStatus == DerivedRpRequestStatus.InputNeeded
                            || derivedRequestStatus == DerivedRpRequestStatus.ReadyToShare) {
                        // apply writes to disk in the background, but the next bind already sees
                        // the new value in memory.
                        requestPreferences.edit().putBoolean(request.getId(), true).apply();
                    }

                    // Without a listener the click is still recorded above, but nothing else
                    // happens.
                    if (itemClickListener != null) {
                        itemClickListener.onRpRequestClicked(request, v);
                    }
                }
            });
        }
    }

    class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.home_profile_name)
        TextView userDisplayName;

        @BindView(R.id.home_profile_email)
        TextView userEmail;

        @BindView(R.id.home_profile_avatar)
        ImageView userAvatar;

        ListHeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Plain data for the header. Its package-private fields are read directly in onBindViewHolder.
     */
    public static class UserProfileDetails {
        String userDisplayName;
        String userEmail;
        Uri userProfilePicture;

        public UserProfileDetails(String userDisplayName, String userEmail, Uri userProfilePicture) {
            this.userDisplayName = userDisplayName;
            this.userEmail = userEmail;
            this.userProfilePicture = userProfilePicture;
        }
    }

    /**
     * Receives the clicked request and its card view after the opened flag has been stored.
     */
    public interface RpRequestClickListener {
        void onRpRequestClicked(RPRequest request, View view);
    }
}

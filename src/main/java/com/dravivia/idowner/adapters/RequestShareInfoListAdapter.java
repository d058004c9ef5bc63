/*
 * Shows each agreement of a single RPRequest as a RecyclerView row. A row holds the agreement's
 * question, its attribute value split over up to two lines, a lock icon when no value exists, and
 * a status line. The row count follows request.getAgreements(). Every row's status text is the
 * same request-wide status, derived from all agreements together.
 */
package com.dravivia.idowner.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.idowner.R;
import com.dravivia.idowner.model.RPAgreement;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.utils.StringUtils;

public class RequestShareInfoListAdapter extends RecyclerView.Adapter<RequestShareInfoListAdapter.ViewHolder> {

    private final RPRequest request;
    private final Context context;

    public RequestShareInfoListAdapter (Context context, RPRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public RequestShareInfoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_shareinfo_listitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RequestShareInfoListAdapter.ViewHolder holder, int position) {
        RPAgreement agreement = request.getAgreements().get(position);
        Log.d("RequestShareInfoAct", "Agreement Attribute Type: " + agreement.getAttributeType());
        String question = agreement.getQuestion() + ":";
        holder.title.setText(question);
        String value = agreement.getAttributeValueForDisplay(context);
        // A recycled row may still show the second line or the lock from an earlier item, so both
        // are hidden before the value decides what to reveal.
        holder.value2.setVisibility(View.GONE);
        holder.locked.setVisibility(View.GONE);
        // Tags record the attribute type on each value view, with an _val2 suffix on the second
        // one.
        holder.value.setTag(agreement.getAttributeType());
        holder.value2.setTag(agreement.getAttributeType() + "_val2");

        if (value != null && !value.equals("")) {

            // Only the first NEW_LINE splits the text. For "12 Main St" + NEW_LINE +
            // "Springfield", value gets "12 Main St" and value2 gets "Springfield". Any later
            // separators stay inside value2.
            if (value.contains(StringUtils.NEW_LINE)) {
                int cr = value.indexOf(StringUtils.NEW_LINE);
                holder.value.setText(value.substring(0, cr));
                holder.value2.setText(value.substring(cr + StringUtils.NEW_LINE.length()));
                holder.value2.setVisibility(View.VISIBLE);
            } else {
                holder.value.setText( value );
                holder.value2.setText( null );
            }
        } else {
            // A null or empty value shows blank text and the lock icon instead.
            holder.value.setText( "" );
            holder.locked.setVisibility(View.VISIBLE);
         }

        // The status is resolved again from all agreements on every bind, so each row repeats the
        // same request status.
        holder.status.setText(context.getString(request.resolveRpRequestStatusFromAgreements().displayStringRes()));

    }

    @Override
    public int getItemCount() {
        // A null request or agreement list yields zero rows, so onBindViewHolder is never reached
        // in that case.
        return (request != null && request.getAgreements() != null) ? request.getAgreements().size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.request_shareinfo_listitem_title)
        TextView title;
        @BindView(R.id.request_shareinfo_listitem_value)
        public TextView value;
        @BindView(R.id.request_shareinfo_listitem_value2)
        TextView value2;
        @BindView(R.id.request_shareinfo_listitem_valuelocked)
        ImageView locked;
        @BindView(R.id.request_shareinfo_listitem_status)
        TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }
}

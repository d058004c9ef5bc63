/*
 * Feeds a list of IdDocumentType values to an AdapterView as one-line rows. getView reuses a
 * recycled row when it is given one and keeps the row's ViewHolder in the view tag. It sets the
 * row text through IdDocumentType_ExtensionKt.getDisplayString with the adapter's Context. The
 * list position doubles as the item id.
 */
package com.dravivia.idowner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType;
import com.dravivia.idowner.R;
import com.dravivia.idowner.model.IdDocumentType_ExtensionKt;

import java.util.List;

public class DocTypeSelectorAdapter extends BaseAdapter {

    private static final String TAG = "DocTypeSelectorAdapter";

    private List<IdDocumentType> availableDocList;

    private Context context;

    public DocTypeSelectorAdapter(Context context, List<IdDocumentType> availableDocList) {
        this.availableDocList = availableDocList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return availableDocList == null ? 0 : availableDocList.size();
    }

    @Override
    public IdDocumentType getItem(int position) {
        return availableDocList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a null convertView is inflated. Otherwise the holder stored in its tag is reused
        // and only the text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.doctype_selector_row, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        IdDocumentType doc = availableDocList.get(position);

        holder.name.setText(IdDocumentType_ExtensionKt.getDisplayString(doc, context));

        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.doctype_row_name)
        TextView name;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

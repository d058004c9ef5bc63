/*
 * Feeds a list of CountryInformation entries to an AdapterView as rows that show a country name
 * and flag. getView inflates a row only when no recycled view is given and keeps a ViewHolder in
 * that view's tag. It then refills the holder for the current position. The position also serves
 * as the item id.
 */
package com.dravivia.idowner.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.idowner.R;
import com.dravivia.idowner.model.CountryInformation;

import java.util.ArrayList;

public class CountrySelectorAdapter extends BaseAdapter {

    private static final String TAG = "CountrySelectorAdapter";
    private ArrayList<CountryInformation> countriesList;

    private Context context;

    public CountrySelectorAdapter(Context context, ArrayList<CountryInformation> countriesList) {
        this.countriesList = countriesList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view shows nothing instead of failing.
        return countriesList == null ? 0 : countriesList.size();
    }

    @Override
    public CountryInformation getItem(int position) {
        return countriesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.country_selector_row, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        CountryInformation country = countriesList.get(position);

        holder.name.setText(country.getName());

        // getFlag is used as a drawable resource id. An id with no drawable behind it clears the
        // image, so a recycled row cannot keep the previous country's flag, and logs a warning
        // instead of crashing the list.
        try {
            holder.flag.setImageDrawable(context.getDrawable(country.getFlag()));
        } catch (Resources.NotFoundException e) {
            holder.flag.setImageDrawable(null);
            Log.w(TAG, "Resources.NotFoundException: " + e.getLocalizedMessage());
        }

        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.country_selector_row_name)
        TextView name;
        @BindView(R.id.country_selector_row_flag)
        ImageView flag;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

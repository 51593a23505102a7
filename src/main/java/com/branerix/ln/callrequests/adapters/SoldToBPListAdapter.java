/*
 * Binds SoldToBP rows through a ViewHolder kept in each row's tag, and filters them with an
 * Android Filter. performFiltering always reads the full list in tempList and never changes it.
 * publishResults swaps only the list that the row methods read, so clearing the search brings back
 * every partner.
 */
package com.branerix.ln.callrequests.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.datamodels.SoldToBP;

import java.util.ArrayList;

/**
 * Lists sold-to business partners, each with a radio button, and filters them by code or name. It
 * reuses the company row layout. tempList holds the full list, soldToBPArrayList the rows shown.
 */
public class SoldToBPListAdapter extends BaseAdapter implements Filterable {

    /**
     * At first it is the same list object as soldToBPArrayList, since the constructor assigns the
     * one argument to both.
     */
    ArrayList<SoldToBP> tempList;
    ArrayList<SoldToBP> soldToBPArrayList;
    private Context context;

    public SoldToBPListAdapter(ArrayList<SoldToBP> soldToBPList, Context context) {
        this.soldToBPArrayList = soldToBPList;
        this.tempList = soldToBPList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return soldToBPArrayList.size();
    }

    @Override
    public SoldToBP getItem(int position) {
        return soldToBPArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The adapter's context is replaced by the parent's context whenever a new row is
            // inflated.
            context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_company_list, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row is bound again on every call, so a recycled view shows the item now at this
        // position.
        holder.updateObject(getItem(position));
        return convertView;
    }

    public class ViewHolder {
        TextView soldToBPText;
        RadioButton soldToBPSelection;

        public ViewHolder(View convertView) {
            soldToBPText = (TextView) convertView.findViewById(R.id.adapter_company_number);
            soldToBPSelection = (RadioButton) convertView.findViewById(R.id.adapter_company_radioButton);
        }

        public void updateObject(SoldToBP object) {
            soldToBPText.setText(object.toString());
            // Set in both cases, so a recycled row does not keep the previous selection.
            soldToBPSelection.setChecked(object.isChecked);
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call; it keeps no state of its own and reads the
        // adapter's lists.
        return new SoldToBPSearch();
    }

    public class SoldToBPSearch extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Case-insensitive substring test on code or name; blank text restores the full list.
            String filterString = constraint == null ? "" : constraint.toString().trim().toLowerCase();
            if (TextUtils.isEmpty(filterString)) {
                results.values = tempList;
                results.count = tempList.size();
            } else {
                ArrayList<SoldToBP> filterList = new ArrayList<>();
                for (SoldToBP soldToBP : tempList) {
                    // For example, "pu" matches code "PU100" or name "Pumps Ltd"; a null code or
                    // name just does not match.
                    if (contains(soldToBP.businessPartnerCode, filterString) || contains(soldToBP.soldToBPname, filterString)) {
                        filterList.add(soldToBP);
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
            }
            return results;
        }

        private boolean contains(String text, String filterString) {
            return text != null && text.toLowerCase().contains(filterString);
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list is replaced, so the next search still starts from the full
            // tempList.
            soldToBPArrayList = (ArrayList<SoldToBP>) results.values;
            notifyDataSetChanged();
        }
    }
}

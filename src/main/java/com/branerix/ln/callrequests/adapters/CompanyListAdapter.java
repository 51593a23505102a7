/*
 * Lists companies as radio-button rows and narrows them with a text filter. Both list fields start
 * as the same list. tempList stays the full source that every search scans, while companyArrayList
 * is what getCount, getItem and getView read. publishResults swaps companyArrayList for the
 * filtered result and then notifies the view. A blank query restores the full list.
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
import com.branerix.ln.callrequests.datamodels.Company;

import java.util.ArrayList;

public class CompanyListAdapter extends BaseAdapter implements Filterable {

    /**
     * Full source list. Filtering reads from it and nothing here reassigns it after the
     * constructor.
     */
    ArrayList<Company> tempList;
    /**
     * The list currently shown. Each published filter result replaces it.
     */
    ArrayList<Company> companyArrayList;
    private Context context;



    public CompanyListAdapter(ArrayList<Company> companyList, Context context) {
        this.companyArrayList = companyList;
        this.tempList = companyList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return companyArrayList.size();
    }


    @Override
    public Company getItem(int position) {
        return companyArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The context field is replaced by the parent's context whenever a new row is
            // inflated.
            context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Passing the parent with false takes layout params from the parent without attaching
            // the row; the list attaches it itself.
            convertView = inflater.inflate(R.layout.adapter_company_list, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.updateObject(getItem(position));
        return convertView;
    }

    public class ViewHolder {
        TextView companyId;
        RadioButton companySelection;

        public ViewHolder(View convertView) {
            companyId = (TextView) convertView.findViewById(R.id.adapter_company_number);
            companySelection = (RadioButton) convertView.findViewById(R.id.adapter_company_radioButton);
        }

        public void updateObject(Company object) {
            companyId.setText(object.toString());
            // Both states are set explicitly because a reused row may still carry the previous
            // company's check.
            if(object.isChecked){
                companySelection.setChecked(true);
            }else{
                companySelection.setChecked(false);
            }
        }

    }


    @Override
    public Filter getFilter() {
        // A new filter is built on each call. It keeps no state of its own beyond the adapter
        // lists it reads.
        return new CompanySearch();    }


    public class CompanySearch
            extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            try {
                // The query is trimmed and lower-cased, and both searched fields are lower-cased
                // too. Matching is therefore a case-insensitive substring test: " ab " matches
                // number "XAB1" or a description containing "Lab".
                String filterString = constraint.toString().trim().toLowerCase();
                if (TextUtils.isEmpty(filterString)) {
                    // A blank query returns the full source list itself, not a copy.
                    results.values = tempList;
                    results.count = tempList.size();
                } else {
                    ArrayList<Company> filterList = new ArrayList<>();
                    for (int i = 0; i < tempList.size(); i++) {
                        if (tempList.get(i).companyDesc.toLowerCase().contains(filterString) || tempList.get(i).companyNumber.toLowerCase().contains(filterString)) {
                            filterList.add(tempList.get(i));
                        }
                    }
                    results.values = filterList;
                    results.count = filterList.size();
                }
            } catch (Exception e) {
            // Any exception is only printed, and the results object is returned as far as it was
            // filled.
            e.printStackTrace();
            }

            return results;
        }

        /**
         * Notify about filtered list to ui
         *
         * @param constraint text
         * @param results    filtered result
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The shown list becomes the filter result and the view is told
            // to redraw.
            companyArrayList = (ArrayList<Company>) results.values;
            notifyDataSetChanged();
        }
    }


}

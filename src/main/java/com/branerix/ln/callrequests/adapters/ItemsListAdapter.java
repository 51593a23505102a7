/*
 * Lists order items as radio-button rows and narrows them with a text filter. It reuses the
 * company list row layout and its view ids. tempList keeps the full source that searches scan, and
 * orderItems is the list the adapter shows. A search with no matches keeps the current rows and
 * only shows a short no-data toast.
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
import android.widget.Toast;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.datamodels.OrderItem;

import java.util.ArrayList;

public class ItemsListAdapter extends BaseAdapter implements Filterable {

    /**
     * Full list searched by every query. It is assigned only in the constructor.
     */
    ArrayList<OrderItem> tempList;
    /**
     * The rows currently shown. Only a non-empty filter result replaces them.
     */
    ArrayList<OrderItem> orderItems;
    private Context context;



    public ItemsListAdapter(ArrayList<OrderItem> orderArrayList, Context context) {
        this.orderItems = orderArrayList;
        this.tempList = orderArrayList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return orderItems.size();
    }


    @Override
    public OrderItem getItem(int position) {
        return orderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Replaces the stored context with the parent's; the no-data toast then uses it.
            context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Same layout as the company list, so the ids below are that layout's.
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
        TextView itemText;
        RadioButton itemSelection;

        public ViewHolder(View convertView) {
            itemText = (TextView) convertView.findViewById(R.id.adapter_company_number);
            itemSelection = (RadioButton) convertView.findViewById(R.id.adapter_company_radioButton);
        }

        public void updateObject(OrderItem object) {
            itemText.setText(object.toString());
            // Both states are set because a recycled row may still show the previous item's check.
            if(object.isChecked){
                itemSelection.setChecked(true);
            }else{
                itemSelection.setChecked(false);
            }
        }

    }


    @Override
    public Filter getFilter() {
        return new ItemSearch();    }


    public class ItemSearch
            extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            try {
                // The trimmed, lower-cased query is matched as a substring of the lower-cased item
                // name or description. For example, "Bolt " finds the name "M8 bolt".
                String filterString = constraint.toString().trim().toLowerCase();
                if (TextUtils.isEmpty(filterString)) {
                    // A blank query gives back the full list, restoring every row.
                    results.values = tempList;
                    results.count = tempList.size();
                } else {
                    ArrayList<OrderItem> filterList = new ArrayList<>();
                    for (int i = 0; i < tempList.size(); i++) {
                        if (tempList.get(i).getItemName().toLowerCase().contains(filterString) || tempList.get(i).getItemDescription().toLowerCase().contains(filterString)) {
                            filterList.add(tempList.get(i));
                        }
                    }
                    results.values = filterList;
                    results.count = filterList.size();
                }
            } catch (Exception e) {
            // The exception is only printed. Count is assigned last in both branches, so it stays
            // 0 and publishResults treats it as no matches.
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
            try{
                // Zero matches, including a blank query over an empty source list, leave
                // orderItems unchanged and only show the toast. For example, "xyz" with no hits
                // keeps the previous filtered rows on screen.
                if (results.count > 0) {
                    orderItems = (ArrayList<OrderItem>) results.values;
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, context.getString(R.string.noDataAvailable), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


}

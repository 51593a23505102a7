/*
 * Feeds a list view with one legend row per call request status. Each row shows the status
 * description with two spaces on each side and, for six known status ids, a matching legend
 * drawable at its leading edge. Rows are inflated once and then reused through a view holder kept
 * in the view's tag. The holder uses the adapter's context to fetch the drawables.
 */
package com.branerix.ln.callrequests.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.datamodels.CallRequestStatus;

import java.util.ArrayList;

public class ChartStatusesAdapter extends BaseAdapter {

    /**
     * Held by reference as passed in. getCount treats a null list as empty.
     */
    private ArrayList<CallRequestStatus> statuses;
    private Context context;



    /**
     * The context given here is used only by the holder to load legend drawables. Inflation uses
     * the parent's context instead.
     */
    public ChartStatusesAdapter(Context context, ArrayList<CallRequestStatus> listAllCallRequestStatuses) {
        this.context = context;
        this.statuses = listAllCallRequestStatuses;
    }

    @Override
    public int getCount() {
        return statuses == null ? 0 : statuses.size();
    }

    @Override
    public CallRequestStatus getItem(int position) {
        return statuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The inflater comes from the parent's context, while drawables later come from the
            // constructor's context.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // With a null root, the layout width and height attributes on the row's root are not
            // turned into layout params here.
            convertView = inflater.inflate(R.layout.layout_chart_status, null);
            holder = new ViewHolder(convertView);
            // Storing the holder in the tag lets a recycled row skip the findViewById lookup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.updateObject(getItem(position));
        return convertView;
    }

    private class ViewHolder {
        TextView status;

        private ViewHolder(View convertView) {
            status = (TextView) convertView.findViewById(R.id.chartStatusText);
        }

        private void updateObject(CallRequestStatus status) {
            // The two spaces on each side add room between the text, the legend drawable and the
            // row edges.
            this.status.setText("  " + status.getStatusDescription() + "  ");
            String statusId = status.getStatusId();
            // Status ids are compared ignoring case, so "ACCEPT" and "accept" both pick the
            // accepted legend.
            if (statusId.equalsIgnoreCase("accept")) {
                // Each branch sets the same drawable through the absolute setter (left) and then
                // the relative one (start). The start drawable resolves to the right side in
                // right-to-left layouts.
                this.status.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.legend_accepted), null, null, null);
                this.status.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.legend_accepted), null, null, null);
            } else if (statusId.equalsIgnoreCase("assign")) {
                this.status.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.legend_assigned), null, null, null);
                this.status.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.legend_assigned), null, null, null);
            } else if (statusId.equalsIgnoreCase("process")) {
                this.status.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.legend_inprocess), null, null, null);
                this.status.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.legend_inprocess), null, null, null);
            } else if (statusId.equalsIgnoreCase("regist")) {
                this.status.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.legend_registered), null, null, null);
                this.status.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.legend_registered), null, null, null);
            } else if (statusId.equalsIgnoreCase("solved")) {
                this.status.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.legend_sloved), null, null, null);
                this.status.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.legend_sloved), null, null, null);
            } else if (statusId.equalsIgnoreCase("transf")) {
                this.status.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.legend_transferred), null, null, null);
                this.status.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.legend_transferred), null, null, null);
            }

        }

    }

}

/*
 * Binds call requests to list rows showing id, creation date, problem description, a coloured
 * status label and a priority icon. The adapter keeps its own list, filled by copying the
 * constructor's entries. setFilteredCalls later swaps in a caller's list by reference, after which
 * clearing the adapter also empties that caller's list. Status text and colour come from
 * Utils.getStatus. The icon comes from the user's selected high and medium priority sets, read
 * through Utils with the stored context.
 */
package com.branerix.ln.callrequests.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.datamodels.CallArray;
import com.branerix.ln.callrequests.datamodels.CallRequestStatus;
import com.branerix.ln.callrequests.utilities.Utils;

import java.util.ArrayList;

/**
 * @Class CustomListAdapter
 * Custom adapter to fill the call request list.
 */
public class CustomListAdapter extends BaseAdapter {

    /**
     * Supplies the inflater service and is passed to the status lookup.
     */
    private Activity m_activity;
    /**
     * Used only to read the selected high and medium priority sets.
     */
    Context context;
    int i = 0;
    private LayoutInflater m_inflater = null;
    private ArrayList<CallArray> callArrays = new ArrayList<>();
    private Resources m_resources;


    public CustomListAdapter(Activity a_activity, ArrayList<CallArray> allCalls, Resources a_res, Context context) {
        m_activity = a_activity;
        m_resources = a_res;
        // The entries are copied into the adapter's own list, so later adding to or removing from
        // allCalls does not change the rows.
        this.callArrays.addAll(allCalls);
        this.context = context;
        m_inflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void clearData() {
        // Notifies only when there was something to remove. clearAdapter, by contrast, notifies
        // even for an empty list.
        if (callArrays != null && callArrays.size() > 0) {
            callArrays.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return callArrays.size();
    }

    @Override
    public CallArray getItem(int position) {
        return callArrays.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the current row order rather than the
        // call.
        return position;
    }

    public void setFilteredCalls(ArrayList<CallArray> calls) {
        // Keeps the caller's list by reference and does not notify. The view shows the new rows
        // only after notifyDataSetChanged is called.
        this.callArrays = calls;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.updateObject(getItem(position));
        return convertView;
    }

    public ArrayList<CallArray> getCallRequests() {
        // Returns the live list the adapter reads, not a copy.
        return callArrays;
    }

    /**
     * @Class ViewHolder
     * ViewHolder class that holds the layout elements for the list
     */
    private class ViewHolder {

        public TextView id;
        private TextView date;
        private TextView subject;
        private TextView status;
        private ImageView m_img;


        private ViewHolder(View convertView) {
            id = (TextView) convertView.findViewById(R.id.listItem_textView_id);
            m_img = (ImageView) convertView.findViewById(R.id.listItem_imageView_image);
            date = (TextView) convertView.findViewById(R.id.listItem_textView_date);
            subject = (TextView) convertView.findViewById(R.id.listItem_textView_subject);
            status = (TextView) convertView.findViewById(R.id.listItem_textView_status);
        }

        /**
         * Fills the row with the call's id, date, subject, status and priority icon.
         * @param callArray
         */
        private void updateObject(CallArray callArray) {
            id.setText(callArray.getCallID());
            date.setText(callArray.getCreationDate());
            subject.setText(callArray.getProblemDescription());
            // The label and priority icon are set only when the call has a status. With no status,
            // or one that matches nothing, the label is blanked and made transparent; with no
            // status the icon is cleared too.
            if (callArray.getStatus() != null) {

                CallRequestStatus callRequestStatus = Utils.getStatus(callArray.getStatus(), m_activity);
                if (callRequestStatus != null) {
                    status.setText(callRequestStatus.getStatusDescription());
                    status.setBackgroundResource(callRequestStatus.getStatusColor());
                } else {
                    status.setText("");
                    status.setBackgroundResource(android.R.color.transparent);
                }

                // The priority must be a decimal integer string; anything else makes parseInt
                // throw NumberFormatException.
                int priority = Integer.parseInt(callArray.getPriority());
                boolean isHighPriority = Utils.getSelectedHighMedPriority(Utils.getSelectedHighPriorities(context), priority);
                boolean isMediumPriority = Utils.getSelectedHighMedPriority(Utils.getSelectedMediumPriorities(context), priority);
                // High is checked first, so a priority listed in both sets shows the high icon.
                // Resource 0 clears any icon left from a reused row.
                if (isHighPriority) {
                    m_img.setImageResource(R.drawable.high_priority);
                } else if (isMediumPriority) {
                    m_img.setImageResource(R.drawable.medium_priority);
                } else {
                    m_img.setImageResource(0);
                }
            } else {
                status.setText("");
                status.setBackgroundResource(android.R.color.transparent);
                m_img.setImageResource(0);
            }
        }


    }

    public void clearAdapter() {
        if (callArrays != null) {
            callArrays.clear();
            notifyDataSetChanged();
        }
    }

}

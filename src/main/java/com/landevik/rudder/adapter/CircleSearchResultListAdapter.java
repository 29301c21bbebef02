/*
 * Lists circle search results from a caller-owned LinkedList, showing each circle's name and
 * description in black. For every row, the circle's name is compared with the names of circles in
 * RudderSetting's collection list. A match hides the join label and marks the circle attended;
 * rows without a match show the join label. Because getView writes this flag to the RudderCircle
 * entity through setAttention, the flag is current only for rows that have been bound.
 */
package com.landevik.rudder.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.CollectionCircles;
import com.landevik.rudder.entity.RudderCircle;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.ui.CircleSearchActivity;

import java.util.LinkedList;
import java.util.List;

public class CircleSearchResultListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Public and shared with the caller; getCount treats null as empty.
     */
    public LinkedList<RudderCircle> rudderCircles;
    private CircleSearchActivity mContext;

    public CircleSearchResultListAdapter(CircleSearchActivity context, LinkedList<RudderCircle> circles) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.rudderCircles = circles;
    }

    public int getCount() {
        return rudderCircles == null ? 0 : rudderCircles.size();
    }

    public Object getItem(int position) {
        return rudderCircles.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.circle_search_result_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This list must be non-null, because it is scanned on every bind.
        List<CollectionCircles> circles = RudderSetting.getInstance().getCollectionBasicInformations();
        boolean isAttention = false;
        // Linear scan matched by name, not id, so any collected circle with the same name counts
        // as followed; the first match ends the scan.
        for (int i = 0; i < circles.size(); i++) {
            if (rudderCircles.get(position).getName().equals(circles.get(i).getName())) {
                holder.attentionState.setVisibility(View.GONE);
                holder.attentionState.setText(R.string.attention_after);
                rudderCircles.get(position).setAttention(true);
                isAttention = true;
                break;
            }
        }
        // Sets both the visibility and the label, so a recycled row never keeps the previous
        // circle's state.
        if (!isAttention) {
            holder.attentionState.setVisibility(View.VISIBLE);
            holder.attentionState.setText(R.string.circle_add);
            rudderCircles.get(position).setAttention(false);
        }
        holder.name.setText(rudderCircles.get(position).getName());
        holder.msg.setText(rudderCircles.get(position).getDescription());
        holder.msg.setTextColor(Color.parseColor("#000000"));
        return convertView;
    }

    @SuppressWarnings("unused")
    public final class ViewHolder {
        public TextView name;
        public TextView msg;
        public TextView attentionState;

        ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.circle_search_result_name);
            msg = (TextView) view.findViewById(R.id.circle_search_result_description);
            attentionState = (TextView) view.findViewById(R.id.circle_search_result_button);
        }
    }
}

/*
 * Backs a grid of month cells for one year, showing each DataYearMonth as its label in a filled
 * checked style or an unchecked style. The adapter never changes the data itself: a cell click
 * passes its position to the registered OnItemCheckListener, which toggles the flag, and the grid
 * is then redrawn.
 */
package com.calvazo.mhbsdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvazo.mhbsdk.R;
import com.calvazo.mhbsdk.domain.DataYearMonth;

import java.util.List;

public final class YearMonthGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    private List<DataYearMonth> yearMonthList;
    private OnItemCheckListener listener;

    public final void setOnItemCheckListener(OnItemCheckListener listener) {
        this.listener = listener;
    }

    public interface OnItemCheckListener {
        void onItemCheck(int position);
    }

    public YearMonthGridAdapter(Activity activity, List<DataYearMonth> yearMonthList) {
        this.activity = activity;
        this.yearMonthList = yearMonthList;
    }

    /**
     * A null list yields an empty grid.
     */
    public final int getCount() {
        if (yearMonthList == null)
            return 0;
        else
            return yearMonthList.size();
    }

    public final Object getItem(int position) {
        return this.yearMonthList.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        inflater = LayoutInflater.from(this.activity);
        GridViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout_ attributes on the item layout's root are
            // not applied.
            convertView = inflater.inflate(R.layout.medical_data_dynamic_grid_item, null);

            holder = new GridViewHolder();
            holder.layout = convertView.findViewById(R.id.nhisdk_data_dynamic_grid_item_layout);
            holder.textView = convertView.findViewById(R.id.nhisdk_data_dynamic_grid_item_txt);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        if (yearMonthList != null && yearMonthList.size() > 0) {
            if (yearMonthList.get(position).getCheck()) {
                holder.textView.setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
                holder.textView.setTextColor(activity.getResources().getColor(android.R.color.white));
            } else {
                holder.textView.setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
                holder.textView.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
            }

            holder.textView.setText(yearMonthList.get(position).getYearMonth());

            // The click listener is replaced on every bind so the captured position matches the
            // cell this recycled view now shows.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemCheck(position);
                    // Runs after the listener has toggled the flag, so the clicked cell is redrawn
                    // in its new style.
                    notifyDataSetChanged();
                }
            });
        }  else {
            holder.textView.setText("");
        }

        return convertView;
    }

    static final class GridViewHolder {
        private RelativeLayout layout;
        private TextView textView;
    }

}

/*
 * Drives a two-level expandable list of medical data categories. Each category row shows its name,
 * an expand arrow and two state labels. Its single child row shows an all-check button plus one
 * block per year with a non-empty year value, each holding a grid of month cells. The
 * MedicalInfoData list passed in is the shared model: the all-check button, month-cell clicks from
 * YearMonthGridAdapter and toggleAllSelection all write group allSelect flags and month check
 * flags in place. Each then recomputes allSelected with refreshAllSelected, repaints the external
 * all-choice button through updateAllChoiceButton and calls notifyDataSetChanged so both row kinds
 * redraw.
 */
package com.calvazo.mhbsdk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvazo.mhbsdk.R;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;

import java.util.List;

public final class MedicalDataAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * The caller's list is kept by reference, so selection changes made here are visible through
     * getDataList and to whoever built the list.
     */
    List<MedicalInfoData> dataList;

    /**
     * Maps a group position to the arrow ImageView last bound for it; getGroupView stores the view
     * and reads it straight back to set the up or down icon.
     */
    private SparseArray<ImageView> arrowImages;
    /**
     * A view outside the list whose look mirrors allSelected; only updateAllChoiceButton repaints
     * it.
     */
    private TextView allChoiceButton;
    /**
     * Set by refreshAllSelected when no unchecked month is found in any group whose allSelect flag
     * is off; it starts false whatever the data, which is why toggleAllSelection recomputes it
     * first.
     */
    boolean allSelected;

    public MedicalDataAdapter(Activity activity, List<MedicalInfoData> dataList, TextView allChoiceButton) {
        this.inflater = LayoutInflater.from(activity);
        this.dataList = dataList;
        this.activity = activity;
        this.arrowImages = new SparseArray<>();
        this.allSelected = false;
        this.allChoiceButton = allChoiceButton;
    }

    public final List<MedicalInfoData> getDataList() {
        return dataList;
    }

    public final int getGroupCount() {
        return dataList.size();
    }

    public final int getChildrenCount(int groupPosition) {
        // Each group has exactly one child row holding the year blocks for the whole category, so
        // getChild and getChildId ignore childPosition and answer with the group's data and
        // position.
        return 1;
    }

    public final Object getGroup(int groupPosition) {
        return dataList.get(groupPosition);
    }

    public final Object getChild(int groupPosition, int childPosition) {
        return dataList.get(groupPosition);
    }

    public final long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list does not treat an id
        // as naming the same item after the data changes.
        return groupPosition;
    }

    public final long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    public final boolean hasStableIds() {
        return false;
    }

    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // Views are recycled: a row is inflated and its subviews cached in a holder only when no
        // convertView is offered; otherwise the cached holder is reused and every state-dependent
        // property below is set again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.medical_data_list_group, parent, false);

            holder = new GroupViewHolder();
            holder.categoryName = convertView.findViewById(R.id.nhisdk_data_production_category_name);
            holder.allChoiceButton = convertView.findViewById(R.id.nhisdk_data_production_all_choice_btn);
            holder.itemByItemButton = convertView.findViewById(R.id.nhisdk_data_production_item_by_item_btn);
            holder.arrowImage = convertView.findViewById(R.id.nhisdk_data_production_arrow_image);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.categoryName.setText(dataList.get(groupPosition).getoCtgyName());

        // A fully selected group highlights the all-choice label; otherwise the item-by-item label
        // is highlighted if at least one month in any year is checked, and both stay gray when
        // nothing is checked.
        if (dataList.get(groupPosition).isAllSelect()) {
            holder.allChoiceButton.setTextColor(activity.getResources().getColor(R.color.color_bottom_blue));
            holder.itemByItemButton.setTextColor(Color.GRAY);

            List<MedicalDataHistory> medicalDataHistoryList = dataList.get(groupPosition).getoDataHistory();
            // The item-by-item label is hidden when the group has no year that the child row would
            // show.
            updateYearVisibility(holder.itemByItemButton, medicalDataHistoryList);
        } else {
            boolean isItemSelected = false;
            List<MedicalDataHistory> medicalDataHistoryList = dataList.get(groupPosition).getoDataHistory();
            updateYearVisibility(holder.itemByItemButton, medicalDataHistoryList);
            if (medicalDataHistoryList != null && medicalDataHistoryList.size() > 0) {
                for (MedicalDataHistory medicalDataHistory : medicalDataHistoryList) {
                    if (medicalDataHistory != null && medicalDataHistory.getDataYearMonthList() != null
                            && medicalDataHistory.getDataYearMonthList().size() > 0) {
                        for (DataYearMonth item : medicalDataHistory.getDataYearMonthList()) {
                            // The flag only goes from false to true, so the result is whether any
                            // month in any year is checked; for example one checked month among
                            // twenty gives true.
                            if (item.getCheck() && !isItemSelected)
                                isItemSelected = true;
                        }
                    }
                }
            }

            if (isItemSelected) {
                holder.allChoiceButton.setTextColor(Color.GRAY);
                holder.itemByItemButton.setTextColor(activity.getResources().getColor(R.color.color_bottom_blue));
            } else {
                holder.allChoiceButton.setTextColor(Color.GRAY);
                holder.itemByItemButton.setTextColor(Color.GRAY);
            }
        }

        // The arrow view is recorded for this position on every bind, since a recycled row may
        // have served another group before.
        arrowImages.put(groupPosition, holder.arrowImage);
        if (isExpanded) {
            arrowImages.get(groupPosition).setImageResource(R.drawable.number_arrow_up_icon_size);
        } else {
            arrowImages.get(groupPosition).setImageResource(R.drawable.number_arrow_down_icon_size);
        }

        return convertView;
    }

    /**
     * Makes the button INVISIBLE, keeping its space, when the list is null or empty or when every
     * entry's year is null or the empty string; one non-empty year makes it VISIBLE. Example:
     * years "", null and "2020" give emptyYearCount 2 of 3, so the button shows.
     */
    private static void updateYearVisibility(TextView yearChoiceButton, List<MedicalDataHistory> medicalDataHistoryList) {
        if (medicalDataHistoryList != null && medicalDataHistoryList.size() > 0) {
            int emptyYearCount = 0;

            for (MedicalDataHistory _medicalDataHistory : medicalDataHistoryList) {
                if (_medicalDataHistory.getoYear() == null || _medicalDataHistory.getoYear().equals("")) {
                    emptyYearCount += 1;
                }
            }

            if (emptyYearCount == medicalDataHistoryList.size()) {
                yearChoiceButton.setVisibility(View.INVISIBLE);
            } else {
                yearChoiceButton.setVisibility(View.VISIBLE);
            }

            return;
        }

        yearChoiceButton.setVisibility(View.INVISIBLE);
    }

    public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.medical_data_list_child, parent, false);

            holder = new ChildViewHolder();
            holder.hintText = convertView.findViewById(R.id.nhisdk_data_list_child_hint_txt);
            holder.dynamicLayout = convertView.findViewById(R.id.nhisdk_data_list_child_dynamic_layout);
            holder.allCheckButton = convertView.findViewById(R.id.nhisdk_data_list_child_all_check_btn);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The all-check button shows the filled checked style while the group's allSelect flag is
        // set.
        if (dataList.get(groupPosition).isAllSelect()) {
            holder.allCheckButton.setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
            holder.allCheckButton.setTextColor(activity.getResources().getColor(android.R.color.white));
        } else {
            holder.allCheckButton.setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
            holder.allCheckButton.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
        }

        // A new listener is set on every bind so the captured groupPosition matches the group this
        // recycled row currently shows.
        holder.allCheckButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //將選擇狀態切換主群組狀態
                boolean isAllSelected = dataList.get(groupPosition).isAllSelect();

                // The new group state is applied to every month of every year; for example a group
                // with allSelect off and months partly checked ends with allSelect on and all
                // months checked.
                dataList.get(groupPosition).setAllSelect(!isAllSelected);

                List<MedicalDataHistory> medicalDataHistoryList = dataList.get(groupPosition).getoDataHistory();
                if (medicalDataHistoryList != null && medicalDataHistoryList.size() > 0) {
                    for (MedicalDataHistory medicalDataHistory : medicalDataHistoryList) {
                        if (medicalDataHistory != null && medicalDataHistory.getDataYearMonthList() != null
                                && medicalDataHistory.getDataYearMonthList().size() > 0) {
                            for (DataYearMonth item : medicalDataHistory.getDataYearMonthList()) {
                                item.setCheck(!isAllSelected);
                            }
                        }
                    }
                }

                // refreshAllSelected must run first so allSelected is current;
                // updateAllChoiceButton is then passed its negation, which repaints the external
                // button for that state and leaves allSelected unchanged.
                refreshAllSelected();
                updateAllChoiceButton(!allSelected);

                // Redraws all group and child rows so the header labels and month grids match the
                // new flags.
                notifyDataSetChanged();
            }
        });

        // Cleared because a recycled child row still holds the year blocks of the group it showed
        // before.
        holder.dynamicLayout.removeAllViews();

        // Counts year blocks added, not months; when it stays zero the hint text is hidden.
        int validMonthCount = 0;
        List<MedicalDataHistory> medicalDataHistoryList = dataList.get(groupPosition).getoDataHistory();
        if (medicalDataHistoryList != null && medicalDataHistoryList.size() > 0) {
            for (MedicalDataHistory medicalDataHistory : medicalDataHistoryList) {
                // Years that are null or the empty string get no block, matching
                // updateYearVisibility in the group row.
                if ((medicalDataHistory.getoYear() == null || medicalDataHistory.getoYear().equals(""))) {
                    //若該類別年份沒值的話，跳過
                    continue;
                }
                validMonthCount += 1;

                //動態產生每個年份的區塊
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                View inflate = activity.getLayoutInflater().inflate(R.layout.medical_data_dynamin_item, null);
                LinearLayout month_item_layout = inflate.findViewById(R.id.nhisdk_data_list_child_dynamic_item_layout);
                TextView month_item_year = inflate.findViewById(R.id.nhisdk_data_list_child_dynamic_item_year);
                GridView grid_view_month = inflate.findViewById(R.id.nhisdk_data_list_child_dynamic_item_grid_view);
                final List<DataYearMonth> dataYearMonthList = medicalDataHistory.getDataYearMonthList();

                month_item_year.setText(medicalDataHistory.getoYear() + activity.getString(R.string.nhisdk_data_production_year_txt));
                // Each year gets a fresh grid adapter over that year's own DataYearMonth list, so
                // a flag toggled by the listener below is what the grid shows on redraw.
                YearMonthGridAdapter yearMonthGridAdapter = new YearMonthGridAdapter(activity, dataYearMonthList);
                yearMonthGridAdapter.setOnItemCheckListener(new YearMonthGridAdapter.OnItemCheckListener() {
                    @Override
                    public void onItemCheck(int position) {
                        //將選擇狀態切換年月狀態
                        for (int i = 0; i < dataYearMonthList.size(); i++) {
                            // Only the cell at the clicked position is toggled and the loop then
                            // breaks, which has the same effect as toggling
                            // dataYearMonthList.get(position) directly.
                            if (i == position) {
                                boolean isSelected = dataYearMonthList.get(i).getCheck();
                                dataYearMonthList.get(i).setCheck(!isSelected);

                                //檢查是否全部打勾?
                                int uncheckCount = 0;
                                // The group's allSelect flag is recomputed from every month of
                                // every year in this group; years whose month list is null or
                                // empty add nothing here. Example: months [checked, checked] and
                                // [checked, unchecked] give uncheckCount 1, so allSelect becomes
                                // false; checking the last month makes it true.
                                if (dataList != null && dataList.size() > 0) {
                                    if (dataList.get(groupPosition).getoDataHistory() != null && dataList.get(groupPosition).getoDataHistory().size() > 0) {
                                        for (MedicalDataHistory medicalDataHistory : dataList.get(groupPosition).getoDataHistory()) {
                                            if (medicalDataHistory.getDataYearMonthList() != null
                                                    && medicalDataHistory.getDataYearMonthList().size() > 0) {
                                                for (DataYearMonth _DataYearMonth : medicalDataHistory.getDataYearMonthList()) {
                                                    if (!_DataYearMonth.getCheck())
                                                        uncheckCount += 1;
                                                }
                                            }
                                        }
                                    }

                                    if (uncheckCount > 0) {
                                        dataList.get(groupPosition).setAllSelect(false);
                                    } else {
                                        dataList.get(groupPosition).setAllSelect(true);
                                    }
                                }

                                refreshAllSelected();
                                // As in the all-check handler, this repaints the external button
                                // for the recomputed allSelected without changing it.
                                updateAllChoiceButton(!allSelected);

                                notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });

                grid_view_month.setAdapter(yearMonthGridAdapter);

                // The year block gets explicit full-width, wrap-content params because it was
                // inflated without a parent.
                month_item_layout.setLayoutParams(layoutParams);
                holder.dynamicLayout.addView(inflate);
            }
        }

        // The hint is shown only when at least one year block was added.
        if (validMonthCount == 0) {
            holder.hintText.setVisibility(View.GONE);
        } else {
            holder.hintText.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Child rows are not selectable as list items; interaction goes through the button and grid
     * cells inside them.
     */
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * The argument is the negation of the state to show: false paints the filled checked style and
     * sets allSelected to true, true paints the unchecked style and sets it to false. Callers
     * passing !allSelected therefore only repaint, while toggleAllSelection passes the old state
     * to flip it.
     */
    final void updateAllChoiceButton(boolean isAllSelected) {
        if (!isAllSelected) {
            allChoiceButton.setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
            allChoiceButton.setTextColor(activity.getResources().getColor(android.R.color.white));
        } else {
            allChoiceButton.setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
            allChoiceButton.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
        }
        this.allSelected = !isAllSelected;
    }

    /**
     * A group whose allSelect flag is set counts as fully checked without looking at its months;
     * in other groups each unchecked month adds one, and each year with a null or empty month list
     * adds one too, while a null or empty history list adds nothing. Example: group A with
     * allSelect on and group B with allSelect off and months [checked, unchecked] give
     * unCheckedCount 1, so allSelected becomes false.
     */
    final void refreshAllSelected() {
        int unCheckedCount = 0;
        if (dataList != null && dataList.size() > 0) {
            for (MedicalInfoData _MedicalInfoData : dataList) {
                if (!_MedicalInfoData.isAllSelect()) {
                    //主群組沒有打勾
                    //再進一步判斷次群組是否都打勾
                    if (_MedicalInfoData.getoDataHistory() != null && _MedicalInfoData.getoDataHistory().size() > 0) {
                        for (MedicalDataHistory _MedicalDataHistory : _MedicalInfoData.getoDataHistory()) {
                            if (_MedicalDataHistory.getDataYearMonthList() != null && _MedicalDataHistory.getDataYearMonthList().size() > 0) {
                                for (DataYearMonth _DataYearMonth : _MedicalDataHistory.getDataYearMonthList()) {
                                    if (!_DataYearMonth.getCheck())
                                        unCheckedCount += 1;
                                }

                            } else {
                                //無日期資料
                                unCheckedCount += 1;
                            }
                        }

                    }
                }
            }
        }

        if (unCheckedCount == 0) {
            //全部都為打勾狀態
            allSelected = true;
        } else {
            allSelected = false;
        }
    }

    /**
     * Recomputes allSelected first so the toggle follows the current model: when everything is
     * checked, every group flag and month is cleared, otherwise every one is set.
     * updateAllChoiceButton then receives the old state, which repaints the button and flips
     * allSelected to match. With a null or empty list nothing is changed or repainted and only the
     * redraw runs.
     */
    public final void toggleAllSelection() {
        refreshAllSelected();

        if ( dataList != null && dataList.size()> 0){
            for (MedicalInfoData _Group :dataList) {
                //已全部打勾則全部取消，否則全部打勾
                if(allSelected){
                    _Group.setAllSelect(false);
                }else{
                    _Group.setAllSelect(true);
                }

                if(_Group.getoDataHistory() != null && _Group.getoDataHistory().size() > 0){
                    for (MedicalDataHistory _medicalDataHistory : _Group.getoDataHistory()){
                        if(_medicalDataHistory.getDataYearMonthList() != null &&  _medicalDataHistory.getDataYearMonthList().size() > 0){
                            for (DataYearMonth _DataYearMonth : _medicalDataHistory.getDataYearMonthList()){
                                if(allSelected) {
                                    _DataYearMonth.setCheck(false);
                                } else {
                                    _DataYearMonth.setCheck(true);
                                }
                            }
                        }
                    }
                }
            }

            updateAllChoiceButton(allSelected);
        }

        notifyDataSetChanged();
    }

    public final boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Caches the subviews of an inflated group row so rebinding skips findViewById.
     */
    static final class GroupViewHolder {
        private TextView categoryName;
        private TextView allChoiceButton;
        private TextView itemByItemButton;
        private ImageView arrowImage;
    }

    /**
     * Caches the subviews of an inflated child row for the same reason.
     */
    static final class ChildViewHolder {
        private TextView hintText;
        private TextView allCheckButton;
        private LinearLayout dynamicLayout;
    }
}

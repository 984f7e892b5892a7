/*
 * Adapts a list of SubCategory items to a spinner with two layouts. The closed spinner row shows
 * the item's name with an "open" arrow icon. Dropdown rows show names with a check icon that is
 * visible only at the index last passed to select. getView remembers the holder of the closed row,
 * and whenever a dropdown row is drawn that row's icon switches to the "close" drawable. Callers
 * change the checked item through select and replace the data through update, and both trigger a
 * redraw.
 */
package com.valnorex.rakuten.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valnorex.rakuten.JsonParse.SubCategory;
import com.valnorex.rakuten.R;

import java.util.ArrayList;
import java.util.List;

public class CustomSpinnerArrayAdapter extends ArrayAdapter<SubCategory> {

    /**
     * Holder of the most recently bound closed-spinner row. It stays null until getView first
     * runs, and getDropDownView uses it to flip the arrow icon.
     */
    private PickupSpinnerViewHolder selectedHolder;

    public class PickupSpinnerViewHolder {

        public TextView pickupName;
        public ImageView icon_check;

        public PickupSpinnerViewHolder(View v) {
            pickupName = v.findViewById(R.id.name);
            icon_check = v.findViewById(R.id.icon_check);
        }
    }

    /**
     * Index that gets the visible check mark. It starts at 0, so the first item is checked until
     * select is called.
     */
    private int mSelectedItem = 0;

    public CustomSpinnerArrayAdapter(
            @NonNull Context context,
            int resource,
            @NonNull List<SubCategory> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        PickupSpinnerViewHolder holder;

        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_sub_pickup_dropdown, parent, false);
            holder = new PickupSpinnerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PickupSpinnerViewHolder) convertView.getTag();
        }

        // INVISIBLE rather than GONE keeps the icon's space in the row whether or not the row is
        // checked.
        if(mSelectedItem == position) {
            holder.icon_check.setVisibility(View.VISIBLE);
        } else {
            holder.icon_check.setVisibility(View.INVISIBLE);
        }
        holder.pickupName.setText(getItem(position).getName());

        if(null != selectedHolder) {
            selectedHolder.icon_check.setImageResource(R.drawable.cm_btn_list_subcate_close);
        }

        return convertView;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        PickupSpinnerViewHolder holder;

        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_sub_pickupitem, parent, false);
            holder = new PickupSpinnerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PickupSpinnerViewHolder) convertView.getTag();
        }

        holder.pickupName.setText(getItem(position).getName());
        holder.icon_check.setImageResource(R.drawable.cm_btn_list_subcate_open);
        selectedHolder = holder;

        return convertView;
    }

    public void select(int pickupIndex) {
        mSelectedItem = pickupIndex;
        notifyDataSetChanged();
    }

    public void update(ArrayList<SubCategory> subCategories) {
        clear();
        addAll(subCategories);
        notifyDataSetChanged();
    }
}

/*
 * Renders a list of strings as drop-down rows and tracks which row is selected. getView inflates
 * dropdown_item into a FrameLayout and tags the row with its position. handleOnClick reads that
 * tag back, updates currentPosition, refreshes the owning DropDownMenu's title, dismisses the menu
 * and reports the index to DropDownListener.
 */
package com.cydalor.viggle;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydalor.viggle.controls.DropDownMenu;

import java.util.ArrayList;
import java.util.List;

public class DropDownAdapter extends ArrayAdapter<String> {
    private String TAG = "RewardsAdapter";

    private static final int LAYOUT_RESOURCE_ID = R.layout.dropdown_item;

    private DropDownListener dropDownListener;
    private DropDownMenu dropDownMenu;
    /**
     * While this is false, getView leaves the selection_dot view untouched.
     */
    private static boolean isEnableDots = false;
    /**
     * Starts at 0, so the first item counts as selected until it is changed.
     */
    private int currentPosition;
    private List<String> menuItems;


    public DropDownAdapter(Activity activity, List<String> menuItems, DropDownListener dropDownListener, DropDownMenu dropDownMenu) {
        super(activity, LAYOUT_RESOURCE_ID, menuItems);
        this.dropDownListener = dropDownListener;
        this.dropDownMenu = dropDownMenu;
        this.menuItems = menuItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = this.getItem(position);

        FrameLayout view;
        // A new row is a FrameLayout with the item layout inflated into it; recycled views are
        // cast back on the assumption that they came from this method.
        if (convertView == null) {
            view = new FrameLayout(this.getContext());
            LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(LAYOUT_RESOURCE_ID, view, true);
        } else {
            view = (FrameLayout) convertView;
        }

        TextView descriptionTv = (TextView) view.findViewById(R.id.dropdown_descr);

        if (isEnableDots) {
            View selectionDotView = (View) view.findViewById(R.id.selection_dot);
            if (position == currentPosition) {
                selectionDotView.setVisibility(View.VISIBLE);
            } else {
                selectionDotView.setVisibility(View.INVISIBLE);
            }
        }

        descriptionTv.setText(item);

        // The tag is rewritten on every bind, so a recycled row always carries its current
        // position for handleOnClick.
        view.setTag(new Integer(position));
 
        return view;
    }

    public void handleOnClick(View v) {
        int position = (Integer) v.getTag();

        // Picking the item that is already selected skips the refresh but still dismisses the menu
        // and notifies the listener. For example, with 2 selected, tapping 2 still calls
        // onDropDownItemSelected(2).
        if (position != currentPosition) {
            this.currentPosition = position;
            this.notifyDataSetChanged();
            this.dropDownMenu.refreshTitle();
        }
        this.dropDownMenu.dismiss();
        this.dropDownListener.onDropDownItemSelected(position);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Unlike handleOnClick, this always redraws and refreshes the title, even when the value has
     * not changed.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        notifyDataSetChanged();
        this.dropDownMenu.refreshTitle();
    }

    public List<String> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(List<String> menuItems) {
        this.menuItems = menuItems;
        // The base adapter shows the list it was built with; copied first, as that may be this one.
        List<String> items = new ArrayList<>(menuItems);
        clear();
        addAll(items);
        this.notifyDataSetChanged();
    }

}

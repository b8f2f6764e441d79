/*
 * Feeds a grid of home shortcuts: getCount follows the icon array passed in, and each cell shows
 * icons[i] with the title at the same index of home_grid_titles. The two arrays are matched by
 * position only, so entry i of each belongs together and getItem returns that title.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.baoying.R;

/** The home function grid: one cell per icon, titled from home_grid_titles. */
public class HomeItemTwoAdapter extends BaseAdapter {
    private final Context context;
    private final int[] icons;
    private final String[] titles;

    public HomeItemTwoAdapter(Context context, int[] icons) {
        this.context = context;
        this.icons = icons;
        // The titles are read once here, so the grid keeps them for the adapter's lifetime.
        titles = context.getResources().getStringArray(R.array.home_grid_titles);
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, and only its image and text are set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_grid, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(R.id.text)).setText(titles[position]);
        return convertView;
    }
}

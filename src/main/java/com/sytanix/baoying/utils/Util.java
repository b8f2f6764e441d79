/*
 * Shows a list of strings as a picker pinned to the bottom of the screen. A tap closes the picker
 * and passes the tapped row's view and index to OnWheelViewClick.
 */
package com.sytanix.baoying.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class Util {
    /**
     * position is the index of the tapped row in the list that was passed in.
     */
    public interface OnWheelViewClick {
        void onClick(View view, int position);
    }

    /** A picker at the bottom of the screen listing the options; a tap calls back with its index and closes it. */
    public static void alertBottomWheelOption(Activity activity, ArrayList<String> list, final OnWheelViewClick click) {
        final Dialog dialog = new Dialog(activity);
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the callback, so the callback can open another dialog
                // straight away.
                dialog.dismiss();
                click.onClick(view, position);
            }
        });
        // requestWindowFeature has to come before setContentView, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(listView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width and content height, so the list sits as a sheet across the bottom of the
        // screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}

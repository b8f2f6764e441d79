/*
 * Feeds the banner pager of the rollviewpager library. It keeps its own copy of the link list,
 * builds a new full-size ImageView for each page in getView, loads the picture with Glide, and
 * makes a tap open InfoDetailActivity with the link's address and title. changeRollAdapterData
 * swaps the list and asks the pager to rebuild.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.sytanix.baoying.R;
import com.sytanix.baoying.activity.InfoDetailActivity;
import com.sytanix.baoying.bean.link;

import java.util.ArrayList;
import java.util.List;

/** The home banner: one image page per link; a tap opens the page the link names. */
public class RollPagerAdapter extends StaticPagerAdapter {
    private final Context context;
    private final List<link> links = new ArrayList<>();

    public RollPagerAdapter(Context context, List<link> links) {
        this.context = context;
        // Copied into the adapter's own list, so later changes to the caller's list do not reach
        // the banner until changeRollAdapterData is called.
        this.links.addAll(links);
    }

    public void changeRollAdapterData(List<link> list) {
        links.clear();
        links.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(ViewGroup container, int position) {
        final link item = links.get(position);
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // banner1 shows while the image loads and again when the load fails, so a failed load
        // still shows a picture.
        Glide.with(context).load(item.getImgUrl()).error(R.mipmap.banner1).placeholder(R.mipmap.banner1).into(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InfoDetailActivity.class);
                intent.putExtra("URL", item.getLinkUrl());
                intent.putExtra("Title", item.getTitle());
                context.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return links.size();
    }
}

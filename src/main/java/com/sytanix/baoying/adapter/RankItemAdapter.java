/*
 * Shows a ranking list in a RecyclerView. AddHeaderItem replaces the whole list and redraws it,
 * and each row takes its place number from its position, not from the data. Holder looks up the
 * three text views once when a row is inflated, so binding only sets text.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.RankInfo;

import java.util.ArrayList;
import java.util.List;

/** A leaderboard: place, name and score, one row per RankInfo. */
public class RankItemAdapter extends RecyclerView.Adapter<RankItemAdapter.Holder> {
    private final Context context;
    private final List<RankInfo> ranks = new ArrayList<>();

    public RankItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list rather than appending to it, so each call shows only the list passed in.
     */
    public void AddHeaderItem(List<RankInfo> list) {
        ranks.clear();
        ranks.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RankInfo rank = ranks.get(position);
        // Places count from 1 (position 0 shows 1), so the list has to arrive already in rank
        // order.
        holder.no.setText(String.valueOf(position + 1));
        holder.name.setText(rank.getName());
        holder.score.setText(rank.getScore());
    }

    @Override
    public int getItemCount() {
        return ranks.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView no, name, score;

        Holder(View view) {
            super(view);
            no = (TextView) view.findViewById(R.id.rankNoTv);
            name = (TextView) view.findViewById(R.id.rankNameTv);
            score = (TextView) view.findViewById(R.id.rankValueTv);
        }
    }
}

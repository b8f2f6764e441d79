package com.sytanix.baoying.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.baoying.R;
import com.sytanix.baoying.activity.InfoDetailActivity;
import com.sytanix.baoying.bean.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书网格：数据之后固定一行表尾，表尾占满整行
 */
public class BookItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    public static final int HIDE_MORE = 3;

    private int mLoadMoreStatus = NO_LOAD_MORE;
    Context mContext;
    LayoutInflater mInflater;
    List<BookInfo> mDatas = new ArrayList<>();

    public BookItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void AddHeaderItem(List<BookInfo> items) {
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<BookInfo> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(mInflater.inflate(R.layout.load_more_footview_layout, parent, false));
        }
        return new ItemViewHolder(mInflater.inflate(R.layout.item_book, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final BookInfo book = mDatas.get(position);
            itemViewHolder.bookNameTv.setText(book.getBookName());
            Glide.with(mContext).load(book.getBookImg())
                    .error(R.mipmap.book_no_img)
                    .placeholder(R.mipmap.book_no_img)
                    .into(itemViewHolder.bookIv);
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, InfoDetailActivity.class);
                    intent.putExtra("URL", book.getBookUrl());
                    intent.putExtra("Title", book.getBookName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        } else {
            FooterViewHolder footer = (FooterViewHolder) holder;
            footer.mLoadLayout.setVisibility(mLoadMoreStatus == HIDE_MORE ? View.GONE : View.VISIBLE);
            footer.mTvLoadText.setText(mLoadMoreStatus == NO_LOAD_MORE ? "没有更多了" : "努力加载中...");
            footer.mPbLoad.setVisibility(mLoadMoreStatus == NO_LOAD_MORE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_FOOTER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView bookIv;
        TextView bookNameTv;

        ItemViewHolder(View itemView) {
            super(itemView);
            bookIv = (ImageView) itemView.findViewById(R.id.bookIv);
            bookNameTv = (TextView) itemView.findViewById(R.id.bookNameTv);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) itemView.findViewById(R.id.loadLayout);
        }
    }
}

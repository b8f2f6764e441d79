package com.sytanix.baoying.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.baoying.R;
import com.sytanix.baoying.activity.InfoDetailActivity;
import com.sytanix.baoying.bean.ArticleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯文章列表：数据之后固定一行表尾；点击打开文章详情
 */
public class InfoItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;

    private int mLoadMoreStatus = NO_LOAD_MORE;
    Context mContext;
    LayoutInflater mInflater;
    List<ArticleInfo> mDatas = new ArrayList<>();

    public InfoItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void AddHeaderItem(List<ArticleInfo> items) {
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<ArticleInfo> items) {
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
        return new ItemViewHolder(mInflater.inflate(R.layout.item_info, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final ArticleInfo article = mDatas.get(position);
            itemViewHolder.infoTitleTv.setText(article.getTitle());
            itemViewHolder.infoTimeTv.setText(article.getCreateDate());
            itemViewHolder.infoClickTv.setText(article.getClickCount() + "阅读");
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, InfoDetailActivity.class);
                    intent.putExtra("URL", article.getUrl());
                    intent.putExtra("Title", article.getTitle());
                    intent.putExtra("ClickCount", article.getClickCount() + "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        } else {
            FooterViewHolder footer = (FooterViewHolder) holder;
            footer.mTvLoadText.setText(mLoadMoreStatus == NO_LOAD_MORE ? "没有更多了" : "努力加载中...");
            footer.mPbLoad.setVisibility(mLoadMoreStatus == NO_LOAD_MORE ? View.GONE : View.VISIBLE);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView infoTitleTv, infoTimeTv, infoClickTv;

        ItemViewHolder(View itemView) {
            super(itemView);
            infoTitleTv = (TextView) itemView.findViewById(R.id.infoTitleTv);
            infoTimeTv = (TextView) itemView.findViewById(R.id.infoTimeTv);
            infoClickTv = (TextView) itemView.findViewById(R.id.infoClickTv);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;

        FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
        }
    }
}

/*
 * Lists news articles in the LoadMoreAdapter scheme: the base class supplies the rows and the
 * footer. bindItem fills an item_info row with the title, date and read count, and makes the row
 * open InfoDetailActivity for that article.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytanix.baoying.R;
import com.sytanix.baoying.activity.InfoDetailActivity;
import com.sytanix.baoying.bean.ArticleInfo;

/**
 * 资讯文章列表：点击打开文章详情
 */
public class InfoItemAdapter extends LoadMoreAdapter<ArticleInfo> {

    public InfoItemAdapter(Context context) {
        super(context, R.layout.item_info);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, final ArticleInfo article) {
        // Row views are looked up on every bind; e.g. ClickCount 120 shows as 120阅读, joined into a
        // string so that setText does not take the int as a resource id.
        View v = holder.itemView;
        ((TextView) v.findViewById(R.id.infoTitleTv)).setText(article.getTitle());
        ((TextView) v.findViewById(R.id.infoTimeTv)).setText(article.getCreateDate());
        ((TextView) v.findViewById(R.id.infoClickTv)).setText(article.getClickCount() + "阅读");
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, InfoDetailActivity.class);
                intent.putExtra("URL", article.getUrl());
                intent.putExtra("Title", article.getTitle());
                // The count is sent as a string, so the detail screen has to read this extra as a
                // string.
                intent.putExtra("ClickCount", article.getClickCount() + "");
                // NEW_TASK lets the start work when mContext is not an Activity, such as an
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }
}

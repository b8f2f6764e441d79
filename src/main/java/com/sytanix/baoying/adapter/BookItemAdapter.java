/*
 * Binds each book's cover and name into a grid cell. A click opens InfoDetailActivity with the
 * book's link and name. Paging and the footer come from LoadMoreAdapter.
 */
package com.sytanix.baoying.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.baoying.R;
import com.sytanix.baoying.activity.InfoDetailActivity;
import com.sytanix.baoying.bean.BookInfo;

/**
 * 图书网格：封面和书名，点击在InfoDetailActivity打开图书链接
 */
public class BookItemAdapter extends LoadMoreAdapter<BookInfo> {

    public BookItemAdapter(Context context) {
        super(context, R.layout.item_book);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, final BookInfo book) {
        ((TextView) holder.itemView.findViewById(R.id.bookNameTv)).setText(book.getBookName());
        // The same bundled image is shown while the cover loads and when loading fails.
        Glide.with(mContext).load(book.getBookImg())
                .error(R.mipmap.book_no_img)
                .placeholder(R.mipmap.book_no_img)
                .into((ImageView) holder.itemView.findViewById(R.id.bookIv));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, InfoDetailActivity.class);
                // These extra keys must match the ones InfoDetailActivity reads.
                intent.putExtra("URL", book.getBookUrl());
                intent.putExtra("Title", book.getBookName());
                // NEW_TASK is needed because mContext may not be an Activity, and starting from a
                // non-Activity context requires it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }
}

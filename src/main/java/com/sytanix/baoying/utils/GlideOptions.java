/*
 * Loads a cover image by url with Glide.
 */
package com.sytanix.baoying.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sytanix.baoying.R;

/** The app's Glide settings for course covers. */
public class GlideOptions {
    public static void displayByUrl(Context context, String url, ImageView imageView) {
        // The same no-image picture shows while loading and when loading fails.
        Glide.with(context).load(url).error(R.mipmap.video_no_img).placeholder(R.mipmap.video_no_img).into(imageView);
    }
}

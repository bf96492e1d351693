/*
 * Wraps Glide loads into an ImageView or a layout background with fixed options: circle crop,
 * rounded corners at a fixed size, or no transform. Each call starts a request tied to the
 * lifecycle of the given Context or Activity. The image arrives asynchronously after the method
 * returns.
 */
package com.prilevio.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide图片加载
 */
public class GlideUtils {

    /**
     * 圆形图片，缓存原图和结果
     */
    public static void loadCircleCache(Context context, String url, ImageView imageView) {
        // DiskCacheStrategy.ALL keeps both the source data and the transformed result on disk, so
        // repeat loads of the same avatar skip both the download and the crop.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    /**
     * 圆角图片，按width x height居中裁剪
     *
     * @param radius 圆角半径(px)
     */
    public static void loadRoundCache(Context context, String url, ImageView imageView, int radius, int width, int height) {
        // CenterCrop runs before RoundedCorners, so corners are cut on the final cropped image;
        // override fixes that size at width by height pixels.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .transforms(new CenterCrop(), new RoundedCorners(radius))
                        .override(width, height)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    public static void loadNormal(Activity activity, String url, ImageView imageView) {
        // No transform or cache option is set, so Glide's defaults apply.
        Glide.with(activity).load(url).into(imageView);
    }

    /**
     * 图片作为布局背景
     */
    public static void loadInLayout(Context context, String url, LinearLayout layout) {
        // A CustomTarget is used because a LinearLayout is not an ImageView; the loaded drawable
        // becomes its background.
        Glide.with(context)
                .load(url)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        layout.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // When Glide clears the request, the placeholder, which may be null,
                        // replaces the background so the layout stops using the released drawable.
                        layout.setBackground(placeholder);
                    }
                });
    }
}

/*
 * Shows one image, loaded with Glide from Constant.BASE_URL joined to the "url" argument, and
 * hands it back as a Bitmap taken from the ImageView's drawing cache.
 */
package com.prilevio.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prilevio.R;
import com.prilevio.fragment.base.BaseFragment;
import com.prilevio.utils.Constant;

public class HeadChooseFragment extends BaseFragment {

    private ImageView imgPart;

    private String url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_head_choose, container, false);

        imgPart = (ImageView) view.findViewById(R.id.imgPart);
        // Needs a "url" argument. It is a path appended to BASE_URL, so "a.png" loads BASE_URL +
        // "a.png".
        url = getArguments().getString("url");

        // Turned on here so getBitmap can read the view's drawing cache later.
        imgPart.setDrawingCacheEnabled(true);
        Glide.with(activity)
                .load(Constant.BASE_URL+url)
                .into(imgPart);


        return view;
    }

    /**
     * If imgPart is still null because onCreateView has not run, the exception is caught and
     * printed and null is returned. Otherwise the result is whatever the view draws at that
     * moment.
     */
    public Bitmap getBitmap() {

        Bitmap bmp = null;
        try {

            bmp = imgPart.getDrawingCache();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return bmp;
    }
}

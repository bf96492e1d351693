/*
 * Full-screen dialog that loads the image at the "imgPath" argument into a zoomable view and
 * closes on a single tap. onAttach stores the activity, which later serves as the Glide context.
 * onCreate sets the full-screen style, and onCreateView removes the title, wires the tap handler
 * and starts the image load.
 */
package com.prilevio.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.prilevio.R;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.UIUtils;
import com.prilevio.widget.imagezoom.ImageViewTouch;

public class PhotoZoomDialog extends DialogFragment {
    public Activity mContext;
    public String imgPath;
    private ImageViewTouch imgPic;

    public PhotoZoomDialog() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, for the full-screen theme to
        // apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be removed before the dialog's content is set up.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_photo_zoom, container);
        imgPic = (ImageViewTouch) view.findViewById(R.id.imgPic);
        imgPic.resetImage();
        imgPic.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                getDialog().dismiss();
            }
        });
        // The dialog must be given an arguments bundle; a null or empty path leaves the view
        // blank.
        imgPath = getArguments().getString("imgPath");
        if (!CommonUtils.isNullOrEmpty(imgPath)) {
            Glide.with(mContext)
                    .load(imgPath)
                    .override(UIUtils.getScreenWidth(mContext), UIUtils.getScreenWidth(mContext))
                    .into(imgPic);
        }

        return view;
    }
}

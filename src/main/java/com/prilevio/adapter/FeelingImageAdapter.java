/*
 * Shows a post's images in a RecyclerView as square, rounded thumbnails of a given side width.
 * Each image URL is built by prefixing Constant.BASE_URL to the stored relative path. One click
 * listener, the adapter itself, is attached to every row. It reads the position stored in the
 * row's tag and forwards it to an optional OnItemClickListener.
 */
package com.prilevio.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilevio.R;
import com.prilevio.models.FeelingImg;
import com.prilevio.utils.Constant;
import com.prilevio.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class FeelingImageAdapter extends RecyclerView.Adapter<FeelingImageAdapter.VH> implements View.OnClickListener {

    private Activity context;
    private List<FeelingImg> feelingImgs;
    /**
     * Side length in pixels, used for both dimensions of each thumbnail.
     */
    private int width;

    /**
     * Absolute URLs built once in the constructor from the images present at that time.
     */
    private ArrayList<String> imgUrls = new ArrayList<String>();


    public FeelingImageAdapter(Activity context, List<FeelingImg> feelingImgs, int width) {
        this.context = context;
        this.feelingImgs = feelingImgs;
        this.width = width;
        for (FeelingImg f : feelingImgs) {
            imgUrls.add(Constant.BASE_URL + f.getImgUrl());
        }
    }

    private OnItemClickListener mItemClickListener;

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is set. The tag is the Integer stored in
        // onBindViewHolder, unboxed here.
        if (mItemClickListener != null)
            mItemClickListener.onItemClick((int) v.getTag(), v);
    }

    public interface OnItemClickListener {
        void onItemClick(int pos, View v);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Adds the new images after the existing ones instead of replacing them.
     */
    public void setData(List<FeelingImg> pics) {
        this.feelingImgs.addAll(pics);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only rebound to the position it was
        // created for.
        return position;
    }

    @Override
    public int getItemCount() {
        return feelingImgs.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_pic, parent, false);
        // The adapter handles every row's clicks, so onClick relies on the position tag set during
        // binding.
        v.setOnClickListener(this);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final FeelingImg feelingImg = feelingImgs.get(position);
        // The image is drawn with a corner radius of 12 and sized width by width.
        GlideUtils.loadRoundCache(context, Constant.BASE_URL + feelingImg.getImgUrl(), holder.imgPicSelected,12, width, width);
        holder.itemView.setTag(position);
    }

    /**
     * Holds the row's single ImageView, looked up once when the holder is created.
     */
    public static class VH extends RecyclerView.ViewHolder {
        public final ImageView imgPicSelected;

        public VH(View v) {
            super(v);
            imgPicSelected = (ImageView) v.findViewById(R.id.imgPicSelected);
        }
    }


}

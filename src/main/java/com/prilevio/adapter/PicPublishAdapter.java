/*
 * Shows the pictures picked for a post as rounded square thumbnails, width pixels on each side,
 * and opens a full-screen pager over all of them when one is tapped. mediaSelectedList is the
 * caller's list, held by reference: setData appends to it and getItemCount reads it. imgUrls is
 * rebuilt from it on every tap, so the pager also sees pictures added later. An optional
 * OnItemClickListener can be reached through the adapter's own onClick, which reads the position
 * from the view's tag.
 */
package com.prilevio.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jchou.imagereview.ui.ImagePagerActivity;
import com.prilevio.R;
import com.prilevio.models.MediaSelected;
import com.prilevio.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class PicPublishAdapter extends RecyclerView.Adapter<PicPublishAdapter.VH>
        implements View.OnClickListener {

    private Activity context;
    private List<MediaSelected> mediaSelectedList, checkedList = new ArrayList<>();
    private int width;
    private ArrayList<String> imgUrls = new ArrayList<>();

    public PicPublishAdapter(Activity context,
                             List<MediaSelected> mediaSelectedList, int width) {
        this.context = context;
        this.mediaSelectedList = mediaSelectedList;
        this.width = width;
        imgUrls.clear();
        for (MediaSelected m : mediaSelectedList) {
            imgUrls.add(m.getMediaUrl());
        }
    }

    private OnItemClickListener mItemClickListener;

    /**
     * The tag must hold an Integer. Any other tag makes the cast throw, and a null tag throws on
     * unboxing.
     */
    @Override
    public void onClick(View v) {
        //注意这里使用getTag方法获取数据
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick((int) v.getTag(), v);
        }
    }

    public static interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Appends rather than replaces, into the same list object the constructor received, then
     * rebinds every row.
     */
    public void setData(List<MediaSelected> pics) {
        mediaSelectedList.addAll(pics);
        notifyDataSetChanged();
    }

    /**
     * Using the position as the view type gives each row its own type, so RecyclerView never hands
     * a holder made for one position to another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class VH extends RecyclerView.ViewHolder {
        public final ImageView imgPicSelected;

        public VH(View v) {
            super(v);
            imgPicSelected = (ImageView) v.findViewById(R.id.imgPicSelected);
        }
    }

    @Override
    public int getItemCount() {
        return mediaSelectedList.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_publish_pic, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        final MediaSelected mediaSelected = mediaSelectedList.get(position);
        GlideUtils.loadRoundCache(context, mediaSelected.getMediaUrl(),
                holder.imgPicSelected, 12, width, width);
        holder.imgPicSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //查看大图
                imgUrls.clear();
                for (MediaSelected m : mediaSelectedList) {
                    imgUrls.add(m.getMediaUrl());
                }
                // position is the bind-time position and serves as the pager's start index into
                // imgUrls.
                ImagePagerActivity.startImagePage(context, imgUrls, position,
                        holder.imgPicSelected);
            }
        });
    }

    public List<MediaSelected> getCheckedList() {
        return checkedList;
    }
}

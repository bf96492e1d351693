/*
 * Shows selected media as square thumbnails width pixels wide, with an optional delete button. A
 * thumbnail URL, when present, is loaded with rounded corners of radius 12; otherwise
 * VideoThumbLoader builds one from the media URL. Delete removes the entry from the list the
 * caller passed in, refreshes the rows and broadcasts REMOVE_VIDEO. Row taps report the tagged
 * position and the tapped view.
 */
package com.prilevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilevio.R;
import com.prilevio.models.MediaSelected;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.GlideUtils;
import com.prilevio.utils.VideoThumbLoader;

import java.util.List;

public class VideoSelectedAdapter extends RecyclerView.Adapter<VideoSelectedAdapter.VH> implements View.OnClickListener {
    private Context context;
    private List<MediaSelected> feelingVideoList;
    private int width;
    private boolean showDel;
    private VideoThumbLoader loader;

    public VideoSelectedAdapter(Context context, List<MediaSelected> feelingVideoList, int width, boolean showDel) {
        this.context = context;
        this.feelingVideoList = feelingVideoList;
        this.width = width;
        this.showDel = showDel;
        loader = new VideoThumbLoader();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as view type gives every position its own type, so a holder is only
        // reused for the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return feelingVideoList.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_selected, parent, false);
        v.setOnClickListener(this);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        MediaSelected feelingVideo = feelingVideoList.get(position);
        // A null or empty thumbnail URL falls back to loading a thumbnail from the media URL.
        if (!CommonUtils.isNullOrEmpty(feelingVideo.getThumbnail())) {
            GlideUtils.loadRoundCache(context, feelingVideo.getThumbnail(), holder.imgVidSelected, 12, width, width);
        } else {
            loader.showThumbByAsynctack(context, feelingVideo.getMediaUrl(), holder.imgVidSelected, width);
        }

        if (showDel) {
            holder.imgDel.setVisibility(View.VISIBLE);
            holder.imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The constructor keeps the caller's list object, so the caller sees this
                    // removal as well.
                    feelingVideoList.remove(position);
                    notifyItemRemoved(position);
                    // The full refresh rebinds every row, so each tag and each delete handler
                    // picks up its shifted position.
                    notifyDataSetChanged();
                    // The message body is empty; receivers only learn that a video was removed.
                    BroadcastCenter.sendBroadcastMsg(context, "", Constant.REMOVE_VIDEO);
                }
            });
        } else {
            holder.imgDel.setVisibility(View.GONE);
        }

        holder.itemView.setTag(position);
    }

    public static class VH extends RecyclerView.ViewHolder {
        public final ImageView imgVidSelected;
        public final ImageView imgDel;

        public VH(View v) {
            super(v);
            imgVidSelected = (ImageView) v.findViewById(R.id.imgVidSelected);
            imgDel = (ImageView) v.findViewById(R.id.imgDel);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The tapped view is passed along too, for callers that need it.
            mItemClickListener.onItemClick((Integer) v.getTag(), v);
        }
    }

}

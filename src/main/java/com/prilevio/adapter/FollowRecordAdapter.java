/*
 * Shows follow records in a RecyclerView, one row per record with name, a meet line, follow state,
 * sex icon and circular head image. The adapter keeps the caller's list by reference and reads it
 * on each bind, so list changes show only after a notify call. Two taps are handled apart: a tap
 * on the row root reaches the item listener through the position stored in the view tag, and a tap
 * on the follow area reaches the follow listener with the bind-time position.
 */
package com.prilevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilevio.R;
import com.prilevio.models.FollowRecord;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.GlideUtils;

import java.util.List;

public class FollowRecordAdapter extends RecyclerView.Adapter<FollowRecordAdapter.VH>
        implements View.OnClickListener {

    private Context context;
    private int followType;  //1广场，2萌宠帮

    private List<FollowRecord> followRecordList;

    /**
     * Caches the seven child views once per inflated row, so binds skip findViewById.
     */
    public static class VH extends RecyclerView.ViewHolder {
        public final TextView tvName;
        public final ImageView imgHead;
        public final TextView tvMeet;
        public final LinearLayout layoutFollow;
        public final ImageView imgFollow;
        public final TextView tvFollow;
        public final ImageView imgSex;

        public VH(View v) {
            super(v);

            tvName = (TextView) v.findViewById(R.id.tvName);
            imgHead = (ImageView) v.findViewById(R.id.imgHead);
            tvMeet = (TextView) v.findViewById(R.id.tvMeet);
            layoutFollow = (LinearLayout) v.findViewById(R.id.layoutFollow);
            imgFollow = (ImageView) v.findViewById(R.id.imgFollow);
            tvFollow = (TextView) v.findViewById(R.id.tvFollow);
            imgSex = (ImageView) v.findViewById(R.id.imgSex);
        }
    }

    private OnFollowClickListener mOnFollowClickListener;

    /**
     * Receives the position of a row whose follow area was tapped; the adapter only forwards the
     * index and changes no data itself.
     */
    public interface OnFollowClickListener {
        void onFollowClick(int position);
    }

    public void setOnFollowClickListener(OnFollowClickListener onFollowClickListener) {
        mOnFollowClickListener = onFollowClickListener;
    }

    public FollowRecordAdapter(Context context, List<FollowRecord> list, int type) {
        this.context = context;
        followRecordList = list;
        followType = type;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; an empty list shows no rows.
        return followRecordList.size();
    }

    @Override
    public FollowRecordAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_record, parent, false);
        // Every row root shares this adapter as its click listener; onClick finds the row from the
        // tag set at bind time.
        v.setOnClickListener(this);
        return new FollowRecordAdapter.VH(v);
    }

    @Override
    public void onBindViewHolder(final FollowRecordAdapter.VH holder, final int position) {
        FollowRecord followRecord = followRecordList.get(position);

        holder.tvName.setText(followRecord.getUserName());

        // The label comes from the record's own follow type: 1 picks the square text, any other
        // value the pet text, each followed by the follow time formatted without a time part.
        if (followRecord.getFollowType() == 1){
            //广场
            holder.tvMeet.setText(context.getResources().getString(R.string.square_meet) + ",  " + CommonUtils.str2dateNoTime(followRecord.getFollowTime()));
        }else{
            holder.tvMeet.setText(context.getResources().getString(R.string.pet_meet) + ",  " + CommonUtils.str2dateNoTime(followRecord.getFollowTime()));
        }

        // Mutual follow is checked first, so a record with both flags at 1 gets the mutual style;
        // isFollowed 1 gives the cancel style only when not mutual, and every other case the
        // follow style.
        if (followRecord.getIsMutualFollowed() == 1){
            //相互关注
            holder.tvFollow.setTextColor(context.getResources().getColor(R.color.gray_666));
            holder.imgFollow.setBackgroundResource(R.mipmap.ic_follow_each);
            holder.tvFollow.setText(context.getResources().getString(R.string.each_follow));
        }else if (followRecord.getIsFollowed() == 1){
            //已关注
            holder.tvFollow.setTextColor(context.getResources().getColor(R.color.red));
            holder.imgFollow.setBackgroundResource(R.mipmap.ic_cancel_follow);
            holder.tvFollow.setText(context.getResources().getString(R.string.cancel_follow));
        }else{
            //未关注
            holder.tvFollow.setTextColor(context.getResources().getColor(R.color.green));
            holder.imgFollow.setBackgroundResource(R.mipmap.ic_follow);
            holder.tvFollow.setText(context.getResources().getString(R.string.follow));
        }

        // Sex value 1 shows the boy icon; any other value, such as 0, shows the girl icon.
        holder.imgSex.setBackgroundResource(followRecord.getUserSex() == 1 ? R.mipmap.ic_boy : R.mipmap.ic_girl);

        // Each bind replaces the listener; it captures this bind's position, so the index passed
        // on is the one the row had when last bound.
        holder.layoutFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnFollowClickListener != null) {
                    mOnFollowClickListener.onFollowClick(position);
                }
            }
        });

        // A null or empty head image URL loads nothing and clears the reused row's head.
        if (!CommonUtils.isNullOrEmpty(followRecord.getHeadImg())){
            GlideUtils.loadCircleCache(context, followRecord.getHeadImg(), holder.imgHead);
        }else{
            Glide.with(context).clear(holder.imgHead);
        }

        // Rewritten on each bind because a recycled row may now show another position.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(final View v) {
        if (mItemClickListener != null) {
            // The cast unboxes the Integer position stored in the tag by onBindViewHolder.
            mItemClickListener.onItemClick((int) v.getTag());
        }
    }

    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}

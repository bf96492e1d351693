/*
 * Shows the user's editable tag list, capped at a maximum count given to the constructor. addData
 * appends a tag and redraws, or shows a toast once the cap is reached; tapping a tag's layout
 * broadcasts its name with REMOVE_MY_TAG, removes it from the list and animates its row out. The
 * list is the caller's own and getTagList returns it live, so other code sees each add and
 * removal.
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

import com.prilevio.R;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.Constant;
import com.prilevio.utils.ToastUtils;

import java.util.List;

public class HobbyAdapter extends RecyclerView.Adapter<HobbyAdapter.VH>
        implements View.OnClickListener {

    private Context context;

    /**
     * Cap on tags; 12 only until the constructor replaces it with maxNum.
     */
    private int maxTagNum = 12;

    private List<String> tagList;

    public List<String> getTagList() {
        return tagList;
    }

    /**
     * Replaces the list without a notify call, so rows change only after the caller notifies.
     */
    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public static class VH extends RecyclerView.ViewHolder {
        public final TextView tvHobby;
        public final LinearLayout layoutHobby;
        public final ImageView imgDel;

        public VH(View v) {
            super(v);
            tvHobby = (TextView) v.findViewById(R.id.tvHobby);
            layoutHobby = (LinearLayout) v.findViewById(R.id.layoutHobby);
            imgDel = (ImageView) v.findViewById(R.id.imgDel);
        }
    }

    @Override
    public void onClick(final View v) {
        if (mItemClickListener != null) {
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

    private OnChangeDataListener mChangeDataListener;

    public void setChangeDataListener(OnChangeDataListener changeDataListener) {
        this.mChangeDataListener = changeDataListener;
    }

    public interface OnChangeDataListener {
        void onChangeData(int position);
    }

    public void addData(String s) {
        // size <= max - 1 means size below the cap: with a cap of 12, 11 tags allow one more add
        // and 12 tags give the toast.
        if (tagList.size() <= maxTagNum - 1) {
            tagList.add(s);
            notifyDataSetChanged();
        } else {
            ToastUtils.showShort(context, "标签不可以超过" + maxTagNum + "个哦！");
        }
    }

    public HobbyAdapter(Context context, List<String> list, int maxNum) {
        this.context = context;
        tagList = list;

        maxTagNum = maxNum;
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    @Override
    public HobbyAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hobby, parent, false);
        v.setOnClickListener(this);
        return new HobbyAdapter.VH(v);
    }

    @Override
    public void onBindViewHolder(final HobbyAdapter.VH holder, final int position) {
        final String name = tagList.get(position);

        holder.tvHobby.setText(name);
        holder.layoutHobby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tag already being removed (a second tap while it leaves) has no position.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                BroadcastCenter.sendBroadcastMsg(context, name, Constant.REMOVE_MY_TAG);

                // The current adapter position is used, not the bind-time one, which goes stale
                // after earlier rows are removed: once index 0 is removed, the tag bound at 2 sits
                // at 1. Read before the notify, getAdapterPosition still names the slot just
                // removed.
                tagList.remove(holder.getAdapterPosition());
                // notify data changed
                notifyItemRemoved(holder.getAdapterPosition());
            }
        });

        // Row root taps reach onClick through this tag, which keeps the bind-time position.
        holder.itemView.setTag(position);
    }
}

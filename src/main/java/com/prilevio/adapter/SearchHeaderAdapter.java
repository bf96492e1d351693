package com.prilevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevio.R;
import com.prilevio.models.User;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.GlideUtils;

import java.util.List;

/**
 * Grid of users found by a chat search: head and name; a tap reports the user's position.
 */
public class SearchHeaderAdapter extends RecyclerView.Adapter<SearchHeaderAdapter.VH> implements View.OnClickListener {
    private List<User> userList;
    private Context context;

    public SearchHeaderAdapter(Context context, List<User> userList) {
        this.context = context;
        this.userList = userList;
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_header, parent, false);
        v.setOnClickListener(this);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        User user = userList.get(position);
        holder.tvName.setText(user.getUserName());
        if (!CommonUtils.isNullOrEmpty(user.getHeadImg())) {
            GlideUtils.loadCircleCache(context, user.getHeadImg(), holder.imgHead);
        }
        holder.itemView.setTag(position);
    }

    public static class VH extends RecyclerView.ViewHolder {
        public final ImageView imgHead;
        public final TextView tvName;

        public VH(View v) {
            super(v);
            imgHead = (ImageView) v.findViewById(R.id.imgHead);
            tvName = (TextView) v.findViewById(R.id.tvName);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick((Integer) v.getTag());
        }
    }
}

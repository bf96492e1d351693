/*
 * Shows a read-only list of tag names in a RecyclerView, one text row per string. The caller's
 * list is kept by reference and can be swapped with setTagList; a tap on a row root reaches
 * onClick, which forwards the position saved in the view tag to the item listener.
 */
package com.prilevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevio.R;

import java.util.List;

public class MyHobbyAdapter extends RecyclerView.Adapter<MyHobbyAdapter.VH>
        implements View.OnClickListener {

    private Context context;

    private List<String> tagList;

    public List<String> getTagList() {
        return tagList;
    }

    /**
     * Swapping the list does not notify; rows show the new list after the caller's next notify
     * call.
     */
    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public static class VH extends RecyclerView.ViewHolder {
        public final TextView tvHobby;
        public final LinearLayout layoutHobby;

        public VH(View v) {
            super(v);
            tvHobby = (TextView) v.findViewById(R.id.tvHobby);
            layoutHobby = (LinearLayout) v.findViewById(R.id.layoutHobby);
        }
    }

    @Override
    public void onClick(final View v) {
        if (mItemClickListener != null) {
            // The cast unboxes the Integer position stored by onBindViewHolder.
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

    public MyHobbyAdapter(Context context, List<String> list) {
        this.context = context;
        tagList = list;
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    @Override
    public MyHobbyAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_hobby, parent, false);
        // All rows share this adapter as click listener, so one onClick serves every row by
        // reading its tag.
        v.setOnClickListener(this);
        return new MyHobbyAdapter.VH(v);
    }

    @Override
    public void onBindViewHolder(final MyHobbyAdapter.VH holder, final int position) {
        final String name = tagList.get(position);

        holder.tvHobby.setText(name);

        // The tag is rewritten on each bind because a recycled row may now show a different
        // position.
        holder.itemView.setTag(position);
    }
}

package com.prilevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevio.R;

import java.util.List;

/**
 * Chosen topics shown as removable tags; a tap reports the tag's position.
 */
public class TopicChosenAdapter extends RecyclerView.Adapter<TopicChosenAdapter.VH> implements View.OnClickListener {
    private List<String> chosenTopics;

    public TopicChosenAdapter(Context context, List<String> chosenTopics) {
        this.chosenTopics = chosenTopics;
    }

    @Override
    public int getItemCount() {
        return chosenTopics.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_chosen, parent, false);
        v.setOnClickListener(this);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.tvTopic.setText("#" + chosenTopics.get(position));
        holder.itemView.setTag(position);
    }

    public static class VH extends RecyclerView.ViewHolder {
        public final TextView tvTopic;

        public VH(View v) {
            super(v);
            tvTopic = (TextView) v.findViewById(R.id.tvTopic);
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

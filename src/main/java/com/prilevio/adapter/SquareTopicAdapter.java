/*
 * Shows topics as rows prefixed with "#" and reports row taps by list position. Each new row view
 * uses this adapter as its click listener. Binding stores the row's position in the view tag, and
 * onClick reads that tag back.
 */
package com.prilevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevio.R;
import com.prilevio.models.Topic;

import java.util.List;

public class SquareTopicAdapter extends RecyclerView.Adapter<SquareTopicAdapter.VH> implements View.OnClickListener {
    private List<Topic> topicList;
    private Context context;

    public SquareTopicAdapter(Context context, List<Topic> topicList) {
        this.context = context;
        this.topicList = topicList;
    }

    @Override
    public int getItemCount() {
        // Assumes a non-null list; a null list throws here.
        return topicList.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square_topic, parent, false);
        v.setOnClickListener(this);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Topic topic = topicList.get(position);
        holder.tvTopic.setText("#" + topic.getTopic());
        // The tag is rewritten on every bind because holders are reused for other positions;
        // onClick casts it back to Integer.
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
        // Taps before a listener is set are ignored.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick((Integer) v.getTag());
        }
    }
}

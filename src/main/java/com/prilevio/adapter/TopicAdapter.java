package com.prilevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilevio.R;
import com.prilevio.models.Topic;

import java.util.List;

/**
 * ListView adapter for topic search results; row clicks are handled by the ListView's own
 * item click listener.
 */
public class TopicAdapter extends BaseAdapter {
    private List<Topic> topicList;
    private LayoutInflater mInflater;

    public TopicAdapter(Context context, List<Topic> topicList) {
        this.mInflater = LayoutInflater.from(context);
        this.topicList = topicList;
    }

    @Override
    public int getCount() {
        return topicList.size();
    }

    @Override
    public Object getItem(int position) {
        return topicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_topic, parent, false);
        }
        TextView tvTopic = convertView.findViewById(R.id.tvTopic);
        tvTopic.setText("#" + topicList.get(position).getTopic());
        return convertView;
    }
}

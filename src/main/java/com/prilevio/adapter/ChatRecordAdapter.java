/*
 * Lists chat records in a ListView, one ChatListItem per row, using the item_follow_record layout.
 * Each row shows the sender's avatar, the sender's name and the item's content. Views are cached
 * in a ViewHolder kept in the row's tag, so a recycled row is rebound without new lookups.
 */
package com.prilevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilevio.R;
import com.prilevio.models.ChatListItem;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.GlideUtils;

import java.util.List;

public class ChatRecordAdapter extends BaseAdapter {

    /**
     * Kept by reference. Changes made by the caller appear only after the ListView is told the
     * data changed.
     */
    private List<ChatListItem> chatListItemList;

    private Context context;

    private LayoutInflater mInflater;

    public ChatRecordAdapter(Context context, List<ChatListItem> chatListItemList) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.chatListItemList = chatListItemList;
    }

    @Override
    public int getCount() {
        return chatListItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatListItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final ChatListItem chatListItem = chatListItemList.get(position);
        // A row is inflated only when there is no recycled view. A recycled view already carries
        // its ViewHolder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_follow_record, parent, false);
            holder = new ViewHolder();
            holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvMeet = (TextView) convertView.findViewById(R.id.tvMeet);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The message content goes into tvMeet, and the sender's name goes into tvName.
        holder.tvMeet.setText(chatListItem.getContent());
        holder.tvName.setText(chatListItem.getFromName());
        // A null or empty head URL loads nothing and clears the reused row's avatar.
        if (!CommonUtils.isNullOrEmpty(chatListItem.getFromHead())) {
            GlideUtils.loadCircleCache(context, chatListItem.getFromHead(), holder.imgHead);
        } else {
            Glide.with(context).clear(holder.imgHead);
        }
        return convertView;
    }

    /**
     * Cached row views, reached later through convertView.getTag().
     */
    private class ViewHolder {
        TextView tvName;
        TextView tvMeet;
        ImageView imgHead;
    }
}

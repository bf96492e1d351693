/*
 * Backs a ListView that shows a question-and-answer chat, one row per map in the list. Each map's
 * "question" entry fills the incoming bubble, and its "answer" entry fills the outgoing bubble of
 * the same row. Rows use item_pet_chat, and their views are cached in a ViewHolder stored in the
 * row's tag.
 */
package com.prilevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.prilevio.R;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;
import java.util.Map;

public class ChatPetAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private List<Map<String, String>> chatList;

    public ChatPetAdapter(Context context, List<Map<String, String>> chatList) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.chatList = chatList;
    }


    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final Map<String, String> chatMap = chatList.get(position);
        // A new row is inflated only when no recycled view is given. Otherwise the holder stored
        // in the tag is reused, which saves repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_pet_chat, parent, false);
            holder = new ViewHolder();
            holder.llFrom = (LinearLayout) convertView.findViewById(R.id.llFrom);
            holder.llTo = (LinearLayout) convertView.findViewById(R.id.llTo);
            holder.tvFromContent = (EmojiconTextView) convertView.findViewById(R.id.tvFromContent);
            holder.tvToContent = (EmojiconTextView) convertView.findViewById(R.id.tvToContent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing key makes Map.get return null, which leaves that bubble's text empty.
        holder.tvFromContent.setText(chatMap.get("question"));
        holder.tvToContent.setText(chatMap.get("answer"));
        return convertView;
    }


    /**
     * Cached views for one row. It is tied to the row through setTag and getTag.
     */
    private class ViewHolder {
        LinearLayout llFrom,llTo;
        EmojiconTextView tvFromContent;
        EmojiconTextView tvToContent;
    }
}

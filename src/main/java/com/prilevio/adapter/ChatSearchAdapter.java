/*
 * Shows chat search results in a ListView, one ChatListItem per row. The first occurrence of the
 * search word in each message is coloured. The word is fixed when the adapter is built, so a new
 * search needs a new adapter. Each row also shows the sender's name and a round avatar, with views
 * cached in a tagged ViewHolder.
 */
package com.prilevio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

public class ChatSearchAdapter extends BaseAdapter {

    private List<ChatListItem> chatListItemList;

    private Context context;

    private LayoutInflater mInflater;

    /**
     * The search word to colour. It must be non-null, since indexOf and length() are called on it.
     * An empty word matches at 0 and gives a zero-length span, so nothing is coloured.
     */
    private String wd;

    public ChatSearchAdapter(Context context, List<ChatListItem> chatListItemList,String wd) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.chatListItemList = chatListItemList;
        this.wd = wd;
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
        // A row is inflated only when there is no recycled view. Otherwise the cached holder is
        // taken from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_search_content, parent, false);
            holder = new ViewHolder();
            holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvChat = (TextView) convertView.findViewById(R.id.tvChat);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String content = chatListItem.getContent();
        // Only the first occurrence is coloured. For content "my cat" and wd "cat", start is 3 and
        // the span covers 3..6. Content is expected to be non-null. A match the search found in
        // other letter case (or through a LIKE wildcard) is shown uncoloured.
        int start = content.indexOf(wd);
        // A new SpannableString is built on each bind. This means a recycled row never keeps the
        // span from an earlier row.
        SpannableString stringSpan = new SpannableString(content);
        // The colour string is parsed again on every bind. Color.parseColor accepts the #RRGGBB
        // form used here.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#5dd7c9"));
        if (start >= 0)
            stringSpan.setSpan(colorSpan, start, start+wd.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The whole message content is shown, with only the matched part coloured.
        holder.tvChat.setText(stringSpan);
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
        TextView tvChat;
        ImageView imgHead;
    }
}

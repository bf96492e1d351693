/*
 * Shows the chat-session list in a RecyclerView, one row per ChatListItem, and wires each row's
 * buttons. Every bind reads two values from the local CustomMethod store: the saved remark for the
 * sender and the unread count. Tapping the row opens ChatActivity. The delete button removes the
 * session from the store and from the adapter's list. The pin button only toggles the stored flag
 * and sends a REFRESH_CHAT broadcast, so pinned rows change only after the list is reloaded, for
 * example through setAllData.
 */
package com.prilevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilevio.R;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.models.ChatListItem;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.GlideUtils;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.greenDao.CustomMethod;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.VH> {

    /**
     * Kept by reference, not copied. The delete button and setAllData change this same list
     * object, so the caller's list changes with them.
     */
    private List<ChatListItem> chatListItemList;

    private Context context;

    public ChatListAdapter(Context context, List<ChatListItem> chatListItemList) {
        this.context = context;
        this.chatListItemList = chatListItemList;
    }

    @Override
    public int getItemCount() {
        return chatListItemList.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_list, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        final ChatListItem chatListItem = chatListItemList.get(position);
        // Both lookups run on every bind. The remark is keyed by the sender id alone, and the
        // unread count by the sender and receiver pair.
        final String remark = CustomMethod.queryRemarkById(chatListItem.getFromId());
        int chatCount = CustomMethod.getUnreadMsgCount(chatListItem.getFromId(), chatListItem.getToId());
        if (chatCount > 0) {
            holder.tvUnread.setVisibility(View.VISIBLE);
            // The badge is capped: 98 shows "98", while 99 and above show "99+". A count of zero
            // or less hides the badge.
            if (chatCount >= 99) {
                holder.tvUnread.setText("99+");
            } else {
                holder.tvUnread.setText(String.valueOf(chatCount));
            }
        } else {
            holder.tvUnread.setVisibility(View.GONE);
        }
        // The avatar is only requested when the head URL is non-null and non-empty; otherwise
        // the reused row's avatar is cleared.
        if (!CommonUtils.isNullOrEmpty(chatListItem.getFromHead())) {
            GlideUtils.loadCircleCache(context, chatListItem.getFromHead(), holder.imgHead);
        } else {
            Glide.with(context).clear(holder.imgHead);
        }
        // A saved remark takes priority over the sender's name. A null or empty remark falls back
        // to getFromName().
        if (CommonUtils.isNullOrEmpty(remark)) {
            holder.tvName.setText(chatListItem.getFromName());
        } else {
            holder.tvName.setText(remark);
        }
        // Only a value of 1 shows the boy icon; any other value, including 0, shows the girl icon.
        holder.imgSex.setBackgroundResource((chatListItem.getUserSex() == 1) ? R.mipmap.ic_boy : R.mipmap.ic_girl);
        holder.tvChat.setText(chatListItem.getContent());
        holder.tvDate.setText(CommonUtils.timeTostr(chatListItem.getTime()));
        // Every view is set in both branches, because a recycled row may carry the other state. A
        // pinned row gets the unpin label, a grey background and the visible tvTop marker.
        if (chatListItem.getIsTop() == 1) {
            holder.btnTop.setText("取消置顶");
            holder.layoutMain.setBackgroundColor(context.getResources().getColor(R.color.gray_f6));
            holder.tvTop.setVisibility(View.VISIBLE);
        } else {
            holder.btnTop.setText("置顶");
            holder.layoutMain.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.tvTop.setVisibility(View.GONE);
        }
        holder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order of steps: delete the stored messages, update the unread records, delete
                // the list entry, and only then remove the row from the in-memory list. An
                // exception at any step is printed and swallowed, and the later steps are skipped.
                try {
                    CustomMethod.deleteChatInfo(chatListItem.getFromId(), chatListItem.getToId());
                    CustomMethod.updateUnreadMsg(chatListItem.getFromId(), chatListItem.getToId());
                    CustomMethod.deleteChatListItem(chatListItem);
                    chatListItemList.remove(position);
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                    // Tells other screens to recount unread messages, since the deleted session's
                    // unread count no longer exists.
                    BroadcastCenter.sendBroadcastMsg(context, "", Constant.REFRESH_UNREAD);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The remark is passed on as it stands, so it may be null or empty. The JID is
                // derived from the sender id through CommonUtils.getJid.
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("sessionId", chatListItem.getSessionId());
                intent.putExtra("remark", remark);
                intent.putExtra("userName", chatListItem.getFromName());
                intent.putExtra("userId", chatListItem.getFromId());
                intent.putExtra("userJid", CommonUtils.getJid(chatListItem.getFromId()));
                intent.putExtra("userHead", chatListItem.getFromHead());
                context.startActivity(intent);
            }
        });
        holder.btnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setTop reports success as a boolean. The row itself is not rebound here; the
                // REFRESH_CHAT broadcast is what leads to a reload.
                if (CustomMethod.setTop(chatListItem.getId())) {
                    BroadcastCenter.sendBroadcastMsg(context, "", Constant.REFRESH_CHAT);
                    if (chatListItem.getIsTop() == 0) {
                        ToastUtils.showShort(context, context.getResources().getString(R.string.cancel_top_success));
                    } else {
                        ToastUtils.showShort(context, context.getResources().getString(R.string.set_top_success));
                    }
                } else {
                    if (chatListItem.getIsTop() == 0) {
                        ToastUtils.showShort(context, context.getResources().getString(R.string.set_top_failure));
                    } else {
                        ToastUtils.showShort(context, context.getResources().getString(R.string.cancel_top_success));
                    }
                }
            }
        });
        holder.itemView.setTag(position);
    }

    /**
     * Holds the row's views, looked up once when the holder is created. The casts require
     * item_chat_list to declare each id with the view type used here.
     */
    public static class VH extends RecyclerView.ViewHolder {
        public final TextView tvTop, tvName, tvDate, tvUnread;
        public final EmojiconTextView tvChat;
        public final Button btnDel, btnTop;
        public final RelativeLayout layoutMain;
        public final ImageView imgHead, imgSex;

        public VH(View v) {
            super(v);
            tvTop = (TextView) v.findViewById(R.id.tvTop);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvChat = (EmojiconTextView) v.findViewById(R.id.tvChat);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            btnDel = (Button) v.findViewById(R.id.btnDel);
            btnTop = (Button) v.findViewById(R.id.btnTop);
            layoutMain = (RelativeLayout) v.findViewById(R.id.layoutMain);
            tvUnread = (TextView) v.findViewById(R.id.tvUnread);
            imgHead = (ImageView) v.findViewById(R.id.imgHead);
            imgSex = (ImageView) v.findViewById(R.id.imgSex);
        }
    }

    /**
     * The list is cleared and refilled in place, so the adapter and the caller keep sharing one
     * object. msg must be a different list object, or clear() would empty it before addAll copies
     * from it.
     */
    public void setAllData(List<ChatListItem> msg) {
        this.chatListItemList.clear();
        this.chatListItemList.addAll(msg);
        notifyDataSetChanged();
    }

}

/*
 * Binds a list of chat messages to a RecyclerView with three row layouts: text or voice bubbles,
 * picture bubbles, and a pet-chat header. Each message's numeric type picks the layout, and its
 * "from" or "to" side picks which half of the row is shown. Voice rows share one pair of
 * animation-view fields, so starting any playback first resets whichever bubble was animating.
 * Remote voice files are downloaded on first tap, stored on the message and in the local database,
 * then played on the main thread through the handler. Long-pressing a text bubble opens a single
 * shared text popup.
 */
package com.prilevio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jchou.imagereview.ui.ImagePagerActivity;
import com.prilevio.R;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.models.ChatMsg;
import com.prilevio.models.User;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.GlideUtils;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.SPUtils;
import com.prilevio.utils.UIUtils;
import com.prilevio.utils.greenDao.CustomMethod;
import com.prilevio.utils.recordUtils.MediaManager;
import com.prilevio.widget.PopupTxtProcessWindow;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The adapter is also the click listener of every normal row, and forwards taps with the row's tag
 * as the position.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Activity context;
    private List<ChatMsg> chatMsgList;
    /**
     * These start as empty lists, so a header row bound after the three-argument constructor still
     * gets a list to show.
     */
    private List<Map<String, String>> petTalkData = new ArrayList<>();
    private List<String> petImages = new ArrayList<>();
    private String fromHead;
    private SPUtils spUtils;
    /**
     * Read once at construction, so a later change to the stored user shows only in a new adapter.
     */
    private User myUser;
    private OnItemClickListener mItemClickListener;
    /**
     * Replaced on each picture tap with a one-element list holding that picture's URL.
     */
    private ArrayList<String> imgUrls;
    private Bundle bundle;
    private View mFromAnimView;//播放动画的控件
    /**
     * Together with mFromAnimView, this holds at most one animating voice bubble per side; both
     * are cleared before any new playback starts.
     */
    private View mToAnimView;
    /**
     * Kept so that the next long press can dismiss an open popup before showing a new one.
     */
    private PopupTxtProcessWindow popupTxtProcessWindow;
    // Runs the play request of a finished voice download on the main thread.
    private final Handler handler = new Handler();
    /**
     * Controls where date stamps are checked, in onBindViewHolder: lists longer than this compare
     * each message with the one after it, and shorter lists compare it with the one before.
     */
    private int reverseCount = 5;

    /**
     * The pet lists keep their empty defaults here.
     */
    public ChatAdapter(Activity context, List<ChatMsg> chatMsgList, String fromHead) {
        this.context = context;
        this.chatMsgList = chatMsgList;
        spUtils = new SPUtils(context, Constant.SP_FILE_NAME);
        myUser = spUtils.getMyUserInfo();
        this.fromHead = fromHead;
    }

    /*
    * 宠物聊天数据源
    * */
    public ChatAdapter(Activity context, List<ChatMsg> chatMsgList, List<Map<String, String>> petTalkData, List<String> petImages, String fromHead) {
        // The lists passed in are stored as they are, so later changes by the caller show on the
        // next rebind.
        this.petTalkData = petTalkData;
        this.context = context;
        this.petImages = petImages;
        this.chatMsgList = chatMsgList;
        spUtils = new SPUtils(context, Constant.SP_FILE_NAME);
        myUser = spUtils.getMyUserInfo();
        this.fromHead = fromHead;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Only normal rows get this listener, and the tag it reads is the position set at the end of
     * onBindViewHolder.
     */
    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick((int) v.getTag(), v);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public List<ChatMsg> getData() {
        return chatMsgList;
    }

    /**
     * Appends to the list that was passed in, which the caller may share, and then redraws every
     * row instead of only the new one.
     */
    public void setData(ChatMsg chatMsg) {
        chatMsgList.add(chatMsg);
        notifyDataSetChanged();
    }

    public void setPetTalkData(List<Map<String, String>> petTalkData, List<String> petImages) {
        this.petTalkData = petTalkData;
        this.petImages = petImages;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference itself, so getData and getChatMsgList return this new list
     * afterwards.
     */
    public void setAllData(List<ChatMsg> chatMsg) {
        chatMsgList = chatMsg;
        notifyDataSetChanged();
    }

    public List<ChatMsg> getChatMsgList() {
        return chatMsgList;
    }

    /**
     * Returns a fresh, empty ChatMsg instead of null when there are no messages, so callers can
     * read fields without checking.
     */
    public ChatMsg getLastChatMsg() {
        return (chatMsgList != null && chatMsgList.size() > 0) ? chatMsgList.get(chatMsgList.size() - 1) : new ChatMsg();
    }

    public enum ITEM_TYPE {
        ITEM_TYPE_NORMAL,
        ITEM_TYPE_PIC,
        ITEM_TYPE_HEADER
    }

    @Override
    public int getItemCount() {
        return chatMsgList.size();
    }

    /**
     * Type 2 maps to the picture layout and type 0 to the header. Every other type, including 1
     * for text and 3 for voice, uses the normal layout.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMsg chatMsg = chatMsgList.get(position);
        if (chatMsg.getType() == 2) {
            return ITEM_TYPE.ITEM_TYPE_PIC.ordinal();
        } else if (chatMsg.getType() == 0) {
            return ITEM_TYPE.ITEM_TYPE_HEADER.ordinal();
        } else {
            return ITEM_TYPE.ITEM_TYPE_NORMAL.ordinal();
        }
    }

    /**
     * The view type is the ordinal that getItemViewType returned, so any value that is not normal
     * or picture falls through to the header layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_TYPE.ITEM_TYPE_NORMAL.ordinal()) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat, parent, false);
            // Only normal rows forward whole-row taps to mItemClickListener. Picture and header
            // rows handle their own clicks or none.
            v.setOnClickListener(this);
            holder = new NormalViewHolder(v);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_PIC.ordinal()) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_pic, parent, false);
            holder = new PicViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_header_chat, parent, false);
            holder = new HeaderViewHolder(v);
        }
        return holder;
    }


    /**
     * Each call resets the visibility of every part the row might have shown before, because
     * holders are recycled between messages of both sides and types.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ChatMsg chatMsg = chatMsgList.get(position);
        ChatMsg compareChatMsg = null;
        int firstPosition;
        // For example, with 8 messages firstPosition is 7 and the message at 3 is compared with 4.
        // With 4 messages firstPosition is 0 and the message at 3 is compared with 2.
        if (chatMsgList.size() > reverseCount) {
            firstPosition = getItemCount() - 1;
            if (position < getItemCount() - 1)
                compareChatMsg = chatMsgList.get(position + 1);
        } else {
            firstPosition = 0;
            if (position > 0)
                compareChatMsg = chatMsgList.get(position - 1);
        }
        if (holder instanceof NormalViewHolder) {
            if (chatMsg.getMyself().equals("from")) {
                // A stamp is always shown on firstPosition. Any other row gets one only when
                // CommonUtils.showDate returns true for the neighbour's date and this message's
                // date.
                if (position == (firstPosition) || (compareChatMsg != null && CommonUtils.showDate(compareChatMsg.getDate(), chatMsg.getDate()))) {
                    ((NormalViewHolder) holder).tvFromChatDate.setVisibility(View.VISIBLE);
                    ((NormalViewHolder) holder).tvToChatDate.setVisibility(View.GONE);
                    ((NormalViewHolder) holder).tvFromChatDate.setText(CommonUtils.str2dateNoSecods(chatMsg.getDate()));
                } else {
                    ((NormalViewHolder) holder).tvFromChatDate.setVisibility(View.GONE);
                    ((NormalViewHolder) holder).tvToChatDate.setVisibility(View.GONE);
                }
                ((NormalViewHolder) holder).llFrom.setVisibility(View.VISIBLE);
                ((NormalViewHolder) holder).llTo.setVisibility(View.GONE);
                ((NormalViewHolder) holder).imgFromHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, MainPageActivity.class);
                        intent.putExtra("otherId", chatMsg.getFromId());
                        context.startActivity(intent);
                    }
                });
                // With no adapter-wide head image, the message's own head is used. Otherwise, pet
                // messages still use their own head and all others use fromHead.
                if (CommonUtils.isNullOrEmpty(fromHead)) {
                    GlideUtils.loadCircleCache(context, chatMsg.getFromHead(), ((NormalViewHolder) holder).imgFromHead);
                } else {
                    if (chatMsg.getIsPet()) {
                        GlideUtils.loadCircleCache(context, chatMsg.getFromHead(), ((NormalViewHolder) holder).imgFromHead);
                    } else {
                        GlideUtils.loadCircleCache(context, fromHead, ((NormalViewHolder) holder).imgFromHead);
                    }
                }

                // Case 1 shows text and case 3 shows a voice bubble. Other types change neither
                // part.
                switch (chatMsg.getType()) {
                    case 1:
                        ((NormalViewHolder) holder).layoutFromVoice.setVisibility(View.GONE);
                        ((NormalViewHolder) holder).tvFromContent.setVisibility(View.VISIBLE);
                        ((NormalViewHolder) holder).tvFromContent.setText(chatMsg.getContent());
                        ((NormalViewHolder) holder).tvFromContent.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                // The text is read back from the view, so an empty bubble gives
                                // false and the long press is not consumed.
                                String txt = ((NormalViewHolder) holder).tvFromContent.getText().toString();
                                if (!CommonUtils.isNullOrEmpty(txt)) {
                                    // Only one popup stays open: an earlier one is dismissed
                                    // before showTxtWindow replaces the field.
                                    if (popupTxtProcessWindow != null) popupTxtProcessWindow.dismiss();
                                    showTxtWindow(((NormalViewHolder) holder).tvFromContent, txt, 0, 2, UIUtils.dip2px(context, 5));
                                    return true;
                                }
                                return false;
                            }
                        });
                        break;
                    case 3:
                        // The duration is rounded up, so 2.3 seconds shows as 3' and 0.1 seconds
                        // as 1'.
                        int seconds = (int) Math.ceil(chatMsg.getSeconds());
                        ((NormalViewHolder) holder).layoutFromVoice.setVisibility(View.VISIBLE);
                        ((NormalViewHolder) holder).tvFromContent.setVisibility(View.GONE);
                        ((NormalViewHolder) holder).tvFromSeconds.setText(seconds + "\'");
                        ((NormalViewHolder) holder).layoutFromVoice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A content path that already contains the store directory counts
                                // as a downloaded local file and plays at once. Any other content
                                // is taken as a server-relative path.
                                if (chatMsg.getContent().contains(Constant.STORE_PATH)) {
                                    processFromVoice(holder.itemView, chatMsg);
                                } else {
                                    // The old server path is kept so that the database row holding
                                    // it can be found after the download.
                                    final String path = chatMsg.getContent();
                                    // Each download gets a unique name from the current date and a
                                    // UUID, so repeated downloads never overwrite one another.
                                    OkHttpUtils.download(Constant.BASE_URL + chatMsg.getContent(), Environment.getExternalStorageDirectory() + "/" + Constant.STORE_PATH,
                                            "voice_" + CommonUtils.date2Str(new Date()) + "_" + CommonUtils.getUuid() + ".amr", new OkHttpUtils.OnDownloadListener() {
                                                @Override
                                                public void onDownloadSuccess(File file) {
                                                    // After this update the content contains the store
                                                    // path, so later taps on this message skip the
                                                    // download.
                                                    chatMsg.setContent(file.getPath());
                                                    CustomMethod.updateChatMsgAudiPath(path, file.getPath());
                                                    // Played in the row that was tapped, on the main thread.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            processFromVoice(holder.itemView, chatMsg);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onDownloading(int progress) {
                                                }

                                                @Override
                                                public void onDownloadFailed(Exception e) {
                                                    e.printStackTrace();
                                                }
                                            });
                                }
                            }
                        });
                        break;
                }
            } else if (chatMsg.getMyself().equals("to")) {
                if (position == (firstPosition) || compareChatMsg != null && CommonUtils.showDate(compareChatMsg.getDate(), chatMsg.getDate())) {
                    ((NormalViewHolder) holder).tvToChatDate.setVisibility(View.VISIBLE);
                    ((NormalViewHolder) holder).tvFromChatDate.setVisibility(View.GONE);
                    ((NormalViewHolder) holder).tvToChatDate.setText(CommonUtils.str2dateNoSecods(chatMsg.getDate()));
                } else {
                    ((NormalViewHolder) holder).tvFromChatDate.setVisibility(View.GONE);
                    ((NormalViewHolder) holder).tvToChatDate.setVisibility(View.GONE);
                }

                ((NormalViewHolder) holder).llFrom.setVisibility(View.GONE);
                ((NormalViewHolder) holder).llTo.setVisibility(View.VISIBLE);
                // When the stored user has a head image, pet messages still show their own toHead
                // and all others show the user's head. Otherwise every message shows its toHead.
                if (myUser != null && !CommonUtils.isNullOrEmpty(myUser.getHeadImg())) {
                    if (chatMsg.getIsPet()) {
                        GlideUtils.loadCircleCache(context, chatMsg.getToHead(), ((NormalViewHolder) holder).imgToHead);
                    } else {
                        GlideUtils.loadCircleCache(context, myUser.getHeadImg(), ((NormalViewHolder) holder).imgToHead);
                    }
                } else {
                    GlideUtils.loadCircleCache(context, chatMsg.getToHead(), ((NormalViewHolder) holder).imgToHead);
                }

                switch (chatMsg.getType()) {
                    case 1:
                        ((NormalViewHolder) holder).layoutToVoice.setVisibility(View.GONE);
                        ((NormalViewHolder) holder).tvToContent.setVisibility(View.VISIBLE);
                        ((NormalViewHolder) holder).tvToContent.setText(chatMsg.getContent());
                        ((NormalViewHolder) holder).tvToContent.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                String txt = ((NormalViewHolder) holder).tvToContent.getText().toString();
                                if (!CommonUtils.isNullOrEmpty(txt)) {
                                    if (popupTxtProcessWindow != null)
                                        popupTxtProcessWindow.dismiss();
                                    showTxtWindow(((NormalViewHolder) holder).tvToContent, txt, 0, 1, UIUtils.dip2px(context, -5));
                                    return true;
                                }
                                return false;
                            }
                        });
                        break;
                    case 3:
                        int seconds = (int) Math.ceil(chatMsg.getSeconds());
                        ((NormalViewHolder) holder).layoutToVoice.setVisibility(View.VISIBLE);
                        ((NormalViewHolder) holder).tvToContent.setVisibility(View.GONE);
                        ((NormalViewHolder) holder).tvToSeconds.setText(seconds + "\'");
                        ((NormalViewHolder) holder).layoutToVoice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Outgoing voice content is played as it stands, with no download
                                // step.
                                processToVoice(holder.itemView, chatMsg);
                            }
                        });
                        break;
                }
            }
        } else if (holder instanceof PicViewHolder) {
            // Picture rows rely on the message's own showDate flag and print the raw date string,
            // unlike normal rows, which compare with a neighbour and format the date.
            if (chatMsg.getShowDate())
                ((PicViewHolder) holder).tvChatDate.setText(chatMsg.getDate());
            else
                ((PicViewHolder) holder).tvChatDate.setText("");
            if (chatMsg.getMyself().equals("from")) {
                ((PicViewHolder) holder).llFrom.setVisibility(View.VISIBLE);
                ((PicViewHolder) holder).llTo.setVisibility(View.GONE);
                if (!CommonUtils.isNullOrEmpty(fromHead))
                    GlideUtils.loadCircleCache(context, fromHead, ((PicViewHolder) holder).imgFromHead);
                else
                    GlideUtils.loadCircleCache(context, chatMsg.getFromHead(), ((PicViewHolder) holder).imgFromHead);
                if (chatMsg.getType() == 2) {
                    // Incoming picture content is prefixed with BASE_URL, and both preview and
                    // viewer use that full URL.
                    GlideUtils.loadRoundCache(context, Constant.BASE_URL + chatMsg.getContent(), ((PicViewHolder) holder).imgFromPic, 18, 300, 300);
                    ((PicViewHolder) holder).imgFromPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            imgUrls = new ArrayList<>();
                            imgUrls.add(Constant.BASE_URL + chatMsg.getContent());
                            ImagePagerActivity.startImagePage(context, imgUrls, 0, ((PicViewHolder) holder).imgFromPic);
                        }
                    });
                }
            } else if (chatMsg.getMyself().equals("to")) {
                ((PicViewHolder) holder).llFrom.setVisibility(View.GONE);
                ((PicViewHolder) holder).llTo.setVisibility(View.VISIBLE);
                if (myUser != null && !CommonUtils.isNullOrEmpty(myUser.getHeadImg()))
                    GlideUtils.loadCircleCache(context, myUser.getHeadImg(), ((PicViewHolder) holder).imgToHead);
                else
                    // A whole URL, as every head image.
                    Glide.with(context).load(chatMsg.getToHead()).into(((PicViewHolder) holder).imgToHead);
                if (chatMsg.getType() == 2) {
                    // Outgoing picture content is loaded as it stands, with no BASE_URL prefix,
                    // for the preview as well as the viewer.
                    GlideUtils.loadRoundCache(context, chatMsg.getContent(), ((PicViewHolder) holder).imgToPic, 18, 300, 300);
                }
                ((PicViewHolder) holder).imgToPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imgUrls = new ArrayList<>();
                        imgUrls.add(chatMsg.getContent());
                        ImagePagerActivity.startImagePage(context, imgUrls, 0, ((PicViewHolder) holder).imgToPic);
                    }
                });
            }
        } else if (holder instanceof HeaderViewHolder) {
            // A new inner adapter is built on every bind, so the header always reflects the latest
            // petTalkData from setPetTalkData.
            ChatPetAdapter chatPetAdapter = new ChatPetAdapter(context, petTalkData);
            ((HeaderViewHolder) holder).lvPetChat.setAdapter(chatPetAdapter);
            // The inner ListView's height is set from its children because it sits inside a
            // RecyclerView row.
            UIUtils.setListViewHeightBasedOnChildren(((HeaderViewHolder) holder).lvPetChat);
            ((HeaderViewHolder) holder).tvWithName.setText("与" + chatMsg.getFromName().replace("的主人", "") + "对话");
            // Index 0 is drawn as the "from" head and index 1 as the "to" head. An empty URL at
            // either index leaves that image unchanged.
            if (petImages != null && petImages.size() > 0) {
                String fromUrl = petImages.get(0);
                if (!CommonUtils.isNullOrEmpty(fromUrl))
                    GlideUtils.loadCircleCache(context, fromUrl, ((HeaderViewHolder) holder).imgFromHead);
                String toUrl = petImages.get(1);
                if (!CommonUtils.isNullOrEmpty(toUrl))
                    GlideUtils.loadCircleCache(context, toUrl, ((HeaderViewHolder) holder).imgToHead);
            }
        }
        // Set last, on every row type, so that onClick can cast the tag back to this position.
        holder.itemView.setTag(position);
    }


    /**
     * Stops the look of any bubble already animating on either side, then animates this row's
     * outgoing bubble while MediaManager plays the content.
     */
    private void processToVoice(final View itemView, final ChatMsg chatMsg) {
        // Both fields are cleared first, so after this call only the bubble started below is
        // tracked.
        if (mFromAnimView != null) {
            mFromAnimView.setBackgroundResource(R.drawable.v_from_anim3);
            mFromAnimView = null;
        }
        if (mToAnimView != null) {
            mToAnimView.setBackgroundResource(R.drawable.v_anim3);
            mToAnimView = null;
        }
        mToAnimView = itemView.findViewById(R.id.v_to_anim);
        mToAnimView.setBackgroundResource(R.drawable.voice_animation);
        //播放录音
        AnimationDrawable anim = (AnimationDrawable) mToAnimView.getBackground();
        anim.start();
        // When playback completes, the bubble returns to its static frame.
        MediaManager.playAudio(chatMsg.getContent(), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mToAnimView.setBackgroundResource(R.drawable.v_anim3);
            }
        });
    }

    /**
     * Works like processToVoice for incoming bubbles, but checks that the animation view exists in
     * the row before using it.
     */
    private void processFromVoice(final View itemView, final ChatMsg chatMsg) {
        if (mFromAnimView != null) {
            mFromAnimView.setBackgroundResource(R.drawable.v_from_anim3);
            mFromAnimView = null;
        }
        if (mToAnimView != null) {
            mToAnimView.setBackgroundResource(R.drawable.v_anim3);
            mToAnimView = null;
        }
        mFromAnimView = itemView.findViewById(R.id.v_anim);
        // If the view passed in has no v_anim child, nothing plays and the list is fully rebound
        // instead.
        if (mFromAnimView != null) {
            mFromAnimView.setBackgroundResource(R.drawable.voice_from_animation);
            //播放录音
            AnimationDrawable anim = (AnimationDrawable) mFromAnimView.getBackground();
            anim.start();
            MediaManager.playAudio(chatMsg.getContent(), new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mFromAnimView.setBackgroundResource(R.drawable.v_from_anim3);
                }
            });
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Builds a new popup for the text and shows it against the anchor view, storing it so that the
     * next long press can dismiss it first.
     */
    private void showTxtWindow(View view, String txt, int position, int advancePosition, int offset) {
        popupTxtProcessWindow = PopupTxtProcessWindow.create(context, txt).apply();
        popupTxtProcessWindow.showAtAnchorView(view, position, advancePosition, offset, 0);
    }

    /**
     * Holds both halves of a normal row. onBindViewHolder shows llFrom or llTo depending on the
     * message side.
     */
    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvFromChatDate;
        public final EmojiconTextView tvFromContent;
        public final TextView tvToChatDate;
        public final EmojiconTextView tvToContent;
        public final LinearLayout llFrom;
        public final LinearLayout llTo;
        public final TextView tvToSeconds;
        public final TextView tvFromSeconds;
        public final RelativeLayout layoutFromVoice;
        public final RelativeLayout layoutToVoice;
        private ImageView imgFromHead;
        private ImageView imgToHead;

        public NormalViewHolder(View v) {
            super(v);
            tvFromChatDate = (TextView) v.findViewById(R.id.tvFromChatDate);
            tvFromContent = (EmojiconTextView) v.findViewById(R.id.tvFromContent);
            tvToChatDate = (TextView) v.findViewById(R.id.tvToChatDate);
            tvToContent = (EmojiconTextView) v.findViewById(R.id.tvToContent);
            llFrom = (LinearLayout) v.findViewById(R.id.llFrom);
            llTo = (LinearLayout) v.findViewById(R.id.llTo);
            tvToSeconds = (TextView) v.findViewById(R.id.tvToSeconds);
            tvFromSeconds = (TextView) v.findViewById(R.id.tvFromSeconds);
            layoutFromVoice = (RelativeLayout) v.findViewById(R.id.layoutFromVoice);
            layoutToVoice = (RelativeLayout) v.findViewById(R.id.layoutToVoice);
            imgFromHead = (ImageView) v.findViewById(R.id.imgFromHead);
            imgToHead = (ImageView) v.findViewById(R.id.imgToHead);
        }
    }

    /**
     * Holds both halves of a picture row. Its single date view serves both sides.
     */
    public static class PicViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvChatDate;
        public final LinearLayout llFrom;
        public final LinearLayout llTo;
        public final ImageView imgToPic;
        public final ImageView imgFromPic;
        private ImageView imgFromHead;
        private ImageView imgToHead;

        public PicViewHolder(View v) {
            super(v);
            tvChatDate = (TextView) v.findViewById(R.id.tvChatDate);
            llFrom = (LinearLayout) v.findViewById(R.id.llFrom);
            llTo = (LinearLayout) v.findViewById(R.id.llTo);
            imgToPic = (ImageView) v.findViewById(R.id.imgToPic);
            imgFromPic = (ImageView) v.findViewById(R.id.imgFromPic);
            imgFromHead = (ImageView) v.findViewById(R.id.imgFromHead);
            imgToHead = (ImageView) v.findViewById(R.id.imgToHead);
        }
    }

    /**
     * Holds the header row: the two pet heads, the title text and the inner list of pet messages.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imgFromHead;
        public final ImageView imgToHead;
        public final TextView tvWithName;
        public final ListView lvPetChat;

        public HeaderViewHolder(View v) {
            super(v);
            imgFromHead = (ImageView) v.findViewById(R.id.imgFromHead);
            imgToHead = (ImageView) v.findViewById(R.id.imgToHead);
            tvWithName = (TextView) v.findViewById(R.id.tvWithName);
            lvPetChat = (ListView) v.findViewById(R.id.lvPetChat);
        }
    }

}

/*
 * Drives a profile screen's list: position 0 is normally a header row for the profile user, and
 * every other row shows one feeling with its text, location, voice clip, video or images.
 * onBindViewHolder reads each Feeling and wires click handlers that open other screens, send
 * broadcasts or call the server helpers (top, delete, cancelFollower). Voice playback shares one
 * set of adapter fields across rows: playingPos, playingVH, timer, time, imgPlayStatus and
 * tvRestTime. processPlayButton and restVoice keep these consistent, and playVideo stops any voice
 * clip before starting a video. The tabNo field switches the rows between the published and
 * collected views; header clicks change it and broadcast a reload.
 */
package com.prilevio.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.blankj.utilcode.util.ActivityUtils;
import com.bumptech.glide.Glide;
import com.jchou.imagereview.ui.ImagePagerActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.R;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.activity.my.SettingActivity;
import com.prilevio.activity.square.FeelingDetailsActivity;
import com.prilevio.activity.square.FeelingTypeActivity;
import com.prilevio.activity.square.VideoActivity;
import com.prilevio.base.BaseRecyclerViewAdapter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.IBaseView;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.Feeling;
import com.prilevio.models.FeelingImg;
import com.prilevio.models.User;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.GlideUtils;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.UIUtils;
import com.prilevio.utils.recordUtils.MediaManager;
import com.prilevio.widget.SpaceItemDecoration;
import com.shuyu.textutillib.RichTextView;
import com.shuyu.textutillib.listener.SpanAtUserCallBack;
import com.shuyu.textutillib.listener.SpanTopicCallBack;
import com.shuyu.textutillib.model.TopicModel;
import com.shuyu.textutillib.model.UserModel;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the click listener for every normal row's root view and forwards the position
 * stored in the view's tag.
 */
public class MyFeelingAdapter extends BaseRecyclerViewAdapter implements View.OnClickListener {
    /**
     * Used both to inflate and to launch screens, and for startActivityForResult and the
     * shared-element exit callback, so it must be an Activity.
     */
    private Activity context;
    /**
     * The only use is to divide the screen width; the image grid below passes its own literal span
     * count of 2.
     */
    private int columnNum = 2;
    /**
     * The caller's list instance is kept and changed in place by setData and delete.
     */
    private List<Feeling> feelingList;
    private MyFeelingAdapter.OnItemClickListener mItemClickListener;
    /**
     * Half the screen width at construction, e.g. 1080 px / 2 = 540 px; it is handed to each
     * FeelingImageAdapter.
     */
    private int picWidth;
    private FeelingImageAdapter feelingImageAdapter;
    /**
     * Adapter position of the voice row now playing, or -1 when no clip plays.
     */
    private int playingPos = -1;
    /**
     * Play/stop icon of the voice row pressed last; processPlayButton resets it to the play icon
     * before it moves to a new row.
     */
    private ImageView imgPlayStatus;
    /**
     * Remaining-time label of the voice row pressed last, reset in the same way as imgPlayStatus.
     */
    private TextView tvRestTime;
    /**
     * Profile shown in the header and the target of the follow and chat actions; cancelFollower
     * changes its isFollowed flag.
     */
    private User user;
    /**
     * True on the user's own profile, which shows the publish/collect tabs and the per-row more
     * menu instead of follow and chat.
     */
    private boolean isMine;
    /**
     * Holder of the playing voice row; it is null whenever playingPos is -1.
     */
    private NormalViewHolder playingVH = null;
    /**
     * The single countdown shared by all voice rows; starting a new clip cancels the old one in
     * processPlayButton.
     */
    private CountDownTimer timer;
    /**
     * Duration in milliseconds of the voice clip started last. It is read before it is
     * overwritten, so it is used to reset the previous row's label.
     */
    private long time = 0;
    /**
     * Position of the last row passed to playVideo; it starts at -1 and no code here sets it back.
     */
    private int playVideoPos = -1;
    /**
     * Hobby chips for the header; a null hobby string leaves the earlier list in place.
     */
    private List<String> tagList = new ArrayList<>();
    /**
     * 1 selects the published view and 2 the collected view, as set by the header tab clicks.
     */
    private int tabNo = 0;
    /**
     * Receives error toasts and is handed to every CustomJsonCallback.
     */
    private IBaseView viewer;
    /**
     * Read and then cleared by the shared-element exit callback, so one saved STATE_POSITION is
     * used at most once.
     */
    private Bundle bundle;
    /**
     * Holder of the last video started through playVideo; callers read it with getVideoVH.
     */
    private NormalViewHolder videoVH = null;

    /**
     * Takes in the list to render, the profile user, whether the profile is the viewer's own, the
     * starting tab and the view that shows errors.
     */
    public MyFeelingAdapter(Activity context, List<Feeling> feelingList, User user, boolean isMine, int tabNo, IBaseView viewer) {
        this.context = context;
        this.feelingList = feelingList;
        // Must run after context is set, because the screen width is measured from it.
        picWidth = UIUtils.getScreenWidth(context) / columnNum;
        this.user = user;
        this.isMine = isMine;
        this.tabNo = tabNo;
        this.viewer = viewer;
    }

    /**
     * Replaces the contents of the list given to the constructor and redraws every row, so the
     * caller's list changes too.
     */
    public void setData(List<Feeling> feelings) {
        this.feelingList.clear();
        this.feelingList.addAll(feelings);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows are typed by the Feeling's header flag, so one list carries both the header and the
        // posts.
        Feeling feeling = feelingList.get(position);
        // Enum ordinals are the view-type ints: 0 for normal and 1 for header. onCreateViewHolder
        // compares with the same ordinals.
        return feeling.isHeader() ? ITEM_TYPE.ITEM_TYPE_HEADER.ordinal() : ITEM_TYPE.ITEM_TYPE_NORMAL.ordinal();
    }

    @Override
    public int getItemCount() {
        return feelingList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type other than the normal ordinal is built as a header.
        if (viewType == ITEM_TYPE.ITEM_TYPE_NORMAL.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_feeling, parent, false);
            // Only normal rows get the adapter as click listener, so header taps never reach
            // onClick.
            v.setOnClickListener(this);
            holder = new NormalViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_my_feeling, parent, false);
            holder = new HeaderViewHolder(v);
        }
        return holder;
    }

    /**
     * Binds a row in two steps. It picks the layout branch from the holder's class, then the
     * content branch from the Feeling's flags. Normal rows either show the empty-state hint or
     * fill in the text, location, media, menu and pin label. Header rows fill in the profile and
     * set up either the own-profile tabs or the follow/chat buttons. All listeners capture the
     * bound position and holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        final Feeling feeling = feelingList.get(position);
        if (holder instanceof NormalViewHolder) {
            // A Feeling without data stands for an empty tab: only the hint is shown, and its text
            // depends on tabNo.
            if (!feeling.isHasData()) {
                ((NormalViewHolder) holder).layoutNoData.setVisibility(View.VISIBLE);
                ((NormalViewHolder) holder).layoutRoot.setVisibility(View.GONE);
                // Tab 1 shows the no-publish hint; any other value shows the no-collects hint.
                if (tabNo == 1) {
                    ((NormalViewHolder) holder).tvHint.setText(context.getResources().getString(R.string.no_publish));
                } else {
                    ((NormalViewHolder) holder).tvHint.setText(context.getResources().getString(R.string.no_collects));
                }
            } else {
                ((NormalViewHolder) holder).layoutNoData.setVisibility(View.GONE);
                ((NormalViewHolder) holder).layoutRoot.setVisibility(View.VISIBLE);

                ((NormalViewHolder) holder).tvTime.setText(String.valueOf(feeling.getCreateTime()));

                ((NormalViewHolder) holder).tvContent.setAtColor(context.getResources().getColor(R.color.green));
                ((NormalViewHolder) holder).tvContent.setTopicColor(context.getResources().getColor(R.color.green));
                // Mentioned users and topics are added to the end of the text, so RichTextView can
                // find them and colour them green.
                List<Map<String, Object>> atUserNames = feeling.getAtUsersNames();
                String topicStrs = feeling.getTopic();
                List<UserModel> atUsers = new ArrayList<>();
                List<TopicModel> topicList = new ArrayList<>();
                // Both suffixes start with one space and each entry adds another. With users A and
                // B and topics "x,y", the text "hi" becomes "hi  @A @B  #x# #y#".
                String atUserStr = " ";
                String topicStr = " ";
                if (CommonUtils.listHasData(atUserNames)) {
                    for (Map<String, Object> map : atUserNames) {
                        UserModel user = new UserModel();
                        // The map values must be Strings, otherwise these casts throw
                        // ClassCastException.
                        user.setUser_name((String) map.get("atUserName"));
                        user.setUser_id((String) map.get("atUserId"));
                        atUsers.add(user);
                        atUserStr += " @" + (String) map.get("atUserName");
                    }
                }
                // Topics arrive as one comma-separated string. Each piece becomes a TopicModel
                // whose id is its index, e.g. "x,y" gives ids "0" and "1".
                if (!CommonUtils.isNullOrEmpty(topicStrs)) {
                    String[] topicArr = topicStrs.split(",");
                    for (int i = 0; i < topicArr.length; i++) {
                        TopicModel t = new TopicModel();
                        t.setTopicId(String.valueOf(i));
                        t.setTopicName(topicArr[i]);
                        topicList.add(t);
                        topicStr += " #" + topicArr[i] + "#";
                    }
                }
                ((NormalViewHolder) holder).tvContent.setSpanAtUserCallBackListener(new SpanAtUserCallBack() {

                    // Tapping a mentioned user opens that user's main page, keyed by the id taken
                    // from the at-user map.
                    @Override
                    public void onClick(View clickedTextView, UserModel spannableTextModel) {
                        Intent intent = new Intent(context, MainPageActivity.class);
                        intent.putExtra("otherId", spannableTextModel.getUser_id());
                        ActivityUtils.startActivity(intent);
                    }
                });

                ((NormalViewHolder) holder).tvContent.setSpanTopicCallBackListener(new SpanTopicCallBack() {
                    @Override
                    public void onClick(View clickedTextView, TopicModel spannableTextModel) {
                        // Type 2 asks FeelingTypeActivity to search by topic; the location handler
                        // below uses type 3.
                        Intent intent = new Intent(context, FeelingTypeActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("keyWords", spannableTextModel.getTopicName());
                        ActivityUtils.startActivity(intent);
                    }
                });

                // The suffixes are built even when empty, so the content always ends with at least
                // two spaces.
                String content = feeling.getContent() + atUserStr + topicStr;
                // Html.fromHtml turns the br tags into line breaks. toString then drops all markup
                // before the spans are applied.
                if (content.contains("<br>")) {
                    ((NormalViewHolder) holder).tvContent.setRichText(Html.fromHtml(content).toString(), atUsers, topicList);
                } else {
                    ((NormalViewHolder) holder).tvContent.setRichText(content, atUsers, topicList);
                }


                // The location bar is shown only for a non-empty location. Its click handler is
                // still set, but a GONE view gets no taps.
                if (!CommonUtils.isNullOrEmpty(feeling.getLocatin())) {
                    ((NormalViewHolder) holder).layoutLocationName.setVisibility(View.VISIBLE);
                    ((NormalViewHolder) holder).tvLocName.setText(feeling.getLocatin());
                } else {
                    ((NormalViewHolder) holder).layoutLocationName.setVisibility(View.GONE);
                }
                ((NormalViewHolder) holder).layoutLocationName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the same search screen as topics, but with type 3 and the location
                        // text as the keyword.
                        Intent intent = new Intent(context, FeelingTypeActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("keyWords", feeling.getLocatin());
                        ActivityUtils.startActivity(intent);
                    }
                });


                // auviType 2 means video, 1 means voice, and any other value means neither; images
                // are handled next, on their own.
                if (feeling.getAuviType() == 2) {
                    // The file name is the last path segment of the full URL, e.g. ".../v/abc.mp4"
                    // gives "abc.mp4". It names the local cached copy.
                    String vUrl = Constant.BASE_URL + feeling.getaUrl();
                    String[] urls = vUrl.split("/");
                    final String fileName = urls[urls.length - 1];
                    ((NormalViewHolder) holder).video.setVisibility(View.VISIBLE);
                    ((NormalViewHolder) holder).imgPic.setVisibility(View.GONE);
                    ((NormalViewHolder) holder).rvPic.setVisibility(View.GONE);
                    ((NormalViewHolder) holder).layoutVoice.setVisibility(View.GONE);
                    // The thumbnail is loaded from the server whatever the cache state of the
                    // video.
                    Glide.with(context)
                            .load(Constant.BASE_URL + feeling.getThumbnail())
                            .into(((NormalViewHolder) holder).video.thumbImageView);
                    ((NormalViewHolder) holder).video.startButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The start button is taken over here so that playVideo can stop
                            // voice, pick the cached or remote source and toggle play and pause.
                            playVideo((NormalViewHolder) holder, vUrl, fileName, position);
                        }
                    });
                    ((NormalViewHolder) holder).video.fullscreenButton.setOnClickListener(v -> {
                        // Full screen uses a separate activity. The cached local URL is used when
                        // checkVideoCache reports a copy, the remote URL otherwise.
                        Intent intent = new Intent(context, VideoActivity.class);
                        if (!CommonUtils.checkVideoCache(vUrl)) {
                            intent.putExtra("videoUrl", vUrl);
                        } else {
                            intent.putExtra("videoUrl", CommonUtils.generatorVideoUrl(fileName));
                        }
                        // The current position is passed on so the full-screen player can resume
                        // from the same point.
                        intent.putExtra("progress", ((NormalViewHolder) holder).video.getCurrentPositionWhenPlaying());
                        // Request code 1 lets the host activity tell this result apart.
                        context.startActivityForResult(intent, 1);
                        context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
                    });
                } else if (feeling.getAuviType() == 1) {
                    ((NormalViewHolder) holder).video.setVisibility(View.GONE);
                    ((NormalViewHolder) holder).imgPic.setVisibility(View.GONE);
                    ((NormalViewHolder) holder).rvPic.setVisibility(View.GONE);
                    ((NormalViewHolder) holder).setItemOutsideListener(new NormalViewHolder.ItemOutsideListener() {
                        @Override
                        public void itemIsOutside() {
                            // Resets this row with the shared time field as it stands when the
                            // callback fires; this adapter only installs the listener and never
                            // calls it itself.
                            restVoice((NormalViewHolder) holder, time);
                        }
                    });
                    ((NormalViewHolder) holder).layoutVoice.setVisibility(View.VISIBLE);
                    ((NormalViewHolder) holder).layoutVoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs before time is overwritten, so the previous row's label is
                            // reset with the previous clip's duration.
                            processPlayButton((NormalViewHolder) holder, time);
                            // Size is in seconds, possibly fractional, e.g. "12.5" gives 12500 ms.
                            time = Float.valueOf(Float.valueOf(feeling.getSize()) * 1000).longValue();

                            // Tapping a row that is not playing starts it; tapping the playing row
                            // again stops it through restVoice.
                            if (position != playingPos) {
                                // imgPlayStatus now refers to this row, since processPlayButton
                                // just moved it here.
                                imgPlayStatus.setBackgroundResource(R.mipmap.ic_play_stop);
                                // The extra 50 ms means that for a 12.5 s clip the first tick sees
                                // about 12550 ms and shows "12s".
                                timer = new CountDownTimer(time + 50, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        if (millisUntilFinished != 0) {
                                            ((NormalViewHolder) holder).tvRestTime.setText(millisUntilFinished / 1000 + "s");
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        ((NormalViewHolder) holder).tvRestTime.setText(time / 1000 + "s");
                                    }
                                };
                                timer.start();

                                // These two fields tell getPlayingPos, getPlayingVH and playVideo
                                // which voice row is active.
                                playingPos = position;
                                playingVH = (NormalViewHolder) holder;
                                // When the clip ends, the icon and label are reset and the shared
                                // playing state is cleared; the countdown is left to run out by
                                // itself.
                                MediaManager.playAudio(Constant.BASE_URL + feeling.getaUrl(), new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        ((NormalViewHolder) holder).imgPlayStatus.setBackgroundResource(R.mipmap.ic_bg_play);
                                        ((NormalViewHolder) holder).tvRestTime.setText(time / 1000 + "s");
                                        playingPos = -1;
                                        playingVH = null;
                                    }
                                });
                            } else {
                                // Stops audio, cancels the countdown and puts this row back to its
                                // idle look.
                                restVoice((NormalViewHolder) holder, time);
                            }
                        }
                    });
                    ((NormalViewHolder) holder).tvRestTime.setText(feeling.getSize() + "s");
                } else {
                    ((NormalViewHolder) holder).video.setVisibility(View.GONE);
                    ((NormalViewHolder) holder).layoutVoice.setVisibility(View.GONE);
                }


                // Runs after the media branch, so a feeling with both a video and images ends up
                // showing the images too.
                if (CommonUtils.listHasData(feeling.getImgUrls())) {
                    final List<FeelingImg> imgs = feeling.getImgUrls();
                    final ArrayList<String> imgUrls = new ArrayList<>();

                    for (FeelingImg f : imgs) {
                        // Server paths become absolute URLs, which is the form ImagePagerActivity
                        // expects.
                        imgUrls.add(Constant.BASE_URL + f.getImgUrl());
                        // The callback is set on the whole activity, so each bind replaces the one
                        // set before.
                        context.setExitSharedElementCallback(new SharedElementCallback() {
                            @Override
                            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                                // The mapping is changed only when a bundle is present; otherwise
                                // the default shared elements stay.
                                if (bundle != null) {
                                    int index = bundle.getInt("STATE_POSITION", 0);
                                    sharedElements.clear();
                                    // Maps the "img" transition name to the grid child at the
                                    // saved index, so the return animation lands on the right
                                    // thumbnail.
                                    sharedElements.put("img", ((NormalViewHolder) holder).rvPic.getLayoutManager().findViewByPosition(index));
                                    // Clearing the bundle makes later transitions use the default
                                    // mapping again.
                                    bundle = null;
                                }
                            }
                        });
                        // One image is shown large and rounded; two or more go into a two-column
                        // grid.
                        if (feeling.getImgUrls().size() == 1) {
                            ((NormalViewHolder) holder).video.setVisibility(View.GONE);
                            ((NormalViewHolder) holder).layoutVoice.setVisibility(View.GONE);
                            ((NormalViewHolder) holder).imgPic.setVisibility(View.VISIBLE);
                            ((NormalViewHolder) holder).rvPic.setVisibility(View.GONE);
                            // Corner radius 12, sized to the full screen width and 225 dp high.
                            GlideUtils.loadRoundCache(context, Constant.BASE_URL + imgs.get(0).getImgUrl(), ((NormalViewHolder) holder).imgPic, 12,
                                    UIUtils.getScreenWidth(context), UIUtils.dip2px(context, 225));
                            ((NormalViewHolder) holder).imgPic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The pager always starts at index 0, with the single
                                    // ImageView as the shared element.
                                    ImagePagerActivity.startImagePage(context, imgUrls, 0, ((NormalViewHolder) holder).imgPic);
                                }
                            });
                        } else {
                            ((NormalViewHolder) holder).video.setVisibility(View.GONE);
                            ((NormalViewHolder) holder).layoutVoice.setVisibility(View.GONE);
                            ((NormalViewHolder) holder).rvPic.setVisibility(View.VISIBLE);
                            ((NormalViewHolder) holder).imgPic.setVisibility(View.GONE);
                            // The new adapter is also stored in the shared feelingImageAdapter
                            // field, replacing whatever an earlier row stored there.
                            feelingImageAdapter = new FeelingImageAdapter(context, imgs, picWidth);
                            ((NormalViewHolder) holder).rvPic.setLayoutManager(new GridLayoutManager(context, 2));
                            ((NormalViewHolder) holder).rvPic.setAdapter(feelingImageAdapter);
                            // Recycled holders keep their decorations, so one is added only when
                            // none exists; otherwise the spacing would pile up on each rebind.
                            if (((NormalViewHolder) holder).rvPic.getItemDecorationCount() == 0) {
                                ((NormalViewHolder) holder).rvPic.addItemDecoration(new SpaceItemDecoration(UIUtils.dip2px(context, -10)));
                            }

                            // The pager opens at the tapped index. The grid child at that index is
                            // the shared element.
                            feelingImageAdapter.setItemClickListener(new FeelingImageAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int pos,View view) {
                                    // findViewByPosition returns null for a child that is not laid
                                    // out.
                                    ImagePagerActivity.startImagePage(context, imgUrls, pos, ((NormalViewHolder) holder).rvPic.getLayoutManager().findViewByPosition(pos));
                                }
                            });
                        }
                    }
                } else {
                    ((NormalViewHolder) holder).imgPic.setVisibility(View.GONE);
                    ((NormalViewHolder) holder).rvPic.setVisibility(View.GONE);
                }
                ((NormalViewHolder) holder).tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text view gets its own handler as well as the root, and both open
                        // the same details screen with this feeling's id.
                        Intent intent = new Intent(context, FeelingDetailsActivity.class);
                        String id = feeling.getId();
                        intent.putExtra("feelingId", id);
                        context.startActivity(intent);
                    }
                });
                ((NormalViewHolder) holder).layoutRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, FeelingDetailsActivity.class);
                        String id = feeling.getId();
                        intent.putExtra("feelingId", id);
                        context.startActivity(intent);
                    }
                });

                // The more menu exists only on the viewer's own published tab. The isTop value and
                // position are captured when the row is bound.
                if (isMine && tabNo == 1) {
                    ((NormalViewHolder) holder).imgMore.setVisibility(View.VISIBLE);
                    ((NormalViewHolder) holder).imgMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showActionDialog(feeling.getIsTop(), feeling, position);
                        }
                    });
                } else {
                    ((NormalViewHolder) holder).imgMore.setVisibility(View.GONE);
                }
                // The pinned label shows only on the published tab.
                if (feeling.getIsTop() == 1 && tabNo == 1) {
                    ((NormalViewHolder) holder).tvIsTop.setVisibility(View.VISIBLE);
                } else {
                    ((NormalViewHolder) holder).tvIsTop.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof HeaderViewHolder) {

            ((HeaderViewHolder) holder).imgSex.setBackgroundResource(user.getSex() == 1 ? R.mipmap.ic_boy : R.mipmap.ic_girl);

            // Own profile: a title bar and the publish/collect tabs. Another user's profile: a
            // back button plus follow and chat.
            if (isMine) {
                ((HeaderViewHolder) holder).layoutReturn.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).layoutTitle.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).layoutMyTab.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).layoutOther.setVisibility(View.GONE);

                // The header item's own tabNo sets which tab indicator shows; INVISIBLE keeps the
                // indicators' space in the layout.
                if (feeling.getTabNo() == 1) {
                    ((HeaderViewHolder) holder).imgCollect.setVisibility(View.INVISIBLE);
                    ((HeaderViewHolder) holder).imgPublish.setVisibility(View.VISIBLE);
                } else {
                    ((HeaderViewHolder) holder).imgCollect.setVisibility(View.VISIBLE);
                    ((HeaderViewHolder) holder).imgPublish.setVisibility(View.INVISIBLE);
                }

                ((HeaderViewHolder) holder).layoutRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SettingActivity.class);
                        ActivityUtils.startActivity(intent);
                    }
                });
                ((HeaderViewHolder) holder).layoutMyCollect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Changing the adapter field affects every normal row bound later, such as
                        // empty-state hints, the more menu and pinned labels.
                        tabNo = 2;
                        ((HeaderViewHolder) holder).imgCollect.setVisibility(View.VISIBLE);
                        ((HeaderViewHolder) holder).imgPublish.setVisibility(View.INVISIBLE);
                        // Asks whoever listens for QUERY_MY_FEELINGS to load the collected list;
                        // the adapter itself does not fetch it.
                        BroadcastCenter.sendBroadcastMsg(context, tabNo, Constant.QUERY_MY_FEELINGS);
                    }
                });
                ((HeaderViewHolder) holder).layoutMyPublish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tabNo = 1;
                        ((HeaderViewHolder) holder).imgCollect.setVisibility(View.INVISIBLE);
                        ((HeaderViewHolder) holder).imgPublish.setVisibility(View.VISIBLE);
                        // The same reload request for the published tab, with the tab number
                        // written as a literal 1.
                        BroadcastCenter.sendBroadcastMsg(context, 1, Constant.QUERY_MY_FEELINGS);
                    }
                });
            } else {
                ((HeaderViewHolder) holder).layoutReturn.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).layoutTitle.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).layoutMyTab.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).layoutOther.setVisibility(View.VISIBLE);
                // An isFollowed of 1 shows the cancel-follow label; any other value shows the
                // follow label.
                if (user.getIsFollowed() == 1) {
                    ((HeaderViewHolder) holder).btnFollow.setText(context.getResources().getString(R.string.cancel_follow));
                } else {
                    ((HeaderViewHolder) holder).btnFollow.setText(context.getResources().getString(R.string.follow_TA));
                }
                ((HeaderViewHolder) holder).btnFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user's isFollowed value is read when the button is pressed, so each
                        // tap sends the reverse of the current state.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                cancelFollower(user.getUserId(), user.getIsFollowed(), (HeaderViewHolder) holder);
                            }
                        }).start();

                    }
                });

                ((HeaderViewHolder) holder).btnChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Chat is opened with the profile's remark, name, id, head image and a JID
                        // built from the user id.
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("remark", user.getRemark());
                        intent.putExtra("userName", user.getUserName());
                        intent.putExtra("userId", user.getUserId());
                        intent.putExtra("userJid", CommonUtils.getJid(user.getUserId()));
                        intent.putExtra("userHead", user.getHeadImg());
                        ActivityUtils.startActivity(intent);
                    }
                });

                ((HeaderViewHolder) holder).layoutReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back closes the host activity.
                        context.finish();
                    }
                });
            }

            // Only a non-null hobby string replaces tagList; otherwise the previous tags stay.
            if (user.getHobby() != null) {
                // split always returns at least one element for a non-null string, so the length
                // check below always passes.
                String[] tags = user.getHobby().split(",");
                if (tags != null && tags.length > 0) {
                    tagList = new ArrayList<String>(Arrays.asList(tags));
                }
            }
            // An empty tag list leaves the flow layout without an adapter.
            if (CommonUtils.listHasData(tagList)) {
                // More than ten hobbies are cut to the first ten plus a "..." chip, e.g. 13
                // hobbies give 11 chips.
                if (tagList.size() > 10) {
                    tagList = tagList.subList(0, 10);
                    tagList.add("...");
                }
                ((HeaderViewHolder) holder).tbHobby.setAdapter(new TagAdapter<String>(tagList) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        // Each chip is inflated into tbHobby without attaching, and TagFlowLayout
                        // adds it itself.
                        View itemView = LayoutInflater.from(context).inflate(R.layout.item_my_hobby, ((HeaderViewHolder) holder).tbHobby, false);
                        TextView tvHobby = (TextView) itemView.findViewById(R.id.tvHobby);
                        tvHobby.setText(s);
                        return itemView;
                    }
                });
            }
            // Head and pet images are loaded as cached circles, and the background image is loaded
            // into the header layout.
            GlideUtils.loadCircleCache(context, user.getHeadImg(), ((HeaderViewHolder) holder).imgHead);
            ((HeaderViewHolder) holder).tvUserName.setText(user.getUserName());
            GlideUtils.loadInLayout(context, user.getBackgroundImg(), ((HeaderViewHolder) holder).layoutBG);
            GlideUtils.loadCircleCache(context, user.getPetImg(), ((HeaderViewHolder) holder).imgPetHead);
        }
        // Every row stores the position it was bound at; onClick reads it back as an Integer.
        holder.itemView.setTag(position);
    }


    /**
     * Forwards a normal row's tap to the registered listener. It does nothing when no listener is
     * set.
     */
    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The tag is always an Integer, because onBindViewHolder sets it for every holder.
            mItemClickListener.onItemClick((Integer) v.getTag());
        }
    }

    /**
     * Replaces any previous listener; passing null turns row taps off.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }


    /**
     * item布局类
     */
    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of one post row, looked up once in the constructor so binding does no findViewById
         * calls.
         */
        public final TextView tvTime;
        public final RichTextView tvContent;
        public final ImageView imgPlayStatus;
        public final TextView tvRestTime;
        public final ImageView imgPic;
        public final RecyclerView rvPic;
        public final RelativeLayout layoutVoice;
        public final JzvdStd video;
        public final LinearLayout layoutRoot;
        public final LinearLayout layoutLocationName;
        public final TextView tvLocName;
        public final TextView tvIsTop;
        public final LinearLayout layoutNoData;
        public final TextView tvHint;
        public final ImageView imgMore;
        /**
         * For voice rows the adapter installs a callback that resets playback; this class only
         * stores it.
         */
        public ItemOutsideListener mItemOutsideListener;


        public void setItemOutsideListener(ItemOutsideListener itemOutsideListener) {
            mItemOutsideListener = itemOutsideListener;
        }

        public NormalViewHolder(View v) {
            super(v);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
            tvContent = (RichTextView) v.findViewById(R.id.tvContent);
            imgPlayStatus = (ImageView) v.findViewById(R.id.imgPlayStatus);
            tvRestTime = (TextView) v.findViewById(R.id.tvRestTime);
            imgPic = (ImageView) v.findViewById(R.id.imgPic);
            rvPic = (RecyclerView) v.findViewById(R.id.rvPic);
            layoutVoice = (RelativeLayout) v.findViewById(R.id.layoutVoice);
            video = (JzvdStd) v.findViewById(R.id.video);
            layoutRoot = (LinearLayout) v.findViewById(R.id.layoutRoot);
            layoutLocationName = (LinearLayout) v.findViewById(R.id.layoutLocationName);
            tvLocName = (TextView) v.findViewById(R.id.tvLocName);
            tvIsTop = (TextView) v.findViewById(R.id.tvIsTop);
            layoutNoData = (LinearLayout) v.findViewById(R.id.layoutNoData);
            tvHint = (TextView) v.findViewById(R.id.tvHint);
            imgMore = (ImageView) v.findViewById(R.id.imgMore);
        }

        public interface ItemOutsideListener {
            void itemIsOutside();
        }
    }

    /**
     * item布局类
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of the profile header, looked up once in the constructor.
         */
        public final RelativeLayout layoutRight;
        public final ImageView imgHead;
        public final TextView tvUserName;
        public final RecyclerView rvHobby;
        public final LinearLayout layoutBG;
        public final LinearLayout layoutMyPublish;
        public final RelativeLayout layoutTitle;
        public final RelativeLayout layoutReturn;
        public final LinearLayout layoutMyTab;
        public final LinearLayout layoutOther;
        public final Button btnFollow;
        public final Button btnChat;
        public final ImageView imgPetHead;
        public final LinearLayout layoutMyCollect;
        public final ImageView imgPublish;
        public final ImageView imgCollect;
        public final TagFlowLayout tbHobby;
        public final ImageView imgSex;

        public HeaderViewHolder(View v) {
            super(v);
            layoutRight = (RelativeLayout) v.findViewById(R.id.layoutRight);
            imgHead = (ImageView) v.findViewById(R.id.imgHead);
            tvUserName = (TextView) v.findViewById(R.id.tvUserName);
            rvHobby = (RecyclerView) v.findViewById(R.id.rvHobby);
            layoutBG = (LinearLayout) v.findViewById(R.id.layoutBG);
            layoutMyPublish = (LinearLayout) v.findViewById(R.id.layoutMyPublish);
            layoutTitle = (RelativeLayout) v.findViewById(R.id.layoutTitle);
            layoutReturn = (RelativeLayout) v.findViewById(R.id.layoutReturn);
            layoutMyTab = (LinearLayout) v.findViewById(R.id.layoutMyTab);
            layoutOther = (LinearLayout) v.findViewById(R.id.layoutOther);
            btnFollow = (Button) v.findViewById(R.id.btnFollow);
            btnChat = (Button) v.findViewById(R.id.btnChat);
            imgPetHead = (ImageView) v.findViewById(R.id.imgPetHead);
            layoutMyCollect = (LinearLayout) v.findViewById(R.id.layoutMyCollect);
            imgPublish = (ImageView) v.findViewById(R.id.imgPublish);
            imgCollect = (ImageView) v.findViewById(R.id.imgCollect);
            tbHobby = (TagFlowLayout) v.findViewById(R.id.tbHobby);
            imgSex = (ImageView) v.findViewById(R.id.imgSex);
        }
    }

    /**
     * Only the ordinals are used, so the order of these constants fixes the view-type ints.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_NORMAL,
        ITEM_TYPE_HEADER
    }

    /**
     * 自定义点击接口
     */
    public interface OnItemClickListener {
        /**
         * Receives the adapter position saved in the tapped row's tag.
         */
        void onItemClick(int position);
    }

    /**
     * Pins or unpins a post. An isTop of 1 sends DEL_TOP, any other value sends SET_TOP, and both
     * send {"feelingId": id}.
     */
    private void top(Feeling feeling) {
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("feelingId", feeling.getId());
        String url;
        if (feeling.getIsTop() == 1) {
            url = RequestUrls.DEL_TOP;
        } else {
            url = RequestUrls.SET_TOP;
        }
        OkGo.<Integer>post(url).upJson(builder.build())
                .execute(new CustomJsonCallback<Integer>(viewer) {
                    @Override
                    public void _onError(BaseException e, String errMsg) {
                        viewer.showToast(errMsg);
                    }

                    @Override
                    public void _onSuccess(Response<Integer> response) {
                        // The same success message is shown for both directions. Then a reload of
                        // the current tab is broadcast, so the pinned order and labels come from
                        // the server.
                        ToastUtils.showShort(context, context.getResources().getString(R.string.set_top_success));
                        BroadcastCenter.sendBroadcastMsg(context, tabNo, Constant.QUERY_MY_FEELINGS);
                    }
                });
    }

    /**
     * Deletes a post on the server. On success it drops the row at the position captured when the
     * menu row was bound.
     */
    private void delete(String feelingId, int pos) {
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("feelingId", feelingId);
        OkGo.<Integer>post(RequestUrls.DEL_POST).upJson(builder.build())
                .execute(new CustomJsonCallback<Integer>(viewer) {
                    @Override
                    public void _onError(BaseException e, String errMsg) {
                        viewer.showToast(errMsg);
                    }

                    @Override
                    public void _onSuccess(Response<Integer> response) {
                        // The item is removed from the backing list here, and then the whole list
                        // is redrawn.
                        notifyItemRemoved(pos);
                        feelingList.remove(pos);
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * Toggles following the profile user: currently followed (1) sends disable 0, and any other
     * state sends disable 1, always with followerId.
     */
    private void cancelFollower(String followerId, int isFollowed, HeaderViewHolder holder) {
        GsonBuilder builder = new GsonBuilder();
        if (isFollowed == 1) {
            builder.putObject("disable", 0);
        } else {
            builder.putObject("disable", 1);
        }
        builder.putObject("followerId", followerId);
        OkGo.<Integer>post(RequestUrls.FOLLOW).upJson(builder.build())
                .execute(new CustomJsonCallback<Integer>(viewer) {
                    @Override
                    public void _onError(BaseException e, String errMsg) {
                        viewer.showToast(errMsg);
                    }

                    @Override
                    public void _onSuccess(Response<Integer> response) {
                        // On success the local flag and the button label flip, so the next tap
                        // sends the opposite request.
                        if (isFollowed == 0) {
                            user.setIsFollowed(1);
                            holder.btnFollow.setText(context.getResources().getString(R.string.cancel_follow));
                        } else {
                            user.setIsFollowed(0);
                            holder.btnFollow.setText(context.getResources().getString(R.string.follow_TA));
                        }
                    }
                });
    }

    /**
     * Moves the shared voice widgets from the previously pressed row to this one. It first cancels
     * the running countdown and resets the old row's icon and label. time is the previous clip's
     * duration, e.g. 12500 ms shows "12s".
     */
    private void processPlayButton(MyFeelingAdapter.NormalViewHolder holder, long time) {
        // The timer is nulled as well as cancelled, so a later restVoice does not cancel it again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // On the first press there is no previous row to reset.
        if (imgPlayStatus == null) {
            imgPlayStatus = holder.imgPlayStatus;
        } else {
            imgPlayStatus.setBackgroundResource(R.mipmap.ic_bg_play);
            imgPlayStatus = holder.imgPlayStatus;
        }

        if (tvRestTime == null) {
            tvRestTime = holder.tvRestTime;
        } else {
            tvRestTime.setText(time / 1000 + "s");
            tvRestTime = holder.tvRestTime;
        }
    }

    /**
     * 获取播放的position
     *
     * @return
     */
    public int getPlayingPos() {
        // -1 means no voice clip is playing.
        return playingPos;
    }

    /**
     * Holds the last started video's position even after that video stops.
     */
    public int getPlayVideoPos() {
        return playVideoPos;
    }


    /**
     * 获取播放的viewHolder
     *
     * @return
     */
    public MyFeelingAdapter.NormalViewHolder getPlayingVH() {
        // Null whenever no voice clip is playing.
        return playingVH;
    }

    /**
     * 重置语音
     *
     * @param holder
     */
    private void restVoice(MyFeelingAdapter.NormalViewHolder holder, long time) {
        // The player is stopped and released, so the next play starts from a fresh player.
        MediaManager.stop();
        MediaManager.release();
        // Clearing these fields makes the next tap on any voice row start playback again.
        playingPos = -1;
        playingVH = null;
        // Cancelled but not nulled; processPlayButton nulls it on the next start.
        if (timer != null) {
            timer.cancel();
        }
        holder.imgPlayStatus.setBackgroundResource(R.mipmap.ic_bg_play);
        // time / 1000 truncates, e.g. 12500 ms shows "12s".
        holder.tvRestTime.setText(time / 1000 + "s");
    }

    /**
     * Shows a bottom sheet with pin/unpin and delete for the viewer's own post. The labels follow
     * isTop, and each action runs top or delete and then closes the sheet.
     */
    private void showActionDialog(int isTop, Feeling feeling, int pos) {
        final Dialog bottomDialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_my_publish, null);
        TextView tvTop = (TextView) contentView.findViewById(R.id.tvTop);
        TextView tvDelete = (TextView) contentView.findViewById(R.id.tvDelete);

        // The label shows the reverse of the current state, matching how top picks DEL_TOP or
        // SET_TOP.
        if (isTop == 1) {
            tvTop.setText("取消置顶");
        } else {
            tvTop.setText("置顶");

        }
        tvTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started on a new thread; the dialog closes at once and does not
                // wait for the reply.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        top(feeling);
                    }
                }).start();
                bottomDialog.dismiss();

            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        delete(feeling.getId(), pos);
                    }
                }).start();
                bottomDialog.dismiss();
            }
        });
        // The content view only has layout params once setContentView attaches it, so the cast
        // below must come after this call.
        bottomDialog.setContentView(contentView);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // Full width minus 16 dp, e.g. on a 1080 px screen at density 3 the sheet is 1080 − 48 =
        // 1032 px wide, with a 24 px bottom margin.
        params.width = context.getResources().getDisplayMetrics().widthPixels - UIUtils.dip2px(context, 16);
        params.bottomMargin = UIUtils.dip2px(context, 8);
        contentView.setLayoutParams(params);
        // A tap outside the sheet closes it without any action.
        bottomDialog.setCanceledOnTouchOutside(true);
        // Gravity BOTTOM pins the window to the screen edge, and BottomDialog_Animation animates
        // it in.
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
        bottomDialog.show();
    }

    /**
     * Starts, pauses or resumes a row's inline video. It first stops any voice clip so audio and
     * video never overlap. It chooses the cached file when one exists, else the remote URL
     * together with a background download.
     */
    private void playVideo(MyFeelingAdapter.NormalViewHolder holder, String vUrl, String fileName, int position) {
        // restVoice needs a holder, so it is called only when a voice row is active.
        if (getPlayingVH() != null) {
            restVoice(getPlayingVH(), time);
        }
        // Recorded so that getVideoVH returns the holder of the last video started.
        videoVH = holder;
        // Without a cached copy, the video streams from the server while listener downloads it for
        // later plays.
        if (!CommonUtils.checkVideoCache(vUrl)) {
            holder.video.setUp(vUrl, "", JzvdStd.SCREEN_WINDOW_LIST);
            checkStoragePermission(listener, context, vUrl, fileName);
        } else {
            holder.video.setUp(CommonUtils.generatorVideoUrl(fileName), "", JzvdStd.SCREEN_WINDOW_LIST);
        }

        // The same button toggles state: playing pauses, paused resumes, and any other state
        // starts playback.
        if (holder.video.currentState == JzvdStd.CURRENT_STATE_PLAYING) {
            JzvdStd.goOnPlayOnPause();
        } else if (holder.video.currentState == JzvdStd.CURRENT_STATE_PAUSE) {
            JzvdStd.goOnPlayOnResume();
        } else {
            holder.video.startVideo();
        }
        // Set on every call, including pause and resume, so it tracks the last row touched.
        playVideoPos = position;
    }

    /**
     * Given to checkStoragePermission by playVideo; when granted, it downloads the video into
     * VID_STORE_PATH on external storage.
     */
    PermissionQuestListener listener = new PermissionQuestListener() {
        @Override
        public void onGranted(String vUrl, String fileName) {
            // The download runs on its own thread, and its callbacks only print to standard
            // output.
            new Thread(() -> OkHttpUtils.download(vUrl, Environment.getExternalStorageDirectory() + "/" + Constant.VID_STORE_PATH, fileName, new OkHttpUtils.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    System.out.println("onDownloadSuccess");
                }

                @Override
                public void onDownloading(int progress) {
                    System.out.println("" + progress);
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    System.out.println("onDownloadFailed");
                }
            })).start();
        }

        // Denial leaves the video streaming from the network with no local copy.
        @Override
        public void onDenied(List<String> permissions) {

        }
    };

    /**
     * Returns the holder of the last video started, or whatever setVideoVH stored later.
     */
    public NormalViewHolder getVideoVH() {
        return videoVH;
    }

    /**
     * Lets outside code replace or clear the remembered video holder.
     */
    public void setVideoVH(NormalViewHolder videoVH) {
        this.videoVH = videoVH;
    }
}

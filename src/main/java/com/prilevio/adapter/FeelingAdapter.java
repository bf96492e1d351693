/*
 * Binds a list of Feeling posts to a RecyclerView. Items flagged as header get a topic strip and a
 * search bar. Every other row shows the author, the text with clickable @user and #topic# spans,
 * the counters, and at most one media kind: video, a voice clip or images. Row buttons send
 * collect, like, block and repost requests; their success callbacks change the Feeling in place
 * and broadcast it with its position under REFRESH_FEELING. Voice and video playback state lives
 * in adapter fields shared by all rows, so outside callers read the active row through
 * getPlayingVH, getPlayingPos and getVideoVH.
 */
package com.prilevio.adapter;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ActivityUtils;
import com.bumptech.glide.Glide;
import com.jchou.imagereview.ui.ImagePagerActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.activity.square.FeelingDetailsActivity;
import com.prilevio.activity.square.FeelingTypeActivity;
import com.prilevio.activity.square.VideoActivity;
import com.prilevio.activity.square.WebActivity;
import com.prilevio.base.BaseRecyclerViewAdapter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.IBaseView;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.Feeling;
import com.prilevio.models.FeelingImg;
import com.prilevio.models.Topic;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.GlideUtils;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.UIUtils;
import com.prilevio.utils.recordUtils.MediaManager;
import com.prilevio.widget.SpaceItemDecoration;
import com.shuyu.textutillib.RichTextView;
import com.shuyu.textutillib.listener.SpanAtUserCallBack;
import com.shuyu.textutillib.listener.SpanTopicCallBack;
import com.shuyu.textutillib.model.TopicModel;
import com.shuyu.textutillib.model.UserModel;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter is also the click listener for each normal row's item view. onClick turns the view's
 * tag, which onBindViewHolder sets to the position, back into an index for OnItemClickListener.
 */
public class FeelingAdapter extends BaseRecyclerViewAdapter implements View.OnClickListener{

    /**
     * Held as an Activity, not a Context, because binding calls startActivityForResult,
     * overridePendingTransition and setExitSharedElementCallback on it.
     */
    private Activity context;
    /**
     * The caller's list, kept by reference; setData and dislike change this same list.
     */
    private List<Feeling> feelingList;
    private FeelingImageAdapter feelingImageAdapter;
    private LinearLayoutManager layoutManager;
    private SquareTopicAdapter topicAdapter;
    private OnItemClickListener mItemClickListener;
    /**
     * Column count used only to size pictures; the image grid below builds its own
     * GridLayoutManager with 2 columns.
     */
    private int columnNum = 2;
    private int picWidth;
    /**
     * Countdown for the voice clip now playing. processPlayButton cancels it before a new one
     * starts, so one row's label ticks at a time.
     */
    private CountDownTimer timer;

    /**
     * imgPlayStatus and tvRestTime point at the views of the last voice row clicked. They let
     * processPlayButton reset that row's icon and label when another row starts.
     */
    private ImageView imgPlayStatus;
    private TextView tvRestTime;
    /**
     * Position of the voice clip now playing, or -1 for none. It is set when playback starts and
     * reset by the completion callback and by restVoice.
     */
    private int playingPos = -1;
    /**
     * Row last passed to playVideo, exposed through getVideoVH and setVideoVH.
     */
    private NormalViewHolder videoVH = null;

    public NormalViewHolder getPlayingVH() {
        return playingVH;
    }

    /**
     * Holder of the playing voice row, null when nothing plays. playVideo reads it to stop audio
     * before a video starts.
     */
    private NormalViewHolder playingVH = null;

    /**
     * Position captured when the block icon is tapped, read later by the dialog's positive
     * callback.
     */
    private int dislikePos;
    private MaterialDialog mTipDialog;
    /**
     * When non-null, the exit shared-element callback maps the grid cell at its STATE_POSITION;
     * the callback clears it after one use.
     */
    private Bundle bundle;
    /**
     * Length in milliseconds of the last voice clip clicked. All rows share it, and the reset
     * paths use it to write the label back in whole seconds.
     */
    private long time = 0;
    private IBaseView viewer;
    /**
     * Screen kind passed in by the caller. A value of 1 hides the block icon; the value is also
     * sent to the detail screen and placed under "index" in every broadcast.
     */
    private int type = 0;
    /**
     * Repost platform code (1 to 5) set by CustomShareListener.onResult and then sent by
     * repostRecord.
     */
    private int repostPlatform = 0;

    /**
     * shareFeeling and sharePos are written when the share panel opens and read when the share
     * result comes back, so the repost is recorded for the row that opened it.
     */
    private Feeling shareFeeling;
    private int sharePos = 0;

    /**
     * picWidth is half the screen width; for example, a 1080 px screen gives 540 px per picture
     * for FeelingImageAdapter.
     */
    public FeelingAdapter(Activity context, List<Feeling> feelingList,int type,IBaseView iBaseView) {
        this.context = context;
        this.feelingList = feelingList;
        picWidth = UIUtils.getScreenWidth(context) / columnNum;
        this.type = type;
        viewer = iBaseView;
    }

    /**
     * Replaces the list contents in place and redraws everything, so the list reference held since
     * construction stays valid.
     */
    public void setData(List<Feeling> feelings){
        feelingList.clear();
        feelingList.addAll(feelings);
        notifyDataSetChanged();
    }

    /**
     * Ids equal positions, so an item's id changes whenever rows above it are removed.
     */
    @Override
    public long getItemId(int position){
        return position;
    }

    public enum ITEM_TYPE {
        ITEM_TYPE_NORMAL,
        ITEM_TYPE_HEADER
    }
    /**
     * Chooses the layout from the item's own header flag; any position whose Feeling reports
     * isHeader gets the header type.
     */
    @Override
    public int getItemViewType(int position) {
        Feeling feeling = feelingList.get(position);
        return  feeling.isHeader()? ITEM_TYPE.ITEM_TYPE_HEADER.ordinal():ITEM_TYPE.ITEM_TYPE_NORMAL.ordinal();
    }

    @Override
    public int getItemCount() {
        return feelingList.size();
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imgHead;
        public final TextView tvUserName;
        public final TextView tvTime;
        public final ImageView imgDel;
        public final ImageView imgPic;
        public final RecyclerView rvPic;
        public final JzvdStd video;
        public final RelativeLayout layoutVoice;
        public final LinearLayout layoutLocationName;
        public final ImageView imgCollect;
        public final TextView tvComment;
        public final TextView tvLike;
        public final ImageView imgLike;
        public final TextView tvShare;
        public final RichTextView tvContent;
        public final TextView tvLocName;
        public final ImageView imgSex;
        public final LinearLayout layoutRoot,layoutComment,layoutShare,layoutLike;
        public final TextView tvRestTime;
        public final ImageView imgPlayStatus;
        public ItemOutsideListener mItemOutsideListener;
        public interface ItemOutsideListener{
            void itemIsOutside();
        }

        public void setItemOutsideListener(ItemOutsideListener itemOutsideListener){
            mItemOutsideListener = itemOutsideListener;
        }

        public NormalViewHolder(View v) {
            super(v);

            imgHead = v.findViewById(R.id.imgHead);
            tvUserName = v.findViewById(R.id.tvUserName);
            tvTime = v.findViewById(R.id.tvTime);
            imgDel = v.findViewById(R.id.imgDel);
            imgPic = v.findViewById(R.id.imgPic);
            rvPic = v.findViewById(R.id.rvPic);
            video = v.findViewById(R.id.video);
            layoutVoice = v.findViewById(R.id.layoutVoice);
            layoutLocationName = v.findViewById(R.id.layoutLocationName);
            imgCollect = v.findViewById(R.id.imgCollect);
            layoutLike = v.findViewById(R.id.layoutLike);
            tvComment = v.findViewById(R.id.tvComment);
            tvLike = v.findViewById(R.id.tvLike);
            imgLike = v.findViewById(R.id.imgLike);
            tvShare = v.findViewById(R.id.tvShare);
            tvContent = v.findViewById(R.id.tvContent);
            tvRestTime = v.findViewById(R.id.tvRestTime);
            imgPlayStatus = v.findViewById(R.id.imgPlayStatus);
            layoutShare = v.findViewById(R.id.layoutShare);
            layoutRoot = v.findViewById(R.id.layoutRoot);
            tvLocName = v.findViewById(R.id.tvLocName);
            imgSex = v.findViewById(R.id.imgSex);
            layoutComment = v.findViewById(R.id.layoutComment);
        }

    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final RecyclerView rvTopic;
        public final LinearLayout layoutSearch;
        public HeaderViewHolder(View v) {
            super(v);
            layoutSearch = v.findViewById(R.id.layoutSearch);
            rvTopic = v.findViewById(R.id.rvTopic);
        }
    }
    /**
     * Any viewType other than the normal ordinal of ChatAdapter.ITEM_TYPE inflates the header
     * layout, so the two enums must keep the same ordinal order for normal rows to get
     * item_feeling.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ChatAdapter.ITEM_TYPE.ITEM_TYPE_NORMAL.ordinal()) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feeling, parent, false);
            // Only normal rows get the adapter as item-view listener; header rows never reach
            // onClick.
            v.setOnClickListener(this);
            holder = new NormalViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_feeling, parent, false);
            holder = new HeaderViewHolder(v);
        }
        return holder;
    }

    /**
     * Every listener below captures this call's position and holder. Rows that shift must be
     * rebound to update them, which is why dislike notifies a range change after a removal.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The holder type alone decides which branch runs, not the Feeling's header flag.
        final Feeling feeling = feelingList.get(position);
        if(holder instanceof NormalViewHolder){
            ((NormalViewHolder)holder).tvUserName.setText(feeling.getUserName());
            ((NormalViewHolder)holder).tvComment.setText(String.valueOf(feeling.getCommentsCount()));
            ((NormalViewHolder)holder).tvLike.setText(String.valueOf(feeling.getLikeCount()));
            ((NormalViewHolder)holder).tvTime.setText(String.valueOf(feeling.getCreateTime()));
            ((NormalViewHolder)holder).tvShare.setText(String.valueOf(feeling.getRepsotCount()));
            ((NormalViewHolder)holder).tvContent.setAtColor(context.getResources().getColor(R.color.green));
            ((NormalViewHolder)holder).tvContent.setTopicColor(context.getResources().getColor(R.color.green));

            // Collected and liked flags are ints, where 1 means set and any other value shows the
            // unset icon.
            if(feeling.getIsCollected() == 1){
                ((NormalViewHolder)holder).imgCollect.setImageResource(R.mipmap.ic_collected);
            }else{
                ((NormalViewHolder)holder).imgCollect.setImageResource(R.mipmap.ic_collect);
            }

            if(feeling.getIsLiked() == 1){
                ((NormalViewHolder)holder).imgLike.setImageResource(R.mipmap.ic_liked);
            }else{
                ((NormalViewHolder)holder).imgLike.setImageResource(R.mipmap.ic_like);
            }

            GlideUtils.loadCircleCache(context,feeling.getHeadImg(),((NormalViewHolder)holder).imgHead);

            // A sex of 1 shows the male icon; every other value, including 0 or unknown, shows the
            // female one.
            if(feeling.getSex() == 1){
                ((NormalViewHolder)holder).imgSex.setBackgroundResource(R.mipmap.ic_male);
            }else{
                ((NormalViewHolder)holder).imgSex.setBackgroundResource(R.mipmap.ic_fmale);
            }

            // The @mentions and #topics# are appended to the text so RichTextView can find them
            // and match them with the model lists. For example, content "Hi", one mention with
            // note "u1" and topics "a,b" give "Hi  @u1  #a# #b#".
            List<Map<String, Object>> atUserNames = feeling.getAtUsersNames();
            String topicStrs = feeling.getTopic();
            List<UserModel> atUsers = new ArrayList<UserModel>();
            List<TopicModel> topicList = new ArrayList<TopicModel>();
            String atUserStr = " ";
            String topicStr = " ";
            if(CommonUtils.listHasData(atUserNames)){
                for(Map<String, Object> map:atUserNames){
                    UserModel user = new UserModel();
                    // The map values are cast to String, so each mention map must hold strings
                    // under "note" and "atUserId" or binding throws ClassCastException.
                    user.setUser_name((String) map.get("note"));
                    user.setUser_id((String) map.get("atUserId"));
                    atUsers.add(user);
                    atUserStr += " @"+(String) map.get("note");
                }
            }

            if(!CommonUtils.isNullOrEmpty(topicStrs)){
                // Topics come as one comma-separated string. Their ids are just their index as
                // text ("0", "1", …), so tapping a topic searches by its name, not its id.
                String[] topicArr = topicStrs.split(",");
                for(int i=0;i<topicArr.length;i++){
                    TopicModel t = new TopicModel();
                    t.setTopicId(String.valueOf(i));
                    t.setTopicName(topicArr[i]);
                    topicList.add(t);
                    topicStr += " #"+topicArr[i]+"#";
                }
            }


            ((NormalViewHolder)holder).tvContent.setSpanAtUserCallBackListener(new SpanAtUserCallBack() {
                // A tapped @mention opens that user's profile, keyed by the atUserId taken from
                // the mention map.
                @Override
                public void onClick(View view, UserModel userModel) {
                    Intent intent = new Intent(context, MainPageActivity.class);
                    intent.putExtra("otherId",userModel.getUser_id());
                    ActivityUtils.startActivity(intent);
                }
            });

            ((NormalViewHolder)holder).tvContent.setSpanTopicCallBackListener(new SpanTopicCallBack() {
                @Override
                public void onClick(View view, TopicModel topicModel) {
                    // Type 2 makes FeelingTypeActivity search by topic name; the location tap
                    // below uses type 3 with the location text.
                    Intent intent = new Intent(context, FeelingTypeActivity.class);
                    intent.putExtra("type",2);
                    intent.putExtra("keyWords",topicModel.getTopicName());
                    ActivityUtils.startActivity(intent);
                }
            });

            String content = feeling.getContent()+atUserStr+topicStr;
            // HTML is parsed only when a "<br>" is present; Html.fromHtml turns it into a line
            // break and toString drops the remaining markup.
            if(content.contains("<br>")){
                ((NormalViewHolder)holder).tvContent.setRichText(Html.fromHtml(content).toString(),atUsers,topicList);
            }else{
                ((NormalViewHolder)holder).tvContent.setRichText(content,atUsers,topicList);
            }

            // An empty or null location hides the row, but its click listener is still set and
            // would search with that value if the row were shown.
            if(!CommonUtils.isNullOrEmpty(feeling.getLocatin())){
                ((NormalViewHolder)holder).layoutLocationName.setVisibility(View.VISIBLE);
                ((NormalViewHolder)holder).tvLocName.setText(feeling.getLocatin());
            }else{
                ((NormalViewHolder)holder).layoutLocationName.setVisibility(View.GONE);
            }

            ((NormalViewHolder)holder).layoutLocationName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FeelingTypeActivity.class);
                    intent.putExtra("type",3);
                    intent.putExtra("keyWords",feeling.getLocatin());
                    ActivityUtils.startActivity(intent);
                }
            });

            ((NormalViewHolder)holder).imgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MainPageActivity.class);
                    intent.putExtra("otherId",feeling.getUserId());
                    ActivityUtils.startActivity(intent);
                }
            });

            ((NormalViewHolder)holder).imgCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request is started off the main thread; the toggle itself happens only
                    // in collect's success callback, so a failed request leaves the icon
                    // unchanged.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            collect(feeling,(NormalViewHolder)holder,position);
                        }
                    }).start();

                }
            });

            ((NormalViewHolder)holder).layoutLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            like(feeling, (NormalViewHolder)holder,position);
                        }
                    }).start();
                }
            });

            ((NormalViewHolder)holder).imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position goes into a field because the dialog may be reused from an
                    // earlier tap.
                    dislikePos = position;
                    showTipDialog(context, "拉黑这条心情后将无法再次看到，确定吗？", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dislike(1, feeling.getId(), dislikePos);
                            dismissDialog();
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dismissDialog();
                        }
                    });

                }
            });

            // A new listener per bind; it writes the adapter fields, so the result of any share
            // applies to whichever row last set shareFeeling.
            UMShareListener mShareListener = new CustomShareListener(context);



            ((NormalViewHolder)holder).layoutShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareFeeling = feeling;
                    sharePos = position;
                    // Without an H5 share link, the link falls back to the SharePage address built
                    // from the feeling id with isComment=0.
                    if(CommonUtils.isNullOrEmpty(feeling.getH5ShareUrl())){
                        CommonUtils.openShare(context, Constant.BASE_URL + "/SharePage?id=" + feeling.getId() + "&isComment=0",mShareListener);
                    }else {
                        CommonUtils.openShare(context, feeling.getH5ShareUrl(),mShareListener);
                    }
                }
            });

            // A media type of 2 means video and 1 means voice; any other value hides both. Images
            // are handled afterwards and override either choice.
            if(feeling.getAuviType() == 2){
                String vUrl = Constant.BASE_URL+feeling.getaUrl();
                // The file name is the last path segment of the URL; for example, ".../v/clip.mp4"
                // gives "clip.mp4". It names the local copy that checkVideoCache and
                // generatorVideoUrl look up.
                String[] urls = vUrl.split("/");
                String fileName = urls[urls.length-1];
                ((NormalViewHolder)holder).imgPic.setVisibility(View.GONE);
                ((NormalViewHolder)holder).rvPic.setVisibility(View.GONE);
                ((NormalViewHolder)holder).layoutVoice.setVisibility(View.GONE);
                ((NormalViewHolder)holder).video.setVisibility(View.VISIBLE);
                ((NormalViewHolder)holder).video.setUp(vUrl,"",0);
                // The thumbnail path is relative like the video path, so it is prefixed with
                // BASE_URL as well.
                Glide.with(context).load(Constant.BASE_URL+feeling.getThumbnail()).into(((NormalViewHolder)holder).video.thumbImageView);
                ((NormalViewHolder)holder).video.startButton.setOnClickListener(v -> {
                    playVideo((NormalViewHolder)holder,vUrl,fileName,position);
                });
                ((NormalViewHolder)holder).video.fullscreenButton.setOnClickListener(v -> {
                    Intent intent = new Intent(context, VideoActivity.class);
                    // The full-screen activity gets the local copy when one is cached, plus the
                    // current play position so it can resume there; request code 1 returns to the
                    // hosting activity.
                    if(!CommonUtils.checkVideoCache(vUrl)) {
                        intent.putExtra("videoUrl", vUrl);
                    }else{
                        intent.putExtra("videoUrl", CommonUtils.generatorVideoUrl(fileName));
                    }
                    intent.putExtra("progress", ((NormalViewHolder) holder).video.getCurrentPositionWhenPlaying());
                    context.startActivityForResult(intent,1);
                    context.overridePendingTransition(R.anim.slide_bottom_in,R.anim.slide_bottom_out);
                });
            }else if(feeling.getAuviType() == 1){
                ((NormalViewHolder)holder).imgPic.setVisibility(View.GONE);
                ((NormalViewHolder)holder).rvPic.setVisibility(View.GONE);
                ((NormalViewHolder)holder).video.setVisibility(View.GONE);
                ((NormalViewHolder)holder).layoutVoice.setVisibility(View.VISIBLE);

                ((NormalViewHolder)holder).setItemOutsideListener(new NormalViewHolder.ItemOutsideListener() {
                    @Override
                    public void itemIsOutside() {
                        restVoice((NormalViewHolder)holder,time);
                    }
                });

                ((NormalViewHolder)holder).layoutVoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any playing video is released first, so video and voice never sound
                        // together.
                        Jzvd.releaseAllVideos();
                        // processPlayButton runs before time is recomputed, so the previous row's
                        // label is reset with the previous clip's length, not this one's.
                        processPlayButton((NormalViewHolder)holder,time);
                        // The size is a length in seconds, converted to milliseconds; for example,
                        // 2.5 becomes 2500.
                        time = Float.valueOf((Float.valueOf(feeling.getSize()) * 1000)).longValue();
                        // Tapping a row that is not the one playing starts it; tapping the playing
                        // row goes to restVoice and stops it.
                        if(position != playingPos) {
                            // imgPlayStatus now points at this row, because processPlayButton just
                            // swapped it in.
                            imgPlayStatus.setBackgroundResource(R.mipmap.ic_play_stop);
                            // The extra 50 ms keeps the first reading at the full count: a 3 s
                            // clip runs 3050 ms, and integer division shows 3s at the first tick.
                            timer = new CountDownTimer(time + 50, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    ((NormalViewHolder)holder).tvRestTime.setText(millisUntilFinished / 1000 + "s");
                                }

                                public void onFinish() { }
                            };
                            timer.start();
                            playingPos = position;
                            // Stored so playVideo can stop this clip later.
                            playingVH = (NormalViewHolder)holder;
                            // When playback completes, the row's icon and label are reset and the
                            // playing markers are cleared. The label uses the shared time, which
                            // by then may belong to a clip clicked later.
                            MediaManager.playAudio(Constant.BASE_URL + feeling.getaUrl(), new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    ((NormalViewHolder)holder).imgPlayStatus.setBackgroundResource(R.mipmap.ic_bg_play);
                                    ((NormalViewHolder)holder).tvRestTime.setText((time / 1000) + "s");
                                    playingPos = -1;
                                    playingVH = null;
                                }
                            });
                        }else{
                            restVoice((NormalViewHolder)holder,time);
                        }
                    }
                });
                ((NormalViewHolder)holder).tvRestTime.setText(feeling.getSize() + "s");
            }else{
                ((NormalViewHolder)holder).video.setVisibility(View.GONE);
                ((NormalViewHolder)holder).layoutVoice.setVisibility(View.GONE);
            }

            // Any image list wins over the media type, hiding video and voice even when the media
            // type was 1 or 2.
            if(CommonUtils.listHasData(feeling.getImgUrls())){
                ((NormalViewHolder)holder).video.setVisibility(View.GONE);
                ((NormalViewHolder)holder).layoutVoice.setVisibility(View.GONE);

                final List<FeelingImg> imgs = feeling.getImgUrls();
                final ArrayList<String> imgUrls = new ArrayList<String>();
                for(FeelingImg f:imgs){
                    imgUrls.add(Constant.BASE_URL+f.getImgUrl());
                }

                // The callback is set on the whole activity at each bind, so the last bound image
                // row's grid is the one searched for the return transition.
                context.setExitSharedElementCallback(new SharedElementCallback() {
                    @Override
                    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                        if (bundle != null) {
                            int index = bundle.getInt("STATE_POSITION", 0);
                            sharedElements.clear();
                            sharedElements.put("img", ((NormalViewHolder)holder).rvPic.getLayoutManager().findViewByPosition(index));
                            bundle = null;
                        }
                    }
                });

                // A single picture uses the large rounded ImageView at full screen width and 225
                // dp tall; two or more go into the two-column grid.
                if(feeling.getImgUrls().size() == 1){
                    ((NormalViewHolder)holder).imgPic.setVisibility(View.VISIBLE);
                    ((NormalViewHolder)holder).rvPic.setVisibility(View.GONE);
                    GlideUtils.loadRoundCache(context,Constant.BASE_URL+imgs.get(0).getImgUrl(),((NormalViewHolder)holder).imgPic,12, UIUtils.getScreenWidth(context),UIUtils.dip2px(context,225));
                    ((NormalViewHolder)holder).imgPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImagePagerActivity.startImagePage(context, imgUrls, 0, ((NormalViewHolder)holder).imgPic);
                        }
                    });
                }else {
                    ((NormalViewHolder)holder).rvPic.setVisibility(View.VISIBLE);
                    ((NormalViewHolder)holder).imgPic.setVisibility(View.GONE);
                    // Each bind builds a fresh FeelingImageAdapter and stores it in a shared
                    // field, so that field always holds the last image grid bound.
                    feelingImageAdapter = new FeelingImageAdapter(context,imgs,picWidth);
                    ((NormalViewHolder)holder).rvPic.setLayoutManager(new GridLayoutManager(context, 2));
                    ((NormalViewHolder)holder).rvPic.setAdapter(feelingImageAdapter);
                    // Recycled holders keep their decorations, so the spacing is added only once;
                    // otherwise each rebind would stack another negative gap.
                    if (((NormalViewHolder)holder).rvPic.getItemDecorationCount() == 0) {
                        ((NormalViewHolder)holder).rvPic.addItemDecoration(new SpaceItemDecoration(UIUtils.dip2px(context, -10)));
                    }
                    feelingImageAdapter.setItemClickListener(new FeelingImageAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, View view) {
                            // This position is the picture index inside the grid, which shadows
                            // the row position; the grid cell at that index is the shared-element
                            // view.
                            ImagePagerActivity.startImagePage(context, imgUrls, position, ((NormalViewHolder)holder).rvPic.getLayoutManager().findViewByPosition(position));
                        }
                    });
                }
            }else{
                ((NormalViewHolder)holder).imgPic.setVisibility(View.GONE);
                ((NormalViewHolder)holder).rvPic.setVisibility(View.GONE);
            }

            ((NormalViewHolder)holder).tvContent.setOnClickListener(view -> {
                // The body text, the whole row and the comment area all open the same detail
                // screen with id, type and row position.
                Intent intent = new Intent(context, FeelingDetailsActivity.class);
                String id = feeling.getId();
                intent.putExtra("feelingId", id);
                // FeelingDetailsActivity updates this row after a share.
                intent.putExtra("type", type);
                intent.putExtra("position", position);
                context.startActivity(intent);
            });

            ((NormalViewHolder)holder).layoutRoot.setOnClickListener(view -> {
                Intent intent = new Intent(context, FeelingDetailsActivity.class);
                String id = feeling.getId();
                intent.putExtra("feelingId", id);
                intent.putExtra("type", type);
                intent.putExtra("position", position);
                context.startActivity(intent);
            });

            ((NormalViewHolder)holder).layoutComment.setOnClickListener(view -> {
                Intent intent = new Intent(context, FeelingDetailsActivity.class);
                String id = feeling.getId();
                intent.putExtra("feelingId", id);
                intent.putExtra("type", type);
                intent.putExtra("position", position);
                context.startActivity(intent);
            });

            // Type 1 screens hide the block icon; every other type shows it.
            if(type == 1){
                ((NormalViewHolder)holder).imgDel.setVisibility(View.GONE);
            }else{
                ((NormalViewHolder)holder).imgDel.setVisibility(View.VISIBLE);
            }

        }else if(holder instanceof  HeaderViewHolder){
            // The header reads its topics from item 0, so the header row is expected at the top of
            // the list; it rebuilds the topic adapter on each bind.
            final List<Topic> topicList = feelingList.get(0).getTopicList();
            topicAdapter = new SquareTopicAdapter(context,topicList);
            layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ((HeaderViewHolder)holder).rvTopic.setLayoutManager(layoutManager);
            ((HeaderViewHolder)holder).rvTopic.setAdapter(topicAdapter);
            // Tapping a topic uses type 2, the same topic search as a #topic# span in the text.
            topicAdapter.setItemClickListener(position1 -> {
                Intent intent = new Intent(context, FeelingTypeActivity.class);
                intent.putExtra("type",2);
                intent.putExtra("keyWords",topicList.get(position1).getTopic());
                context.startActivity(intent);
            });

            ((HeaderViewHolder)holder).layoutSearch.setOnClickListener(v -> {
                // Search opens a web page under FRONT_BASE_URL rather than a native screen.
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url",Constant.FRONT_BASE_URL+"/search");
                context.startActivity(intent);
            });
        }
        // The tag lets onClick recover the row position from the clicked view. It is set on every
        // holder, but only normal rows use it.
        holder.itemView.setTag(position);
    }

    /**
     * The cast assumes the tag is an Integer, which holds after onBindViewHolder has run for that
     * view.
     */
    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick((int) v.getTag());
        }
    }

    /**
     * Receives the adapter position of a tapped normal row.
     */
    public static interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


    /**
     * Toggles the collect state on the server, then the local flag and icon, broadcasting the
     * changed Feeling. A local flag of 1 sends isdel 0; anything else sends isdel 1.
     */
    private void collect(final Feeling feeling,final NormalViewHolder holder, final int feelingPos){
        int isdel;
        if(feeling.getIsCollected() == 1){
            isdel = 0;
        }else{
            isdel = 1;
        }
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("id", feeling.getId());
        builder.putObject("isdel", isdel);
        OkGo.<Integer>post(RequestUrls.COLLECT).upJson(builder.build()).execute(new CustomJsonCallback<Integer>(viewer) {

            @Override
            public void _onSuccess(Response<Integer> response) {
                // The flag is checked again inside the callback, so the toggle follows the state
                // at response time, not at tap time.
                if(feeling.getIsCollected() == 1){
                    holder.imgCollect.setImageResource(R.mipmap.ic_collect);
                    feeling.setIsCollected(0);
                }else{
                    holder.imgCollect.setImageResource(R.mipmap.ic_collected);
                    feeling.setIsCollected(1);
                }
                // Listeners of REFRESH_FEELING get the map from initSendFeeling: screen type, the
                // changed Feeling and its position.
                BroadcastCenter.sendBroadcastMsg(context, initSendFeeling(feeling,feelingPos), Constant.REFRESH_FEELING);
            }

            @Override
            public void _onError(BaseException e, String msg) {
                viewer.showToast(msg);
            }
        });
    }

    /**
     * Same toggle as collect, but the server returns the new like count, which replaces the local
     * count.
     */
    private void like(final Feeling feeling, final NormalViewHolder holder,final int feelingPos){
        int isdel;
        if(feeling.getIsLiked() == 1){
            isdel = 0;
        }else{
            isdel = 1;
        }
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("id", feeling.getId());
        builder.putObject("isdel", isdel);
        OkGo.<Integer>post(RequestUrls.LIKE).upJson(builder.build()).execute(new CustomJsonCallback<Integer>(viewer) {

            @Override
            public void _onSuccess(Response<Integer> response) {

                // With no body, the flag, icon and count are left as they were and nothing is
                // broadcast.
                if (response == null || response.body() == null) {
                    return;
                }
                if(feeling.getIsLiked() == 1){
                    holder.imgLike.setImageResource(R.mipmap.ic_like);
                    feeling.setIsLiked(0);
                }else{
                    holder.imgLike.setImageResource(R.mipmap.ic_liked);
                    feeling.setIsLiked(1);
                }
                // Only the stored count changes; tvLike shows the new number once the row is
                // rebound.
                feeling.setLikeCount(response.body());
                BroadcastCenter.sendBroadcastMsg(context, initSendFeeling(feeling,feelingPos), Constant.REFRESH_FEELING);

            }

            @Override
            public void _onError(BaseException e, String msg) {
                viewer.showToast(msg);
            }
        });
    }

    /**
     * Sends a block request with disable set to 1 from the caller, and on success removes the row
     * locally.
     */
    private void dislike(int disable,String feelingId,final int pos){
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("disable", disable);
        builder.putObject("feelingId", feelingId);
        OkGo.<Integer>post(RequestUrls.DISLIKE).upJson(builder.build()).execute(new CustomJsonCallback<Integer>(viewer) {

            @Override
            public void _onSuccess(Response<Integer> response) {
                feelingList.remove(pos);
                notifyItemRemoved(pos);
                // Rows from pos to the end are redrawn so their captured positions and tags move
                // down by one; for example, removing index 3 from 10 items rebinds the 6 rows now
                // at 3 to 8.
                notifyItemRangeChanged(pos,feelingList.size()-pos);
            }

            @Override
            public void _onError(BaseException e, String msg) {
                viewer.showToast(msg);
            }
        });
    }

    /**
     * Records a share on the server; the response body is the new repost count.
     */
    private void repostRecord(int repostPlatform,final Feeling feeling, final int feelingPos){
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("repostPlatform",repostPlatform);
        builder.putObject("feelingId", feeling.getId());
        OkGo.<Integer>post(RequestUrls.REPOST).upJson(builder.build()).execute(new CustomJsonCallback<Integer>(viewer) {
            @Override
            public void _onSuccess(Response<Integer> response) {
                if (response == null || response.body() == null) {
                    return;
                }
                // Only the model's repost count changes; tvShare is refreshed by a rebind or by
                // whoever handles the broadcast.
                feeling.setRepsotCount(response.body());
                BroadcastCenter.sendBroadcastMsg(context, initSendFeeling(feeling,feelingPos), Constant.REFRESH_FEELING);
            }

            @Override
            public void _onError(BaseException e, String msg) {
                viewer.showToast(msg);
            }
        });
    }

    /**
     * Stops the current countdown and resets the previously active voice row before the shared
     * view fields are pointed at this holder. On the first call the fields are only filled, since
     * there is no previous row.
     */
    private void processPlayButton(NormalViewHolder holder,long time){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (imgPlayStatus == null) {
            imgPlayStatus = holder.imgPlayStatus;
        } else {
            imgPlayStatus.setBackgroundResource(R.mipmap.ic_bg_play);
            imgPlayStatus = holder.imgPlayStatus;
        }
        if (tvRestTime == null) {
            tvRestTime = holder.tvRestTime;
        } else {
            // The previous row's label gets the given time in whole seconds; for example, 2500 ms
            // gives "2s".
            tvRestTime.setText(time / 1000 + "s");
            tvRestTime = holder.tvRestTime;
        }
    }
    /**
     * Returns -1 when no voice clip is playing.
     */
    public int getPlayingPos(){
        return playingPos;
    }

    /**
     * Position of the last row started with playVideo, or -1 before any.
     */
    public int getPlayVideoPos(){
        return playVideoPos;
    }

    /**
     * Stops and releases audio, clears the playing markers, and restores the given row's icon and
     * duration label. The caller passes the clip length to show.
     */
    private void restVoice(NormalViewHolder holder,long time){
        MediaManager.stop();
        MediaManager.release();
        playingPos = -1;
        playingVH = null;
        // The timer is cancelled but the field is kept, so processPlayButton may cancel it again
        // later.
        if(timer != null){
            timer.cancel();
        }
        holder.imgPlayStatus.setBackgroundResource(R.mipmap.ic_bg_play);
        holder.tvRestTime.setText((time / 1000) + "s");
    }

    /**
     * The payload for REFRESH_FEELING; "index" carries the adapter's screen type, not a list
     * index.
     */
    private Map<String,Object> initSendFeeling(Feeling feeling, int feelingPos){
        Map<String,Object> map = new HashMap<>();
        map.put("index",type);
        map.put("feeling",feeling);
        map.put("feelingPos",feelingPos);
        return map;
    }

    /**
     * The dialog is built once while mTipDialog is non-null, so its button callbacks come from the
     * call that built it; only the text changes on reuse.
     */
    private void showTipDialog(Activity activity, String tip, MaterialDialog.SingleButtonCallback posCallBack, MaterialDialog.SingleButtonCallback negCallBack){

        if(mTipDialog == null){
            mTipDialog = new MaterialDialog.Builder(activity)
                    .title("提示")
                    .widgetColorRes(R.color.colorPrimary)
                    .positiveText("确定")
                    .negativeText("取消")
                    .positiveColor(activity.getResources().getColor(R.color.colorPrimary))
                    .onPositive(posCallBack)
                    .onNegative(negCallBack)
                    // Back or a tap outside closes it too; the next prompt is then built with its row's callbacks.
                    .dismissListener(dialog -> mTipDialog = null)
                    .build();
        }
        mTipDialog.setContent(tip);
        mTipDialog.show();
    }

    /**
     * Clearing the field after dismiss makes the next showTipDialog build a new dialog with fresh
     * callbacks.
     */
    private void dismissDialog(){
        if(mTipDialog != null && mTipDialog.isShowing()){
            mTipDialog.dismiss();
            mTipDialog = null;
        }
    }

    /**
     * Position of the last video row started, or -1 before any.
     */
    private int playVideoPos = -1;


    /**
     * Passed to checkStoragePermission from playVideo. On grant it downloads the video to
     * VID_STORE_PATH on external storage on a new thread, so later plays can use the local copy.
     */
    PermissionQuestListener listener = new PermissionQuestListener() {
        @Override
        public void onGranted(String vUrl,String fileName) {
            new Thread(() -> {
                 OkHttpUtils.download(vUrl, Environment.getExternalStorageDirectory() + "/" + Constant.VID_STORE_PATH, fileName, new OkHttpUtils.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        System.out.println("onDownloadSuccess");
                    }

                    @Override
                    public void onDownloading(int progress) {
                        System.out.println(""+progress);
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        System.out.println("onDownloadFailed");
                    }
                });
            }).start();
        }

        // A refused permission does nothing; playback still uses the remote URL.
        @Override
        public void onDenied(List<String> deniedPermissions) {

        }
    };

    /**
     * Starts, pauses or resumes a row's video. The player is first pointed at the local copy when
     * cached, otherwise at the remote URL while a download is requested.
     */
    private void playVideo(NormalViewHolder holder,String vUrl,String fileName,int position){

        // A playing voice clip is stopped first so audio and video don't overlap.
        if(getPlayingVH() != null){
            restVoice(getPlayingVH(),time);
        }
        videoVH = holder;
        if(!CommonUtils.checkVideoCache(vUrl)) {
            holder.video.setUp(vUrl, "", 1);
            checkStoragePermission(listener, context, vUrl, fileName);
        }else{
            holder.video.setUp(CommonUtils.generatorVideoUrl(fileName), "", 1);
        }

        // The player's state decides the action: playing pauses, paused resumes, and any other
        // state starts playback from the source just set.
        if(holder.video.currentState == JzvdStd.CURRENT_STATE_PLAYING){
            JzvdStd.goOnPlayOnPause();
        }else if(holder.video.currentState == JzvdStd.CURRENT_STATE_PAUSE){
            JzvdStd.goOnPlayOnResume();
        }else{
            holder.video.startVideo();
        }

        playVideoPos = position;
    }

    /**
     * Row of the last video started, for callers that must release or resume it.
     */
    public NormalViewHolder getVideoVH() {
        return videoVH;
    }

    /**
     * Lets an outside caller replace or clear the tracked video row.
     */
    public void setVideoVH(NormalViewHolder videoVH) {
        this.videoVH = videoVH;
    }

    /**
     * Handles share results: it shows a toast, maps the platform to a repost code and records the
     * repost for the row stored in shareFeeling and sharePos.
     */
    private class CustomShareListener implements UMShareListener {


        /**
         * Built from the hosting Activity through a raw WeakReference, so it does not keep that
         * activity alive; a cleared reference gives null to Toast.makeText.
         */
        private WeakReference<MainActivity> mActivity;

        private CustomShareListener(Activity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A save to WeChat favorites only shows its own toast and records no repost.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), "收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                // Platforms in this list get no toast and no repost record; every other platform
                // counts as a share.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST
                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(mActivity.get(), "分享成功啦", Toast.LENGTH_SHORT).show();
                    // The platform codes are WeChat 1, Moments 2, Weibo 3, QQ 4 and Qzone 5. Any
                    // other counted platform keeps the code from the previous share.
                    if (platform == SHARE_MEDIA.WEIXIN) {
                        repostPlatform = 1;
                    } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        repostPlatform = 2;
                    } else if (platform == SHARE_MEDIA.SINA) {
                        repostPlatform = 3;
                    } else if (platform == SHARE_MEDIA.QQ) {
                        repostPlatform = 4;
                    } else if (platform == SHARE_MEDIA.QZONE) {
                        repostPlatform = 5;
                    }
                    // The record is sent off the main thread, using the row stored when the share
                    // panel was opened.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            repostRecord(repostPlatform,shareFeeling,sharePos);
                        }
                    }).start();
                }
            }
        }

        /**
         * Errors are reported only for platforms outside the same exclusion list used by onResult.
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(mActivity.get(), "分享失败啦", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A cancel shows a toast for every platform and records nothing.
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity.get(), "分享取消了", Toast.LENGTH_SHORT).show();
        }
    }
}

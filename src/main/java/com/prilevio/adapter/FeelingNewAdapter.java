/*
 * Binds each Feeling to an item_feeling row of a RecyclerView. Each row gets the author header,
 * rich text with clickable @user and #topic spans, a location link and counters. An auviType of 2
 * shows a video player and 1 shows a voice clip. Tapping collect, like, delete or a finished share
 * posts a JSON request with OkGo. On success the Feeling is updated in place and broadcast as
 * REFRESH_FEELING with the initSendFeeling payload, and a delete also removes the row. Voice
 * playback keeps its state in adapter fields (playingPos, timer, time and the last played row's
 * views), so starting a clip first resets the row played before it.
 */
package com.prilevio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.activity.square.FeelingTypeActivity;
import com.prilevio.activity.square.VideoActivity;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.IBaseView;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.Feeling;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.GlideUtils;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.recordUtils.MediaManager;
import com.shuyu.textutillib.RichTextView;
import com.shuyu.textutillib.model.TopicModel;
import com.shuyu.textutillib.model.UserModel;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are built from R.layout.item_feeling; convert runs for each bind, so every listener set
 * there is replaced whenever a recycled row is bound again.
 */
public class FeelingNewAdapter extends BaseQuickAdapter<Feeling, BaseViewHolder> {


    /**
     * Used by every request callback and to show server error messages as toasts.
     */
    private IBaseView viewer;

    private Activity activity;

    private MaterialDialog mTipDialog;

    private Feeling shareFeeling;

    /**
     * Platform code sent to the repost endpoint; it stays 0 until a share succeeds on one of the
     * five platforms that onResult maps.
     */
    private int repostPlatform = 0;

    /**
     * The feeling and its bind-time position are stored when the share sheet opens, because the
     * share listener only receives the platform and reads the target from these fields.
     */
    private int sharePos = 0;

    /**
     * Bind-time position of the voice clip now playing, or -1 when none is playing; a click on a
     * row with this position stops playback instead of starting it.
     */
    private int playingPos = -1;

    /**
     * Icon and remaining-time views of the row whose clip was started last, kept so the next play
     * can reset them.
     */
    private ImageView imgPlayStatus;

    private TextView tvRestTime;

    /**
     * Duration in milliseconds of the clip clicked last; it is also the value used to reset the
     * text of the previous row.
     */
    private long time = 0;

    /**
     * Countdown for the clip now playing; it is cancelled before a new clip starts and on stop.
     */
    private CountDownTimer timer;

    /**
     * The same list that is passed to the base adapter, so that dislike can remove the deleted
     * item from it directly.
     */
    private List<Feeling> feelingList;

    public void setItemOutsideListener(ItemOutsideListener itemOutsideListener) {
        mItemOutsideListener = itemOutsideListener;
    }

    /**
     * Only one listener is held. Each voice row that is bound replaces it, so a call resets the
     * views of the voice row bound most recently, using the current value of time.
     */
    public ItemOutsideListener mItemOutsideListener;

    /**
     * 当音频播放时界面Item滑出则暂停音频播放
     */
    public interface ItemOutsideListener {
        void itemIsOutside();
    }

    /**
     * The data list is kept both by the base adapter and in feelingList. The activity is used for
     * the share sheet, Glide and for starting the video screen.
     */
    public FeelingNewAdapter(IBaseView viewer, Activity activity, List data) {
        super(R.layout.item_feeling, data);
        feelingList = data;
        this.viewer = viewer;
        this.activity = activity;
    }

    /**
     * Fills one row. position is captured here and used later by the delete, share and voice
     * handlers, while collect and like read getAdapterPosition when they are clicked.
     */
    @Override
    protected void convert(BaseViewHolder helper, final Feeling feeling) {

        final int position = helper.getAdapterPosition();
        final ImageView imgHead = (ImageView) helper.getView(R.id.imgHead);
        final TextView tvUserName = (TextView) helper.getView(R.id.tvUserName);
        TextView tvTime = (TextView) helper.getView(R.id.tvTime);
        ImageView imgDel = (ImageView) helper.getView(R.id.imgDel);
        final ImageView imgPic = (ImageView) helper.getView(R.id.imgPic);
        ImageView imgSex = (ImageView) helper.getView(R.id.imgSex);
        RecyclerView rvPic = (RecyclerView) helper.getView(R.id.rvPic);
        final JzvdStd video = (JzvdStd) helper.getView(R.id.video);
        RelativeLayout layoutVoice = helper.getView(R.id.layoutVoice);
        final LinearLayout layoutLocationName = helper.getView(R.id.layoutLocationName);
        final ImageView imgCollect = helper.getView(R.id.imgCollect);
        LinearLayout layoutLike = helper.getView(R.id.layoutLike);
        final TextView tvLike = helper.getView(R.id.tvLike);
        final TextView tvComment = helper.getView(R.id.tvComment);
        final TextView tvShare = helper.getView(R.id.tvShare);
        final ImageView imgLike = helper.getView(R.id.imgLike);
        final RichTextView tvContent = helper.getView(R.id.tvContent);
        final TextView tvRestTime = helper.getView(R.id.tvRestTime);
        final ImageView imgPlayStatus = helper.getView(R.id.imgPlayStatus);
        final LinearLayout layoutShare = helper.getView(R.id.layoutShare);
        final LinearLayout layoutRoot = helper.getView(R.id.layoutRoot);
        TextView tvLocName = helper.getView(R.id.tvLocName);
        LinearLayout layoutComment = helper.getView(R.id.layoutComment);
        tvUserName.setText(feeling.getUserName());//用户昵称
        tvUserName.setText(feeling.getUserName());
        tvComment.setText(String.valueOf(feeling.getCommentsCount()));//评论数
        tvLike.setText(String.valueOf(feeling.getLikeCount()));//点赞数
        tvTime.setText(String.valueOf(feeling.getCreateTime()));//发表时间
        tvShare.setText(String.valueOf(feeling.getRepsotCount()));//转载次数
        // Sets the colour of the @user and #topic spans that setRichText creates below.
        tvContent.setAtColor(mContext.getResources().getColor(R.color.green));
        tvContent.setTopicColor(mContext.getResources().getColor(R.color.green));

        if (feeling.getIsCollected() == 1) {//是否收藏
            imgCollect.setImageResource(R.mipmap.ic_collected);
        } else {
            imgCollect.setImageResource(R.mipmap.ic_collect);
        }

        if (feeling.getIsLiked() == 1) {//是否点赞
            imgLike.setImageResource(R.mipmap.ic_liked);
        } else {
            imgLike.setImageResource(R.mipmap.ic_like);
        }

        GlideUtils.loadCircleCache(mContext, feeling.getHeadImg(), imgHead);
        if (feeling.getSex() == 1) {
            imgSex.setBackgroundResource(R.mipmap.ic_male);
        } else {
            imgSex.setBackgroundResource(R.mipmap.ic_fmale);
        }

        // Each at-user map must carry "note" (the display text) and "atUserId", both read as
        // Strings.
        List<Map<String, Object>> atUserNames = feeling.getAtUsersNames();
        String topicStrs = feeling.getTopic();
        final List<UserModel> atUsers = new ArrayList<>();
        final List<TopicModel> topicList = new ArrayList<>();
        // Both suffixes start with one space, so the tags are set apart from the body text.
        String atUserStr = " ";
        String topicStr = " ";

        // Each at-user becomes a UserModel for span detection and adds " @note" to the text; with
        // one note "u1" the suffix becomes "  @u1".
        if (CommonUtils.listHasData(atUserNames)) {
            for (Map<String, Object> map : atUserNames) {
                UserModel user = new UserModel();
                user.setUser_name((String) map.get("note"));
                user.setUser_id((String) map.get("atUserId"));
                atUsers.add(user);
                atUserStr += " @" + (String) map.get("note");
            }
        }

        // Topics arrive as one comma-separated string; "a,b" gives the suffix "  #a# #b#", with
        // topic ids "0" and "1" taken from the split index.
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

        tvContent.setSpanAtUserCallBackListener((view, userModel) -> {//跳转用户的个人页面
            Intent intent = new Intent(mContext, MainPageActivity.class);
            intent.putExtra("otherId", userModel.getUser_id());
            mContext.startActivity(intent);
        });

        tvContent.setSpanTopicCallBackListener((view, topicModel) -> {//跳转话题页面
            Intent intent = new Intent(mContext, FeelingTypeActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("keyWords", topicModel.getTopicName());
            mContext.startActivity(intent);
        });
        // For content "Hi", one at-user "u1" and topics "a,b", this gives "Hi  @u1  #a# #b#".
        // Html.fromHtml then strips any markup to plain text before the spans are matched against
        // atUsers and topicList.
        String content = feeling.getContent() + atUserStr + topicStr;
        tvContent.setRichText(Html.fromHtml(content).toString(), atUsers, topicList);


        if (!CommonUtils.isNullOrEmpty(feeling.getLocatin())) {
            layoutLocationName.setVisibility(View.VISIBLE);
            tvLocName.setText(feeling.getLocatin());
        } else {
            layoutLocationName.setVisibility(View.GONE);
        }

        // Opens the feeling list filtered by location (type 3); topic spans use type 2 with the
        // topic name as keyWords.
        layoutLocationName.setOnClickListener(v -> {//点击地理位置跳转到该位置的动态列表
            Intent intent = new Intent(mContext, FeelingTypeActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("keyWords", feeling.getLocatin());
            mContext.startActivity(intent);
        });

        imgHead.setOnClickListener(v -> {//点击图片跳转用户的个人页面
            Intent intent = new Intent(mContext, MainPageActivity.class);
            intent.putExtra("otherId", feeling.getUserId());
            mContext.startActivity(intent);
        });


        // Position is read at click time, so the broadcast carries the row's current index even
        // after earlier rows were removed.
        imgCollect.setOnClickListener(v -> {
            collect(feeling, helper.getAdapterPosition(), imgCollect);
        });

        layoutLike.setOnClickListener(v -> {
            like(feeling, helper.getAdapterPosition(), imgLike);
        });

        // Confirms through the shared tip dialog; only the positive button sends the delete
        // request, with disable set to 1.
        imgDel.setOnClickListener(v -> {
            showTipDialog(mContext, mContext.getResources().getString(R.string.dislike_hint), (dialog, which) -> {
                dislike(1, feeling.getId(), position);
                dismissDialog();
            }, (dialog, which) -> {
                dismissDialog();
            });
        });

        // A new listener is created per bind; it reads shareFeeling and sharePos, which the click
        // sets just before the share sheet opens.
        UMShareListener mShareListener = new CustomShareListener(activity);
        layoutShare.setOnClickListener(v -> {
            shareFeeling = feeling;
            sharePos = position;
            // With no H5 share URL, the link is built from the feeling id, for example id 42 gives
            // BASE_URL + "/SharePage?id=42&isComment=0".
            if (CommonUtils.isNullOrEmpty(feeling.getH5ShareUrl())) {
                CommonUtils.openShare(activity, Constant.BASE_URL + "/SharePage?id=" + feeling.getId() + "&isComment=0", mShareListener);
            } else {
                CommonUtils.openShare(activity, feeling.getH5ShareUrl(), mShareListener);
            }
        });

        // Type 2 is video: the picture and voice views are hidden and the Jzvd player is prepared
        // with a thumbnail loaded through Glide.
        if (feeling.getAuviType() == 2) {
            final String vUrl = Constant.BASE_URL + feeling.getaUrl();
            String[] urls = vUrl.split("/");
            // The last path segment names the local cache file, for example ".../v/a.mp4" gives
            // "a.mp4".
            final String fileName = urls[urls.length - 1];

            imgPic.setVisibility(View.GONE);
            rvPic.setVisibility(View.GONE);
            layoutVoice.setVisibility(View.GONE);
            video.setVisibility(View.VISIBLE);
            video.setUp(vUrl, "", Jzvd.SCREEN_WINDOW_NORMAL);
            Glide.with(activity)
                    .load(Constant.BASE_URL + feeling.getThumbnail())
                    .into(video.thumbImageView);
            // An empty listener replaces the player's own start action, so the video does not play
            // inline in the list.
            video.startButton.setOnClickListener(v -> {//点击不做处理
            });


            video.fullscreenButton.setOnClickListener(v -> {
                Intent intent = new Intent(activity, VideoActivity.class);
                // When checkVideoCache reports a cached copy of vUrl, the full-screen screen gets
                // the local URL built from fileName; otherwise it streams vUrl.
                if (!CommonUtils.checkVideoCache(vUrl)) {
                    intent.putExtra("videoUrl", vUrl);
                } else {
                    intent.putExtra("videoUrl", CommonUtils.generatorVideoUrl(fileName));//播放本地视频
                }
                // The current playback position is passed so the full-screen player can continue
                // from there; the result comes back to the activity under request code 1.
                intent.putExtra("progress", video.getCurrentPositionWhenPlaying());//记录视频播放位置时长
                activity.startActivityForResult(intent, 1);//用来接收Activity回传的值
                activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);//从下而上
            });

        } else if (feeling.getAuviType() == 1) {
            imgPic.setVisibility(View.GONE);
            rvPic.setVisibility(View.GONE);
            video.setVisibility(View.GONE);
            layoutVoice.setVisibility(View.VISIBLE);


            // Type 1 is voice: the single outside listener is pointed at this row's views.
            setItemOutsideListener(new ItemOutsideListener() {
                @Override
                public void itemIsOutside() {
                    restVoice(imgPlayStatus, tvRestTime, time);

                }
            });

            layoutVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jzvd.releaseAllVideos();//停止视频播放
                    // This runs before time is recomputed, so the previous row's text is reset
                    // with that row's own duration, not with this one.
                    processPlayButton(imgPlayStatus, tvRestTime, time);
                    // Size is read as seconds and scaled to milliseconds, for example "12.5" gives
                    // 12500.
                    time = Float.valueOf(Float.valueOf(feeling.getSize()) * 1000).longValue();
                    // Compares bind-time positions; a click on the row that is already playing
                    // falls through to restVoice and stops it.
                    if (position != playingPos) {
                        imgPlayStatus.setBackgroundResource(R.mipmap.ic_play_stop);
                        // Runs 50 ms longer than the clip with one-second ticks; with 12500 ms the
                        // first tick shows 12550 / 1000 = "12s".
                        timer = new CountDownTimer(time + 50, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                                tvRestTime.setText(millisUntilFinished / 1000 + "s");
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        timer.start();
                        // Set before playAudio so that a second click on this row is treated as
                        // stop.
                        playingPos = position;
                        MediaManager.playAudio(Constant.BASE_URL + feeling.getaUrl(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // When the clip ends naturally, the row shows the play icon and
                                // the full duration again, and playingPos is cleared so the next
                                // click starts playback.
                                imgPlayStatus.setBackgroundResource(R.mipmap.ic_bg_play);
                                tvRestTime.setText(time / 1000 + "s");
                                playingPos = -1;
                            }
                        });

                    } else {
                        restVoice(imgPlayStatus, tvRestTime, time);
                    }
                }
            });

            // Before any playback the raw size is shown, for example "12.5s"; after a reset it
            // shows whole seconds, "12s".
            tvRestTime.setText(feeling.getSize() + "s");
        } else {
            // Only the video and voice views are hidden here; the picture views keep the
            // visibility they already had.
            video.setVisibility(View.GONE);
            layoutVoice.setVisibility(View.GONE);
        }

    }

    /* 收藏或取消收藏feeling*/
    private void collect(final Feeling feeling, final int feelingPos, final ImageView imgCollect) {
        // isdel is 0 when the feeling is already collected and 1 otherwise, so the request asks
        // the server to flip the current state.
        int isdel;
        if (feeling.getIsCollected() == 1) {
            isdel = 0;
        } else {
            isdel = 1;
        }
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("id", feeling.getId());
        builder.putObject("isdel", isdel);
        OkGo.<Integer>post(RequestUrls.COLLECT)
                .upJson(builder.build())
                .execute(new CustomJsonCallback<Integer>(viewer) {
                    @Override
                    public void _onError(BaseException exception, String smg) {
                        viewer.showToast(smg);
                    }

                    @Override
                    public void _onSuccess(Response<Integer> response) {
                        // The toggle is decided from the model's flag at response time, and the
                        // icon and flag are changed together so they stay in step.
                        if (feeling.getIsCollected() == 1) {
                            imgCollect.setImageResource(R.mipmap.ic_collect);
                            feeling.setIsCollected(0);
                        } else {
                            imgCollect.setImageResource(R.mipmap.ic_collected);
                            feeling.setIsCollected(1);
                        }
                        BroadcastCenter.sendBroadcastMsg(mContext, initSendFeeling(feeling, feelingPos), Constant.REFRESH_FEELING);
                    }
                });
    }

    /**
     * Follows the same toggle pattern as collect, but the response body is the new like count.
     */
    private void like(final Feeling feeling, final int feelingPos, final ImageView imgLike) {
        int isdel;
        if (feeling.getIsLiked() == 1) {
            isdel = 0;
        } else {
            isdel = 1;
        }
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("id", feeling.getId());
        builder.putObject("isdel", isdel);
        OkGo.<Integer>post(RequestUrls.LIKE)
                .upJson(builder.build())
                .execute(new CustomJsonCallback<Integer>(viewer) {
                    @Override
                    public void _onError(BaseException exception, String smg) {
                        viewer.showToast(smg);
                    }

                    @Override
                    public void _onSuccess(Response<Integer> response) {
                        // Nothing changes locally unless the server returned a count.
                        if (response != null && response.body() != null) {

                            if (feeling.getIsLiked() == 1) {
                                imgLike.setImageResource(R.mipmap.ic_like);
                                feeling.setIsLiked(0);
                            } else {
                                imgLike.setImageResource(R.mipmap.ic_liked);
                                feeling.setIsLiked(1);
                            }
                            // The count is stored on the model and sent in the broadcast together
                            // with the flipped like flag.
                            feeling.setLikeCount(response.body());//这里需要更新点赞
                            BroadcastCenter.sendBroadcastMsg(mContext, initSendFeeling(feeling, feelingPos), Constant.REFRESH_FEELING);

                        }
                    }
                });
    }

    /* 删除feeling*/
    private void dislike(int disable, String feelingId, final int pos) {
        // Sends disable together with the feeling id; on success the row is removed from the list
        // and from the view.
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("disable", disable);
        builder.putObject("feelingId", feelingId);
        OkGo.<Integer>post(RequestUrls.DISLIKE)
                .upJson(builder.build())
                .execute(new CustomJsonCallback<Integer>(viewer) {
                    @Override
                    public void _onError(BaseException exception, String smg) {
                        viewer.showToast(smg);
                    }

                    @Override
                    public void _onSuccess(Response<Integer> response) {
                        // pos is the position captured at bind time; the row-range refresh below
                        // rebinds the later rows so their captured positions move down by one.
                        feelingList.remove(pos);
                        notifyItemRemoved(pos);
                        // Rebinds every row after the removed one, for example removing index 3
                        // from 10 items leaves 9 and refreshes indices 3 to 8 (6 rows).
                        notifyItemRangeChanged(pos, feelingList.size() - pos);

                    }
                });
    }


    /**
     * Records a successful share on the server and stores the returned repost count on the feeling
     * before broadcasting it.
     */
    private void repostRecord(int repostPlatform, final Feeling feeling, final int feelingPos) {
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("repostPlatform", repostPlatform);
        builder.putObject("feelingId", feeling.getId());
        OkGo.<Integer>post(RequestUrls.REPOST)
                .upJson(builder.build())
                .execute(new CustomJsonCallback<Integer>(viewer) {
                    @Override
                    public void _onError(BaseException exception, String smg) {
                        viewer.showToast(smg);
                    }

                    @Override
                    public void _onSuccess(Response<Integer> response) {
                        if (response != null && response.body() != null) {
                            feeling.setRepsotCount(response.body());//这里需要更新转载次数
                            BroadcastCenter.sendBroadcastMsg(mContext, initSendFeeling(feeling, feelingPos), Constant.REFRESH_FEELING);
                        }
                    }
                });
    }


    /**
     * Handles share-sheet results: it shows a toast for each outcome and records a repost only for
     * a successful share to a platform outside the listed set.
     */
    private class CustomShareListener implements UMShareListener {

        /**
         * Holds the activity weakly and uses it only as the Toast context.
         */
        private WeakReference<MainActivity> mActivity;

        private CustomShareListener(Activity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The platform is matched by enum name; this result only shows the collected toast and
            // records no repost.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), "收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                // The listed platforms get no toast and no repost record.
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

                    // Five platforms map to codes 1 to 5; any other platform keeps the code set
                    // last, which is 0 before any mapped share.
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
                    // shareFeeling and sharePos come from the last share click, not from this
                    // callback.
                    repostRecord(repostPlatform, shareFeeling, sharePos);

                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Uses the same platform exclusions as onResult, so a failure on a listed platform is
            // silent.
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

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancel shows its toast for every platform, without exclusions.
            Toast.makeText(mActivity.get(), "分享取消了", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Used for the delete confirmation; both callbacks are expected to call dismissDialog.
     */
    private void showTipDialog(Context activity, String tip, final MaterialDialog.SingleButtonCallback posCallBack,
                               final MaterialDialog.SingleButtonCallback negCallBack) {

        // The dialog binds its callbacks only when it is built. Any dismissal clears it, so the
        // next delete prompt rebuilds it with the tapped row's callbacks instead of reusing an
        // earlier row's.
        if (mTipDialog == null) {
            mTipDialog = new MaterialDialog.Builder(activity)
                    .title("提示")
                    .widgetColorRes(R.color.colorPrimary)//set the color of the widget
                    .positiveText("确定")
                    .negativeText("取消")
                    .positiveColor(activity.getResources().getColor(R.color.colorPrimary))
                    .onPositive(posCallBack)
                    .onNegative(negCallBack)
                    .dismissListener(dialog -> mTipDialog = null)
                    .build();
        }
        // Content is set on every call, so a dialog that is still held shows the current tip.
        mTipDialog.setContent(tip);
        mTipDialog.show();
    }

    /**
     * Clears the field as well, so the next showTipDialog builds a fresh dialog with new
     * callbacks.
     */
    private void dismissDialog() {
        if (null != mTipDialog && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
            mTipDialog = null;
        }
    }

    /**
     * Broadcast payload keys are "index", "feeling" and "feelingPos"; search results belong to no feed (-1).
     */
    private Map<String, Object> initSendFeeling(Feeling feeling, int feelingPos) {
        // feelingPos is the adapter position passed by the caller.
        Map<String, Object> map = new HashMap<>();
        map.put("index", -1);
        map.put("feeling", feeling);
        map.put("feelingPos", feelingPos);
        return map;
    }

    /**
     * 停止音频播放并重置播放状态
     */
    private void restVoice(ImageView imgPlayStatus, TextView tvRestTime, long time) {
        // Stops and releases the shared player, so a later play starts from a fresh state.
        MediaManager.stop();
        MediaManager.release();
        // Clearing the position lets the next click on any voice row start playback.
        playingPos = -1;
        if (null != timer)
            timer.cancel();
        imgPlayStatus.setBackgroundResource(R.mipmap.ic_bg_play);
        // Shows the given milliseconds as whole seconds, for example 12500 gives "12s".
        tvRestTime.setText(time / 1000 + "s");
    }

    /**
     * 记录语音音频剩余可播放时间
     */
    private void processPlayButton(ImageView imgPlayStatus, TextView tvRestTime, long time) {
        //每次点击播放时判断原来的先取消 重置计时
        if (null != timer) {
            // Cancels the countdown of the clip played before, so its ticks no longer write to
            // that row's text.
            timer.cancel();
            timer = null;
        }

        // Only the icon of the previous row is reset here; the new row's icon is set by the caller
        // after this returns.
        if (null == this.imgPlayStatus) {//第一个播放
            this.imgPlayStatus = imgPlayStatus;
        } else {//后面的播放
            //将上一个播放的状态恢复为初始状态
            this.imgPlayStatus.setBackgroundResource(R.mipmap.ic_bg_play);
            //存储 正在播放的音频图片状态
            this.imgPlayStatus = imgPlayStatus;
        }

        // The previous row's text is reset with time, which the caller passes before recomputing
        // it for the new clip.
        if (null == this.tvRestTime) {
            this.tvRestTime = tvRestTime;
        } else {
            //将上一个播放的图片的播放时间还原
            this.tvRestTime.setText(time / 1000 + "s");
            this.tvRestTime = tvRestTime;
        }


    }

}

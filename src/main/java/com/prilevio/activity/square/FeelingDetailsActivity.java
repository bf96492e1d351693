/*
 * Shows one feed post with its comment list, and lets the user comment or reply, like, collect,
 * share, complain about, play and view the post's voice, video or images. A pull-down or a pull-up
 * on the refresh layout sets the loadMore flag and asks the presenter for the post; onQueryFeeling
 * binds the header view and then requests a page of comments, and onQueryComments either appends
 * that page or rebuilds the adapter with the header on top. The header view is inflated once in
 * onCreate and its child views are cached and reused across every refresh. Like, collect and
 * repost calls go straight to OkGo and update the cached Feeling and header icons when they
 * succeed. A repost also broadcasts the changed post so a feed screen can update the matching row.
 */
package com.prilevio.activity.square;

import android.app.Activity;
import android.app.Dialog;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.jchou.imagereview.ui.ImagePagerActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.R;
import com.prilevio.activity.chat.ComplainActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.activity.square.presenter.FeelingDetailsPresenter;
import com.prilevio.activity.square.view.FeelingDetailsView;
import com.prilevio.adapter.FeelingDetailsAdapter;
import com.prilevio.adapter.FeelingImageAdapter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.IBaseActivity;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.CommentsModel;
import com.prilevio.models.Feeling;
import com.prilevio.models.FeelingImg;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.GlideUtils;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.UIUtils;
import com.prilevio.utils.recordUtils.MediaManager;
import com.prilevio.widget.SpaceItemDecoration;
import com.shuyu.textutillib.RichTextView;
import com.shuyu.textutillib.listener.SpanTopicCallBack;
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
 * Being the refresh delegate routes pull-down and pull-up to the two BGA callbacks, and being the
 * FeelingDetailsView lets the presenter hand back the post, the comments and the comment result.
 */
public class FeelingDetailsActivity extends IBaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,FeelingDetailsView
{
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.refreshLayout)
    BGARefreshLayout refreshLayout;
    @BindView(R.id.layoutReturn)
    LinearLayout layoutReturn;
    @BindView(R.id.rvFeelingDetails)
    RecyclerView rvFeelingDetails;
    @BindView(R.id.edComment)
    EditText edComment;
    @BindView(R.id.layoutComplain)
    RelativeLayout layoutComplain;

    private MaterialDialog mTipDialog;
    private FeelingDetailsPresenter presenter;
    /**
     * Inflated once in onCreate, with its children cached by initHeaderView, then added to each
     * new comment adapter as its header.
     */
    private View headerView;
    private LinearLayout layoutRoot,layoutShare,layoutComment,layoutLike,layoutLocationName;
    private ImageView imgHead,imgDel,imgPic,imgCollect,imgSex,imgLike,imgPlayStatus;
    private TextView tvUserName,tvTime,tvComment,tvLike,tvShare,tvRestTime,tvLocName;
    private RecyclerView rvPic;
    private RelativeLayout layoutVoice;
    private JzvdStd video;
    private RichTextView tvContent;
    private FeelingImageAdapter feelingImageAdapter;
    /**
     * The reply ids are null for a top-level comment; a comment tap or comment() sets them, and a
     * tap on the header root clears them. feelingId comes from the launching intent and keys every
     * request.
     */
    private String replyUserId, replyCommentId,feelingId;
    private Handler handler = new Handler();
    /**
     * Set by the two refresh callbacks before the post is queried, then read by onQueryFeeling and
     * onQueryComments to choose between appending a page and rebuilding from page one.
     */
    private boolean loadMore;
    /**
     * type and position come from the intent and are only echoed back in the repost broadcast, so
     * the sender can find its row.
     */
    private int pageNum = 1,type,position;
    /**
     * After a full refresh this field holds the very list handed to the adapter, so later appends
     * and the comment click handler both work on the adapter's data.
     */
    private List<CommentsModel.Comments> list = new ArrayList<>();
    private Feeling feeling;
    private FeelingDetailsAdapter adapter;
    /**
     * repostPlatform holds the platform code of the last share result. picWidth is the screen
     * width split over columnNum grid columns.
     */
    private int repostPlatform = 0,columnNum = 2,picWidth;
    private CountDownTimer timer;
    /**
     * Length of the voice clip in milliseconds, set when playback starts and used to restore the
     * remaining-time label.
     */
    private long recordTime = 0L;
    /**
     * isPlaying flips on each tap of the voice area, so the next tap either starts or stops
     * playback. isOwner controls how the comment adapter is built.
     */
    private boolean isAddHeader = false,isPlaying = false,isOwner = false;
    /**
     * Read only by the shared-element callback, which does nothing while it is null.
     */
    private Bundle bundle;

    @Override
    public void onQueryComments(CommentsModel commentsModel)
    {
        // A null model adds nothing, and control falls through to close both refresh indicators.
        if (commentsModel != null)
        {
            if (loadMore)
            {
                // Appends into the list the adapter already holds, so a data-changed notice is
                // enough.
                list.addAll(commentsModel.getList());
                adapter.notifyDataSetChanged();
            } else
            {
                if (adapter != null)
                {
                    // A view can have only one parent, so the header is detached from the old
                    // adapter before the new adapter adds it again.
                    adapter.removeAllHeaderView();
                }
                list.clear();
                // The field now points at the server's list, which becomes the adapter's backing
                // data.
                list = commentsModel.getList();
                // The owner flag is only ever set to true here, based on the post that
                // onQueryFeeling stored just before.
                if(feeling.getUserId().equals(myUser.getUserId()))
                {
                    isOwner = true;
                }
                adapter = new FeelingDetailsAdapter(R.layout.item_comment, FeelingDetailsActivity.this, myUser.getUserId(), isOwner,list);
                rvFeelingDetails.setLayoutManager(new LinearLayoutManager(activity));
                rvFeelingDetails.setAdapter(adapter);
                // Puts the cached post header above the comments in the rebuilt adapter.
                adapter.addHeaderView(headerView);
            }
            //评论点击
            adapter.setOnItemClickListener((adapter, view, position) ->
            {
                replyUserId = list.get(position).getUserId();
                replyCommentId = list.get(position).getReplyId();
                edComment.setText("");
                edComment.setHint("回复：" + list.get(position).getUserName());
                UIUtils.showKeyboard(activity, edComment);
            });
        }
        // One callback finishes both kinds of request, so the pull-down and load-more indicators
        // are both ended.
        refreshLayout.endRefreshing();
        refreshLayout.endLoadingMore();
    }


    @Override
    public void onQueryFeeling(Feeling feeling)
    {
        if (feeling != null)
        {
            // A load-more advances the page before comments are asked for: from page 1 the first
            // pull-up requests page 2. A pull-down goes back to page 1.
            if (loadMore)
            {
                pageNum++;
            } else
            {
                pageNum = 1;
            }
            this.feeling = feeling;
            // The complain button appears only on other users' posts, although its tap handler is
            // set in both cases.
            if(!myUser.getUserId().equals(feeling.getUserId()))
            {
                layoutComplain.setVisibility(View.VISIBLE);
            }
            layoutComplain.setOnClickListener(view -> showActionDialog(feelingId,1));
            // The header is rebound on every post result, load-more included, which also registers
            // its tap handlers again.
            setHeaderViewData(feeling);
            // Comments are requested only after the post arrives, because onQueryComments compares
            // the post owner with the current user.
            presenter.queryComments(feelingId, pageNum);
        } else
        {
            refreshLayout.endRefreshing();
            showToast("该帖子已被删除！");
        }
    }

    @Override
    public void onComment(JSONObject dataObj)
    {
        if (dataObj != null)
        {
            // The new comment count is read from the response under the key "commendCount".
            tvComment.setText("" + dataObj.getString("commendCount"));
        }
        UIUtils.hideSoftInput(activity, edComment);
        edComment.setText("");
        edComment.setHint(activity.getResources().getString(R.string.comment_hint));
        //刷新
        refreshLayout.beginRefreshing();
    }

    @Override
    public int generateLayout()
    {
        return R.layout.activity_feeling_details;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The post id, the feed index and the row position all come from the launching intent.
        feelingId = getIntent().getStringExtra("feelingId");
        // -1 (not opened from a feed) matches no feed row to update.
        type = getIntent().getIntExtra("type",-1);
        position = getIntent().getIntExtra("position",0);
        // With a 1080 px wide screen and two columns, each grid image is 540 px wide.
        picWidth = (UIUtils.getScreenWidth(activity)) / columnNum;
        tvTitle.setText("动态内容");

        presenter = new FeelingDetailsPresenter();
        // The presenter needs its viewer before the first query is answered.
        presenter.setViewer(this);

        initRefreshLayout();
        // The refresh callback posts its work to a Handler, so the first query runs after onCreate
        // returns; by then the header below has been inflated and cached.
        refreshLayout.beginRefreshing();

        // Inflated with no parent; the comment adapter attaches it later.
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_feeling_details, null);
        initHeaderView();
        // With the send action and a single line, the keyboard shows a send key instead of
        // inserting a newline.
        edComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
        edComment.setSingleLine(true);
        edComment.setOnEditorActionListener((textView, actionId, keyEvent) ->
        {
            boolean handled = false;
            //发送评论
            if (actionId == EditorInfo.IME_ACTION_SEND)
            {
                String comment = edComment.getText().toString();
                // Sends the typed text with the current reply ids, which are null for a top-level
                // comment.
                presenter.comment(comment, feelingId, replyUserId, replyCommentId);
                // Returning true marks the send action as consumed; any other action goes back to
                // the default handling.
                handled = true;
            }
            return handled;
        });
        tvContent.setOnClickListener(view ->
        {
        });
        //点击评论edText以外的区域，清空数据，重置hint
        layoutRoot.setOnClickListener(view ->
        {
            // Clearing the reply ids and the hint switches the box back to a top-level comment on
            // the post.
            replyUserId = null;
            replyCommentId = null;
            edComment.setText("");
            edComment.setHint(activity.getResources().getString(R.string.comment_hint));
            UIUtils.showKeyboard(activity, edComment);
        });
        layoutReturn.setOnClickListener(v -> finish());
    }


    /**
     * Public entry point for a full reload of the post and its first comment page.
     */
    public void refreshLayout()
    {
        refreshLayout.beginRefreshing();
    }

    /**
     * 评论
     *
     * @param replyUserId
     * @param replyCommentId
     * @param replyUserName
     */
    public void comment(String replyUserId, String replyCommentId, String replyUserName)
    {
        // Stores the reply target that the send action will use. The text and hint change at once,
        // while focus and the keyboard follow 500 ms later.
        this.replyUserId = replyUserId;
        this.replyCommentId = replyCommentId;
        edComment.postDelayed(() ->
        {
            edComment.requestFocus();
            UIUtils.showKeyboard(activity, edComment);
        }, 500);
        edComment.setText("");
        edComment.setHint("回复：" + replyUserName);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops all videos and any voice playback when the screen leaves the foreground.
        Jzvd.releaseAllVideos();
        resetVoice(recordTime);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout)
    {
        // Runs on a later pass of the main loop. The flag is cleared so that the results rebuild
        // the list from page 1.
        new Handler().post(() ->
        {
            loadMore = false;
            // With no post id nothing is requested; the indicator is closed and a deleted-post
            // toast is shown.
            if (!CommonUtils.isNullOrEmpty(feelingId))
            {
                presenter.queryFeeling(feelingId);
            } else
            {
                refreshLayout.endRefreshing();
                showToast("该帖子已被删除！");
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout)
    {
        new Handler().post(() ->
        {
            loadMore = true;
            // A load-more also fetches the post again, and onQueryFeeling then advances the page
            // and asks for the next comments.
            presenter.queryFeeling(feelingId);
        });
        // Returning true tells the layout that loading has begun; endLoadingMore in
        // onQueryComments closes it.
        return true;
    }

    private void initRefreshLayout()
    {
        refreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(activity, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    private void initHeaderView()
    {
        // Caches every header child once. This must run before setHeaderViewData and before
        // onCreate sets its listeners on the header views.
        imgHead = (ImageView) headerView.findViewById(R.id.imgHead);
        tvUserName = (TextView) headerView.findViewById(R.id.tvUserName);
        tvTime = (TextView) headerView.findViewById(R.id.tvTime);
        imgDel = (ImageView) headerView.findViewById(R.id.imgDel);
        imgPic = (ImageView) headerView.findViewById(R.id.imgPic);
        rvPic = (RecyclerView) headerView.findViewById(R.id.rvPic);
        video = (JzvdStd) headerView.findViewById(R.id.video);
        layoutVoice = (RelativeLayout) headerView.findViewById(R.id.layoutVoice);
        layoutLocationName = (LinearLayout) headerView.findViewById(R.id.layoutLocationName);
        imgCollect = (ImageView) headerView.findViewById(R.id.imgCollect);
        layoutLike = (LinearLayout) headerView.findViewById(R.id.layoutLike);
        tvComment = (TextView) headerView.findViewById(R.id.tvComment);
        tvLike = (TextView) headerView.findViewById(R.id.tvLike);
        imgLike = (ImageView) headerView.findViewById(R.id.imgLike);
        tvShare = (TextView) headerView.findViewById(R.id.tvShare);
        tvContent = (RichTextView) headerView.findViewById(R.id.tvContent);
        tvRestTime = (TextView) headerView.findViewById(R.id.tvRestTime);
        imgPlayStatus = (ImageView) headerView.findViewById(R.id.imgPlayStatus);
        layoutShare = (LinearLayout) headerView.findViewById(R.id.layoutShare);
        layoutRoot = (LinearLayout) headerView.findViewById(R.id.layoutRoot);
        tvLocName = (TextView) headerView.findViewById(R.id.tvLocName);
        imgSex = (ImageView) headerView.findViewById(R.id.imgSex);
        layoutComment = (LinearLayout) headerView.findViewById(R.id.layoutComment);
    }

    /**
     * Called on every post result, so all state and listeners set here are replaced on each
     * refresh or load-more.
     */
    private void setHeaderViewData(final Feeling feeling)
    {
        tvUserName.setText(feeling.getUserName());
        tvComment.setText(String.valueOf(feeling.getCommentsCount()));
        tvLike.setText(String.valueOf(feeling.getLikeCount()));
        tvTime.setText(String.valueOf(feeling.getCreateTime()));
        tvShare.setText(String.valueOf(feeling.getRepsotCount()));

        tvContent.setAtColor(activity.getResources().getColor(R.color.green));
        tvContent.setTopicColor(activity.getResources().getColor(R.color.green));

        // Collected and liked are both flags where 1 means set; any other value shows the unset
        // icon.
        if (feeling.getIsCollected() == 1)
        {
            imgCollect.setImageResource(R.mipmap.ic_collected);
        } else
        {
            imgCollect.setImageResource(R.mipmap.ic_collect);
        }
        if (feeling.getIsLiked() == 1)
        {
            imgLike.setImageResource(R.mipmap.ic_liked);
        } else
        {
            imgLike.setImageResource(R.mipmap.ic_like);
        }

        GlideUtils.loadCircleCache(activity, feeling.getHeadImg(), imgHead);

        // A sex value of 1 picks the male icon; any other value picks the other icon.
        if (feeling.getSex() == 1)
        {
            imgSex.setBackgroundResource(R.mipmap.ic_male);
        } else
        {
            imgSex.setBackgroundResource(R.mipmap.ic_fmale);
        }

        //用于拼接正文内容
        String atUserStr = " ", topicStr = " ";
        //需要显示的@用户
        List<Map<String, Object>> atUserNames = feeling.getAtUsersNames();
        //需要显示的话题
        String topicStrs = feeling.getTopic();
        // These lists tell the rich text view which @ names and topic words in the text to style
        // and make tappable.
        List<UserModel> atUsers = new ArrayList<>();
        List<TopicModel> topicList = new ArrayList<>();
        if (CommonUtils.listHasData(atUserNames))
        {
            for (Map<String, Object> map : atUserNames)
            {
                UserModel user = new UserModel();
                // Each entry carries the display name under "note" and the user id under
                // "atUserId".
                user.setUser_name((String) map.get("note"));
                user.setUser_id((String) map.get("atUserId"));
                atUsers.add(user);
                // Each name adds " @name". For content "Hi", one user "Ann" and topics "a,b", the
                // text becomes "Hi  @Ann  #a# #b#"; with neither, only two spaces are added.
                atUserStr = atUserStr + " " + "@" + (String) map.get("note");
            }
        }
        if (!CommonUtils.isNullOrEmpty(topicStrs))
        {
            // Topics arrive comma-separated, and each topic's id is just its index as a string,
            // "0", "1" and so on.
            String[] topicArr = topicStrs.split(",");
            for (int i = 0; i < topicArr.length; i++)
            {
                TopicModel t = new TopicModel();
                t.setTopicId(String.valueOf(i));
                t.setTopicName(topicArr[i]);
                topicList.add(t);
                topicStr = topicStr + " #" + topicArr[i] + "#";
            }
        }
        // Tapping an @ span opens that user's main page.
        tvContent.setSpanAtUserCallBackListener((view, userModel) ->
        {
            //需要跳转到用户详情
            Intent intent = new Intent(activity, MainPageActivity.class);
            intent.putExtra("otherId", userModel.getUser_id());
            startActivity(intent);
        });
        tvContent.setSpanTopicCallBackListener(new SpanTopicCallBack()
        {
            @Override
            public void onClick(View view, TopicModel topicModel)
            {
                // A topic tap opens the type list in mode 2, keyed by the topic name; the location
                // tap below uses mode 3 with the location text.
                Intent intent = new Intent(activity, FeelingTypeActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("keyWords", topicModel.getTopicName());
                startActivity(intent);
            }
        });
        //AT用户，话题
        String content = feeling.getContent() + atUserStr + topicStr;
        if (content.contains("<br>"))
        {
            // Html.fromHtml turns <br> tags into line breaks, and the rest is kept as plain text
            // for the rich text view.
            tvContent.setRichText(Html.fromHtml(content).toString(), atUsers, topicList);
        } else
        {
            tvContent.setRichText(content, atUsers, topicList);
        }

        // The location row is made visible only when the post has a location.
        if (!CommonUtils.isNullOrEmpty(feeling.getLocatin()))
        {
            layoutLocationName.setVisibility(View.VISIBLE);
            tvLocName.setText(feeling.getLocatin());
        }

        layoutLocationName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(activity, FeelingTypeActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("keyWords", feeling.getLocatin());
                startActivity(intent);
            }
        });

        imgHead.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //需要跳转到用户详情
                Intent intent = new Intent(activity, MainPageActivity.class);
                intent.putExtra("otherId", feeling.getUserId());
                startActivity(intent);
            }
        });

        imgCollect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The request starts on a new thread, and the result is handled in the callback.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        collect(feeling, position);
                    }
                }).start();
            }
        });

        layoutLike.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        like(feeling, position);
                    }
                }).start();
            }
        });

        // The delete icon is always hidden on this screen.
        imgDel.setVisibility(View.GONE);
        // The share listener is rebuilt on each bind and passed to every share sheet opened from
        // this header.
        UMShareListener mShareListener = new CustomShareListener(activity);
        layoutShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (CommonUtils.isNullOrEmpty(feeling.getH5ShareUrl()))
                {
                    // When the post has no share address of its own, one is built from the base
                    // URL with the post id and isComment=0.
                    CommonUtils.openShare(activity, Constant.BASE_URL + "/SharePage?id=" + feeling.getId() + "&isComment=0", mShareListener);
                } else
                {
                    CommonUtils.openShare(activity, feeling.getH5ShareUrl(), mShareListener);
                }
            }
        });
        //没有图片，显示视频
        if (feeling.getAuviType() == 2)
        {
            // Type 2 is a video: the media path and thumbnail are resolved against the base URL,
            // and the start button starts playback directly.
            imgPic.setVisibility(View.VISIBLE);
            rvPic.setVisibility(View.GONE);
            layoutVoice.setVisibility(View.GONE);
            video.setVisibility(View.VISIBLE);
            video.setUp(Constant.BASE_URL + feeling.getaUrl(), "", 1);
            Glide.with(activity).load(Constant.BASE_URL + feeling.getThumbnail()).into(video.thumbImageView);
            video.startButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    video.startVideo();
                }
            });
            //没有图片，没有视频，显示语音
        } else if (feeling.getAuviType() == 1)
        {
            imgPic.setVisibility(View.VISIBLE);
            rvPic.setVisibility(View.GONE);
            video.setVisibility(View.GONE);
            layoutVoice.setVisibility(View.VISIBLE);
            // Type 1 is a voice clip, and each tap of its area toggles playback.
            layoutVoice.setOnClickListener((View view) ->
            {
                if (!isPlaying)
                {
                    imgPlayStatus.setBackgroundResource(R.mipmap.ic_play_stop);
                    // The clip size is in seconds; a size of "12.5" gives 12500 ms.
                    recordTime = Float.valueOf(Float.valueOf(feeling.getSize()) * 1000).longValue();
                    // The extra 50 ms makes the first tick show the full length: for a 10 s clip
                    // it reads about 10049 ms and shows "10s" rather than "9s".
                    timer = new CountDownTimer(recordTime + 50, 1000)
                    {
                        @Override
                        public void onTick(long millisUntilFinished)
                        {
                            tvRestTime.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish()
                        {

                        }
                    };
                    timer.start();
                    // When playback ends, the play icon and the full-length label come back.
                    MediaManager.playAudio(Constant.BASE_URL + feeling.getaUrl(), new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer)
                        {
                            imgPlayStatus.setBackgroundResource(R.mipmap.ic_bg_play);
                            tvRestTime.setText((recordTime) / 1000 + "s");
                        }
                    });
                } else
                {
                    resetVoice(recordTime);
                }
                // The flag flips after either branch, so the next tap does the opposite.
                isPlaying = !isPlaying;
            });
            // Before any playback the label shows the raw size from the post.
            tvRestTime.setText(feeling.getSize() + "s");
            //没有图片,没有视频，没有语音
        } else
        {
            video.setVisibility(View.GONE);
            layoutVoice.setVisibility(View.GONE);
        }
        // Images take priority: when any are present, video and voice are hidden even if the media
        // type set them visible.
        if (CommonUtils.listHasData(feeling.getImgUrls()))
        {
            video.setVisibility(View.GONE);
            layoutVoice.setVisibility(View.GONE);
            List<FeelingImg> imgs = feeling.getImgUrls();
            ArrayList<String> imgUrls = new ArrayList<>();
            for (FeelingImg f : imgs)
            {
                imgUrls.add(Constant.BASE_URL + f.getImgUrl());
            }
            // On return from the image pager, the "img" element is mapped to the grid cell at the
            // stored index; the bundle is then cleared so this mapping runs once.
            activity.setExitSharedElementCallback(new SharedElementCallback()
            {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements)
                {
                    if (bundle != null)
                    {
                        int index = bundle.getInt("STATE_POSITION", 0);
                        //adapterPosition 移动到的位置
                        sharedElements.clear();
                        sharedElements.put("img", rvPic.getLayoutManager().findViewByPosition(index));
                        bundle = null;
                    }
                }
            });
            // One image uses the large single view, and two or more use the grid.
            if (feeling.getImgUrls().size() == 1)
            {
                imgPic.setVisibility(View.VISIBLE);
                rvPic.setVisibility(View.GONE);
                // The image is drawn with 12 px rounded corners, sized to the screen width by 225
                // dp.
                GlideUtils.loadRoundCache(activity, Constant.BASE_URL + imgs.get(0).getImgUrl(), imgPic, 12, UIUtils.getScreenWidth(activity), UIUtils.dip2px(activity, 225));
                imgPic.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ImagePagerActivity.startImagePage(activity, imgUrls, 0, imgPic);
                    }
                });
            } else
            {
                rvPic.setVisibility(View.VISIBLE);
                imgPic.setVisibility(View.GONE);
                feelingImageAdapter = new FeelingImageAdapter(activity, imgs, picWidth);
                // Two columns, matching columnNum, so each cell fits the precomputed picWidth.
                rvPic.setLayoutManager(new GridLayoutManager(activity, 2));
                rvPic.setAdapter(feelingImageAdapter);
                // Because this method runs on every refresh, the spacing decoration is added only
                // the first time so it is not applied more than once.
                if (rvPic.getItemDecorationCount() == 0)
                {
                    rvPic.addItemDecoration(new SpaceItemDecoration(UIUtils.dip2px(activity, -10)));
                }
                feelingImageAdapter.setItemClickListener(new FeelingImageAdapter.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(int position, View view)
                    {
                        // The tapped cell is passed as the transition source, and the pager opens
                        // at that index.
                        ImagePagerActivity.startImagePage(activity, imgUrls, position, rvPic.getLayoutManager().findViewByPosition(position));
                    }
                });

            }
        } else
        {
            imgPic.setVisibility(View.GONE);
            rvPic.setVisibility(View.GONE);
        }
    }

    /**
     * 收藏
     */
    private void collect(Feeling feeling, int feelingPos)
    {
        // isdel is sent as 0 when the post is already collected and 1 otherwise.
        int isdel = 0;
        if (feeling.getIsCollected() == 1)
        {
            isdel = 0;
        } else
        {
            isdel = 1;
        }
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("id", feeling.getId());
        builder.putObject("isdel", isdel);
        OkGo.<Integer>post(RequestUrls.COLLECT)
                .upJson(builder.build()).execute(new CustomJsonCallback<Integer>(FeelingDetailsActivity.this)
        {
            @Override
            public void _onError(BaseException e, String msg)
            {
                showToast(msg);
            }

            @Override
            public void _onSuccess(Response<Integer> response)
            {
                // The local flag still holds its value from before the request, so flipping it
                // here mirrors the toggle that was just sent.
                if (feeling.getIsCollected() == 1)
                {
                    imgCollect.setImageResource(R.mipmap.ic_collect);
                    feeling.setIsCollected(0);
                } else
                {
                    imgCollect.setImageResource(R.mipmap.ic_collected);
                    feeling.setIsCollected(1);
                }
            }
        });
    }

    private void like(Feeling feeling, int feelingPos)
    {
        int isdel = 0;
        if (feeling.getIsLiked() == 1)
        {
            isdel = 0;
        } else
        {
            isdel = 1;
        }
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("id", feeling.getId());
        builder.putObject("isdel", isdel);
        OkGo.<Integer>post(RequestUrls.LIKE)
                .upJson(builder.build()).execute(new CustomJsonCallback<Integer>(FeelingDetailsActivity.this)
        {
            @Override
            public void _onError(BaseException e, String msg)
            {
                showToast(msg);
            }

            @Override
            public void _onSuccess(Response<Integer> response)
            {
                // The like toggle is applied only when the response carries a body, which also
                // supplies the new like count.
                if (response != null && response.body() != null)
                {
                    if (feeling.getIsLiked() == 1)
                    {
                        imgLike.setImageResource(R.mipmap.ic_like);
                        feeling.setIsLiked(0);
                    } else
                    {
                        imgLike.setImageResource(R.mipmap.ic_liked);
                        feeling.setIsLiked(1);
                    }
                    feeling.setLikeCount(response.body());
                    tvLike.setText("" + String.valueOf(response.body()));
                }
            }
        });
    }

    /**
     * Reports a completed share with its platform code. On success it stores the new repost count
     * and broadcasts the post.
     */
    private void repostRecord(int repostPlatform, Feeling feeling, int feelingPos)
    {
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("repostPlatform", repostPlatform);
        builder.putObject("feelingId", feeling.getId());
        OkGo.<Integer>post(RequestUrls.REPOST)
                .upJson(builder.build()).execute(new CustomJsonCallback<Integer>(FeelingDetailsActivity.this)
        {
            @Override
            public void _onError(BaseException e, String msg)
            {
                showToast(msg);
            }

            @Override
            public void _onSuccess(Response<Integer> response)
            {
                if (response != null && response.body() != null)
                {
                    feeling.setRepsotCount(response.body());
                    // The broadcast carries the feed index, the updated post and its row position,
                    // built by initSendFeeling.
                    BroadcastCenter.sendBroadcastMsg(activity, initSendFeeling(feeling, feelingPos), Constant.REFRESH_FEELING);
                }
            }
        });
    }

    /**
     * Stops and releases the player, cancels any countdown, and restores the play icon and a label
     * of time/1000 seconds.
     */
    private void resetVoice(long time)
    {
        MediaManager.stop();
        MediaManager.release();
        if (timer != null)
        {
            timer.cancel();
        }
        imgPlayStatus.setBackgroundResource(R.mipmap.ic_bg_play);
        tvRestTime.setText((time) / 1000 + "s");
    }

    /**
     * 分享回调
     */
    private class CustomShareListener implements UMShareListener
    {
        /**
         * A weak reference, so the share SDK's hold on this listener does not keep the activity
         * alive.
         */
        private WeakReference<Activity> mActivity;

        private CustomShareListener(Activity activity)
        {
            mActivity = new WeakReference<>(activity);
        }


        @Override
        public void onStart(SHARE_MEDIA platform)
        {

        }

        @Override
        public void onResult(SHARE_MEDIA platform)
        {
            // Saving to WeChat favorites gets its own toast and records no repost.
            if (platform.name().equals("WEIXIN_FAVORITE"))
            {
                Toast.makeText(mActivity.get(), "收藏成功啦", Toast.LENGTH_SHORT).show();
            } else
            {
                // Platforms in this list produce no success toast and no repost record.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST
                        && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE)
                {
                    Toast.makeText(mActivity.get(), "分享成功啦", Toast.LENGTH_SHORT).show();
                    // Only the five listed platforms set a code (1 to 5); any other platform
                    // reuses whatever code the field held before, which starts at 0.
                    if (platform == SHARE_MEDIA.WEIXIN)
                    {
                        repostPlatform = 1;
                    } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE)
                    {
                        repostPlatform = 2;
                    } else if (platform == SHARE_MEDIA.SINA)
                    {
                        repostPlatform = 3;
                    } else if (platform == SHARE_MEDIA.QQ)
                    {
                        repostPlatform = 4;
                    } else if (platform == SHARE_MEDIA.QZONE)
                    {
                        repostPlatform = 5;
                    }
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The record uses the field position from the intent, not a value tied
                            // to this callback.
                            repostRecord(repostPlatform, feeling, position);
                        }
                    }).start();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t)
        {
            // The same excluded platforms get no failure toast.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE)
            {
                Toast.makeText(mActivity.get(), "分享失败啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform)
        {
            Toast.makeText(mActivity.get(), "分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    private Map<String, Object> initSendFeeling(Feeling feeling, int feelingPos)
    {
        // "index" is the feed type from the intent (-1 by default), and "feelingPos" is the row to
        // update.
        Map<String, Object> map = new HashMap<>();
        map.put("index", type);
        map.put("feeling", feeling);
        map.put("feelingPos", feelingPos);
        return map;
    }

    /**
     * Opens a bottom sheet with complain and cancel; complain sends the post id and the given type
     * to ComplainActivity.
     */
    private void showActionDialog(String id,int type)
    {
        Dialog bottomDialog = new Dialog(activity, R.style.BottomDialog);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_feeling_action, null);
        TextView tvComplain = contentView.findViewById(R.id.tvComplain);
        TextView tvCancel = contentView.findViewById(R.id.tvCancel);
        TextView tvComment = contentView.findViewById(R.id.tvComment);
        TextView tvDel = contentView.findViewById(R.id.tvDel);
        // The sheet's comment and delete entries are hidden on this screen.
        tvComment.setVisibility(View.GONE);
        tvDel.setVisibility(View.GONE);
        tvComplain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The sheet is dismissed only if the complain screen starts without throwing.
                try
                {
                    Intent intent = new Intent(activity, ComplainActivity.class);
                    intent.putExtra("id",id);
                    intent.putExtra("type",type);
                    startActivity(intent);
                    bottomDialog.dismiss();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bottomDialog.dismiss();
            }
        });

        // The content must be set first: only then do its layout params come from the dialog's
        // container and can be read as margin params.
        bottomDialog.setContentView(contentView);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // The width leaves 16 dp spare. On a 1080 px screen at density 3 that is 1080 - 48 = 1032
        // px.
        params.width = activity.getResources().getDisplayMetrics().widthPixels - UIUtils.dip2px(activity, 16);
        params.bottomMargin = UIUtils.dip2px(activity, 8);
        contentView.setLayoutParams(params);
        bottomDialog.setCanceledOnTouchOutside(true);
        //设置Dialog从窗体底部弹出
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
    }
}

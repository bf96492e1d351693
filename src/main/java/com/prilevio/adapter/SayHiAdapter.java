/*
 * Lists voice greetings; each row shows the sender's avatar, clip length, like icon and complaint
 * button. Tapping a voice row rebinds all rows, stops what was playing, then plays the clip
 * through MediaManager with a seconds countdown and a frame animation. With auto-play on, each
 * row's first bind posts a delayed runnable to handler, so rows animate one after another. Shared
 * fields hold the single animating view, both countdowns and the label to restore. Likes post to
 * the server, then update the item and notify the OnRefreshListener.
 */
package com.prilevio.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.prilevio.R;
import com.prilevio.activity.chat.ComplainActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.IBaseView;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.AmrRecordModel;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.GlideUtils;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.recordUtils.MediaManager;

import java.util.List;

/**
 * 打招呼语音列表Adapter
 */

public class SayHiAdapter extends BaseQuickAdapter<AmrRecordModel.AmrRecord, BaseViewHolder> {
    private IBaseView viewer;
    private List<AmrRecordModel.AmrRecord> list;
    private OnRefreshListener mRefreshListener;
    public void setRefreshListener(OnRefreshListener refreshListener) {
        mRefreshListener=refreshListener;
    }

    public interface OnRefreshListener{
        public void onRefresh(int position,int isLike);
    }

    private boolean isFirstLoad=true;
    /**
     * One past the highest position scheduled so far. It stops a rebind of a row already seen from
     * scheduling it again.
     */
    private int playIndex=0;

    public SayHiAdapter(IBaseView viewer, List<AmrRecordModel.AmrRecord> data,boolean isAutoPlay) {
        super(R.layout.item_say_hi, data);
        list=data;
        this.viewer=viewer;
        this.isAutoPlay=isAutoPlay;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, AmrRecordModel.AmrRecord item) {
        // Captured at bind time. The click handlers and the runnable below all use this value.
        final int position=baseViewHolder.getAdapterPosition();
        ImageView imgHead = baseViewHolder.getView(R.id.imgHead);
        RelativeLayout rlVoice = baseViewHolder.getView(R.id.rlVoice);
        ImageView imgLike = baseViewHolder.getView(R.id.imgLike);
        ImageView imgComplain = baseViewHolder.getView(R.id.imgComplain);
        final TextView tvSeconds = baseViewHolder.getView(R.id.tvSeconds);

        GlideUtils.loadCircleCache(mContext,item.getAmrUser().getHeadImg(),imgHead);
        tvSeconds.setText(item.getSize()+"s");
        if (item.getIsLike()==1)
            imgLike.setImageResource(R.mipmap.ic_hi_liked);
        else imgLike.setImageResource(R.mipmap.ic_hi_like);

        // Broadcasts RESET_HI_ADAPTER before leaving, then opens the complaint screen with the
        // greeting's id and type 3.
        imgComplain.setOnClickListener(v->{
            //通知重置adapter数据
            BroadcastCenter.sendBroadcastMsg(mContext, "", Constant.RESET_HI_ADAPTER);
            Intent intent =new Intent(mContext, ComplainActivity.class);
            intent.putExtra("id",item.getId());
            intent.putExtra("type",3);
            mContext.startActivity(intent);
        });

        final long recordTime=Long.valueOf(item.getSize());

        // Order matters. isClickVoice turns each pending auto-play runnable into a no-op.
        // stopAutoPlay restores the previous label from the old playingSeconds before it is
        // overwritten with this clip's length.
        rlVoice.setOnClickListener(v->{
            isClickVoice=true;
            notifyDataSetChanged();
            stopAutoPlay();
            playingSeconds=recordTime;
            // Runs recordTime seconds plus 50 ms with one-second ticks. A 3 s clip runs 3050 ms,
            // the label counts 3s, 2s, 1s by integer division, and onFinish puts 3s back.
            timer=new CountDownTimer(1000 *recordTime+50*1, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if(millisUntilFinished!=0)
                    tvSeconds.setText(millisUntilFinished / 1000 + "s");
                }
                @Override
                public void onFinish() {
                    tvSeconds.setText(recordTime+"s");
                }
            };
            timer.start();
            processToVoice(baseViewHolder.getConvertView(),position);
            MediaManager.playAudio(Constant.BASE_URL+item.getUrl(), new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    resetAnimView();
                    playingTvSeconds=null;
                    isPlaying=false;
                }
            });
            // Set after playback starts. While it is non-null, stopAutoPlay treats this row as
            // playing and restores its label.
            playingTvSeconds=tvSeconds;
            isPlaying=true;
        });

        imgLike.setOnClickListener(v->likeAmr(imgLike,item.getIsLike(),item.getId(),position));

        imgHead.setOnClickListener(v->{
            //通知重置adapter数据
            BroadcastCenter.sendBroadcastMsg(mContext, "", Constant.RESET_HI_ADAPTER);
            Intent intent=new Intent(mContext, MainPageActivity.class);
            intent.putExtra("otherId",item.getUserId());
            mContext.startActivity(intent);
        });

        // The field holds only the runnable from the most recent bind. stopAutoPlay removes every
        // runnable posted to handler.
        runnable=()->{
                    // Checked when the runnable fires, so a voice tap before then cancels this
                    // row's auto-play. The runnable animates the row and times it; it does not
                    // call MediaManager.
                    if(!isClickVoice) {
                        playingTvSeconds = tvSeconds;
                        processToVoice(baseViewHolder.getConvertView(),position);
                        // Cancels the previous row's timer, so only one auto-play countdown runs
                        // at a time.
                        if(autoPlayTimer!=null){autoPlayTimer.cancel();autoPlayTimer=null;}
                        autoPlayTimer = new CountDownTimer(recordTime * 1000 + 50 * 1, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }
                            @Override
                            public void onFinish() {
                                new Handler().postDelayed(()->{
                                    // Only the last row resets the animation at the end. Each
                                    // earlier row is reset by the next row's processToVoice.
                                    if(position==list.size()-1&&anim!=null&&anim.isRunning()){
                                        resetAnimView();
                                    }
                                },0);
                            }
                        };
                        autoPlayTimer.start();
                    }
        };

        // Rows play in sequence: each waits sumTime seconds, and sumTime grows by the row's length
        // plus 1. Lengths 3 and 5 give starts at 1 s and 5 s, and the next at 11 s. Only a row's
        // first bind counts; a rebind (scrolling, a like) schedules nothing more.
        if(position>=playIndex) {
            playIndex=position+1;
            if(isAutoPlay) {
                handler.postDelayed(runnable, sumTime * 1000);
            }
            sumTime=sumTime+recordTime+1;
        }
    }

    /**
     * Only one view animates at a time: processToVoice resets the previous one before storing the
     * new one here.
     */
    private AnimationDrawable anim;
    private View mAnimView;
    private CountDownTimer timer,autoPlayTimer;
    private long playingSeconds;
    private TextView playingTvSeconds;
    private boolean isPlaying=false,preIsPlaying=false;
    /**
     * Starts at 1, so the first row is posted 1 second after its bind.
     */
    private long sumTime=1;
    private Handler handler =new Handler();
    private Runnable runnable;
    private boolean isClickVoice=false,isAutoPlay=true;

    /**
     * Does nothing unless playingTvSeconds is set. Otherwise it restores that label, cancels both
     * timers and the animation, releases audio, turns auto-play off for later binds and removes
     * every runnable pending on handler.
     */
    public void stopAutoPlay(){
        if(playingTvSeconds!=null) {
            playingTvSeconds.setText(playingSeconds + "s");
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (autoPlayTimer != null) {
                autoPlayTimer.cancel();
                autoPlayTimer = null;
            }
            resetAnimView();
            CommonUtils.releaseAudio();
            isPlaying=false;
            isAutoPlay=false;
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void refresh(int pos,int isLike){
        if(mRefreshListener!=null){
            mRefreshListener.onRefresh(pos,isLike);
        }
    }

    /**
     * isLike 1 sends DISLIKE_AMR and anything else sends LIKE_AMR, with the id in the JSON body.
     * On success the icon flips, the item at pos takes the opposite value and refresh passes it
     * on. On error only a toast shows.
     */
    private void likeAmr(ImageView imgLike, int isLike, String id, int pos){
        String url;
        if(isLike==1)
            url = RequestUrls.DISLIKE_AMR;
        else url = RequestUrls.LIKE_AMR;

        GsonBuilder builder=new GsonBuilder();
        builder.putObject("id",id);
        OkGo.<JSONObject>post(url)
                .tag(viewer)
                .upJson(builder.build())
                .execute(new CustomJsonCallback<JSONObject>(viewer) {
                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }

                    @Override
                    public void _onSuccess(Response<JSONObject> response) {
                        if(isLike==1) {
                            imgLike.setImageResource(R.mipmap.ic_like);
                            viewer.showToast(mContext.getResources().getString(R.string.dislike_success));
                        }else {
                            imgLike.setImageResource(R.mipmap.ic_liked);
                            viewer.showToast(mContext.getResources().getString(R.string.like_success));
                        }

                        if(isLike==1) {
                            list.get(pos).setIsLike(0);
                            refresh(pos, 0);
                        } else {
                            list.get(pos).setIsLike(1);
                            refresh(pos, 1);
                        }
                    }
                });
    }

    /**
     * Resets any other animating row first, then swaps this row's vAnim background to
     * voice_hi_animation and starts it. The cast fails unless that drawable is an
     * AnimationDrawable.
     */
    private void processToVoice(View itemView, int pos){
        resetAnimView();
        //帧动画
        mAnimView = itemView.findViewById(R.id.vAnim);
        mAnimView.setBackgroundResource(R.drawable.voice_hi_animation);
        anim = (AnimationDrawable) mAnimView.getBackground();
        anim.start();
    }

    /**
     * Puts the static v_hi_voice3 background back and forgets the view, so a second call does
     * nothing; anim keeps its reference.
     */
    private void resetAnimView(){
        if(mAnimView!=null){
            mAnimView.setBackgroundResource(R.drawable.v_hi_voice3);
            mAnimView=null;
        }
    }
}

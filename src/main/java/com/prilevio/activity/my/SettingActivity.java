/*
 * Settings screen that turns taps on its rows into navigation, external apps or sharing, a logout
 * request and a background-music switch. SettingActivity_ViewBinding fills the @BindView fields,
 * and initView then registers this activity as the one click handler for every row, so onClick
 * dispatches by view id. The share row opens a share board, and picking a platform there builds a
 * second share for that platform; results come back through a CustomShareListener that holds the
 * activity only weakly. The follow row shows a bottom dialog, and the logout row posts to the exit
 * endpoint.
 */
package com.prilevio.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.R;
import com.prilevio.activity.square.WebActivity;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.IBaseActivity;
import com.prilevio.base.exception.BaseException;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.LoginUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.ThirdPartUtils;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.UIUtils;
import com.suke.widget.SwitchButton;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;

public class SettingActivity extends IBaseActivity implements View.OnClickListener {

    @BindView(R.id.layoutPersonal)
    LinearLayout layoutPersonal;
    @BindView(R.id.layoutConceal)
    LinearLayout layoutConceal;
    @BindView(R.id.layoutNewFunction)
    LinearLayout layoutNewFunction;
    @BindView(R.id.layoutFollow)
    LinearLayout layoutFollow;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.layoutReturn)
    LinearLayout layoutReturn;
    @BindView(R.id.layoutStar)
    LinearLayout layoutStar;
    @BindView(R.id.layoutShare)
    LinearLayout layoutShare;
    @BindView(R.id.layoutFeedBack)
    LinearLayout layoutFeedBack;
    @BindView(R.id.layoutOtherConfig)
    LinearLayout layoutOtherConfig;
    @BindView(R.id.chkStopBgm)
    SwitchButton chkStopBgm;

    /**
     * A new share board is built on every share tap, so this only holds the most recently opened
     * one.
     */
    private ShareAction mShareAction;
    /**
     * Created once in initView and passed to every platform share, so all share results surface as
     * toasts from CustomShareListener.
     */
    private UMShareListener mShareListener;

    @Override
    public int generateLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Reads the bound view fields, so it must run after the binding has filled them; until then
     * every field is null.
     */
    private void initView() {
        tvTitle.setText("设置");
        layoutPersonal.setOnClickListener(this);
        layoutConceal.setOnClickListener(this);
        layoutNewFunction.setOnClickListener(this);
        layoutFollow.setOnClickListener(this);
        layoutStar.setOnClickListener(this);
        layoutShare.setOnClickListener(this);
        layoutFeedBack.setOnClickListener(this);
        layoutOtherConfig.setOnClickListener(this);
        layoutReturn.setOnClickListener(this);

        mShareListener = new CustomShareListener(this);
        chkStopBgm.setOnCheckedChangeListener((view, isChecked) -> {
            // Each change writes two keys that always hold opposite values; for example, switching
            // on stores STOP_BGM=true and is_start_pet_bg=false.
            SPUtils.getInstance().put("STOP_BGM", isChecked);
            //背景音乐启动标记与停止开关相反
            SPUtils.getInstance().put("is_start_pet_bg", !isChecked);
        });
        //初始化开关状态
        chkStopBgm.setChecked(SPUtils.getInstance().getBoolean("STOP_BGM"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutPersonal://    个性设置
                Intent intent = new Intent(this, PersonalActivity.class);
                startActivity(intent);
                break;
            //屏蔽联系人
            case R.id.layoutConceal:
                //屏蔽好友
                Intent concealIntent = new Intent(this, ConcealContactsActivity.class);
                startActivity(concealIntent);
                break;
            case R.id.layoutNewFunction: //新功能介绍
                Intent newFunctionIntent = new Intent(this, WebActivity.class);
                // Same publicity page as the shared link, but with value=1 instead of the share's
                // value=0.
                newFunctionIntent.putExtra("url", Constant.FRONT_BASE_URL + "/publicity?value=1");
                startActivity(newFunctionIntent);
                break;
            case R.id.layoutFollow://     关注我们
                showActionDialog();
                break;
            case R.id.layoutStar:// 评分
                ThirdPartUtils.gotoMarket(activity);
                break;
            case R.id.layoutShare://      分享给朋友
                //友盟分享
                mShareAction = new ShareAction(activity)
                        .setDisplayList(SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.SINA,
                                SHARE_MEDIA.QQ,
                                SHARE_MEDIA.QZONE)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                // Runs only after the user picks a platform on the board. It
                                // builds a fresh ShareAction bound to that one platform and
                                // carrying the web card, so the board action itself never sends
                                // anything.
                                UMWeb web = new UMWeb(Constant.FRONT_BASE_URL + "/publicity?value=0");
                                web.setTitle("宠遇分享");//标题
                                web.setDescription("AI萌宠带你邂逅美好，快来加入吧！");//描述
                                web.setThumb(new UMImage(activity, R.mipmap.logo_test));
                                new ShareAction(activity)
                                        .withMedia(web)
                                        .setPlatform(share_media)//传入平台
                                        .setCallback(mShareListener)//回调监听器
                                        .share();
                            }
                        });
                // Only shows the board; nothing is shared until the board callback above fires.
                mShareAction.open();
                break;
            case R.id.layoutFeedBack:// 问题反馈
                Intent feedBackIntent = new Intent(this, SettingDetailsActivity.class);
                // The same detail screen PersonalActivity uses, given the feedback title as an int
                // string resource id.
                feedBackIntent.putExtra("title", R.string.setting_feed_back);
                startActivity(feedBackIntent);
                break;
            case R.id.layoutOtherConfig://  退出登录
                exit();
                break;
            case R.id.layoutReturn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the body produced by GsonBuilder to the exit endpoint. On success it shows a toast and
     * then calls LoginUtils.conflictLogin; on failure it only shows the returned message.
     */
    private void exit() {
        GsonBuilder builder = new GsonBuilder();
        // tag(this) ties the request to this activity so that OkGo can cancel it by that tag.
        OkGo.<JSONObject>post(RequestUrls.EXIT)
                .tag(this)
                .upJson(builder.build())
                .execute(new CustomJsonCallback<JSONObject>(this) {
                    @Override
                    public void _onError(BaseException e, String msg) {
                        ToastUtils.showShort(activity, msg);
                    }

                    @Override
                    public void _onSuccess(Response<JSONObject> response) {
                        ToastUtils.showShort(activity, "退出登陆成功！");
                        LoginUtils.conflictLogin(activity);
                    }
                });
    }


    /**
     * Builds and shows a bottom dialog with three choices: copy the public account name and open
     * the messaging app, open the profile for Constant.WB_UID, or dismiss.
     */
    private void showActionDialog() {
        Dialog bottomDialog = new Dialog(activity, R.style.BottomDialog);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_follow_us, null);
        TextView tvWX = contentView.findViewById(R.id.tvWX);
        TextView tvWeibo = contentView.findViewById(R.id.tvWeibo);
        TextView tvCancel = contentView.findViewById(R.id.tvCancel);
        tvWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //复制公众号
                try {
                    // The toast and app launch happen only when the copy reports success; any
                    // exception from the copy or the launch is printed and swallowed, so the
                    // dialog stays open.
                    if (CommonUtils.copyToClipBoard(activity, Constant.WX_PUBLIC_NUM)) {
                        ToastUtils.showShort(activity, "已将公众号复制到粘贴板，请进入微信中进行搜索！");
                        ThirdPartUtils.openWX();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tvWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThirdPartUtils.openUserInfoByUid(activity, Constant.WB_UID);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
            }
        });
        bottomDialog.setContentView(contentView);
        // Read only after setContentView, because the view was inflated with a null parent and has
        // no layout params until it is attached.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // Width is the screen width minus 16dp, with an 8dp gap below; for example, a 1080px
        // screen where 16dp is 48px gives a 1032px dialog.
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels - UIUtils.dip2px(activity, 16);
        layoutParams.bottomMargin = UIUtils.dip2px(activity, 8);
        contentView.setLayoutParams(layoutParams);
        bottomDialog.setCanceledOnTouchOutside(true);
        // Anchors the dialog to the bottom edge, and the earlier setCanceledOnTouchOutside lets a
        // tap outside close it.
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
    }

    /**
     * Share callback that reaches the activity through a WeakReference, so a pending share does
     * not keep a finished activity reachable; mActivity.get() returns null once the activity has
     * been collected.
     */
    private static class CustomShareListener implements UMShareListener {

        private WeakReference<SettingActivity> mActivity;

        private CustomShareListener(SettingActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Favorite saves are matched by enum name and get a "saved" toast instead of a
            // "shared" one.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                // Twelve platforms are left out of the success toast; any other platform shows its
                // name followed by the success text, for example "QQ" plus the message.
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
                    Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Same twelve-platform exclusion as onResult, applied here to the failure toast.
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
                    && platform != SHARE_MEDIA.EVERNOTE)
                Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancel toast shows for every platform, with no exclusion list.
            Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }
}

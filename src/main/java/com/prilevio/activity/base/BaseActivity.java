/*
 * Base for the app's screens. onCreate locks portrait, registers the activity with a shared
 * ActivityManager and loads the signed-in user from shared preferences into the static myUser, and
 * onDestroy undoes the registration. Subclasses then use its helpers: a lazily built loading
 * dialog, a tip dialog used by permission prompts, ChatMsg builders that stamp the current date
 * and time, and checkPermission. checkPermission routes AndPermission's rationale, denial and
 * grant through those dialogs and a PermissionQuestListener. A subclass receives broadcasts by
 * calling initBroadcastReceiver for each action and setting an OnReceiveListener, to which the
 * inner MessageReceiver forwards them.
 */
package com.prilevio.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prilevio.BaseApplication;
import com.prilevio.R;
import com.prilevio.models.ChatMsg;
import com.prilevio.models.User;
import com.prilevio.utils.ActivityManager;
import com.prilevio.utils.Constant;
import com.prilevio.utils.DateTimeUtils;
import com.prilevio.utils.PermissionPageUtils;
import com.prilevio.utils.SPUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.Date;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * Points at this instance once onCreate has run, so anonymous callbacks and the dialog helpers
     * can use it as their Activity.
     */
    public BaseActivity activity;
    /**
     * Static, so every subclass shares one manager, taken from ActivityManager.getInstance() on
     * the first onCreate.
     */
    public static ActivityManager activityManager;
    public SPUtils spUtils;
    private MaterialDialog mLoadingDialog;
    private MaterialDialog mTipDialog;
    public PermissionPageUtils permissionPageUtils;
    /**
     * Read by MessageReceiver when each broadcast arrives; while it is null, broadcasts are
     * dropped.
     */
    private OnReceiveListener mOnReceiveListener;
    private MessageReceiver messageReceiver;
    /**
     * Grows by one action for each new action passed to initBroadcastReceiver and is never shrunk.
     */
    private IntentFilter intentFilter;
    public BaseApplication baseApplication;
    /**
     * Static and overwritten by every onCreate from preferences, so it holds the user stored when
     * the most recent activity was created.
     */
    public static User myUser;

    public void setOnReceiveListener(OnReceiveListener onReceiveListener){
        mOnReceiveListener=onReceiveListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        baseApplication= (BaseApplication) getApplication();
        // Every subclass is held in portrait unless it sets another orientation after
        // super.onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(activityManager==null){
            activityManager=ActivityManager.getInstance();
        }
        // Paired with removeActivity in onDestroy.
        activityManager.addActivity(this);
        // Must exist before getMyUser below, which reads through it.
        if(spUtils==null){
            spUtils=new SPUtils(this, Constant.SP_FILE_NAME);
        }
        myUser=getMyUser();
        permissionPageUtils=new PermissionPageUtils(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the stored user through spUtils on every call instead of returning myUser, so the
     * ChatMsg builders go through it once per field they fill.
     */
    public User getMyUser() {
        return spUtils.getMyUserInfo();
    }

    public static ActivityManager getActivityManager(){
        return activityManager;
    }

    /**
     * 初始化广播接收器
     */
    public void initBroadcastReceiver(String action){
        // One receiver and one filter per activity. Each call adds the action once and registers
        // the receiver anew with the grown filter, so every action arrives once. Only senders
        // holding the app's signature permission reach it.
        if(messageReceiver==null){
            messageReceiver=new MessageReceiver();
        } else {
            unregisterReceiver(messageReceiver);
        }
        if(intentFilter==null){
            intentFilter=new IntentFilter();
        }
        if(!intentFilter.hasAction(action)){//如果没有此action
            intentFilter.addAction(action);
        }
        registerReceiver(messageReceiver,intentFilter,Constant.BROADCAST_PERMISSION,null);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityManager.removeActivity(this);
        // messageReceiver only becomes non-null inside initBroadcastReceiver, which always
        // registers it right after creating it, so this unregister always has a registration to
        // match.
        if(messageReceiver!=null){
            unregisterReceiver(messageReceiver);
        }
    }

    /**
     * Builds an incoming message. The recipient fields come from the stored user and the sender
     * fields from the arguments, myself is "from", unread starts at 1 and the avatar goes into
     * fromHead.
     */
    public ChatMsg petReceivedMsg(String msgId, String fromName, String fromUserId, String petHead) {
        ChatMsg chatMsg=new ChatMsg();
        // Both the formatted date and the millisecond timestamp are taken at build time, not from
        // the message itself.
        String dateStr= DateTimeUtils.formatDate(new Date());
        chatMsg.setDate(dateStr);
        chatMsg.setToName(getMyUser().getUserName());
        chatMsg.setToId(getMyUser().getUserId());
        chatMsg.setFromName(fromName);
        chatMsg.setFromId(fromUserId);
        chatMsg.setMyself("from");
        chatMsg.setUnread(1);
        chatMsg.setMsgId(msgId);
        chatMsg.setFromHead(petHead);
        chatMsg.setTimeStamp(System.currentTimeMillis());
        return chatMsg;
    }

    /**
     * Sets toName and fromName both to fromName, toId to the stored user's id and fromId to
     * fromUserId, with myself "to", unread 1 and petHead as both avatars.
     */
    public ChatMsg petSendedMsg(String msgId, String fromName, String fromUserId, String petHead) {
        ChatMsg chatMsg=new ChatMsg();
        String dateStr= DateTimeUtils.formatDate(new Date());
        chatMsg.setDate(dateStr);
        chatMsg.setToName(fromName);
        chatMsg.setToId(getMyUser().getUserId());
        chatMsg.setFromName(fromName);
        chatMsg.setFromId(fromUserId);
        chatMsg.setMyself("to");
        chatMsg.setUnread(1);
        chatMsg.setMsgId(msgId);
        chatMsg.setToHead(petHead);
        chatMsg.setFromHead(petHead);
        chatMsg.setTimeStamp(System.currentTimeMillis());//发送时间戳
        return chatMsg;
    }

    /**
     * Builds a message from the stored user to fromUserId. The sender fields come from getMyUser,
     * myself is "from", unread is 1 and only fromHead is set.
     */
    public ChatMsg sendedMsg(String msgId, String fromName, String fromUserId, String fromHead){
        ChatMsg chatMsg=new ChatMsg();
        String dateStr= DateTimeUtils.formatDate(new Date());
        chatMsg.setDate(dateStr);
        chatMsg.setToName(fromName);
        chatMsg.setToId(fromUserId);
        chatMsg.setFromName(getMyUser().getUserName());
        chatMsg.setFromId(getMyUser().getUserId());
        chatMsg.setMyself("from");
        chatMsg.setMsgId(msgId);//消息Id
        chatMsg.setFromHead(fromHead);
        chatMsg.setUnread(1);
        chatMsg.setTimeStamp(System.currentTimeMillis());//发送时间戳
        return chatMsg;
    }

    /**
     * Marks the message with myself "to" and unread 0, with the stored user as recipient and the
     * arguments as sender; only toHead gets an avatar.
     */
    public ChatMsg receivedMsg(String msgId, String fromName, String fromUserId, String toHead){
        ChatMsg chatMsg=new ChatMsg();
        String dateStr= DateTimeUtils.formatDate(new Date());
        chatMsg.setDate(dateStr);
        chatMsg.setToName(getMyUser().getUserName());
        chatMsg.setToId(getMyUser().getUserId());
        chatMsg.setFromName(fromName);
        chatMsg.setFromId(fromUserId);
        chatMsg.setMyself("to");
        chatMsg.setUnread(0);
        chatMsg.setMsgId(msgId);
        chatMsg.setToHead(toHead);
        chatMsg.setTimeStamp(System.currentTimeMillis());//发送时间戳
        return chatMsg;
    }

    /**
     * On Android 6.0 (API 23) and later, permissions already held call listener.onGranted at once
     * and synchronously; otherwise AndPermission asks at runtime and answers through the callbacks
     * below once the user decides. The activity parameter shadows the field of the same name, so
     * AndPermission works with the passed Context while the rationale and settings dialogs use the
     * field.
     */
    public void checkPermission(Context activity, PermissionQuestListener listener, int tip,String... permissionGroup) {
        //判断当前系统的版本，如果是Android6.0以下，就不用运行时处理了
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            //判断是否已经获取了该权限
            if (AndPermission.hasPermissions(activity, permissionGroup)) {
                //已有权限，直接回调成功
                listener.onGranted();
            } else {
                //如果没有该权限，则进行提示请求
                AndPermission.with(activity).runtime().permission(permissionGroup).rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> data, RequestExecutor executor) {
                        showRationaleDialog(executor,tip);
                    }
                }).onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // hasAlwaysDeniedPermission is true when the user chose not to be asked
                        // again, leaving only the settings page to grant it; the settings dialog
                        // then opens alongside the onDenied call.
                        if(AndPermission.hasAlwaysDeniedPermission(activity,data)){
                            showPermissionDialog(R.string.permission_denied_camera);//提示去设置界面打开权限
                        }
                        if(listener!=null){
                            listener.onDenied(data);
                        }
                    }
                }).onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {

                        if(listener!=null){
                            listener.onGranted();
                        }
                    }
                }).start();
            }
        }else{
            listener.onGranted();//如果小于6.0，则默认已获取权限
        }
    }

    /**
     * tip is a string resource id, handed on to showTipDialog as the dialog text; the request
     * stays pending until one of the two buttons resumes or cancels it.
     */
    public void showRationaleDialog(final RequestExecutor executor,int tip) {
        //弹框说明权限用途，确定则继续申请，取消则放弃申请
        showTipDialog(activity, tip, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                executor.execute();
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                executor.cancel();
            }
        });
    }

    public interface PermissionQuestListener{
        void onDenied(List<String> data);//获取权限失败的回调
        void onGranted();//获取权限成功后的回调
    }

    public void showLoadingDialog(Activity activity){
        // Built once and reused, so the activity argument only matters on the first call and the
        // dialog stays bound to that activity. cancelable(false) stops back presses and outside
        // taps from closing it, so callers have to call dismissLoadingDialog.
        if(mLoadingDialog==null){
            mLoadingDialog=new MaterialDialog.Builder(activity)
                    .widgetColorRes(R.color.colorPrimary)
                    .progress(true,0)
                    .cancelable(false)
                    .build();
        }
        // The content is reset on every call, so text left by the other overload does not carry
        // over.
        mLoadingDialog.setContent("加载中，请稍后...");
        mLoadingDialog.show();
    }

    public void showLoadingDialog(Activity activity,String content){
        if(mLoadingDialog==null){
            mLoadingDialog=new MaterialDialog.Builder(activity)
                    .widgetColorRes(R.color.colorPrimary)
                    .progress(true,0)
                    .cancelable(false)
                    .build();
        }
        mLoadingDialog.setContent(content);
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing if the dialog was never built or is already hidden, so every response path
        // can call it.
        if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Built anew on each call, so its buttons run this call's callbacks.
     */
    public void showTipDialog(Activity activity, int tip, MaterialDialog.SingleButtonCallback posCallBack,
                                MaterialDialog.SingleButtonCallback negCallBack){
        mTipDialog=new MaterialDialog.Builder(activity)
                .title("提示")
                .widgetColorRes(R.color.colorPrimary)
                .positiveColor(getResources().getColor(R.color.colorPrimary))
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(posCallBack)
                .onNegative(negCallBack)
                .build();
        // getString throws Resources.NotFoundException if tip is not a valid string resource id.
        mTipDialog.setContent(getResources().getString(tip));
        mTipDialog.show();
    }

    /**
     * Shares mTipDialog with showTipDialog, and like it builds the dialog anew, so confirming
     * always opens the settings page.
     */
    public void showPermissionDialog(int tip) {
        mTipDialog= new MaterialDialog.Builder(activity)
                .title("提示")
                .widgetColorRes(R.color.colorPrimary)
                .positiveColor(getResources().getColor(R.color.colorPrimary))
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        permissionPageUtils.jumpPermissionPage();//打开设置界面
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Dismisses mTipDialog, which is this dialog unless another tip dialog has
                        // been built since.
                        dismissTipDialog();
                    }
                })
                .build();
        mTipDialog.setContent(getResources().getString(tip));
        mTipDialog.show();
    }

    public void dismissTipDialog() {
        if(mTipDialog!=null&&mTipDialog.isShowing()){
            mTipDialog.dismiss();
        }
    }

    /**
     * 获取通知的接口
     */
    public interface OnReceiveListener {
        void onReceive(Context context,Intent intent);
    }

    /**
     * 把收到的广播转交给监听器的接收器
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // As an inner class it reads the listener each time a broadcast arrives, so a listener
            // set after registration still receives broadcasts.
            if(mOnReceiveListener!=null){
                mOnReceiveListener.onReceive(context,intent);
            }
        }
    }
}

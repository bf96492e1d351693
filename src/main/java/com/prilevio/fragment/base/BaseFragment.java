/*
 * Base fragment that, in onCreate, caches the host activity, the application object, a
 * shared-preferences helper and the stored user for subclasses. It also offers a toast helper, a
 * reused loading dialog and a tip dialog built on each call. Broadcasts reach one inner receiver,
 * which forwards each intent to the single listener set through setOnReceiveListener, and
 * onDestroy unregisters that receiver. Methods that use activity or spUtils need onCreate to have
 * run first.
 */
package com.prilevio.fragment.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.prilevio.BaseApplication;
import com.prilevio.R;
import com.prilevio.models.User;
import com.prilevio.utils.Constant;
import com.prilevio.utils.SPUtils;

/**
 * FileName : BaseFragment
 * @description fragment基类
 */
public class BaseFragment extends Fragment {

    /**
     * These four are filled in by onCreate and stay null before it runs.
     */
    public BaseApplication baseApplication;
    public SPUtils spUtils;
    public User myUser;
    public Activity activity;
    private IntentFilter intentFilter;
    private MessageReceiver messageReceiver;
    private OnReceiveListener mOnReceiveListener;
    /**
     * The loading dialog is built once and reused; the tip dialog is replaced on every
     * showTipDialog call.
     */
    private MaterialDialog mLoadingDialog, mTipDialog;

    public BaseFragment() {
    }

    /**
     * getActivity() is null once the fragment is detached, so call this only while attached.
     */
    public void showToast(String hint) {
        Toast.makeText(getActivity(), hint, Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds one listener: a later call replaces the earlier one, and null makes the receiver drop
     * every broadcast.
     */
    public void setOnReceiveListener(OnReceiveListener onReceiveListener) {
        this.mOnReceiveListener = onReceiveListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        baseApplication = (BaseApplication) activity.getApplication();
        //实例化shared对象
        if (spUtils == null) {
            // Kept if already set, so a helper assigned before onCreate is not replaced.
            spUtils = new SPUtils(activity, Constant.SP_FILE_NAME);
        }
        // A snapshot taken once; later changes to the stored user are seen only by calling
        // getMyUser again.
        myUser = getMyUser();
    }

    /**
     * 获取个人信息对象
     *
     * @return myUser
     */
    public User getMyUser() {
        return spUtils.getMyUserInfo();
    }


    /**
     * 广播注册
     */
    public void initBroadcastReceiver(String action) {
        // One receiver and one filter serve every call. Each call adds its action to the shared
        // filter and registers the receiver anew, so actions from earlier calls stay in the
        // filter and every action arrives once. Only senders holding the app's signature
        // permission reach it.
        if (messageReceiver == null) {
            messageReceiver = new MessageReceiver();
        } else {
            activity.unregisterReceiver(messageReceiver);
        }
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
        }
        intentFilter.addAction(action);
        activity.registerReceiver(messageReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Fragment注销广播
        if (messageReceiver != null)
            activity.unregisterReceiver(messageReceiver);
    }

    /**
     * 广播注册接收类 在onReceive处理分类型处理动作
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mOnReceiveListener != null) {
                mOnReceiveListener.onReceive(context, intent);
            }

        }

    }

    public interface OnReceiveListener {
        void onReceive(Context context, Intent intent);
    }

    /**
     * 显示加载中dialog
     */
    public void showLoadingDialog(Activity activity) {
        // Built against the activity passed on the first call; later calls reuse that dialog
        // whatever activity they pass.
        if (mLoadingDialog == null) {
            mLoadingDialog = new MaterialDialog.Builder(activity)
                    .widgetColorRes(R.color.colorPrimary)
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }
        mLoadingDialog.setContent("加载中，请稍后...");
        mLoadingDialog.show();
    }

    /**
     * 关闭loading dialog
     */
    public void dismissLoadingDialog() {
        // Does nothing if the dialog was never built or is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 显示提示对话框
     */
    public void showTipDialog(Activity activity, String tip, MaterialDialog.SingleButtonCallback posCallBack, MaterialDialog.SingleButtonCallback negCallBack) {
        // Built anew on each call, so its buttons run this call's callbacks.
        mTipDialog = new MaterialDialog.Builder(activity)
                .title("提示")
                .widgetColorRes(R.color.colorPrimary)
                .positiveText("确定")
                .negativeText("取消")
                .positiveColor(getResources().getColor(R.color.colorPrimary))
                .onPositive(posCallBack)
                .onNegative(negCallBack)
                .build();
        mTipDialog.setContent(tip);
        mTipDialog.show();
    }

    /**
     * 关闭提示对话框
     */
    public void dismissTipDialog() {
        // Only reaches the dialog from the latest showTipDialog call, because each call overwrites
        // mTipDialog.
        if (mTipDialog != null && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
        }
    }

}

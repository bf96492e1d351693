/*
 * Adapter base that shows no items by itself and gives subclasses a storage-permission check plus
 * a prompt that sends the user to the app's permission settings. checkStoragePermission either
 * reports success at once or runs an AndPermission request whose callbacks go to the caller's
 * PermissionQuestListener. When storage is denied for good, showPermissionDialog is raised before
 * the denial is reported. The prompt dialog and the settings helper are built on first need and
 * then kept in fields.
 */
package com.prilevio.base;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prilevio.R;
import com.prilevio.utils.PermissionPageUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

public class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private MaterialDialog mTipDialog;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * 权限检查通用方法
     *
     * @param context  上下文
     * @param listener 监听器
     * @param vUrl     下载url
     * @param fileName 文件名
     */
    public void checkStoragePermission(PermissionQuestListener listener, Activity context, String vUrl, String fileName) {
        // If storage is already granted, the listener gets the url and file name at once with no
        // null check, so listener must not be null on this path.
        if (AndPermission.hasPermissions(context, Permission.Group.STORAGE)) {
            listener.onGranted(vUrl, fileName);
        } else {
            AndPermission.with(context).runtime()
                    .permission(Permission.Group.STORAGE).
                    rationale((requestContext, permissions, executor) -> {

                        // On the rationale path a permanent denial first shows the settings
                        // prompt, then the listener, when present, is told of the denial.
                        if (AndPermission.hasAlwaysDeniedPermission(requestContext, permissions)) {
                            showPermissionDialog(R.string.permission_denied_camera, requestContext);
                        }
                        if (listener != null) listener.onDenied(permissions);

                    }).onDenied(permissions -> {
                // A refusal in the system dialog is handled as the rationale above handles it.
                if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                    showPermissionDialog(R.string.permission_denied_camera, context);
                }
                if (listener != null) listener.onDenied(permissions);
            }).onGranted(permissions -> {
                if (listener != null) listener.onGranted(vUrl, fileName);
            }).start();
        }
    }


    public void showPermissionDialog(int tip, Context context) {
        // The dialog is built once, with the context of the first call; later calls only change
        // its text, so the buttons keep acting on that first context.
        if (mTipDialog == null) {
            mTipDialog = new MaterialDialog.Builder(context)
                    .title("提示")
                    .widgetColorRes(R.color.colorPrimary)
                    .positiveColor(context.getResources().getColor(R.color.colorPrimary))
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The settings helper is created on the first positive click and
                            // reused on later clicks.
                            if (permissionPageUtils == null)
                                permissionPageUtils = new PermissionPageUtils(context);
                            permissionPageUtils.jumpPermissionPage();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dismissTipDialog();
                        }
                    })
                    .build();
        }
        // tip is a string resource id, resolved here on every call.
        mTipDialog.setContent(context.getResources().getString(tip));
        mTipDialog.show();
    }

    public PermissionPageUtils permissionPageUtils;

    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    public void dismissTipDialog() {
        if (mTipDialog != null) {
            if (mTipDialog.isShowing()) {
                mTipDialog.dismiss();
            }
        }
    }

    /**
     * Results of checkStoragePermission; onGranted receives the url and file name that were passed
     * in, unchanged.
     */
    public interface PermissionQuestListener {
        void onDenied(List<String> denied);

        void onGranted(String vUrl, String fileName);
    }
}

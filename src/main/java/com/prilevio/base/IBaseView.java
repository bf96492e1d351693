package com.prilevio.base;

import android.content.Context;

/**
 *  说明: 视图基类
 *  功能：共性
 **/
public interface IBaseView {
    /**显示Loading对话框*/
    void showLoadingDialog();

    /**隐藏Loading对话框*/
    void dismissLoadingDialog();

    /**显示Toast信息*/
    void showToast(String hint);

    /**提示错误信息*/
    void onError(String msg);
    /**提示无网络信息*/
    void onNotNet();

    /**
     * Called when the server reports an invalid login.
     */
    void goLogin();

    Context getContext();
}

/*
 * Activity base that sets a transparent status bar with dark icons, shows the subclass's layout
 * and binds its ButterKnife fields, and acts as the IBaseView for request callbacks. Subclasses
 * name their layout through generateLayout. On destroy it hides the loading dialog, releases the
 * bindings and cancels OkGo requests tagged with this activity.
 */
package com.prilevio.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.BarUtils;
import com.lzy.okgo.OkGo;
import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.utils.LoginUtils;
import com.prilevio.utils.ToastUtils;

/**
 * 说明: AppCompatActivity基类
 **/
public abstract class IBaseActivity extends BaseActivity implements IBaseView {
    private Unbinder mUnBinder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is set before the content view, and binding runs after setContentView
        // because ButterKnife looks views up in the inflated layout.
        setStatusBar();
        setContentView(generateLayout());
        mUnBinder = ButterKnife.bind(this);
    }

    @LayoutRes
    public abstract int generateLayout();

    @Override
    public void showToast(String hint) {
        ToastUtils.show(this, hint, Toast.LENGTH_SHORT);
    }

    @Override
    public void showLoadingDialog() {
        if (!isFinishing()) {
        }
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void onError(String msg) {
    }

    @Override
    public void onNotNet() {
    }

    @Override
    public void goLogin() {
        ToastUtils.showShort(activity, activity.getResources().getString(R.string.invalid_login));
        LoginUtils.conflictLogin(activity);
    }


    /**
     * Returns the activity itself, which CustomJsonCallback uses to load its network error text.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        if (mUnBinder != null && mUnBinder != Unbinder.EMPTY) {
            mUnBinder.unbind();
        }
        mUnBinder = null;
        OkGo.getInstance().cancelTag(this);  //cancelTag(tag) 或 cancelAll()
    }

    protected void setStatusBar() {
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(getApplicationContext(), R.color.transparent), true);
        // 设置状态栏字体颜色为深色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

}

/*
 * Base for lazily loaded fragments that keeps one content view for the fragment's whole life and
 * acts as the IBaseView for request callbacks. The first onCreateView calls the subclass's
 * initView, which is expected to call setContentView to inflate the layout and bind ButterKnife
 * fields; later calls return the same view. onDestroy cancels OkGo requests tagged with this
 * fragment, then releases the bindings.
 */
package com.prilevio.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.prilevio.R;
import com.prilevio.utils.LoginUtils;
import com.prilevio.utils.ToastUtils;

/**
 * 说明: 懒加载Fragment基类
 **/
public abstract class BaseLazyFragment extends LazyFragment implements IBaseView {
    protected View mContentView;
    private Unbinder mUnbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContentView == null) {
            initView(savedInstanceState);
        } else {
            // A View can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    protected void setContentView(@LayoutRes int layoutResID) {
        mContentView = LayoutInflater.from(getActivity()).inflate(layoutResID, null);
        mUnbinder = ButterKnife.bind(this, mContentView);
    }

    @Override
    public void onError(String msg) {
        showToast(msg);
    }

    @Override
    public void onNotNet() {
    }

    @Override
    public void goLogin() {
        ToastUtils.showShort(activity, activity.getResources().getString(R.string.invalid_login));
        LoginUtils.conflictLogin(activity);
    }


    @Override
    public void showLoadingDialog() {
        if (null != getActivity() && !getActivity().isFinishing()) {
        }
    }

    @Override
    public void onDestroy() {
        OkGo.getInstance().cancelTag(this);  //cancelTag(tag) 或 cancelAll()
        dismissLoadingDialog();
        // A second unbind throws IllegalStateException; it is logged here, and the field is
        // cleared only after an unbind that succeeds.
        if (null != mUnbinder && mUnbinder != Unbinder.EMPTY) {
            try {
                mUnbinder.unbind();
                mUnbinder = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogUtils.w("onDestroy: " + e.getMessage());
            }
        }
        super.onDestroy();
    }


    protected abstract void initView(Bundle savedInstanceState);
}

package com.prilevio.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.prilevio.fragment.base.BaseFragment;

import java.util.List;

/**
 * 说明: 懒加载Fragment，页面对用户可见/不可见时回调onVisibleToUserChanged
 * <p>可见 = 视图已创建、已resume、ViewPager里是当前页(userVisibleHint)、没有被hide，且父Fragment也可见。
 * 放在ViewPager里（setUserVisibleHint）、用show/hide切换（onHiddenChanged）、前后台切换（onResume/onPause）都会触发。
 **/
public class LazyFragment extends BaseFragment {

    // 视图是否已创建
    private boolean isViewCreated;
    // 上次通知的可见状态
    private boolean isVisibleToUser;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            dispatchVisible(isVisibleToUser && isShownToUser(), false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchVisible(!hidden && isShownToUser(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isShownToUser()) {
            dispatchVisible(true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVisibleToUser) {
            dispatchVisible(false, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        isVisibleToUser = false;
    }

    /**
     * 页面对用户可见状态改变
     *
     * @param isVisibleToUser        是否可见
     * @param invokeInResumeOrPause  是否由onResume/onPause触发
     */
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
    }

    private boolean isShownToUser() {
        if (!isViewCreated || !getUserVisibleHint() || isHidden()) {
            return false;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof LazyFragment) {
            return ((LazyFragment) parent).isVisibleToUser;
        }
        return parent == null || (parent.getUserVisibleHint() && !parent.isHidden());
    }

    private void dispatchVisible(boolean visible, boolean invokeInResumeOrPause) {
        if (visible == isVisibleToUser) {
            return;
        }
        isVisibleToUser = visible;
        onVisibleToUserChanged(visible, invokeInResumeOrPause);
        // 嵌套的子页面跟着父页面一起变化
        if (isAdded()) {
            List<Fragment> children = getChildFragmentManager().getFragments();
            for (Fragment child : children) {
                if (child instanceof LazyFragment && child.isResumed()) {
                    LazyFragment lazyChild = (LazyFragment) child;
                    lazyChild.dispatchVisible(visible && lazyChild.isShownToUser(), invokeInResumeOrPause);
                }
            }
        }
    }
}

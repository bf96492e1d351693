/*
 * Binds FeelingFragment's list, refresh layout and stop button fields to views found by id, and
 * nulls them on unbind. Binding throws with the field name if a view is missing or has the wrong
 * type.
 */
package com.prilevio.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.prilevio.R;

public class FeelingFragment_ViewBinding implements Unbinder {
  private FeelingFragment target;

  @UiThread
  public FeelingFragment_ViewBinding(FeelingFragment target, View source) {
    this.target = target;

    target.rvFeeling = Utils.findRequiredViewAsType(source, R.id.rvFeeling, "field 'rvFeeling'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", BGARefreshLayout.class);
    target.imgStop = Utils.findRequiredViewAsType(source, R.id.imgStop, "field 'imgStop'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeelingFragment target = this.target;
    // A second unbind throws here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, the fragment holds no references to these three views.
    target.rvFeeling = null;
    target.refreshLayout = null;
    target.imgStop = null;
  }
}

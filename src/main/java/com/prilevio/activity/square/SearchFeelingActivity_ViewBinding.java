/*
 * Binds the refresh layout and result list of a SearchFeelingActivity by id and nulls both on
 * unbind; a missing id or wrong view type fails at bind time.
 */
package com.prilevio.activity.square;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.prilevio.R;

public class SearchFeelingActivity_ViewBinding implements Unbinder {
  private SearchFeelingActivity target;

  @UiThread
  public SearchFeelingActivity_ViewBinding(SearchFeelingActivity target) {
    // Uses the decor view as the search root, so the activity's content view must be in place
    // first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchFeelingActivity_ViewBinding(SearchFeelingActivity target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", BGARefreshLayout.class);
    target.rvSearchFeeling = Utils.findRequiredViewAsType(source, R.id.rvSearchFeeling, "field 'rvSearchFeeling'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFeelingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes a repeated unbind throw.
    this.target = null;

    target.refreshLayout = null;
    target.rvSearchFeeling = null;
  }
}

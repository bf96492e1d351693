/*
 * Looks up six views of a FeelingDetailsActivity by resource id and assigns them to its fields,
 * then clears those fields again on unbind. Each lookup checks that the view exists and has the
 * stated type, so a layout that drops or retypes one of these ids fails at bind time instead of at
 * first use. One binding serves one activity, and unbind gives the fields up once.
 */
package com.prilevio.activity.square;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.prilevio.R;

public class FeelingDetailsActivity_ViewBinding implements Unbinder {
  private FeelingDetailsActivity target;

  @UiThread
  public FeelingDetailsActivity_ViewBinding(FeelingDetailsActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeelingDetailsActivity_ViewBinding(FeelingDetailsActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.layoutComplain = Utils.findRequiredViewAsType(source, R.id.layoutComplain, "field 'layoutComplain'", RelativeLayout.class);
    target.rvFeelingDetails = Utils.findRequiredViewAsType(source, R.id.rvFeelingDetails, "field 'rvFeelingDetails'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", BGARefreshLayout.class);
    target.edComment = Utils.findRequiredViewAsType(source, R.id.edComment, "field 'edComment'", EditText.class);
    target.layoutReturn = Utils.findRequiredViewAsType(source, R.id.layoutReturn, "field 'layoutReturn'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeelingDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes any later unbind hit the null check above.
    this.target = null;

    target.tvTitle = null;
    target.layoutComplain = null;
    target.rvFeelingDetails = null;
    target.refreshLayout = null;
    target.edComment = null;
    target.layoutReturn = null;
  }
}

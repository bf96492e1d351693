/*
 * Butter Knife binding for PetFriendsActivity: the constructor finds each required view by id
 * under a root view, casts it, and assigns it to the activity's package-visible fields. The cancel
 * text and back button get debouncing listeners that forward to onClickedView, and both views are
 * kept here. unbind clears the fields and listeners and may run only once.
 */
package com.prilevio.activity.pet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.prilevio.R;

public class PetFriendsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; null marks the bindings as already cleared.
   */
  private PetFriendsActivity target;

  /**
   * Held so unbind can remove this view's click listener.
   */
  private View tvCancelView;

  private View ivBackView;

  @UiThread
  public PetFriendsActivity_ViewBinding(PetFriendsActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PetFriendsActivity_ViewBinding(final PetFriendsActivity target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing or the view has another type, so the layout must keep these
    // ids and types.
    target.rvFriends = Utils.findRequiredViewAsType(source, R.id.rv_friends, "field 'rvFriends'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", BGARefreshLayout.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.llLayout = Utils.findRequiredViewAsType(source, R.id.ll_layout, "field 'llLayout'", LinearLayout.class);
    // tv_cancel is both a field and a click source, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClickedView'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    // Filters rapid repeat clicks, then passes the view to onClickedView, which switches on its
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    // The back button has no field, only the click method.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClickedView'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PetFriendsActivity target = this.target;
    // A second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the views.
    target.rvFriends = null;
    target.refreshLayout = null;
    target.etSearch = null;
    target.llLayout = null;
    target.tvCancel = null;
    target.ivSearch = null;

    // Listeners hold the activity, so they are removed before the view references are dropped.
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}

/*
 * Finds the message list, refresh layout, title and return layout of a NewMessageActivity by id
 * and assigns them to its fields; unbind nulls them again. Each lookup fails at once if its id is
 * missing or names a different view type.
 */
package com.prilevio.activity.square;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.prilevio.R;

public class NewMessageActivity_ViewBinding implements Unbinder {
  private NewMessageActivity target;

  @UiThread
  public NewMessageActivity_ViewBinding(NewMessageActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewMessageActivity_ViewBinding(NewMessageActivity target, View source) {
    this.target = target;

    target.rvNewMessage = Utils.findRequiredViewAsType(source, R.id.rvNewMessage, "field 'rvNewMessage'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", BGARefreshLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.layoutReturn = Utils.findRequiredViewAsType(source, R.id.layoutReturn, "field 'layoutReturn'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first lets the null check catch a second unbind.
    this.target = null;

    target.rvNewMessage = null;
    target.refreshLayout = null;
    target.tvTitle = null;
    target.layoutReturn = null;
  }
}

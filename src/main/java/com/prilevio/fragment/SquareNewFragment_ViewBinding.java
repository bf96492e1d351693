/*
 * Fills SquareNewFragment's four view fields from the inflated layout and throws if any id is
 * missing or holds the wrong widget type; unbind sets the fields back to null.
 */
package com.prilevio.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.prilevio.R;

public class SquareNewFragment_ViewBinding implements Unbinder {
  private SquareNewFragment target;

  @UiThread
  public SquareNewFragment_ViewBinding(SquareNewFragment target, View source) {
    this.target = target;

    // No listeners are attached here, so unbind only has to clear fields.
    target.tabLayoutSquare = Utils.findRequiredViewAsType(source, R.id.tabLayoutSquare, "field 'tabLayoutSquare'", SlidingTabLayout.class);
    target.vpSquare = Utils.findRequiredViewAsType(source, R.id.vpSquare, "field 'vpSquare'", ViewPager.class);
    target.layoutMessage = Utils.findRequiredViewAsType(source, R.id.layoutMessage, "field 'layoutMessage'", RelativeLayout.class);
    target.imgUnread = Utils.findRequiredViewAsType(source, R.id.imgUnread, "field 'imgUnread'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling target first makes a second unbind call throw instead of running again.
    SquareNewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayoutSquare = null;
    target.vpSquare = null;
    target.layoutMessage = null;
    target.imgUnread = null;
  }
}

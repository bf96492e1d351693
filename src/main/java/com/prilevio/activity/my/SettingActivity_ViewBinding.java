/*
 * Fills SettingActivity's @BindView fields from a view tree and later clears them. The constructor
 * looks up each of the eleven ids and assigns the matching field, and unbind nulls those same
 * fields. The activity's views are therefore usable only between construction and unbind.
 */
package com.prilevio.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilevio.R;
import com.suke.widget.SwitchButton;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // When no source is given, lookups search the whole window, starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has a
    // different type, so a layout mismatch shows up at bind time rather than later.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.layoutPersonal = Utils.findRequiredViewAsType(source, R.id.layoutPersonal, "field 'layoutPersonal'", LinearLayout.class);
    target.layoutConceal = Utils.findRequiredViewAsType(source, R.id.layoutConceal, "field 'layoutConceal'", LinearLayout.class);
    target.layoutNewFunction = Utils.findRequiredViewAsType(source, R.id.layoutNewFunction, "field 'layoutNewFunction'", LinearLayout.class);
    target.layoutFollow = Utils.findRequiredViewAsType(source, R.id.layoutFollow, "field 'layoutFollow'", LinearLayout.class);
    target.layoutStar = Utils.findRequiredViewAsType(source, R.id.layoutStar, "field 'layoutStar'", LinearLayout.class);
    target.layoutShare = Utils.findRequiredViewAsType(source, R.id.layoutShare, "field 'layoutShare'", LinearLayout.class);
    target.layoutFeedBack = Utils.findRequiredViewAsType(source, R.id.layoutFeedBack, "field 'layoutFeedBack'", LinearLayout.class);
    target.layoutOtherConfig = Utils.findRequiredViewAsType(source, R.id.layoutOtherConfig, "field 'layoutOtherConfig'", LinearLayout.class);
    target.layoutReturn = Utils.findRequiredViewAsType(source, R.id.layoutReturn, "field 'layoutReturn'", LinearLayout.class);
    target.chkStopBgm = Utils.findRequiredViewAsType(source, R.id.chkStopBgm, "field 'chkStopBgm'", SwitchButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A second call to unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so that the null check above catches any repeat call.
    this.target = null;

    target.tvTitle = null;
    target.layoutPersonal = null;
    target.layoutConceal = null;
    target.layoutNewFunction = null;
    target.layoutFollow = null;
    target.layoutStar = null;
    target.layoutShare = null;
    target.layoutFeedBack = null;
    target.layoutOtherConfig = null;
    target.layoutReturn = null;
    target.chkStopBgm = null;
  }
}

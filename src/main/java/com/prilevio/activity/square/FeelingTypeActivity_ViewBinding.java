/*
 * Binds the title text and return layout of a FeelingTypeActivity by id and nulls them on unbind;
 * a missing or wrongly typed view fails at bind time.
 */
package com.prilevio.activity.square;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilevio.R;

public class FeelingTypeActivity_ViewBinding implements Unbinder {
  private FeelingTypeActivity target;

  @UiThread
  public FeelingTypeActivity_ViewBinding(FeelingTypeActivity target) {
    // Searches from the decor view, so the content view has to be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeelingTypeActivity_ViewBinding(FeelingTypeActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.layoutReturn = Utils.findRequiredViewAsType(source, R.id.layoutReturn, "field 'layoutReturn'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeelingTypeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first makes a repeated unbind throw instead of clearing the fields
    // twice.
    this.target = null;

    target.tvTitle = null;
    target.layoutReturn = null;
  }
}

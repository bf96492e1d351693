/*
 * Butter Knife binding for PetFriendActivity: the constructor looks up each required view by id
 * under a root view, casts it, and assigns it to the activity's package-visible fields. Four views
 * (back, contact, master and pet) get debouncing click listeners that forward to onClicked, and
 * those views are kept here. unbind clears the activity fields and listeners and may run only
 * once.
 */
package com.prilevio.activity.pet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilevio.R;

public class PetFriendActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null as already unbound.
   */
  private PetFriendActivity target;

  /**
   * Click-source views are held so unbind can remove their listeners.
   */
  private View ivMasterView;

  private View ivPetView;

  private View ivBackView;

  private View ivContactMasterView;

  @UiThread
  public PetFriendActivity_ViewBinding(PetFriendActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PetFriendActivity_ViewBinding(final PetFriendActivity target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing or the view has another type, so the layout and the annotated
    // fields must match.
    target.tvPetName = Utils.findRequiredViewAsType(source, R.id.tv_pet_name, "field 'tvPetName'", TextView.class);
    target.tvPetAge = Utils.findRequiredViewAsType(source, R.id.tv_pet_age, "field 'tvPetAge'", TextView.class);
    // iv_master is both a field and a click source, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.iv_master, "field 'ivMaster' and method 'onClicked'");
    target.ivMaster = Utils.castView(view, R.id.iv_master, "field 'ivMaster'", ImageView.class);
    ivMasterView = view;
    // The debouncing listener filters rapid repeat clicks before passing the clicked view to
    // onClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    target.tvFavorableDegree = Utils.findRequiredViewAsType(source, R.id.tv_favorable_degree, "field 'tvFavorableDegree'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_pet, "field 'ivPet' and method 'onClicked'");
    target.ivPet = Utils.castView(view, R.id.iv_pet, "field 'ivPet'", ImageView.class);
    ivPetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    target.rbMoodValue = Utils.findRequiredViewAsType(source, R.id.rb_mood_value, "field 'rbMoodValue'", RatingBar.class);
    // Back and contact buttons only have a click method, so no activity field is assigned for
    // them.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_contact_master, "method 'onClicked'");
    ivContactMasterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PetFriendActivity target = this.target;
    // A second call throws instead of nulling references twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the views.
    target.tvPetName = null;
    target.tvPetAge = null;
    target.ivMaster = null;
    target.tvFavorableDegree = null;
    target.ivPet = null;
    target.rbMoodValue = null;

    // Each listener's anonymous class holds the activity, so listeners are removed before the view
    // references are dropped.
    ivMasterView.setOnClickListener(null);
    ivMasterView = null;
    ivPetView.setOnClickListener(null);
    ivPetView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivContactMasterView.setOnClickListener(null);
    ivContactMasterView = null;
  }
}

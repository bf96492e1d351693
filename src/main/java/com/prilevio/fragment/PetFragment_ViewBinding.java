/*
 * Binds a PetFragment's views from an inflated layout and routes clicks on nine of them to its one
 * onViewClicked handler; unbind undoes both. The constructor looks each view up by id in source,
 * casts it to the field's widget type and stores it on the fragment. Views that take clicks are
 * also kept in private fields here so that unbind can detach their listeners. unbind is meant to
 * run once, after the constructor.
 */
package com.prilevio.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilevio.R;

public class PetFragment_ViewBinding implements Unbinder {
  /**
   * The fragment that receives the views. unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  private PetFragment target;

  /**
   * Clickable views are held here, apart from the fragment's fields, so unbind can still reach
   * them to clear their listeners after it has nulled the fragment's references.
   */
  private View rlVisitRecordView;

  private View tvFriendsListView;

  private View ivPetView;

  private View ivMusicSwitchView;

  private View btnSayMorningView;

  private View btnSayNightView;

  private View btnNewFriendsView;

  private View layoutHowView;

  private View llFriendsSettingView;

  @UiThread
  public PetFragment_ViewBinding(final PetFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has the wrong
    // type. A layout lacking any of these ids therefore fails at bind time instead of leaving a
    // null field.
    target.ivVisitRecord = Utils.findRequiredViewAsType(source, R.id.iv_visit_record, "field 'ivVisitRecord'", ImageView.class);
    // A clickable view is looked up once as a plain View and then cast for the field, so the same
    // object fills the field and gets the listener. The description names both the field and the
    // method so that a lookup failure points at either one.
    View view = Utils.findRequiredView(source, R.id.rl_visit_record, "field 'rlVisitRecord' and method 'onViewClicked'");
    target.rlVisitRecord = Utils.castView(view, R.id.rl_visit_record, "field 'rlVisitRecord'", RelativeLayout.class);
    rlVisitRecordView = view;
    // DebouncingOnClickListener ignores further clicks until the first has been handled. It passes
    // on the clicked view because all nine listeners share one handler, which can only tell them
    // apart by that view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvPetName = Utils.findRequiredViewAsType(source, R.id.tv_pet_name, "field 'tvPetName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_friends_list, "field 'tvFriendsList' and method 'onViewClicked'");
    target.tvFriendsList = Utils.castView(view, R.id.tv_friends_list, "field 'tvFriendsList'", TextView.class);
    tvFriendsListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rbMoodValue = Utils.findRequiredViewAsType(source, R.id.rb_mood_value, "field 'rbMoodValue'", RatingBar.class);
    target.tvIntimacy = Utils.findRequiredViewAsType(source, R.id.tv_intimacy, "field 'tvIntimacy'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_pet, "field 'ivPet' and method 'onViewClicked'");
    target.ivPet = Utils.castView(view, R.id.iv_pet, "field 'ivPet'", ImageView.class);
    ivPetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvPetAge = Utils.findRequiredViewAsType(source, R.id.tv_pet_age, "field 'tvPetAge'", TextView.class);
    target.ivHasNew = Utils.findRequiredViewAsType(source, R.id.iv_has_new, "field 'ivHasNew'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_music_switch, "field 'ivMusicSwitch' and method 'onViewClicked'");
    target.ivMusicSwitch = Utils.castView(view, R.id.iv_music_switch, "field 'ivMusicSwitch'", ImageView.class);
    ivMusicSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // vLine is bound as a plain View with no cast, so any widget type at that id is accepted.
    target.vLine = Utils.findRequiredView(source, R.id.v_line, "field 'vLine'");
    view = Utils.findRequiredView(source, R.id.btnSayMorning, "field 'btnSayMorning' and method 'onViewClicked'");
    target.btnSayMorning = Utils.castView(view, R.id.btnSayMorning, "field 'btnSayMorning'", Button.class);
    btnSayMorningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSayNight, "field 'btnSayNight' and method 'onViewClicked'");
    target.btnSayNight = Utils.castView(view, R.id.btnSayNight, "field 'btnSayNight'", Button.class);
    btnSayNightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // castView throws at bind time unless the view at ll_new_friends is an ImageView.
    view = Utils.findRequiredView(source, R.id.ll_new_friends, "field 'btnNewFriends' and method 'onViewClicked'");
    target.btnNewFriends = Utils.castView(view, R.id.ll_new_friends, "field 'btnNewFriends'", ImageView.class);
    btnNewFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgHow = Utils.findRequiredViewAsType(source, R.id.imgHow, "field 'imgHow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layoutHow, "field 'layoutHow' and method 'onViewClicked'");
    target.layoutHow = Utils.castView(view, R.id.layoutHow, "field 'layoutHow'", RelativeLayout.class);
    layoutHowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This view has no field on the fragment, only a click listener, so unbind touches it only
    // when clearing listeners.
    view = Utils.findRequiredView(source, R.id.ll_friends_setting, "method 'onViewClicked'");
    llFriendsSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and nulling the field first makes any second unbind call throw
    // instead of repeating the cleanup.
    PetFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment keeps no references to views from the bound layout.
    target.ivVisitRecord = null;
    target.rlVisitRecord = null;
    target.tvPetName = null;
    target.tvFriendsList = null;
    target.rbMoodValue = null;
    target.tvIntimacy = null;
    target.ivPet = null;
    target.tvPetAge = null;
    target.ivHasNew = null;
    target.ivMusicSwitch = null;
    target.vLine = null;
    target.btnSayMorning = null;
    target.btnSayNight = null;
    target.btnNewFriends = null;
    target.imgHow = null;
    target.layoutHow = null;

    // Each anonymous listener holds the fragment as target, so detaching them removes the views'
    // references back to the fragment.
    rlVisitRecordView.setOnClickListener(null);
    rlVisitRecordView = null;
    tvFriendsListView.setOnClickListener(null);
    tvFriendsListView = null;
    ivPetView.setOnClickListener(null);
    ivPetView = null;
    ivMusicSwitchView.setOnClickListener(null);
    ivMusicSwitchView = null;
    btnSayMorningView.setOnClickListener(null);
    btnSayMorningView = null;
    btnSayNightView.setOnClickListener(null);
    btnSayNightView = null;
    btnNewFriendsView.setOnClickListener(null);
    btnNewFriendsView = null;
    layoutHowView.setOnClickListener(null);
    layoutHowView = null;
    llFriendsSettingView.setOnClickListener(null);
    llFriendsSettingView = null;
  }
}

/*
 * Binds VideoFragment's annotated view fields to views in the inflated layout and routes clicks on
 * the add button to onClick, then undoes all of it on unbind. The constructor runs from
 * ButterKnife.bind in onCreateView, and unbind runs through the Unbinder that onDestroyView calls.
 */
package com.fentavo.hzxwremotevideo.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

public class VideoFragment_ViewBinding implements Unbinder {
  /**
   * Nulled on unbind; that null is how a second unbind is detected.
   */
  private VideoFragment target;

  /**
   * Kept separately so unbind can remove the click listener after the target's fields are cleared.
   */
  private View addBtnView;

  @UiThread
  public VideoFragment_ViewBinding(final VideoFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent from the layout or the view has a different
    // type; the string names the field in that error.
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.idTv = Utils.findRequiredViewAsType(source, R.id.id_tv, "field 'idTv'", TextView.class);
    target.custodyTv = Utils.findRequiredViewAsType(source, R.id.custody_tv, "field 'custodyTv'", TextView.class);
    target.custodyIdTv = Utils.findRequiredViewAsType(source, R.id.custody_id_tv, "field 'custodyIdTv'", TextView.class);
    target.applyTv = Utils.findRequiredViewAsType(source, R.id.apply_tv, "field 'applyTv'", TextView.class);
    target.startTv = Utils.findRequiredViewAsType(source, R.id.start_tv, "field 'startTv'", TextView.class);
    target.overTv = Utils.findRequiredViewAsType(source, R.id.over_tv, "field 'overTv'", TextView.class);
    target.meetTimeTitle = Utils.findRequiredViewAsType(source, R.id.meet_time_title, "field 'meetTimeTitle'", TextView.class);
    target.meetTimeContent = Utils.findRequiredViewAsType(source, R.id.meet_time_content, "field 'meetTimeContent'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.add_btn, "field 'addBtn' and method 'onClick'");
    target.addBtn = Utils.castView(view, R.id.add_btn, "field 'addBtn'", TextView.class);
    addBtnView = view;
    // The debouncing listener filters out rapid repeat clicks before calling onClick, which limits
    // duplicate join attempts along with isLoadingRoom.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.progressBarLarge = Utils.findRequiredViewAsType(source, R.id.progressBarLarge, "field 'progressBarLarge'", ProgressBar.class);
    target.meetingInfo = Utils.findRequiredViewAsType(source, R.id.meeting_info, "field 'meetingInfo'", ScrollView.class);
    target.remindTv = Utils.findRequiredViewAsType(source, R.id.remind_tv, "field 'remindTv'", TextView.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoFragment target = this.target;
    // A second unbind throws. Clearing target first means this binding cannot be reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTv = null;
    target.idTv = null;
    target.custodyTv = null;
    target.custodyIdTv = null;
    target.applyTv = null;
    target.startTv = null;
    target.overTv = null;
    target.meetTimeTitle = null;
    target.meetTimeContent = null;
    target.addBtn = null;
    target.progressBarLarge = null;
    target.meetingInfo = null;
    target.remindTv = null;
    target.progressContainer = null;

    // Removes the listener so the button no longer holds a reference to the fragment through this
    // anonymous class.
    addBtnView.setOnClickListener(null);
    addBtnView = null;
  }
}

/*
 * Links ReceiveActivity's view fields to views looked up by id under a root view, and sends clicks
 * on back and new_btn to target.onClick. The constructor fills every field and sets both
 * listeners. unbind reverses this and may run only once, because a second call throws.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

public class ReceiveActivity_ViewBinding implements Unbinder {
  private ReceiveActivity target;

  /**
   * The two clickable views are kept so that unbind can remove their listeners after the target
   * fields are nulled.
   */
  private View backView;
  private View newBtnView;

  @UiThread
  public ReceiveActivity_ViewBinding(ReceiveActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set. ReceiveActivity
    // binds right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReceiveActivity_ViewBinding(final ReceiveActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing under the root, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    backView = view;
    // The debouncing listener filters rapid repeated taps before forwarding the click to onClick,
    // which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // findRequiredViewAsType both finds the view and casts it, failing with the field name if the
    // view has the wrong type.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.new_btn, "field 'newBtn' and method 'onClick'");
    target.newBtn = Utils.castView(view, R.id.new_btn, "field 'newBtn'", TextView.class);
    newBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.idContent = Utils.findRequiredViewAsType(source, R.id.id_content, "field 'idContent'", TextView.class);
    target.levelContent = Utils.findRequiredViewAsType(source, R.id.level_content, "field 'levelContent'", TextView.class);
    target.nameContent = Utils.findRequiredViewAsType(source, R.id.name_content, "field 'nameContent'", TextView.class);
    target.chargeContent = Utils.findRequiredViewAsType(source, R.id.charge_content, "field 'chargeContent'", TextView.class);
    target.prisonContent = Utils.findRequiredViewAsType(source, R.id.prison_content, "field 'prisonContent'", TextView.class);
    target.deadlineContent = Utils.findRequiredViewAsType(source, R.id.deadline_content, "field 'deadlineContent'", TextView.class);
    target.receiveRecycler = Utils.findRequiredViewAsType(source, R.id.receive_recycler, "field 'receiveRecycler'", RecyclerView.class);
    target.countContent = Utils.findRequiredViewAsType(source, R.id.count_content, "field 'countContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiveActivity target = this.target;
    // The target is cleared first, so a second unbind fails here rather than touching fields that
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.titleTv = null;
    target.newBtn = null;
    target.idContent = null;
    target.levelContent = null;
    target.nameContent = null;
    target.chargeContent = null;
    target.prisonContent = null;
    target.deadlineContent = null;
    target.receiveRecycler = null;
    target.countContent = null;

    // Removing the listeners drops their references to the target activity.
    backView.setOnClickListener(null);
    backView = null;
    newBtnView.setOnClickListener(null);
    newBtnView = null;
  }
}

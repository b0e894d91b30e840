/*
 * Connects CriVideoRoomActivity's @BindView fields to the views in its layout and sends clicks on
 * the back, refresh, receive and meeting views to its onClick, then undoes all of it in unbind.
 * The constructor looks up each view by ID and stops with an error naming the field when a view is
 * missing or has the wrong type. The four clickable views are kept in fields so that unbind can
 * remove their listeners.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

public class CriVideoRoomActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind call finds it null and throws.
   */
  private CriVideoRoomActivity target;

  /**
   * Kept only so that unbind can remove this view's click listener.
   */
  private View view2131558553;

  private View view2131558692;

  private View view2131558688;

  private View view2131558691;

  @UiThread
  public CriVideoRoomActivity_ViewBinding(CriVideoRoomActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CriVideoRoomActivity_ViewBinding(final CriVideoRoomActivity target, View source) {
    this.target = target;

    View view;
    // The message names both the field and the method, so a missing view gives a clear error.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    view2131558688 = view;
    // The debouncing listener drops rapid repeat clicks, then passes the view to onClick, which
    // switches on its ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a click handler are looked up and cast in one step.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.newBtn = Utils.findRequiredViewAsType(source, R.id.new_btn, "field 'newBtn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.refresh_btn, "field 'refreshBtn' and method 'onClick'");
    target.refreshBtn = Utils.castView(view, R.id.refresh_btn, "field 'refreshBtn'", TextView.class);
    view2131558691 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.criNameTv = Utils.findRequiredViewAsType(source, R.id.cri_name_tv, "field 'criNameTv'", TextView.class);
    target.applyTimeTv = Utils.findRequiredViewAsType(source, R.id.apply_time_tv, "field 'applyTimeTv'", TextView.class);
    target.criIdTv = Utils.findRequiredViewAsType(source, R.id.cri_id_tv, "field 'criIdTv'", TextView.class);
    target.startTimeTv = Utils.findRequiredViewAsType(source, R.id.start_time_tv, "field 'startTimeTv'", TextView.class);
    target.familyNameTv = Utils.findRequiredViewAsType(source, R.id.family_name_tv, "field 'familyNameTv'", TextView.class);
    target.overTimeTv = Utils.findRequiredViewAsType(source, R.id.over_time_tv, "field 'overTimeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.receive_btn, "field 'receiveBtn' and method 'onClick'");
    target.receiveBtn = Utils.castView(view, R.id.receive_btn, "field 'receiveBtn'", TextView.class);
    view2131558553 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titleContent = Utils.findRequiredViewAsType(source, R.id.title_content, "field 'titleContent'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
    target.remindTv = Utils.findRequiredViewAsType(source, R.id.remind_tv, "field 'remindTv'", TextView.class);
    // progressContainer must be a ConstraintLayout in the layout, or the cast check fails.
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.meeting_btn, "field 'meetingBtn' and method 'onClick'");
    target.meetingBtn = Utils.castView(view, R.id.meeting_btn, "field 'meetingBtn'", TextView.class);
    view2131558692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CriVideoRoomActivity target = this.target;
    // Guards against a double unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields means any later use of a bound view in the activity fails fast instead
    // of touching a stale view.
    target.back = null;
    target.titleTv = null;
    target.newBtn = null;
    target.refreshBtn = null;
    target.criNameTv = null;
    target.applyTimeTv = null;
    target.criIdTv = null;
    target.startTimeTv = null;
    target.familyNameTv = null;
    target.overTimeTv = null;
    target.receiveBtn = null;
    target.titleContent = null;
    target.contentLayout = null;
    target.remindTv = null;
    target.progressContainer = null;
    target.meetingBtn = null;

    // Removing the listeners drops the views' references to the activity.
    view2131558553.setOnClickListener(null);
    view2131558553 = null;
    view2131558692.setOnClickListener(null);
    view2131558692 = null;
    view2131558691.setOnClickListener(null);
    view2131558691 = null;
    view2131558688.setOnClickListener(null);
    view2131558688 = null;
  }
}

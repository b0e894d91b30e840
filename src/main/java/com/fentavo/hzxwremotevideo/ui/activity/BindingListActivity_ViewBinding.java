package com.fentavo.hzxwremotevideo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

public class BindingListActivity_ViewBinding implements Unbinder {
  private BindingListActivity target;

  private View backView;

  private View addCriLinearView;

  @UiThread
  public BindingListActivity_ViewBinding(BindingListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindingListActivity_ViewBinding(final BindingListActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.newBtn = Utils.findRequiredViewAsType(source, R.id.new_btn, "field 'newBtn'", TextView.class);
    target.refreshBtn = Utils.findRequiredViewAsType(source, R.id.refresh_btn, "field 'refreshBtn'", TextView.class);
    target.meetingBtn = Utils.findRequiredViewAsType(source, R.id.meeting_btn, "field 'meetingBtn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.criRecycler = Utils.findRequiredViewAsType(source, R.id.cri_recycler, "field 'criRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.add_cri_linear, "field 'addCriLinear' and method 'onClick'");
    target.addCriLinear = Utils.castView(view, R.id.add_cri_linear, "field 'addCriLinear'", LinearLayout.class);
    addCriLinearView = view;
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
    BindingListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.newBtn = null;
    target.refreshBtn = null;
    target.meetingBtn = null;
    target.back = null;
    target.criRecycler = null;
    target.addCriLinear = null;

    backView.setOnClickListener(null);
    backView = null;
    addCriLinearView.setOnClickListener(null);
    addCriLinearView = null;
  }
}

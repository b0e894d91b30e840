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

public class RelationReceiveActivity_ViewBinding implements Unbinder {
  private RelationReceiveActivity target;

  private View backView;

  private View newBtnView;

  private View addFamilyLinearView;

  @UiThread
  public RelationReceiveActivity_ViewBinding(RelationReceiveActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RelationReceiveActivity_ViewBinding(final RelationReceiveActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.new_btn, "field 'newBtn' and method 'onClick'");
    target.newBtn = Utils.castView(view, R.id.new_btn, "field 'newBtn'", TextView.class);
    newBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.refreshBtn = Utils.findRequiredViewAsType(source, R.id.refresh_btn, "field 'refreshBtn'", TextView.class);
    target.relationRecycler = Utils.findRequiredViewAsType(source, R.id.relation_recycler, "field 'relationRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.add_family_linear, "field 'addFamilyLinear' and method 'onClick'");
    target.addFamilyLinear = Utils.castView(view, R.id.add_family_linear, "field 'addFamilyLinear'", LinearLayout.class);
    addFamilyLinearView = view;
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
    RelationReceiveActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.titleTv = null;
    target.newBtn = null;
    target.refreshBtn = null;
    target.relationRecycler = null;
    target.addFamilyLinear = null;

    backView.setOnClickListener(null);
    backView = null;
    newBtnView.setOnClickListener(null);
    newBtnView = null;
    addFamilyLinearView.setOnClickListener(null);
    addFamilyLinearView = null;
  }
}

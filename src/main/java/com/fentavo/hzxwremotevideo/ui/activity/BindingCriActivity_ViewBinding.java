package com.fentavo.hzxwremotevideo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

public class BindingCriActivity_ViewBinding implements Unbinder {
  private BindingCriActivity target;

  private View backView;

  private View personalImgOneView;

  private View idImgView;

  private View relationImgView;

  private View addBtnView;

  @UiThread
  public BindingCriActivity_ViewBinding(BindingCriActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindingCriActivity_ViewBinding(final BindingCriActivity target, View source) {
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
    target.criNumTv = Utils.findRequiredViewAsType(source, R.id.cri_num_tv, "field 'criNumTv'", TextView.class);
    target.criNameTv = Utils.findRequiredViewAsType(source, R.id.cri_name_tv, "field 'criNameTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.personal_img_one, "field 'personalImgOne' and method 'onClick'");
    target.personalImgOne = Utils.castView(view, R.id.personal_img_one, "field 'personalImgOne'", ImageView.class);
    personalImgOneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_img, "field 'idImg' and method 'onClick'");
    target.idImg = Utils.castView(view, R.id.id_img, "field 'idImg'", ImageView.class);
    idImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.relation_img, "field 'relationImg' and method 'onClick'");
    target.relationImg = Utils.castView(view, R.id.relation_img, "field 'relationImg'", ImageView.class);
    relationImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.relationSpin = Utils.findRequiredViewAsType(source, R.id.relation_spin, "field 'relationSpin'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.add_btn, "field 'addBtn' and method 'onClick'");
    target.addBtn = Utils.castView(view, R.id.add_btn, "field 'addBtn'", TextView.class);
    addBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindingCriActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.newBtn = null;
    target.refreshBtn = null;
    target.meetingBtn = null;
    target.back = null;
    target.criNumTv = null;
    target.criNameTv = null;
    target.personalImgOne = null;
    target.idImg = null;
    target.relationImg = null;
    target.relationSpin = null;
    target.addBtn = null;
    target.progressContainer = null;

    backView.setOnClickListener(null);
    backView = null;
    personalImgOneView.setOnClickListener(null);
    personalImgOneView = null;
    idImgView.setOnClickListener(null);
    idImgView = null;
    relationImgView.setOnClickListener(null);
    relationImgView = null;
    addBtnView.setOnClickListener(null);
    addBtnView = null;
  }
}

package com.fentavo.hzxwremotevideo.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

/**
 * ButterKnife binding for MeFragment, in the form of the committed ones.
 */
public class MeFragment_ViewBinding implements Unbinder {
  private MeFragment target;

  private View rechargeListBtnView;

  private View criListBtnView;

  private View uploadListBtnView;

  private View modPasswordView;

  private View backBtnView;

  @UiThread
  public MeFragment_ViewBinding(final MeFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", LinearLayout.class);
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mod_password, "field 'modPassword' and method 'onClick'");
    target.modPassword = Utils.castView(view, R.id.mod_password, "field 'modPassword'", LinearLayout.class);
    modPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cri_list_btn, "field 'criListBtn' and method 'onClick'");
    target.criListBtn = Utils.castView(view, R.id.cri_list_btn, "field 'criListBtn'", LinearLayout.class);
    criListBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_list_btn, "field 'uploadListBtn' and method 'onClick'");
    target.uploadListBtn = Utils.castView(view, R.id.upload_list_btn, "field 'uploadListBtn'", LinearLayout.class);
    uploadListBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.versions = Utils.findRequiredViewAsType(source, R.id.versions, "field 'versions'", TextView.class);
    target.headImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'headImg'", ImageView.class);
    target.hintTv = Utils.findRequiredViewAsType(source, R.id.hint_tv, "field 'hintTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.recharge_list_btn, "method 'onClick'");
    rechargeListBtnView = view;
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
    MeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.nameTv = null;
    target.modPassword = null;
    target.criListBtn = null;
    target.uploadListBtn = null;
    target.versions = null;
    target.headImg = null;
    target.hintTv = null;

    rechargeListBtnView.setOnClickListener(null);
    rechargeListBtnView = null;
    criListBtnView.setOnClickListener(null);
    criListBtnView = null;
    uploadListBtnView.setOnClickListener(null);
    uploadListBtnView = null;
    modPasswordView.setOnClickListener(null);
    modPasswordView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
  }
}

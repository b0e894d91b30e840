package com.fentavo.hzxwremotevideo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

public class AddRelationActivity_ViewBinding implements Unbinder {
  private AddRelationActivity target;

  private View personalImgOneView;

  private View idImgView;

  private View relationImgView;

  private View addBtnView;

  private View backView;

  @UiThread
  public AddRelationActivity_ViewBinding(AddRelationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddRelationActivity_ViewBinding(final AddRelationActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.newBtn = Utils.findRequiredViewAsType(source, R.id.new_btn, "field 'newBtn'", TextView.class);
    target.refreshBtn = Utils.findRequiredViewAsType(source, R.id.refresh_btn, "field 'refreshBtn'", TextView.class);
    target.familyNameEdt = Utils.findRequiredViewAsType(source, R.id.family_name_edt, "field 'familyNameEdt'", EditText.class);
    target.idEdt = Utils.findRequiredViewAsType(source, R.id.id_edt, "field 'idEdt'", EditText.class);
    target.criNumEdt = Utils.findRequiredViewAsType(source, R.id.cri_num_edt, "field 'criNumEdt'", TextView.class);
    target.relationSpin = Utils.findRequiredViewAsType(source, R.id.relation_spin, "field 'relationSpin'", Spinner.class);
    target.myPhoto = Utils.findRequiredViewAsType(source, R.id.my_photo, "field 'myPhoto'", TextView.class);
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
    view = Utils.findRequiredView(source, R.id.add_btn, "field 'addBtn' and method 'onClick'");
    target.addBtn = Utils.castView(view, R.id.add_btn, "field 'addBtn'", TextView.class);
    addBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    backView = view;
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
    AddRelationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.newBtn = null;
    target.refreshBtn = null;
    target.familyNameEdt = null;
    target.idEdt = null;
    target.criNumEdt = null;
    target.relationSpin = null;
    target.myPhoto = null;
    target.personalImgOne = null;
    target.idImg = null;
    target.relationImg = null;
    target.addBtn = null;
    target.back = null;
    target.progressContainer = null;

    personalImgOneView.setOnClickListener(null);
    personalImgOneView = null;
    idImgView.setOnClickListener(null);
    idImgView = null;
    relationImgView.setOnClickListener(null);
    relationImgView = null;
    addBtnView.setOnClickListener(null);
    addBtnView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

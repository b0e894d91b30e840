package com.fentavo.hzxwremotevideo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

/**
 * ButterKnife binding for LoginActivity, in the form of the committed ones.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View validateNumBtnView;

  private View registerTvView;

  private View tvLoginView;

  private View findTvView;

  private View tvFastLoginView;

  private View switchTvView;

  private View sureBtnView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.codeEt = Utils.findRequiredViewAsType(source, R.id.code_et, "field 'codeEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onViewClicked'");
    target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
    tvLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_tv, "field 'registerTv' and method 'onViewClicked'");
    target.registerTv = Utils.castView(view, R.id.register_tv, "field 'registerTv'", TextView.class);
    registerTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.first = Utils.findRequiredViewAsType(source, R.id.first, "field 'first'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.sure_btn, "field 'sureBtn' and method 'onViewClicked'");
    target.sureBtn = Utils.castView(view, R.id.sure_btn, "field 'sureBtn'", TextView.class);
    sureBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.testIp = Utils.findRequiredViewAsType(source, R.id.test_ip, "field 'testIp'", EditText.class);
    target.second = Utils.findRequiredViewAsType(source, R.id.second, "field 'second'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.validateNum_btn, "field 'validateNumBtn' and method 'onViewClicked'");
    target.validateNumBtn = Utils.castView(view, R.id.validateNum_btn, "field 'validateNumBtn'", TextView.class);
    validateNumBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_tv, "field 'switchTv' and method 'onViewClicked'");
    target.switchTv = Utils.castView(view, R.id.switch_tv, "field 'switchTv'", TextView.class);
    switchTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.find_tv, "field 'findTv' and method 'onViewClicked'");
    target.findTv = Utils.castView(view, R.id.find_tv, "field 'findTv'", TextView.class);
    findTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_fast_login, "field 'tvFastLogin' and method 'onViewClicked'");
    target.tvFastLogin = Utils.castView(view, R.id.tv_fast_login, "field 'tvFastLogin'", TextView.class);
    tvFastLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", ConstraintLayout.class);
    target.HeadImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'HeadImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhone = null;
    target.etPassword = null;
    target.codeEt = null;
    target.tvLogin = null;
    target.registerTv = null;
    target.first = null;
    target.sureBtn = null;
    target.testIp = null;
    target.second = null;
    target.validateNumBtn = null;
    target.switchTv = null;
    target.findTv = null;
    target.tvFastLogin = null;
    target.progressContainer = null;
    target.HeadImg = null;

    validateNumBtnView.setOnClickListener(null);
    validateNumBtnView = null;
    registerTvView.setOnClickListener(null);
    registerTvView = null;
    tvLoginView.setOnClickListener(null);
    tvLoginView = null;
    findTvView.setOnClickListener(null);
    findTvView = null;
    tvFastLoginView.setOnClickListener(null);
    tvFastLoginView = null;
    switchTvView.setOnClickListener(null);
    switchTvView = null;
    sureBtnView.setOnClickListener(null);
    sureBtnView = null;
  }
}

package com.fentavo.hzxwremotevideo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

/**
 * ButterKnife binding for CriminalLoginActivity, in the form of the committed ones.
 */
public class CriminalLoginActivity_ViewBinding implements Unbinder {
  private CriminalLoginActivity target;

  private View sureBtnView;

  private View tvLoginView;

  @UiThread
  public CriminalLoginActivity_ViewBinding(CriminalLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CriminalLoginActivity_ViewBinding(final CriminalLoginActivity target, View source) {
    this.target = target;

    View view;
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onViewClicked'");
    target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
    tvLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.first = Utils.findRequiredViewAsType(source, R.id.first, "field 'first'", LinearLayout.class);
    target.etIp = Utils.findRequiredViewAsType(source, R.id.et_ip, "field 'etIp'", EditText.class);
    view = Utils.findRequiredView(source, R.id.sure_btn, "field 'sureBtn' and method 'onViewClicked'");
    target.sureBtn = Utils.castView(view, R.id.sure_btn, "field 'sureBtn'", TextView.class);
    sureBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CriminalLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhone = null;
    target.etPassword = null;
    target.tvLogin = null;
    target.first = null;
    target.etIp = null;
    target.sureBtn = null;
    target.progressContainer = null;

    sureBtnView.setOnClickListener(null);
    sureBtnView = null;
    tvLoginView.setOnClickListener(null);
    tvLoginView = null;
  }
}

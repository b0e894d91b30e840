package com.fentavo.hzxwremotevideo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

/**
 * ButterKnife binding for ModificationActivity, in the form of the committed ones.
 */
public class ModificationActivity_ViewBinding implements Unbinder {
  private ModificationActivity target;

  private View registerBtnView;

  private View backView;

  @UiThread
  public ModificationActivity_ViewBinding(ModificationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModificationActivity_ViewBinding(final ModificationActivity target, View source) {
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
    target.newBtn = Utils.findRequiredViewAsType(source, R.id.new_btn, "field 'newBtn'", TextView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.familyNameEdt = Utils.findRequiredViewAsType(source, R.id.family_name_edt, "field 'familyNameEdt'", EditText.class);
    target.first = Utils.findRequiredViewAsType(source, R.id.first, "field 'first'", LinearLayout.class);
    target.second = Utils.findRequiredViewAsType(source, R.id.second, "field 'second'", LinearLayout.class);
    target.telEdt = Utils.findRequiredViewAsType(source, R.id.tel_edt, "field 'telEdt'", EditText.class);
    target.idEdt = Utils.findRequiredViewAsType(source, R.id.id_edt, "field 'idEdt'", EditText.class);
    target.psdEdt = Utils.findRequiredViewAsType(source, R.id.psd_edt, "field 'psdEdt'", EditText.class);
    target.newPdEdt = Utils.findRequiredViewAsType(source, R.id.new_psd_edt, "field 'newPdEdt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_btn, "field 'registerBtn' and method 'onClick'");
    target.registerBtn = Utils.castView(view, R.id.register_btn, "field 'registerBtn'", TextView.class);
    registerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.oldPassword = Utils.findRequiredViewAsType(source, R.id.old_password, "field 'oldPassword'", EditText.class);
    target.newPassword = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'newPassword'", EditText.class);
    target.newRepassword = Utils.findRequiredViewAsType(source, R.id.new_repassword, "field 'newRepassword'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModificationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.newBtn = null;
    target.titleTv = null;
    target.familyNameEdt = null;
    target.first = null;
    target.second = null;
    target.telEdt = null;
    target.idEdt = null;
    target.psdEdt = null;
    target.newPdEdt = null;
    target.registerBtn = null;
    target.oldPassword = null;
    target.newPassword = null;
    target.newRepassword = null;

    registerBtnView.setOnClickListener(null);
    registerBtnView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

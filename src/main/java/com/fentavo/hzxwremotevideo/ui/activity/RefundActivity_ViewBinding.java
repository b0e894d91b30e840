package com.fentavo.hzxwremotevideo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

public class RefundActivity_ViewBinding implements Unbinder {
  private RefundActivity target;

  private View backView;

  private View allBtnView;

  private View refundBtnView;

  private View validateNumBtnView;

  private View wxBtnView;

  private View zfbBtnView;

  @UiThread
  public RefundActivity_ViewBinding(RefundActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RefundActivity_ViewBinding(final RefundActivity target, View source) {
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
    target.newBtn = Utils.findRequiredViewAsType(source, R.id.new_btn, "field 'newBtn'", TextView.class);
    target.custodyNumberEdt = Utils.findRequiredViewAsType(source, R.id.custody_number_edt, "field 'custodyNumberEdt'", EditText.class);
    target.amountEdt = Utils.findRequiredViewAsType(source, R.id.amount_edt, "field 'amountEdt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.all_btn, "field 'allBtn' and method 'onClick'");
    target.allBtn = Utils.castView(view, R.id.all_btn, "field 'allBtn'", TextView.class);
    allBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.refundEdt = Utils.findRequiredViewAsType(source, R.id.refund_edt, "field 'refundEdt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.refund_btn, "field 'refundBtn' and method 'onClick'");
    target.refundBtn = Utils.castView(view, R.id.refund_btn, "field 'refundBtn'", TextView.class);
    refundBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.progressBarLarge = Utils.findRequiredViewAsType(source, R.id.progressBarLarge, "field 'progressBarLarge'", ProgressBar.class);
    target.codeEt = Utils.findRequiredViewAsType(source, R.id.code_et, "field 'codeEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.validateNum_btn, "field 'validateNumBtn' and method 'onClick'");
    target.validateNumBtn = Utils.castView(view, R.id.validateNum_btn, "field 'validateNumBtn'", TextView.class);
    validateNumBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wx_btn, "field 'wxBtn' and method 'onClick'");
    target.wxBtn = Utils.castView(view, R.id.wx_btn, "field 'wxBtn'", LinearLayout.class);
    wxBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.zfb_btn, "field 'zfbBtn' and method 'onClick'");
    target.zfbBtn = Utils.castView(view, R.id.zfb_btn, "field 'zfbBtn'", LinearLayout.class);
    zfbBtnView = view;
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
    RefundActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.titleTv = null;
    target.newBtn = null;
    target.custodyNumberEdt = null;
    target.amountEdt = null;
    target.allBtn = null;
    target.refundEdt = null;
    target.refundBtn = null;
    target.progressBarLarge = null;
    target.codeEt = null;
    target.validateNumBtn = null;
    target.wxBtn = null;
    target.zfbBtn = null;

    backView.setOnClickListener(null);
    backView = null;
    allBtnView.setOnClickListener(null);
    allBtnView = null;
    refundBtnView.setOnClickListener(null);
    refundBtnView = null;
    validateNumBtnView.setOnClickListener(null);
    validateNumBtnView = null;
    wxBtnView.setOnClickListener(null);
    wxBtnView = null;
    zfbBtnView.setOnClickListener(null);
    zfbBtnView = null;
  }
}

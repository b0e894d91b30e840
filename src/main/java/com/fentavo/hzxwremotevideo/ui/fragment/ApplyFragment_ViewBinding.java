/*
 * Connects ApplyFragment's fields to views in its inflated layout and routes clicks on three views
 * to its onClick. The constructor looks up each view by id through Utils, which fails if a
 * required view is missing or has the wrong type. It keeps the three clickable views so that
 * unbind can detach their listeners. unbind nulls the target's view fields and listeners and works
 * only once.
 */
package com.fentavo.hzxwremotevideo.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

public class ApplyFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null value marks the binding as released.
   */
  private ApplyFragment target;

  private View view2131558577;

  private View view2131558709;

  private View view2131558711;

  @UiThread
  public ApplyFragment_ViewBinding(final ApplyFragment target, View source) {
    this.target = target;

    View view;
    target.timeLongSpin = Utils.findRequiredViewAsType(source, R.id.time_long_spin, "field 'timeLongSpin'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.register_btn, "field 'registerBtn' and method 'onClick'");
    target.registerBtn = Utils.castView(view, R.id.register_btn, "field 'registerBtn'", TextView.class);
    view2131558577 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.first = Utils.findRequiredViewAsType(source, R.id.first, "field 'first'", LinearLayout.class);
    target.loadTv = Utils.findRequiredViewAsType(source, R.id.load_tv, "field 'loadTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.person_linear, "field 'personLinear' and method 'onClick'");
    target.personLinear = Utils.castView(view, R.id.person_linear, "field 'personLinear'", LinearLayout.class);
    view2131558711 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.lineOne = Utils.findRequiredView(source, R.id.line_one, "field 'lineOne'");
    target.relationRecycler = Utils.findRequiredViewAsType(source, R.id.relation_recycler, "field 'relationRecycler'", RecyclerView.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", ConstraintLayout.class);
    target.txtTv = Utils.findRequiredViewAsType(source, R.id.txt_tv, "field 'txtTv'", TextView.class);
    target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'passwordEt'", EditText.class);
    target.bindingCriSpin = Utils.findRequiredViewAsType(source, R.id.binding_cri_spin, "field 'bindingCriSpin'", Spinner.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    // receive_time_btn has no field on the fragment; its view is kept here only so its listener
    // can be removed.
    view = Utils.findRequiredView(source, R.id.receive_time_btn, "method 'onClick'");
    view2131558709 = view;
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
    ApplyFragment target = this.target;
    // A second call throws, so the fragment must unbind exactly once per bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeLongSpin = null;
    target.registerBtn = null;
    target.first = null;
    target.loadTv = null;
    target.personLinear = null;
    target.lineOne = null;
    target.relationRecycler = null;
    target.progressContainer = null;
    target.txtTv = null;
    target.passwordEt = null;
    target.bindingCriSpin = null;
    target.timeTv = null;

    // Removing the listeners stops the views from keeping a reference to the fragment.
    view2131558577.setOnClickListener(null);
    view2131558577 = null;
    view2131558711.setOnClickListener(null);
    view2131558711 = null;
    view2131558709.setOnClickListener(null);
    view2131558709 = null;
  }
}

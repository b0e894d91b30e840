package com.fentavo.hzxwremotevideo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

public class BindingActivity_ViewBinding implements Unbinder {
  private BindingActivity target;

  private View backView;

  private View imgSearchView;

  @UiThread
  public BindingActivity_ViewBinding(BindingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindingActivity_ViewBinding(final BindingActivity target, View source) {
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
    target.searchContent = Utils.findRequiredViewAsType(source, R.id.search_content, "field 'searchContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.img_search, "field 'imgSearch' and method 'onClick'");
    target.imgSearch = Utils.castView(view, R.id.img_search, "field 'imgSearch'", ImageView.class);
    imgSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.bindingRecycler = Utils.findRequiredViewAsType(source, R.id.binding_recycler, "field 'bindingRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.newBtn = null;
    target.refreshBtn = null;
    target.meetingBtn = null;
    target.back = null;
    target.searchContent = null;
    target.imgSearch = null;
    target.bindingRecycler = null;

    backView.setOnClickListener(null);
    backView = null;
    imgSearchView.setOnClickListener(null);
    imgSearchView = null;
  }
}

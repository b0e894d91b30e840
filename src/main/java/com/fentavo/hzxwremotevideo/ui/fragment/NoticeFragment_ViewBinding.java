/*
 * NoticeFragment_ViewBinding fills NoticeFragment's three view fields from its inflated layout and
 * forwards clicks on the notice header to onViewClicked. unbind clears those fields and the
 * listener, and it may run only once per binding.
 */
package com.fentavo.hzxwremotevideo.ui.fragment;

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

public class NoticeFragment_ViewBinding implements Unbinder {
  private NoticeFragment target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View noticeLinearView;

  @UiThread
  public NoticeFragment_ViewBinding(final NoticeFragment target, View source) {
    this.target = target;

    target.cidTv = Utils.findRequiredViewAsType(source, R.id.cid_tv, "field 'cidTv'", TextView.class);
    target.noticeRecycler = Utils.findRequiredViewAsType(source, R.id.notice_recycler, "field 'noticeRecycler'", RecyclerView.class);
    // A missing ID makes this throw, and the description string names the field and method in the
    // error.
    View view = Utils.findRequiredView(source, R.id.notice_linear, "field 'noticeLinear' and method 'onViewClicked'");
    target.noticeLinear = Utils.castView(view, R.id.notice_linear, "field 'noticeLinear'", LinearLayout.class);
    noticeLinearView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks; each accepted click calls
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NoticeFragment target = this.target;
    // A second unbind throws. NoticeFragment calls it once per onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cidTv = null;
    target.noticeRecycler = null;
    target.noticeLinear = null;

    // Removing the listener stops the view from calling back into the fragment.
    noticeLinearView.setOnClickListener(null);
    noticeLinearView = null;
  }
}

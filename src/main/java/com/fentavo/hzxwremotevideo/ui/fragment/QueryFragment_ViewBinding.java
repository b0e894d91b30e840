/*
 * QueryFragment_ViewBinding fills QueryFragment's list and progress overlay fields from its
 * inflated layout, and unbind sets both back to null.
 */
package com.fentavo.hzxwremotevideo.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

public class QueryFragment_ViewBinding implements Unbinder {
  private QueryFragment target;

  @UiThread
  public QueryFragment_ViewBinding(QueryFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler_query, "field 'recycler'", RecyclerView.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QueryFragment target = this.target;
    // A second unbind throws, since the target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.progressContainer = null;
  }
}

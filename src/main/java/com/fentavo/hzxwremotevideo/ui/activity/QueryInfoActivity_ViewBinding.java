package com.fentavo.hzxwremotevideo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

/**
 * ButterKnife binding for QueryInfoActivity, in the form of the committed ones.
 */
public class QueryInfoActivity_ViewBinding implements Unbinder {
  private QueryInfoActivity target;

  private View backView;

  @UiThread
  public QueryInfoActivity_ViewBinding(QueryInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QueryInfoActivity_ViewBinding(final QueryInfoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.newBtn = Utils.findRequiredViewAsType(source, R.id.new_btn, "field 'newBtn'", TextView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.idTv = Utils.findRequiredViewAsType(source, R.id.id_tv, "field 'idTv'", TextView.class);
    target.telTv = Utils.findRequiredViewAsType(source, R.id.tel_tv, "field 'telTv'", TextView.class);
    target.relationTv = Utils.findRequiredViewAsType(source, R.id.relation_tv, "field 'relationTv'", TextView.class);
    target.custodyTv = Utils.findRequiredViewAsType(source, R.id.custody_tv, "field 'custodyTv'", TextView.class);
    target.custodyIdTv = Utils.findRequiredViewAsType(source, R.id.custody_id_tv, "field 'custodyIdTv'", TextView.class);
    target.relationPeopleTv = Utils.findRequiredViewAsType(source, R.id.relation_people_tv, "field 'relationPeopleTv'", TextView.class);
    target.stateTv = Utils.findRequiredViewAsType(source, R.id.state_tv, "field 'stateTv'", TextView.class);
    target.startTv = Utils.findRequiredViewAsType(source, R.id.start_tv, "field 'startTv'", TextView.class);
    target.overTv = Utils.findRequiredViewAsType(source, R.id.over_tv, "field 'overTv'", TextView.class);
    target.remarkTv = Utils.findRequiredViewAsType(source, R.id.remark_tv, "field 'remarkTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QueryInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.titleTv = null;
    target.newBtn = null;
    target.nameTv = null;
    target.idTv = null;
    target.telTv = null;
    target.relationTv = null;
    target.custodyTv = null;
    target.custodyIdTv = null;
    target.relationPeopleTv = null;
    target.stateTv = null;
    target.startTv = null;
    target.overTv = null;
    target.remarkTv = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}

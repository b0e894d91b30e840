package com.fentavo.hzxwremotevideo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

public class VideoRoomActivity_ViewBinding implements Unbinder {
  private VideoRoomActivity target;

  private View startTvView;

  private View overTvView;

  private View pushTeamTvView;

  @UiThread
  public VideoRoomActivity_ViewBinding(VideoRoomActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoRoomActivity_ViewBinding(final VideoRoomActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.start_tv, "field 'startTv' and method 'onClick'");
    target.startTv = Utils.castView(view, R.id.start_tv, "field 'startTv'", TextView.class);
    startTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.over_tv, "field 'overTv' and method 'onClick'");
    target.overTv = Utils.castView(view, R.id.over_tv, "field 'overTv'", TextView.class);
    overTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.push_team_tv, "field 'pushTeamTv' and method 'onClick'");
    target.pushTeamTv = Utils.castView(view, R.id.push_team_tv, "field 'pushTeamTv'", TextView.class);
    pushTeamTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.welcomeBg = Utils.findRequiredViewAsType(source, R.id.welcome_bg, "field 'welcomeBg'", FrameLayout.class);
    target.stateTv = Utils.findRequiredViewAsType(source, R.id.state_tv, "field 'stateTv'", TextView.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", ConstraintLayout.class);
    target.headImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'headImg'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoRoomActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startTv = null;
    target.overTv = null;
    target.pushTeamTv = null;
    target.welcomeBg = null;
    target.stateTv = null;
    target.progressContainer = null;
    target.headImg = null;
    target.nameTv = null;

    startTvView.setOnClickListener(null);
    startTvView = null;
    overTvView.setOnClickListener(null);
    overTvView = null;
    pushTeamTvView.setOnClickListener(null);
    pushTeamTvView = null;
  }
}

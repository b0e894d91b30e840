/*
 * Refund request form. The custody number is prefilled from the launch extras, "all" copies the
 * available amount into the form, and the two option views set the refund type. The code button
 * asks RefundViewModel to send a verification code to the stored telephone and starts a
 * three-minute countdown on that button. Submitting checks the fields one by one and sends a
 * RefundParam through backMoney. RefundViewModel reports results through the four interface
 * callbacks.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.model.RefundViewModel;
import com.fentavo.hzxwremotevideo.navigator.IRefundInterface;
import com.fentavo.hzxwremotevideo.network.Param.RefundParam;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;

public class RefundActivity extends BaseActivity implements IRefundInterface {

  /**
   * Set by newInstance and restored from the launch intent in onCreate. allMoney is parsed with
   * Double.valueOf, so it must be numeric text;
   * null or other text throws.
   */
  private static String allMoney;
  /**
   * Set by newInstance and read again from the intent in onCreate; it prefills custodyNumberEdt.
   */
  private static String mUserNo;
  @BindView(R.id.back)
  TextView back;
  @BindView(R.id.title_tv)
  TextView titleTv;
  @BindView(R.id.new_btn)
  TextView newBtn;
  @BindView(R.id.custody_number_edt)
  EditText custodyNumberEdt;
  @BindView(R.id.amount_edt)
  EditText amountEdt;
  @BindView(R.id.all_btn)
  TextView allBtn;
  @BindView(R.id.refund_edt)
  EditText refundEdt;
  @BindView(R.id.refund_btn)
  TextView refundBtn;
  @BindView(R.id.progressBarLarge)
  ProgressBar progressBarLarge;
  @BindView(R.id.code_et)
  EditText codeEt;
  @BindView(R.id.validateNum_btn)
  TextView validateNumBtn;
  @BindView(R.id.wx_btn)
  LinearLayout wxBtn;
  @BindView(R.id.zfb_btn)
  LinearLayout zfbBtn;
  /**
   * Null until wx_btn ("1") or zfb_btn ("0") is tapped. verification refuses an empty type, and
   * onDestroy resets it.
   */
  private String type;
  private RefundViewModel mViewModel;
  /**
   * Loaded from SharedPreferencesUtil in initData. It supplies the telephone for the code request
   * and the id card sent as certno.
   */
  private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
  private TimeCount mTimeCount;


  /**
   * Acticity跳转
   *
   * @param activity
   * @param total
   */
  public static void newInstance(Activity activity, String total, String userNo) {
    Intent intent = new Intent(activity, RefundActivity.class);
    allMoney = total;
    mUserNo = userNo;
    // The values are also put in the extras, and onCreate reads them from the intent rather than
    // only from the statics.
    intent.putExtra("allMoney", total);
    intent.putExtra("userNo", userNo);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    setContentView(R.layout.activity_refund);
    ButterKnife.bind(this);
    allMoney = getIntent().getStringExtra("allMoney");
    mUserNo = getIntent().getStringExtra("userNo");
    // initView fills the form first, and initData then creates the view model and timer that the
    // click handlers rely on.
    initView();
    initData();
  }

  private void initData() {
    mViewModel = new RefundViewModel(this);
    applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
    // 3 × 60 × 1000 = 180000 ms in total, ticking every 1000 ms, so the button counts down from
    // about 180 to 0.
    mTimeCount = new TimeCount(3 * 60 * 1000L, 1000L);
  }


  private void initView() {
    titleTv.setText("退款");
    newBtn.setVisibility(View.GONE);
    custodyNumberEdt.setText(mUserNo);
  }

  /**
   * Marks one option view as selected and clears the other, so the visible choice matches type.
   */
  private void selectType(boolean wx, boolean zfb, boolean bank) {
    wxBtn.setSelected(wx);
    zfbBtn.setSelected(zfb);
  }

  @OnClick({R.id.back, R.id.wx_btn, R.id.zfb_btn, R.id.validateNum_btn, R.id.all_btn, R.id.refund_btn})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.validateNum_btn:
        // The countdown starts as soon as the request is sent, whatever its result.
        mViewModel.codeup(applyInfoParam.getTel());
        mTimeCount.start();
        break;
      case R.id.all_btn:
        // With allMoney "12.5" the amount field becomes "12.5", while a negative value shows the
        // balance toast instead.
        if (Double.valueOf(allMoney) >= 0) {
          amountEdt.setText(allMoney);
        } else {
          ToastUtils.showShort("请检查退款余额是否充足！");
        }
        break;
      case R.id.wx_btn:
        type = "1";
        selectType(true, false, false);
        break;
      case R.id.zfb_btn:
        type = "0";
        selectType(false, true, false);
        break;
      case R.id.refund_btn:
        verification();
        break;
      case R.id.back:
        finish();
        break;
    }
  }

  /**
   * 验证退款详情 判断之后请求接口
   */
  private void verification() {
    RefundParam refundParam = new RefundParam();
    // Fields are checked in form order, and the first empty or invalid one shows its toast without
    // sending anything.
    String cusId = custodyNumberEdt.getText().toString().trim();
    if (!TextUtils.isEmpty(cusId)) {
      refundParam.setUserno(cusId);
      String amount = amountEdt.getText().toString();
      if (!TextUtils.isEmpty(amount)) {
        // Both strings are parsed as doubles, so the amount must be numeric text. For example,
        // "20" against an allMoney of "12.5" is rejected.
        if (Double.valueOf(amount) <= Double.valueOf(allMoney)) {
          refundParam.setAmount(amount);
          String refundId = refundEdt.getText().toString().trim();
          if (!TextUtils.isEmpty(refundId)) {
            refundParam.setAccount(refundId);
            if (!TextUtils.isEmpty(type)) {
              refundParam.setType(type);
              String code = codeEt.getText().toString().trim();
              if (!TextUtils.isEmpty(code)) {
                refundParam.setCode(code);
                // The certno comes from stored profile data, not from the form.
                refundParam.setCertno(applyInfoParam.getIdCard());
                mViewModel.backMoney(refundParam);
              } else {
                ToastUtils.showShort("请输入验证码");
              }
            } else {
              ToastUtils.showShort("请选择退款方式");
            }
          } else {
            ToastUtils.showShort("请输入退款账户");
          }
        } else {
          ToastUtils.showShort("金额已超出可退款金额");
        }
      } else {
        ToastUtils.showShort("请输入退款金额");
      }
    } else {
      ToastUtils.showShort("请输入罪犯编号");
    }

  }

  /**
   * 退款成功
   *
   * @param msg
   */
  @Override
  public void refundSuccess(String msg) {
    ToastUtils.showShort(msg);
    // The screen closes only on success; refundFailed leaves the form open for correction.
    finish();
  }

  /**
   * 退款失败
   *
   * @param msg
   */
  @Override
  public void refundFailed(String msg) {
    ToastUtils.showShort(msg);
  }

  @Override
  public void onSuccessCode(String msg) {
    ToastUtils.showShort(msg);
  }

  @Override
  public void onFailedCode(String msg) {
    // A failed code request clears the meeting id and restarts at LoginActivity in a fresh task,
    // closing this screen.
    IntentService.meetingID = null;
    Intent intent = new Intent(this, LoginActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelling stops further ticks that would otherwise keep updating validateNumBtn after the
    // screen is gone.
    mTimeCount.cancel();
    type = null;
  }

  /**
   * 验证码按钮倒计时
   */
  class TimeCount extends CountDownTimer {
    public TimeCount(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
      // 参数依次为总时长,和计时的时间间隔
    }

    @Override
    public void onFinish() {// 定时完成
      // Re-enables the button once the full period has passed.
      validateNumBtn.setClickable(true);
      validateNumBtn.setText("获取验证码");
    }

    @Override
    public void onTick(long millisUntilFinished) {// 定时过程
      validateNumBtn.setClickable(false); // 防止重复点击
      // Integer division truncates, so 59400 ms left shows "重新获取(59)".
      validateNumBtn.setText("重新获取(" + millisUntilFinished / 1000
          + ")");
      // 将按钮的文字改成倒计时
    }
  }


}

package com.fentavo.hzxwremotevideo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.utils.PayOrderTypeEnum;

/**
 * The pay-method chooser: WeChat or Alipay; confirming hands the chosen PayOrderTypeEnum type (0
 * when none is chosen) to the listener.
 */
public class PayOrderDialog extends Dialog implements View.OnClickListener {

    public interface onOnclickListener {
        void onClick(int type);
    }

    private onOnclickListener mOnclickListener;
    private View mWx, mAli;
    private int type = 0;

    public PayOrderDialog(Activity activity) {
        super(activity);
    }

    public void setMonOnclickListener(onOnclickListener onclickListener) {
        mOnclickListener = onclickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay_order);
        mWx = findViewById(R.id.order_wx);
        mAli = findViewById(R.id.order_ali);
        mWx.setOnClickListener(this);
        mAli.setOnClickListener(this);
        findViewById(R.id.order_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_wx:
                type = PayOrderTypeEnum.Weixn.type;
                break;
            case R.id.order_ali:
                type = PayOrderTypeEnum.Alipay.type;
                break;
            case R.id.order_confirm:
                if (mOnclickListener != null) {
                    mOnclickListener.onClick(type);
                }
                return;
        }
        mWx.setSelected(type == PayOrderTypeEnum.Weixn.type);
        mAli.setSelected(type == PayOrderTypeEnum.Alipay.type);
    }
}

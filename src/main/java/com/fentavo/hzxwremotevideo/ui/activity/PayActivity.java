/*
 * Runs the account recharge screen, which shows a balance, offers fixed top-up amounts and starts
 * an Alipay or WeChat payment for the chosen amount. The user number and starting balance come
 * from the launching intent's extras, and the person info used for each order comes from
 * SharedPreferencesUtil. PayViewModel reports back through the IPayInterface methods. Choosing an
 * amount in the grid opens PayOrderDialog, and the chosen type goes to payInfo, which sends one
 * order request at a time. Alipay order info runs through payV2 on a worker thread and returns to
 * the main thread through mHandler, while WeChat order info becomes a PayReq sent by payToWeixin.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.adapter.MoneyAdapter;
import com.fentavo.hzxwremotevideo.bean.GetMoneyBean;
import com.fentavo.hzxwremotevideo.bean.OrderWeChatPayResponse;
import com.fentavo.hzxwremotevideo.bean.PayInfoBean;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.dialog.PayOrderDialog;
import com.fentavo.hzxwremotevideo.model.PayViewModel;
import com.fentavo.hzxwremotevideo.navigator.IPayInterface;
import com.fentavo.hzxwremotevideo.network.Param.PayInfoParam;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.utils.PayBottomDialog;
import com.fentavo.hzxwremotevideo.utils.PayOrderTypeEnum;
import com.fentavo.hzxwremotevideo.utils.PayResult;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

/**
 * @desc 支付页面
 */
public class PayActivity extends BaseActivity implements IPayInterface {
    /**
     * ButterKnife fills these view fields during the bind call in onCreate, so they are null
     * before that call.
     */
    @BindView(R.id.money)
    TextView money;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.pay_money_recycler)
    RecyclerView payMoneyRecycler;
    @BindView(R.id.total_money)
    LinearLayout totalMoney;
    /**
     * Built in initView and given this activity, which implements IPayInterface, so results can
     * return through the overridden callbacks below.
     */
    private PayViewModel mViewModel;
    private MoneyAdapter mAdapter;
    private Activity mCtx;
    private PayOrderDialog mPayOrderDialog;
    private Intent intent;
    private String orderNumber;
    /**
     * Guards payInfo against duplicate orders: it is set when a request goes out and cleared by
     * getInfoSuccess, getInfoWxSuccess and getInfoFailed, so a second tap while waiting only shows
     * a toast.
     */
    private boolean isPay = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_pay);
        // Binding has to come before initData, because initView writes to the bound views.
        ButterKnife.bind(this);
        initData();
    }

    private static final int PAY_TYPE_WECHAT = 0;
    private static final int PAY_TYPE_ALIBABA = 1;

    private void initData() {
        // Both extras are required: getExtras returns null when the launching intent carries none,
        // and the next line would then throw.
        Bundle bundle = getIntent().getExtras();
        userNo = bundle.getString("userNo");
        allMoney = bundle.getString("allMoney");
        // The person info is loaded lazily from SharedPreferences and checked again in payInfo,
        // because each order needs its family name and phone number.
        if (applyInfoParam == null) {
            applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
        }
        initView();
    }

    private String userNo;
    private String allMoney;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    /**
     * Source of the family name and phone number attached to every order request.
     */
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
    private Fragment fr;

    private void initView() {
        titleTv.setText("账户充值");
        newBtn.setVisibility(View.VISIBLE);
        newBtn.setText("退款");
        newBtn.setCompoundDrawables(null, null, null, null);
        mViewModel = new PayViewModel(this);
        // Starts loading the amount options; the grid is filled only in getMoneySuccess.
        mViewModel.getMoney();
        // Shows the balance passed in the extras until getStateSuccess writes a fresh value.
        money.setText(allMoney);
    }

    @OnClick({R.id.back, R.id.new_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.new_btn:
                // The refund button hands the current balance and user number to RefundActivity.
                RefundActivity.newInstance(PayActivity.this, allMoney, userNo);
            default:
                break;
        }
    }

    /**
     * Tags Alipay results so that mHandler can tell them apart from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Alipay's PayTask.payV2 blocks until the user finishes paying, so it runs on a new thread and
     * posts its result map to mHandler for handling on the main thread.
     */
    public void payV2(final PayInfoBean payInfoBean) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                // The second argument asks the Alipay SDK to show its own loading indicator while
                // the payment opens.
                Map<String, String> result = alipay.payV2(payInfoBean.getOrderString(), true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // mHandler was created on the main thread with the no-argument Handler
                // constructor, so handleMessage runs there and may touch views.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void getInfoSuccess(PayInfoBean payInfoBean) {
        // Clearing the flag allows the next order, and the Alipay order number is kept in
        // orderNumber.
        isPay = false;
        orderNumber = payInfoBean.getOrderNumber();
        payV2(payInfoBean);
    }

    @Override
    public void getInfoWxSuccess(OrderWeChatPayResponse payInfoBean) {
        isPay = false;
        payToWeixin(payInfoBean);
    }

    /**
     * Registers the app id with WeChat and copies the server-prepared, signed fields into a PayReq
     * that sendReq hands to the WeChat app. The payment outcome is not delivered back to this
     * method.
     */
    private void payToWeixin(OrderWeChatPayResponse orderWeChatPayResponse) {
        String APP_ID = "YOUR_WECHAT_APP_ID";//微信appid
        // 通过WXAPIFactory获取微信支付的api.
        //第一个参数：当前的activity或者fragment
        //第二个参数：在微信开放平台上注册的appid
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // 将应用的appId注册到微信
        api.registerApp(APP_ID);
        PayReq request = new PayReq();//建立微信支付请求，设置参数信息
        request.appId = APP_ID;
        request.partnerId = orderWeChatPayResponse.getPartnerId();  //商户号
        request.prepayId = orderWeChatPayResponse.getPrePayId(); //预支付订单号
        request.packageValue = orderWeChatPayResponse.getPack(); //扩展字段
        request.nonceStr = orderWeChatPayResponse.getNonceStr(); //随机字符串
        request.timeStamp = orderWeChatPayResponse.getTimeStamp(); //时间戳
        request.sign = orderWeChatPayResponse.getSign(); //签名
        api.sendReq(request); //发送请求到微信

    }
    @Override
    public void getInfoFailed(String msg) {
        isPay = false;
        ToastUtils.showShort(msg);
    }

    @Override
    public void getStateSuccess(Double msg) {
        // String concatenation prints the Double's own form, so a balance of 100 shows as "100.0".
        money.setText(msg + "");
    }

    @Override
    public void getStateFailed(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void getMoneySuccess(final List<GetMoneyBean.MoneyBean> moneyBeanList) {
        // Lays the amount options out in three columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        payMoneyRecycler.setLayoutManager(gridLayoutManager);
        // Only the first response creates the adapter and its click listener; later responses
        // reuse it through refreshData until onDestroy sets it to null.
        if (mAdapter == null) {
            mAdapter = new MoneyAdapter(this, moneyBeanList);
            mAdapter.setOnRecyclerViewItemListener(new MoneyAdapter.OnRecyclerViewItemListener() {
                @Override
                public void onBookItemClickListener(int i) {
                    // Position i indexes the list captured when the listener was created, and the
                    // amount goes to the payment-type dialog as a string.
                    String monEy = String.valueOf(moneyBeanList.get(i).getMoney());
                    selectPayType(monEy);
                }
            });
        } else {
            mAdapter.refreshData(moneyBeanList);
        }
        payMoneyRecycler.setAdapter(mAdapter);
    }

    private LinearLayout mIvWeichatSelect;
    private LinearLayout mIvAliSelect;
    private int payType = PAY_TYPE_WECHAT;

    /**
     * The lint warning is suppressed because this anonymous Handler keeps a reference to the
     * activity while messages are pending.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Refreshing the balance needs the user number; without it, the user is
                        // told to re-enter from the detainee list.
                        if (!TextUtils.isEmpty(userNo)) {
                            mViewModel.getTotalMoney(userNo);
                        } else {
                            ToastUtils.showShort("请返回在押人员列表后重新进入刷新！");
                        }
                        // The success toast appears whether or not the balance refresh was
                        // requested.
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付弹窗的显示
     *
     * @param moneyBeanList
     * @param post
     */
    private void pay(final List<GetMoneyBean.MoneyBean> moneyBeanList, final int post) {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_pay_type, null);
        mIvWeichatSelect = (LinearLayout) contentView.findViewById(R.id.ll_pay_weichat);
        mIvAliSelect = (LinearLayout) contentView.findViewById(R.id.ll_pay_ali);
        int[] ids = {R.id.ll_pay_weichat, R.id.ll_pay_ali, R.id.tv_confirm, R.id.tv_cancel};
        final PayBottomDialog dialog = new PayBottomDialog(this, contentView, ids);
        dialog.bottmShow();
        dialog.setOnBottomItemClickListener(new PayBottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(PayBottomDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.ll_pay_weichat:
                        showToast("微信支付");
                        if (payType != 0) {
                            mIvWeichatSelect.setBackgroundColor(Color.BLUE);
                            mIvAliSelect.setBackgroundColor(Color.WHITE);
                            payType = PAY_TYPE_WECHAT;
                        }
                        break;
                    case R.id.ll_pay_ali:
                        showToast("支付宝支付");
                        if (PAY_TYPE_ALIBABA != payType) {
                            mIvWeichatSelect.setBackgroundColor(Color.WHITE);
                            mIvAliSelect.setBackgroundColor(Color.BLUE);
                            payType = PAY_TYPE_ALIBABA;
                        }
                        break;
                    case R.id.tv_cancel:
                        showToast("取消支付");
                        payType = 0;
                        dialog.cancel();
                        break;
                    case R.id.tv_confirm:
                        showToast("确认支付");
                        if (payType == PAY_TYPE_WECHAT) {
                            payType = 0;
                        }
                        dialog.cancel();
                        if (payType == PAY_TYPE_ALIBABA) {
                            //支付宝支付
                            PayInfoParam payInfoParam = new PayInfoParam();
                            payInfoParam.setMoney(String.valueOf(moneyBeanList.get(post).getMoney()));
                            payInfoParam.setUserNo(userNo);
                            payInfoParam.setType(0);
                            if (applyInfoParam == null) {
                                applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
                            }
                            mViewModel.payInfo(payInfoParam,
                                    applyInfoParam.getFamilyName(),
                                    applyInfoParam.getTel());
                        } else {
                            //微信支付
                            showToast("wx支付");
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void getMoneyFailed(String msg) {
        // Failing to load the amounts ends the session: it clears the shared meeting id and opens
        // LoginActivity. CLEAR_TASK together with NEW_TASK removes every activity in the current
        // task.
        IntentService.meetingID = null;
        Intent intent = new Intent(PayActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        intent = getIntent();
        setResult(2,intent);
        isPay = false;
        mAdapter = null;
    }

    /**
     * Type 0 from the dialog means no payment method was picked, so the dialog stays open with a
     * hint. Any other type places the order and dismisses the dialog.
     */
    private void selectPayType(final String money) {
        mPayOrderDialog = new PayOrderDialog(this);
        mPayOrderDialog.setMonOnclickListener(new PayOrderDialog.onOnclickListener() {
            @Override
            public void onClick(int type) {
                if (type == 0) {
                    ToastUtils.showShort("请选择支付方式");
                } else {
                    payInfo(money, type);
                    mPayOrderDialog.dismiss();
                }
            }
        });
        mPayOrderDialog.show();
    }

    /**
     * Sends at most one order request at a time, using isPay. The person info is reloaded from
     * SharedPreferences if it is still missing, because its name and phone number go with the
     * order.
     */
    private void payInfo(String money, int type) {
        if (isPay) {
            ToastUtils.showShort("支付订单生成中，请稍等！");
        } else {
            isPay = true;
            PayInfoParam payInfoParam = new PayInfoParam();
            payInfoParam.setMoney(money);
            payInfoParam.setUserNo(userNo);
            payInfoParam.setType(type);
            if (applyInfoParam == null) {
                applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
            }
            // The dialog's type is compared with the PayOrderTypeEnum values to choose between the
            // view model's WeChat and Alipay requests.
            if (type == PayOrderTypeEnum.Weixn.type) {
                mViewModel.payWxInfo(payInfoParam, applyInfoParam.getFamilyName(), applyInfoParam.getTel());
            } else if (type == PayOrderTypeEnum.Alipay.type) {
                mViewModel.payInfo(payInfoParam, applyInfoParam.getFamilyName(), applyInfoParam.getTel());
            }
        }
    }
}

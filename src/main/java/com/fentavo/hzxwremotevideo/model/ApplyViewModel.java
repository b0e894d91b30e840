package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.bean.BindingCriListBean;
import com.fentavo.hzxwremotevideo.bean.ReceiverTimeBean;
import com.fentavo.hzxwremotevideo.bean.TimeLongBean;
import com.fentavo.hzxwremotevideo.navigator.IApplyInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.hzxwremotevideo.network.Param.ApplyInfoParam;

import java.util.List;

/**
 * Everything the apply screen loads or sends: durations, bound prisoners, open visit times, and the
 * application itself, each with its own callback pair.
 */
public class ApplyViewModel {
    private IApplyInterface applyNavigator;

    public void setApplyNavigator(IApplyInterface applyNavigator) {
        this.applyNavigator = applyNavigator;
    }

    public void getTimeLong() {
        CommonNetWorkManager.getTimeLong(new CommonNetWorkManager.ICommonNetWorkManagerCallBack<List<TimeLongBean.RecordBean>>() {
            @Override
            public void onSuccess(List<TimeLongBean.RecordBean> result) {
                if (result != null) {
                    if (applyNavigator != null) {
                        applyNavigator.onSuccessTime(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (applyNavigator != null) {
                        applyNavigator.onFailedTime(error);
                    }
                }
            }
        });
    }

    public void getBindingCriList(String idCard) {
        CommonNetWorkManager.getBindingList(idCard, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<List<BindingCriListBean.RecordBean>>() {
            @Override
            public void onSuccess(List<BindingCriListBean.RecordBean> result) {
                if (result != null) {
                    if (applyNavigator != null) {
                        applyNavigator.onSuccessLoad(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (applyNavigator != null) {
                        applyNavigator.onFailedLoad(error);
                    }
                }
            }
        });
    }

    public void getMeetTime() {
        CommonNetWorkManager.meettime(new CommonNetWorkManager.ICommonNetWorkManagerCallBack<ReceiverTimeBean.BodyBean>() {
            @Override
            public void onSuccess(ReceiverTimeBean.BodyBean result) {
                if (result != null) {
                    if (applyNavigator != null) {
                        applyNavigator.onSuccessGetTime(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (applyNavigator != null) {
                        applyNavigator.onFailedGetTime(error);
                    }
                }
            }
        });
    }

    public void apply(ApplyInfoParam applyInfoParam) {
        CommonNetWorkManager.apply(applyInfoParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    if (applyNavigator != null) {
                        applyNavigator.onSuccess(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (applyNavigator != null) {
                        applyNavigator.onFailed(error);
                    }
                }
            }
        });
    }
}

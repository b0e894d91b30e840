/*
 * Runs two lookups through CommonNetWorkManager: a list of records, and the detail of one entry.
 * Each lookup reports to its own listener, set through its own setter. query needs
 * setQueryNavigator and queryDetail needs setiQueryDetailInterface, so one instance can serve a
 * list screen and a detail screen independently. Empty error strings are not forwarded.
 */
package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.bean.QueryDetailBean;
import com.fentavo.hzxwremotevideo.bean.QueryInfoBean;
import com.fentavo.hzxwremotevideo.navigator.IQueryDetailInterface;
import com.fentavo.hzxwremotevideo.navigator.IQueryInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.hzxwremotevideo.network.Param.QueryParam;

import java.util.List;

public class QueryViewModel {
    
    /**
     * Receives the results of query only.
     */
    private IQueryInterface queryNavigator;
    /**
     * Receives the results of queryDetail only.
     */
    private IQueryDetailInterface iQueryDetailInterface;

    public void setQueryNavigator(IQueryInterface queryNavigator) {
        this.queryNavigator = queryNavigator;
    }

    public void setiQueryDetailInterface(IQueryDetailInterface iQueryDetailInterface) {
        this.iQueryDetailInterface = iQueryDetailInterface;
    }

    public void query(QueryParam queryParam){
        CommonNetWorkManager.query(queryParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<List<QueryInfoBean.RecordBean>>() {
            @Override
            public void onSuccess(List<QueryInfoBean.RecordBean> queryInfoBean) {
                // A null or empty list is reported through onFailedText with a fixed message
                // instead of onFailed. This keeps "no data" separate from request errors.
                if (queryInfoBean == null || queryInfoBean.size() == 0) {
                    queryNavigator.onFailedText("当前没有预约记录");
                }else {
                    if (queryNavigator != null) {
                        queryNavigator.onSuccess(queryInfoBean);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (queryNavigator != null) {
                        queryNavigator.onFailed(error);
                    }
                }
            }
        });
    }

    /**
     * Both ids go to queryDetail unchanged. A non-null PhoneApplyBean reaches the detail listener.
     */
    public void queryDetail(String meetID, String meetFamilyID){
        CommonNetWorkManager.queryDetail(meetID, meetFamilyID, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<QueryDetailBean.PhoneApplyBean>() {
            @Override
            public void onSuccess(QueryDetailBean.PhoneApplyBean result) {
                if (result != null) {
                    if (iQueryDetailInterface != null) {
                        iQueryDetailInterface.onSuccess(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iQueryDetailInterface != null) {
                        iQueryDetailInterface.onFailed(error);
                    }
                }
            }
        });
    }

}

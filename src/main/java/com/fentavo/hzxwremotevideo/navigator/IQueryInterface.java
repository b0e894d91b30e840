/*
 * A success with a record list and two failure methods, each taking a String.
 */
package com.fentavo.hzxwremotevideo.navigator;

import com.fentavo.hzxwremotevideo.bean.QueryInfoBean;

import java.util.List;

public interface IQueryInterface {
    void onSuccess(List<QueryInfoBean.RecordBean> records);
    void onFailed(String msg);
    void onFailedText(String msg);
}

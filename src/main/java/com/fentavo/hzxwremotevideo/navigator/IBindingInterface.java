/*
 * One success with a record list and two separate failure methods, both taking a String message.
 */
package com.fentavo.hzxwremotevideo.navigator;

import com.fentavo.hzxwremotevideo.bean.SearchCriInfoBean;

import java.util.List;

public interface IBindingInterface {
    void onSuccessGetCriInfo(List<SearchCriInfoBean.RecordBean> records);
    void onFailedGetCriInfo(String msg);
    void onFailedGetCriInfoText(String msg);
}

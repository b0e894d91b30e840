package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.bean.MeetingBean;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.navigator.ICriVideoRoomInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.hzxwremotevideo.network.Param.MeetingInfoParam;

/**
 * Loads the approved visit that is due, for a family (type 1, by its account) or a prisoner (type 2, by
 * his number).
 */
public class CriVideoRoomViewModel {
    private ICriVideoRoomInterface iCriVideoRoomInterface;

    public CriVideoRoomViewModel(ICriVideoRoomInterface iCriVideoRoomInterface) {
        this.iCriVideoRoomInterface = iCriVideoRoomInterface;
    }

    public void getMeetingInfo(PersonInfoBean.BodyBean.AccountBean accountBean, int type, String userNo) {
        MeetingInfoParam meetingInfoParam = new MeetingInfoParam();
        meetingInfoParam.setType(String.valueOf(type));
        if (accountBean != null) {
            meetingInfoParam.setIdCard(accountBean.getIdCard());
        }
        meetingInfoParam.setUserno(userNo);
        CommonNetWorkManager.joinMeeting(meetingInfoParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<MeetingBean>() {
            @Override
            public void onSuccess(MeetingBean meetingBean) {
                if (meetingBean != null) {
                    if (iCriVideoRoomInterface != null) {
                        iCriVideoRoomInterface.getInfoSueecss(meetingBean);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iCriVideoRoomInterface != null) {
                        iCriVideoRoomInterface.getInfoFailed(error);
                    }
                }
            }
        });
    }
}

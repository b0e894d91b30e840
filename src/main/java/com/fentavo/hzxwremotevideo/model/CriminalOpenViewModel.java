/*
 * Requests room-creation info through CommonNetWorkManager.criminalOpen and passes the outcome to
 * an ICriminalOpen listener. The listener must be registered beforehand with setiCriminalOpen. A
 * null result or an empty error message is dropped, so in those cases the listener gets no
 * callback at all.
 */
package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.bean.CreateRoomInfoBean;
import com.fentavo.hzxwremotevideo.navigator.ICriminalOpen;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.hzxwremotevideo.network.Param.CriminalOpenParam;

public class CriminalOpenViewModel {
    /**
     * Null until setiCriminalOpen runs. Each callback checks it, so a response that arrives before
     * registration is discarded.
     */
    private ICriminalOpen iCriminalOpen;

    public void setiCriminalOpen(ICriminalOpen iCriminalOpen) {
        this.iCriminalOpen = iCriminalOpen;
    }

    /**
     * Returns at once; the result arrives later through the anonymous callback below.
     */
    public void getCreateRoomInfo(CriminalOpenParam criminalOpenParam){
        CommonNetWorkManager.criminalOpen(criminalOpenParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<CreateRoomInfoBean>() {
            @Override
            public void onSuccess(CreateRoomInfoBean roomInfo) {
                if (roomInfo != null) {
                    if (iCriminalOpen != null) {
                        iCriminalOpen.onSuccess(roomInfo);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iCriminalOpen != null) {
                        iCriminalOpen.onFailed(error);
                    }
                }
            }
        });
    }
}

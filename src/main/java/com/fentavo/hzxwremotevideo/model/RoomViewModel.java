/*
 * Uploads a photo for a meeting through CommonNetWorkManager.transmitPhoto and reports to the
 * IRoomInterface given to the constructor. It uses the single onSendState callback, whose boolean
 * marks success or failure.
 */
package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.navigator.IRoomInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;

import java.io.File;

public class RoomViewModel {

    private IRoomInterface iRoomInterface;

    public RoomViewModel(IRoomInterface iRoomInterface) {
        this.iRoomInterface = iRoomInterface;
    }

    public void modifyPhoto(String meetingType, String id, String meetInfoId, File personPhotoImage){
        CommonNetWorkManager.transmitPhoto(meetingType, id, meetInfoId, personPhotoImage, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty success reply produces no callback.
                if(!TextUtils.isEmpty(result)) {
                    iRoomInterface.onSendState(true, result);
                }
            }

            @Override
            public void onError(String error) {
                // Every error, empty or not, is reported as onSendState(false, error).
                iRoomInterface.onSendState(false, error);
            }
        });
    }
}

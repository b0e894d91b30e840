/*
 * A success delivering a CreateRoomInfoBean and a failure delivering a String message.
 */
package com.fentavo.hzxwremotevideo.navigator;

import com.fentavo.hzxwremotevideo.bean.CreateRoomInfoBean;

public interface ICriminalOpen {
    void onSuccess(CreateRoomInfoBean createRoomInfoBean);
    void onFailed(String msg);
}

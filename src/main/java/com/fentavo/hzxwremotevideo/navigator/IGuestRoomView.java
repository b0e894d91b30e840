/*
 * Twenty-two methods, all paired as success and failure; most failures carry a String message,
 * while the room-level ones also pass an int code, and an implementer must define every one.
 */
package com.fentavo.hzxwremotevideo.navigator;

import com.fentavo.hzxwremotevideo.bean.GetFamilyIsEnter;

public interface IGuestRoomView {
    void onEnterRoom();
    void onQuitRoomSuccess();
    void onQuitRoomFailed(int code, String msg);
    /**
     * Unlike onQuitRoomFailed, this also names the room, passing it ahead of the code.
     */
    void onEnterRoomFailed(String roomname,int code, String msg);
    void onJoinRoomSuccess(String roomId);
    void onJoinRoomFailed(String msg);
    /**
     * The push outcomes take no arguments, so an implementer learns only which one fired.
     */
    void onPushSuccess();
    void onPushFailed();
    void onQuitPushSuccess();
    void onQuitPushFailed();

    void onQuitMeetSuccess(String msg);
    void onQuitMeetFailed(String msg);
    void onCriJoinRoomSuccess(String roomId);
    void onCriJoinRoomFailed(String msg);
    void onGetFamilyIsSuccess(GetFamilyIsEnter enter);
    void onGetFamilyIsFailed(String msg);
    void onFamilyIsSuccess(String msg);
    void onFamilyIsFailed(String msg);

    void onOverRoomSuccess(String msg);
    void onOverRoomFailed(String msg);
    void onOverSuccess(String code);
    void onOverFailed(String msg);

}

/*
 * Enter, quit and disconnect events; onRoomDisconnect takes its int before the room name, the
 * reverse of the order in the failure methods.
 */
package com.fentavo.hzxwremotevideo.navigator;

public interface IRoomView {
    void onEnterRoom();

    void onEnterRoomFailed(String roomname, int code, String msg);

    void onQuitRoomSuccess();

    void onQuitRoomFailed(String roomname, int code, String msg);

    void onRoomDisconnect(int error, String roomname);
}

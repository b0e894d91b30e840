/*
 * Short room-mode constants; both constants shown carry the same value, 1.
 */
package com.wh2007.expose.constant;

public interface WHRoomType {

    short LOGIN_TYPE_CENTER = 1;  /* 一对一 */
    short ROOM_TYPE_FREE = 1;     /* 自由开始模式 */
}

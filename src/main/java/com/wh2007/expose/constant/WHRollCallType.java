/*
 * Int codes for the three roll-call message kinds: request, response and end.
 */
package com.wh2007.expose.constant;

public interface WHRollCallType {
    int ROLLCALLREQ = 0;    /* 点名类型：请求 */
    int ROLLCALLRSP = 1;    /* 点名类型：回应 */
    int ROLLCALLEND = 2;    /* 点名类型：结束 */
}

/*
 * Login-type codes as short constants: account login and user-code invitation.
 */
package com.wh2007.expose.constant;

public interface WHLoginType {
    short LOGIN_TYPE_ACCOUNT = 1; /** 登录类型：帐号登录 **/
    short LOGIN_TYPE_INVITE = 2;  /** 登录类型：用户代码邀请登录 **/
}

/*
 * Contract for a session controller: render-state checks, the session id, lock and unlock by
 * string key with a position, and per-room record and volume lookups.
 */
package com.wh2007.include.control;

import com.wh2007.include.data.Record;

public interface SessionControl extends BaseControl {
    /** 渲染是否为空 */
    public boolean isRenderNull();

    /** 渲染是否被禁止 */
    public boolean isRenderForbid();

    /** 获取会话Id */
    public long getSessionID();

    /** 释放锁定某会场模块 */
    public void unlock(String str_ide);

    /** 锁定某会场模块 */
    public void lock(String str_ide, int pos);

    /** 获取模块数据 */
    public Record getData(String roomName);

    /** 获取模块声音数据 */
    public int getVolumeData(String roomName);
}

/*
 * Control contract with lock and unlock by string key, taking no position, plus a per-room volume
 * lookup.
 */
package com.wh2007.include.control;

public interface VolumeControl extends BaseControl {

    /** 释放锁定会场模块 */
    public void unlock(String str_ide);
    /** 锁定会场模块 */
    public void lock(String str_ide);
    /** 获取声音数据 */
    public int getVolumeData(String roomName);
}

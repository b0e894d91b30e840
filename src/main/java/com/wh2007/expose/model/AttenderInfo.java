/*
 * Holds one conference attender's profile and state, copied from an Attender message in the
 * constructor. Each message field is guarded by one bit of a presence mask, and only fields whose
 * bit the message reports present are copied; the rest keep Java defaults, 0 or null. The copied
 * fields have private setters, so they are read-only after construction. The six icon fields are
 * never filled from the message and change only through their public setters. Status and identity
 * are bit sets, queried with getStatusBit and getIdentityBit.
 */
package com.wh2007.expose.model;

import com.wh2007.include.model.Attender;

import java.io.Serializable;

/**
 * 与会者信息
 */

public class AttenderInfo implements Serializable {
    private long m_ID;                  // Attender id
    private int m_Status;               // 与会状态  \ attender status
    private String m_Username;          // 与会者帐号 \ attender user name
    private String m_FriendName;        // 与会者备注名  \ attender friend name
    private int m_Identity;			    // 与会者身份(位标志) \ attender's identity
    private int m_SrvID;			    // 用户所属服务器ID \ attender's service ID
    /**
     * Stored as one int exactly as the message supplies it; no conversion is applied.
     */
    private int m_SrvIp;				// 用户服务器IP \ attender's service ip
    private int m_SrcIp;				// 用户IP \ attender's public ip
    private byte m_Type;				// 用户类型 \ attender's type
    private byte m_DevID;				// 设备ID  \ device id  
    private int m_VMask;			    // 分割屏时的图标图案 \ video mask
    /**
     * Icon fields start at 0 and are set only by callers through the public setters below.
     */
    private short m_IconVideo;			// 视频图标 \ video icon
    private short m_IconAudio;			// 音频图标 \ audio icon
    private int m_IconVolume;		    // 音量图标 \ volume icon
    private short m_IconShare;		    // 共享图标 \ screen share icon
    private short m_IconChat;	        // 聊天图标 \ chat icon
    private short m_IconIdentity;		// 身份图标 \ identity icon
    private int m_LoginTime;            // 登陆时间 \ login time
    private int m_DefColor;         	//默认图标颜色\default icon color
    private String m_SrcLoc;			// 与会者位置 \ attender's public loc
    private long m_UniqueID;		    // UniqueID 

    // 只复制对应标志位表明存在的字段
    public AttenderInfo(Attender attender) {
        // Presence bits run from 1 (bit 0) to 16384 (bit 14), one per field; for example, a
        // message reporting 4 absent leaves m_Username null.
        if (!attender.isFieldAbsent(1L)) {
            setID(attender.getUserId());
        }
        if (!attender.isFieldAbsent(2L)) {
            setUniqueID(attender.getUniqueId());
        }
        if (!attender.isFieldAbsent(4L)) {
            setUsername(attender.getUsername());
        }
        if (!attender.isFieldAbsent(8L)) {
            setNickName(attender.getNickName());
        }
        if (!attender.isFieldAbsent(16L)) {
            setType(attender.getType());
        }
        if (!attender.isFieldAbsent(32L)) {
            setSrvID(attender.getSrvId());
        }
        if (!attender.isFieldAbsent(64L)) {
            setSrvIp(attender.getSrvIp());
        }
        if (!attender.isFieldAbsent(128L)) {
            setSrcIp(attender.getSrcIp());
        }
        // The remaining checks drop the braces but follow the same rule, one guarded setter call
        // each.
        if (!attender.isFieldAbsent(256L))
            setSrcLoc(attender.getSrcLoc());
        if (!attender.isFieldAbsent(512L))
            setVMask(attender.getVMask());
        if (!attender.isFieldAbsent(1024L))
            setStatus(attender.getStatus());

        if (!attender.isFieldAbsent(2048L))
            setIdentity(attender.getIdentity());
        if (!attender.isFieldAbsent(4096L))
            setDefColor(attender.getDefColor());
        if (!attender.isFieldAbsent(8192L))
            setLoginTime(attender.getLoginTime());
        if (!attender.isFieldAbsent(16384L))
            setDevID(attender.getDevId());
    }

    /**
     * Private setters like this one are called only from the constructor.
     */
    private void setLoginTime(int loginTime) {
        this.m_LoginTime = loginTime;
    }

    private void setSrcIp(int srcIp) {
        this.m_SrcIp = srcIp;
    }

    private void setSrvIp(int srvIp) {
        this.m_SrvIp = srvIp;
    }

    private void setDefColor(int defColor) {
        this.m_DefColor = defColor;
    }

    private void setIdentity(int identity) {
        this.m_Identity = identity;
    }

    private void setType(byte type) {
        this.m_Type = type;
    }

    private void setSrcLoc(String srcLoc) {
        this.m_SrcLoc = srcLoc;
    }

    private void setDevID(byte devID) {
        this.m_DevID = devID;
    }

    private void setStatus(int status) {
        this.m_Status = status;
    }

    private void setID(long id) {
        this.m_ID = id;
    }

    private void setSrvID(int srvID) {
        this.m_SrvID = srvID;
    }

    private void setVMask(int vMask) {
        this.m_VMask = vMask;
    }

    private void setUsername(String username) {
        this.m_Username = username;
    }

    /**
     * The nick-name accessors read and write m_FriendName; there is no separate nick-name field.
     */
    private void setNickName(String nickName) {
        this.m_FriendName = nickName;
    }

    private void setUniqueID(long uniqueID) {
        this.m_UniqueID = uniqueID;
    }

    public int getDefColor() {
        return m_DefColor;
    }

    public byte getDevID() {
        return m_DevID;
    }

    /**
     * Returns 0 when the message left the id absent, because the field keeps its default.
     */
    public long getID() {
        return m_ID;
    }

    public short getIconAudio() {
        return m_IconAudio;
    }

    public void setIconAudio(short icon) {
        m_IconAudio = icon;
    }

    public short getIconChat() {
        return m_IconChat;
    }

    public void setIconChat(short icon) {
        m_IconChat = icon;
    }

    public short getIconIdentity() {
        return m_IconIdentity;
    }

    public void setIconIdentity(short icon) {
        m_IconIdentity = icon;
    }

    public short getIconShare() {
        return m_IconShare;
    }

    public void setIconShare(short icon) {
        m_IconShare = icon;
    }

    public short getIconVideo() {
        return m_IconVideo;
    }

    public void setIconVideo(short icon) {
        m_IconVideo = icon;
    }

    public int getIconVolume() {
        return m_IconVolume;
    }

    public void setIconVolume(int icon) {
        m_IconVolume = icon;
    }

    public int getIdentity() {
        return m_Identity;
    }

    /**
     * True when the masked value is positive; for example, identity 0x5 with bit 0x4 gives 4, so
     * true, and with bit 0x2 gives 0, so false.
     */
    public boolean getIdentityBit(int bit) {
        return (m_Identity & bit) > 0;
    }

    public String getNickName() {
        return m_FriendName;
    }

    public int getLoginTime() {
        return m_LoginTime;
    }

    public int getSrcIp() {
        return m_SrcIp;
    }

    public String getSrcLoc() {
        return m_SrcLoc;
    }

    public int getSrvID() {
        return m_SrvID;
    }

    public int getSrvIp() {
        return m_SrvIp;
    }

    public int getStatus() {
        return m_Status;
    }

    /**
     * True if the status shares any bit with the mask, and != 0 keeps the negative Video7 flag
     * working; for example, status 0x00800002 with UserStatus_Speaker (0x2) gives 2, so true.
     */
    public boolean getStatusBit(int bit) {
        return (m_Status & bit) != 0;
    }

    public byte getType() {
        return m_Type;
    }

    public long getUniqueID() {
        return m_UniqueID;
    }

    public String getUsername() {
        return m_Username;
    }

    public int getVMask() {
        return m_VMask;
    }
}

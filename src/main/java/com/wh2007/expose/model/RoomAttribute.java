/*
 * Holds a meeting room's settings, copied field by field from a RoomAttr message. The constructor
 * that takes RoomAttr checks 21 presence bits, 1 through 1048576 (bits 0 to 20), and calls the
 * private setter of each field reported present. Absent fields keep their initializers: room ID
 * -1, strings empty, numbers 0. Tv sort and last-join time are not filled from the message and
 * have the only public setters. Begin and end times are stored as received and scaled by 1000 when
 * read.
 */
package com.wh2007.expose.model;

import com.wh2007.include.model.RoomAttr;

import java.io.Serializable;

/**
 * 房间属性
 */

public class RoomAttribute implements Serializable {
    /**
     * Starts at -1, not 0, and keeps that value when the message omits the room ID.
     */
    private int m_RoomID = -1;              // room ID
    private int m_BizID = 0;                // business id
    /**
     * Strings start empty rather than null, so a missing message field leaves them empty.
     */
    private String m_URoomName = "";        // Room name (UNICODE)
    private int m_RoomType = 0;             // room type
    private int m_RoomIsLocked = 0;         // if it's locked
    private String m_RoomPwd = "";          // Room's password
    private String m_RoomAdminPwd = "";     // Room's admin password
    /**
     * Limits default to 0 when the message omits them.
     */
    private int m_RoomMaxAttenders = 0;     // The valid room maxAttender count
    private int m_RoomMaxSpeakers = 0;      // The valid room maxSpeaker count
    /**
     * Kept in the message's units; only getRoomBeginTime and getRoomEndTime multiply by 1000.
     */
    private long m_RoomBeginTime = 0;       // The valid room begin
    private long m_RoomEndTime = 0;         // The valid room end time
    private int m_LoginAuthCode = 0;        // 登陆验证码
    private int m_VideoPrivilege = 0;       // 视频的权限，默认0
    private int m_TextPrivilege = 0;        // 文字权限,默认0
    private int m_RecPrivilege = 0;         // 录制权限,默认0
    private int m_WbdPrivilege = 0;         //白板权限
    private int m_ScrPrivilege = 0;         //屏幕分享权限
    private int m_MediaPrivilege = 0;       //播放权限
    private int m_SyncPrivilege = 0;        //同步网页浏览权限

    private int m_VideoQuality = 0;         //分辨率
    private int m_AllowedDefaultAttender = 0;//是否允许非注册用户登陆
    /**
     * Neither tv sort nor last-join time comes from RoomAttr; mLastJoinTime stays null until
     * setLastJoinTime is called.
     */
    private int mTvSort;
    private String mLastJoinTime;

    public static long MAX_END_DATA = 4102415998000L;


    /**
     * Leaves every field at its initializer, the same state a RoomAttr with all presence bits
     * absent produces.
     */
    public RoomAttribute() {
    }

    /**
     * Private setters are reached only from the RoomAttr constructor, so these fields cannot
     * change after construction.
     */
    private void setAllowedDefaultAttender(int allowedDefaultAttender) {
        m_AllowedDefaultAttender = allowedDefaultAttender;
    }

    private void setBizID(int bizID) {
        m_BizID = bizID;
    }

    private void setLoginAuthCode(int loginAuthCode) {
        m_LoginAuthCode = loginAuthCode;
    }

    private void setMediaPrivilege(int mediaPrivilege) {
        m_MediaPrivilege = mediaPrivilege;
    }

    private void setRecPrivilege(int recPrivilege) {
        m_RecPrivilege = recPrivilege;
    }

    private void setRoomAdminPwd(String roomAdminPwd) {
        m_RoomAdminPwd = roomAdminPwd;
    }

    private void setRoomBeginTime(long roomBeginTime) {
        m_RoomBeginTime = roomBeginTime;
    }

    private void setRoomEndTime(long roomEndTime) {
        m_RoomEndTime = roomEndTime;
    }

    private void setRoomID(int roomID) {
        m_RoomID = roomID;
    }

    private void setRoomIsLocked(int roomIsLocked) {
        m_RoomIsLocked = roomIsLocked;
    }

    private void setRoomMaxAttenders(int roomMaxAttenders) {
        m_RoomMaxAttenders = roomMaxAttenders;
    }

    private void setRoomMaxSpeakers(int roomMaxSpeakers) {
        m_RoomMaxSpeakers = roomMaxSpeakers;
    }

    private void setRoomPwd(String roomPwd) {
        m_RoomPwd = roomPwd;
    }

    private void setRoomType(int roomType) {
        m_RoomType = roomType;
    }

    private void setScrPrivilege(int scrPrivilege) {
        m_ScrPrivilege = scrPrivilege;
    }

    private void setSyncPrivilege(int syncPrivilege) {
        m_SyncPrivilege = syncPrivilege;
    }

    private void setTextPrivilege(int textPrivilege) {
        m_TextPrivilege = textPrivilege;
    }

    private void setURoomName(String uRoomName) {
        m_URoomName = uRoomName;
    }

    private void setVideoQuality(int videoQuality) {
        m_VideoQuality = videoQuality;
    }

    private void setVideoPrivilege(int videoPrivilege) {
        m_VideoPrivilege = videoPrivilege;
    }

    private void setWbdPrivilege(int wbdPrivilege) {
        m_WbdPrivilege = wbdPrivilege;
    }

    public int getAllowedDefaultAttender() {
        return m_AllowedDefaultAttender;
    }

    public int getBizID() {
        return m_BizID;
    }

    public int getLoginAuthCode() {
        return m_LoginAuthCode;
    }

    public int getMediaPrivilege() {
        return m_MediaPrivilege;
    }

    public int getRecPrivilege() {
        return m_RecPrivilege;
    }

    public String getRoomAdminPwd() {
        return m_RoomAdminPwd;
    }

    /**
     * Scales the stored value by 1000 in long arithmetic; for example, a stored 3600 returns
     * 3600000, and an absent begin time returns 0.
     */
    public long getRoomBeginTime() {
        return m_RoomBeginTime * 1000;
    }

    /**
     * Same scaling as the begin time: a stored 7200 returns 7200000, and an absent end time
     * returns 0.
     */
    public long getRoomEndTime() {
        return m_RoomEndTime * 1000;
    }

    public int getRoomID() {
        return m_RoomID;
    }

    public int getRoomIsLocked() {
        return m_RoomIsLocked;
    }

    public int getRoomMaxAttenders() {
        return m_RoomMaxAttenders;
    }

    public int getRoomMaxSpeakers() {
        return m_RoomMaxSpeakers;
    }

    public String getRoomPwd() {
        return m_RoomPwd;
    }

    public int getRoomType() {
        return m_RoomType;
    }

    public int getScrPrivilege() {
        return m_ScrPrivilege;
    }

    public int getSyncPrivilege() {
        return m_SyncPrivilege;
    }

    public int getTextPrivilege() {
        return m_TextPrivilege;
    }

    public String getURoomName() {
        return m_URoomName;
    }

    public int getVideoPrivilege() {
        return m_VideoPrivilege;
    }

    public int getVideoQuality() {
        return m_VideoQuality;
    }

    public int getWbdPrivilege() {
        return m_WbdPrivilege;
    }

    public int getTvSort() {
        return mTvSort;
    }

    /**
     * Tv sort is owned by callers and defaults to 0, since no initializer or message field sets
     * it.
     */
    public void setTvSort(int tvSort) {
        mTvSort = tvSort;
    }

    public String getLastJoinTime() {
        return mLastJoinTime;
    }

    public void setLastJoinTime(String lastJoinTime) {
        mLastJoinTime = lastJoinTime;
    }

    // 只复制对应标志位表明存在的字段
    public RoomAttribute(RoomAttr roomAttr) {
        // Each bit is twice the previous one, so each test checks a single flag; for example, a
        // RoomAttr reporting 1L absent keeps m_RoomID at -1 while the other fields still copy.
        if (!roomAttr.isFieldAbsent(1L)){
            setRoomID(roomAttr.getRoomId());
        }
        if (!roomAttr.isFieldAbsent(2L)){
            setBizID(roomAttr.getBizId());
        }
        if (!roomAttr.isFieldAbsent(4L)) {
            setURoomName(roomAttr.getURoomName());
        }
        if (!roomAttr.isFieldAbsent(8L)) {
            setRoomType(roomAttr.getRoomType());
        }
        if (!roomAttr.isFieldAbsent(16L)) {
            setRoomIsLocked(roomAttr.getRoomIsLocked());
        }
        if (!roomAttr.isFieldAbsent(32L)) {
            // Passwords are copied like any other field when their bit is present, with no
            // checking or transformation.
            setRoomPwd(roomAttr.getRoomPwd());
        }
        if (!roomAttr.isFieldAbsent(64L)) {
            setRoomAdminPwd(roomAttr.getRoomAdminPwd());
        }
        if (!roomAttr.isFieldAbsent(128L)) {
            setRoomMaxAttenders(roomAttr.getRoomMaxAttenders());
        }
        if (!roomAttr.isFieldAbsent(256L)) {
            setRoomMaxSpeakers(roomAttr.getRoomMaxSpeakers());
        }
        if (!roomAttr.isFieldAbsent(512L)) {
            // Times are copied raw here, and the 1000 scaling happens only in the getters, so
            // repeated reads never compound it.
            setRoomBeginTime(roomAttr.getRoomBeginTime());
        }
        if (!roomAttr.isFieldAbsent(1024L)) {
            setRoomEndTime(roomAttr.getRoomEndTime());
        }
        if (!roomAttr.isFieldAbsent(2048L)) {
            setLoginAuthCode(roomAttr.getLoginAuthCode());
        }
        if (!roomAttr.isFieldAbsent(4096L)) {
            // The privilege fields, bits 4096 through 262144, default to 0 when absent.
            setVideoPrivilege(roomAttr.getVideoPrivilege());
        }
        if (!roomAttr.isFieldAbsent(8192L)) {
            setTextPrivilege(roomAttr.getTextPrivilege());
        }
        if (!roomAttr.isFieldAbsent(16384L)) {
            setRecPrivilege(roomAttr.getRecPrivilege());
        }
        if (!roomAttr.isFieldAbsent(32768L)) {
            setWbdPrivilege(roomAttr.getWbdPrivilege());
        }
        if (!roomAttr.isFieldAbsent(65536L)) {
            setScrPrivilege(roomAttr.getScrPrivilege());
        }
        if (!roomAttr.isFieldAbsent(131072L)) {
            setMediaPrivilege(roomAttr.getMediaPrivilege());
        }
        if (!roomAttr.isFieldAbsent(262144L)) {
            setSyncPrivilege(roomAttr.getSyncPrivilege());
        }
        if (!roomAttr.isFieldAbsent(524288L)) {
            setVideoQuality(roomAttr.getVideoQuality());
        }
        if (!roomAttr.isFieldAbsent(1048576L)) {
            // The last bit, 1048576, guards the unregistered-user flag; higher bits in the mask
            // are never examined.
            setAllowedDefaultAttender(roomAttr.getAllowedDefaultAttender());
        }
    }
}

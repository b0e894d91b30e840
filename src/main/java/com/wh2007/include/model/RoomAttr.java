/*
 * Holds the settings of one room as 21 optional fields and converts them to and from a MsgBuffer
 * block. The block has a field-count byte, a long of presence bits, an int length, then the
 * present values in index order. Setters and mergeFrom turn a field's bit on, reset turns every
 * bit off, and readFrom replaces the whole bit set with the one it decodes. readFrom reads a field
 * only when its slot is within the received count and its bit is set. The length lets readFrom
 * move past bytes it did not consume.
 */
package com.wh2007.include.model;

import app.device.BufferVisitor;
import app.device.MsgBuffer;

/**
 * Each field has a presence bit in presenceBits, where the field at index i uses bit 1 << i, from
 * roomId at 1 to allowedDefaultAttender at 1048576. readFrom decodes this object from a MsgBuffer
 * and writeTo encodes it into one.
 */
public class RoomAttr extends BufferVisitor {
    /**
     * Starts from the reset defaults with no field marked present, so a fresh object encodes as an
     * empty block.
     */
    public RoomAttr() {
        reset();
    }

    /**
     * Copies each field that is present in from through the setters, so that field's bit is turned
     * on here too. Fields absent in from keep this object's value and bit. Returns this so calls
     * can be chained. For example, if from has only bizId and roomPwd set, only those two values
     * change here, and bits 2 and 32 are added to this object's presenceBits.
     */
    public RoomAttr mergeFrom(RoomAttr from) {
        if (!from.isFieldAbsent(1)) {
            setRoomId(from.getRoomId());
        }

        if (!from.isFieldAbsent(2)) {
            setBizId(from.getBizId());
        }

        if (!from.isFieldAbsent(4)) {
            setURoomName(from.getURoomName());
        }

        if (!from.isFieldAbsent(8)) {
            setRoomType(from.getRoomType());
        }

        if (!from.isFieldAbsent(16)) {
            setRoomIsLocked(from.getRoomIsLocked());
        }

        if (!from.isFieldAbsent(32)) {
            setRoomPwd(from.getRoomPwd());
        }

        if (!from.isFieldAbsent(64)) {
            setRoomAdminPwd(from.getRoomAdminPwd());
        }

        if (!from.isFieldAbsent(128)) {
            setRoomMaxAttenders(from.getRoomMaxAttenders());
        }

        if (!from.isFieldAbsent(256)) {
            setRoomMaxSpeakers(from.getRoomMaxSpeakers());
        }

        if (!from.isFieldAbsent(512)) {
            setRoomBeginTime(from.getRoomBeginTime());
        }

        if (!from.isFieldAbsent(1024)) {
            setRoomEndTime(from.getRoomEndTime());
        }

        if (!from.isFieldAbsent(2048)) {
            setLoginAuthCode(from.getLoginAuthCode());
        }

        if (!from.isFieldAbsent(4096)) {
            setVideoPrivilege(from.getVideoPrivilege());
        }

        if (!from.isFieldAbsent(8192)) {
            setTextPrivilege(from.getTextPrivilege());
        }

        if (!from.isFieldAbsent(16384)) {
            setRecPrivilege(from.getRecPrivilege());
        }

        if (!from.isFieldAbsent(32768)) {
            setWbdPrivilege(from.getWbdPrivilege());
        }

        if (!from.isFieldAbsent(65536)) {
            setScrPrivilege(from.getScrPrivilege());
        }

        if (!from.isFieldAbsent(131072)) {
            setMediaPrivilege(from.getMediaPrivilege());
        }

        if (!from.isFieldAbsent(262144)) {
            setSyncPrivilege(from.getSyncPrivilege());
        }

        if (!from.isFieldAbsent(524288)) {
            setVideoQuality(from.getVideoQuality());
        }

        if (!from.isFieldAbsent(1048576)) {
            setAllowedDefaultAttender(from.getAllowedDefaultAttender());
        }

        return this;
    }

    /**
     * Like every setter here, this stores the value and ORs in the field's bit. No setter ever
     * clears a bit, so only reset or readFrom can mark a field absent again.
     */
    public void setBizId(int bizId) {
        this.bizId = bizId;
        this.presenceBits |= 2;
    }

    public int getBizId() {
        return this.bizId;
    }

    public int getLoginAuthCode() {
        return this.loginAuthCode;
    }

    public void setRecPrivilege(int recPrivilege) {
        this.recPrivilege = recPrivilege;
        this.presenceBits |= 16384;
    }

    /**
     * Setting roomId marks it present even when the value is the reset default of -1, and writeTo
     * will then encode that -1.
     */
    public void setRoomId(int roomId) {
        this.roomId = roomId;
        this.presenceBits |= 1;
    }

    public void setRoomIsLocked(int roomIsLocked) {
        this.roomIsLocked = roomIsLocked;
        this.presenceBits |= 16;
    }

    public void setRoomMaxAttenders(int roomMaxAttenders) {
        this.roomMaxAttenders = roomMaxAttenders;
        this.presenceBits |= 128;
    }

    public void setRoomMaxSpeakers(int roomMaxSpeakers) {
        this.roomMaxSpeakers = roomMaxSpeakers;
        this.presenceBits |= 256;
    }

    public int getRoomId() {
        return this.roomId;
    }

    public int getRoomIsLocked() {
        return this.roomIsLocked;
    }

    public int getRoomMaxAttenders() {
        return this.roomMaxAttenders;
    }

    public int getRoomMaxSpeakers() {
        return this.roomMaxSpeakers;
    }

    public String getRoomPwd() {
        return this.roomPwd;
    }

    public int getRoomType() {
        return this.roomType;
    }

    public void setWbdPrivilege(int wbdPrivilege) {
        this.wbdPrivilege = wbdPrivilege;
        this.presenceBits |= 32768;
    }

    public int getSyncPrivilege() {
        return this.syncPrivilege;
    }

    public int getTextPrivilege() {
        return this.textPrivilege;
    }

    public String getURoomName() {
        return this.uRoomName;
    }

    public int getVideoPrivilege() {
        return this.videoPrivilege;
    }

    public int getVideoQuality() {
        return this.videoQuality;
    }

    public int getWbdPrivilege() {
        return this.wbdPrivilege;
    }

    public void setRoomPwd(String roomPwd) {
        this.roomPwd = roomPwd;
        this.presenceBits |= 32;
    }

    public void setURoomName(String uRoomName) {
        this.uRoomName = uRoomName;
        this.presenceBits |= 4;
    }

    public void setMediaPrivilege(int mediaPrivilege) {
        this.mediaPrivilege = mediaPrivilege;
        this.presenceBits |= 131072;
    }

    public int getMediaPrivilege() {
        return this.mediaPrivilege;
    }

    public int getRecPrivilege() {
        return this.recPrivilege;
    }

    public String getRoomAdminPwd() {
        return this.roomAdminPwd;
    }

    public long getRoomBeginTime() {
        return this.roomBeginTime;
    }

    public long getRoomEndTime() {
        return this.roomEndTime;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
        this.presenceBits |= 8;
    }

    public void setScrPrivilege(int scrPrivilege) {
        this.scrPrivilege = scrPrivilege;
        this.presenceBits |= 65536;
    }

    public void setSyncPrivilege(int syncPrivilege) {
        this.syncPrivilege = syncPrivilege;
        this.presenceBits |= 262144;
    }

    public void setTextPrivilege(int textPrivilege) {
        this.textPrivilege = textPrivilege;
        this.presenceBits |= 8192;
    }

    public void setVideoPrivilege(int videoPrivilege) {
        this.videoPrivilege = videoPrivilege;
        this.presenceBits |= 4096;
    }

    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
        this.presenceBits |= 524288;
    }

    public int getScrPrivilege() {
        return this.scrPrivilege;
    }

    /**
     * The two times are longs written with writeLong, unlike the int fields around them, so each
     * takes 8 bytes in the block.
     */
    public void setRoomBeginTime(long roomBeginTime) {
        this.roomBeginTime = roomBeginTime;
        this.presenceBits |= 512;
    }

    public void setRoomEndTime(long roomEndTime) {
        this.roomEndTime = roomEndTime;
        this.presenceBits |= 1024;
    }

    public int getAllowedDefaultAttender() {
        return this.allowedDefaultAttender;
    }

    public void setLoginAuthCode(int loginAuthCode) {
        this.loginAuthCode = loginAuthCode;
        this.presenceBits |= 2048;
    }

    @Override
    public void readFrom(MsgBuffer msgBuffer) {
        // The sender's field count comes first and sets how many case slots the loop below walks,
        // whatever number this class knows.
        byte fieldCount = msgBuffer.readByte();
        long presenceBits = msgBuffer.readLong();
        // p marks the start of the length int, so the byte count measured after the loop includes
        // those 4 bytes.
        int p = msgBuffer.getPosition();
        int packageLen = msgBuffer.readInt();
        // 2097151 is 2^21 - 1, which keeps only the 21 known bits. For example, a received
        // 0x300001 becomes 0x100001: the unknown bit 21 is dropped, while roomId and
        // allowedDefaultAttender stay present. This replaces the old bits outright rather than
        // merging with them.
        this.presenceBits = presenceBits & 2097151L;
        // A sender may announce more than 21 fields. The extra ones are not parsed here, and their
        // bytes are passed over by the final skip using packageLen. A count below 21 stops the
        // loop early, so slots from that count on are not read even when their bit is set. A
        // negative byte runs the loop zero times.
        if (fieldCount > 21) {
            fieldCount = 21;
        }
        for (int i = 0; i < fieldCount; ++i) {
            // The case order must match the write order in writeTo. A field read out of order
            // shifts every later field.
            switch (i) {
                case 0:
                    // A field whose bit is clear consumes no bytes, and its member keeps its
                    // previous value, because readFrom does not call reset first.
                    if ((this.presenceBits & 1L) > 0L) {
                        this.roomId = msgBuffer.readInt();
                    }
                    break;
                case 1:
                    if ((this.presenceBits & 2L) > 0L) {
                        this.bizId = msgBuffer.readInt();
                    }
                    break;
                case 2:
                    if ((this.presenceBits & 4L) > 0L) {
                        // Strings are read with readString(false), the same flag writeTo passes to
                        // writeString, so both sides use one string encoding.
                        this.uRoomName = msgBuffer.readString(false);
                    }
                    break;
                case 3:
                    if ((this.presenceBits & 8L) > 0L) {
                        this.roomType = msgBuffer.readInt();
                    }
                    break;
                case 4:
                    if ((this.presenceBits & 16L) > 0L) {
                        this.roomIsLocked = msgBuffer.readInt();
                    }
                    break;
                case 5:
                    if ((this.presenceBits & 32L) > 0L) {
                        this.roomPwd = msgBuffer.readString(false);
                    }
                    break;
                case 6:
                    if ((this.presenceBits & 64L) > 0L) {
                        this.roomAdminPwd = msgBuffer.readString(false);
                    }
                    break;
                case 7:
                    if ((this.presenceBits & 128L) > 0L) {
                        this.roomMaxAttenders = msgBuffer.readInt();
                    }
                    break;
                case 8:
                    if ((this.presenceBits & 256L) > 0L) {
                        this.roomMaxSpeakers = msgBuffer.readInt();
                    }
                    break;
                case 9:
                    if ((this.presenceBits & 512L) > 0L) {
                        this.roomBeginTime = msgBuffer.readLong();
                    }
                    break;
                case 10:
                    if ((this.presenceBits & 1024L) > 0L) {
                        this.roomEndTime = msgBuffer.readLong();
                    }
                    break;
                case 11:
                    if ((this.presenceBits & 2048L) > 0L) {
                        this.loginAuthCode = msgBuffer.readInt();
                    }
                    break;
                case 12:
                    if ((this.presenceBits & 4096L) > 0L) {
                        this.videoPrivilege = msgBuffer.readInt();
                    }
                    break;
                case 13:
                    if ((this.presenceBits & 8192L) > 0L) {
                        this.textPrivilege = msgBuffer.readInt();
                    }
                    break;
                case 14:
                    if ((this.presenceBits & 16384L) > 0L) {
                        this.recPrivilege = msgBuffer.readInt();
                    }
                    break;
                case 15:
                    if ((this.presenceBits & 32768L) > 0L) {
                        this.wbdPrivilege = msgBuffer.readInt();
                    }
                    break;
                case 16:
                    if ((this.presenceBits & 65536L) > 0L) {
                        this.scrPrivilege = msgBuffer.readInt();
                    }
                    break;
                case 17:
                    if ((this.presenceBits & 131072L) > 0L) {
                        this.mediaPrivilege = msgBuffer.readInt();
                    }
                    break;
                case 18:
                    if ((this.presenceBits & 262144L) > 0L) {
                        this.syncPrivilege = msgBuffer.readInt();
                    }
                    break;
                case 19:
                    if ((this.presenceBits & 524288L) > 0L) {
                        this.videoQuality = msgBuffer.readInt();
                    }
                    break;
                case 20:
                    if ((this.presenceBits & 1048576L) > 0L) {
                        this.allowedDefaultAttender = msgBuffer.readInt();
                    }
                    break;
            }
        }
        // This count starts before the length int, so it includes those 4 bytes, the same way
        // writeTo measures the length.
        int isReadPackageLen = msgBuffer.getPosition() - p;
        // A declared length smaller than what was consumed is only reported by printing a stack
        // trace. Decoding still continues to the skip below.
        if (packageLen < isReadPackageLen) {
            try {
                throw new Exception("RoomAttr unSerialize Error");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        //跳到数据块末尾
        msgBuffer.skip(msgBuffer.getPosition() + (packageLen - isReadPackageLen));
    }

    public void setRoomAdminPwd(String roomAdminPwd) {
        this.roomAdminPwd = roomAdminPwd;
        this.presenceBits |= 64;
    }

    public void setAllowedDefaultAttender(int allowedDefaultAttender) {
        this.allowedDefaultAttender = allowedDefaultAttender;
        this.presenceBits |= 1048576;
    }

    /**
     * Clears every presence bit, so after a reset writeTo writes only the header and a length of
     * 4. Note that roomId starts at -1 and scrPrivilege and mediaPrivilege start at 3, not 0.
     */
    public void reset() {
        this.presenceBits = 0L;
        this.roomId = -1;
        this.bizId = 0;
        // Strings start as empty strings rather than null.
        this.uRoomName = "";
        this.roomType = 0;
        this.roomIsLocked = 0;
        this.roomPwd = "";
        this.roomAdminPwd = "";
        this.roomMaxAttenders = 0;
        this.roomMaxSpeakers = 0;
        this.roomBeginTime = 0L;
        this.roomEndTime = 0L;
        this.loginAuthCode = 0;
        this.videoPrivilege = 0;
        this.textPrivilege = 0;
        this.recPrivilege = 0;
        this.wbdPrivilege = 0;
        this.scrPrivilege = 3;
        this.mediaPrivilege = 3;
        this.syncPrivilege = 0;
        this.videoQuality = 0;
        this.allowedDefaultAttender = 0;
    }

    /**
     * bit is a mask, not an index. For example, isFieldAbsent(3) tests roomId and bizId
     * together and returns true only when both are absent.
     */
    public final boolean isFieldAbsent(long bit) {
        return (this.presenceBits & bit) == 0L;
    }

    @Override
    public final void writeTo(MsgBuffer outbuffer) {
        // The count is always 21, the number of case slots readFrom knows, even when no field is
        // present.
        outbuffer.writeByte((byte) 21);
        // The presence bits are written as they are, with no mask; a reader using readFrom trims
        // them to 21 bits.
        outbuffer.writeLong(presenceBits);
        // p is the offset of the 4-byte length slot written next.
        int p = outbuffer.getPosition();
        outbuffer.writeInt(0);          //长度占位, 写完后回填
        // Fields are written in bit order from 1 up to 1048576, matching the case order in
        // readFrom. An absent field writes nothing, so the block holds only present values.
        if ((this.presenceBits & 1L) > 0L) {
            outbuffer.writeInt(this.roomId);
        }
        if ((this.presenceBits & 2L) > 0L) {
            outbuffer.writeInt(this.bizId);
        }
        if ((this.presenceBits & 4L) > 0L) {
            outbuffer.writeString(this.uRoomName, false);
        }
        if ((this.presenceBits & 8L) > 0L) {
            outbuffer.writeInt(this.roomType);
        }
        if ((this.presenceBits & 16L) > 0L) {
            outbuffer.writeInt(this.roomIsLocked);
        }
        if ((this.presenceBits & 32L) > 0L) {
            outbuffer.writeString(this.roomPwd, false);
        }
        if ((this.presenceBits & 64L) > 0L) {
            outbuffer.writeString(this.roomAdminPwd, false);
        }
        if ((this.presenceBits & 128L) > 0L) {
            outbuffer.writeInt(this.roomMaxAttenders);
        }
        if ((this.presenceBits & 256L) > 0L) {
            outbuffer.writeInt(this.roomMaxSpeakers);
        }
        if ((this.presenceBits & 512L) > 0L) {
            outbuffer.writeLong(this.roomBeginTime);
        }
        if ((this.presenceBits & 1024L) > 0L) {
            outbuffer.writeLong(this.roomEndTime);
        }
        if ((this.presenceBits & 2048L) > 0L) {
            outbuffer.writeInt(this.loginAuthCode);
        }
        if ((this.presenceBits & 4096L) > 0L) {
            outbuffer.writeInt(this.videoPrivilege);
        }
        if ((this.presenceBits & 8192L) > 0L) {
            outbuffer.writeInt(this.textPrivilege);
        }
        if ((this.presenceBits & 16384L) > 0L) {
            outbuffer.writeInt(this.recPrivilege);
        }
        if ((this.presenceBits & 32768L) > 0L) {
            outbuffer.writeInt(this.wbdPrivilege);
        }
        if ((this.presenceBits & 65536L) > 0L) {
            outbuffer.writeInt(this.scrPrivilege);
        }
        if ((this.presenceBits & 131072L) > 0L) {
            outbuffer.writeInt(this.mediaPrivilege);
        }
        if ((this.presenceBits & 262144L) > 0L) {
            outbuffer.writeInt(this.syncPrivilege);
        }
        if ((this.presenceBits & 524288L) > 0L) {
            outbuffer.writeInt(this.videoQuality);
        }
        if ((this.presenceBits & 1048576L) > 0L) {
            outbuffer.writeInt(this.allowedDefaultAttender);
        }
        // Backfills the length, including its own 4 bytes. For example, with only roomId and
        // bizId set, the length is 4 + 4 + 4 = 12.
        int packageLen = outbuffer.getPosition();
        // writeIntAt patches the int straight into the buffer's data at p once every field is
        // written, so the value covers the length slot plus all fields.
        MsgBuffer.writeIntAt(outbuffer.getData(), p, packageLen - p);
    }

    /**
     * Each field pairs with one presence bit, and its value is only encoded or decoded while that
     * bit is set.
     */
    private int roomId;             //房间ID
    private int bizId;              //业务ID
    private String uRoomName;       //房间名称
    private int roomType;           //房型
    private int roomIsLocked;       //是否锁定
    private String roomPwd;         //房间密码
    private String roomAdminPwd;    //管理员密码
    private int roomMaxAttenders;   //最大与会人数
    private int roomMaxSpeakers;    //最大发言人数
    private long roomBeginTime;     //开始时间
    private long roomEndTime;       //结束时间
    private int loginAuthCode;      //登陆验证码
    private int videoPrivilege;     //视频权限
    private int textPrivilege;      //文字权限
    private int recPrivilege;       //录制权限
    private int wbdPrivilege;       //白板权限
    private int scrPrivilege;       //屏幕分享权限
    private int mediaPrivilege;     //播放权限
    private int syncPrivilege;      //同步网页浏览权限
    private int videoQuality;       //分辨率
    private int allowedDefaultAttender; //是否允许非注册用户登陆
    /**
     * Only bits 0 to 20 are ever set by this class: the setters use them, and readFrom masks off
     * everything else.
     */
    private long presenceBits;      //字段存在标志位
}

/*
 * Moves one attendee between an object and a MsgBuffer, sending only the fields whose presence bit
 * is set. Each setter stores its value and sets that field's bit, and the copy constructor goes
 * through those setters, so a copy carries the same bits as its source. writeTo emits a slot count
 * of 15, the mask and a placeholder size int, then the set fields in slot order, then patches the
 * size. readFrom walks the same layout, reads a slot only when its bit is set and its index is
 * below the received count, then hands skip the bytes the size declares beyond those read. Getters
 * ignore the bits and return whatever each field holds.
 */
package com.wh2007.include.model;

import app.device.BufferVisitor;
import app.device.MsgBuffer;

/**
 * Serialisable attendee record. Each field has a bit in presentFlags, from 0x1 userId through
 * 0x4000 devId. Only fields whose bit is set are written or read, always in bit order.
 */
public class Attender extends BufferVisitor {
    /**
     * Replaced wholesale by readFrom with the received mask cut to 15 bits; setters and the
     * add/remove helpers only ever set bits, so reset is the only way to mark a field absent
     * again.
     */
    private long presentFlags;
    private long userId;
    private String nickName;
 
    private long uniqueId;
    private byte type;
    private int srvId;
    private String username;
    private String srcLoc;
    private int srvIp;
    private int vMask;
    /**
     * Bit set edited by setStatus, addStatus and removeStatus, each of which marks bit 0x400.
     */
    private int status;

    private int identity;

    private int loginTime;
    private int srcIp;
    
    private byte devId;
    private int defColor;
    
    
    /**
     * A fresh instance has no bit set, so writeTo on it emits only the header, with a patched size
     * of 4.
     */
    public Attender() {
        super();
        reset();
    }
    
    /**
     * Restores 0 for numbers and empty strings for text. readFrom does not call this, so a reused
     * instance keeps old values in fields the next record omits, though the new mask keeps writeTo
     * from sending them.
     */
    public void reset(){
        presentFlags = 0;
        userId = 0;
        uniqueId = 0;
        username = "";
        nickName = "";
        type = 0;
        srvId = 0;
        srvIp = 0;
        srcIp = 0;
        srcLoc = "";
        vMask = 0;
        status = 0;
        identity = 0;
        defColor = 0;
        loginTime = 0;
        devId = 0;
    }

    /**
     * Only fields present in the source are copied, each through its setter so the matching bit is
     * set too; absent fields stay at reset defaults whatever the source holds in them. A null
     * argument throws NullPointerException at the first isFieldAbsent call.
     */
    public Attender(com.wh2007.include.model.Attender attender) {
        super();
        reset();
        if (!attender.isFieldAbsent(0x1L)) {
            this.setUserId(attender.userId);
        }
        if (!attender.isFieldAbsent(0x2L)) {
            this.setUniqueId(attender.uniqueId);
        }
        if (!attender.isFieldAbsent(0x4L)) {
            this.setUsername(attender.username);
        }
        if (!attender.isFieldAbsent(0x8L)) {
            this.setNickName(attender.nickName);
        }
        if (!attender.isFieldAbsent(0x10L)) {
            this.setType(attender.type);
        }
        if (!attender.isFieldAbsent(0x20L)) {
            this.setSrvId(attender.srvId);
        }
        if (!attender.isFieldAbsent(0x40L)) {
            this.setSrvIp(attender.srvIp);
        }
        if (!attender.isFieldAbsent(0x80L)) {
            this.setSrcIp(attender.srcIp);
        }
        if (!attender.isFieldAbsent(0x100L)) {
            this.setSrcLoc(attender.srcLoc);
        }
        if (!attender.isFieldAbsent(0x200L)) {
            this.setVMask(attender.vMask);
        }
        if (!attender.isFieldAbsent(0x400L)) {
            this.setStatus(attender.status);
        }
        if (!attender.isFieldAbsent(0x800L)) {
            this.setIdentity(attender.identity);
        }
        if (!attender.isFieldAbsent(0x1000L)) {
            this.setDefColor(attender.defColor);
        }
        if (!attender.isFieldAbsent(0x2000L)) {
            this.setLoginTime(attender.loginTime);
        }
        if (!attender.isFieldAbsent(0x4000L)) {
            this.setDevId(attender.devId);
        }
    }

    @Override
    public void readFrom(MsgBuffer f) {
        final byte field_count = f.readByte();
        presentFlags = f.readLong();
        // The position is taken before the size int, so filled below includes those 4 bytes, the
        // same way writeTo measures the size.
        final int pos_of_size = f.getPosition();
        final int msg_size = f.readInt();
        // Drops bits above the 15 known slots, so writeTo never echoes them.
        presentFlags &= 0x7fffL;
        int field_index = 0;
        // field_count is a signed byte: a negative count makes max negative and no slot is read.
        int max = field_count;
        // With count 3 and mask 0x9, userId (slot 0) is read but nickName (slot 3) is not reached,
        // yet its bit stays set, so a later writeTo sends whatever nickName holds.
        if (field_count > 15) {
            max = 15;
        }
        
        // Fields carry no tags, so slots must be visited in index order; a skipped or reordered
        // slot would shift every later read.
        while (field_index < max) {
            switch (field_index++) {
                // Each case reads the width writeTo used: longs for slots 0 and 1, strings for 2,
                // 3 and 8, bytes for 4 and 14, ints for the rest.
                case 0:
                    if ((presentFlags & 0x1L) > 0) {
                        userId = f.readLong();
                    }
                    break;
                case 1:
                    if ((presentFlags & 0x2L) > 0) {
                        uniqueId = f.readLong();
                    }
                    break;
                case 2:
                    if ((presentFlags & 0x4L) > 0) {
                        username = f.readString(false);
                    }
                    break;
                case 3:
                    if ((presentFlags & 0x8L) > 0) {
                        nickName = f.readString(false);
                    }
                    break;
                case 4:
                    if ((presentFlags & 0x10L) > 0) {
                        type = f.readByte();
                    }
                    break;
                case 5:
                    if ((presentFlags & 0x20L) > 0) {
                        srvId = f.readInt();
                    }
                    break;
                case 6:
                    if ((presentFlags & 0x40L) > 0) {
                        srvIp = f.readInt();
                    }
                    break;
                case 7:
                    if ((presentFlags & 0x80L) > 0) {
                        srcIp = f.readInt();
                    }
                    break;
                case 8:
                    if ((presentFlags & 0x100L) > 0) {
                        srcLoc = f.readString(false);
                    }
                    break;
                case 9:
                    if ((presentFlags & 0x200L) > 0) {
                        vMask = f.readInt();
                    }
                    break;
                case 10:
                    if ((presentFlags & 0x400L) > 0) {
                        status = f.readInt();
                    }
                    break;
                case 11:
                    if ((presentFlags & 0x800L) > 0) {
                        identity = f.readInt();
                    }
                    break;
                case 12:
                    if ((presentFlags & 0x1000L) > 0) {
                        defColor = f.readInt();
                    }
                    break;
                case 13:
                    if ((presentFlags & 0x2000L) > 0) {
                        loginTime = f.readInt();
                    }
                    break;
                case 14:
                    if ((presentFlags & 0x4000L) > 0) {
                        devId = f.readByte();
                    }
                    break;
                // Not reached, since max is at most 15 and the indices run 0 to 14.
                default:
                break;
            }
        }

        // With msg_size 20 and only userId read, filled is 4 + 8 = 12 and unknown_size is 8.
        final int filled = f.getPosition() - pos_of_size;
        int unknown_size = msg_size - filled;
        // A declared size smaller than what was read becomes 0 extra bytes; the exception is
        // caught on the spot, so nothing reaches the caller.
        if (unknown_size < 0) {
            try {
                throw new Exception("Attender unSerialize Error");
            } catch (Exception e) {
            }
            unknown_size = 0;
        }
        // 如果指定的字节数不为0，则跳过指定的字节数
        f.skip(unknown_size + f.getPosition());
    }

    /**
     * Tests every bit of pm_field at once: 0x3 gives false if either userId or uniqueId is
     * present.
     */
    public final boolean isFieldAbsent(long pm_field) {
        return (presentFlags & pm_field) == 0;
    }

    /**
     * Writes the record in the layout readFrom reads. The size int is written as 0 and patched
     * after the fields; with only userId set it becomes 12 (4 for the size int plus 8 for the
     * long).
     */
    @Override
    public final void writeTo(MsgBuffer f) {
        // Declares all 15 slots whatever the mask, so readFrom in this class never stops early on
        // its own output.
        f.writeByte((byte) 15);
        f.writeLong(presentFlags);
        int pos_of_size = f.getPosition();
        f.writeInt(0);

        if ((presentFlags & 0x1L) > 0) {
            f.writeLong(userId);
        }
        if ((presentFlags & 0x2L) > 0) {
            f.writeLong(uniqueId);
        }
        if ((presentFlags & 0x4L) > 0) {
            f.writeString(username, false);
        }
        if ((presentFlags & 0x8L) > 0) {
            f.writeString(nickName, false);
        }
        if ((presentFlags & 0x10L) > 0) {
            f.writeByte(type);
        }
        if ((presentFlags & 0x20L) > 0) {
            f.writeInt(srvId);
        }
        if ((presentFlags & 0x40L) > 0) {
            f.writeInt(srvIp);
        }
        if ((presentFlags & 0x80L) > 0) {
            f.writeInt(srcIp);
        }
        if ((presentFlags & 0x100L) > 0) {
            f.writeString(srcLoc, false);
        }
        if ((presentFlags & 0x200L) > 0) {
            f.writeInt(vMask);
        }
        if ((presentFlags & 0x400L) > 0) {
            f.writeInt(status);
        }
        if ((presentFlags & 0x800L) > 0) {
            f.writeInt(identity);
        }
        if ((presentFlags & 0x1000L) > 0) {
            f.writeInt(defColor);
        }
        if ((presentFlags & 0x2000L) > 0) {
            f.writeInt(loginTime);
        }
        if ((presentFlags & 0x4000L) > 0) {
            f.writeByte(devId);
        }
        
        final int cur_pos = f.getPosition();
        MsgBuffer.writeIntAt(f.getData(), pos_of_size, cur_pos - pos_of_size);
    }

    /**
     * Every setter stores and marks present in one step; a single field cannot be unmarked except
     * through reset.
     */
    public void setDevId(byte devId) {
        this.devId = devId;
        presentFlags |= 0x4000L;
    }

    public byte getDevId() {
        return devId;
    }

    public void setDefColor(int defColor) {
        this.defColor = defColor;
        presentFlags |= 0x1000L;
    }

    public int getDefColor() {
        return defColor;
    }
    
    public void setUserId(long userId) {
        this.userId = userId;
        presentFlags |= 0x1L;
    }

    public long getUserId() {
        return userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        presentFlags |= 0x8L;
    }

    public String getNickName() {
        return nickName;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
        presentFlags |= 0x2L;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public void setType(byte type) {
        this.type = type;
        presentFlags |= 0x10L;
    }

    public byte getType() {
        return type;
    }

    public void setSrvId(int srvId) {
        this.srvId = srvId;
        presentFlags |= 0x20L;
    }

    public int getSrvId() {
        return srvId;
    }

    public void setUsername(String username) {
        this.username = username;
        presentFlags |= 0x4L;
    }

    public String getUsername() {
        return username;
    }

    public void setSrcLoc(String srcLoc) {
        this.srcLoc = srcLoc;
        presentFlags |= 0x100L;
    }

    public String getSrcLoc() {
        return srcLoc;
    }

    public void setSrvIp(int srvIp) {
        this.srvIp = srvIp;
        presentFlags |= 0x40L;
    }

    public int getSrvIp() {
        return srvIp;
    }

    public void setVMask(int vMask) {
        this.vMask = vMask;
        presentFlags |= 0x200L;
    }

    public int getVMask() {
        return vMask;
    }

    /**
     * Replaces every status bit, while addStatus and removeStatus change only the given ones.
     */
    public void setStatus(int flags) {
        this.status = flags;
        presentFlags |= 0x400L;
    }

    /**
     * ORs bits into status and marks the field present, even if it was absent before.
     */
    public void addStatus(int flags) {
        status |= flags;
        presentFlags |= 0x400L;
    }

    public int getStatus() {
        return status;
    }

    /**
     * True if any given bit is set in status: status 0x5 gives true for 0x4 or 0x6 and false for
     * 0x2. The presence bit is not consulted.
     */
    public boolean hasStatus(int flags) {
        return (status & flags) > 0;
    }

    /**
     * Clears the given bits but still marks status present, so a result of 0 is still sent as
     * a value.
     */
    public void removeStatus(int flags) {
        status = status & ~flags;
        presentFlags |= 0x400L;
    }

    /**
     * Same rule as removeStatus: identity is marked present after the bits are cleared.
     */
    public void removeIdentity(int bits) {
        identity = identity & ~bits;
        presentFlags |= 0x800L;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
        presentFlags |= 0x800L;
    }

    /**
     * ORs bits in without clearing others: identity 0x1 with 0x4 added becomes 0x5, and bit 0x800
     * is set even if identity was absent.
     */
    public void addIdentity(int identity) {
        this.identity |= identity;
        presentFlags |= 0x800L;
    }

    public int getIdentity() {
        return identity;
    }

    public int getSrcIp() {
        return srcIp;
    }

    public void setSrcIp(int srcIp) {
        this.srcIp = srcIp;
        presentFlags |= 0x80L;
    }

    public int getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(int loginTime) {
        this.loginTime = loginTime;
        presentFlags |= 0x2000L;
    }
}

/*
 * Holds one user's profile as 11 optional fields and converts it to and from a MsgBuffer block.
 * The block has a field-count byte, a presence-bit long, an int length and the present values in
 * index order. Setters turn a field's bit on, reset clears all bits, and readFrom replaces the
 * bits with the received ones masked to 11. Unlike RoomAttr, every reset default is zero or an
 * empty string, and a length mismatch on decode is ignored silently.
 */
package com.wh2007.include.model;

import app.device.BufferVisitor;
import app.device.MsgBuffer;

/**
 * Uses the same presence-bit layout as RoomAttr, with 11 fields where field i uses bit 1 << i.
 * readFrom decodes and writeTo encodes.
 */
public class UserInfo extends BufferVisitor {
    public UserInfo() {
        reset();
    }

    /**
     * Each setter ORs in its bit and none clears one; sex is the second field, bit 2.
     */
    public void setSex(int sex) {
        this.sex = sex;
        this.presenceBits |= 2;
    }

    public void setUserId(int userid) {
        this.userId = userid;
        this.presenceBits |= 1;
    }

    public int getLevel() {
        return this.level;
    }

    public String getEmail() {
        return this.email;
    }

    public int getUserId() {
        return this.userId;
    }

    public String getNickname() {
        return this.nickname;
    }

    public int getVipLevel() {
        return this.vipLevel;
    }

    public void setEmail(String email) {
        this.email = email;
        this.presenceBits |= 8;
    }

    public int getSex() {
        return this.sex;
    }

    public void setSignature(String signature) {
        this.signature = signature;
        this.presenceBits |= 32;
    }

    /**
     * Clears every bit, so writeTo after a reset writes only the header and a length of 4. userId
     * starts at 0 here, unlike roomId in RoomAttr.
     */
    public void reset() {
        this.presenceBits = 0L;
        this.userId = 0;
        this.sex = 0;
        this.nickname = "";
        this.email = "";
        this.level = 0;
        this.signature = "";
        this.vipLevel = 0;
        this.lastLoginTime = 0L;
        this.registerTime = 0L;
        this.phone = "";
        this.balance = 0L;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        this.presenceBits |= 4;
    }

    @Override
    public void readFrom(MsgBuffer msgBuffer) {
        // The received count decides how many slots are walked. A count above 11 is capped, and
        // the bytes of fields this class does not know are passed over by the final skip.
        byte fieldCount = msgBuffer.readByte();
        long presenceBits = msgBuffer.readLong();
        int p = msgBuffer.getPosition();
        int packageLen = msgBuffer.readInt();
        // 2047 is 2^11 - 1, so only bits 0 to 10 survive. For example, received bits 0x801 become
        // 0x1, leaving just userId present.
        this.presenceBits = presenceBits & 2047L;
        if (fieldCount > 11) {
            fieldCount = 11;
        }
        for (int i = 0; i < fieldCount; ++i) {
            switch (i) {
                case 0:
                    // A clear bit consumes no bytes and leaves the member at its earlier value,
                    // since readFrom does not reset first.
                    if ((this.presenceBits & 1L) > 0L) {
                        this.userId = msgBuffer.readInt();
                    }
                    break;
                case 1:
                    if ((this.presenceBits & 2L) > 0L) {
                        this.sex = msgBuffer.readInt();
                    }
                    break;
                case 2:
                    if ((this.presenceBits & 4L) > 0L) {
                        this.nickname = msgBuffer.readString(false);
                    }
                    break;
                case 3:
                    if ((this.presenceBits & 8L) > 0L) {
                        this.email = msgBuffer.readString(false);
                    }
                    break;
                case 4:
                    if ((this.presenceBits & 16L) > 0L) {
                        this.level = msgBuffer.readInt();
                    }
                    break;
                case 5:
                    if ((this.presenceBits & 32L) > 0L) {
                        this.signature = msgBuffer.readString(false);
                    }
                    break;
                case 6:
                    if ((this.presenceBits & 64L) > 0L) {
                        this.vipLevel = msgBuffer.readInt();
                    }
                    break;
                case 7:
                    if ((this.presenceBits & 128L) > 0L) {
                        // lastLoginTime, registerTime and balance are longs and take 8 bytes each.
                        // Reading one as an int would shift every later field.
                        this.lastLoginTime = msgBuffer.readLong();
                    }
                    break;
                case 8:
                    if ((this.presenceBits & 256L) > 0L) {
                        this.registerTime = msgBuffer.readLong();
                    }
                    break;
                case 9:
                    if ((this.presenceBits & 512L) > 0L) {
                        this.phone = msgBuffer.readString(false);
                    }
                    break;
                case 10:
                    if ((this.presenceBits & 1024L) > 0L) {
                        this.balance = msgBuffer.readLong();
                    }
                    break;
            }
        }
        // This count includes the 4-byte length int, matching how writeTo backfills the length.
        int isReadPackageLen = msgBuffer.getPosition() - p;
        // A declared length that is too short is swallowed with no output, and decoding goes on to
        // the skip.
        if (packageLen < isReadPackageLen) {
            try {
                throw new Exception("UserInfo unSerialize Error");
            } catch (Exception ex) {
                //忽略
            }
        }
        //跳到数据块末尾
        msgBuffer.skip((packageLen - isReadPackageLen) + msgBuffer.getPosition());
    }

    /**
     * bit is a mask, so passing several bits returns true only when all of them are absent. For
     * example, isFieldAbsent(6) is false if either sex or nickname is set.
     */
    public final boolean isFieldAbsent(long bit) {
        return (this.presenceBits & bit) == 0L;
    }

    /**
     * The case order in readFrom must follow this write order, or every later field shifts.
     */
    @Override
    public final void writeTo(MsgBuffer outbuffer) {
        // The count is always 11, whatever bits are set.
        outbuffer.writeByte((byte) 11);
        outbuffer.writeLong(this.presenceBits);
        // p is where the 4-byte length slot starts, so the backfilled length counts that slot too.
        int p = outbuffer.getPosition();
        outbuffer.writeInt(0);                  //长度占位, 写完后回填
        if ((this.presenceBits & 1L) > 0L) {
            outbuffer.writeInt(this.userId);
        }
        if ((this.presenceBits & 2L) > 0L) {
            outbuffer.writeInt(this.sex);
        }
        if ((this.presenceBits & 4L) > 0L) {
            outbuffer.writeString(this.nickname, false);
        }
        if ((this.presenceBits & 8L) > 0L) {
            outbuffer.writeString(this.email, false);
        }
        if ((this.presenceBits & 16L) > 0L) {
            outbuffer.writeInt(this.level);
        }
        if ((this.presenceBits & 32L) > 0L) {
            outbuffer.writeString(this.signature, false);
        }
        if ((this.presenceBits & 64L) > 0L) {
            outbuffer.writeInt(this.vipLevel);
        }
        if ((this.presenceBits & 128L) > 0L) {
            outbuffer.writeLong(this.lastLoginTime);
        }
        if ((this.presenceBits & 256L) > 0L) {
            outbuffer.writeLong(this.registerTime);
        }
        if ((this.presenceBits & 512L) > 0L) {
            outbuffer.writeString(this.phone, false);
        }
        if ((this.presenceBits & 1024L) > 0L) {
            outbuffer.writeLong(this.balance);
        }
        // For example, with userId and vipLevel set, the length is 4 + 4 + 4 = 12; adding
        // lastLoginTime makes it 20.
        int packageLen = outbuffer.getPosition();
        MsgBuffer.writeIntAt(outbuffer.getData(), p, packageLen - p);
    }

    private int userId;                     //用户id
    private int sex;                        //性别
    private String nickname;                //昵称
    private String email;                   //邮箱
    private int level;                      //等级
    private String signature;               //个性签名
    private int vipLevel;                   //vip等级
    private long lastLoginTime;             //上一次登录时间
    private long registerTime;              //注册时间
    private String phone;                   //电话
    private long balance;                   //余额
    /**
     * Only bits 0 to 10 are used, one per field, in declaration order.
     */
    private long presenceBits;              //字段存在标志位
}

package com.wh2007.include.model;

import app.device.BufferVisitor;
import app.device.MsgBuffer;

/**
 * Each field has a presence bit in presenceBits, where the field at index i uses bit 1 << i, from
 * roomType at 1 to version at 1048576. Despite the names, writeTo decodes this object from a
 * MsgBuffer and readFrom encodes it into one.
 */
public class RoomAttr extends BufferVisitor {
    public RoomAttr() {
        reset();
    }

    /**
     * Copies only the fields that are present in from and leaves the rest of this object
     * untouched. The setters also set the bits, so this object ends up holding the union of both
     * presence sets. Returns this so calls can be chained.
     */
    public RoomAttr mergeFrom(RoomAttr from) {
        if (!from.isFieldAbsent(1)) {
            setRoomType(from.getRoomType());
        }

        if (!from.isFieldAbsent(2)) {
            setCapacity(from.getCapacity());
        }

        if (!from.isFieldAbsent(4)) {
            setPassword(from.getPassword());
        }

        if (!from.isFieldAbsent(8)) {
            setStatus(from.getStatus());
        }

        if (!from.isFieldAbsent(16)) {
            setRank(from.getRank());
        }

        if (!from.isFieldAbsent(32)) {
            setName(from.getName());
        }

        if (!from.isFieldAbsent(64)) {
            setDescription(from.getDescription());
        }

        if (!from.isFieldAbsent(128)) {
            setMinLevel(from.getMinLevel());
        }

        if (!from.isFieldAbsent(256)) {
            setMaxLevel(from.getMaxLevel());
        }

        if (!from.isFieldAbsent(512)) {
            setCreateTime(from.getCreateTime());
        }

        if (!from.isFieldAbsent(1024)) {
            setUpdateTime(from.getUpdateTime());
        }

        if (!from.isFieldAbsent(2048)) {
            setCount(from.getCount());
        }

        if (!from.isFieldAbsent(4096)) {
            setVisitors(from.getVisitors());
        }

        if (!from.isFieldAbsent(8192)) {
            setVipLevel(from.getVipLevel());
        }

        if (!from.isFieldAbsent(16384)) {
            setSeats(from.getSeats());
        }

        if (!from.isFieldAbsent(32768)) {
            setMode(from.getMode());
        }

        if (!from.isFieldAbsent(65536)) {
            setState(from.getState());
        }

        if (!from.isFieldAbsent(131072)) {
            setLimit(from.getLimit());
        }

        if (!from.isFieldAbsent(262144)) {
            setLockLevel(from.getLockLevel());
        }

        if (!from.isFieldAbsent(524288)) {
            setExtra(from.getExtra());
        }

        if (!from.isFieldAbsent(1048576)) {
            setVersion(from.getVersion());
        }

        return this;
    }

    /**
     * Every setter ORs in its own bit and never clears any. Setting a value equal to its default
     * still marks the field present, so it is encoded. Only reset clears the bits.
     */
    public void setCapacity(int capacity) {
        this.capacity = capacity;
        this.presenceBits |= 2;
    }

    public int getCapacity() {
        return this.capacity;
    }

    public int getCount() {
        return this.count;
    }

    public void setSeats(int seats) {
        this.seats = seats;
        this.presenceBits |= 16384;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
        this.presenceBits |= 1;
    }

    public void setRank(int rank) {
        this.rank = rank;
        this.presenceBits |= 16;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
        this.presenceBits |= 128;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
        this.presenceBits |= 256;
    }

    public int getRoomType() {
        return this.roomType;
    }

    public int getRank() {
        return this.rank;
    }

    public int getMinLevel() {
        return this.minLevel;
    }

    public int getMaxLevel() {
        return this.maxLevel;
    }

    public String getName() {
        return this.name;
    }

    public int getStatus() {
        return this.status;
    }

    public void setMode(int mode) {
        this.mode = mode;
        this.presenceBits |= 32768;
    }

    public int getLockLevel() {
        return this.lockLevel;
    }

    public int getVipLevel() {
        return this.vipLevel;
    }

    public String getPassword() {
        return this.password;
    }

    public int getVisitors() {
        return this.visitors;
    }

    public int getExtra() {
        return this.extra;
    }

    public int getMode() {
        return this.mode;
    }

    public void setName(String name) {
        this.name = name;
        this.presenceBits |= 32;
    }

    public void setPassword(String password) {
        this.password = password;
        this.presenceBits |= 4;
    }

    public void setLimit(int limit) {
        this.limit = limit;
        this.presenceBits |= 131072;
    }

    public int getLimit() {
        return this.limit;
    }

    public int getSeats() {
        return this.seats;
    }

    public String getDescription() {
        return this.description;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setStatus(int status) {
        this.status = status;
        this.presenceBits |= 8;
    }

    public void setState(int state) {
        this.state = state;
        this.presenceBits |= 65536;
    }

    public void setLockLevel(int lockLevel) {
        this.lockLevel = lockLevel;
        this.presenceBits |= 262144;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        this.presenceBits |= 8192;
    }

    public void setVisitors(int visitors) {
        this.visitors = visitors;
        this.presenceBits |= 4096;
    }

    public void setExtra(int extra) {
        this.extra = extra;
        this.presenceBits |= 524288;
    }

    public int getState() {
        return this.state;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
        this.presenceBits |= 512;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        this.presenceBits |= 1024;
    }

    public int getVersion() {
        return this.version;
    }

    public void setCount(int count) {
        this.count = count;
        this.presenceBits |= 2048;
    }

    /**
     * The block layout is a one-byte field count, then an eight-byte presence mask, then a
     * four-byte length, then the present fields in index order. Fields whose bits are clear keep
     * their current values, because nothing is reset here first.
     */
    @Override
    public void writeTo(MsgBuffer msgBuffer) {
        byte fieldCount = msgBuffer.readByte();
        long presenceBits = msgBuffer.readLong();
        int p = msgBuffer.getPosition();
        int packageLen = msgBuffer.readInt();
        // 2097151 is 2^21 - 1, so it keeps exactly the 21 bits this class knows and drops any
        // higher bits sent by the other side.
        this.presenceBits = presenceBits & 2097151L;
        // Any fields past index 20 are not read in the loop. The length-based skip at the end
        // jumps over them instead.
        if (fieldCount > 21) {
            fieldCount = 21;
        }
        // fieldCount is a signed byte, so a wire value of 128-255 reads as negative and no field
        // is read. If fieldCount is below 21, bits for the later indices can stay set while their
        // values are never read.
        for (int i = 0; i < fieldCount; ++i) {
            // The case order must match the write order in readFrom. A field read out of order
            // shifts every later field.
            switch (i) {
                case 0:
                    if ((this.presenceBits & 1L) > 0L) {
                        this.roomType = msgBuffer.readInt();
                    }
                    break;
                case 1:
                    if ((this.presenceBits & 2L) > 0L) {
                        this.capacity = msgBuffer.readInt();
                    }
                    break;
                case 2:
                    if ((this.presenceBits & 4L) > 0L) {
                        this.password = msgBuffer.readString(false);
                    }
                    break;
                case 3:
                    if ((this.presenceBits & 8L) > 0L) {
                        this.status = msgBuffer.readInt();
                    }
                    break;
                case 4:
                    if ((this.presenceBits & 16L) > 0L) {
                        this.rank = msgBuffer.readInt();
                    }
                    break;
                case 5:
                    if ((this.presenceBits & 32L) > 0L) {
                        this.name = msgBuffer.readString(false);
                    }
                    break;
                case 6:
                    if ((this.presenceBits & 64L) > 0L) {
                        this.description = msgBuffer.readString(false);
                    }
                    break;
                case 7:
                    if ((this.presenceBits & 128L) > 0L) {
                        this.minLevel = msgBuffer.readInt();
                    }
                    break;
                case 8:
                    if ((this.presenceBits & 256L) > 0L) {
                        this.maxLevel = msgBuffer.readInt();
                    }
                    break;
                case 9:
                    if ((this.presenceBits & 512L) > 0L) {
                        this.createTime = msgBuffer.readLong();
                    }
                    break;
                case 10:
                    if ((this.presenceBits & 1024L) > 0L) {
                        this.updateTime = msgBuffer.readLong();
                    }
                    break;
                case 11:
                    if ((this.presenceBits & 2048L) > 0L) {
                        this.count = msgBuffer.readInt();
                    }
                    break;
                case 12:
                    if ((this.presenceBits & 4096L) > 0L) {
                        this.visitors = msgBuffer.readInt();
                    }
                    break;
                case 13:
                    if ((this.presenceBits & 8192L) > 0L) {
                        this.vipLevel = msgBuffer.readInt();
                    }
                    break;
                case 14:
                    if ((this.presenceBits & 16384L) > 0L) {
                        this.seats = msgBuffer.readInt();
                    }
                    break;
                case 15:
                    if ((this.presenceBits & 32768L) > 0L) {
                        this.mode = msgBuffer.readInt();
                    }
                    break;
                case 16:
                    if ((this.presenceBits & 65536L) > 0L) {
                        this.state = msgBuffer.readInt();
                    }
                    break;
                case 17:
                    if ((this.presenceBits & 131072L) > 0L) {
                        this.limit = msgBuffer.readInt();
                    }
                    break;
                case 18:
                    if ((this.presenceBits & 262144L) > 0L) {
                        this.lockLevel = msgBuffer.readInt();
                    }
                    break;
                case 19:
                    if ((this.presenceBits & 524288L) > 0L) {
                        this.extra = msgBuffer.readInt();
                    }
                    break;
                case 20:
                    if ((this.presenceBits & 1048576L) > 0L) {
                        this.version = msgBuffer.readInt();
                    }
                    break;
            }
        }
        // This count starts before the length int, so it includes those 4 bytes, the same way
        // readFrom measures the length.
        int isReadPackageLen = msgBuffer.getPosition() - p;
        // A length that is too short is only reported through printStackTrace. Nothing is thrown
        // to the caller, and the skip below still runs.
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

    public void setDescription(String description) {
        this.description = description;
        this.presenceBits |= 64;
    }

    public void setVersion(int version) {
        this.version = version;
        this.presenceBits |= 1048576;
    }

    /**
     * Clears every presence bit, so after a reset readFrom writes only the header and a length of
     * 4. Note that roomType starts at -1 and state and limit start at 3, not 0.
     */
    public void reset() {
        this.presenceBits = 0L;
        this.roomType = -1;
        this.capacity = 0;
        this.password = "";
        this.status = 0;
        this.rank = 0;
        this.name = "";
        this.description = "";
        this.minLevel = 0;
        this.maxLevel = 0;
        this.createTime = 0L;
        this.updateTime = 0L;
        this.count = 0;
        this.visitors = 0;
        this.vipLevel = 0;
        this.seats = 0;
        this.mode = 0;
        this.state = 3;
        this.limit = 3;
        this.lockLevel = 0;
        this.extra = 0;
        this.version = 0;
    }

    /**
     * bit is a mask, not an index. For example, isFieldAbsent(3) tests roomType and capacity
     * together and returns true only when both are absent.
     */
    public final boolean isFieldAbsent(long bit) {
        return (this.presenceBits & bit) == 0L;
    }

    @Override
    public final void readFrom(MsgBuffer outbuffer) {
        // The count is always 21, even when few bits are set. A reader uses it to know how many
        // indices to walk.
        outbuffer.writeByte((byte) 21);
        // presenceBits is written unmasked, but the setters only ever set bits below 2^21.
        outbuffer.writeLong(presenceBits);
        int p = outbuffer.getPosition();
        // p is the position of this placeholder, and the length written back counts from here.
        outbuffer.writeInt(0);          //长度占位, 写完后回填
        if ((this.presenceBits & 1L) > 0L) {
            outbuffer.writeInt(this.roomType);
        }
        if ((this.presenceBits & 2L) > 0L) {
            outbuffer.writeInt(this.capacity);
        }
        if ((this.presenceBits & 4L) > 0L) {
            outbuffer.writeString(this.password, false);
        }
        if ((this.presenceBits & 8L) > 0L) {
            outbuffer.writeInt(this.status);
        }
        if ((this.presenceBits & 16L) > 0L) {
            outbuffer.writeInt(this.rank);
        }
        if ((this.presenceBits & 32L) > 0L) {
            outbuffer.writeString(this.name, false);
        }
        if ((this.presenceBits & 64L) > 0L) {
            outbuffer.writeString(this.description, false);
        }
        if ((this.presenceBits & 128L) > 0L) {
            outbuffer.writeInt(this.minLevel);
        }
        if ((this.presenceBits & 256L) > 0L) {
            outbuffer.writeInt(this.maxLevel);
        }
        if ((this.presenceBits & 512L) > 0L) {
            outbuffer.writeLong(this.createTime);
        }
        if ((this.presenceBits & 1024L) > 0L) {
            outbuffer.writeLong(this.updateTime);
        }
        if ((this.presenceBits & 2048L) > 0L) {
            outbuffer.writeInt(this.count);
        }
        if ((this.presenceBits & 4096L) > 0L) {
            outbuffer.writeInt(this.visitors);
        }
        if ((this.presenceBits & 8192L) > 0L) {
            outbuffer.writeInt(this.vipLevel);
        }
        if ((this.presenceBits & 16384L) > 0L) {
            outbuffer.writeInt(this.seats);
        }
        if ((this.presenceBits & 32768L) > 0L) {
            outbuffer.writeInt(this.mode);
        }
        if ((this.presenceBits & 65536L) > 0L) {
            outbuffer.writeInt(this.state);
        }
        if ((this.presenceBits & 131072L) > 0L) {
            outbuffer.writeInt(this.limit);
        }
        if ((this.presenceBits & 262144L) > 0L) {
            outbuffer.writeInt(this.lockLevel);
        }
        if ((this.presenceBits & 524288L) > 0L) {
            outbuffer.writeInt(this.extra);
        }
        if ((this.presenceBits & 1048576L) > 0L) {
            outbuffer.writeInt(this.version);
        }
        // Backfills the length, including its own 4 bytes. For example, with only roomType and
        // capacity set, the length is 4 + 4 + 4 = 12.
        int packageLen = outbuffer.getPosition();
        MsgBuffer.writeIntAt(outbuffer.getData(), p, packageLen - p);
    }

    private int roomType;           //房型
    private int capacity;
    private String password;        //密码
    private int status;             //状态
    private int rank;               //级别
    private String name;            //房间名称
    private String description;     //房间描述
    private int minLevel;           //最小等级限制
    private int maxLevel;           //最大等级限制
    private long createTime;        //创建时间
    private long updateTime;        //更新时间
    private int count;
    private int visitors;           //游客数
    private int vipLevel;           //vip等级限制
    private int seats;              //座位数
    private int mode;               //模式
    private int state;
    private int limit;
    private int lockLevel;          //封禁等级
    private int extra;              //扩展
    private int version;            //版本
    private long presenceBits;      //字段存在标志位
}

package com.wh2007.include.model;

import app.device.BufferVisitor;
import app.device.MsgBuffer;

/**
 * Serialisable attendee record. Each field has a bit in presentFlags, from 0x1 userId through
 * 0x4000 kind. Only fields whose bit is set are written or read, always in bit order.
 */
public class Attender extends BufferVisitor {
    /**
     * Bits 0 to 14 mark which fields hold a value. Setters set a bit and reset() clears them all;
     * no method clears a single bit.
     */
    private long presentFlags;
    private long userId;
    private String remark;
 
    private long groupId;
    private byte level;
    private int width;
    private String nickname;
    private String label;
    private int height;
    private int count;
    private int stateFlags;

    private int options;

    private int timeout;
    private int offsetX;
    
    private byte kind;
    private int priority;
    
    
    public Attender() {
        super();
        reset();
    }
    
    /**
     * Clears every value and every presence bit, so nothing is serialised until a setter or a read
     * sets a bit again.
     */
    public void reset(){
        presentFlags = 0;
        userId = 0;
        groupId = 0;
        nickname = "";
        remark = "";
        level = 0;
        width = 0;
        height = 0;
        offsetX = 0;
        label = "";
        count = 0;
        stateFlags = 0;
        options = 0;
        priority = 0;
        timeout = 0;
        kind = 0;
    }

    /**
     * Copies only the fields marked present in the source, through the setters, so the copy gets
     * the same presence bits. A field that is absent in the source keeps its reset value.
     */
    public Attender(com.wh2007.include.model.Attender attender) {
        super();
        reset();
        if (!attender.isFieldAbsent(0x1L)) {
            this.setUserId(attender.userId);
        }
        if (!attender.isFieldAbsent(0x2L)) {
            this.setGroupId(attender.groupId);
        }
        if (!attender.isFieldAbsent(0x4L)) {
            this.setNickname(attender.nickname);
        }
        if (!attender.isFieldAbsent(0x8L)) {
            this.setRemark(attender.remark);
        }
        if (!attender.isFieldAbsent(0x10L)) {
            this.setLevel(attender.level);
        }
        if (!attender.isFieldAbsent(0x20L)) {
            this.setWidth(attender.width);
        }
        if (!attender.isFieldAbsent(0x40L)) {
            this.setHeight(attender.height);
        }
        if (!attender.isFieldAbsent(0x80L)) {
            this.setOffsetX(attender.offsetX);
        }
        if (!attender.isFieldAbsent(0x100L)) {
            this.setLabel(attender.label);
        }
        if (!attender.isFieldAbsent(0x200L)) {
            this.setCount(attender.count);
        }
        if (!attender.isFieldAbsent(0x400L)) {
            this.setStateFlags(attender.stateFlags);
        }
        if (!attender.isFieldAbsent(0x800L)) {
            this.setOptions(attender.options);
        }
        if (!attender.isFieldAbsent(0x1000L)) {
            this.setPriority(attender.priority);
        }
        if (!attender.isFieldAbsent(0x2000L)) {
            this.setTimeout(attender.timeout);
        }
        if (!attender.isFieldAbsent(0x4000L)) {
            this.setKind(attender.kind);
        }
    }

    /**
     * Reads one record: a field-count byte, the presence bits, a size int, then the present fields
     * in slot order. The size counts from the start of the size int to the end of the record, and
     * includes the int's own 4 bytes.
     */
    @Override
    public void writeTo(MsgBuffer f) {
        final byte field_count = f.readByte();
        presentFlags = f.readLong();
        final int pos_of_size = f.getPosition();
        final int msg_size = f.readInt();
        // Bits above 0x4000 belong to no field here, so they are dropped and never written back.
        presentFlags &= 0x7fffL;
        int field_index = 0;
        // At most 15 slots are read. A sender with more fields has its extra ones skipped through
        // the size below. A count of 0, or a byte above 127 (negative as a signed byte), reads no
        // field.
        int max = field_count;
        if (field_count > 15) {
            max = 15;
        }
        
        // A field is read only if its slot is within the count and its bit is set. Otherwise it
        // keeps its current value, because this method does not call reset().
        while (field_index < max) {
            switch (field_index++) {
                case 0:
                    if ((presentFlags & 0x1L) > 0) {
                        userId = f.readLong();
                    }
                    break;
                case 1:
                    if ((presentFlags & 0x2L) > 0) {
                        groupId = f.readLong();
                    }
                    break;
                case 2:
                    if ((presentFlags & 0x4L) > 0) {
                        nickname = f.readString(false);
                    }
                    break;
                case 3:
                    if ((presentFlags & 0x8L) > 0) {
                        remark = f.readString(false);
                    }
                    break;
                case 4:
                    if ((presentFlags & 0x10L) > 0) {
                        level = f.readByte();
                    }
                    break;
                case 5:
                    if ((presentFlags & 0x20L) > 0) {
                        width = f.readInt();
                    }
                    break;
                case 6:
                    if ((presentFlags & 0x40L) > 0) {
                        height = f.readInt();
                    }
                    break;
                case 7:
                    if ((presentFlags & 0x80L) > 0) {
                        offsetX = f.readInt();
                    }
                    break;
                case 8:
                    if ((presentFlags & 0x100L) > 0) {
                        label = f.readString(false);
                    }
                    break;
                case 9:
                    if ((presentFlags & 0x200L) > 0) {
                        count = f.readInt();
                    }
                    break;
                case 10:
                    if ((presentFlags & 0x400L) > 0) {
                        stateFlags = f.readInt();
                    }
                    break;
                case 11:
                    if ((presentFlags & 0x800L) > 0) {
                        options = f.readInt();
                    }
                    break;
                case 12:
                    if ((presentFlags & 0x1000L) > 0) {
                        priority = f.readInt();
                    }
                    break;
                case 13:
                    if ((presentFlags & 0x2000L) > 0) {
                        timeout = f.readInt();
                    }
                    break;
                case 14:
                    if ((presentFlags & 0x4000L) > 0) {
                        kind = f.readByte();
                    }
                    break;
                default:
                break;
            }
        }

        // Bytes consumed since the size int, including the int itself.
        final int filled = f.getPosition() - pos_of_size;
        int unknown_size = msg_size - filled;
        // More was consumed than the size declares. The exception is caught right here, so the
        // caller sees no error and nothing extra is skipped.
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
     * True when the field's bit is clear; pass one of the single-bit masks used above.
     */
    public final boolean isFieldAbsent(long pm_field) {
        return (presentFlags & pm_field) == 0;
    }

    /**
     * Writes the record in the layout writeTo reads. The size int is written as 0 and patched
     * after the fields; with only userId set it becomes 12 (4 for the size int plus 8 for the
     * long).
     */
    @Override
    public final void readFrom(MsgBuffer f) {
        // Always declares 15 slots, one for each field this class knows.
        f.writeByte((byte) 15);
        f.writeLong(presentFlags);
        int pos_of_size = f.getPosition();
        f.writeInt(0);

        if ((presentFlags & 0x1L) > 0) {
            f.writeLong(userId);
        }
        if ((presentFlags & 0x2L) > 0) {
            f.writeLong(groupId);
        }
        if ((presentFlags & 0x4L) > 0) {
            f.writeString(nickname, false);
        }
        if ((presentFlags & 0x8L) > 0) {
            f.writeString(remark, false);
        }
        if ((presentFlags & 0x10L) > 0) {
            f.writeByte(level);
        }
        if ((presentFlags & 0x20L) > 0) {
            f.writeInt(width);
        }
        if ((presentFlags & 0x40L) > 0) {
            f.writeInt(height);
        }
        if ((presentFlags & 0x80L) > 0) {
            f.writeInt(offsetX);
        }
        if ((presentFlags & 0x100L) > 0) {
            f.writeString(label, false);
        }
        if ((presentFlags & 0x200L) > 0) {
            f.writeInt(count);
        }
        if ((presentFlags & 0x400L) > 0) {
            f.writeInt(stateFlags);
        }
        if ((presentFlags & 0x800L) > 0) {
            f.writeInt(options);
        }
        if ((presentFlags & 0x1000L) > 0) {
            f.writeInt(priority);
        }
        if ((presentFlags & 0x2000L) > 0) {
            f.writeInt(timeout);
        }
        if ((presentFlags & 0x4000L) > 0) {
            f.writeByte(kind);
        }
        
        final int cur_pos = f.getPosition();
        MsgBuffer.writeIntAt(f.getData(), pos_of_size, cur_pos - pos_of_size);
    }

    public void setKind(byte kind) {
        this.kind = kind;
        presentFlags |= 0x4000L;
    }

    public byte getKind() {
        return kind;
    }

    public void setPriority(int priority) {
        this.priority = priority;
        presentFlags |= 0x1000L;
    }

    public int getPriority() {
        return priority;
    }
    
    public void setUserId(long userId) {
        this.userId = userId;
        presentFlags |= 0x1L;
    }

    public long getUserId() {
        return userId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
        presentFlags |= 0x8L;
    }

    public String getRemark() {
        return remark;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
        presentFlags |= 0x2L;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setLevel(byte level) {
        this.level = level;
        presentFlags |= 0x10L;
    }

    public byte getLevel() {
        return level;
    }

    public void setWidth(int width) {
        this.width = width;
        presentFlags |= 0x20L;
    }

    public int getWidth() {
        return width;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        presentFlags |= 0x4L;
    }

    public String getNickname() {
        return nickname;
    }

    public void setLabel(String label) {
        this.label = label;
        presentFlags |= 0x100L;
    }

    public String getLabel() {
        return label;
    }

    public void setHeight(int height) {
        this.height = height;
        presentFlags |= 0x40L;
    }

    public int getHeight() {
        return height;
    }

    public void setCount(int count) {
        this.count = count;
        presentFlags |= 0x200L;
    }

    public int getCount() {
        return count;
    }

    public void setStateFlags(int flags) {
        this.stateFlags = flags;
        presentFlags |= 0x400L;
    }

    /**
     * ORs bits into stateFlags and marks the field present, even if it was absent before.
     */
    public void addStateFlags(int flags) {
        stateFlags |= flags;
        presentFlags |= 0x400L;
    }

    public int getStateFlags() {
        return stateFlags;
    }

    public boolean hasStateFlags(int flags) {
        return (stateFlags & flags) > 0;
    }

    /**
     * Clears the given bits but still marks stateFlags present, so a result of 0 is still sent as
     * a value.
     */
    public void removeStateFlags(int flags) {
        stateFlags = stateFlags & ~flags;
        presentFlags |= 0x400L;
    }

    /**
     * Same rule as removeStateFlags: options is marked present after the bits are cleared.
     */
    public void removeOptions(int options2) {
        options = options & ~options2;
        presentFlags |= 0x800L;
    }

    public void setOptions(int options) {
        this.options = options;
        presentFlags |= 0x800L;
    }

    public void addOptions(int options) {
        this.options |= options;
        presentFlags |= 0x800L;
    }

    public int getOptions() {
        return options;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        presentFlags |= 0x80L;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
        presentFlags |= 0x2000L;
    }
}

/*
 * Carries one command record of eight optional slots through a MsgBuffer. readFrom takes the
 * count, the mask cut to 8 bits and the size, reads each set slot below the count, then hands skip
 * any extra declared bytes; writeTo replays the mask and fields and patches the size. Only retries
 * and text have getters, so the other values are read and re-sent but not exposed.
 */
package com.wh2007.include.model;

import app.device.BufferVisitor;
import app.device.MsgBuffer;

/**
 * Command record with eight optional fields, from bit 0x1 major through 0x80 timestamp, in the
 * same layout as the other records here. No setter touches presentFlags, so writeTo writes back
 * only what readFrom read.
 */
public class SysCmdInfo extends BufferVisitor{
    private long presentFlags;
    private int major;
    private int minor;
    private int retries;
    private int delay;
    private int priority;
    private int flags;
    private String text;
    private long timestamp;// 时间戳

    public SysCmdInfo() {
        super();
        reset();
    }

    /**
     * 重置
     */
    public void reset() {
        presentFlags = 0;
        major = 0;
        minor = 0;
        retries = 0;
        delay = 0;
        priority = 0;
        flags = 0;
        text = "";
        // Unlike the other defaults this is the clock time, so a fresh instance carries its
        // creation time until readFrom supplies slot 7; it is still sent only when bit 0x80 is
        // set.
        timestamp = System.currentTimeMillis();
    }

    /**
     * 写入报文内容
     */
    @Override
    public void writeTo(MsgBuffer f){
        f.writeByte((byte) 8);
        f.writeLong(presentFlags); 
        // The size counts its own 4 bytes: major alone gives 4 + 4 = 8.
        int pos_of_size = f.getPosition();
        f.writeInt(0);

        // Every slot is an int except text (a string) and timestamp (a long), written in slot
        // order.
        if ((presentFlags & 0x1L) > 0) {
            f.writeInt(major);
        }
        if ((presentFlags & 0x2L) > 0) {
            f.writeInt(minor);
        }
        if ((presentFlags & 0x4L) > 0) {
            f.writeInt(retries);
        }
        if ((presentFlags & 0x8L) > 0) {
            f.writeInt(delay);
        }
        if ((presentFlags & 0x10L) > 0) {
            f.writeInt(priority);
        }
        if ((presentFlags & 0x20L) > 0) {
            f.writeInt(flags);
        }
        if ((presentFlags & 0x40L) > 0) {
            f.writeString(text,false);
        }
        if ((presentFlags & 0x80L) > 0) {
            f.writeLong(timestamp);
        }
        int cur_pos = f.getPosition();
        f.writeIntAt(f.getData(), pos_of_size, cur_pos - pos_of_size);
    }

    /**
     * 读取报文内容
     */
    @Override
    public void readFrom(MsgBuffer f){
        // A negative count reads nothing; counts above 8 are clamped.
        final byte field_count = f.readByte();
        presentFlags = f.readLong();
        final int pos_of_size = f.getPosition();
        final int msg_size = f.readInt();
        presentFlags &= 0xffL;
        int field_index = 0;
        int max = field_count;
        // With count 6 and mask 0x41, major is read but text in slot 6 is not, though its bit
        // stays set.
        if(field_count > 8)
            max = 8;
        while (field_index < max) {
            switch (field_index++) {
            case 0:
                if ((presentFlags & 0x1L) > 0) {
                    major = f.readInt();
                }
                break;
            case 1:
                if ((presentFlags & 0x2L) > 0) {
                    minor = f.readInt();
                }
                break;
            case 2:
                if ((presentFlags & 0x4L) > 0) {
                    retries = f.readInt();
                }
                break;
            case 3:
                if ((presentFlags & 0x8L) > 0) {
                    delay = f.readInt();
                }
                break;
            case 4:
                if ((presentFlags & 0x10L) > 0) {
                    priority = f.readInt();
                }
                break;
            case 5:
                if ((presentFlags & 0x20L) > 0) {
                    flags = f.readInt();
                }
                break;
            case 6:
                if ((presentFlags & 0x40L) > 0) {
                    text = f.readString(false);
                }
                break;
            case 7:
                if ((presentFlags & 0x80L) > 0) {
                    timestamp = f.readLong();
                }
                break;
            // Not reached, since max never exceeds 8.
            default:
                break;
            }
        }

        // With msg_size 12 and only major read, filled is 8 and unknown_size is 4.
        int filled = f.getPosition() - pos_of_size;
        int unknown_size = msg_size - filled;
        // A size below what was read becomes 0, and the caught exception never reaches the caller.
        if (unknown_size < 0) {
            try {
                throw new Exception("CSysCmdInfo unSerialize Error");
            } catch (Exception e) {
            }
            unknown_size = 0;
        }
        // 如果指定的字节数不为0，则跳过指定的字节数
        f.skip(unknown_size + f.getPosition());
    }

    public int getRetries() {
        return retries;
    }

    public String getText() {
        return text;
    }
    
}

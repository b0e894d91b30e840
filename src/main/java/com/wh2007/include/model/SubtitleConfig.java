/*
 * Reads and writes one subtitle style record in the counted, masked, size-prefixed layout shared
 * by the other model records. readFrom fills only slots whose bit is set and whose index is below
 * the received count, then hands skip the bytes the size declares beyond those read. writeTo sends
 * back that mask with the fields in slot order and patches the size in afterwards. Values can be
 * inspected through getters but change only by reading another record.
 */
package com.wh2007.include.model;

import app.device.BufferVisitor;
import app.device.MsgBuffer;

/**
 * Subtitle style record with ten optional fields, from bit 0x1 id through 0x200 fontFillColor.
 * There are no setters, so presentFlags changes only in readFrom.
 */
public class SubtitleConfig extends BufferVisitor {
    private long presentFlags;
    private long id;
    private int roomId;
    private String subTitles;
    private boolean visible;
    private boolean slide;
    private boolean topDisplay;
    private String fontName;
    private int fontSize;
    private int fontSlideColor;
    private int fontFillColor;
    
    public SubtitleConfig(){
        super();
        reset();
    }

    /**
     * These defaults stand for any field a record leaves absent, but only on a fresh instance.
     * readFrom does not reset, so a reused instance keeps the earlier values.
     */
    public void reset() {
        presentFlags = 0;
        id = 0;
        roomId = 0;
        subTitles = "";
        // visible, slide and topDisplay default to true, not false.
        visible = true;
        slide = true;
        topDisplay = true;
        fontName = "";
        fontSize = 66;
        // By default fontSlideColor has its low 24 bits set and fontFillColor its low 8 bits.
        fontSlideColor = 0x00FFFFFF;
        fontFillColor = 0x000000FF;
    }
    
    /**
     * 业务方法
     * @return 返回字幕填充色
     */
    public int getFontFillColor() {
        return fontFillColor;
    }

    /**
     * Getters ignore presentFlags, so an absent field returns its default or a value left by an
     * earlier readFrom.
     */
    public String getFontName() {
        return fontName;
    }


    public int getFontSize() {
        return fontSize;
    }

    public int getFontSlideColor() {
        return fontSlideColor;
    }

    public long getId() {
        return id;
    }
    
    public int getRoomId() {
        return roomId;
    }

    public String getSubTitles() {
        return subTitles;
    }



    public boolean isSlide() {
        return slide;
    }

    public boolean isTopDisplay() {
        return topDisplay;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void readFrom(MsgBuffer f) {
        // A signed byte: a negative count makes max negative so no slot is read, and counts above
        // 10 are clamped.
        final byte field_count = f.readByte();
        presentFlags = f.readLong();
        // Taken before the size int so that filled includes its 4 bytes, as writeTo measures.
        final int pos_of_size = f.getPosition();
        final int msg_size = f.readInt();
        // Drops bits above the ten known slots, so writeTo never sends them.
        presentFlags &= 0x3ffL;
        int field_index = 0;
        int max = field_count;
        // With count 4 and mask 0x201, id is read but fontFillColor (slot 9) is not reached; its
        // bit stays set, so writeTo later sends whatever fontFillColor holds.
        if (field_count > 10)
            max = 10;
        // Slots are positional, so the order here must match writeTo; slots 3 to 5 use readBool
        // and the strings use readString(false).
        while (field_index < max) {
            switch (field_index++) {
                case 0: {
                    if ((presentFlags & 0x1L) > 0)
                        id = f.readLong();
                    break;
                }
                case 1: {
                    if ((presentFlags & 0x2L) > 0)
                        roomId = f.readInt();
                    break;
                }
                case 2: {
                    if ((presentFlags & 0x4L) > 0)
                        subTitles = f.readString(false);
                    break;
                }
                case 3: {
                    if ((presentFlags & 0x8L) > 0)
                        visible = f.readBool();
                    break;
                }
                case 4: {
                    if ((presentFlags & 0x10L) > 0)
                        slide = f.readBool();
                    break;
                }
                case 5: {
                    if ((presentFlags & 0x20L) > 0)
                        topDisplay = f.readBool();
                    break;
                }
                case 6: {
                    if ((presentFlags & 0x40L) > 0)
                        fontName = f.readString(false);
                    break;
                }
                case 7: {
                    if ((presentFlags & 0x80L) > 0)
                        fontSize = f.readInt();
                    break;
                }
                case 8: {
                    if ((presentFlags & 0x100L) > 0)
                        fontSlideColor = f.readInt();
                    break;
                }
                case 9: {
                    if ((presentFlags & 0x200L) > 0)
                        fontFillColor = f.readInt();
                    break;
                }
            }
        }
        // With msg_size 16 and only id read, filled is 4 + 8 = 12 and unknown_size is 4.
        final int filled = f.getPosition() - pos_of_size;
        int unknown_size = msg_size - filled;
        // A size smaller than what was read becomes 0; the exception is caught right away and
        // never reaches the caller.
        if (unknown_size < 0) {
            try {
                throw new Exception("ConfSubTitles unSerialize Error");

            } catch (Exception e) {
            }
            unknown_size = 0;
        }
        // 如果指定的字节数不为0，则跳过指定的字节数
        f.skip(unknown_size + f.getPosition());
    }

    @Override
    public void writeTo(MsgBuffer f) {
        // Declares 10 slots, matching the clamp in readFrom.
        f.writeByte((byte) 10);
        // Echoes the masked bits from readFrom; on a fresh instance the mask is 0, so only the
        // header and a size of 4 go out.
        f.writeLong(presentFlags);
        int pos_of_size = f.getPosition();
        // Placeholder, overwritten by writeIntAt once the field bytes are known.
        f.writeInt(0);

        // Order must mirror readFrom's slots, since fields carry no tags.
        if ((presentFlags & 0x1L) > 0)
            f.writeLong(id);
        if ((presentFlags & 0x2L) > 0)
            f.writeInt(roomId);
        if ((presentFlags & 0x4L) > 0)
            f.writeString(subTitles, false);
        if ((presentFlags & 0x8L) > 0)
            f.writeBool(visible);
        if ((presentFlags & 0x10L) > 0)
            f.writeBool(slide);
        if ((presentFlags & 0x20L) > 0)
            f.writeBool(topDisplay);
        if ((presentFlags & 0x40L) > 0)
            f.writeString(fontName, false);
        if ((presentFlags & 0x80L) > 0)
            f.writeInt(fontSize);
        if ((presentFlags & 0x100L) > 0)
            f.writeInt(fontSlideColor);
        if ((presentFlags & 0x200L) > 0)
            f.writeInt(fontFillColor);

        // The size runs from the start of the size int; id alone gives 4 + 8 = 12.
        int cur_pos = f.getPosition();
        f.writeIntAt(f.getData(), pos_of_size, cur_pos - pos_of_size);
    }
}

package com.wh2007.include.model;

import app.device.BufferVisitor;
import app.device.MsgBuffer;

/**
 * Subtitle style record with ten optional fields, from bit 0x1 langId through 0x200 alpha. There
 * are no setters, so presentFlags changes only in writeTo.
 */
public class SubtitleConfig extends BufferVisitor {
    private long presentFlags;
    private long langId;
    private int styleId;
    private String fontName;
    private boolean visible;
    private boolean bold;
    private boolean italic;
    private String text;
    private int fontSize;
    private int color;
    private int alpha;
    
    public SubtitleConfig(){
        super();
        reset();
    }

    /**
     * These defaults stand for any field a record leaves absent, but only on a fresh instance.
     * writeTo does not reset, so a reused instance keeps the earlier values.
     */
    public void reset() {
        presentFlags = 0;
        langId = 0;
        styleId = 0;
        fontName = "";
        // visible, bold and italic default to true, not false.
        visible = true;
        bold = true;
        italic = true;
        text = "";
        fontSize = 66;
        // By default color has its low 24 bits set and alpha its low 8 bits.
        color = 0x00FFFFFF;
        alpha = 0x000000FF;
    }
    
    /**
     * 业务方法
     * @return 返回Alpha
     */
    public int getAlpha() {
        return alpha;
    }

    public String getText() {
        return text;
    }


    public int getFontSize() {
        return fontSize;
    }

    public int getColor() {
        return color;
    }

    public long getLangId() {
        return langId;
    }
    
    public int getStyleId() {
        return styleId;
    }

    public String getFontName() {
        return fontName;
    }



    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void writeTo(MsgBuffer f) {
        final byte field_count = f.readByte();
        presentFlags = f.readLong();
        final int pos_of_size = f.getPosition();
        final int msg_size = f.readInt();
        // 0x3ff keeps bits 0 to 9, one for each of the ten fields.
        presentFlags &= 0x3ffL;
        int field_index = 0;
        // Clamped to 10 slots, so the switch never sees an index above 9 and needs no default.
        int max = field_count;
        if (field_count > 10)
            max = 10;
        while (field_index < max) {
            switch (field_index++) {
                case 0: {
                    if ((presentFlags & 0x1L) > 0)
                        langId = f.readLong();
                    break;
                }
                case 1: {
                    if ((presentFlags & 0x2L) > 0)
                        styleId = f.readInt();
                    break;
                }
                case 2: {
                    if ((presentFlags & 0x4L) > 0)
                        fontName = f.readString(false);
                    break;
                }
                case 3: {
                    if ((presentFlags & 0x8L) > 0)
                        visible = f.readBool();
                    break;
                }
                case 4: {
                    if ((presentFlags & 0x10L) > 0)
                        bold = f.readBool();
                    break;
                }
                case 5: {
                    if ((presentFlags & 0x20L) > 0)
                        italic = f.readBool();
                    break;
                }
                case 6: {
                    if ((presentFlags & 0x40L) > 0)
                        text = f.readString(false);
                    break;
                }
                case 7: {
                    if ((presentFlags & 0x80L) > 0)
                        fontSize = f.readInt();
                    break;
                }
                case 8: {
                    if ((presentFlags & 0x100L) > 0)
                        color = f.readInt();
                    break;
                }
                case 9: {
                    if ((presentFlags & 0x200L) > 0)
                        alpha = f.readInt();
                    break;
                }
            }
        }
        final int filled = f.getPosition() - pos_of_size;
        int unknown_size = msg_size - filled;
        // An overrun is caught here and not passed on; the skip falls back to zero.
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
    public void readFrom(MsgBuffer f) {
        // Declares 10 slots, matching the clamp in writeTo.
        f.writeByte((byte) 10);
        f.writeLong(presentFlags);
        int pos_of_size = f.getPosition();
        f.writeInt(0);

        if ((presentFlags & 0x1L) > 0)
            f.writeLong(langId);
        if ((presentFlags & 0x2L) > 0)
            f.writeInt(styleId);
        if ((presentFlags & 0x4L) > 0)
            f.writeString(fontName, false);
        if ((presentFlags & 0x8L) > 0)
            f.writeBool(visible);
        if ((presentFlags & 0x10L) > 0)
            f.writeBool(bold);
        if ((presentFlags & 0x20L) > 0)
            f.writeBool(italic);
        if ((presentFlags & 0x40L) > 0)
            f.writeString(text, false);
        if ((presentFlags & 0x80L) > 0)
            f.writeInt(fontSize);
        if ((presentFlags & 0x100L) > 0)
            f.writeInt(color);
        if ((presentFlags & 0x200L) > 0)
            f.writeInt(alpha);

        // The size runs from the start of the size int; langId alone gives 4 + 8 = 12.
        int cur_pos = f.getPosition();
        f.writeIntAt(f.getData(), pos_of_size, cur_pos - pos_of_size);
    }
}

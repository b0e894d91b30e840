/*
 * Converts annotation strokes to and from the binary layout exchanged with peers. Each message
 * starts with a long user id and six ints: move id, drawing tool, an unused slot, stroke width,
 * color and a second color slot. Tool-specific geometry follows. decodeMark reads that header into
 * a remote MarkStroke with a fresh MarkPaint, then reads a line for tool 0 or a point list for
 * tool 2, multiplying coordinates and width by ratio. encodeMark writes the same layout, mapping
 * local coordinates through a CoordinateScale; segmentsCross is a geometry test used by MarkView's
 * eraser.
 */
package com.wh2007.welvotia.mark;

import app.device.MsgBuffer;
import app.device.TimeUtil;

import android.graphics.Paint;

public class MarkCodec {
    // Checks whether segment a-b crosses segment c-d.
    static boolean segmentsCross(MarkPoint a, MarkPoint b, MarkPoint c, MarkPoint d) {
        // Passes only when the bounding boxes overlap on both axes and neither segment has both
        // ends of the other strictly on one side, judged by the sign of cross products; a zero
        // product, as at a touching end, still counts. Example: a(0,0) b(2,2) against c(0,2)
        // d(2,0) gives side values 4 and -4 in both tests, products -16, so true.
        return Math.min(a.getX(), b.getX()) <= Math.max(c.getX(), d.getX()) &&
                Math.min(c.getY(), d.getY()) <= Math.max(a.getY(), b.getY()) &&
                Math.min(c.getX(), d.getX()) <= Math.max(a.getX(), b.getX()) &&
                Math.min(a.getY(), b.getY()) <= Math.max(c.getY(), d.getY()) &&
                !((((c.getY() - a.getY()) * (b.getX() - a.getX())) - ((c.getX() - a.getX()) * (b.getY() - a.getY()))) *
                (((d.getY() - a.getY()) * (b.getX() - a.getX())) - ((d.getX() - a.getX()) * (b.getY() - a.getY()))) > 0.0f) &&
                !((((a.getY() - c.getY()) * (d.getX() - c.getX())) - ((a.getX() - c.getX()) * (d.getY() - c.getY()))) *
                (((b.getY() - c.getY()) * (d.getX() - c.getX())) - ((b.getX() - c.getX()) * (d.getY() - c.getY()))) > 0.0f);
    }

    // Swaps the red and blue bytes and sets full alpha.
    private static int toOpaqueColor(int color) {
        // Example: 0x112233 becomes 0xFF332211; the middle byte keeps its place.
        return (color & 0xff) << 16 | -16777216 | ((color & 0xff00) >> 8) << 8 | ((color & 0xff0000) >> 16);
    }

    // Swaps the red and blue bytes and drops the alpha.
    private static int toRgbColor(int color) {
        // Example: 0xFF112233 becomes 0x00332211.
        return ((color & 0xff) << 16 | ((color & 0xff00) >> 8) << 8) | ((color & 0xff0000) >> 16);
    }

    /**
     * Returns null for any tool other than 0 or 2, even though the header check admits 1 and 3.
     */
    public static MarkStroke decodeMark(MsgBuffer buffer, float ratio) {
        MarkStroke move = decodeStrokeHeader(buffer, ratio);
        if (move == null) {
            return null;
        }
        switch (move.getDrawingTool()) {
            case 0:
                readLine(move, buffer, ratio);
                break;
            case 2:
                readPoints(move, buffer, ratio);
                break;
            default:
                return null;
        }
        return move;
    }

    private static MarkStroke decodeStrokeHeader(MsgBuffer buffer, float ratio) {
        long peerId = buffer.readLong();
        int moveId = buffer.readInt();
        int drawingTool = buffer.readInt();
        buffer.readInt();
        int strokeWidth = buffer.readInt();
        int rgbColor = buffer.readInt();
        buffer.readInt();
        // Checked only after all seven fields are read, so a rejected message still leaves the
        // buffer past its header.
        if (drawingTool < 0 || drawingTool > 3) {
            return null;
        }
        MarkStroke move = MarkStroke.newRemoteInstance(moveId);
        move.setUserID(peerId);
        // Mode 0 makes onDraw paint the stroke by its tool rather than as an erase path.
        move.setDrawingMode(0);
        move.setDrawingTool(drawingTool);
        move.setPaint(createPaint(rgbColor, drawingTool, strokeWidth, ratio));
        return move;
    }

    private static void readLine(MarkStroke move, MsgBuffer buffer, float ratio) {
        // Reads start x, start y, end x, end y, the order writeLine uses.
        move.setStartXY(((float) buffer.readInt()) * ratio, ((float) buffer.readInt()) * ratio);
        move.setEndXY(((float) buffer.readInt()) * ratio, ((float) buffer.readInt()) * ratio);
    }

    private static MarkView.MarkPaint createPaint(int rgbColor, int drawingTool, int strokeWidth, float ratio) {
        MarkView.MarkPaint paint = new MarkView.MarkPaint();
        paint.setColor(toOpaqueColor(rgbColor));
        paint.setStyle(Paint.Style.STROKE);
        // Tool 3 differs only in the lower alpha and the light flag; both branches scale the width
        // by ratio and keep the unscaled width as secWidth.
        if (drawingTool == 3) {
            paint.setStrokeWidth(((float) strokeWidth) * ratio);
            paint.setAlpha(100);
            paint.setLight(true);
            paint.setSecWidth(strokeWidth);
        } else {
            paint.setStrokeWidth(((float) strokeWidth) * ratio);
            paint.setAlpha(255);
            paint.setLight(false);
            paint.setSecWidth(strokeWidth);
        }
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(true);
        paint.setAntiAlias(true);
        return paint;
    }

    private static void readPoints(MarkStroke move, MsgBuffer buffer, float ratio) {
        // The count includes the end point: the loop reads count minus one ints, then one more is
        // always the end. Example: count 3 reads two points, the first valid one becoming the
        // start and the next added, then the end. A count of 0 or 1 still reads one int as the
        // end.
        int total = buffer.readVarint();
        boolean hasStart = false;
        while (total > 1) {
            int packed = buffer.readInt();
            short x = TimeUtil.unpackX(packed);
            short y = TimeUtil.unpackY(packed);
            // Points with a negative coordinate are skipped; the end point below is taken without
            // this check.
            if (x >= 0 && y >= 0) {
                if (!hasStart) {
                    move.setStartXY(((float) x) * ratio, ((float) y) * ratio);
                    hasStart = true;
                } else {
                    move.addPoint(1, ((float) x) * ratio, ((float) y) * ratio);
                }
            }
            total--;
        }
        int packed = buffer.readInt();
        move.setEndXY(((float) TimeUtil.unpackX(packed)) * ratio, ((float) TimeUtil.unpackY(packed)) * ratio);
    }

    public static MsgBuffer encodeMark(long userId, MarkStroke move, CoordinateScale coodScale) {
        // Returns null when coodScale is null, the tool is outside 0 to 3 or the stroke has no
        // paint; tools 1 and 3 get the header only.
        MsgBuffer msg = null;
        if (coodScale != null) {
            int drawingTool = move.getDrawingTool();
            if (drawingTool >= 0 && drawingTool <= 3) {
                android.graphics.Paint paint = move.getPaint();
                if (paint != null) {
                    // Four bytes per point plus 48, then 128 more: with 10 points the buffer is
                    // 216 bytes, against a 32-byte header.
                    int msgSize = (move.getListPointSize() * 4) + 48;
                    int msgSize2 = msgSize + 128;
                    byte[] buf = new byte[msgSize2];
                    msg = new MsgBuffer(buf, msgSize2, false);
                    msg.writeLong(userId);
                    msg.writeInt(move.getMoveID());
                    msg.writeInt(drawingTool);
                    // Unused slot that decodeStrokeHeader reads and discards, as it does the
                    // second color below.
                    msg.writeInt(0);
                    msg.writeInt((int) paint.getStrokeWidth());
                    // toRgbColor undoes the byte swap that toOpaqueColor applies on decode and
                    // drops alpha.
                    msg.writeInt(toRgbColor(paint.getColor()));
                    msg.writeInt(toRgbColor(paint.getColor()));
                    switch (drawingTool) {
                        case 0:
                            writeLine(msg, move, coodScale);
                            break;
                        case 2:
                            writePoints(msg, move, coodScale);
                            break;
                    }
                }
            }
        }
        return msg;
    }

    private static void writePoints(MsgBuffer msg, MarkStroke move, CoordinateScale coodScale) {
        // Writes every point including the last, which readPoints takes as the end point; each
        // pair is mapped to one int.
        msg.writeVarint(move.getListPointSize());
        for (MarkPoint pt : move.getListPoint()) {
            msg.writeInt(coodScale.getCombineConvertXY(pt.getX(), pt.getY()));
        }
    }

    private static void writeLine(MsgBuffer msg, MarkStroke move, CoordinateScale coodScale) {
        msg.writeInt(coodScale.convertX(move.getStartX()));
        msg.writeInt(coodScale.convertY(move.getStartY()));
        msg.writeInt(coodScale.convertX(move.getEndX()));
        msg.writeInt(coodScale.convertY(move.getEndY()));
    }
}

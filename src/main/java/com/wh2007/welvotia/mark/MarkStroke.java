package com.wh2007.welvotia.mark;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * One mark: its tool, mode, paint, start and end, and for freehand tools its path and points. A
 * local stroke gets the next move id; a remote one keeps the id it was sent with.
 */
public class MarkStroke implements Serializable {
    private static int nextMoveId = 0;

    private int moveId;
    private long userId;
    private int drawingMode;
    private int drawingTool;
    private MarkView.MarkPaint paint;
    private MarkView.StrokePath drawingPath;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private LinkedList<MarkPoint> listPoint = new LinkedList<>();

    private MarkStroke(int moveId) {
        this.moveId = moveId;
    }

    public static synchronized MarkStroke newInstance() {
        return new MarkStroke(++nextMoveId);
    }

    public static MarkStroke newRemoteInstance(int moveId) {
        return new MarkStroke(moveId);
    }

    public MarkStroke setPaint(MarkView.MarkPaint paint) {
        this.paint = paint;
        return this;
    }

    public MarkStroke setStartXY(float x, float y) {
        this.startX = x;
        this.startY = y;
        return this;
    }

    public MarkStroke setEndXY(float x, float y) {
        this.endX = x;
        this.endY = y;
        return this;
    }

    public MarkStroke setDrawingMode(int drawingMode) {
        this.drawingMode = drawingMode;
        return this;
    }

    public MarkStroke setDrawingTool(int drawingTool) {
        this.drawingTool = drawingTool;
        return this;
    }

    public void setUserID(long userId) {
        this.userId = userId;
    }

    public void setDrawingPathList(MarkView.StrokePath path) {
        this.drawingPath = path;
    }

    public void addPoint(int flag, float x, float y) {
        this.listPoint.add(new MarkPoint(flag, x, y));
    }

    public int getDrawingMode() {
        return this.drawingMode;
    }

    public int getDrawingTool() {
        return this.drawingTool;
    }

    /**
     * A received freehand stroke comes as points only; its path runs from the start through them
     * to the end.
     */
    public MarkView.StrokePath getDrawingPath() {
        if (this.drawingPath == null && !this.listPoint.isEmpty()) {
            this.drawingPath = new MarkView.StrokePath();
            this.drawingPath.moveTo(this.startX, this.startY);
            for (MarkPoint point : this.listPoint) {
                this.drawingPath.lineTo(point.getX(), point.getY());
            }
            this.drawingPath.lineTo(this.endX, this.endY);
        }
        return this.drawingPath;
    }

    public MarkView.MarkPaint getPaint() {
        return this.paint;
    }

    public float getStartX() {
        return this.startX;
    }

    public float getStartY() {
        return this.startY;
    }

    public float getEndX() {
        return this.endX;
    }

    public float getEndY() {
        return this.endY;
    }

    public LinkedList<MarkPoint> getListPoint() {
        return this.listPoint;
    }

    public int getListPointSize() {
        return this.listPoint.size();
    }

    public int getMoveID() {
        return this.moveId;
    }
}

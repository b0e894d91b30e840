/*
 * Touch-driven annotation overlay that keeps a list of MarkStroke objects and repaints all of them
 * on every draw. While drawSwitch is on, onTouch turns single-pointer events into strokes: in
 * modes 0 and 1 a down adds a stroke, moves extend it and an up finishes it and reports it through
 * DrawListener. Mode 1 strokes are paths cleared with a CLEAR xfermode at draw time; mode 2
 * collects a finger path and deletes whole strokes it crosses. Strokes and pen settings survive
 * recreation through a saved Bundle, relying on the serializable MarkPaint and StrokePath.
 */
package com.wh2007.welvotia.mark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MarkView extends FrameLayout implements View.OnTouchListener {
    public int getDrawColor() {
        return this.drawColor;
    }

    public int getDrawLightWidth() {
        return this.drawLightWidth;
    }

    public boolean getDrawSwitch() {
        return this.drawSwitch;
    }

    public int getDrawWidth() {
        return this.drawWidth;
    }

    public int getDrawingMode() {
        return this.drawingMode;
    }

    public int getDrawingTool() {
        return this.drawingTool;
    }

    /**
     * Returns the live list, so a caller's changes reach the next onDraw.
     */
    public List<MarkStroke> getListDrawMove() {
        return this.strokes;
    }

    public Style getPaintStyle() {
        return this.paintStyle;
    }

    /**
     * Offscreen bitmap that every stroke is painted into; replaced when the view size changes.
     */
    private Bitmap drawBitmap;
    /**
     * When false, onTouch ignores events and returns false.
     */
    private boolean drawSwitch;
    /**
     * Mode 2 eraser path, created by clearPoints and capped at 100 points by recordPoint.
     */
    private List<MarkPoint> pathPoints;
    private MarkPaint backgroundPaint;
    private Canvas drawCanvas;
    private int drawColor;
    /**
     * Area around the latest touch passed to invalidate; kept from earlier events when no stroke
     * exists.
     */
    private Rect dirtyRect;
    private int drawLightAlpha;
    private int drawLightWidth;
    private int drawWidth;
    private int drawingMode;
    private int drawingTool;
    private RectF ovalBounds;
    private Style paintStyle;
    private Rect clipRect;
    /**
     * Appended to strokes at the next finger up, which then triggers a full redraw.
     */
    private List<MarkStroke> pendingStrokes;
    /**
     * Paint order: later strokes cover earlier ones, and an erase path clears only what was drawn
     * before it.
     */
    private List<MarkStroke> strokes;
    private PorterDuffXfermode lightXfermode;
    private PorterDuffXfermode eraseXfermode;
    private DrawListener drawListener;
    /**
     * 0 after a down, 2 once a move arrives, -1 after an up that ended a move or after a
     * multi-pointer event.
     */
    private int touchState;

    public MarkView(Context context) {
        super(context);
        this.strokes = new ArrayList<>();
        this.pendingStrokes = new ArrayList<>();
        this.clipRect = new Rect();
        this.ovalBounds = new RectF();
        this.backgroundPaint = new MarkPaint();
        this.backgroundPaint.setColor(Color.TRANSPARENT);
        this.lightXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        this.eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        this.paintStyle = Style.STROKE;
        this.drawColor = Color.RED;
        this.drawWidth = 5;
        this.drawLightWidth = 20;
        this.drawLightAlpha = 100;
        setWillNotDraw(false);
        setOnTouchListener(this);
    }

    private void clearPoints() {
        // Must run before recordPoint, which assumes pathPoints exists.
        if (this.pathPoints == null) {
            this.pathPoints = new LinkedList<>();
        }
        this.pathPoints.clear();
    }

    private MarkPaint getNewPaintParams() {
        MarkPaint temp = new MarkPaint();
        // Mode 1 also forces the view's own tool to 2, so erase strokes are always recorded as
        // paths.
        if (this.drawingMode == 1) {
            if (this.drawingTool != 2) {
                this.drawingTool = 2;
            }
            temp.setColor(Color.TRANSPARENT);
        } else {
            temp.setColor(this.drawColor);
        }
        if (this.drawingTool == 3) {
            temp.setStrokeWidth((float) this.drawLightWidth);
            temp.setAlpha(this.drawLightAlpha);
            temp.setXfermode(this.lightXfermode);
            temp.setSecWidth(this.drawWidth);
        } else {
            temp.setStrokeWidth((float) this.drawWidth);
            temp.setAlpha(255);
            temp.setXfermode(null);
            temp.setSecWidth(this.drawLightWidth);
        }
        temp.setStyle(this.paintStyle);
        temp.setStrokeCap(Cap.ROUND);
        temp.setAntiAlias(true);
        temp.setDither(true);
        return temp;
    }

    /**
     * Unlike getNewPaintParams, this never changes the tool, ignores the erase mode and marks tool
     * 3 with the light flag instead of an xfermode.
     */
    public MarkPaint getCurrentPaintParams() {
        MarkPaint temp = new MarkPaint();
        temp.setColor(this.drawColor);
        temp.setStyle(this.paintStyle);
        if (this.drawingTool == 3) {
            temp.setStrokeWidth((float) this.drawLightWidth);
            temp.setAlpha(this.drawLightAlpha);
            temp.setLight(true);
            temp.setSecWidth(this.drawWidth);
        } else {
            temp.setStrokeWidth((float) this.drawWidth);
            temp.setAlpha(255);
            temp.setLight(false);
            temp.setSecWidth(this.drawLightWidth);
        }
        temp.setStrokeCap(Cap.ROUND);
        temp.setDither(true);
        temp.setAntiAlias(true);
        return temp;
    }

    protected void onDraw(Canvas canvas) {
        boolean creatBp = true;
        // A bitmap is made on first draw or a size change, and only then is the canvas rebuilt
        // around it.
        if (this.drawBitmap == null || getWidth() != this.drawBitmap.getWidth() || getHeight() != this.drawBitmap.getHeight()) {
            Bitmap tmpBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
            this.drawBitmap = tmpBitmap.copy(Config.ARGB_8888, true);
            tmpBitmap.recycle();
        } else {
            creatBp = false;
        }
        if (this.drawCanvas == null || creatBp) {
            this.drawCanvas = new Canvas(this.drawBitmap);
        }
        // Clearing and repainting the whole history each frame lets removed strokes and erase
        // paths take effect on the next draw.
        this.drawBitmap.eraseColor(Color.TRANSPARENT);
        this.drawCanvas.drawRect(0.0f, 0.0f, (float) this.drawBitmap.getWidth(), (float) this.drawBitmap.getHeight(), this.backgroundPaint);
        if (this.strokes == null) {
            this.strokes = new ArrayList<>();
        }
        for (int i = 0; i < this.strokes.size(); i++) {
            MarkStroke move = this.strokes.get(i);
            if (move != null) {
                // Modes 0 and 2 go on to the tool switch below.
                int mode = move.getDrawingMode();
                if (mode != 0) {
                    // Erase strokes only draw their path; unknown modes are skipped
                    switch (mode) {
                        case 1:
                            if (move.getDrawingPath() != null) {
                                // The CLEAR mode is set only for this draw and removed afterwards,
                                // leaving the stroke's paint without an xfermode.
                                move.getPaint().setXfermode(this.eraseXfermode);
                                this.drawCanvas.drawPath(move.getDrawingPath(), move.getPaint());
                                move.getPaint().setXfermode(null);
                            }
                            continue;
                        case 2:
                            break;
                        default:
                            continue;
                    }
                }
                // Tools: 0 line, 1 rectangle, 2 and 3 path, 4 arrow, 5 oval; other values draw
                // nothing.
                switch (move.getDrawingTool()) {
                    case 0:
                        this.drawCanvas.drawLine(move.getStartX(), move.getStartY(), move.getEndX(), move.getEndY(), move.getPaint());
                        break;
                    case 1:
                        this.drawCanvas.drawRect(move.getStartX(), move.getStartY(), move.getEndX(), move.getEndY(), move.getPaint());
                        break;
                    case 2:
                    case 3:
                        if (move.getDrawingPath() != null) {
                            this.drawCanvas.drawPath(move.getDrawingPath(), move.getPaint());
                            break;
                        }
                        break;
                    case 4:
                        this.drawCanvas.drawLine(move.getStartX(), move.getStartY(), move.getEndX(), move.getEndY(), move.getPaint());
                        // theta is the line's angle minus 90 degrees, kept in 0 to 360, so after
                        // rotation local +y runs along the line. Example: (0,0) to (10,0) gives
                        // -90, then 270, and the head's tip lands width pixels past the end point.
                        float theta = (float) Math.toDegrees(Math.atan2((double) (move.getEndY() - move.getStartY()), (double) (move.getEndX() - move.getStartX()))) - 90.0f;
                        if (theta < 0.0f) {
                            theta += 360.0f;
                        }
                        // With stroke width 5 the head's half-base is 13 and its length 35.
                        float len = move.getPaint().getStrokeWidth() + 8.0f;
                        float width = move.getPaint().getStrokeWidth() + 30.0f;
                        this.drawCanvas.save();
                        this.drawCanvas.translate(move.getEndX(), move.getEndY());
                        this.drawCanvas.rotate(theta);
                        // Outline runs from the end point to (len,0), to the tip (0,width), to
                        // (-len,0) and back.
                        this.drawCanvas.drawLine(0.0f, 0.0f, len, 0.0f, move.getPaint());
                        this.drawCanvas.drawLine(len, 0.0f, 0.0f, width, move.getPaint());
                        this.drawCanvas.drawLine(0.0f, width, -len, 0.0f, move.getPaint());
                        this.drawCanvas.drawLine(-len, 0.0f, 0.0f, 0.0f, move.getPaint());
                        this.drawCanvas.restore();
                        break;
                    case 5:
                        // The end point is the oval's center and the start point a corner of its
                        // bounds. Example: start (0,0), end (10,5) gives bounds 0,0 to 20,10.
                        this.ovalBounds.set(move.getEndX() - Math.abs(move.getEndX() - move.getStartX()), move.getEndY() - Math.abs(move.getEndY() - move.getStartY()), move.getEndX() + Math.abs(move.getEndX() - move.getStartX()), move.getEndY() + Math.abs(move.getEndY() - move.getStartY()));
                        this.drawCanvas.drawOval(this.ovalBounds, move.getPaint());
                        break;
                }
            }
        }
        // onDrawn fires only when at least one stroke exists.
        if (!(this.drawListener == null || this.strokes == null || this.strokes.size() <= 0)) {
            this.drawListener.onDrawn();
        }
        // The clip bounds of the last frame are recorded here.
        canvas.getClipBounds(this.clipRect);
        canvas.drawBitmap(this.drawBitmap, 0.0f, 0.0f, null);
        super.onDraw(canvas);
    }

    protected void onRestoreInstanceState(Parcelable state) {
        // Reads the keys onSaveInstanceState writes; restored strokes are appended to whatever the
        // list already holds.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            for (int i = 0; i < bundle.getInt("drawMoveHistorySize"); i++) {
                this.strokes.add((MarkStroke) bundle.getSerializable("mListMarkMove" + i));
            }
            this.drawingMode = ((Integer) bundle.getSerializable("mDrawingMode")).intValue();
            this.drawingTool = ((Integer) bundle.getSerializable("mDrawingTool")).intValue();
            this.drawColor = bundle.getInt("mDrawColor");
            this.drawWidth = bundle.getInt("mDrawWidth");
            this.drawLightWidth = bundle.getInt("mDrawLightWidth");
            this.drawLightAlpha = bundle.getInt("mDrawLightAlpha");
            this.paintStyle = (Style) bundle.getSerializable("mPaintStyle");
            // Unwraps the nested state so the superclass gets back what it saved.
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        // Each stroke goes under its own index key, with the count stored so restore knows how
        // many to read.
        bundle.putInt("drawMoveHistorySize", this.strokes.size());
        for (int i = 0; i < this.strokes.size(); i++) {
            bundle.putSerializable("mListMarkMove" + i, this.strokes.get(i));
        }
        bundle.putSerializable("mDrawingMode", Integer.valueOf(this.drawingMode));
        bundle.putSerializable("mDrawingTool", Integer.valueOf(this.drawingTool));
        bundle.putInt("mDrawColor", this.drawColor);
        bundle.putInt("mDrawWidth", this.drawWidth);
        bundle.putInt("mDrawLightWidth", this.drawLightWidth);
        bundle.putInt("mDrawLightAlpha", this.drawLightAlpha);
        bundle.putSerializable("mPaintStyle", this.paintStyle);
        // drawSwitch, the listener and the eraser path are not part of the saved state.
        return bundle;
    }

    public boolean onTouch(View v, MotionEvent event) {
        boolean onTouch;
        int actionMode;
        boolean onKeyDown = false;
        // Down, up and move events are consumed only while drawSwitch is on; any other action
        // returns false below.
        if (this.drawSwitch) {
            // Touch positions are view coordinates, which match the bitmap coordinates.
            float tx = event.getX();
            float ty = event.getY();
            if (event.getPointerCount() == 1) {
                actionMode = event.getActionMasked();
                // ACTION_DOWN: modes 0 and 1 start a stroke at the touch point with a new paint,
                // while mode 2 starts a fresh eraser path.
                if (actionMode == 0) {
                    this.touchState = 0;
                    if (this.drawingMode != 2) {
                        if (this.drawListener != null) {
                            this.drawListener.onStrokeStart();
                        }
                        this.strokes.add(MarkStroke.newInstance().setPaint(getNewPaintParams()).setStartXY(tx, ty).setEndXY(tx, ty).setDrawingMode(this.drawingMode).setDrawingTool(this.drawingTool));
                        // actionMode is reused from here on as an index into strokes.
                        actionMode = this.strokes.size() - 1;
                        // Path-based strokes start with a zero-length segment so later moves have
                        // a path to extend.
                        if (this.drawingTool == 2 || this.drawingTool == 3 || this.drawingMode == 1) {
                            StrokePath path = new StrokePath();
                            path.moveTo(tx, ty);
                            path.lineTo(tx, ty);
                            this.strokes.get(actionMode).setDrawingPathList(path);
                        }
                    } else {
                        clearPoints();
                        recordPoint(0, tx, ty);
                        actionMode = 0;
                    }
                    onTouch = false;
                } else if (actionMode == 1) {
                    if (this.touchState == 0) {
                        if (this.drawingMode != 2) {
                            actionMode = this.strokes.size() - 1;
                            if (this.strokes.size() > 0) {
                                // An up with no move in between drops the stroke just added
                                // instead of keeping it.
                                this.strokes.remove(actionMode);
                                actionMode--;
                            }
                        } else {
                            actionMode = 0;
                        }
                    } else if (this.touchState == 2) {
                        // An up after moves: mode 2 adds the last points and erases crossed
                        // strokes; other modes finish the path, set the end point and report the
                        // stroke.
                        this.touchState = -1;
                        if (this.drawingMode == 2) {
                            for (int i = 0; i < event.getHistorySize(); i++) {
                                recordPoint(1, event.getHistoricalX(i), event.getHistoricalY(i));
                            }
                            recordPoint(1, tx, ty);
                            eraseCrossing(this.pathPoints);
                            actionMode = 0;
                        } else {
                            actionMode = this.strokes.size() - 1;
                            if (this.strokes.size() > 0) {
                                if (this.drawingTool == 2 || this.drawingTool == 3 || this.drawingMode == 1) {
                                    for (int i2 = 0; i2 < event.getHistorySize(); i2++) {
                                        float move2X = event.getHistoricalX(i2);
                                        float move2Y = event.getHistoricalY(i2);
                                        this.strokes.get(actionMode).getDrawingPath().lineTo(move2X, move2Y);
                                        this.strokes.get(actionMode).addPoint(1, move2X, move2Y);
                                    }
                                    // Unlike the move branch, the final up point goes into the
                                    // path but not into the point list.
                                    this.strokes.get(actionMode).getDrawingPath().lineTo(tx, ty);
                                }
                                this.strokes.get(actionMode).setEndXY(tx, ty);
                                if (this.drawListener != null) {
                                    this.drawListener.onStrokeEnd(this.strokes.get(actionMode));
                                }
                            }
                        }
                    } else {
                        actionMode = 0;
                    }
                    onTouch = false;
                    // Queued strokes are merged only on an up, after the current stroke is
                    // settled, and force a full redraw.
                    if (!this.pendingStrokes.isEmpty()) {
                        this.strokes.addAll(this.pendingStrokes);
                        this.pendingStrokes.clear();
                        onTouch = true;
                    }
                } else if (actionMode != 2) {
                    // Any action besides down, up and move, such as a cancel, is left unhandled.
                    return false;
                } else {
                    // Moves count only after a down or an earlier move; history samples come first
                    // so the path keeps every point batched into this event.
                    if (this.touchState == 0 || this.touchState == 2) {
                        this.touchState = 2;
                        if (this.drawingMode == 2) {
                            for (actionMode = 0; actionMode < event.getHistorySize(); actionMode++) {
                                recordPoint(1, event.getHistoricalX(actionMode), event.getHistoricalY(actionMode));
                            }
                            recordPoint(1, tx, ty);
                            actionMode = 0;
                        } else {
                            actionMode = this.strokes.size() - 1;
                            if (this.strokes.size() > 0) {
                                if (this.drawingTool == 2 || this.drawingTool == 3 || this.drawingMode == 1) {
                                    for (int i3 = 0; i3 < event.getHistorySize(); i3++) {
                                        float newX = event.getHistoricalX(i3);
                                        float newY = event.getHistoricalY(i3);
                                        this.strokes.get(actionMode).getDrawingPath().lineTo(newX, newY);
                                        this.strokes.get(actionMode).addPoint(1, newX, newY);
                                    }
                                    this.strokes.get(actionMode).getDrawingPath().lineTo(tx, ty);
                                    // Move points also go into the stroke's point list, which
                                    // eraseCrossing tests against.
                                    this.strokes.get(actionMode).addPoint(1, tx, ty);
                                }
                                this.strokes.get(actionMode).setEndXY(tx, ty);
                                actionMode = 0;
                            } else {
                                actionMode = 0;
                            }
                        }
                    } else {
                        actionMode = 0;
                    }
                    onTouch = false;
                }
            } else {
                // A second pointer stops tracking: later moves and the up are ignored, leaving the
                // current stroke in place and unreported.
                this.touchState = -1;
                actionMode = 0;
                onTouch = false;
            }
            // After a merge the whole view redraws; otherwise only a box of twice the stroke width
            // around the touch is invalidated. Example: width 5 at (100,100) gives 90,90 to
            // 110,110.
            if (onTouch) {
                invalidate();
            } else {
                if (this.strokes.size() > 0) {
                    // In mode 2 actionMode is 0 here, so the first stroke's width sizes the box.
                    if (this.drawingMode != 2) {
                        actionMode = this.strokes.size() - 1;
                    }
                    this.dirtyRect = new Rect((int) (tx - (this.strokes.get(actionMode).getPaint().getStrokeWidth() * 2.0f)), (int) (ty - (this.strokes.get(actionMode).getPaint().getStrokeWidth() * 2.0f)), (int) ((this.strokes.get(actionMode).getPaint().getStrokeWidth() * 2.0f) + tx), (int) ((this.strokes.get(actionMode).getPaint().getStrokeWidth() * 2.0f) + ty));
                }
                // With no strokes and no earlier box, nothing is invalidated.
                if (this.dirtyRect != null) {
                    invalidate(this.dirtyRect.left, this.dirtyRect.top, this.dirtyRect.right, this.dirtyRect.bottom);
                }
            }
            onKeyDown = true;
        }
        return onKeyDown;
    }

    public void setDrawSwitch(boolean mDrawSwitch) {
        this.drawSwitch = mDrawSwitch;
    }

    public void setListDrawMove(List<MarkStroke> listDrawMove) {
        // Copies the given strokes into the view's own list and redraws; null leaves the list
        // unchanged.
        if (listDrawMove != null) {
            this.strokes.clear();
            this.strokes.addAll(listDrawMove);
            invalidate();
        }
    }

    public void setOnDrawViewListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    private void recordPoint(int flag, float pointX, float pointY) {
        // Points past 100 are dropped, so a long eraser drag tests only its first 100 points.
        if (this.pathPoints.size() < 100) {
            this.pathPoints.add(new MarkPoint(flag, pointX, pointY));
        }
    }

    // Removes every stroke that the eraser path crosses and reports the removed ones.
    private void eraseCrossing(List<MarkPoint> pathPoints) {
        // Each pair of consecutive stroke points is tested against each pair of consecutive eraser
        // points; the first crossing removes the stroke and moves on to the next. Null strokes and
        // strokes with no points are removed without being reported.
        ArrayList<MarkStroke> erasedStrokes = new ArrayList<>();
        Iterator<MarkStroke> bit = this.strokes.iterator();
        while (bit.hasNext()) {
            MarkStroke move = bit.next();
            if (move == null) {
                bit.remove();
            } else {
                LinkedList<MarkPoint> points = move.getListPoint();
                if (points == null || points.isEmpty()) {
                    bit.remove();
                } else {
                    boolean crossed = false;
                    MarkPoint lastPoint = null;
                    for (MarkPoint mark : points) {
                        // Skips the first point and a repeat of the same point object.
                        if (!(lastPoint == null || lastPoint == mark)) {
                            MarkPoint lastFlag = null;
                            for (MarkPoint flag : pathPoints) {
                                if (!(lastFlag == null || lastFlag == flag || !MarkCodec.segmentsCross(lastPoint, mark, lastFlag, flag))) {
                                    erasedStrokes.add(move);
                                    bit.remove();
                                    crossed = true;
                                    break;
                                }
                                lastFlag = flag;
                            }
                        }
                        if (crossed) {
                            break;
                        }
                        lastPoint = mark;
                    }
                }
            }
        }
        invalidate();
        // The listener hears of each removal only after the list has changed and a redraw is
        // requested.
        if (!erasedStrokes.isEmpty() && this.drawListener != null) {
            Iterator it = erasedStrokes.iterator();
            while (it.hasNext()) {
                this.drawListener.onStrokeRemoved((MarkStroke) it.next());
            }
        }
    }

    protected int[] onCreateDrawableState(int extraSpace) {
        return super.onCreateDrawableState(extraSpace);
    }

    public interface DrawListener {
        /**
         * Called from onTouch at stroke start and end, from onDraw after painting, and from
         * eraseCrossing per removed stroke.
         */
        void onStrokeStart();

        void onStrokeEnd(MarkStroke markStroke);

        void onDrawn();

        void onStrokeRemoved(MarkStroke markStroke);
    }

    /**
     * Inside MarkView, bLight stands in for the light xfermode and secWidth holds the width not in
     * use: the light width for normal tools, the normal width for tool 3. Serialization keeps the
     * Paint state MarkView sets, except the xfermode, which cannot be serialized.
     */
    public static class MarkPaint extends Paint implements Serializable {
        /**
         * Both fields go through defaultWriteObject; the Paint state is written after them.
         */
        boolean bLight = false;
        int secWidth = 0;

        public int getSecWidth() {
            return this.secWidth;
        }

        public boolean isLight() {
            return this.bLight;
        }

        public void setLight(boolean light) {
            this.bLight = light;
        }

        public void setSecWidth(int secWidth) {
            this.secWidth = secWidth;
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            // getColor includes alpha, so an alpha set through setAlpha is restored with the
            // color.
            out.writeInt(getColor());
            out.writeFloat(getStrokeWidth());
            out.writeObject(getStyle());
            out.writeObject(getStrokeCap());
            out.writeBoolean(isAntiAlias());
            out.writeBoolean(isDither());
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            // Reads must follow writeObject's order exactly.
            in.defaultReadObject();
            setColor(in.readInt());
            setStrokeWidth(in.readFloat());
            setStyle((Style) in.readObject());
            setStrokeCap((Cap) in.readObject());
            setAntiAlias(in.readBoolean());
            setDither(in.readBoolean());
        }
    }

    /**
     * Records its moveTo and lineTo calls, the only ones made on it, as {0 or 1, x, y}, so that
     * readObject can replay them onto the native path, which serialization does not keep.
     */
    public static class StrokePath extends Path implements Serializable {
        private ArrayList<float[]> ops = new ArrayList<>();

        public void moveTo(float x, float y) {
            super.moveTo(x, y);
            this.ops.add(new float[]{0, x, y});
        }

        public void lineTo(float x, float y) {
            super.lineTo(x, y);
            this.ops.add(new float[]{1, x, y});
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            // Path is not serializable, so its no-argument constructor runs first, leaving an
            // empty native path for this replay to fill.
            in.defaultReadObject();
            for (float[] op : this.ops) {
                // Calls super directly so the replay does not log each op a second time.
                if (op[0] == 0) {
                    super.moveTo(op[1], op[2]);
                } else {
                    super.lineTo(op[1], op[2]);
                }
            }
        }
    }
}

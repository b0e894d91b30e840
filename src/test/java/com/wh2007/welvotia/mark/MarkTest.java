package com.wh2007.welvotia.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MotionEvent;

import app.device.MsgBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MarkTest {
    @Test
    public void strokeGoesThroughMarkCodecAndIsDrawnByMarkView() throws Exception {
        MarkView view = new MarkView(RuntimeEnvironment.getApplication());
        MarkStroke line = MarkStroke.newInstance().setPaint(view.getCurrentPaintParams())
                .setStartXY(30, 40).setEndXY(90, 60).setDrawingMode(0).setDrawingTool(0);
        // the sender shows the share at twice its size, moved 10 px right
        MsgBuffer sent = MarkCodec.encodeMark(7, line, new CoordinateScale(10, 0, 2f, 1f));
        // the receiver shows it at one and a half times
        MarkStroke received = MarkCodec.decodeMark(new MsgBuffer(sent.getData(), sent.getPosition(), true), 1.5f);
        assertEquals(line.getMoveID(), received.getMoveID());

        view.setListDrawMove(Collections.singletonList(received));
        view.layout(0, 0, 200, 200);
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        Field field = MarkView.class.getDeclaredField("drawCanvas");
        field.setAccessible(true);
        ShadowCanvas.LinePaintHistoryEvent drawn = shadowOf((Canvas) field.get(view)).getDrawnLine(0);
        assertEquals(15f, drawn.startX, 0f);
        assertEquals(30f, drawn.startY, 0f);
        assertEquals(60f, drawn.stopX, 0f);
        assertEquals(45f, drawn.stopY, 0f);
        assertEquals(Color.RED, drawn.paint.getColor());
    }

    @Test
    public void segmentsThatOnlyStraddleOneWayDoNotCross() {
        // c-d crosses the line through a-b at x = 15, past b, so the segments do not meet
        assertFalse(MarkCodec.segmentsCross(new MarkPoint(0, 0, 0), new MarkPoint(0, 10, 0),
                new MarkPoint(0, 5, -1), new MarkPoint(0, 25, 1)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void strokeStartsUnderTheFingerAfterAPartialRedraw() {
        MarkView view = new MarkView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        canvas.clipRect(50, 50, 100, 100); // a partial redraw of a dirty square
        view.draw(canvas);
        view.setDrawSwitch(true);
        view.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        assertEquals(10f, view.getListDrawMove().get(0).getStartX(), 0f);
        assertEquals(20f, view.getListDrawMove().get(0).getStartY(), 0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void freehandStrokeKeepsPaintAndShapeThroughSavedState() throws Exception {
        MarkView view = new MarkView(RuntimeEnvironment.getApplication());
        view.setDrawSwitch(true);
        Field tool = MarkView.class.getDeclaredField("drawingTool"); // there is no setter
        tool.setAccessible(true);
        tool.setInt(view, 2); // freehand
        view.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.onTouch(view, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 90, 0));
        view.onTouch(view, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, 40, 0));
        Parcel parcel = Parcel.obtain();
        ((Bundle) view.onSaveInstanceState()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
        bundle.setClassLoader(MarkView.class.getClassLoader());
        MarkView restored = new MarkView(RuntimeEnvironment.getApplication());
        restored.onRestoreInstanceState(bundle);

        MarkStroke before = view.getListDrawMove().get(0);
        MarkStroke after = restored.getListDrawMove().get(0);
        assertEquals(before.getPaint().getColor(), after.getPaint().getColor());
        assertEquals(before.getPaint().getStrokeWidth(), after.getPaint().getStrokeWidth(), 0f);
        RectF beforeBounds = new RectF();
        RectF afterBounds = new RectF();
        before.getDrawingPath().computeBounds(beforeBounds, true);
        after.getDrawingPath().computeBounds(afterBounds, true);
        assertEquals(beforeBounds, afterBounds);
    }
}

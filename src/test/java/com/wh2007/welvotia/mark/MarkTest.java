package com.wh2007.welvotia.mark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.device.MsgBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
}

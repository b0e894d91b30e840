/*
 * Shows a live video stream on a full-size WHSurfaceView child, with a dashed volume bar in a
 * strip along the top and text overlays at fixed positions. A RenderDrawTask queued on
 * MediaDrawThreadManager does the drawing. On each pass it handles pending control messages and
 * pulls the volume level and an I420 frame from the RenderAdapter, keyed by this layout's TAG. It
 * converts the frame to an ARGB bitmap, then paints that bitmap (or a wait or forbid image) and
 * the text list below the strip. Callers change display settings through lock-guarded setters that
 * the task rereads every pass, while static setters hold defaults shared by all instances.
 * setRenderAdapter must be called before anything is drawn, and release stops the task and returns
 * the held frame buffer to its pool.
 */
package com.wh2007.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.draw.MediaDrawThreadManager;
import com.wh2007.base.widget.ISurfaceViewCallback;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.include.data.Record;
import com.wh2007.media.stream.ImageConvert;
import com.wh2007.media.videocore.RenderAdapter;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements ISurfaceViewCallback so that surface size changes reach the draw task through the
 * surfaceViewChanged flag.
 */
public class WHMediaPlusLayout extends RelativeLayout implements ISurfaceViewCallback {

    /**
     * Key this instance passes to every RenderAdapter call: lock, unlock, getData and
     * getVolumeData.
     */
    public final String TAG = this.toString();

    public static final int DRAW_TYPE_CENTER_CROP = 0;
    public static final int DRAW_TYPE_FIT_XY = 1;
    public static final int DRAW_TYPE_FIT_CENTER = 2;
    /**
     * Default draw type for every instance whose videoDrawCustom flag is false; guarded by
     * drawTypeLock.
     */
    protected static int globalDrawVideoType = DRAW_TYPE_CENTER_CROP;

    /**
     * Text anchors; drawText keeps at most one TextAttr per anchor.
     */
    public static final int POSITION_LEFT_TOP = 0;
    public static final int POSITION_LEFT_BOTTOM = 1;
    public static final int POSITION_RIGHT_TOP = 2;
    public static final int POSITION_RIGHT_BOTTOM = 3;
    public static final int POSITION_CENTER = 4;

    /**
     * Tags stamped on the copies returned by getGlobalVideoWaitTextAttr and
     * getGlobalVideoForbidTextAttr; prepareTexts and resetState check them before clearing the
     * centre text.
     */
    public static final int VIDEO_WAIT_TAG = 2008;
    public static final int VIDEO_FORBID_TAG = 2007;

    /**
     * Drawable resource ids for the wait and forbid images; 0 means none is set, and the draw task
     * then shows the matching text instead.
     */
    protected static int globalVideoWaitImage = 0;
    protected static int globalVideoForbidImage = 0;
    protected static TextAttr globalVideoWaitTextAttr = null;
    protected static TextAttr globalVideoForbidTextAttr = null;
    /**
     * Default for the rotate-sensor setting; an instance's own value wins once videoRotateCustom
     * is true.
     */
    protected static boolean globalVideoRotateSensor = false;

    /**
     * Each static lock guards one group of static defaults that the draw thread reads while other
     * threads write them: wait image and text, forbid image and text, volume delay, draw type and
     * rotate sensor.
     */
    protected static ReentrantLock waitLock = new ReentrantLock();
    protected static ReentrantLock forbidLock = new ReentrantLock();
    protected static ReentrantLock volumeDelayLock = new ReentrantLock();
    protected static ReentrantLock drawTypeLock = new ReentrantLock();
    protected static ReentrantLock rotateSensorLock = new ReentrantLock();

    protected WHSurfaceView surfaceView = null;
    /**
     * Set by surfaceChanged and consumed once per pass: updateDrawState copies it into the task's
     * audioChanged and then clears it.
     */
    protected boolean surfaceViewChanged = false;
    /**
     * Height in pixels of the volume strip at the top of the surface; the video and text area
     * starts right below it.
     */
    protected int audioHeight = 5;
    protected boolean audioShow = true;
    /**
     * videoBlack hides any bitmap but still draws the texts; videoPause keeps showing the last
     * converted frame and drops new ones.
     */
    protected boolean videoBlack = false;
    protected boolean videoPause = false;
    protected boolean videoRotateCustom = false;
    protected boolean videoRotateSensor = false;

    /**
     * Same pattern as rotation: videoDrawCustom selects videoDrawType over globalDrawVideoType.
     */
    protected boolean videoDrawCustom = false;
    protected int videoDrawType = DRAW_TYPE_CENTER_CROP;

    /**
     * Per-instance locks, each guarding one group of settings that the draw thread reads every
     * pass; renderLock serializes setRenderAdapter and release.
     */
    protected ReentrantLock audioLock = new ReentrantLock();
    protected ReentrantLock videoLock = new ReentrantLock();
    protected ReentrantLock textViewLock = new ReentrantLock();
    protected ReentrantLock renderLock = new ReentrantLock();
    protected ReentrantLock videoDrawLock = new ReentrantLock();
    protected ReentrantLock textLock = new ReentrantLock();
    protected ReentrantLock rotateLock = new ReentrantLock();

    /**
     * Overlay texts, at most one per position, guarded by textLock; the draw task copies the list
     * once per pass and draws from the copy.
     */
    protected List<TextAttr> texts = new LinkedList<>();
    protected RenderDrawTask drawTask;
    protected RenderAdapter renderAdapter;
    /**
     * Handle returned by queueDrawTask and needed to stop the task in release.
     */
    protected String drawTaskKey;

    /**
     * Settings for one overlay text. Setters return this so calls can be chained. A TextAttr given
     * to drawText is stored as is, so later setter calls show up on following passes.
     */
    public static class TextAttr {
        String content;
        int position = POSITION_CENTER;
        int textSize = 38;
        int textColor = Color.parseColor("#FFFFFF");
        int paddingLeft = 20;
        int paddingTop = 0;
        int paddingRight = 20;
        int paddingBottom = 20;
        int tag = 0;

        public TextAttr(String content) {
            this.content = content;
        }

        public TextAttr(String content, int position) {
            this.content = content;
            this.position = position;
        }

        public TextAttr(String content, int position, int textSize) {
            this.content = content;
            this.position = position;
            this.textSize = textSize;
        }

        private TextAttr(String content, int position, int textSize,
                         int textColor,
                         int paddingLeft, int paddingTop,
                         int paddingRight, int paddingBottom,
                         int tag) {
            this.content = content;
            this.position = position;
            this.textSize = textSize;
            this.textColor = textColor;
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
            this.tag = tag;
        }

        /**
         * Returns a new object with the same fields and the given tag, so tagging the shared
         * global template never changes it.
         */
        TextAttr copyWithTag(int tag) {
            return new TextAttr(this.content, this.position, this.textSize,
                    this.textColor, this.paddingLeft, this.paddingTop,
                    this.paddingRight, this.paddingBottom, tag);
        }

        public TextAttr setContent(String content) {
            this.content = content;
            return this;
        }

        public TextAttr setPaddingBottom(int paddingBottom) {
            this.paddingBottom = paddingBottom;
            return this;
        }

        public TextAttr setPaddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
            return this;
        }

        public TextAttr setPaddingRight(int paddingRight) {
            this.paddingRight = paddingRight;
            return this;
        }

        public TextAttr setPaddingTop(int paddingTop) {
            this.paddingTop = paddingTop;
            return this;
        }

        public TextAttr setPosition(int position) {
            this.position = position;
            return this;
        }

        public TextAttr setTag(int tag) {
            this.tag = tag;
            return this;
        }

        public TextAttr setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public TextAttr setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }
    }

    /**
     * Draws one round of output per run call on the draw thread. Most fields are reused between
     * passes: decoded images, the frame bitmap and its byte buffer, the retained pool frame, the
     * volume timers and the last wait and forbid text states.
     */
    private final class RenderDrawTask implements Runnable {
        /**
         * Time of the current pass, taken in updateDrawState; compared with lastDrawTime and
         * lastVolumeDrawTime to throttle the volume bar.
         */
        private long lastVolumeTime = 0;
        private int viewWidth = 0;
        private int viewHeight = 0;
        /**
         * Copy of the layout's surfaceViewChanged flag for this pass; forces a full redraw of the
         * strip and a rebuilt frame bitmap.
         */
        private boolean audioChanged = false;
        private Paint paint = null;
        private int audioHeightCache = 0;

        private long lastDrawTime = 0;
        private long lastVolumeDrawTime = 0;

        private float volumeLevel = 0.0f;
        private float volumeBarWidth = 0.0f;
        private Rect volumeRect = null;
        private Path volumePath = null;
        private PathEffect dashEffect = null;
        private LinearGradient volumeGradient = null;

        private int textAreaHeight = 0;
        /**
         * Resource ids of the images currently decoded into waitBitmap and forbidBitmap; a changed
         * global id triggers a new decode.
         */
        private int cachedWaitImageId = 0;
        private int forbidImageId = 0;
        private int cachedForbidImageId = 0;
        private Bitmap waitBitmap = null;
        private Bitmap forbidBitmap = null;
        private Bitmap frameBitmap = null;
        private Matrix drawMatrix = null;

        /**
         * Last converted frame, still owning its pool buffer; kept so it can be redrawn after a
         * surface change, and released when a newer frame arrives or release is called.
         */
        private Record pendingFrame = null;
        private int frameWidth = 0;
        private int frameHeight = 0;
        private int cachedFrameWidth = 0;
        private int cachedFrameHeight = 0;
        private int frameByteSize = 0;
        /**
         * ARGB staging buffer, four bytes per pixel, reallocated only when the frame size changes.
         */
        private byte[] frameBuffer = null;

        private int drawType = DRAW_TYPE_CENTER_CROP;
        /**
         * waitShown is set by drawFrame and forbidShown by run; prepareTexts compares them with
         * waitTextShown and forbidTextShown so it acts only on changes.
         */
        private boolean waitShown = false;
        private boolean forbidShown = false;
        private boolean videoBlackShown = false;
        private boolean videoPaused = false;
        private boolean frameSizeChanged = false;
        private boolean rotateSensor = false;

        private Rect textRect = null;
        private RectF srcRect = null;
        private RectF dstRect = null;
        private int textAreaTop = 0;
        private int textAreaHeightCache = 0;
        /**
         * Copy of the layout's text list taken by prepareTexts, so drawTexts can iterate without
         * holding textLock.
         */
        private List<TextAttr> pendingTexts = new ArrayList<>();
        private Paint.FontMetrics fontMetrics = null;
        private float textWidth = 0.0f;
        private float textHeight = 0.0f;
        private float textX = 0.0f;
        private float textY = 0.0f;
        private boolean forbidTextShown = false;
        private boolean waitTextShown = false;

        /**
         * Single reusable Message: obtainMessage hands it out and nulls it, and run puts each
         * processed message back.
         */
        private Message cachedMessage = new Message();
        /**
         * Messages from other threads wait in pendingMessages under messageLock; run moves them
         * into drainedMessages and processes them without the lock.
         */
        private LinkedList<Message> pendingMessages = new LinkedList<>();
        private LinkedList<Message> drainedMessages = new LinkedList<>();
        private ReentrantLock messageLock = new ReentrantLock();
        private ReentrantLock cacheLock = new ReentrantLock();
        private ReentrantLock adapterLock = new ReentrantLock();
        private WeakReference<RenderAdapter> adapterRef;
        /**
         * Session id of the current adapter; part of the pool key in releaseFrame.
         */
        private long sessionId;

        /**
         * The adapter is held weakly. The session id is read here and updated by setAdapter.
         */
        RenderDrawTask(RenderAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
            // Its session id picks the byte-array pool that frames are returned to.
            sessionId = adapter.getSessionID();
        }

        /**
         * Turns wait and forbid state changes into centre texts, then snapshots the text list. It
         * runs after drawFrame, which decides waitShown and whether an image could be decoded.
         * Text is added only when no image is available, and ending either state removes every
         * text at POSITION_CENTER, including one the caller set.
         */
        private void prepareTexts() {
            if (!surfaceView.isAbleToDraw()) return;

            // Acts only on a change of waitShown, so the text is added once when waiting starts
            // rather than on every pass.
            if (waitTextShown != waitShown) {
                if (waitShown) {
                    if (waitBitmap == null) {
                        // drawText replaces whatever text is already at the wait text's position.
                        WHMediaPlusLayout.this.drawText(getGlobalVideoWaitTextAttr());
                    }
                } else {
                    if (getGlobalVideoWaitTextAttr().tag == VIDEO_WAIT_TAG) {
                        WHMediaPlusLayout.this.removeText(POSITION_CENTER);
                    }
                }

                waitTextShown = waitShown;
            }

            if (forbidTextShown != forbidShown) {
                if (forbidShown) {
                    if (forbidBitmap == null) {
                        WHMediaPlusLayout.this.drawText(getGlobalVideoForbidTextAttr());
                    }
                } else {
                    if (getGlobalVideoForbidTextAttr().tag == VIDEO_FORBID_TAG) {
                        WHMediaPlusLayout.this.removeText(POSITION_CENTER);
                    }
                }

                forbidTextShown = forbidShown;
            }

            pendingTexts.clear();
            textLock.lock();
            try {
                pendingTexts.addAll(texts);
            } finally {
                textLock.unlock();
            }
        }

        /**
         * Paints everything below the volume strip in one locked canvas region: a black fill, then
         * the chosen bitmap, then every pending text. Does nothing until the view has width and
         * the area below the strip has height.
         */
        private void drawTexts() {
            if (!surfaceView.isAbleToDraw()) return;

            if (viewWidth <= 0 || textAreaHeightCache <= 0) return;

            // Region from the bottom of the volume strip to the bottom of the view; a 1280x720
            // view with a 5-pixel strip gives (0, 5, 1280, 720).
            textRect.left = 0;
            textRect.top = textAreaTop;
            textRect.right = viewWidth;
            textRect.bottom = viewHeight;

            // The surface view's lock serializes this with drawBackground and drawVolumePath,
            // which lock the same surface.
            ReentrantLock lock = surfaceView.getLock();
            if (lock == null) return;

            lock.lock();
            try {
                SurfaceHolder holder = surfaceView.getHolder();
                if (holder == null) return;

                // Locking only this region leaves the volume strip above it untouched.
                Canvas canvas = holder.lockCanvas(textRect);

                // The finally block posts the canvas even when the checks below return early,
                // because a locked canvas must be unlocked before the surface can be locked again.
                try {
                    if (!surfaceView.isAbleToDraw()) {
                        return;
                    }

                    if (canvas == null) return;

                    // Clears the last pass's image and texts and gives any letterbox border a
                    // black colour.
                    canvas.drawColor(Color.BLACK);

                    // The wait image is always drawn center-cropped; a video frame uses the configured draw type
                    Bitmap drawBitmap = waitBitmap;
                    int type;
                    if (frameBitmap != null) {
                        type = drawType;
                        drawBitmap = frameBitmap;
                    } else {
                        type = DRAW_TYPE_CENTER_CROP;
                    }

                    // The forbid state overrides both choices. forbidBitmap may be null, and then
                    // only black and text are shown.
                    if (forbidShown) {
                        type = DRAW_TYPE_CENTER_CROP;
                        drawBitmap = forbidBitmap;
                    }

                    // videoBlackShown suppresses any image but still lets the texts through.
                    if (drawBitmap != null && !videoBlackShown) {
                        int width = drawBitmap.getWidth();
                        int height = drawBitmap.getHeight();

                        paint.reset();
                        paint.setDither(true);
                        paint.setFilterBitmap(true);

                        // Fit types map the whole bitmap into the text region: FILL stretches both
                        // axes, while CENTER keeps the aspect ratio and centres the bitmap.
                        if (type != DRAW_TYPE_CENTER_CROP) {
                            if (type == DRAW_TYPE_FIT_XY || type == DRAW_TYPE_FIT_CENTER) {
                                srcRect.set(0, 0, width, height);
                                dstRect.set(textRect);
                                drawMatrix.reset();

                                if (type == DRAW_TYPE_FIT_XY) {
                                    drawMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
                                } else if (type == DRAW_TYPE_FIT_CENTER) {
                                    drawMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
                                }
                            }
                        } else {
                            // Centre crop scales by the larger view-to-bitmap ratio and centres
                            // the result, so the bitmap covers the whole view and the overflow is
                            // cut. For a 1920x1080 view and a 640x480 bitmap, 1080*640 = 691200 is
                            // not above 1920*480 = 921600. So scale = 1920/640 = 3 and translateY
                            // = (1080 - 1440) / 2 = -180, trimming 180 pixels at top and bottom.
                            float scale;
                            float translateX = 0;
                            float translateY = 0;

                            // The cross-multiplied test compares aspect ratios without division.
                            // It is true when the view is relatively taller than the bitmap, so
                            // height sets the scale and the sides are cut.
                            if (viewHeight * width > viewWidth * height) {
                                scale = (float) viewHeight / (float) height;
                                translateX = (viewWidth - width * scale) * 0.5F;
                            } else {
                                scale = (float) viewWidth / (float) width;
                                translateY = (viewHeight - height * scale) * 0.5F;
                            }

                            drawMatrix.reset();
                            drawMatrix.setScale(scale, scale);
                            drawMatrix.postTranslate(Math.round(translateX), Math.round(translateY));
                        }

                        canvas.drawBitmap(drawBitmap, drawMatrix, paint);
                    }

                    // Null or empty contents are skipped; every other text is placed by its
                    // anchor, with y being the text baseline.
                    for (TextAttr attr : pendingTexts) {
                        if (!TextUtils.isEmpty(attr.content)) {
                            paint.reset();
                            paint.setColor(attr.textColor);
                            paint.setTextSize(attr.textSize);
                            paint.setAntiAlias(true);

                            fontMetrics = paint.getFontMetrics();
                            // Full line height from the top to the bottom of the font metrics;
                            // used to push top-anchored text down so its glyphs sit below the
                            // strip.
                            textHeight = fontMetrics.bottom - fontMetrics.top;
                            textWidth = paint.measureText(attr.content);

                            switch (attr.position) {
                                case WHMediaPlusLayout.POSITION_LEFT_TOP:
                                    textX = attr.paddingLeft;
                                    textY = textAreaTop + textHeight + attr.paddingTop;

                                    break;

                                case WHMediaPlusLayout.POSITION_LEFT_BOTTOM:
                                    textX = attr.paddingLeft;
                                    textY = viewHeight - attr.paddingBottom;

                                    break;

                                case WHMediaPlusLayout.POSITION_RIGHT_TOP:
                                    textX = viewWidth - attr.paddingRight - textWidth;
                                    textY = textAreaTop + textHeight + attr.paddingTop;

                                    break;

                                case WHMediaPlusLayout.POSITION_RIGHT_BOTTOM:
                                    textX = viewWidth - attr.paddingRight - textWidth;
                                    textY = viewHeight - attr.paddingBottom;

                                    break;

                                // Centres horizontally and places the baseline so the line box
                                // sits midway in the text area. With viewHeight 720, a 715-pixel
                                // area and textHeight 45, y = 720 - (715 - 45) / 2 = 385.
                                case WHMediaPlusLayout.POSITION_CENTER:
                                    textX = (viewWidth - textWidth) / 2.0F;
                                    textY = viewHeight - (textAreaHeightCache - textHeight) / 2.0f;

                                    break;

                                default:
                                    textX = 00.0F;
                                    textY = 00.0F;
                            }

                            canvas.drawText(attr.content, textX, textY, paint);
                        }
                    }
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Captures the layout's settings once per pass so the drawing methods work on consistent
         * values, and allocates the reusable drawing objects on first use.
         */
        private void updateDrawState() {
            if (paint == null) paint = new Paint();
            if (volumeRect == null) volumeRect = new Rect();
            if (textRect == null) textRect = new Rect();
            if (srcRect == null) srcRect = new RectF();
            if (dstRect == null) dstRect = new RectF();
            if (drawMatrix == null) drawMatrix = new Matrix();

            // The instance draw type applies only while videoDrawCustom is set; otherwise the
            // global default is used.
            drawType = WHMediaPlusLayout.this.isVideoDrawCustom() ? WHMediaPlusLayout.this.getVideoDrawType() : getGlobalDrawVideoType();
            lastVolumeTime = System.currentTimeMillis();
            // Copied here and cleared at the end of this method, so the change drives the redraw
            // of the strip and frame bitmap in this pass.
            audioChanged = WHMediaPlusLayout.this.isSurfaceViewChanged();
            videoBlackShown = WHMediaPlusLayout.this.isVideoBlack();
            videoPaused = WHMediaPlusLayout.this.isVideoPause();

            viewWidth = surfaceView.getWidth();
            viewHeight = surfaceView.getHeight();

            audioHeightCache = WHMediaPlusLayout.this.getAudioHeight();
            textAreaTop = audioHeightCache;
            // The text area is everything under the strip, clamped at 0. A 5-pixel strip in a
            // 720-pixel view leaves 715; a strip taller than the view leaves 0, and drawTexts then
            // skips.
            textAreaHeightCache = viewHeight - textAreaTop;
            textAreaHeightCache = textAreaHeightCache < 0 ? 0 : textAreaHeightCache;

            WHMediaPlusLayout.this.setSurfaceViewChange(false);
        }

        /**
         * Clears state tied to the previous adapter after a reset message, so the next frame
         * rebuilds the bitmap and both images are decoded again; a forbid text still on screen is
         * removed.
         */
        private void resetState() {
            pendingFrame = null;
            cachedFrameWidth = 0;
            cachedFrameHeight = 0;
            cachedWaitImageId = 0;
            cachedForbidImageId = 0;
            if (forbidTextShown && getGlobalVideoForbidTextAttr().tag == VIDEO_FORBID_TAG) {
                WHMediaPlusLayout.this.removeText(POSITION_CENTER);
            }
            forbidTextShown = false;
            pendingTexts.clear();
        }

        /**
         * Zeroing both timers makes the next drawVolume call redraw the bar at once.
         */
        private void resetTimes() {
            lastVolumeDrawTime = 0;
            lastDrawTime = 0;
        }

        /**
         * Called from setRenderAdapter on another thread; adapterLock pairs with the read of
         * adapterRef in run.
         */
        void setAdapter(RenderAdapter adapter) {
            adapterLock.lock();
            try {
                adapterRef = new WeakReference<>(adapter);
                sessionId = adapter.getSessionID();
            } finally {
                adapterLock.unlock();
            }
        }

        /**
         * Performs one drawing pass. Being synchronized lets release wait for a running pass
         * before it frees the retained frame. Messages are handled first so a reset clears old
         * state before the new adapter's data is drawn. drawFrame must run before prepareTexts and
         * drawTexts because it sets the wait state, images and frame bitmap they use. Exceptions
         * are printed and swallowed, so a failed pass does not propagate to the scheduler.
         */
        @Override
        public synchronized void run() {
            try {
                drainMessages(drainedMessages);
                Message msg;
                for (int i = 0; i < drainedMessages.size(); i++) {
                    msg = drainedMessages.get(i);
                    switch (msg.what) {
                        // what 0 is the reset queued by setRenderAdapter when the adapter changes:
                        // timers and cached state are cleared and the whole surface is painted
                        // black.
                        case 0:
                            resetTimes();
                            resetState();
                            drawBackground(null);

                            break;
                    }
                    // Every processed message, whatever its what value, becomes the cached message
                    // for the next obtainMessage.
                    cacheMessage(msg);
                }
                drainedMessages.clear();

                RenderAdapter tempRender;
                adapterLock.lock();
                try {
                    tempRender = adapterRef.get();
                } finally {
                    adapterLock.unlock();
                }

                // A collected adapter turns the rest of each pass into a no-op.
                if (tempRender == null) return;
                // Read before drawing, since drawFrame, prepareTexts and drawTexts all branch on
                // it.
                forbidShown = tempRender.isRenderForbid();
                updateDrawState();

                drawVolume(tempRender.getVolumeData(TAG));
                drawFrame(tempRender.getData(TAG));
                prepareTexts();
                drawTexts();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called from any thread; null messages are ignored.
         */
        void enqueueMessage(Message msg) {
            if (msg == null) return;
            messageLock.lock();
            try {
                pendingMessages.add(msg);
            } finally {
                messageLock.unlock();
            }
        }

        private void cacheMessage(Message msg) {
            cacheLock.lock();
            try {
                cachedMessage = msg;
            } finally {
                cacheLock.unlock();
            }
        }

        /**
         * Hands out the single cached Message if it is free and otherwise a new one; the cached
         * one comes back through cacheMessage after run processes it.
         */
        Message obtainMessage() {
            Message msg;
            cacheLock.lock();
            try {
                if (cachedMessage == null) {
                    msg = new Message();
                } else {
                    msg = cachedMessage;
                    cachedMessage = null;
                }
            } finally {
                cacheLock.unlock();
            }

            return msg;
        }

        /**
         * setRenderAdapter clears the queue before adding its reset, so earlier queued resets are
         * dropped rather than run again.
         */
        void clearMessages() {
            messageLock.lock();
            try {
                pendingMessages.clear();
            } finally {
                messageLock.unlock();
            }
        }

        /**
         * Returns the frame's body to the byte-array pool named after the current session, so
         * session 42 gives the key pool_key_data_draw_42. A null frame or body is ignored.
         */
        private void releaseFrame(Record frame) {
            if (frame == null || frame.body == null) return;
            ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + sessionId, frame.body);
        }

        /**
         * Moves every pending message into result and empties the queue, holding messageLock only
         * for the copy.
         */
        private void drainMessages(LinkedList<Message> result) {
            if (result == null) return;

            result.clear();
            messageLock.lock();
            try {
                result.addAll(pendingMessages);
                pendingMessages.clear();
            } finally {
                messageLock.unlock();
            }
        }

        /**
         * Locks the full canvas and paints it black, strip included; used after a reset and after
         * a surface change.
         */
        private void drawBackground(Rect rect) {
            if (!surfaceView.isAbleToDraw()) return;

            ReentrantLock lock = surfaceView.getLock();
            if (lock == null) return;

            lock.lock();
            try {
                SurfaceHolder holder = surfaceView.getHolder();
                if (holder == null) return;

                Canvas canvas;
                if (rect == null) {
                    canvas = holder.lockCanvas();
                } else {
                    canvas = holder.lockCanvas();
                }

                try {
                    if (!surfaceView.isAbleToDraw()) return;
                    if (canvas == null) return;
                    canvas.drawColor(Color.BLACK);
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Draws the volume bar in the top strip from a level between 0 and 32767, throttled by
         * time. Skipped when the bar is hidden, the view has no width or the strip height is 0.
         */
        private void drawVolume(int volume) {
            if (!surfaceView.isAbleToDraw() || !isAudioShow() || viewWidth <= 0 || audioHeightCache <= 0) {
                return;
            }

            // After a surface change the whole surface is cleared, the gradient is rebuilt for the
            // new width and both timers are zeroed, so the bar is redrawn in this pass.
            if (audioChanged) {
                drawBackground(volumeRect);
                volumeGradient = null;
                lastVolumeDrawTime = 0;
                lastDrawTime = 0;
            }

            // Redraw at least once a second, or sooner for a non-zero volume once the draw delay has passed
            if ((lastVolumeTime - lastDrawTime) >= 1000 || (volume != 0 && (lastVolumeTime - lastVolumeDrawTime) > getDrawVolumeDelay())) {
                // Negative levels are never drawn. lastDrawTime is stamped even if the draw below
                // fails, while lastVolumeDrawTime moves only on success.
                if (volume >= 0) {
                    lastDrawTime = lastVolumeTime;
                    // Maps the 16-bit level to a bar length: 16384 on a 1080-pixel view gives
                    // 16384/32767 ≈ 0.5 and a 540-pixel bar.
                    volumeLevel = volume / 32767.0f;
                    volumeBarWidth = viewWidth * volumeLevel;

                    // The gradient runs from (0,0) to (5, viewWidth). The 270-degree local
                    // rotation maps that end point to (viewWidth, -5), so the colours spread along
                    // the bar from green at the left to red at the right edge.
                    if (volumeGradient == null || audioChanged) {
                        volumeGradient = new LinearGradient(0, 0, 5, viewWidth, new int[]{
                                Color.GREEN, Color.YELLOW, Color.RED
                        }, null, Shader.TileMode.CLAMP);

                        Matrix gradientMatrix = new Matrix();
                        gradientMatrix.setRotate(270f);
                        volumeGradient.setLocalMatrix(gradientMatrix);
                    }

                    if (volumePath == null) {
                        volumePath = new Path();
                    }

                    // A straight line one pixel below the top edge; with the 5-pixel stroke and
                    // the 10-on, 3-off dash it appears as a row of segments.
                    volumePath.reset();
                    volumePath.moveTo(0, 1);
                    volumePath.lineTo(Math.round(volumeBarWidth), 1);

                    if (dashEffect == null) {
                        dashEffect = new DashPathEffect(new float[]{10, 3}, 0);
                    }

                    paint.reset();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(5);
                    paint.setPathEffect(dashEffect);
                    paint.setAntiAlias(true);
                    paint.setShader(volumeGradient);

                    // The locked region is just the strip, so the video area below keeps its
                    // pixels.
                    volumeRect.left = 0;
                    volumeRect.top = 0;
                    volumeRect.right = viewWidth;
                    volumeRect.bottom = audioHeightCache;

                    if (drawVolumePath(volumeRect, volumePath, paint)) {
                        lastVolumeDrawTime = lastVolumeTime;
                    }
                }
            }
        }

        /**
         * Clears the given region to black and strokes the path in it. Returns true only after the
         * canvas was posted, and false when the surface, arguments, lock, holder or canvas are not
         * available.
         */
        private boolean drawVolumePath(Rect rect, Path path, Paint paint1) {
            if (!surfaceView.isAbleToDraw()) return false;

            if (paint1 == null || path == null) return false;

            ReentrantLock lock = surfaceView.getLock();
            if (lock == null) return false;

            lock.lock();
            try {
                SurfaceHolder holder = surfaceView.getHolder();
                if (holder == null) return false;

                Canvas canvas = holder.lockCanvas(rect);
                try {
                    if (!surfaceView.isAbleToDraw()) return false;
                    if (canvas == null) return false;

                    canvas.drawColor(Color.BLACK);
                    canvas.drawPath(path, paint1);
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }

                return true;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Decides what the video area shows and converts new frames; frames it does not keep are
         * returned to the pool. Cases run in this order: surface not drawable, forbidden, black or
         * paused, nothing received yet (wait image), then a real frame.
         */
        private void drawFrame(Record frame) {
            if (!surfaceView.isAbleToDraw()) {
                releaseFrame(frame);
                return;
            }

            if (forbidShown) {
                releaseFrame(frame);
                // Decodes the forbid image only when none is held or the global id changed. With
                // id 0 forbidBitmap stays null, and prepareTexts shows the forbid text instead.
                forbidImageId = WHMediaPlusLayout.getGlobalVideoForbidImage();
                if (forbidBitmap == null || cachedForbidImageId != forbidImageId) {
                    if (forbidImageId > 0) {
                        cachedForbidImageId = forbidImageId;
                        forbidBitmap = BitmapFactory.decodeResource(getContext().getResources(), forbidImageId);
                    }
                }
                return;
            } else {
                forbidBitmap = null;
            }

            // frameBitmap is kept, so a paused view keeps showing the last converted frame.
            if (videoBlackShown || videoPaused) {
                releaseFrame(frame);
                return;
            }

            // Wait state: no frame now, none retained and no bitmap ever built. textAreaHeight
            // here holds the global wait image id, which is decoded only when it changes; with id
            // 0 the wait text is shown instead.
            if (frame == null && pendingFrame == null && frameBitmap == null) {
                waitShown = true;
                textAreaHeight = WHMediaPlusLayout.getGlobalVideoWaitImage();

                if (waitBitmap == null || cachedWaitImageId != textAreaHeight) {
                    if (textAreaHeight > 0) {
                        cachedWaitImageId = textAreaHeight;
                        waitBitmap = BitmapFactory.decodeResource(getContext().getResources(), textAreaHeight);
                    }
                }
                return;
            }

            waitShown = false;
            waitBitmap = null;

            // After a surface change with no new frame, the retained frame is converted again into
            // a fresh bitmap.
            if (audioChanged && frame == null) {
                frame = pendingFrame;
            }

            // A newer frame replaces the retained one, whose buffer goes back to the pool, so
            // pendingFrame owns at most one pool buffer.
            if (frame != null && pendingFrame != null && frame != pendingFrame) {
                releaseFrame(pendingFrame);
                pendingFrame = null;
            }

            // With no new frame, the existing frameBitmap keeps being shown.
            if (frame == null) {
                return;
            }

            frameWidth = frame.header.cols;
            frameHeight = frame.header.rows;
            // Four bytes per ARGB pixel: a 640x480 frame needs 1,228,800 bytes.
            frameByteSize = frameWidth * frameHeight * 4;

            if (frameBuffer == null || frameBuffer.length != frameByteSize) {
                frameBuffer = new byte[frameByteSize];
            }

            // The instance setting wins only while videoRotateCustom is true.
            rotateSensor = WHMediaPlusLayout.this.isVideoRotateCustom() ? WHMediaPlusLayout.this.isVideoRotateSensor() : isGlobalVideoRotateSensor();

            frameSizeChanged = frameWidth != cachedFrameWidth || frameHeight != cachedFrameHeight;
            // A new bitmap is made on the first frame, on a size change and after a surface
            // change; its size is stored to detect the next change.
            if (frameBitmap == null || frameSizeChanged || audioChanged) {
                frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                cachedFrameWidth = frameWidth;
                cachedFrameHeight = frameHeight;
            }

            // Re-delivered frame with nothing changed: the bitmap already holds it, so the
            // conversion is skipped.
            if (frame == pendingFrame && !frameSizeChanged && !audioChanged) {
                return;
            }

            pendingFrame = frame;
            // Converts the I420 body through the staging buffer and copies it into the bitmap in
            // one call; the buffer length equals the ARGB_8888 bitmap's byte count.
            ImageConvert.I420ToARGB(frame.body, frameBuffer, frameWidth, frameHeight);
            frameBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frameBuffer));
        }
    }

    /**
     * All three constructors add the full-size surface view child.
     */
    public WHMediaPlusLayout(Context context) {
        super(context);
        this.initSurfaceView(context);
    }

    public WHMediaPlusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initSurfaceView(context);
    }

    public WHMediaPlusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initSurfaceView(context);
    }

    /**
     * Creates the surface that fills this layout and registers this layout for its callbacks, so
     * surfaceChanged can flag the next pass to redraw.
     */
    protected void initSurfaceView(Context context) {
        surfaceView = new WHSurfaceView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(params);
        surfaceView.addCallback(this);

        addView(surfaceView);
    }

    /**
     * Detaches from the adapter and stops drawing. Under renderLock it unlocks the adapter by TAG,
     * stops the task, waits for a running pass by taking the task's monitor, and returns the
     * retained frame to the pool. A later setRenderAdapter creates and queues a new task.
     */
    public void release() {
        renderLock.lock();
        try {
            if (renderAdapter != null) {
                renderAdapter.unlock(TAG);
                renderAdapter = null;
            }

            if (drawTask != null) {
                MediaDrawThreadManager.getInstance().stopDrawTask(drawTaskKey, drawTask);
                // A pass already running finishes first; run() holds the same monitor.
                synchronized (drawTask) {
                    drawTask.releaseFrame(drawTask.pendingFrame);
                    drawTask.pendingFrame = null;
                }
                drawTask = null;
            }
        } finally {
            renderLock.unlock();
        }
    }

    /**
     * Returns the per-instance black, pause, rotate and draw-type overrides to their defaults and
     * removes all texts; the adapter, audio strip and global settings are left unchanged.
     */
    public void reset() {
        setVideoBlack(false);
        setVideoPause(false);
        setVideoRotateCustom(false);
        setVideoDrawCustom(false);

        clearText();
    }

    /**
     * Binds this layout to an adapter and starts drawing. Null throws, and passing the adapter
     * already set does nothing. The old adapter is unlocked by TAG and the new one locked. The
     * first call creates and queues the draw task. Later calls swap the adapter in the running
     * task and queue one reset message, so the next pass clears the previous session's state and
     * paints black.
     */
    public void setRenderAdapter(RenderAdapter adapter) {
        if (adapter == null) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        renderLock.lock();
        try {
            if (renderAdapter == adapter) return;

            if (renderAdapter != null) {
                renderAdapter.unlock(TAG);
                renderAdapter = null;
            }

            renderAdapter = adapter;
            renderAdapter.lock(TAG);
            if (drawTask == null) {
                drawTask = new RenderDrawTask(adapter);
                drawTaskKey = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
            } else {
                drawTask.setAdapter(adapter);
                Message msg = drawTask.obtainMessage();
                msg.what = 0;
                drawTask.clearMessages();
                drawTask.enqueueMessage(msg);
            }
        } finally {
            renderLock.unlock();
        }
    }

    /**
     * Id 0 is ignored and leaves the current image in place.
     */
    public static void setGlobalVideoForbidImage(int image) {
        if (image == 0) return;
        forbidLock.lock();
        try {
            globalVideoForbidImage = image;
        } finally {
            forbidLock.unlock();
        }
    }

    public static void setGlobalVideoWaitImage(int image) {
        if (image == 0) return;
        waitLock.lock();
        try {
            globalVideoWaitImage = image;
        } finally {
            waitLock.unlock();
        }
    }

    /**
     * Null installs the default centre text; the draw task reads tagged copies of the stored
     * object.
     */
    public static void setGlobalVideoForbidTextAttr(TextAttr attr) {
        if (attr == null) {
            attr = new TextAttr("Video Forbidden", POSITION_CENTER);
        }

        forbidLock.lock();
        try {
            globalVideoForbidTextAttr = attr;
        } finally {
            forbidLock.unlock();
        }
    }

    /**
     * Null installs the default centre text; the draw task reads tagged copies of the stored
     * object.
     */
    public static void setGlobalVideoWaitTextAttr(TextAttr attr) {
        if (attr == null) {
            attr = new TextAttr("Waiting For Data", POSITION_CENTER);
        }

        waitLock.lock();
        try {
            globalVideoWaitTextAttr = attr;
        } finally {
            waitLock.unlock();
        }
    }

    public static int getGlobalVideoForbidImage() {
        forbidLock.lock();
        try {
            return globalVideoForbidImage;
        } finally {
            forbidLock.unlock();
        }
    }

    public static int getGlobalVideoWaitImage() {
        waitLock.lock();
        try {
            return globalVideoWaitImage;
        } finally {
            waitLock.unlock();
        }
    }

    /**
     * Creates the default text on first use and returns a tagged copy, so callers changing the
     * result never touch the stored template.
     */
    public static TextAttr getGlobalVideoForbidTextAttr() {
        forbidLock.lock();
        try {
            if (globalVideoForbidTextAttr == null) {
                globalVideoForbidTextAttr = new TextAttr("Video Forbidden", POSITION_CENTER);
            }

            return globalVideoForbidTextAttr.copyWithTag(VIDEO_FORBID_TAG);
        } finally {
            forbidLock.unlock();
        }
    }

    public static TextAttr getGlobalVideoWaitTextAttr() {
        waitLock.lock();
        try {
            if (globalVideoWaitTextAttr == null) {
                globalVideoWaitTextAttr = new TextAttr("Waiting For Data", POSITION_CENTER);
            }

            return globalVideoWaitTextAttr.copyWithTag(VIDEO_WAIT_TAG);
        } finally {
            waitLock.unlock();
        }
    }

    /**
     * Negative heights become 0, which hides the volume bar and lets the video area start at the
     * top.
     */
    public void setAudioHeight(int audioHeight) {
        if (audioHeight <= 0) audioHeight = 0;
        audioLock.lock();
        try {
            this.audioHeight = audioHeight;
        } finally {
            audioLock.unlock();
        }
    }

    public int getAudioHeight() {
        audioLock.lock();
        try {
            return audioHeight;
        } finally {
            audioLock.unlock();
        }
    }

    /**
     * Checked by drawVolume on each pass.
     */
    public void hideAudioView() {
        audioLock.lock();
        try {
            this.audioShow = false;
        } finally {
            audioLock.unlock();
        }
    }

    public boolean isAudioShow() {
        audioLock.lock();
        try {
            return audioShow;
        } finally {
            audioLock.unlock();
        }
    }

    public void showAudioView() {
        audioLock.lock();
        try {
            this.audioShow = true;
        } finally {
            audioLock.unlock();
        }
    }

    /**
     * Written by surfaceChanged and cleared by the draw task in updateDrawState.
     */
    private void setSurfaceViewChange(boolean changed) {
        videoLock.lock();
        try {
            surfaceViewChanged = changed;
        } finally {
            videoLock.unlock();
        }
    }

    private boolean isSurfaceViewChanged() {
        videoLock.lock();
        try {
            return surfaceViewChanged;
        } finally {
            videoLock.unlock();
        }
    }

    public void hideTextView() {
        textViewLock.lock();
        try {

        } finally {
            textViewLock.unlock();
        }
    }

    public void showTextView() {
        textViewLock.lock();
        try {

        } finally {
            textViewLock.unlock();
        }
    }

    public void setVideoBlack(boolean video) {
        videoLock.lock();
        try {
            videoBlack = video;
        } finally {
            videoLock.unlock();
        }
    }

    private boolean isVideoBlack() {
        videoLock.lock();
        try {
            return videoBlack;
        } finally {
            videoLock.unlock();
        }
    }

    public void setVideoPause(boolean pause) {
        videoLock.lock();
        try {
            this.videoPause = pause;
        } finally {
            videoLock.unlock();
        }
    }

    public boolean isVideoPause() {
        videoLock.lock();
        try {
            return videoPause;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * Also hides or shows the surface itself, so its content follows this layout's visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        surfaceView.setVisibility(visibility);
    }

    /**
     * Also turns on videoRotateCustom, so this value overrides the global default.
     */
    public void setVideoRotateSensor(boolean sensor) {
        rotateLock.lock();
        try {
            videoRotateCustom = true;
            videoRotateSensor = sensor;
        } finally {
            rotateLock.unlock();
        }
    }

    public void setVideoRotateCustom(boolean custom) {
        rotateLock.lock();
        try {
            videoRotateCustom = custom;
        } finally {
            rotateLock.unlock();
        }
    }

    public boolean isVideoRotateCustom() {
        rotateLock.lock();
        try {
            return videoRotateCustom;
        } finally {
            rotateLock.unlock();
        }
    }

    public boolean isVideoRotateSensor() {
        rotateLock.lock();
        try {
            return videoRotateSensor;
        } finally {
            rotateLock.unlock();
        }
    }

    public static void setGlobalVideoRotateSensor(boolean sensor) {
        rotateSensorLock.lock();
        try {
            globalVideoRotateSensor = sensor;
        } finally {
            rotateSensorLock.unlock();
        }
    }

    public static boolean isGlobalVideoRotateSensor() {
        rotateSensorLock.lock();
        try {
            return globalVideoRotateSensor;
        } finally {
            rotateSensorLock.unlock();
        }
    }

    /**
     * Also sets videoDrawCustom, so this type overrides the global default from the next pass.
     */
    public void setVideoDrawType(int drawType) {
        videoDrawLock.lock();
        try {
            this.videoDrawType = drawType;
            videoDrawCustom = true;
        } finally {
            videoDrawLock.unlock();
        }
    }

    public int getVideoDrawType() {
        videoDrawLock.lock();
        try {
            return videoDrawType;
        } finally {
            videoDrawLock.unlock();
        }
    }

    public void setVideoDrawCustom(boolean videoDrawCustom) {
        videoDrawLock.lock();
        try {
            this.videoDrawCustom = videoDrawCustom;
        } finally {
            videoDrawLock.unlock();
        }
    }

    public boolean isVideoDrawCustom() {
        videoDrawLock.lock();
        try {
            return videoDrawCustom;
        } finally {
            videoDrawLock.unlock();
        }
    }

    /**
     * Takes effect on the next pass of every instance without a custom draw type.
     */
    public static void setGlobalDrawVideoType(int globalDrawVideoType) {
        WHMediaPlusLayout.drawTypeLock.lock();
        try {
            WHMediaPlusLayout.globalDrawVideoType = globalDrawVideoType;
        } finally {
            WHMediaPlusLayout.drawTypeLock.unlock();
        }
    }

    public static int getGlobalDrawVideoType() {
        WHMediaPlusLayout.drawTypeLock.lock();
        try {
            return WHMediaPlusLayout.globalDrawVideoType;
        } finally {
            WHMediaPlusLayout.drawTypeLock.unlock();
        }
    }

    /**
     * The draw helpers ignore empty content and replace any text already at their position.
     */
    public void drawLeftTop(String content) {
        if (!TextUtils.isEmpty(content)) {
            drawText(new TextAttr(content, POSITION_LEFT_TOP));
        }
    }

    public void drawLeftBottom(String content) {
        if (!TextUtils.isEmpty(content)) {
            drawText(new TextAttr(content, POSITION_LEFT_BOTTOM));
        }
    }

    public void drawRightTop(String content) {
        if (!TextUtils.isEmpty(content)) {
            drawText(new TextAttr(content, POSITION_RIGHT_TOP));
        }
    }

    public void drawRightBottom(String content) {
        if (!TextUtils.isEmpty(content)) {
            drawText(new TextAttr(content, POSITION_RIGHT_BOTTOM));
        }
    }

    public void drawCenter(String content) {
        if (!TextUtils.isEmpty(content)) {
            drawText(new TextAttr(content, POSITION_CENTER));
        }
    }

    public void drawCenter(String content, int textSize) {
        if (!TextUtils.isEmpty(content)) {
            drawText(new TextAttr(content, POSITION_CENTER, textSize));
        }
    }

    /**
     * Removes every text at the position, including a wait or forbid text placed there by the draw
     * task.
     */
    public void removeText(int position) {
        textLock.lock();
        try {
            removeTextsAtPosition(position);
        } finally {
            textLock.unlock();
        }
    }

    /**
     * Caller must hold textLock; null entries are dropped as well.
     */
    private void removeTextsAtPosition(int position) {
        Iterator<TextAttr> iterator = texts.iterator();
        TextAttr attr;
        while (iterator.hasNext()) {
            attr = iterator.next();
            if (attr == null) {
                iterator.remove();
                continue;
            }

            if (attr.position == position) {
                iterator.remove();
            }
        }
    }

    /**
     * Keeps one text per position by removing earlier texts at the same position first; null is
     * ignored.
     */
    public void drawText(TextAttr attr) {
        if (attr != null) {
            textLock.lock();
            try {
                removeTextsAtPosition(attr.position);

                texts.add(attr);
            } finally {
                textLock.unlock();
            }
        }
    }

    public void refreshText() {
        textLock.lock();
        try {

        } finally {
            textLock.unlock();
        }
    }

    /**
     * Removes every overlay, including a wait or forbid text; prepareTexts adds those again only
     * when its state changes.
     */
    public void clearText() {
        textLock.lock();
        try {
            texts.clear();
        } finally {
            textLock.unlock();
        }
    }

    @Override
    public void surfaceCreated(int w, SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(int w, SurfaceHolder holder, int position, int width, int height) {
        setSurfaceViewChange(true);
    }

    @Override
    public void surfaceDestroyed(int w, SurfaceHolder holder) {
    }

    /**
     * Minimum milliseconds between redraws of a non-zero volume level, shared by all instances.
     */
    public static void setDrawVolumeDelay(long drawVolumeDelay) {
        WHMediaPlusLayout.volumeDelayLock.lock();
        try {
            WHMediaPlusLayout.drawVolumeDelay = drawVolumeDelay;
        } finally {
            WHMediaPlusLayout.volumeDelayLock.unlock();
        }
    }

    private static long getDrawVolumeDelay() {
        WHMediaPlusLayout.volumeDelayLock.lock();
        try {
            return WHMediaPlusLayout.drawVolumeDelay;
        } finally {
            WHMediaPlusLayout.volumeDelayLock.unlock();
        }
    }

    /**
     * Defaults to 200 ms; guarded by volumeDelayLock.
     */
    protected static long drawVolumeDelay = 200;
}

package com.wh2007.media.widget;

import app.runtime.AppContextHolder;
import app.device.BaseHandler2;
import app.device.TimeUtil;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wh2007.base.log.WHLog;
import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.draw.MediaDrawThreadManager;
import com.wh2007.base.widget.ISurfaceViewCallback;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.include.control.SessionControl;
import com.wh2007.include.control.VolumeControl;
import com.wh2007.include.data.Record;
import com.wh2007.media.stream.GLDraw;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.open.utils.LoggerUtil;
import com.wh2007.open.utils.ScreenUtil;
import com.wh2007.open.utils.ThreadUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements ISurfaceViewCallback so both of its own surfaces report created, changed and
 * destroyed events together with their view id, which the callbacks below use to tell the audio
 * strip from the video surface.
 */
public class WHMediaLayout extends RelativeLayout implements ISurfaceViewCallback {

    /**
     * Per-layout drawing state and logic. Apart from the adapter setters, the message queue
     * methods and obtainMessage, its members are used from run(), which is synchronized, or from
     * resetDrawState inside release() while holding the same monitor, so a pass and a release
     * never overlap.
     */
    private final class DrawTask implements Runnable {
        /**
         * Adapters are held weakly, so the task alone does not keep them alive; the layout's own
         * strong fields do that while they are set. Both references are replaced together under
         * frameLock.
         */
        private WeakReference<SessionControl> renderAdapterRef;
        private WeakReference<VolumeControl> audioAdapterRef;


        /**
         * The last frame given to GLDraw, kept so it can be redrawn when the surface changes
         * without new data. Its body belongs to the pool and must be released whenever it is
         * replaced or dropped.
         */
        private Record currentFrame = null;
        /**
         * Control messages queued by the layout under pendingLock; drainMessages moves them into
         * drainedMessages so run() handles them without holding the lock.
         */
        private LinkedList<Message> pendingMessages = new LinkedList<>();
        private LinkedList<Message> drainedMessages = new LinkedList<>();
        /**
         * One spare Message handed out by obtainMessage and refilled by run() with the last
         * processed message, so repeated adapter changes can reuse an object instead of
         * allocating.
         */
        private Message pendingMessage = new Message();
        private int drawType = 0;

        private GLDraw glDraw;
        
        /**
         * pendingLock guards the message queue, messageLock the spare message, and frameLock
         * (below) the pair of adapter references.
         */
        private ReentrantLock pendingLock = new ReentrantLock();
        private ReentrantLock messageLock = new ReentrantLock();

        private ReentrantLock frameLock = new ReentrantLock();

        /**
         * Last volume level shown; a reading equal to it is not redrawn.
         */
        private int volume = 0;

        /**
         * Fraction of full scale for readings up to 32767, and the bar length in pixels derived
         * from it.
         */
        private float volumeRatio = 0;
        private float volumeBarWidth = 0;
        /**
         * Cached drawing objects for the bar; all of them are dropped when the audio surface
         * changes so they are rebuilt for the new size.
         */
        private Paint volumePaint = null;
        private Path volumePath = null;
        /**
         * Time of the last volume update; together with getDrawVolumeDelay it throttles redraws.
         * Zero lets the next reading draw at once.
         */
        private long lastVolumeTime = 0;
        private LinearGradient volumeGradient = null;
        private PathEffect dashEffect = null;

        /**
         * The last* values come from the previous successful draw; any difference from the current
         * ones sets sizeChanged and forces a new GLDraw. resetDrawState zeroes them.
         */
        private int frameWidth = 0, frameHeight = 0, lastFrameWidth = 0, lastFrameHeight = 0;
        private int videoSurfaceWidth = 0, videoSurfaceHeight = 0;
        private int lastVideoSurfaceWidth = 0, lastVideoSurfaceHeight = 0;
        private int lastDrawType = 0;

        /**
         * Throttle for the cover update in drawEmptyFrame.
         */
        private long lastFrameTime = 0;
        /**
         * True after a reset until a frame is seen; while true and no frame is held, drawFrame
         * shows the loading cover.
         */
        private boolean wasEmpty = true;
        private boolean sizeChanged = false;
        /**
         * Refreshed each pass from the adapter's forbid or null state.
         */
        private boolean renderForbidden = false;

        private int audioSurfaceWidth = 0, lastAudioSurfaceWidth = 0;

        /**
         * Stays -1 until the first frame is drawn, then counts frames for the periodic log.
         */
        private int frameCount = -1;
        /**
         * Session of the current render adapter; it also names the byte-array pool that frames are
         * released into.
         */
        private long sessionId = 0L;

        /**
         * Sampled once at the start of each pass so every throttle in that pass compares against
         * the same moment.
         */
        private long currentTime = 0;


        /**
         * Starts with the given render adapter and no audio adapter; initDrawTask passes null so
         * the layout runs its cover logic before any adapter arrives.
         */
        DrawTask(SessionControl renderAdapter) {
            renderAdapterRef = new WeakReference<>(renderAdapter);
            audioAdapterRef = new WeakReference<>(null);
        }

        /**
         * Switches the task to render mode; the audio reference is cleared at the same time, so
         * the task serves one kind of adapter at a time.
         */
        void setRenderAdapter2(SessionControl renderAdapter) {
            frameLock.lock();
            try {
                renderAdapterRef = new WeakReference<>(renderAdapter);
                audioAdapterRef = new WeakReference<>(null);
            } finally {
                frameLock.unlock();
            }
        }

        /**
         * Switches the task to audio-only mode; the render reference is cleared, so run() takes
         * its no-render-adapter path.
         */
        void setAudioAdapter2(VolumeControl audioAdapter) {
            frameLock.lock();
            try {
                renderAdapterRef = new WeakReference<>(null);
                audioAdapterRef = new WeakReference<>(audioAdapter);
            } finally {
                frameLock.unlock();
            }
        }

        /**
         * Frees the GL renderer; the next drawn frame creates and sets up a new one in
         * prepareGLDraw.
         */
        private void releaseGLDraw() {
            if (this.glDraw != null) {
                this.glDraw.release();
                this.glDraw = null;
            }
        }

        /**
         * Used when there is no render adapter. Releases GL and asks for the plain cover at most
         * once per 300 ms, or at once when the video surface changed: with lastFrameTime 1000, a
         * pass at 1200 skips and one at 1300 updates.
         */
        private void drawEmptyFrame() {
            this.wasEmpty = false;

            if (videoSurface != null && videoSurface.isAbleToDraw()) {
                if (currentTime - lastFrameTime >= 300 || isVideoViewChanged()) {
                    lastFrameTime = currentTime;
                    releaseGLDraw();
                    updateCoverType(0, WHMediaLayout.sGlobalCoverImage);
                }
            }
        }

        /**
         * Hands out the spare message if there is one, otherwise a new Message; the spare is taken
         * away so two callers never get the same object.
         */
        Message obtainMessage() {
            messageLock.lock();
            try {
                Message message;

                if (pendingMessage == null) message = new Message();
                else {
                    message = pendingMessage;
                    pendingMessage = null;
                }

                return message;
            } finally {
                messageLock.unlock();
            }
        }

        /**
         * Gives a frame's buffer back to the pool named by the session id; a null frame or body is
         * ignored, so callers may pass currentFrame even when nothing is held.
         */
        private void releaseFrame(Record frame) {
            if (frame != null && frame.body != null) {
                ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + sessionId, frame.body);
            }
        }

        /**
         * Decides per pass what the video area shows: the forbidden cover, the black background,
         * the loading cover, or the frame itself. On every path the incoming frame is either kept
         * as currentFrame or released, so no pooled buffer is left behind.
         */
        private void drawFrame(Record frame) {
            if (frame != null) {
                // The first non-null frame logs once and sets the counter to 0; after that the log
                // fires when the counter passes 200 and resets, so it fires on every 201st frame.
                if (frameCount == -1) {
                    LoggerUtil.e("ML", new String[]{"draw the first piece of data"});
                    WHLog.logic("draw", "draw the first piece of data of " + TimeUtil.format(this.sessionId));
                    frameCount = 0;
                } else {
                    if (++frameCount > 200) {
                        LoggerUtil.e("ML", new String[]{"draw 200 piece of data"});
                        WHLog.logic("draw", "draw 200 piece of data of " + TimeUtil.format(this.sessionId));
                        frameCount = 0;
                    }
                }
            }

            // A surface size change drops GL even when no frame arrives, so the renderer is
            // rebuilt for the new size.
            videoSurfaceWidth = videoSurface.getWidth();
            videoSurfaceHeight = videoSurface.getHeight();

            if (videoSurfaceWidth != lastVideoSurfaceWidth || videoSurfaceHeight != lastVideoSurfaceHeight)
                releaseGLDraw();

            // Any frame, new or held, ends the empty state, so the loading cover shows only while
            // nothing has been received since the last reset.
            if (frame != null || currentFrame != null) wasEmpty = false;

            // Surface not drawable: drop GL and the incoming frame but keep currentFrame so it can
            // be redrawn later.
            if (videoSurface == null || !videoSurface.isAbleToDraw()) {
                releaseGLDraw();
                releaseFrame(frame);

                return;
            }

            // Forbidden wins over black and loading; it also releases the held frame, so nothing
            // stale is redrawn when forbidding ends.
            if (renderForbidden) {
                releaseGLDraw();
                updateCoverType(1, WHMediaLayout.sGlobalVideoForbidImage);

                if (this.currentFrame != null) {
                    releaseFrame(this.currentFrame);
                    this.currentFrame = null;
                }

                releaseFrame(frame);
            } else if (isVideoBlack()) {
                releaseGLDraw();
                sendBlackMessage(true);
                releaseFrame(frame);
            } else if (this.wasEmpty) {
                releaseGLDraw();
                updateCoverType(2, WHMediaLayout.sGlobalVideoLoadingImage);
                releaseFrame(frame);
            } else {
                // Normal drawing: hide any cover first.
                sendBlackMessage(false);

                // 视窗没变化和已经暂停，释放当前数据
                if (isVideoViewChanged() == false && isVideoPause()) {
                    releaseFrame(frame);

                    return;
                }

                // 视窗变化但数据为空，转换当前界面上保留的一帧数据
                if (isVideoViewChanged() && frame == null) {
                    frame = this.currentFrame;
                }

                // 替换保留帧数据
                if (frame != null && frame != this.currentFrame) {
                    // The old held frame goes back to the pool before the reference moves, since
                    // nothing else refers to it.
                    releaseFrame(this.currentFrame);
                    this.currentFrame = frame;
                }

                // 视窗销毁，释放OpenGL
                if (isVideoViewDestroyed()) {
                    releaseGLDraw();
                    return;
                }

                // 重新转换最新数据
                if (frame != null) {
                    this.currentFrame = frame;

                    videoSurfaceWidth = videoSurface.getWidth();
                    videoSurfaceHeight = videoSurface.getHeight();

                    this.frameWidth = frame.header.cols;
                    this.frameHeight = frame.header.rows;

                    // A per-layout draw type set with setVideoDrawType overrides the global one.
                    drawType = isVideoDrawCustom() ? getVideoDrawType() : getGlobalDrawVideoType();

                    // Any change in surface size, draw type or frame dimensions forces a fresh
                    // GLDraw; a frame switching from 640x480 to 1280x720 on an unchanged surface
                    // sets sizeChanged.
                    sizeChanged = (videoSurfaceWidth != lastVideoSurfaceWidth || videoSurfaceHeight != lastVideoSurfaceHeight || drawType != lastDrawType || frameWidth != lastFrameWidth || frameHeight != lastFrameHeight);

                    // The last* values are stored only when setup and draw both succeed, so after
                    // a failure the next frame is compared with the old values again.
                    if (prepareGLDraw(frameWidth, frameHeight, videoSurfaceWidth, videoSurfaceHeight, drawType, sizeChanged) && convertAndDraw(frame.body)) {
                        lastVideoSurfaceWidth = videoSurfaceWidth;
                        lastVideoSurfaceHeight = videoSurfaceHeight;

                        lastFrameWidth = frameWidth;
                        lastFrameHeight = frameHeight;

                        lastDrawType = drawType;

                        // Clearing the flag stops later passes without new data from redrawing the
                        // held frame again.
                        if (isVideoViewChanged()) {
                            setVideoViewChanged(false);
                        }
                    } else {
                        // 绘制失败赋初值让其重新转换
                        LoggerUtil.e("", new String[]{});
                        // glDraw is now null, so the next frame sets up a new renderer; the
                        // surface visibility is toggled on the UI thread in the meantime.
                        releaseGLDraw();
                        ThreadUtil.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                videoSurface.setVisibility(View.INVISIBLE);
                                videoSurface.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Returns false when the surface cannot draw. An existing GLDraw is reused unless
         * sizeChanged; otherwise a new one is created and its setup result returned, so true means
         * a renderer prepared for these dimensions and this draw type.
         */
        private boolean prepareGLDraw(int dataWidth, int dataHeight, int surfaceViewWidth, int surfaceViewHeight, int drawType, boolean sizeChanged) {
            boolean ret = true;

            if (!videoSurface.isAbleToDraw()) {
                ret = false;
            } else {
                if (sizeChanged) {
                    releaseGLDraw();
                }

                if (this.glDraw == null) {
                    this.glDraw = new GLDraw();
                    ret = this.glDraw.setup(videoSurface, dataWidth, dataHeight, surfaceViewWidth, surfaceViewHeight, drawType);
                }
            }

            return ret;
        }

        /**
         * Feeds the YUV bytes to GLDraw outside the surface lock, then draws under the surface's
         * own lock after checking again that it can still draw, since the surface may have gone
         * away while waiting. Only a draw result of 0 counts as success; a null buffer, a missing
         * lock or a lost surface all give false.
         */
        private boolean convertAndDraw(byte[] data) {
            boolean result = false;

            if (this.glDraw != null && data != null) {


                // OpenGL绘制到SurfaceView
                if (videoSurface.isAbleToDraw()) {
                    int ret = -1;

                    long s = System.currentTimeMillis();

                    this.glDraw.feedYuv(data);

                    // Conversion and draw times are logged under tags chosen by renderMode,
                    // separating RENDER_DEFAULT layouts from the others.
                    if(WHMediaLayout.this.renderMode == RENDER_DEFAULT) {
                        LoggerUtil.e("ConvertDatalarge", new String[]{"---------:" + (System.currentTimeMillis() - s)});
                    } else {
                        LoggerUtil.e("ConvertDatasmall", new String[]{"---------:" + (System.currentTimeMillis() - s)});
                    }

                    ReentrantLock videoLock = videoSurface.getLock();
                    if (null != videoLock) {
                        videoLock.lock();
                        try {
                            // 检查可绘制
                            if (videoSurface.isAbleToDraw()) {
                                long s1 = System.currentTimeMillis();

                                ret = this.glDraw.draw();

                                if(WHMediaLayout.this.renderMode == RENDER_DEFAULT) {
                                    LoggerUtil.e("ConvertDrawlarge", new String[]{"---------:" + (System.currentTimeMillis() - s1)});
                                } else {
                                    LoggerUtil.e("ConvertDrawsmall", new String[]{"---------:" + (System.currentTimeMillis() - s1)});
                                }
                            }
                        } finally {
                            videoLock.unlock();
                        }

                        result = (ret == 0);
                    }
                }
            }

            return result;
        }

        /**
         * Returns the task to its starting drawing state after an adapter change: the held frame
         * goes back to the pool, the zeroed last* values make the next frame count as a size
         * change, and wasEmpty brings back the loading cover until data arrives.
         */
        private void resetDrawState() {
            releaseGLDraw();

            releaseFrame(this.currentFrame);

            this.currentFrame = null;

            lastVideoSurfaceWidth = lastVideoSurfaceHeight = 0;
            lastFrameWidth = lastFrameHeight = 0;
            lastDrawType = 0;

            this.wasEmpty = true;
        }

        /**
         * Clears the audio strip and forgets the last level and time, so the next reading is drawn
         * at once.
         */
        private void resetSurface() {
            clearSurface(audioSurface);
            volume = lastAudioSurfaceWidth = 0;
            lastVolumeTime = 0;
        }

        /**
         * Null messages are ignored.
         */
        void enqueueMessage(Message message) {
            if (null != message) {
                pendingLock.lock();
                try {
                    pendingMessages.add(message);
                } finally {
                    pendingLock.unlock();
                }
            }
        }

        /**
         * Callers clear the queue before adding a reset message, so the reset is the only one
         * pending.
         */
        void clearMessages() {
            pendingLock.lock();
            try {
                pendingMessages.clear();
            } finally {
                pendingLock.unlock();
            }
        }

        /**
         * Copies and empties the queue in one locked step; messages added afterwards wait for the
         * next pass.
         */
        private void drainMessages(LinkedList<Message> output) {
            if (null != output) {
                output.clear();
                pendingLock.lock();
                try {
                    output.addAll(pendingMessages);
                    pendingMessages.clear();
                } finally {
                    pendingLock.unlock();
                }
            }
        }

        /**
         * Stores a processed message as the spare for obtainMessage, replacing any earlier spare.
         */
        private void setPendingMessage(Message message) {
            messageLock.lock();
            try {
                pendingMessage = message;
            } finally {
                messageLock.unlock();
            }
        }

        /**
         * Sets the progress bar to 0 through the handler, then paints the surface transparent
         * under its lock. The canvas is posted in the inner finally even when the re-check fails,
         * and the lock is released in the outer finally.
         */
        private void clearSurface(WHSurfaceView surfaceView) {
            //Reset the audio progress and clear the surface.
            if (audioProgressBar != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("volume", 0);
                sendMessage(MSG_AUDIO_PROGRESS, bundle);
            }

            if (surfaceView == null || surfaceView.isAbleToDraw() == false) {
                return;
            }

            ReentrantLock lock = surfaceView.getLock();
            if (null != lock) {
                lock.lock();
                try {
                    SurfaceHolder holder = surfaceView.getHolder();
                    if (holder != null) {
                        Canvas canvas = holder.lockCanvas();
                        try {
                            // 检查可绘制
                            if (surfaceView.isAbleToDraw() == false) {
                                return;
                            }

                            if (canvas != null) {
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            }
                        } finally {
                            if (canvas != null) {
                                try {
                                    holder.unlockCanvasAndPost(canvas);
                                } catch (Exception e0) {
                                    e0.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    lock.unlock();
                }

            }
        }

        /**
         * One drawing pass. Being synchronized lets release() wait for a pass in progress before
         * resetting state. While the layout is paused the whole pass is skipped and queued
         * messages stay queued.
         */
        @Override
        public synchronized void run() {

            try {
                if (isPause()) {
                    return;
                }

                drainMessages(drainedMessages);
                for (Message message : drainedMessages) {
                    // A message with what 0 marks an adapter change: clear the audio strip and
                    // drop all video state. Each processed message then becomes the spare, so only
                    // the last one is kept.
                    if (message.what == 0) {
                        resetSurface();
                        resetDrawState();
                    }

                    setPendingMessage(message);
                }

                drainedMessages.clear();

                SessionControl adapter;
                VolumeControl audioAdapter;

                // Both references are read under frameLock so a concurrent adapter switch cannot
                // yield a mismatched pair.
                frameLock.lock();
                try {
                    adapter = renderAdapterRef.get();
                    audioAdapter = audioAdapterRef.get();
                } finally {
                    frameLock.unlock();
                }

                currentTime = System.currentTimeMillis();

                // No render adapter: an audio-only layout still draws its level, and the video
                // area falls back to the plain cover.
                if (adapter == null) {
                    if(audioAdapter != null) {
                        drawVolume(audioAdapter.getVolumeData(WHMediaLayout.this.TAG));
                    }
                    drawEmptyFrame();

                    return;
                }

                sessionId = adapter.getSessionID();

                // Both forbid and null lead to the forbidden cover in drawFrame.
                this.renderForbidden = adapter.isRenderForbid();

                if (!this.renderForbidden) {
                    this.renderForbidden = adapter.isRenderNull();
                }

                // Volume and frame are read with this layout's TAG, the same key the layout uses
                // to lock and unlock the adapter.
                drawVolume(adapter.getVolumeData(WHMediaLayout.this.TAG));
                drawFrame(adapter.getData(WHMediaLayout.this.TAG));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * initViews creates either the progress bar or the audio surface, not both, so for a given
         * layout only one of the two blocks below does any work.
         */
        private void drawVolume(int volume) {
            // Update progress
            if (audioProgressBar != null) {
                // Skips negative or unchanged readings and readings within the delay: with the
                // default 200 ms, lastVolumeTime 1000 and currentTime 1150 skip, while 1250 posts
                // an update.
                if (volume == this.volume || volume < 0) {
                    return;
                }

                if (currentTime - lastVolumeTime <= WHMediaLayout.getDrawVolumeDelay()) {
                    return;
                }

                this.volume = volume;
                lastVolumeTime = System.currentTimeMillis();

                Bundle bundle = new Bundle();
                bundle.putInt("volume", volume);
                sendMessage(MSG_AUDIO_PROGRESS, bundle);
            }

            // Draw the volume bar on the audio surface
            if (audioSurface != null && audioSurface.isAbleToDraw()) {
                // A resized audio surface invalidates the cached gradient, path, dash and paint;
                // zeroing lastVolumeTime lets the first reading after it draw without waiting.
                if (isAudioViewChanged()) {
                    this.volumeGradient = null;
                    this.volumePath = null;
                    this.dashEffect = null;
                    this.volumePaint = null;

                    this.lastVolumeTime = 0;

                    setAudioViewChanged(false);
                }

                audioSurfaceWidth = audioSurface.getWidth();

                // Same filter as for the progress bar, but here the stored level and time change
                // only after a successful draw.
                if (volume != this.volume && volume >= 0) {
                    // Keep the volume bar until the draw delay has passed
                    if (currentTime - lastVolumeTime <= WHMediaLayout.getDrawVolumeDelay()) {
                        return;
                    }

                    // Maps the 16-bit level to a bar length: volume 16384 on a 720-pixel strip
                    // gives a ratio of about 0.5 and a 360-pixel bar.
                    this.volumeRatio = (float) volume / 32767.0f;
                    this.volumeBarWidth = audioSurfaceWidth * volumeRatio;

                    // The gradient runs from (0,0) to (5,width); rotating it by 270 degrees maps
                    // that end point to (width,-5), so the colours go green, yellow, red from left
                    // to right. It is rebuilt when the width changes.
                    if (this.volumeGradient == null || this.lastAudioSurfaceWidth != audioSurfaceWidth) {
                        this.volumeGradient = new LinearGradient(0f, 0f, 5, audioSurfaceWidth, new int[]{0xFF00FF00, 0xFFFFFF00, 0xFFFF0000}, null, Shader.TileMode.CLAMP);

                        Matrix matrix = new Matrix();
                        matrix.setRotate(270);
                        this.volumeGradient.setLocalMatrix(matrix);
                    }

                    if (this.volumePath == null) {
                        this.volumePath = new Path();
                    }

                    // A horizontal line at y=1 from 0 to the rounded bar length, drawn with
                    // 10-pixel dashes and 3-pixel gaps.
                    this.volumePath.reset();
                    this.volumePath.moveTo(0, 1);
                    this.volumePath.lineTo(Math.round(this.volumeBarWidth), 1);

                    if (this.dashEffect == null) {
                        this.dashEffect = new DashPathEffect(new float[]{10f, 3f}, 0);
                    }

                    if (this.volumePaint == null) {
                        this.volumePaint = new Paint();
                    }

                    // Reset before setting every attribute, so the reused paint carries nothing
                    // over from an earlier pass.
                    this.volumePaint.reset();

                    this.volumePaint.setStyle(Paint.Style.STROKE);
                    this.volumePaint.setStrokeWidth(5f);
                    this.volumePaint.setPathEffect(dashEffect);
                    this.volumePaint.setAntiAlias(true);
                    this.volumePaint.setShader(this.volumeGradient);

                    // Draw the volume bar
                    if (drawVolumeBar(volume, this.volumePath, this.volumePaint)) {
                        this.volume = volume;
                        this.lastVolumeTime = System.currentTimeMillis();
                        this.lastAudioSurfaceWidth = audioSurfaceWidth;
                    }
                }
            }
        }

        /**
         * Fills the strip black and draws the bar under the surface lock. Returns true only when
         * the canvas was obtained and drawn; the early returns inside the try still post the
         * canvas and release the lock through the finally blocks.
         */
        private boolean drawVolumeBar(int volume, Path volumePath, Paint volumePaint) {
            boolean result = false;

            if (audioSurface.isAbleToDraw() == false) {
                return false;
            }

            if (volumePaint == null || volumePath == null || volume < 0) {
                return false;
            }

            ReentrantLock lock = audioSurface.getLock();
            if (null != lock) {
                lock.lock();
                try {
                    SurfaceHolder holder = audioSurface.getHolder();
                    if (holder == null) {
                        return false;
                    }
                    Canvas canvas = holder.lockCanvas();
                    try {
                        // 检查可绘制
                        if (audioSurface.isAbleToDraw() == false) {
                            return false;
                        }

                        if (canvas == null) {
                            return false;
                        }

                        canvas.drawColor(Color.BLACK);
                        canvas.drawPath(volumePath, volumePaint);
                    } finally {
                        if (canvas != null) {
                            try {
                                holder.unlockCanvasAndPost(canvas);
                            } catch (Exception e0) {
                                e0.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return false;
                } finally {
                    lock.unlock();
                }
                result = true;
            }

            return result;
        }
    }

    /**
     * Settings for one text label: its position slot, content, size, colours and padding. Defaults
     * are centred white text of size 16 with 10 dp side and bottom padding and no top padding.
     */
    public static class TextAttr {

        int position = POSITION_CENTER;
        String content;
        int textSize = 16;
        int textColor = Color.parseColor("#FFFFFF");
        int backgroundColor = Color.TRANSPARENT;
        /**
         * These initialisers call dpToPx, so the context from AppContextHolder must be available
         * before any TextAttr is built, including the defaults made by the static getters.
         */
        int paddingLeft = dpToPx(10);
        int paddingTop = dpToPx(0);
        int paddingRight = dpToPx(10);
        int paddingBottom = dpToPx(10);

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

        public TextAttr(String content, int position, int textSize, int textColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            this.content = content;
            this.position = position;
            this.textSize = textSize;
            this.textColor = textColor;
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
        }

        public TextAttr(String content, int position, int textSize, int textColor, int backgroundColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            this.content = content;
            this.position = position;
            this.textSize = textSize;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
        }
        private int dpToPx(int value) {
            return ScreenUtil.dp2px(AppContextHolder.getContext(), value);
        }

        /**
         * Builds an independent TextAttr with all nine fields; the static getters return such
         * copies so callers cannot change the shared defaults.
         */
        TextAttr copy() {
            return new TextAttr(content, position, textSize, textColor, backgroundColor, paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        /**
         * Setters return this so calls can be chained.
         */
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
     * Receives updates posted by the draw task and applies them to the layout on the handler's
     * thread: the progress level, a cover image with its type, and cover visibility. A null bundle
     * is ignored.
     */
    static class LayoutHandler extends BaseHandler2<WHMediaLayout> implements Serializable {

        LayoutHandler(WHMediaLayout layout) {
            super(layout);
        }

        @Override
        protected void beforeQuitLooper(WHMediaLayout layout) {

        }

        @Override
        protected void handleMessage(WHMediaLayout layout, Message msg, Bundle bundle) {
            // Handle message
            switch (msg.what) {
                case MSG_AUDIO_PROGRESS:
                    if (bundle != null) {
                        layout.setAudioProgress(bundle.getInt("volume"));
                    }

                    break;

                case MSG_IMAGE_ID:
                    if (bundle != null) {
                        layout.showCoverImage(bundle.getInt("imgId"), bundle.getInt("type"));
                    }

                    break;

                case MSG_CLEAR_SURFACE:
                    if (bundle != null) {
                        layout.setCoverVisible(bundle.getBoolean("isBlack"));
                    }

                    break;
            }
        }
    }

    /**
     * Shared counter for view ids; each new layout reserves the next pair.
     */
    private static int ID_COUNT;

    /**
     * Identity string of this layout, used as the key when locking, unlocking and reading
     * adapters.
     */
    public final String TAG = toString();

    /**
     * Passed to the render adapter's lock call; within this class convertAndDraw only tells
     * RENDER_DEFAULT apart from the other modes.
     */
    public static final int RENDER_DEFAULT = 0;
    public static final int RENDER_SMALL = 1;
    public static final int RENDER_LARGE = 2;

    protected volatile int renderMode = RENDER_DEFAULT;

    /**
     * Slots for text labels; each slot maps to one TextView field.
     */
    public static final int POSITION_LEFT_TOP = 0;
    public static final int POSITION_LEFT_BOTTOM = 1;
    public static final int POSITION_RIGHT_TOP = 2;
    public static final int POSITION_RIGHT_BOTTOM = 3;
    public static final int POSITION_CENTER = 4;

    /**
     * Scaling choices handed to GLDraw.setup.
     */
    public static final int DRAW_TYPE_CENTER_CROP = 0;
    public static final int DRAW_TYPE_FIT_XY = 1;
    public static final int DRAW_TYPE_FIT_CENTER = 2;

    /**
     * Handler message codes; they are separate from the what 0 reset message in the task's own
     * queue.
     */
    private static final int MSG_AUDIO_PROGRESS = 3;
    private static final int MSG_CLEAR_SURFACE = 1;
    private static final int MSG_IMAGE_ID = 2;

    /**
     * Minimum gap in milliseconds between volume redraws, shared by all layouts.
     */
    protected static long sDrawVolumeDelay = 200;

    protected static int sGlobalDrawVideoType = DRAW_TYPE_CENTER_CROP;

    /**
     * Global images and sizes for the plain cover, forbidden and loading states. Image 0 means
     * none; a type of 2 records that a size was given with the image, and sizes are used as pixel
     * dimensions of the cover view.
     */
    protected static volatile int sGlobalCoverImage = 0;
    protected static volatile int sGlobalCoverSize = 32;
    protected static volatile int sGlobalCoverType = 0;

    protected static int sGlobalVideoLoadingImage = 0;
    protected static volatile int sGlobalForbidSize = 32;
    protected static volatile int sGlobalForbidType = 0;

    protected static int sGlobalVideoForbidImage = 0;
    protected static volatile int sGlobalLoadingSize = 32;
    protected static volatile int sGlobalLoadingType = 0;

    /**
     * When non-zero, the loading state inflates this layout instead of showing an image.
     */
    protected static volatile int sGlobalLoadingLayout = 0;

    /**
     * Read in initViews, so it only affects layouts built after it is set.
     */
    protected static volatile int sAudioProgressDrawable = 0;

    protected static volatile int sVideoBackgroundColor = Color.BLACK;


    protected static ReentrantLock sDrawVolumeDelayLock = new ReentrantLock();
    protected static ReentrantLock sDrawVideoTypeLock = new ReentrantLock();

    protected static ReentrantLock sVideoLoadingLayoutLock = new ReentrantLock();

    /**
     * Created on first use by the static getters.
     */
    protected static TextAttr sGlobalVideoForbidTextAttr;
    protected static TextAttr sGlobalVideoLoadingTextAttr;

    protected static ReentrantLock sVideoForbidLock = new ReentrantLock();

    protected static ReentrantLock sVideoLoadingLock = new ReentrantLock();

    /**
     * Ids of the audio view and the video surface, also used to tell surface callbacks apart.
     */
    protected final int audioViewId;
    protected final int videoViewId;
    /**
     * Overlay with the same bounds as the video surface, holding the text labels, the cover image
     * and the loading view.
     */
    protected RelativeLayout textContainer;

    protected LayoutHandler layoutHandler = new LayoutHandler(this);
    protected WHSurfaceView videoSurface;
    protected WHSurfaceView audioSurface;
    protected ProgressBar audioProgressBar;

    /**
     * Null after release() until the next setRenderAdapter builds a new task; the key is what
     * MediaDrawThreadManager needs to stop it.
     */
    protected DrawTask drawTask;
    protected String drawTaskKey;
    protected List<TextAttr> textAttrs;
    protected TextView leftBottomView;
    protected TextView leftTopView;
    protected TextView rightBottomView;
    protected TextView rightTopView;
    protected TextView centerView;
    protected ImageView coverImage;
    protected View loadingView;

    /**
     * Strong references to the adapters currently locked with TAG; each is unlocked before it is
     * replaced or removed.
     */
    protected SessionControl renderAdapter;
    protected VolumeControl audioAdapter;
    /**
     * Each lock guards its own group of fields, so the draw task and UI calls can read and write
     * them independently.
     */
    protected ReentrantLock pauseLock = new ReentrantLock();
    protected ReentrantLock drawLock = new ReentrantLock();
    protected ReentrantLock renderModeLock = new ReentrantLock();
    protected ReentrantLock drawTypeLock = new ReentrantLock();
    protected ReentrantLock textLock = new ReentrantLock();
    protected ReentrantLock videoLock = new ReentrantLock();
    protected ReentrantLock audioLock = new ReentrantLock();
    /**
     * The changed and destroyed flags are set by surface callbacks and consumed by the draw task.
     */
    protected boolean audioViewChanged = false;
    protected boolean videoViewChanged = false;
    protected boolean videoViewDestroyed = false;
    protected boolean paused = false;
    protected boolean videoPaused = false;
    protected boolean videoBlack = false;
    protected boolean videoDrawCustom = false;
    protected int videoDrawType = DRAW_TYPE_CENTER_CROP;
    /**
     * Per-layout size overrides; -1 means use the global size.
     */
    protected int coverImgSize = -1;
    protected int forbidImgSize = -1;
    protected int loadingSize = -1;
    /**
     * Cover type most recently posted, -1 before any; updateCoverType only posts a new image when
     * the type changes, and setCoverVisible uses it to pick the loading view.
     */
    protected int lastImageType = -1;

    /**
     * Each constructor reserves a unique id pair under the class lock: the first layout gets 2 and
     * 3, the second 4 and 5, so surface callbacks can tell the views apart.
     */
    public WHMediaLayout(Context context) {
        super(context);

        synchronized (WHMediaLayout.class) {
            ID_COUNT += 2;
            audioViewId = ID_COUNT;
            videoViewId = ID_COUNT + 1;
        }

        initViews(context);
        initDrawTask();
    }

    /**
     * Same id allocation and setup as the single-argument constructor.
     */
    public WHMediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        synchronized (WHMediaLayout.class) {
            ID_COUNT += 2;
            audioViewId = ID_COUNT;
            videoViewId = ID_COUNT + 1;
        }

        initViews(context);
        initDrawTask();
    }

    /**
     * Same id allocation and setup as the single-argument constructor.
     */
    public WHMediaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        synchronized (WHMediaLayout.class) {
            ID_COUNT += 2;
            audioViewId = ID_COUNT;
            videoViewId = ID_COUNT + 1;
        }

        initViews(context);
        initDrawTask();
    }

    public static int getGlobalCoverImage() {
        return sGlobalCoverImage;
    }

    /**
     * The only way to clear the cover image, since setGlobalCoverImage ignores 0; it also sets the
     * cover size to 96.
     */
    public static void removeGlobalCoverImage() {
        sGlobalCoverType = 0;
        sGlobalCoverImage = 0;
        sGlobalCoverSize = 96;
    }

    private static int getGlobalCoverType() {
        return sGlobalCoverType;
    }

    /**
     * Per-layout size if set, otherwise the global one.
     */
    private int getGlobalCoverSize() {
        return coverImgSize == -1 ? WHMediaLayout.sGlobalCoverSize : coverImgSize;
    }

    private static int getGlobalLoadingType() {
        return sGlobalLoadingType;
    }

    private int getGlobalLoadingSize() {
        return loadingSize == -1 ? WHMediaLayout.sGlobalLoadingSize : loadingSize;
    }

    private static int getGlobalForbiddenType() {
        return sGlobalForbidType;
    }

    private int getGlobalForbiddenSize() {
        return forbidImgSize == -1 ? WHMediaLayout.sGlobalForbidSize : forbidImgSize;
    }

    /**
     * Flag getters take the same lock as their setters, because the draw task reads these flags
     * while other code writes them.
     */
    private boolean isVideoBlack() {
        videoLock.lock();
        try {
            return videoBlack;
        } finally {
            videoLock.unlock();
        }
    }

    private boolean isVideoViewChanged() {
        videoLock.lock();
        try {
            return videoViewChanged;
        } finally {
            videoLock.unlock();
        }
    }

    private boolean isAudioViewChanged() {
        audioLock.lock();
        try {
            return audioViewChanged;
        } finally {
            audioLock.unlock();
        }
    }

    private boolean isVideoViewDestroyed() {
        videoLock.lock();
        try {
            return videoViewDestroyed;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * Delay used by both volume throttles in DrawTask.
     */
    private static long getDrawVolumeDelay() {
        sDrawVolumeDelayLock.lock();
        try {
            return sDrawVolumeDelay;
        } finally {
            sDrawVolumeDelayLock.unlock();
        }
    }

    public static int getGlobalDrawVideoType() {
        sDrawVideoTypeLock.lock();
        try {
            return sGlobalDrawVideoType;
        } finally {
            sDrawVideoTypeLock.unlock();
        }
    }

    /**
     * Creates a centred default on first use and hands out copies, never the stored object.
     */
    public static TextAttr getGlobalVideoForbidTextAttr() {
        sVideoForbidLock.lock();
        try {
            if (sGlobalVideoForbidTextAttr == null) {
                sGlobalVideoForbidTextAttr = new TextAttr("Forbidden", POSITION_CENTER);
            }

            return sGlobalVideoForbidTextAttr.copy();
        } finally {
            sVideoForbidLock.unlock();
        }
    }

    public static TextAttr getGlobalVideoLoadingTextAttr() {
        sVideoLoadingLock.lock();
        try {
            if (sGlobalVideoLoadingTextAttr == null) {
                sGlobalVideoLoadingTextAttr = new TextAttr("Loading", POSITION_CENTER);
            }

            return sGlobalVideoLoadingTextAttr.copy();
        } finally {
            sVideoLoadingLock.unlock();
        }
    }

    public static int getGlobalVideoForbidImage() {
        sVideoForbidLock.lock();
        try {
            return sGlobalVideoForbidImage;
        } finally {
            sVideoForbidLock.unlock();
        }
    }

    public static int getGlobalVideoLoadingImage() {
        sVideoLoadingLock.lock();
        try {
            return sGlobalVideoLoadingImage;
        } finally {
            sVideoLoadingLock.unlock();
        }
    }

    /**
     * Zero is ignored; only layouts constructed afterwards pick up the drawable.
     */
    public static void setAudioProgressDrawable(int resId) {
        if (resId != 0) {
            sAudioProgressDrawable = resId;
        }
    }

    private void setAudioViewChanged(boolean changed) {
        audioLock.lock();
        try {
            this.audioViewChanged = changed;
        } finally {
            audioLock.unlock();
        }
    }

    public static void setDrawVolumeDelay(long delay) {
        sDrawVolumeDelayLock.lock();
        try {
            sDrawVolumeDelay = delay;
        } finally {
            sDrawVolumeDelayLock.unlock();
        }
    }

    /**
     * Zero is ignored; the type goes back to 0 but the size stays as last set.
     */
    public static void setGlobalCoverImage(int imgId) {
        if (imgId != 0) {
            sGlobalCoverType = 0;
            sGlobalCoverImage = imgId;
        }
    }

    /**
     * Sets the size together with the image and marks the cover type 2.
     */
    public static void setGlobalCoverImage(int imgId, int size) {
        if (imgId != 0) {
            sGlobalCoverSize = size;
            sGlobalCoverType = 2;
            sGlobalCoverImage = imgId;
        }
    }

    public static void setGlobalDrawVideoType(int type) {
        sDrawVideoTypeLock.lock();
        try {
            sGlobalDrawVideoType = type;
        } finally {
            sDrawVideoTypeLock.unlock();
        }
    }

    /**
     * Zero is ignored, so this cannot clear the forbidden image.
     */
    public static void setGlobalVideoForbidImage(int imgId) {
        if (imgId != 0) {
            sVideoForbidLock.lock();
            try {
                sGlobalVideoForbidImage = imgId;
            } finally {
                sVideoForbidLock.unlock();
            }
        }
    }

    public static void setGlobalVideoForbidImage(int imgId, int size) {
        if (imgId != 0) {
            sVideoForbidLock.lock();
            try {
                sGlobalForbidSize = size;
                sGlobalForbidType = 2;
                sGlobalVideoForbidImage = imgId;
            } finally {
                sVideoForbidLock.unlock();
            }
        }
    }

    /**
     * Stores the caller's object itself, while the getter hands out copies; null restores the
     * centred default.
     */
    public static void setGlobalVideoForbidTextAttr(TextAttr textAttr) {
        if (textAttr == null) {
            textAttr = new TextAttr("Forbidden", POSITION_CENTER);
        }

        sVideoForbidLock.lock();
        try {
            sGlobalVideoForbidTextAttr = textAttr;
        } finally {
            sVideoForbidLock.unlock();
        }
    }

    public static void setGlobalVideoLoadingImage(int imgId) {
        if (imgId != 0) {
            sVideoLoadingLock.lock();
            try {
                sGlobalVideoLoadingImage = imgId;
            } finally {
                sVideoLoadingLock.unlock();
            }
        }
    }

    public static void setGlobalVideoLoadingImage(int imgId, int size) {
        if (imgId != 0) {
            sVideoLoadingLock.lock();
            try {
                sGlobalLoadingSize = size;
                sGlobalLoadingType = 2;
                sGlobalVideoLoadingImage = imgId;
            } finally {
                sVideoLoadingLock.unlock();
            }
        }
    }

    /**
     * Uses its own lock, separate from the loading image lock, and shares sGlobalLoadingSize with
     * setGlobalVideoLoadingImage.
     */
    public static void setGlobalVideoLoadingLayout(int layoutId, int size) {
        if (layoutId != 0) {
            sVideoLoadingLayoutLock.lock();
            try {
                sGlobalLoadingLayout = layoutId;
                sGlobalLoadingSize = size;
            } finally {
                sVideoLoadingLayoutLock.unlock();
            }
        }
    }

    public static void setGlobalVideoLoadingTextAttr(TextAttr textAttr) {
        if (textAttr == null) {
            textAttr = new TextAttr("Loading", POSITION_CENTER);
        }

        sVideoLoadingLock.lock();
        try {
            sGlobalVideoLoadingTextAttr = textAttr;
        } finally {
            sVideoLoadingLock.unlock();
        }
    }

    /**
     * Background shown behind cover images and while the black state is active.
     */
    public static void setVideoBackgroundColor(int color) {
        sVideoBackgroundColor = color;
    }

    private void setVideoViewChanged(boolean changed) {
        videoLock.lock();
        try {
            videoViewChanged = changed;
        } finally {
            videoLock.unlock();
        }
    }

    private void setVideoViewDestroyed(boolean destroyed) {
        videoLock.lock();
        try {
            videoViewDestroyed = destroyed;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * Empties the text list only; existing label views keep their text.
     */
    public void clearText() {
        textLock.lock();
        try {
            textAttrs.clear();
        } finally {
            textLock.unlock();
        }
    }

    /**
     * This method and the other draw* helpers ignore null or empty content and build a TextAttr
     * with default styling for their slot.
     */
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

    public void drawLeftBottom(String content) {
        if (!TextUtils.isEmpty(content)) {
            drawText(new TextAttr(content, POSITION_LEFT_BOTTOM));
        }
    }

    public void drawLeftTop(String content) {
        if (!TextUtils.isEmpty(content)) {
            drawText(new TextAttr(content, POSITION_LEFT_TOP));
        }
    }

    public void drawRightBottom(String content) {
        if (!TextUtils.isEmpty(content)) {
            drawText(new TextAttr(content, POSITION_RIGHT_BOTTOM));
        }
    }

    public void drawRightTop(String content) {
        if (!TextUtils.isEmpty(content)) {
            drawText(new TextAttr(content, POSITION_RIGHT_TOP));
        }
    }

    /**
     * Shows a label in its position slot, creating that slot's TextView on first use and reusing
     * it afterwards. Empty content hides an existing label and sets its text empty, and does
     * nothing when the slot has no view yet.
     */
    public void drawText(TextAttr textAttr) {
        if (textAttr == null) {
            return;
        }

        int position = textAttr.position;

        TextView textView = getTextView(position);

        if (TextUtils.isEmpty(textAttr.content)) {
            if (textView == null) return;

            textView.setVisibility(View.GONE);
        } else {
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
            }
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Left-top needs no rule because RelativeLayout places children at the top-left by
        // default.
        switch (position) {
            case POSITION_LEFT_TOP:
                break;
            case POSITION_LEFT_BOTTOM:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case POSITION_RIGHT_TOP:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case POSITION_RIGHT_BOTTOM:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case POSITION_CENTER:
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;

        }
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(textAttr.paddingLeft, textAttr.paddingTop, textAttr.paddingRight, textAttr.paddingBottom);
            textView.setLayoutParams(layoutParams);
            textView.setMaxLines(1);
            textContainer.addView(textView);
        } else {
            textView.setPadding(textAttr.paddingLeft, textAttr.paddingTop, textAttr.paddingRight, textAttr.paddingBottom);
            textView.setLayoutParams(layoutParams);
            textContainer.invalidate();
        }
        textView.setText(textAttr.content);
        textView.setTextColor(textAttr.textColor);
        // A plain number passed to setTextSize is taken in scaled pixels.
        textView.setTextSize(textAttr.textSize);

        setTextViewAt(position, textView);

    }

    public int getRenderMode() {
        renderModeLock.lock();
        try {
            return renderMode;
        } finally {
            renderModeLock.unlock();
        }
    }

    public int getVideoDrawType() {
        drawTypeLock.lock();
        try {
            return videoDrawType;
        } finally {
            drawTypeLock.unlock();
        }
    }

    public void hideAudioView() {
        if (audioSurface != null) {
            audioSurface.setVisibility(View.GONE);
        }

        if(audioProgressBar != null) {
            audioProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the text list and queues a task with no adapter, so the cover logic runs before any
     * adapter is set. The returned key is kept for stopDrawTask.
     */
    protected void initDrawTask() {
        textAttrs = new LinkedList<>();

        drawLock.lock();
        try {
            drawTask = new DrawTask(null);
            drawTaskKey = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
        } finally {
            drawLock.unlock();
        }
    }

    public void showTextView() {
        this.textContainer.setVisibility(View.VISIBLE);
    }

    public void hideTextView() {
        this.textContainer.setVisibility(View.GONE);
    }

    public void hideVideoView() {
        this.videoSurface.setVisibility(View.GONE);
    }

    /**
     * Builds the 5-pixel audio strip, then the video surface and the overlay, both placed below
     * the strip through its id. The overlay is added last so it is drawn above the video.
     */
    protected void initViews(Context context) {
        if (WHMediaLayout.sAudioProgressDrawable != 0) {
            this.audioProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            this.audioProgressBar.setId(this.audioViewId);
            // Short.MAX_VALUE equals the 32767 divisor the surface path uses, so both audio views
            // share one scale.
            this.audioProgressBar.setMax(Short.MAX_VALUE);
            this.audioProgressBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            this.audioProgressBar.setProgressDrawable(getResources().getDrawable(WHMediaLayout.sAudioProgressDrawable));
            this.audioProgressBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));
            addView(this.audioProgressBar);
        } else {
            this.audioSurface = new WHSurfaceView(context);
            this.audioSurface.setId(this.audioViewId);
            this.audioSurface.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));
            this.audioSurface.addCallback(this);
            addView(this.audioSurface);
        }

        this.videoSurface = new WHSurfaceView(context);
        this.textContainer = new RelativeLayout(context);
        this.videoSurface.setId(videoViewId);

        RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoViewLayoutParams.addRule(RelativeLayout.BELOW, this.audioViewId);
        this.videoSurface.setLayoutParams(videoViewLayoutParams);
        this.videoSurface.addCallback(this);

        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textViewParams.addRule(RelativeLayout.BELOW, this.audioViewId);
        textContainer.setLayoutParams(textViewParams);

        addView(this.videoSurface);
        addView(textContainer);
    }

    /**
     * Types match updateCoverType: 0 plain cover, 1 forbidden, 2 loading; any other value falls
     * back to the loading size.
     */
    protected int getSizeForType(int type) {
        switch (type) {
            case 0:
                return getGlobalCoverSize();
            case 1:
                return getGlobalForbiddenSize();
            case 2:
                return getGlobalLoadingSize();
            default:
                return getGlobalLoadingSize();
        }
    }

    /**
     * While paused the draw task skips whole passes.
     */
    public boolean isPause() {
        pauseLock.lock();
        try {
            return paused;
        } finally {
            pauseLock.unlock();
        }
    }

    public boolean isVideoDrawCustom() {
        drawTypeLock.lock();
        try {
            return videoDrawCustom;
        } finally {
            drawTypeLock.unlock();
        }
    }

    /**
     * Video pause only freezes the picture: new frames are released while the surface is
     * unchanged, and the held frame is still redrawn after a surface change.
     */
    public boolean isVideoPause() {
        videoLock.lock();
        try {
            return videoPaused;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * Unlocks the adapters, stops the task and quits the handler before resetting flags.
     * After this, setting a render adapter creates and queues a new task.
     */
    public void release() {
        drawLock.lock();
        try {
            if (this.renderAdapter != null) {
                this.renderAdapter.unlock(TAG);
                this.renderAdapter = null;
            }

            if (this.audioAdapter != null) {
                this.audioAdapter.unlock(TAG);
                this.audioAdapter = null;
            }

            if (this.drawTask != null) {
                MediaDrawThreadManager.getInstance().stopDrawTask(this.drawTaskKey, this.drawTask);
                // A pass already running finishes first; run() holds the same monitor.
                synchronized (this.drawTask) {
                    this.drawTask.resetDrawState();
                }
                this.drawTask = null;
            }
        } finally {
            drawLock.unlock();
        }

        // The quit handler is replaced by updateAdapters when it builds the next task.
        BaseHandler2<WHMediaLayout> handler = layoutHandler;
        if (handler != null){
            handler.quit();
        }

        // Clears flags and labels only after the task is gone.
        reset();
    }

    /**
     * setRenderAdapter2(null) also clears the audio reference, so the task ends with no adapter
     * and shows the plain cover. Pending messages are dropped so the reset is handled alone.
     */
    public void removeAudioAdapter(boolean resetState) {
        drawLock.lock();
        try {
            if (this.audioAdapter != null) {
                this.audioAdapter.unlock(TAG);
                this.audioAdapter = null;
            }

            if (this.drawTask != null) {
                drawTask.setRenderAdapter2(null);
                Message message = drawTask.obtainMessage();
                message.what = 0;
                drawTask.clearMessages();
                drawTask.enqueueMessage(message);
            }
        } finally {
            drawLock.unlock();
        }

        if (resetState) {
            reset();
        }
    }

    /**
     * Besides releasing the adapter and resetting the task, empties and hides every label; the
     * views remain for reuse by drawText.
     */
    public void removeRenderAdapter(boolean resetState) {
        drawLock.lock();
        try {
            if (this.renderAdapter != null) {
                this.renderAdapter.unlock(TAG);
                this.renderAdapter = null;
            }

            if (leftBottomView != null) {
                leftBottomView.setText("");
                leftBottomView.setVisibility(View.GONE);
            }
            if (leftTopView != null) {
                leftTopView.setText("");
                leftTopView.setVisibility(View.GONE);
            }
            if (rightTopView != null) {
                rightTopView.setText("");
                rightTopView.setVisibility(View.GONE);
            }
            if (rightBottomView != null) {
                rightBottomView.setText("");
                rightBottomView.setVisibility(View.GONE);
            }
            if (centerView != null) {
                centerView.setText("");
                centerView.setVisibility(View.GONE);
            }

            if (this.drawTask != null) {
                drawTask.setRenderAdapter2(null);
                Message message = drawTask.obtainMessage();
                message.what = 0;
                drawTask.clearMessages();
                drawTask.enqueueMessage(message);
            }
        } finally {
            drawLock.unlock();
        }

        if (resetState) {
            reset();
        }
    }

    public void removeText(int position) {
        textLock.lock();
        try {
            removeTextAt(position);
        } finally {
            textLock.unlock();
        }
    }

    /**
     * Clears the pause, black and changed flags and the text list; the task's drawing state is
     * reset separately by its what 0 message.
     */
    public void reset() {
        setVideoBlack(false);

        setVideoPause(false);

        setPause(false);

        setAudioViewChanged(false);
        setVideoViewChanged(false);

        clearText();
    }

    /**
     * Null is rejected; the one-argument form always resets state.
     */
    public void setAudioAdapter(VolumeControl volumeReader) {

        if (volumeReader == null) {
            throw new NullPointerException("AudioAdapter can't be null !");
        }

        this.updateAdapters(volumeReader, null, true);
    }

    public void setAudioAdapter(VolumeControl adapter, boolean resetState) {
        if (adapter == null) {
            throw new NullPointerException("AudioAdapter can't be null !");
        }

        this.updateAdapters(adapter, null, resetState);
    }

    /**
     * Read when showCoverImage sizes the cover view for the next time.
     */
    public void setCoverImgSize(int size) {
        this.coverImgSize = size;
    }

    public void setForbidImgSize(int size) {
        this.forbidImgSize = size;
    }

    public void setLoadingSize(int size) {
        this.loadingSize = size;
    }

    public void setPause(boolean pause) {
        pauseLock.lock();
        try {
            this.paused = pause;
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * Rounds the video surface and clips the overlay to a rounded rectangle the size of its
     * visible area; the overlay clipping is applied only on Lollipop and later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setRadius(final int radius) {
        WHSurfaceView surfaceView = this.videoSurface;
        if (surfaceView != null) {
            surfaceView.setRadius(radius);
        }
        if (textContainer != null) {
            if (DeviceUtil.isAndroidLOLLIPOP()) {
                textContainer.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        Rect rect = new Rect();
                        view.getGlobalVisibleRect(rect);
                        Rect selfRect = new Rect(0, 0, rect.right - rect.left, rect.bottom - rect.top);
                        outline.setRoundRect(selfRect, radius);
                    }
                });
                textContainer.setClipToOutline(true);
            }
        }
    }


    /**
     * Null is rejected; the one-argument form always resets state.
     */
    public void setRenderAdapter(SessionControl renderAdapter) {

        if (renderAdapter == null) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        this.updateAdapters(null, renderAdapter, true);
    }

    public void setRenderAdapter(SessionControl renderAdapter, boolean resetState) {
        if (renderAdapter == null) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        this.updateAdapters(null, renderAdapter, resetState);
    }

    /**
     * Takes effect for the adapter's lock call at the next adapter change; convertAndDraw reads
     * the volatile field directly for its log tags.
     */
    public void setRenderMode(int mode) {
        renderModeLock.lock();
        try {
            renderMode = mode;
        } finally {
            renderModeLock.unlock();
        }
    }

    public void setVideoBlack(boolean black) {
        videoLock.lock();
        try {
            this.videoBlack = black;
        } finally {
            videoLock.unlock();
        }
    }

    public void setVideoDrawCustom(boolean custom) {
        drawTypeLock.lock();
        try {
            this.videoDrawCustom = custom;
        } finally {
            drawTypeLock.unlock();
        }
    }

    /**
     * Also turns custom mode on; setVideoDrawCustom(false) returns the layout to the global type.
     */
    public void setVideoDrawType(int drawType) {
        drawTypeLock.lock();
        try {
            this.videoDrawType = drawType;

            this.videoDrawCustom = true;
        } finally {
            drawTypeLock.unlock();
        }
    }

    public void setVideoPause(boolean pause) {
        videoLock.lock();
        try {
            this.videoPaused = pause;
        } finally {
            videoLock.unlock();
        }
    }

    /**
     * Passes the visibility on to the surfaces, the progress bar and the overlay as well.
     */
    @Override
    public void setVisibility(int v) {
        super.setVisibility(v);

        videoSurface.setVisibility(v);

        if (this.audioSurface != null) {
            this.audioSurface.setVisibility(v);
        }

        if(this.audioProgressBar != null) {
            this.audioProgressBar.setVisibility(v);
        }

        textContainer.setVisibility(v);
    }

    public void showAudioView() {
        if (this.audioSurface != null) {
            this.audioSurface.setVisibility(View.VISIBLE);
        }

        if(audioProgressBar != null) {
            audioProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An audio change makes drawVolume rebuild its cached objects; a video change makes drawFrame
     * redraw the held frame.
     */
    @Override
    public void surfaceChanged(int sid, SurfaceHolder holder, int format, int width, int height) {
        if (sid == this.audioViewId) {
            setAudioViewChanged(true);
            return;
        }

        if (sid == this.videoViewId) {
            setVideoViewChanged(true);
        }
    }

    /**
     * Only the video surface tracks creation and destruction; the audio strip relies on
     * isAbleToDraw checks.
     */
    @Override
    public void surfaceCreated(int sid, SurfaceHolder holder) {
        if (sid == this.videoViewId) {
            setVideoViewDestroyed(false);
        }
    }

    @Override
    public void surfaceDestroyed(int sid, SurfaceHolder holder) {
        if (sid == this.videoViewId) {
            setVideoViewDestroyed(true);
        }
    }

    /**
     * Three cases. Audio only: unlock old adapters, move the task to the new audio adapter and
     * lock it. Both null: clear the task's references. A different render adapter: unlock both,
     * make sure a task and handler exist, and lock the new adapter with the render mode. Each case
     * that changes something queues a what 0 reset for the task.
     */
    private void updateAdapters(VolumeControl audioAdapter, SessionControl renderAdapter, boolean reset) {
        drawLock.lock();
        try {
            if (renderAdapter == null) {
                if (this.renderAdapter != null) {
                    this.renderAdapter.unlock(TAG);
                    this.renderAdapter = null;
                }
                if (audioAdapter != null) {
                    // The old audio adapter is unlocked even when the same one is passed again; it
                    // is locked again below.
                    if (this.audioAdapter != null) {
                        this.audioAdapter.unlock(TAG);
                        this.audioAdapter = null;
                    }
                    if (drawTask != null) {
                        drawTask.setAudioAdapter2(audioAdapter);
                        Message message = drawTask.obtainMessage();
                        message.what = 0;
                        drawTask.clearMessages();
                        drawTask.enqueueMessage(message);
                    }
                    this.audioAdapter = audioAdapter;
                    this.audioAdapter.lock(TAG);
                } else {
                    // set both adapter to null, clear component's content
                    if (drawTask != null) {
                        drawTask.setRenderAdapter2(null);
                        drawTask.setAudioAdapter2(null);
                        Message message = drawTask.obtainMessage();
                        message.what = 0;
                        drawTask.clearMessages();
                        drawTask.enqueueMessage(message);
                    }
                }
            } else if (this.renderAdapter != renderAdapter) {
                if (this.audioAdapter != null) {
                    this.audioAdapter.unlock(TAG);
                    this.audioAdapter = null;
                }

                if (this.renderAdapter != null) {
                    this.renderAdapter.unlock(TAG);
                    this.renderAdapter = null;
                }

                // After release() the handler was quit, so a new one is made for the new task.
                if (drawTask == null) {
                    layoutHandler = new LayoutHandler(this);
                }

                // Shows the background cover through the current handler while the adapter switch
                // takes place.
                sendBlackMessage(true);

                if (drawTask == null) {
                    drawTask = new DrawTask(renderAdapter);
                    drawTaskKey = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
                } else {
                    drawTask.setRenderAdapter2(renderAdapter);
                    Message message = drawTask.obtainMessage();
                    message.what = 0;
                    drawTask.clearMessages();
                    drawTask.enqueueMessage(message);
                }

                this.renderAdapter = renderAdapter;
                // The render mode is passed to the adapter only here, so a later setRenderMode
                // applies at the next switch.
                this.renderAdapter.lock(TAG, getRenderMode());
            } else {
                // Same render adapter as before: nothing changes, so the state reset is skipped as
                // well.
                reset = false;
            }
        } finally {
            drawLock.unlock();
        }

        // Runs outside drawLock because it only touches flags and the text list.
        if (reset) {
            reset();
        }
    }

    /**
     * Returns the label view for a slot, or null for an unknown position or a slot not yet used.
     */
    private TextView getTextView(int position) {
        TextView textView;
        switch (position) {
            case POSITION_LEFT_TOP:
                textView = leftTopView;
                break;
            case POSITION_LEFT_BOTTOM:
                textView = leftBottomView;
                break;
            case POSITION_RIGHT_TOP:
                textView = rightTopView;
                break;
            case POSITION_RIGHT_BOTTOM:
                textView = rightBottomView;
                break;
            case POSITION_CENTER:
                textView = centerView;
                break;
            default:
                textView = null;
        }

        return textView;
    }

    /**
     * Removes every entry at the given position and drops null entries along the way.
     */
    private void removeTextAt(int position) {
        Iterator<TextAttr> iterator = textAttrs.iterator();

        while (iterator.hasNext()) {
            TextAttr textAttr = iterator.next();

            if (textAttr == null) {
                iterator.remove();
                continue;
            }
            if (textAttr.position == position) {
                iterator.remove();
            }
        }
    }

    private void setTextViewAt(int position, TextView view) {
        switch (position) {
            case POSITION_LEFT_TOP:
                leftTopView = view;
                break;
            case POSITION_LEFT_BOTTOM:
                leftBottomView = view;
                break;
            case POSITION_RIGHT_TOP:
                rightTopView = view;
                break;
            case POSITION_RIGHT_BOTTOM:
                rightBottomView = view;
                break;
            case POSITION_CENTER:
                centerView = view;
                break;
            default:
                break;
        }
    }

    /**
     * true asks the handler to show the cover and background, false to hide them.
     */
    private void sendBlackMessage(boolean black) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBlack", black);
        sendMessage(MSG_CLEAR_SURFACE, bundle);
    }

    /**
     * Always posts through the current layoutHandler, which updateAdapters replaces after a
     * release.
     */
    private void sendMessage(int what, Bundle data) {
        Message message = layoutHandler.obtainMessage();
        message.what = what;
        if (data != null) {
            message.setData(data);
        }
        layoutHandler.sendMessage(message);
    }

    protected void setAudioProgress(int volume) {
        if (this.audioProgressBar != null) {
            this.audioProgressBar.setProgress(volume);
        }
    }

    /**
     * Despite its name, true shows the cover: background colour on, cover image visible, and for
     * the loading type the loading view instead of the image. false makes the overlay transparent
     * and hides both.
     */
    protected void setCoverVisible(boolean hide) {
        if (hide) {
            textContainer.setBackgroundColor(WHMediaLayout.sVideoBackgroundColor);

            if (coverImage != null && this.coverImage.getVisibility() == View.GONE) {
                coverImage.setVisibility(VISIBLE);
            }

            if (lastImageType == 2) {
                if (loadingView != null && loadingView.getVisibility() == View.GONE) {
                    loadingView.setVisibility(VISIBLE);
                }
                if (this.coverImage != null) {
                    this.coverImage.setVisibility(View.GONE);
                }
            }
        } else {
            textContainer.setBackgroundColor(Color.TRANSPARENT);

            if (coverImage != null && this.coverImage.getVisibility() == View.VISIBLE) {
                coverImage.setVisibility(GONE);
            }

            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(GONE);
            }
        }
    }

    /**
     * For the loading type with a global loading layout, inflates that layout once, centred and
     * sized once, and hides the image. For every other case, creates or resizes a centred
     * ImageView for the type, hides the loading view, and shows the image over the background
     * colour.
     */
    protected void showCoverImage(int imgId, int type) {
        if (type == 2 && sGlobalLoadingLayout != 0) {
            if (loadingView == null) {
                this.loadingView = new ProgressBar(getContext());
                this.loadingView = LayoutInflater.from(getContext()).inflate(sGlobalLoadingLayout, null);
                ViewGroup.LayoutParams param = new RelativeLayout.LayoutParams(getSizeForType(type), getSizeForType(type));
                ((RelativeLayout.LayoutParams) param).addRule(RelativeLayout.CENTER_IN_PARENT);
                loadingView.setLayoutParams(param);
                textContainer.addView(this.loadingView);
            } else {
                ViewGroup.LayoutParams layoutParams = this.loadingView.getLayoutParams();
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
                this.loadingView.setLayoutParams(layoutParams);
            }
            loadingView.setVisibility(View.VISIBLE);
            if (coverImage != null) {
                this.coverImage.setVisibility(GONE);
            }
        } else {
            if (this.coverImage == null) {
                coverImage = new ImageView(getContext());
                ViewGroup.LayoutParams param = new RelativeLayout.LayoutParams(getSizeForType(type), getSizeForType(type));
                ((RelativeLayout.LayoutParams) param).addRule(RelativeLayout.CENTER_IN_PARENT);
                this.coverImage.setLayoutParams(param);
                textContainer.addView(this.coverImage);
            } else {
                ViewGroup.LayoutParams layoutParams = this.coverImage.getLayoutParams();
                ((RelativeLayout.LayoutParams) layoutParams).width = getSizeForType(type);
                ((RelativeLayout.LayoutParams) layoutParams).height = getSizeForType(type);
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
                this.coverImage.setLayoutParams(layoutParams);
            }
            if (loadingView != null) {
                this.loadingView.setVisibility(GONE);
            }
            coverImage.setVisibility(View.VISIBLE);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            textContainer.setBackgroundColor(sVideoBackgroundColor);
            coverImage.setImageResource(imgId);
        }
    }

    /**
     * Called from the draw task. A type without an image hides the cover image and posts nothing,
     * except loading with a layout, which goes on. A hidden cover is shown again, and a new image
     * is posted only when the type changes: loading (2) then forbidden (1) posts the forbidden
     * image, while repeated forbidden passes only re-show it if hidden.
     */
    private void updateCoverType(int type, int imgId) {
        if (imgId == 0) {
            if (type == 2 && sGlobalLoadingLayout != 0) {
                if (coverImage != null && coverImage.getVisibility() == View.GONE) {
                    sendBlackMessage(true);
                }
            } else {
                if (coverImage != null) {
                    ThreadUtil.runInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (coverImage != null) {
                                coverImage.setVisibility(GONE);
                            }
                        }
                    });
                }
                return;
            }
        } else {
            if (coverImage != null && coverImage.getVisibility() == View.GONE) {
                sendBlackMessage(true);
            }
        }

        if (lastImageType != type) {
            sendBlackMessage(true);
            lastImageType = type;

            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            bundle.putInt("imgId", imgId);
            sendMessage(MSG_IMAGE_ID, bundle);
        }
    }
}

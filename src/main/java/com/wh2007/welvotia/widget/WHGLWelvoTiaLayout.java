/*
 * Hosts a screen-share video surface with an overlay container on top for corner and centre
 * captions, a cover image and a loading state, and turns touches into single clicks, double-click
 * zoom, pinch zoom and panning. A DrawTask queued with MediaDrawThreadManager pulls frames from
 * the attached WelvoTiaAdapter, works out a fit scale plus zoom and pan offsets, and hands them
 * back through setScaleParam. The task routes its view changes through MessageHandler codes 1 to 3
 * or a UI-thread runnable. Touch handling only records pending click times and a pending ScrScale
 * behind locks, which the task consumes at the start of its next pass. Callers attach with
 * setWelvoTiaAdapter, detach with removeWelvoTiaAdapter and call release to stop the task; a later
 * setWelvoTiaAdapter then starts a fresh task and handler.
 */
package com.wh2007.welvotia.widget;

import app.runtime.AppContextHolder;
import app.device.BaseHandler2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.draw.MediaDrawThreadManager;
import com.wh2007.base.widget.ISurfaceViewCallback;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.include.data.Info;
import com.wh2007.include.data.Record;
import com.wh2007.open.utils.ScreenUtil;
import com.wh2007.open.utils.ThreadUtil;
import com.wh2007.welvotia.sscore.WelvoTiaAdapter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The static cover, loading and background settings are shared by all instances, while each
 * instance owns its own surface, overlay views, gesture state and draw task.
 */
public class WHGLWelvoTiaLayout extends RelativeLayout implements ISurfaceViewCallback {

    /**
     * Advanced by 3 per instance under the class lock, so each layout gets child ids of its own;
     * the first instance gets 4 and 5, the second 7 and 8.
     */
    private static int idCounter = 0;

    /**
     * Loading image resource and loading caption, both read and written under globalLock; the
     * setter never stores a zero image id.
     */
    private static int globalVideoLoadingImage;
    private static TextAttr globalVideoLoadingTextAttr;
    /**
     * Cover settings are volatile rather than locked because each one is read and written singly
     * from both the UI and draw threads; the size is in pixels and is used for both width and
     * height of the cover view.
     */
    protected static volatile int globalCoverSize = 96;
    protected static volatile int globalCoverType = 0;
    protected static volatile int globalCoverImage;
    /**
     * Fill colour of the overlay while the cover or loading state is shown; setLoadingState(false)
     * replaces it with transparent once frames arrive.
     */
    protected static volatile int videoBackgroundColor = Color.BLACK;
    /**
     * When non-zero, sendImageState turns the black state on for the loading type even without a
     * loading image.
     */
    protected static volatile int globalLoadingViewType;
    public static final int POSITION_LEFT_TOP = 0;
    public static final int POSITION_LEFT_BOTTOM = 1;
    public static final int POSITION_RIGHT_TOP = 2;
    public static final int POSITION_RIGHT_BOTTOM = 3;
    public static final int POSITION_CENTER = 4;
    /**
     * Stamped on every copy that getGlobalVideoLoadingTextAttr returns.
     */
    public static final int VIDEO_WAIT_TAG = 2007;

    /**
     * Per-instance key from Object.toString, used as this layout's key in every lock, unlock and
     * getData call on the adapter.
     */
    public final String TAG = this.toString();

    /**
     * Caption settings read by drawText; position selects one of the five overlay text views
     * through getTextView, and the setters return this so calls can be chained.
     */
    public static class TextAttr {

        int position = POSITION_CENTER; // 位置
        /**
         * Passed to TextView.setTextSize, which reads it as scaled pixels.
         */
        int textSize = 16; // 字体大小
        int textColor = Color.parseColor("#FFFFFF");
        int flags = 0;

        /**
         * Paddings default to 10 dp on the left, right and bottom and 0 on top, converted to
         * pixels with AppContextHolder's context while the object is being constructed.
         */
        int paddingLeft = dpToPx(10);
        int paddingTop = dpToPx(0);
        int paddingRight = dpToPx(10);
        int paddingBottom = dpToPx(10);

        String content;

        /**
         * Zero unless set through the full constructor or copyWithTag; clearLoadingText compares
         * it with VIDEO_WAIT_TAG.
         */
        int tag;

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

        public TextAttr(String content, int position, int textSize, int textColor, int flags, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            this.content = content;
            this.position = position;
            this.textSize = textSize;
            this.textColor = textColor;
            this.flags = flags;
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
        }

        public TextAttr(String content, int position, int textSize, int textColor, int flags, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int tag) {
            this.content = content;
            this.position = position;
            this.textSize = textSize;
            this.textColor = textColor;
            this.flags = flags;
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
            this.tag = tag;
        }

        private int dpToPx(int dpValue) {
            return ScreenUtil.dp2px(AppContextHolder.getContext(), dpValue);
        }

        /**
         * Copies every field except tag, which takes the argument, into a new instance.
         */
        TextAttr copyWithTag(int tag) {
            return new TextAttr(this.content, this.position, this.textSize, this.textColor, this.flags, this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom, tag);
        }

        /**
         * The setters mutate this instance in place, so an instance already passed to
         * setGlobalVideoLoadingTextAttr keeps reflecting later changes.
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
     * Ids of the two children; the surface callbacks compare against surfaceViewId to ignore
     * events from other surfaces.
     */
    private final int surfaceViewId;
    private final int videoContainerId;

    // surfaceview
    private WHSurfaceView surfaceView;

    /**
     * Set by surfaceChanged and cleared by reset or after a finished draw; while set, drawFrame
     * redraws the held frame and tryDraw skips its 300 ms throttle. Accessed through
     * viewStateLock.
     */
    private boolean videoViewChanged = false;

    /**
     * True between surfaceDestroyed and the next surfaceCreated; drawFrame still keeps the newest
     * frame but stops before scaling while it is set.
     */
    protected boolean videoViewDestroyed = false;

    // 文字及封面显示容器
    protected RelativeLayout videoContainer;

    /**
     * Overlay views are created lazily by drawText and showCover and stay null until then, which
     * is why every use checks for null.
     */
    protected TextView leftTopText;
    protected TextView leftBottomText;
    protected TextView rightTopText;
    protected TextView rightBottomText;
    protected TextView centerText;
    protected ImageView coverImage;
    protected View loadingView;

    /**
     * Accessed under textLock; removeText and clearText edit it.
     */
    private List<TextAttr> textList;

    /**
     * Last image-state type sent by sendImageState: -1 before any, 0 for the cover, 2 for loading.
     * Written by the draw task and read by setLoadingState, hence volatile.
     */
    protected volatile int coverType = -1;

    /**
     * Guards globalVideoLoadingImage and globalVideoLoadingTextAttr.
     */
    protected static ReentrantLock globalLock = new ReentrantLock();

    /**
     * Reused for every delayed single click and posted to the UI thread, so the click listener
     * runs there rather than on the draw thread.
     */
    private ClickRunnable clickRunnable;

    private WelvoTiaAdapter welvoTiaAdapter;

    /**
     * Guards welvoTiaAdapter together with drawTask and drawTaskTag, so attach, detach and release
     * do not interleave.
     */
    private ReentrantLock adapterLock = new ReentrantLock();

    /**
     * Guards lastClickTime and clickDelayTime, written from onTouchEvent and read by the draw task
     * through checkDoubleClick.
     */
    private ReentrantLock clickLock = new ReentrantLock();

    /**
     * Guards pendingScale as it passes from touch handling to the draw task.
     */
    private ReentrantLock scaleLock = new ReentrantLock();

    private ReentrantLock viewStateLock = new ReentrantLock();

    private ReentrantLock textLock = new ReentrantLock();

    /**
     * Replaced with a new handler when setWelvoTiaAdapter rebuilds the draw task after release has
     * quit this one.
     */
    protected MessageHandler messageHandler = new MessageHandler(this);

    /**
     * Null only after release; drawTaskTag is the value queueDrawTask returned and is needed to
     * stop the task.
     */
    private DrawTask drawTask;
    private String drawTaskTag;

    /**
     * Each constructor reserves ids, builds the children and then starts the draw task, in that
     * order, because initViews uses the ids and the task reads surfaceView.
     */
    public WHGLWelvoTiaLayout(Context context) {
        super(context);
        synchronized (WHGLWelvoTiaLayout.class) {
            // idCounter itself is never used as an id; the step of 3 leaves room for the two ids
            // taken below it.
            idCounter += 3;
            surfaceViewId = idCounter + 1;
            videoContainerId = surfaceViewId + 1;
        }
        initViews(context);
        initDrawTask();
    }

    public WHGLWelvoTiaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        synchronized (WHGLWelvoTiaLayout.class) {
            idCounter += 3;
            surfaceViewId = idCounter + 1;
            videoContainerId = surfaceViewId + 1;
        }
        initViews(context);
        initDrawTask();
    }

    public WHGLWelvoTiaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        synchronized (WHGLWelvoTiaLayout.class) {
            idCounter += 3;
            surfaceViewId = idCounter + 1;
            videoContainerId = surfaceViewId + 1;
        }
        initViews(context);
        initDrawTask();
    }

    /**
     * The surface is added first and the overlay container second, so the container is drawn above
     * the video; both fill the layout.
     */
    protected void initViews(Context context) {
        surfaceView = new WHSurfaceView(context);
        videoContainer = new RelativeLayout(context);

        surfaceView.setId(surfaceViewId);
        LayoutParams surfaceViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(surfaceViewParams);

        // Registers for surface created, changed and destroyed callbacks, which feed the flags the
        // draw task reads.
        surfaceView.addCallback(this);

        LayoutParams videoContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoContainer.setId(videoContainerId);
        videoContainer.setLayoutParams(videoContainerParams);

        addView(surfaceView);
        addView(videoContainer);
    }

    /**
     * Starts a task with no adapter, so until setWelvoTiaAdapter is called each pass takes the
     * tryDraw path and keeps the cover state.
     */
    protected void initDrawTask() {
        textList = new LinkedList<>();
        clickRunnable = new ClickRunnable();

        // Held so drawTask and drawTaskTag are published together with respect to other
        // adapterLock holders.
        adapterLock.lock();
        try {
            drawTask = new DrawTask(null);
            drawTaskTag = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
        } finally {
            adapterLock.unlock();
        }
    }

    /**
     * Applies view changes posted by DrawTask: code 1 switches the black or transparent state, 2
     * shows the cover or the loading caption, 3 clears caption text. Other codes and messages
     * without a bundle are ignored.
     */
    static class MessageHandler extends BaseHandler2<WHGLWelvoTiaLayout> implements Serializable {

        MessageHandler(WHGLWelvoTiaLayout layout) {
            super(layout);
        }

        @Override
        protected void beforeQuitLooper(WHGLWelvoTiaLayout target) {

        }

        @Override
        protected void handleMessage(WHGLWelvoTiaLayout target, Message msg, Bundle bundle) {
            switch (msg.what) {
                case 1: {
                    if (null != bundle) {
                        target.setLoadingState(bundle.getBoolean("isBlack"));
                    }
                    break;
                }

                case 2: {
                    if (null != bundle) {
                        target.showCover(bundle.getInt("imgId"), bundle.getInt("type"));
                    }
                    break;
                }

                case 3: {
                    if (null != bundle) {
                        target.clearTextHandler(bundle.getInt("position"));
                    }
                    break;
                }

                default: {

                }

            }
        }
    }

    private class ClickRunnable implements Runnable {
        @Override
        public void run() {
            performClick();
        }
    }

    /**
     * Touch fields are used only in onTouchEvent; a coordinate of (0,0) doubles as a lifted
     * pointer after ACTION_POINTER_UP.
     */
    private long touchDownTime;
    private float firstTouchX, firstTouchY;
    private float secondTouchX, secondTouchY;
    /**
     * Holds at most one gesture until the draw task takes it with getScale; a newer pan or pinch
     * replaces an older one that has not been taken.
     */
    private ScrScale pendingScale = null;
    /**
     * A single tap is held as a pending click: lastClickTime is when it ended and clickDelayTime
     * how long to wait for a second tap; both zero means nothing is pending.
     */
    private long lastClickTime;
    private long clickDelayTime;

    /**
     * Called by the draw task at the start of each pass with the pass time, and fires the pending
     * single click once its wait has passed without a second tap. For a tap ended at 1000 with
     * delay 200, a pass at 1150 waits and a pass at 1201 clears both fields and posts the click.
     * The post happens after clickLock is released.
     */
    private void checkDoubleClick(long currentTime) {
        boolean handler = false;
        clickLock.lock();
        try {
            // Both fields must be non-zero; setLastClick(0, 0) is how a double click, a second
            // pointer or a drag cancels the pending click.
            if (0L != this.lastClickTime && 0L != this.clickDelayTime) {
                if (currentTime - this.lastClickTime > this.clickDelayTime) {
                    handler = true;
                    this.lastClickTime = 0L;
                    this.clickDelayTime = 0L;
                }
            }
        } finally {
            clickLock.unlock();
        }

        if (handler) {
            this.runClickOnUiThread();
        }
    }

    private void runClickOnUiThread() {
        ThreadUtil.runInUIThread(this.clickRunnable);
    }


    /**
     * Claims every touch event for this layout, so neither the surface nor the overlay views
     * receive touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Until the surface can draw, touches go to the default handling; after that every event is
     * consumed and only recorded as click or gesture state for the draw task.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!surfaceView.isAbleToDraw()) {
            return super.onTouchEvent(ev);
        }

        ScrScale scale = null;
        int nPointerCount = ev.getPointerCount();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP: {
                if (nPointerCount == 1) {
                    float endX = ev.getX();
                    float endY = ev.getY();

                    float distanceX = Math.abs(endX - firstTouchX);
                    float distanceY = Math.abs(endY - firstTouchY);
                    double dDistance = Math.pow(distanceX * distanceX + distanceY * distanceY, 0.5);

                    long currentTime = System.currentTimeMillis();
                    // What remains of a 300 ms window after the press; a 100 ms press leaves 200,
                    // which passes the > 150 test and becomes the wait for a second tap, while a
                    // press of 150 ms or longer is not a tap.
                    long intervalTime = 300L - (currentTime - touchDownTime);

                    // A tap must also move less than 10 px between down and up.
                    if (dDistance < 10 && intervalTime > 150L)
                    {
                        long lastClickTime = this.getLastClickTime();
                        long delayTime = this.getClickDelayTime();

                        // With no pending click both stored values are 0, so the test passes and
                        // this tap becomes the pending click; a tap ending within the previous
                        // tap's wait becomes a double-click request anchored at its own down
                        // point.
                        if (currentTime - lastClickTime >= delayTime) {
                            this.setLastClick(currentTime, intervalTime);
                        } else {
                            scale = new ScrScale();
                            scale.mbDoubleClick = true;
                            scale.mStartX0 = firstTouchX;
                            scale.mStartY0 = firstTouchY;

                            this.setPendingScale(scale);

                            // Clearing the pending click stops checkDoubleClick from also firing a
                            // single click for the first tap.
                            this.setLastClick(0L, 0L);
                        }
                    }
                }

                // Cleared after every up so the next gesture starts from zero.
                touchDownTime = 0L;
                firstTouchX = 0.0f;
                firstTouchY = 0.0f;
                secondTouchX = 0.0f;
                secondTouchY = 0.0f;
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                touchDownTime = System.currentTimeMillis();
                firstTouchX = ev.getX();
                firstTouchY = ev.getY();
                break;
            }
            // A second finger records both start positions for pinching; any additional pointer
            // cancels the pending single click.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (nPointerCount == 2) {
                    firstTouchX = ev.getX(0);
                    firstTouchY = ev.getY(0);
                    secondTouchX = ev.getX(1);
                    secondTouchY = ev.getY(1);
                }
                this.setLastClick(0L, 0L);
                break;
            // When one of two fingers lifts, its slot is zeroed; ACTION_MOVE then treats (0,0) in
            // the first slot as lifted and pans on from the remaining finger's last position.
            case MotionEvent.ACTION_POINTER_UP:
                if (nPointerCount == 2) {
                    int nIndex = ev.getActionIndex();
                    if (nIndex == 0) {
                        firstTouchX = 0.0f;
                        firstTouchY = 0.0f;
                    } else if (nIndex == 1) {
                        secondTouchX = 0.0f;
                        secondTouchY = 0.0f;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                double firstDistance;
                if (nPointerCount == 1) {
                    if (firstTouchX == 0.0f && firstTouchY == 0.0f) {
                        firstTouchX = secondTouchX;
                        firstTouchY = secondTouchY;
                    }

                    float distanceX = Math.abs(ev.getX(0) - firstTouchX);
                    float distanceY = Math.abs(ev.getY(0) - firstTouchY);
                    firstDistance = Math.abs(Math.pow(distanceX * distanceX + distanceY * distanceY, 0.5));
                    // A drag is reported only after 10 px; the anchor then moves to the current
                    // point, so each ScrScale carries only the movement since the last report, and
                    // the pending click is cancelled.
                    if (firstDistance >= 10.0) {
                        scale = new ScrScale();
                        scale.mStartX0 = firstTouchX;
                        scale.mStartY0 = firstTouchY;
                        scale.mEndX0 = ev.getX(0);
                        scale.mEndY0 = ev.getY(0);

                        scale.mbScale = false;

                        this.setPendingScale(scale);

                        firstTouchX = scale.mEndX0;
                        firstTouchY = scale.mEndY0;

                        this.setLastClick(0L, 0L);
                    }
                } else if (nPointerCount == 2) {
                    // A pinch compares the finger spacing at the last report with the current
                    // spacing; 100 px growing to 130 px differs by 30, passes the 18 px threshold,
                    // and later gives applyScale a factor of 1.3.
                    float distanceX = Math.abs(secondTouchX - firstTouchX);
                    float distanceY = Math.abs(secondTouchY - firstTouchY);
                    firstDistance = Math.pow(distanceX * distanceX + distanceY * distanceY, 0.5);
                    double zl_secondDistance;

                    distanceX = Math.abs(ev.getX(1) - ev.getX(0));
                    distanceY = Math.abs(ev.getY(1) - ev.getY(0));
                    zl_secondDistance = Math.pow(distanceX * distanceX + distanceY * distanceY, 0.5);

                    double dist = Math.abs(zl_secondDistance - firstDistance);

                    if (dist >= 18.0) {
                        scale = new ScrScale();
                        scale.mStartX0 = firstTouchX;
                        scale.mStartY0 = firstTouchY;
                        scale.mStartX1 = secondTouchX;
                        scale.mStartY1 = secondTouchY;
                        scale.mEndX0 = ev.getX(0);
                        scale.mEndY0 = ev.getY(0);
                        scale.mEndX1 = ev.getX(1);
                        scale.mEndY1 = ev.getY(1);
                        scale.mbScale = true;
                        // Anchors move to the current points so the next pinch step is measured
                        // from here.
                        firstTouchX = scale.mEndX0;
                        firstTouchY = scale.mEndY0;
                        secondTouchX = scale.mEndX1;
                        secondTouchY = scale.mEndY1;

                        this.setPendingScale(scale);
                    }
                }
            }
        }

        return true;
    }

    private long getClickDelayTime() {
        clickLock.lock();
        try {
            return this.clickDelayTime;
        } finally {
            clickLock.unlock();
        }
    }

    private long getLastClickTime() {
        clickLock.lock();
        try {
            return this.lastClickTime;
        } finally {
            clickLock.unlock();
        }
    }

    /**
     * Takes the pending gesture and clears it, so each gesture is applied by at most one draw
     * pass.
     */
    private ScrScale getScale() {
        scaleLock.lock();
        ScrScale frame;
        try {
            frame = pendingScale;
            pendingScale = null;
        } finally {
            scaleLock.unlock();
        }
        return frame;
    }

    public static int getGlobalCoverImage() {
        return globalCoverImage;
    }

    private static int getGlobalCoverSize() {
        return globalCoverSize;
    }

    private static int getGlobalCoverType() {
        return globalCoverType;
    }

    public static int getGlobalVideoLoadingImage() {
        globalLock.lock();
        try {
            return globalVideoLoadingImage;
        } finally {
            globalLock.unlock();
        }
    }

    /**
     * Creates the default centred "Loading" caption on first use, then returns a tagged copy, so
     * callers can change what they get without touching the stored caption.
     */
    public static TextAttr getGlobalVideoLoadingTextAttr() {
        globalLock.lock();
        try {
            if (globalVideoLoadingTextAttr == null) {
                globalVideoLoadingTextAttr = new TextAttr("Loading", POSITION_CENTER);
            }
            return globalVideoLoadingTextAttr.copyWithTag(VIDEO_WAIT_TAG);
        } finally {
            globalLock.unlock();
        }
    }

    /**
     * Restores the cover defaults: type 0, no image and a size of 96 px.
     */
    public static void removeGlobalCoverImage() {
        globalCoverType = 0;
        globalCoverImage = 0;
        globalCoverSize = 96;
    }

    /**
     * Detaches the adapter but leaves the draw task running without one, so its passes fall back
     * to the cover state. The adapter's scale parameters are reset to offset (0,0), zoom 1 and fit
     * 1 before it is unlocked. With isReset the captions are cleared as well, after adapterLock is
     * released.
     */
    public void removeWelvoTiaAdapter(boolean isReset) {
        adapterLock.lock();
        try {
            if (null != welvoTiaAdapter) {
                welvoTiaAdapter.setScaleParam(0, 0, 1, 1);

                welvoTiaAdapter.unlock(TAG);
                welvoTiaAdapter = null;
            }

            if (drawTask != null) {
                drawTask.setAdapter(null);

                // Reuses the message the task last handled when there is one; code 0 asks the next
                // pass to drop the held frame and zoom.
                Message msg = drawTask.takePendingMessage();
                msg.what = 0;

                // Clearing first makes the reset the only queued message.
                drawTask.clearQueue();
                drawTask.enqueueMessage(msg);
            }
        } finally {
            adapterLock.unlock();
        }

        if (isReset) {
            reset();
        }
    }

    public void removeText(int position) {
        textLock.lock();
        try {
            removeTextByPosition(position);
        } finally {
            textLock.unlock();
        }
    }

    /**
     * Hides and empties all five caption views, clears the surface-changed flag and empties
     * textList; it edits views directly, so it needs the UI thread.
     */
    public void reset(){
        clearTextHandler(-1);

        setVideoViewChange(false);
        clearText();
    }

    /**
     * Stops the draw task and quits the message handler. A later setWelvoTiaAdapter creates a new
     * draw task.
     */
    public void release(){
        adapterLock.lock();
        try {
            if (null != welvoTiaAdapter) {
                welvoTiaAdapter.unlock(TAG);
                welvoTiaAdapter = null;
            }

            if (drawTask != null) {
                MediaDrawThreadManager.getInstance().stopDrawTask(drawTaskTag, drawTask);
                // A pass already running finishes first; run() holds the same monitor.
                synchronized (drawTask) {
                    // The held frame goes back to the pool under the session id the task last saw.
                    drawTask.releaseFrame(drawTask.currentFrame);
                    drawTask.currentFrame = null;
                }
                drawTask = null;
            }
        } finally {
            adapterLock.unlock();
        }

        if (null != messageHandler) {
            messageHandler.quit();
        }

        reset();
    }

    public void clearText() {
        textLock.lock();
        try {
            textList.clear();
        } finally {
            textLock.unlock();
        }
    }

    /**
     * -1 clears all five caption views, a POSITION_ constant clears one, and any other value does
     * nothing; views never created are skipped. Cleared views are hidden with GONE and stay in the
     * container for drawText to reuse.
     */
    public void clearTextHandler(int position) {
        if (position == -1) {
            if (leftBottomText != null) {
                leftBottomText.setText("");
                leftBottomText.setVisibility(View.GONE);
            }

            if (leftTopText != null) {
                leftTopText.setText("");
                leftTopText.setVisibility(View.GONE);
            }

            if (rightTopText != null) {
                rightTopText.setText("");
                rightTopText.setVisibility(View.GONE);
            }

            if (rightBottomText != null) {
                rightBottomText.setText("");
                rightBottomText.setVisibility(View.GONE);
            }

            if (centerText != null) {
                centerText.setText("");
                centerText.setVisibility(View.GONE);
            }

        } else {
            switch (position) {
                case POSITION_CENTER: {
                    if (centerText != null) {
                        centerText.setText("");
                        centerText.setVisibility(View.GONE);
                    }

                    break;
                }

                case POSITION_LEFT_TOP: {
                    if (leftTopText != null) {
                        leftTopText.setText("");
                        leftTopText.setVisibility(View.GONE);
                    }

                    break;
                }

                case POSITION_LEFT_BOTTOM: {
                    if (leftBottomText != null) {
                        leftBottomText.setText("");
                        leftBottomText.setVisibility(View.GONE);
                    }

                    break;
                }

                case POSITION_RIGHT_TOP: {
                    if (rightTopText != null) {
                        rightTopText.setText("");
                        rightTopText.setVisibility(View.GONE);
                    }

                    break;
                }

                case POSITION_RIGHT_BOTTOM: {
                    if (rightBottomText != null) {
                        rightBottomText.setText("");
                        rightBottomText.setVisibility(View.GONE);
                    }

                    break;
                }

                default: {
                }
            }
        }
    }

    /**
     * Returns null for an unknown position or for a caption not yet created, in which case
     * drawText builds a new view.
     */
    private TextView getTextView(int position) {
        TextView textView = null;
        switch (position) {
            case POSITION_CENTER: {
                textView = centerText;

                break;
            }

            case POSITION_LEFT_TOP: {
                textView = leftTopText;

                break;
            }

            case POSITION_LEFT_BOTTOM: {
                textView = leftBottomText;

                break;
            }

            case POSITION_RIGHT_TOP: {
                textView = rightTopText;

                break;
            }

            case POSITION_RIGHT_BOTTOM: {
                textView = rightBottomText;

                break;
            }

            default: {
            }
        }

        return textView;
    }

    /**
     * Stores a view built by drawText in the field for its position; unknown positions are not
     * stored.
     */
    private void setTextView(int position, TextView textView) {
        switch (position) {
            case POSITION_CENTER: {
                centerText = textView;

                break;
            }

            case POSITION_LEFT_TOP: {
                leftTopText = textView;

                break;
            }

            case POSITION_LEFT_BOTTOM: {
                leftBottomText = textView;

                break;
            }

            case POSITION_RIGHT_TOP: {
                rightTopText = textView;

                break;
            }

            case POSITION_RIGHT_BOTTOM: {
                rightBottomText = textView;

                break;
            }

            default: {

            }
        }
    }

    /**
     * Same as the two-argument form with captions and the surface-changed flag reset.
     */
    public void setWelvoTiaAdapter(WelvoTiaAdapter welvoTiaAdapter) {
        if (welvoTiaAdapter == null) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        setWelvoTiaAdapter(welvoTiaAdapter, true);
    }

    /**
     * Caller holds textLock. Removes every entry at the given position and any null entries met
     * along the way.
     */
    private void removeTextByPosition(int position) {
        Iterator<TextAttr> iterator = textList.iterator();

        while (iterator.hasNext()) {
            TextAttr textAttr = iterator.next();

            if (textAttr == null) {
                iterator.remove();
            } else if (textAttr.position == position) {
                iterator.remove();
            }
        }
    }

    /**
     * Children get the same visibility explicitly, so passing VISIBLE also re-shows a container
     * hidden by hideTextView.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        surfaceView.setVisibility(visibility);
        videoContainer.setVisibility(visibility);
    }

    /**
     * A non-zero id sets the cover with an explicit pixel size and type 1; zero is ignored and the
     * previous cover stays.
     */
    public static void setGlobalCoverImage(int resId, int size) {
        if (resId != 0) {
            globalCoverSize = size;
            globalCoverType = 1;
            globalCoverImage = resId;
        }
    }

    /**
     * Keeps the current size and marks type 0; zero is ignored.
     */
    public static void setGlobalCoverImage(int resId) {
        if (resId != 0) {
            globalCoverType = 0;
            globalCoverImage = resId;
        }
    }

    public static void setGlobalVideoLoadingImage(int loadingImage) {
        if (loadingImage != 0) {
            globalLock.lock();
            try {
                globalVideoLoadingImage = loadingImage;
            } finally {
                globalLock.unlock();
            }
        }
    }

    /**
     * A null argument installs a fresh default centred "Loading" caption rather than clearing it.
     */
    public static void setGlobalVideoLoadingTextAttr(TextAttr textAttr) {
        if (textAttr == null) {
            textAttr = new TextAttr("Loading", POSITION_CENTER);
        }

        globalLock.lock();
        try {
            globalVideoLoadingTextAttr = textAttr;
        } finally {
            globalLock.unlock();
        }
    }

    public static void setVideoBackgroundColor(int videoBackgroundColor) {
        WHGLWelvoTiaLayout.videoBackgroundColor = videoBackgroundColor;
    }

    private void setLastClick(long time, long delayTime) {
        clickLock.lock();
        try {
            this.lastClickTime = time;
            this.clickDelayTime = delayTime;
        } finally {
            clickLock.unlock();
        }
    }

    // 待处理的双击缩放不会被后续手势覆盖
    private void setPendingScale(ScrScale scale) {
        scaleLock.lock();
        try {
            if (this.pendingScale != null && this.pendingScale.mbDoubleClick) {
                return;
            }
            this.pendingScale = scale;
        } finally {
            scaleLock.unlock();
        }
    }

    /**
     * Runs through message code 1. true paints the overlay with videoBackgroundColor and shows the
     * cover, or for the loading type 2 swaps the cover for the loading view; false makes the
     * overlay transparent and hides both so the video surface shows through.
     */
    protected void setLoadingState(boolean isBlack) {
        if (isBlack) {
            videoContainer.setBackgroundColor(videoBackgroundColor);
            if (coverImage != null && coverImage.getVisibility() == View.GONE) {
                coverImage.setVisibility(View.VISIBLE);
            }

            if (coverType == 2) {
                if (loadingView != null && loadingView.getVisibility() == View.GONE) {
                    loadingView.setVisibility(View.VISIBLE);
                }

                if (coverImage != null) {
                    coverImage.setVisibility(View.GONE);
                }
            }
        } else {
            videoContainer.setBackgroundColor(Color.TRANSPARENT);
            if (coverImage != null && coverImage.getVisibility() == View.VISIBLE) {
                coverImage.setVisibility(View.GONE);
            }

            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs through message code 2. With no image id it draws the global loading caption instead of
     * a picture; otherwise the cover view is created once and afterwards only resized to a square
     * of globalCoverSize pixels, centred, shown over the background colour with centre-crop.
     */
    protected void showCover(int imgId, int type) {
        if (imgId == 0) {
            this.drawText(getGlobalVideoLoadingTextAttr());
        } else {
            if (coverImage == null) {
                coverImage = new ImageView(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        getGlobalCoverSize(), getGlobalCoverSize());
                params.addRule(CENTER_IN_PARENT);
                coverImage.setLayoutParams(params);
                videoContainer.addView(coverImage);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
                params.width = getGlobalCoverSize();
                params.height = getGlobalCoverSize();
                params.addRule(CENTER_IN_PARENT);
                coverImage.setLayoutParams(params);
            }

            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            coverImage.setVisibility(View.VISIBLE);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            videoContainer.setBackgroundColor(videoBackgroundColor);
            coverImage.setImageResource(imgId);
        }
    }

    /**
     * Hides the whole overlay, cover and captions included; the video surface stays visible.
     */
    public void hideTextView() {
        videoContainer.setVisibility(GONE);
    }

    public void showTextView() {
        videoContainer.setVisibility(VISIBLE);
    }

    /**
     * Empty or null content is ignored here, unlike drawText, where empty content hides an
     * existing caption.
     */
    public void drawCenter(String content) {
        if (!TextUtils.isEmpty(content)) {
            this.drawText(new TextAttr(content, POSITION_CENTER));
        }
    }

    public void drawCenter(String content, int textSize) {
        if (!TextUtils.isEmpty(content)) {
            this.drawText(new TextAttr(content, POSITION_CENTER, textSize));
        }
    }

    public void drawLeftTop(String content) {
        if (!TextUtils.isEmpty(content)) {
            this.drawText(new TextAttr(content, POSITION_LEFT_TOP));
        }
    }

    public void drawLeftBottom(String content) {
        if (!TextUtils.isEmpty(content)) {
            this.drawText(new TextAttr(content, POSITION_LEFT_BOTTOM));
        }
    }

    public void drawRightTop(String content) {
        if (!TextUtils.isEmpty(content)) {
            this.drawText(new TextAttr(content, POSITION_RIGHT_TOP));
        }
    }

    public void drawRightBottom(String content) {
        if (!TextUtils.isEmpty(content)) {
            this.drawText(new TextAttr(content, POSITION_RIGHT_BOTTOM));
        }
    }

    /**
     * Creates the caption view for the position on first use and afterwards rewrites its padding,
     * alignment, text, colour and size in place, so each call replaces the whole look of that
     * caption. It adds and edits views, so it needs the UI thread.
     */
    public void drawText(TextAttr textAttr) {
        if (textAttr == null) {
            return;
        }

        int position = textAttr.position;

        TextView textView = getTextView(position);

        // Empty content hides an existing caption, whose text is still set to the empty string
        // below, and does nothing when the caption was never created.
        if (TextUtils.isEmpty(textAttr.content)) {
            if (textView == null) {
                return;
            }

            textView.setVisibility(View.GONE);
        } else {
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
            }
        }

        // Fresh params on each call, so alignment rules from an earlier call do not linger;
        // left-top uses no rules and so sits at the container's top-left corner.
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switch (position) {
            case POSITION_LEFT_TOP: {
                break;
            }

            case POSITION_RIGHT_BOTTOM: {
                textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                break;
            }

            case POSITION_RIGHT_TOP: {
                textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                break;
            }

            case POSITION_LEFT_BOTTOM: {
                textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                break;
            }

            case POSITION_CENTER: {
                textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                break;
            }

            default: {

            }
        }

        // New views are single-line and vertically centred; existing ones keep those settings and
        // only need new padding and params.
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(textAttr.paddingLeft, textAttr.paddingTop, textAttr.paddingRight, textAttr.paddingBottom);
            textView.setLayoutParams(textLayoutParams);
            textView.setMaxLines(1);
            videoContainer.addView(textView);
        } else {
            textView.setPadding(textAttr.paddingLeft, textAttr.paddingTop, textAttr.paddingRight, textAttr.paddingBottom);
            textView.setLayoutParams(textLayoutParams);
            videoContainer.invalidate();
        }

        textView.setText(textAttr.content);
        textView.setTextColor(textAttr.textColor);
        textView.setTextSize(textAttr.textSize);

        setTextView(position, textView);
    }

    /**
     * 设置屏幕共享适配器
     *
     * @param welvoTiaAdapter          屏幕共享适配器
     * @param isClearTextAndVideoFrame 是否重置文字显示状态
     */
    public void setWelvoTiaAdapter(WelvoTiaAdapter welvoTiaAdapter, boolean isClearTextAndVideoFrame) {
        if (welvoTiaAdapter == null) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        adapterLock.lock();
        try {
            // Re-attaching the same adapter returns at once, with no reset even when
            // isClearTextAndVideoFrame is true.
            if (this.welvoTiaAdapter == welvoTiaAdapter) {
                return;
            }

            // The previous adapter is unlocked with this layout's key before the new one is
            // locked, so a layout holds at most one adapter locked.
            if (null != this.welvoTiaAdapter) {
                this.welvoTiaAdapter.unlock(TAG);
                this.welvoTiaAdapter = null;
            }

            // After release the task is gone, so a new handler and a new task are created, the
            // task starting with this adapter and fresh draw state.
            if (drawTask == null) {
                messageHandler = new MessageHandler(this);
                drawTask = new DrawTask(welvoTiaAdapter);
                drawTaskTag = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
            } else {
                // Otherwise the running task is pointed at the new adapter and sent a single reset
                // message, so no zoom or frame from the old adapter carries over.
                drawTask.setAdapter(welvoTiaAdapter);

                Message msg = drawTask.takePendingMessage();
                msg.what = 0;

                drawTask.clearQueue();
                drawTask.enqueueMessage(msg);
            }

            this.welvoTiaAdapter = welvoTiaAdapter;
            this.welvoTiaAdapter.lock(TAG);
        } finally {
            adapterLock.unlock();
        }

        // Captions are reset after adapterLock is released.
        if (isClearTextAndVideoFrame) {
            reset();
        }
    }

    /**
     * Surface callbacks carry the surface id; only this layout's surface updates the flags.
     */
    @Override
    public void surfaceCreated(int id, SurfaceHolder holder) {
        if (id == surfaceViewId) {
            setVideoViewDestroy(false);
        }
    }

    @Override
    public void surfaceChanged(int id, SurfaceHolder holder, int format, int width, int height) {
        if (id == surfaceViewId) {
            setVideoViewChange(true);
        }
    }

    @Override
    public void surfaceDestroyed(int id, SurfaceHolder holder) {
        if (id == surfaceViewId) {
            setVideoViewDestroy(true);
        }
    }

    private boolean isVideoViewChanged() {
        viewStateLock.lock();
        try {
            return videoViewChanged;
        } finally {
            viewStateLock.unlock();
        }
    }

    private void setVideoViewChange(boolean videoViewChanged) {
        viewStateLock.lock();
        try {
            this.videoViewChanged = videoViewChanged;
        } finally {
            viewStateLock.unlock();
        }
    }

    private boolean isVideoViewDestroyed() {
        viewStateLock.lock();
        try {
            return videoViewDestroyed;
        } finally {
            viewStateLock.unlock();
        }
    }

    private void setVideoViewDestroy(boolean videoViewDestroyed) {
        viewStateLock.lock();
        try {
            this.videoViewDestroyed = videoViewDestroyed;
        } finally {
            viewStateLock.unlock();
        }
    }

    /**
     * Each call to run() is one rendering pass: it reads a frame from the adapter, works out fit
     * and zoom or pan, and writes them back with setScaleParam. Apart from the queues, the pending
     * message and the adapter reference, its fields are used only inside synchronized run() and in
     * release while holding the same monitor.
     */
    private final class DrawTask implements Runnable {
        /**
         * Session id last read from the adapter; part of the pool key in releaseFrame, so buffers
         * return to that session's pool.
         */
        private long sessionId = 0;

        /**
         * Start time of the current pass, used for the click check and the cover throttle.
         */
        private long frameTime = 0;

        /**
         * Last frame taken from the adapter, kept for redraws after a gesture or surface change;
         * held by this task until handed back through releaseFrame.
         */
        private Record currentFrame = null;

        /**
         * When tryDraw last sent the cover state.
         */
        private long lastDrawTime = 0L;

        /**
         * True after a reset until any frame is seen; while true, drawFrame sends the loading
         * state instead of drawing.
         */
        private boolean firstFrame = true;

        /**
         * Frame size comes from the record header's cols and rows.
         */
        private int frameWidth = 0;

        private int frameHeight = 0;

        /**
         * Sizes at the last finished draw; zero after a reset, which makes the next frame count as
         * changed.
         */
        private int lastFrameWidth = 0;

        private int lastFrameHeight = 0;

        private int viewWidth = 0;
        private int viewHeight = 0;

        private int lastViewWidth = 0;
        private int lastViewHeight = 0;

        /**
         * True when the view or frame size differs from the last finished draw; applyScale then
         * refits.
         */
        private boolean frameChanged = false;

        /**
         * User zoom multiplied onto fitScale; applyScale keeps it at least 1 and caps the product
         * at 3 when zooming in.
         */
        private float zoomScale = 1.0f;
        private float fitScale = 1.0f;

        /**
         * Top-left of the drawn image in view pixels, negative when zoomed past an edge; the fit
         * offsets are the centred position at zoom 1.
         */
        private int offsetX = 0;
        private int offsetY = 0;

        private int fitOffsetX = 0;
        private int fitOffsetY = 0;

        /**
         * The reference is weak, so the task does not keep the adapter alive. The layout's
         * welvoTiaAdapter field holds the adapter while it is set.
         */
        private WeakReference<WelvoTiaAdapter> adapterRef;

        /**
         * Message recycled between threads: run() stores each processed message here and
         * takePendingMessage hands it out for the next reset, creating one when none is stored.
         */
        private Message pendingMessage = new Message();

        /**
         * Filled from other threads under queueLock; drainedQueue is used only inside run(), so
         * messages are processed without holding the lock.
         */
        private LinkedList<Message> messageQueue = new LinkedList<>();

        private LinkedList<Message> drainedQueue = new LinkedList<>();

        private ReentrantLock queueLock = new ReentrantLock();

        private ReentrantLock pendingLock = new ReentrantLock();

        private ReentrantLock adapterRefLock = new ReentrantLock();

        DrawTask(WelvoTiaAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
        }

        void setAdapter(WelvoTiaAdapter adapter) {
            adapterRefLock.lock();
            try {
                adapterRef = new WeakReference<>(adapter);
            } finally {
                adapterRefLock.unlock();
            }
        }

        /**
         * The stored message is removed as it is returned, so it cannot be given out twice before
         * run() stores another.
         */
        Message takePendingMessage() {
            pendingLock.lock();
            try {
                Message ret;
                if (pendingMessage == null) {
                    ret = new Message();
                } else {
                    ret = pendingMessage;
                    pendingMessage = null;
                }
                return ret;
            } finally {
                pendingLock.unlock();
            }
        }

        void enqueueMessage(Message msg) {
            if (msg != null) {
                queueLock.lock();
                try {
                    messageQueue.add(msg);
                } finally {
                    queueLock.unlock();
                }
            }
        }

        private void setPendingMessage(Message message) {
            pendingLock.lock();
            try {
                this.pendingMessage = message;
            } finally {
                pendingLock.unlock();
            }
        }

        void clearQueue() {
            queueLock.lock();
            try {
                messageQueue.clear();
            } finally {
                queueLock.unlock();
            }
        }

        /**
         * Synchronized so release can wait for a running pass before freeing currentFrame. Any
         * exception is printed and swallowed, so a failing pass does not propagate out of run().
         */
        @Override
        public synchronized void run() {
            try {
                frameTime = System.currentTimeMillis();
                // Pending single clicks are fired from the draw thread's clock because touch
                // handling only records them.
                checkDoubleClick(frameTime);

                // Messages are drained before the adapter is read, so a reset from
                // setWelvoTiaAdapter clears the old frame and zoom before the new adapter's first
                // frame is drawn.
                drainQueue(drainedQueue);
                for (Message message : drainedQueue) {
                    // Code 0 is the reset sent by setWelvoTiaAdapter and removeWelvoTiaAdapter.
                    if (message.what == 0) {
                        resetDrawState();
                        clearLoadingText();
                    }

                    // Each processed message becomes the recycled one; with several queued, only
                    // the last is kept.
                    setPendingMessage(message);
                }

                drainedQueue.clear();

                WelvoTiaAdapter adapter;

                // Read under adapterRefLock because setAdapter replaces the reference from other
                // threads.
                adapterRefLock.lock();
                try {
                    adapter = adapterRef.get();
                } finally {
                    adapterRefLock.unlock();
                }

                // Without an adapter, or once the weak reference is cleared, the pass only
                // maintains the cover state.
                if (adapter == null) {
                    tryDraw();
                } else {
                    sessionId = adapter.getSessionID();
                    drawFrame(adapter.getData(WHGLWelvoTiaLayout.this.TAG));
                    // Written after drawFrame so the adapter receives the offsets and zoom this
                    // pass computed, including any gesture just applied.
                    adapter.setScaleParam(offsetX, offsetY, zoomScale, fitScale);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Sends the cover state (type 0) when there is no adapter, at most once per 300 ms unless
         * the surface changed; with passes at 1000 and 1200 ms the first sends and the second
         * waits for a pass at 1300 or later.
         */
        private void tryDraw() {
            firstFrame = false;

            if (surfaceView != null && surfaceView.isAbleToDraw()) {
                if (frameTime - lastDrawTime >= 300L || isVideoViewChanged()) {
                    sendImageState(0, globalCoverImage);
                    lastDrawTime = frameTime;
                }
            }
        }

        /**
         * Posts a clear of every caption, then removes centre (position 4) entries from textList
         * and posts a centre clear; the copy from the getter carries VIDEO_WAIT_TAG, so this
         * branch runs each time.
         */
        private void clearLoadingText() {
            sendTextRemove(-1);

            if (getGlobalVideoLoadingTextAttr().tag == VIDEO_WAIT_TAG) {
                removeText(4);
                sendTextRemove(4);
            }
        }

        /**
         * Runs on a code 0 message. Returns zoom and offsets to identity, hands the held frame
         * back to the pool and zeroes the last sizes so the next frame counts as changed and is
         * refitted; firstFrame brings back the loading state until a frame arrives.
         */
        private void resetDrawState() {
            zoomScale = 1.0f;
            fitScale = 1.0f;

            offsetX = 0;
            offsetY = 0;

            fitOffsetX = 0;
            fitOffsetY = 0;

            if (currentFrame != null && currentFrame.body != null) {
                checkFrameLock(currentFrame.body);
            }

            releaseFrame(currentFrame);
            currentFrame = null;

            lastViewWidth = 0;
            lastViewHeight = 0;

            lastFrameWidth = 0;
            lastFrameHeight = 0;

            firstFrame = true;
            skipFrame();
        }

        /**
         * Returns the frame's byte buffer to the pool keyed by the current session; null frames or
         * bodies are ignored, so a cleared currentFrame can be passed.
         */
        private void releaseFrame(Record frame) {
            if (null != frame && null != frame.body) {
                ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + sessionId, frame.body);
            }
        }

        /**
         * frame is what the adapter returned for this pass and may be null when no new data is
         * ready; an incoming frame is either kept as currentFrame or released to the pool here.
         */
        private void drawFrame(Record frame) {
            // Any frame, new or held, ends the black or loading look, so the overlay is made
            // transparent on every such pass.
            if (frame != null || currentFrame != null) {
                sendBlackState(false);
                firstFrame = false;
            }

            // While the surface cannot draw, new frames are released at once rather than held.
            if (surfaceView == null || !surfaceView.isAbleToDraw()) {
                releaseFrame(frame);
                skipFrame();
                return;
            }

            // Reached only when no frame was passed and none is held since the last reset, because
            // the block above clears firstFrame otherwise; the loading state (type 2) is shown
            // instead.
            if (firstFrame) {
                sendImageState(2, globalVideoLoadingImage);
                releaseFrame(frame);
                skipFrame();
                return;
            }

            // With no new data, the held frame is redrawn after a surface change or when a gesture
            // is waiting, so zoom and pan respond without new frames.
            if (isVideoViewChanged() && frame == null) {
                frame = currentFrame;
            }

            // Taken before the destroyed check, so a gesture arriving while the surface is gone is
            // dropped.
            ScrScale scale = getScale();
            if (scale != null && frame == null) {
                frame = currentFrame;
            }

            if (frame != null && frame != currentFrame) {
                releaseFrame(currentFrame);
                currentFrame = frame;
            }

            if (isVideoViewDestroyed()) {
                skipFrame();
                return;
            }

            if (frame == null) {
                return;
            }

            viewWidth = surfaceView.getWidth();
            viewHeight = surfaceView.getHeight();

            Info header = frame.header;
            frameWidth = header.cols;
            frameHeight = header.rows;

            // A zero size means the view is not laid out yet or the header is empty; nothing is
            // scaled.
            if (viewWidth == 0 || viewHeight == 0 || frameWidth == 0 || frameHeight == 0) {
                skipFrame();
                return;
            }

            currentFrame = frame;
            frameChanged = (viewWidth != lastViewWidth || viewHeight != lastViewHeight || frameWidth != lastFrameWidth || frameHeight != lastFrameHeight);

            // Applied before drawing so the scale parameters written after this call match the
            // frame and view sizes just read.
            applyScale(scale);

            boolean zl_bFinishDraw = false;

            if (canDrawFrame() && checkFrameLock(frame.body)) {
                zl_bFinishDraw = true;
            }

            // After a finished draw the sizes are remembered, so the next pass counts as changed
            // only when one of them differs, and a pending surface-change redraw is marked done.
            if (zl_bFinishDraw) {
                lastViewWidth = viewWidth;
                lastViewHeight = viewHeight;
                lastFrameWidth = frameWidth;
                lastFrameHeight = frameHeight;

                if (isVideoViewChanged()) {
                    setVideoViewChange(false);
                }
            } else {
                skipFrame();
            }
        }

        private void skipFrame() {

        }

        private boolean canDrawFrame() {
            if (!surfaceView.isAbleToDraw()) {
                return false;
            }

            if (frameChanged) {
                skipFrame();
            }

            return true;
        }

        /**
         * Posts code 1 so setLoadingState runs through the handler.
         */
        private void sendBlackState(boolean bBlack) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBlack", bBlack);

            sendHandlerMessage(1, bundle);
        }

        /**
         * type 0 is the cover, 2 the loading state. A zero id hides the cover view, unless it is
         * the loading type with globalLoadingViewType set, which like a non-zero id turns the
         * black state on while the cover view is hidden. Code 2 is posted only when the type
         * differs from the last one sent, e.g. cover to loading, so repeated calls with one type
         * do not rebuild the cover.
         */
        private void sendImageState(int type, int imgId) {
            if (imgId == 0) {
                if (type == 2 && globalLoadingViewType != 0) {
                    if (coverImage != null && coverImage.getVisibility() == View.GONE) {
                        sendBlackState(true);
                    }
                } else {
                    if (coverImage != null) {
                        // The hide runs on the UI thread and checks the field again there.
                        ThreadUtil.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (coverImage != null) {
                                    coverImage.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            } else {
                if (coverImage != null && coverImage.getVisibility() == View.GONE) {
                    sendBlackState(true);
                }
            }

            if (coverType != type) {
                sendBlackState(true);

                coverType = type;

                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putInt("imgId", imgId);

                sendHandlerMessage(2, bundle);
            }
        }

        private void sendTextRemove(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            sendHandlerMessage(3, bundle);
        }

        /**
         * The message comes from the handler via obtainMessage and carries the bundle as its data.
         */
        private void sendHandlerMessage(int what, Bundle bundle) {
            Message message = messageHandler.obtainMessage();
            message.what = what;

            if (bundle != null) {
                message.setData(bundle);
            }

            messageHandler.sendMessage(message);
        }

        private boolean checkFrameLock(byte[] frame) {
            if (surfaceView.getLock() == null) {
            }

            return false;
        }

        /**
         * Clears the target, then moves everything queued into it in one locked step, so messages
         * enqueued during the pass wait for the next one.
         */
        private void drainQueue(LinkedList<Message> queue) {
            if (queue != null) {
                queue.clear();

                queueLock.lock();
                try {
                    queue.addAll(messageQueue);

                    messageQueue.clear();
                } finally {
                    queueLock.unlock();
                }
            }
        }

        // 尺寸变化时重新计算适配比例，否则按手势平移或缩放（缩放上限为 3 倍）
        private void applyScale(ScrScale scale) {
            // Fit keeps the whole frame visible by using the smaller axis ratio; a 1080×1920 view
            // and a 1920×1080 frame give ratios 0.5625 and about 1.78, so fitScale is 0.5625, the
            // image is 1080×607 and it is centred with offsets 0 and (1920 − 607) >> 1 = 656.
            if (frameChanged) {
                // Shifts bind looser than +, so this rounds up to a multiple of 4: 1079 becomes
                // 1080 and 1081 becomes 1084.
                int alignedWidth = viewWidth + 3 >> 2 << 2;
                int alignedHeight = viewHeight + 3 >> 2 << 2;
                int width = frameWidth;
                float scaleX = (float) alignedWidth / width;
                float scaleY = (float) alignedHeight / frameHeight;
                if (scaleX >= scaleY) {
                    fitScale = scaleY;
                    int scaledWidth = Float.valueOf(width * scaleY).intValue();
                    int scaledHeight = Float.valueOf(frameHeight * scaleY).intValue();
                    fitOffsetX = alignedWidth - scaledWidth >> 1;
                    fitOffsetY = alignedHeight - scaledHeight >> 1;
                } else {
                    fitScale = scaleX;
                    int scaledWidth = Float.valueOf(width * scaleX).intValue();
                    int scaledHeight = Float.valueOf(scaleX * frameHeight).intValue();
                    fitOffsetX = alignedWidth - scaledWidth >> 1;
                    fitOffsetY = alignedHeight - scaledHeight >> 1;
                }
                // Zoom and pan restart at the fit position, and any waiting gesture is discarded
                // with the one passed in, since both were measured against the old sizes.
                zoomScale = 1.0f;
                offsetX = fitOffsetX;
                offsetY = fitOffsetY;
                getScale();
                scale = null;
            }

            if (scale == null) {
                return;
            }

            // Bounds of the image as currently drawn, clipped to the view; gestures that start
            // outside the picture, such as in the letterbox bars, are ignored.
            int drawWidth = Float.valueOf(frameWidth * fitScale * zoomScale).intValue();
            int drawHeight = Float.valueOf(frameHeight * fitScale * zoomScale).intValue();
            Rect rect = new Rect();
            rect.top = offsetY;
            rect.bottom = rect.top + drawHeight;
            rect.left = offsetX;
            rect.right = rect.left + drawWidth;
            if (rect.top < 0) {
                rect.top = 0;
            }
            if (rect.bottom > viewHeight) {
                rect.bottom = viewHeight;
            }
            if (rect.left < 0) {
                rect.left = 0;
            }
            if (rect.right > viewWidth) {
                rect.right = viewWidth;
            }

            if (scale.mbScale) {
                int centerX;
                int centerY;
                // A double click zooms around the tapped point, a pinch around the midpoint of the
                // fingers' previous positions.
                if (scale.mbDoubleClick) {
                    centerX = Float.valueOf(scale.mStartX0).intValue();
                    centerY = Float.valueOf(scale.mStartY0).intValue();
                } else {
                    centerX = Float.valueOf((scale.mStartX0 + scale.mStartX1) / 2.0f).intValue();
                    centerY = Float.valueOf((scale.mStartY0 + scale.mStartY1) / 2.0f).intValue();
                }

                if (!rect.contains(centerX, centerY)) {
                    return;
                }

                float factor;
                // A double click toggles: at zoom 1 it zooms by 1.8, otherwise the factor 1/zoom
                // returns to zoom 1. A pinch uses the ratio of the current to the previous finger
                // spacing.
                if (scale.mbDoubleClick) {
                    if (zoomScale == 1.0f) {
                        factor = 1.8f;
                    } else {
                        factor = 1.0f / zoomScale;
                    }
                } else {
                    float startDx = Math.abs(scale.mStartX1 - scale.mStartX0);
                    float startDy = Math.abs(scale.mStartY1 - scale.mStartY0);
                    double startDistance = Math.pow(startDx * startDx + startDy * startDy, 0.5);
                    float endDx = Math.abs(scale.mEndX1 - scale.mEndX0);
                    float endDy = Math.abs(scale.mEndY1 - scale.mEndY0);
                    factor = Double.valueOf(Math.pow(endDx * endDx + endDy * endDy, 0.5)).floatValue()
                            / Double.valueOf(startDistance).floatValue();
                }

                // Skips zooming further in when the total scale is already above 3, and further
                // out when zoom is already at or below 1.
                if ((!(zoomScale * fitScale > 3.0) || !(factor >= 1.0)) && (!(zoomScale <= 1.0) || !(factor <= 1.0))) {
                    float oldZoom = zoomScale;
                    zoomScale = factor * oldZoom;
                    float newZoom = zoomScale;
                    // Clamping recomputes factor so the offsets below move by the zoom actually
                    // applied; with fitScale 1, zoom 2 and factor 2 the result would be 4, so zoom
                    // becomes 3 and factor 1.5.
                    if (newZoom < 1.0) {
                        zoomScale = 1.0f;
                        factor = 1.0f / oldZoom;
                    } else if (newZoom * fitScale > 3.0) {
                        zoomScale = 3.0f / fitScale;
                        factor = 3.0f / oldZoom / fitScale;
                    }

                    // Keeps the point under the centre fixed: centre 540, offset 0 and factor 1.8
                    // give 540 − 972 = −432.
                    int newOffsetX = centerX - Float.valueOf((centerX - offsetX) * factor).intValue();
                    int newOffsetY = centerY - Float.valueOf(factor * (centerY - offsetY)).intValue();
                    int newHeight = Float.valueOf(frameHeight * fitScale * zoomScale).intValue();
                    int newWidth = Float.valueOf(frameWidth * fitScale * zoomScale).intValue();

                    // An image narrower than the view is centred; a wider one is pinned so no gap
                    // opens at either edge, so a width of 1944 in a 1080 view allows offsets from
                    // −864 to 0 and −432 stays.
                    offsetX = newOffsetX;
                    if (newWidth <= viewWidth) {
                        offsetX = viewWidth - newWidth >> 1;
                    } else if (newOffsetX > 0) {
                        offsetX = 0;
                    } else if (newOffsetX + newWidth < viewWidth) {
                        offsetX = viewWidth - newWidth;
                    }

                    offsetY = newOffsetY;
                    if (newHeight <= viewHeight) {
                        offsetY = viewHeight - newHeight >> 1;
                    } else if (newOffsetY > 0) {
                        offsetY = 0;
                    } else if (newOffsetY + newHeight < viewHeight) {
                        offsetY = viewHeight - newHeight;
                    }
                }
            } else if (rect.contains(Float.valueOf(scale.mStartX0).intValue(), Float.valueOf(scale.mStartY0).intValue())) {
                // Panning moves the image by twice the finger movement and only along an axis
                // where the image is larger than the view; a 50 px drag shifts it 100 px, clamped
                // between −(drawWidth − viewWidth) and 0.
                if (drawWidth > viewWidth) {
                    float moveX = (scale.mEndX0 - scale.mStartX0) * 2.0f;
                    int newOffsetX = Float.valueOf(moveX).intValue() + offsetX;
                    if (newOffsetX < -(drawWidth - viewWidth)) {
                        newOffsetX = -(drawWidth - viewWidth);
                    } else if (newOffsetX > 0) {
                        newOffsetX = 0;
                    }
                    offsetX = newOffsetX;
                }

                if (drawHeight > viewHeight) {
                    float moveY = (scale.mEndY0 - scale.mStartY0) * 2.0f;
                    int newOffsetY = Float.valueOf(moveY).intValue() + offsetY;
                    if (newOffsetY < -(drawHeight - viewHeight)) {
                        newOffsetY = -(drawHeight - viewHeight);
                    } else if (newOffsetY > 0) {
                        newOffsetY = 0;
                    }
                    offsetY = newOffsetY;
                }
            }
        }
    }
}

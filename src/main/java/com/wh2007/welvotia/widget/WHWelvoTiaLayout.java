/*
 * Stacks a video surface and a text surface in one layout and renders both from a per-instance
 * DrawTask that MediaDrawThreadManager runs. On each pass the task first fires any expired single
 * click. It then applies queued adapter-switch resets. Next it draws either the adapter's latest
 * frame, panned and zoomed by the last touch gesture, or a loading image, cover image or plain
 * background. Last it redraws the text overlays if they are marked dirty. Touch handling on the
 * view side only records gestures in a single-slot ScrScale field and click times under locks, and
 * the draw task consumes them. Static settings for cover, loading image and text, and background
 * colour apply to every instance.
 */
package com.wh2007.welvotia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.draw.MediaDrawThreadManager;
import com.wh2007.base.widget.ISurfaceViewCallback;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.base.widget.WHTextView;
import com.wh2007.include.data.Record;
import com.wh2007.media.stream.MSDrawScale;
import com.wh2007.open.utils.BitmapUtil;
import com.wh2007.open.utils.ThreadUtil;
import com.wh2007.welvotia.sscore.WelvoTiaAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * video view 容器
 */
public class WHWelvoTiaLayout extends RelativeLayout implements ISurfaceViewCallback{
    /**
     * Each instance advances this by 3 under the class lock and takes the next two values as its
     * child ids. For example, the first instance gets 4 and 5, and the second gets 7 and 8, so
     * surfaceChanged can tell the two children apart.
     */
    private static int              idCounter = 0;
    private static       int        globalVideoLoadingImage = 0;
    private static       TextAttr   globalVideoLoadingTextAttr;
    /**
     * 0 scales the cover to the whole surface, and 1 scales it to a square of globalCoverSize. The
     * field is volatile so draw threads see changes without taking a lock.
     */
    protected static volatile int   globalCoverType = 0;
    protected static volatile int   globalCoverSize = 96;
    /**
     * Resource id of the cover drawn when no adapter is set; 0 means none.
     */
    protected static volatile int   globalCoverImage = 0;
   /* 视频加载默认背景颜色 */
    protected static volatile   int videoBackgroundColor = Color.BLACK;
    /**
     * TextAttr position values. drawText keeps at most one entry per position, so a second text at
     * the same position replaces the first.
     */
    public static final int         POSITION_LEFT_TOP = 0;
    public static final int         POSITION_LEFT_BOTTOM = 1;
    public static final int         POSITION_RIGHT_TOP = 2;
    public static final int         POSITION_RIGHT_BOTTOM = 3;
    public static final int         POSITION_CENTER = 4;
    /**
     * Tag put on the copy of the loading text so it can later be removed by tag without touching
     * user texts.
     */
    public static final int         VIDEO_WAIT_TAG = 2007;

    // 图片重绘间隔
    private static final long       BITMAP_REDRAW_INTERVAL_MS = 300L;
    // 文字重绘间隔
    private static final long       TEXT_REDRAW_INTERVAL_MS = 3000L;

    /**
     * Identity string passed to the adapter's lock, unlock and getData calls, so the adapter can
     * tell this view apart from other callers.
     */
    public final String TAG = this.toString();
    // ui控件
    private WHSurfaceView surfaceView;
    private WHTextView textView;
    /**
     * Set in the constructor before initViews, which assigns them to the children and compares
     * them in surfaceChanged.
     */
    private int surfaceViewId;
    private int textViewId;
    // 文字属性
    private List<TextAttr> textAttrs;
    // 文字变更标识
    private boolean videoViewChange = false;
    /**
     * Set when the text surface changes. drawTextLayer turns it into a dirty mark and clears it.
     */
    private boolean textViewChange = false;
    /**
     * Request for a text redraw, guarded by textLock. Every text edit sets it, and takeTextDirty
     * consumes it once per pass.
     */
    private boolean textDirty = false;
    // 视频加载文案属性锁
    protected static ReentrantLock globalLock = new ReentrantLock();
    // 窗体刷新信号锁
    private ReentrantLock textViewLock = new ReentrantLock();
    // adapter 切换锁
    private ReentrantLock adapterLock = new ReentrantLock();
    // 双击事件
    private PerformClickTask clickTask;
    /**
     * A pending single click: when the first tap ended, and how long to wait for a second one.
     * Both zero means nothing is pending.
     */
    private long lastClickTime;
    /**
     * Length of the double-click window, computed in onTouchEvent as 300 minus the press duration.
     */
    private long clickDelayTime;
    private ReentrantLock clickLock = new ReentrantLock();
    // 缩放滑动、缩放灯属性
    private float touchStartX0, touchStartY0, touchStartX1, touchStartY1;
    /**
     * Time of ACTION_DOWN, used to measure how long a tap was held.
     */
    private long touchDownTime;
    // 缩放、滑动参数锁
    private ScrScale scale;
    /**
     * Guards scale, which holds at most one pending gesture between draw passes.
     */
    private ReentrantLock scaleLock = new ReentrantLock();
    // 信号量
    private ReentrantLock videoViewLock = new ReentrantLock();
    /**
     * Guards textAttrs and textDirty. removeTextByPosition expects its caller to hold it.
     */
    private ReentrantLock textLock = new ReentrantLock();
    // 渲染线程
    private DrawTask drawTask;
    /**
     * Handle returned by queueDrawTask. release needs it to stop the task.
     */
    private String drawTaskId;
    // 渲染adapter
    private WelvoTiaAdapter welvoTiaAdapter;

    /**
     * Ids are reserved before initViews because initViews assigns them to the children. init then
     * creates a draw task with a null adapter, so the cover or background is painted before any
     * adapter is set.
     */
    public WHWelvoTiaLayout(Context context) {
        super(context);

        // idCounter is static and shared by every instance on any thread, hence the class-level
        // lock.
        synchronized (WHWelvoTiaLayout.class) {
            idCounter += 3;
            surfaceViewId = idCounter + 1;
            textViewId = surfaceViewId + 1;
        }

        initViews(context);

        init();
    }

    /**
     * Same id reservation and setup as the single-argument constructor, for inflation from XML.
     */
    public WHWelvoTiaLayout(Context context, AttributeSet attr) {
        super(context, attr);

        synchronized (WHWelvoTiaLayout.class) {
            idCounter += 3;
            surfaceViewId = idCounter + 1;
            textViewId = surfaceViewId + 1;
        }

        initViews(context);

        init();
    }

    /**
     * Same id reservation and setup as the other constructors, with a default style.
     */
    public WHWelvoTiaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        synchronized (WHWelvoTiaLayout.class) {
            idCounter += 3;
            surfaceViewId = idCounter + 1;
            textViewId = surfaceViewId + 1;
        }

        initViews(context);

        init();
    }

    /**
     * 静态图片，资源id
     *
     * @return 0：无静态图片
     */
    public static int getGlobalCoverImage() {
        // Read without a lock; the field is volatile.
        return globalCoverImage;
    }

    /**
     * 静态图片，缩放尺寸 width,height 一致， 当type 为1时，有效
     *
     * @return 缩放的宽高
     */
    private static int getGlobalCoverSize() {
        // Used only when the cover type is 1. The image is then scaled to a size-by-size square.
        return globalCoverSize;
    }

    /**
     * 静态图片类型，0：按窗体尺寸缩放，1：按固定尺寸缩放
     *
     * @return 静态图片类型
     */
    private static int getGlobalCoverType() {
        // Read inside createCoverBitmap to choose between the window-sized and the fixed-square
        // scaling.
        return globalCoverType;
    }

    /**
     * 加载中图片
     *
     * @return 图片资源id
     */
    public static int getGlobalVideoLoadingImage() {
        // Taken under globalLock to pair with setGlobalVideoLoadingImage.
        globalLock.lock();
        try {
            return globalVideoLoadingImage;
        } finally {
            globalLock.unlock();
        }
    }

    /**
     * 加载中文案
     *
     * @return 加载中文案
     */
    public static TextAttr getGlobalVideoLoadingTextAttr() {
        globalLock.lock();
        try {
            // Lazily creates the default: "Loading", centred.
            if(null == globalVideoLoadingTextAttr){
                globalVideoLoadingTextAttr = new TextAttr("Loading", POSITION_CENTER);
            }
            // 返回带等待标签的副本
            return globalVideoLoadingTextAttr.withTag(VIDEO_WAIT_TAG);
        } finally {
            globalLock.unlock();
        }
    }

    /**
     * Read by onTouchEvent when deciding whether a tap completes a double click.
     */
    private long getClickDelayTime() {
        clickLock.lock();
        try {
            return

                    clickDelayTime;
        } finally {
            clickLock.unlock();
        }
    }


    /**
     * Paired with getClickDelayTime under the same lock so both values come from one
     * recordClickTimes call.
     */
    private long getLastClickTime() {
        clickLock.lock();
        try {
            return lastClickTime;
        } finally {
            clickLock.unlock();
        }
    }

    /**
     * Takes and clears the slot, so each gesture is applied at most once. A second call before a
     * new gesture returns null.
     */
    private ScrScale getScale() {
        scaleLock.lock();
        try {
            ScrScale tmp = scale;
            scale = null;
            return tmp;
        } finally {
            scaleLock.unlock();
        }
    }

    /**
     * Polled by drawTextLayer on the draw thread, while surfaceChanged writes it from the view
     * side.
     */
    private boolean isTextViewChange() {
        textViewLock.lock();
        try {
            return textViewChange;
        } finally {
            textViewLock.unlock();
        }
    }


    /**
     * Read by drawCover and drawFrame to bypass the redraw throttle and to redraw the held frame
     * without new data.
     */
    private boolean isVideoViewChange() {
        videoViewLock.lock();
        try {
            return videoViewChange;
        } finally {
            videoViewLock.unlock();
        }
    }

    /**
     * 读取并清除文字刷新标识
     *
     * @return 是否需要重绘文字
     */
    private boolean takeTextDirty() {
        // Returns true at most once per dirty mark. Any number of edits between two passes cost a
        // single redraw.
        textLock.lock();
        try {
            if (!textDirty) return false;
            textDirty = false;
        } finally {
            textLock.unlock();
        }
        return true;
    }

    /**
     * performClick is handed to ThreadUtil.runInUIThread because checkClickTimeout runs inside the
     * draw pass.
     */
    private void performClickOnUiThread() {
        ThreadUtil.runInUIThread(clickTask);
    }

    /**
     * Restores the defaults (type 0, no image, size 96). This is the only way to clear the cover,
     * because both setters ignore 0.
     */
    public static void removeGlobalCoverImage() {
        globalCoverType = 0;
        globalCoverImage = 0;
        globalCoverSize = 96;
    }

    /**
     * 静态图片，全屏
     * 静态图只作用于surface，所以，调用此方法时，请确认窗体是否配置在文字层之下
     *
     * @param globalCoverImage 0:未设置静态图 ；resource id：静态图片
     */
    public static void setGlobalCoverImage(int globalCoverImage) {
        // A 0 argument is ignored, so this cannot clear the cover.
        if (globalCoverImage == 0) return;
        WHWelvoTiaLayout.globalCoverType = 0;
        WHWelvoTiaLayout.globalCoverImage = globalCoverImage;
    }

    /**
     * 静态图片
     * 静态图只作用于surface，所以，调用此方法时，请确认窗体是否配置在文字层之下
     *
     * @param globalCoverImage 0:未设置静态图 ；resource id：静态图片
     * @param globalCoverSize  缩放尺寸 width,height 一致
     */
    public static void setGlobalCoverImage(int globalCoverImage, int globalCoverSize) {
        if (globalCoverImage == 0) return;
        // The volatile image is written last. A draw pass that reads the new image therefore also
        // sees the matching type and size.
        WHWelvoTiaLayout.globalCoverSize = globalCoverSize;
        WHWelvoTiaLayout.globalCoverType = 1;
        WHWelvoTiaLayout.globalCoverImage = globalCoverImage;
    }

    /**
     * 设置加载时 背景图片
     */
    public static void setGlobalVideoLoadingImage(int globalVideoLoadingImage) {
        // A 0 argument is ignored, so an image once set cannot be cleared here.
        if (globalVideoLoadingImage == 0) return;
        globalLock.lock();
        try {
            WHWelvoTiaLayout.globalVideoLoadingImage = globalVideoLoadingImage;
        } finally {
            globalLock.unlock();
        }
    }

    /**
     * 设置加载时 文案属性
     */
    public static void setGlobalVideoLoadingTextAttr(TextAttr textAttr) {
        // null falls back to the default centred "Loading" text.
        if(null == textAttr){
            textAttr = new TextAttr("Loading", POSITION_CENTER);
        }

        globalLock.lock();
        try {
            WHWelvoTiaLayout.globalVideoLoadingTextAttr = textAttr;
        } finally {
            globalLock.unlock();
        }
    }

    /**
     * 背景填充色
     *
     * @param videoBackgroundColor 背景填充色
     */
    public static void setVideoBackgroundColor(int videoBackgroundColor) {
        // Volatile. It is used by the next background fill or bitmap draw on any instance.
        WHWelvoTiaLayout.videoBackgroundColor = videoBackgroundColor;
    }

    /**
     * Called from surfaceChanged and from the draw thread, hence the lock.
     */
    private void setVideoViewChange(boolean videoViewChange) {
        videoViewLock.lock();
        try {
            this.videoViewChange = videoViewChange;
        } finally {
            videoViewLock.unlock();
        }
    }

    /**
     * Called from surfaceChanged and from drawTextLayer, hence the lock.
     */
    private void setTextViewChange(boolean textViewChange) {
        textViewLock.lock();
        try {
            this.textViewChange = textViewChange;
        } finally {
            textViewLock.unlock();
        }
    }


    /**
     * 清空文字
     */
    public void clearText() {
        // Also drops the loading text. The dirty mark makes the next pass wipe the text surface.
        textLock.lock();
        try {
            textAttrs.clear();
            textDirty = true;
        } finally {
            textLock.unlock();
        }
    }

    /**
     * 绘制文本
     *
     * @param center 文本
     */
    public void drawCenter(String center) {
        // Null or empty strings are ignored, so this cannot clear the centre. Use removeText for
        // that.
        if (TextUtils.isEmpty(center)) return;

        drawText(new TextAttr(center, POSITION_CENTER));
    }

    /**
     * 绘制文本
     *
     * @param leftBottom 文本
     */
    public void drawLeftBottom(String leftBottom) {
        if (TextUtils.isEmpty(leftBottom)) return;

        drawText(new TextAttr(leftBottom, POSITION_LEFT_BOTTOM));
    }

    /**
     * 绘制文本
     *
     * @param leftTop 文本
     */
    public void drawLeftTop(String leftTop) {
        if (TextUtils.isEmpty(leftTop)) return;

        drawText(new TextAttr(leftTop, POSITION_LEFT_TOP));
    }

    /**
     * 绘制文本
     *
     * @param rightBottom 文本
     */
    public void drawRightBottom(String rightBottom) {
        if (TextUtils.isEmpty(rightBottom)) return;

        drawText(new TextAttr(rightBottom, POSITION_RIGHT_BOTTOM));
    }

    /**
     * 绘制文本
     *
     * @param rightTop 文本
     */
    public void drawRightTop(String rightTop) {
        if (TextUtils.isEmpty(rightTop)) return;

        drawText(new TextAttr(rightTop, POSITION_RIGHT_TOP));
    }

    /**
     * 文本绘制
     *
     * @param textAttr 文本内容
     */
    public void drawText(TextAttr textAttr) {
        // Replaces any entry at the same position. For example, drawLeftTop("A") then
        // drawLeftTop("B") leaves only "B". The object itself is stored, so later setter calls on
        // it show up at the next text redraw.
        if (null == textAttr) return;

        textLock.lock();
        try {
            // textLock is already held here, as removeTextByPosition requires.
            removeTextByPosition(textAttr.position);

            textAttrs.add(textAttr);

            textDirty = true;
        } finally {
            textLock.unlock();
        }
    }

    /**
     * 绘制文本
     *
     * @param texts 文本
     */
    public void drawCenter(String texts, int textSize) {
        // Same as drawCenter(String) but with a font size, in the units Paint.setTextSize uses.
        if (TextUtils.isEmpty(texts)) return;

        drawText(new TextAttr(texts, POSITION_CENTER, textSize));
    }

    /**
     * 隐藏文字层
     */
    public void hideTextView() {
        // Only hides the view. The text list and the draw task's text passes are left as they are.
        textView.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = true;

        if (!surfaceView.isAbleToDraw()) {
            consumed = super.onTouchEvent(event);
        } else {

            // 根据移动距离去识别是二指移动还是二指放大缩小
            int action = event.getActionMasked();
            int countFinger = event.getPointerCount();
            int finger1Index = 0;
            int finger2Index = 1;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Remembers when and where the first finger went down, for tap detection in
                    // ACTION_UP.
                    touchDownTime = System.currentTimeMillis();

                    touchStartX0 = event.getX();
                    touchStartY0 = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // 需要注意：手指第一次触碰屏幕，第二次之后，手指触碰屏幕属于ACTION_POINTER_DOWN事件
                    if (countFinger == 2) {
                        touchStartX0 = event.getX(finger1Index);
                        touchStartY0 = event.getY(finger1Index);
                        touchStartX1 = event.getX(finger2Index);
                        touchStartY1 = event.getY(finger2Index);
                    }
                    // A second finger cancels any pending single click.
                    recordClickTimes(0, 0);
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    // Zeroes the start point of the lifted finger. If finger 0 was lifted, the
                    // next one-finger ACTION_MOVE sees (0,0) and moves finger 1's start into slot
                    // 0.
                    if (countFinger == 2) {
                        int index = event.getActionIndex();
                        if (index == finger1Index) {

                            touchStartX0 = 0;
                            touchStartY0 = 0;

                        } else if (index == finger2Index) {
                            touchStartX1 = 0;
                            touchStartY1 = 0;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    // 单机发出的事件大体分为 ACTION_DOWN -> ACTION_UP。
                    // 手指按下去和离开都算。
                    if (countFinger == 1) {
                        float currentX0 = event.getX();
                        float currentY0 = event.getY();

                        // 获取偏移
                        float offsetX0 = Math.abs(currentX0 - touchStartX0);
                        float offsetY0 = Math.abs(currentY0 - touchStartY0);
                        // 偏移量 = 三角形的第三边长度
                        double offsetDistance = Math.pow((offsetX0 * offsetX0 + offsetY0 * offsetY0), 0.5);

                        long currentTime = System.currentTimeMillis();
                        long interval = currentTime - touchDownTime;

                        long remaining = 300 - interval;
                        //单机事件分两种情况，短时间内一次双击
                        if (offsetDistance < 18f
                                && remaining > 150) {
                            long lastClickTime = getLastClickTime();
                            long clickDelayTime = getClickDelayTime();

                            // The second tap ended inside the window left by the first, so it is
                            // queued as a double click at this tap's start point. Zeroing the
                            // click times stops checkClickTimeout from also firing a single click.
                            if (currentTime - lastClickTime < clickDelayTime) {
                                ScrScale scrScale = new ScrScale();
                                scrScale.mbDoubleClick = true;
                                scrScale.mStartX0 = touchStartX0;
                                scrScale.mStartY0 = touchStartY0;

                                offerScale(scrScale);
                                recordClickTimes(0, 0);
                            } else {
                                // Opens the single-click window. checkClickTimeout fires
                                // performClick if no second tap comes within remaining ms.
                                recordClickTimes(currentTime, remaining);
                            }
                        }
                    }
                    // All start points are cleared so the next gesture begins fresh.
                    touchDownTime = 0l;
                    touchStartX0 = 0;
                    touchStartY0 = 0;
                    touchStartX1 = 0;
                    touchStartY1 = 0;
                    // 还原
                    break;
                case MotionEvent.ACTION_MOVE:

                    // One finger: panning. This also covers the finger left after a two-finger
                    // pinch.
                    if (countFinger == 1) {
                        // 单指滑屏 - 移动
                        if (touchStartX0 == 0. && touchStartY0 == 0) {
                            // 原点位置修正
                            touchStartX0 = touchStartX1;
                            touchStartY0 = touchStartY1;
                        }

                        float currentX0 = event.getX(finger1Index);
                        float currentY0 = event.getY(finger1Index);

                        // 获取偏移
                        float offsetX0 = Math.abs(currentX0 - touchStartX0);
                        float offsetY0 = Math.abs(currentY0 - touchStartY0);
                        // 偏移量 = 三角形的第三边长度
                        double offsetDistance = Math.pow((offsetX0 * offsetX0 + offsetY0 * offsetY0), 0.5);

                        // 一旦偏移量大于一定值，就记一次move事件
                        boolean offsetChanged = Math.abs(offsetDistance) >= 18f;

                        if (offsetChanged) {
                            ScrScale scrScale = new ScrScale();
                            scrScale.mStartX0 = touchStartX0;
                            scrScale.mStartY0 = touchStartY0;
                            touchStartX0 = event.getX(finger1Index);
                            touchStartY0 = event.getY(finger1Index);
                            scrScale.mEndX0 = touchStartX0;
                            scrScale.mEndY0 = touchStartY0;
                            scrScale.mbScale = false;

                            offerScale(scrScale);
                            // A drag cancels any pending single click.
                            recordClickTimes(0, 0);
                        }

                    } else if (countFinger == 2) {
                        // Two fingers: only the change in distance between them matters, not where
                        // they moved.
                        float currentX0 = event.getX(finger1Index);
                        float currentY0 = event.getY(finger1Index);
                        float currentX1 = event.getX(finger2Index);
                        float currentY1 = event.getY(finger2Index);

                        // 获取偏移
                        float offsetX0 = Math.abs(currentX1 - currentX0);
                        float offsetY0 = Math.abs(currentY1 - currentY0);
                        // 偏移量 = 三角形的第三边长度
                        double offsetDistance = Math.pow((offsetX0 * offsetX0 + offsetY0 * offsetY0), 0.5);

                        float prevOffsetX1 = Math.abs(touchStartX1 - touchStartX0);
                        float prevOffsetY1 = Math.abs(touchStartY1 - touchStartY0);
                        double prevOffsetDistance = Math.pow((prevOffsetX1 * prevOffsetX1 + prevOffsetY1 * prevOffsetY1), 0.5);

                        // 一旦偏移量大于一定值，就记一次move事件
                        boolean offsetChanged = (Math.abs(offsetDistance - prevOffsetDistance) >= 18f);

                        if (offsetChanged) {
                            ScrScale scrScale = new ScrScale();
                            scrScale.mStartX0 = touchStartX0;
                            scrScale.mStartY0 = touchStartY0;

                            scrScale.mStartX1 = touchStartX1;
                            scrScale.mStartY1 = touchStartY1;

                            touchStartX0 = event.getX(finger1Index);
                            touchStartY0 = event.getY(finger1Index);

                            touchStartX1 = event.getX(finger2Index);
                            touchStartY1 = event.getY(finger2Index);

                            scrScale.mEndX0 = touchStartX0;
                            scrScale.mEndY0 = touchStartY0;

                            scrScale.mEndX1 = touchStartX1;
                            scrScale.mEndY1 = touchStartY1;

                            scrScale.mbScale = true;

                            offerScale(scrScale);
                        }
                    }

                    break;
            }
        }

        return consumed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes every touch to this layout's onTouchEvent instead of the child
        // surfaces.
        return true;
    }

    /**
     * Marks the text dirty without changing the list. The next pass redraws all text.
     */
    public void refreshText() {
        textLock.lock();
        try {
            textDirty = true;
        } finally {
            textLock.unlock();
        }
    }


    /**
     * 释放资源
     */
    public void release() {
        // After release there is no draw task; a later setWelvoTiaAdapter queues a new one.
        adapterLock.lock();
        // Taken so the release cannot interleave with an adapter switch on another thread.
        try {
            if (null != welvoTiaAdapter) {
                // Matches the lock(TAG) taken in setWelvoTiaAdapter.
                welvoTiaAdapter.unlock(TAG);
                welvoTiaAdapter = null;
            }

            if (null != drawTask) {
                // Stops the task before its scaler and frame are released.
                MediaDrawThreadManager.getInstance().stopDrawTask(drawTaskId, drawTask);
                // A pass already running finishes first; run() holds the same monitor.
                synchronized (drawTask) {
                    // Destroys the MSDrawScale and returns the held frame body to the byte-array
                    // pool. Nulling currentRecord prevents a second return.
                    drawTask.releaseDrawScale();
                    drawTask.releaseRecord(drawTask.currentRecord);
                    drawTask.currentRecord = null;
                }
                drawTask = null;
            }
        } finally {
            adapterLock.unlock();
        }

        // Runs outside adapterLock. It clears the change flags and all text, including the loading
        // text.
        reset();
    }

    /**
     * 移除adapter
     *
     * @param dirty 是否重置
     */
    public void removeWelvoTiaAdapter(boolean dirty) {
        // Unlike release, this keeps the draw task running with no adapter, so it falls back to
        // the cover or background.
        adapterLock.lock();
        try {
            if (null != welvoTiaAdapter) {
                // Hands the adapter neutral scale values (offset 0,0, zoom 1, fit 1) before
                // detaching from it.
                welvoTiaAdapter.setScaleParam(0, 0, 1f, 1f);
                welvoTiaAdapter.unlock(TAG);
                welvoTiaAdapter = null;
            }

            if (null != drawTask) {
                // 数据置空，刷背景
                drawTask.setAdapter(null);

                // Reuses the task's single spare Message when one is available. what == 0 is the
                // reset signal that run handles.
                Message message = drawTask.takeSpare();
                message.what = 0;

                // Clearing first leaves this reset as the only pending message, whatever had been
                // queued before.
                drawTask.clearPending();
                drawTask.enqueueMessage(message);
            }
        } finally {
            adapterLock.unlock();
        }
        // With dirty false, text and change flags survive the switch.
        if (dirty) reset();
    }

    /**
     * 移除某一个位置的文字
     *
     * @param position 文字位置
     */
    public void removeText(int position) {
        // Public wrapper that takes textLock around removeTextByPosition.
        textLock.lock();
        try {
            removeTextByPosition(position);
        } finally {
            textLock.unlock();
        }
    }

    /**
     * TextView 内容清空
     */
    public void reset() {
        // Drops pending surface-change redraws and clears all text, including the loading text,
        // which the draw task adds again while loading.
        setTextViewChange(false);
        setVideoViewChange(false);

        clearText();
    }

    /**
     * 设置渲染adapter
     *
     * @param drawAdapter 渲染adapter
     */
    public void setWelvoTiaAdapter(WelvoTiaAdapter drawAdapter) {
        // Always resets text and flags after the switch.
        if (null == drawAdapter) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        setWelvoTiaAdapter(drawAdapter, true);
    }

    @Override
    public void setVisibility(int visibility) {
        // Propagates to both children so GONE or INVISIBLE also hides the surfaces.
        super.setVisibility(visibility);

        surfaceView.setVisibility(visibility);
        textView.setVisibility(visibility);
    }

    /**
     * 显示文字层
     */
    public void showTextView() {
        // Makes the text surface visible again. Its contents come from the next text redraw.
        textView.setVisibility(VISIBLE);
    }

    @Override
    public void surfaceCreated(int id, SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(int id, SurfaceHolder holder, int a, int b, int c) {
        // The child id tells which surface changed, so only that layer is forced to redraw.
        if (id == surfaceViewId) {
            setVideoViewChange(true);
        } else if (id == textViewId) {
            setTextViewChange(true);
        }
    }

    @Override
    public void surfaceDestroyed(int id, SurfaceHolder holder) {

    }

    /**
     * A pending double click is protected until the draw task consumes it. Otherwise the newest
     * record replaces the older one, so if two pans arrive between passes only the second is
     * applied.
     */
    private void offerScale(ScrScale scrScale) {
        scaleLock.lock();
        try {
            if (null != scale && scale.mbDoubleClick) return;

            scale = scrScale;
        } finally {
            scaleLock.unlock();
        }
    }

    /**
     * Passing (0, 0) cancels a pending click. Any other pair opens a window starting at
     * lastClickTime.
     */
    private void recordClickTimes(final long lastClickTime, final long clickDelayTime) {
        clickLock.lock();
        try {
            this.lastClickTime = lastClickTime;
            this.clickDelayTime = clickDelayTime;
        } finally {
            clickLock.unlock();
        }
    }

    /**
     * Called at the start of each draw pass. For example, with lastClickTime 1000, delay 200 and
     * now 1250, 250 > 200, so the window is cleared and the click fires. The click is posted after
     * the lock is released.
     */
    private void checkClickTimeout(long now) {
        boolean b = false;

        clickLock.lock();
        try {
            if (0 != lastClickTime && 0 != clickDelayTime &&
                    now - lastClickTime > clickDelayTime) {
                lastClickTime = 0;
                clickDelayTime = 0;
                b = true;
            }
        } finally {
            clickLock.unlock();
        }

        if (b) performClickOnUiThread();
    }

    /**
     * 移除tag的文字
     *
     * @param tag 文字tag
     */
    private void removeTextByTag(int tag) {
        // Null entries are dropped as well, and the list is marked dirty even when nothing
        // matched.
        textLock.lock();
        try {
            Iterator<TextAttr> iterator = textAttrs.iterator();
            while (iterator.hasNext()) {
                TextAttr textAttr = iterator.next();
                if (null == textAttr) {
                    iterator.remove();
                    continue;
                }

                if (textAttr.tag == tag) iterator.remove();

            }
            textDirty = true;
        } finally {
            textLock.unlock();
        }
    }

    /**
     * 变更adapter模型
     *
     * @param drawAdapter 渲染adapter
     * @param dirty       是否重置
     */
    public void setWelvoTiaAdapter(WelvoTiaAdapter drawAdapter, boolean dirty) {
        // Passing the current adapter again returns at once, without the reset even when dirty is
        // true.
        if (null == drawAdapter) {
            throw new NullPointerException("RenderAdapter can't be null !");
        }

        adapterLock.lock();
        try {
            if (null != welvoTiaAdapter && welvoTiaAdapter == drawAdapter) return;


            // Unlocks the previous adapter with TAG before switching to the new one.
            if (null != welvoTiaAdapter) {
                welvoTiaAdapter.unlock(TAG);
                welvoTiaAdapter = null;
            }

            // drawTask is null only after release. In that case a new task is queued already bound
            // to the adapter. Otherwise the live task is rebound and told to reset on its next
            // pass.
            if (null == drawTask) {
                // 如果未初始化，则开启线程
                drawTask = new DrawTask(drawAdapter);
                drawTaskId = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
            } else {
                drawTask.setAdapter(drawAdapter);

                // 数据置空，主动回收
                Message message = drawTask.takeSpare();
                message.what = 0;

                drawTask.clearPending();
                drawTask.enqueueMessage(message);
            }

            welvoTiaAdapter = drawAdapter;

            // Locked with TAG after assignment. It is released again by removeWelvoTiaAdapter,
            // release, or the next switch.
            welvoTiaAdapter.lock(TAG);
        } finally {
            adapterLock.unlock();
        }

        // Runs outside adapterLock. It clears the text and flags left from the previous adapter.
        if (dirty) reset();
    }

    protected void initViews(Context context) {
        // Both children fill the layout. The video surface is added first and the text surface
        // second, and this layout receives both surface callbacks.
        surfaceView = new WHSurfaceView(context);
        textView = new WHTextView(context);
        surfaceView.setId(surfaceViewId);

        LayoutParams surfaceViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(surfaceViewParams);
        surfaceView.addCallback(this);

        textView.setId(textViewId);

        // 文字层 - 置于视频层上方
        LayoutParams textViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(textViewParams);
        textView.addCallback(this);

        addView(surfaceView);
        addView(textView);
    }

    protected void init() {
        // A LinkedList suits the frequent iterator removals done by position and tag.
        textAttrs = new LinkedList<>();

        clickTask = new PerformClickTask();

        adapterLock.lock();
        try {
            // A task with no adapter paints the cover or background until setWelvoTiaAdapter
            // rebinds it.
            drawTask = new DrawTask(null);
            drawTaskId = MediaDrawThreadManager.getInstance().queueDrawTask(drawTask);
        } finally {
            adapterLock.unlock();
        }

    }

    /**
     * 移除某一个位置的文字
     *
     * @param position 文字位置
     */
    private void removeTextByPosition(int position) {
        // The caller must hold textLock. It marks dirty even when nothing was removed.
        Iterator<TextAttr> iterator = textAttrs.iterator();
        while (iterator.hasNext()) {
            TextAttr textAttr = iterator.next();
            if (null == textAttr) {
                iterator.remove();
                continue;
            }

            if (textAttr.position == position) iterator.remove();

        }

        textDirty = true;
    }

    /**
     * 文字属性
     */
    public static class TextAttr {
        /**
         * Defaults: centred, white, size 38, padding left 20, top 0, right 20, bottom 20, tag 0.
         * The fields are package-visible because DrawTask reads them directly.
         */
        int position = POSITION_CENTER;
        String content;
        int textColor = Color.parseColor("#FFFFFF");
        int textSize = 38;
        int tag;

        // 边距
        int paddingLeft = 20;
        int paddingTop = 0;
        int paddingRight = 20;
        int paddingBottom = 20;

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

        public TextAttr(String content, int position, int textSize, int textColor, int paddingLeft,
                         int paddingTop, int paddingRight, int paddingBottom, int tag) {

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
         * Returns a new object with every field copied and the tag replaced, so callers cannot
         * change the stored global attributes through it.
         */
        TextAttr withTag(int _tag) {
            return new TextAttr(this.content, this.position, this.textSize,
                    this.textColor, this.paddingLeft, this.paddingTop,
                    this.paddingRight, this.paddingBottom, _tag);
        }

        /**
         * The setters change this object in place and return it for chaining. If the object is
         * already in a layout's list, the change appears at that layout's next text redraw.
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
     * Holds all render state for one layout: the held frame, cached bitmaps, sizes, fit and zoom
     * geometry, and the message queue. run is synchronized so release can wait for a running pass
     * before freeing drawScale and the frame.
     */
    private final class DrawTask implements Runnable {

        /**
         * Created for the current frame and surface sizes, and rebuilt whenever sizeChanged is
         * set.
         */
        private MSDrawScale drawScale;

        /**
         * Taken from the adapter each pass. It forms part of the pool key used to return frame
         * bodies.
         */
        private long sessionId;
        /**
         * Timestamp of the current pass, shared by every throttle check.
         */
        private long now;

        /**
         * Last frame drawn, kept so it can be drawn again after a surface change or a gesture. Its
         * body goes back to the pool when a newer frame replaces it.
         */
        private Record currentRecord;
        private Bitmap coverBitmap;
        private Bitmap loadingBitmap;
        private int cachedLoadingImage;
        private int cachedCoverImage;
        private long lastBitmapDrawTs;
        /**
         * showLoading is the wanted state and loadingShown the state reflected in the text list.
         * drawTextLayer adds or removes the loading text when they differ.
         */
        private boolean showLoading;
        private boolean loadingShown;

        private int frameWidth;
        private int frameHeight;
        /**
         * Sizes at the last successful draw. Comparing against them decides sizeChanged and a new
         * fit.
         */
        private int lastFrameWidth;
        private int lastFrameHeight;

        private int surfaceWidth;
        private int surfaceHeight;
        /**
         * Also written by the loading and cover bitmap caches, so any of the three can trigger a
         * reload or refit in the others.
         */
        private int lastSurfaceWidth;
        private int lastSurfaceHeight;
        private boolean sizeChanged;

        /**
         * zoom multiplies fitScale, and the effective scale passed to draw is zoom * fitScale.
         * offsetX and offsetY are the image's top-left corner in surface pixels.
         */
        private float zoom;
        private float fitScale;
        private int offsetX;
        private int offsetY;

        /**
         * Letterbox margins from the last fit. They become the offsets whenever the sizes change.
         */
        private int fitLeft;
        private int fitTop;
        /**
         * Copy of the text list made under textLock, so drawing runs without holding that lock.
         */
        private List<TextAttr> attrsSnapshot = new ArrayList<>();

        private Paint.FontMetrics fontMetrics = null;
        private Paint paint = null;
        private float textWidth;
        private float textHeight;
        private float textX;
        private float textY;
        private int viewWidth;
        private int viewHeight;
        /**
         * Last time text was drawn. After 3 s without a draw, the text is redrawn again.
         */
        private long lastTextDrawTs;

        /**
         * Swapped under this task's own adapterLock. That field shadows the layout's adapterLock
         * of the same name inside this class.
         */
        private WeakReference<WelvoTiaAdapter> adapterRef;
        /**
         * A single reusable Message: takeSpare hands it out and storeSpare puts it back after
         * processing.
         */
        private Message spareMessage;
        private LinkedList<Message> pendingMessages;
        /**
         * Reused between passes to hold the messages drained from pendingMessages.
         */
        private LinkedList<Message> batchMessages;
        private ReentrantLock pendingLock;
        private ReentrantLock spareLock;
        private ReentrantLock adapterLock;

        DrawTask(WelvoTiaAdapter adapter) {
            this.sessionId = 0;
            this.now = 0;
            this.currentRecord = null;
            this.coverBitmap = null;
            this.loadingBitmap = null;
            this.cachedLoadingImage = 0;
            this.cachedCoverImage = 0;
            this.lastBitmapDrawTs = 0;
            // Starts in the loading state until the first frame arrives or the cover path clears
            // it.
            this.showLoading = true;
            this.loadingShown = false;
            this.frameWidth = 0;
            this.frameHeight = 0;
            this.lastFrameWidth = 0;
            this.lastFrameHeight = 0;
            this.surfaceWidth = 0;
            this.surfaceHeight = 0;
            this.lastSurfaceWidth = 0;
            this.lastSurfaceHeight = 0;
            this.sizeChanged = false;
            this.zoom = 1.0f;
            this.fitScale = 1.0f;
            this.offsetX = 0;
            this.offsetY = 0;
            this.fitLeft = 0;
            this.fitTop = 0;
            this.attrsSnapshot = new ArrayList<>();
            this.fontMetrics = null;
            this.paint = null;
            this.textWidth = 0.f;
            this.textHeight = 0.f;
            this.textX = 0.f;
            this.textY = 0.f;
            this.viewWidth = 0;
            this.viewHeight = 0;
            this.lastTextDrawTs = 0;
            this.spareMessage = new Message();
            this.pendingMessages = new LinkedList<>();
            this.batchMessages = new LinkedList<>();
            this.pendingLock = new ReentrantLock();
            this.spareLock = new ReentrantLock();
            this.adapterLock = new ReentrantLock();
            this.adapterRef = new WeakReference<>(adapter);
        }

        /**
         * Safe to call repeatedly; later calls do nothing once the field is null.
         */
        private void releaseDrawScale() {
            if (drawScale != null) {
                drawScale.destroy();
                drawScale = null;
            }
        }

        /**
         * Used when no adapter is bound. Clearing showLoading removes the loading text. The redraw
         * is throttled to once per 300 ms unless the surface changed; for example, now 1000 with
         * last draw 800 gives 200 < 300, so the pass is skipped.
         */
        private void drawCover() {
            showLoading = false;
            if (surfaceView == null || !surfaceView.isAbleToDraw()) {
                return;
            }
            if (now - lastBitmapDrawTs < BITMAP_REDRAW_INTERVAL_MS && !isVideoViewChange()) {
                return;
            }
            Bitmap bitmap = createCoverBitmap(getGlobalCoverImage(), surfaceView.getWidth(), surfaceView.getHeight());
            if (bitmap != null) {
                coverBitmap = bitmap;
                drawBitmapCentered(surfaceView, bitmap);
                // Only a successful bitmap draw clears the change flag. The background fill leaves
                // it set.
                setVideoViewChange(false);
            } else {
                fillBackground(surfaceView);
            }
            lastBitmapDrawTs = now;
        }

        /**
         * Order of work: periodic refresh, loading-text sync, surface-change check, dirty check,
         * snapshot, then a full redraw of the text surface.
         */
        private void drawTextLayer() {
            if (!textView.isAbleToDraw()) {
                return;
            }

            // For example, with last draw at 1000 and now 4100, 3100 > 3000, so the text is marked
            // dirty and redrawn.
            if (now - lastTextDrawTs > TEXT_REDRAW_INTERVAL_MS) {
                refreshText();
            }

            // The loading text is added only when no loading image is showing, and it is removed
            // by its tag once loading ends.
            if (loadingShown != showLoading) {
                if (showLoading) {
                    if (loadingBitmap == null) {
                        // drawText replaces any entry at the loading text's position, which is
                        // centre by default.
                        drawText(getGlobalVideoLoadingTextAttr());
                    }
                } else {
                    removeTextByTag(VIDEO_WAIT_TAG);
                }
                loadingShown = showLoading;
            }

            if (isTextViewChange()) {
                refreshText();
                setTextViewChange(false);
            }
            // Returns when nothing changed. Otherwise the dirty mark is now consumed.
            if (!takeTextDirty()) {
                return;
            }

            attrsSnapshot.clear();
            textLock.lock();
            try {
                // The copy is taken under textLock; the drawing below works on the copy without
                // that lock.
                attrsSnapshot.addAll(textAttrs);
            } finally {
                textLock.unlock();
            }
            // Text was cleared while loading; the loading text is added again on the next pass.
            if (loadingShown && loadingBitmap == null && attrsSnapshot.isEmpty()) {
                loadingShown = false;
            }

            // The Paint is created once and reset for each text entry.
            if (paint == null) {
                paint = new Paint();
            }
            if (!textView.isAbleToDraw()) {
                return;
            }

            // 文字锁
            ReentrantLock drawLock = textView.getLock();
            // No draw lock from the view means no drawing this pass.
            if (null == drawLock) {
                return;
            }

            // Held across lockCanvas and unlockCanvasAndPost, so these steps do not interleave
            // with other code that draws to this view under the same lock.
            drawLock.lock();
            try {
                SurfaceHolder holder = textView.getHolder();
                if (holder == null) {
                    return;
                }
                Canvas canvas = holder.lockCanvas();
                if (canvas == null) {
                    return;
                }
                try {
                    // The canvas is fully cleared first so removed text disappears.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    for (TextAttr textAttr : attrsSnapshot) {


                        if (TextUtils.isEmpty(textAttr.content)) continue;

                        paint.reset();
                        paint.setColor(textAttr.textColor);
                        paint.setTextSize(textAttr.textSize);
                        paint.setAntiAlias(true);

                        // 获取总宽(文字的总宽)、总高（文字最低点 - 文字最高点(注意不是基线高度)）
                        viewWidth = textView.getWidth();
                        viewHeight = textView.getHeight();
                        fontMetrics = paint.getFontMetrics();
                        // top is negative, so this is the full glyph height from the lowest to the
                        // highest point.
                        textHeight = fontMetrics.bottom - fontMetrics.top;
                        textWidth = paint.measureText(textAttr.content);

                        // 水平方向 = 控件宽/2 - 字符串宽/2,垂直方向 = 控件高/2 - 字符串高/2
                        switch (textAttr.position) {
                            // The y values are baselines. For example, in a 1000x600 view with
                            // text width 200 and default padding, RIGHT_BOTTOM gives x 780 and y
                            // 580. CENTER with text height 50 gives x 400 and y 600 - 275 = 325.
                            case POSITION_LEFT_TOP:
                                textX = textAttr.paddingLeft;
                                textY = textHeight + textAttr.paddingTop;
                                break;
                            case POSITION_LEFT_BOTTOM:
                                textX = textAttr.paddingLeft;
                                textY = viewHeight - textAttr.paddingBottom;
                                break;
                            case POSITION_RIGHT_TOP:
                                textX = viewWidth - textAttr.paddingRight - textWidth;
                                textY = textHeight + textAttr.paddingTop;
                                break;
                            case POSITION_RIGHT_BOTTOM:
                                textX = viewWidth - textAttr.paddingRight - textWidth;
                                textY = viewHeight - textAttr.paddingBottom;
                                break;
                            case POSITION_CENTER:
                                textX = (viewWidth - textWidth) / 2.f;
                                textY = viewHeight - (viewHeight - textHeight) / 2f;
                                break;
                            // An unknown position yields (0,0), which the next check skips.
                            default:
                                textX = 0f;
                                textY = 0f;
                                break;
                        }

                        // A known position that happens to compute exactly (0,0) is skipped as
                        // well.
                        if (0 == textX && 0 == textY) {
                            continue;
                        }
                        // For a zero-sized view the rest of the pass is abandoned. The canvas is
                        // still posted, but lastTextDrawTs is not updated.
                        if (0 == viewWidth && 0 == viewHeight) {
                            return;
                        }

                        if(!textView.isAbleToDraw())
                        {
                            return;
                        }

                        canvas.drawText(textAttr.content, textX, textY, paint);

                    }
                } finally {
                    if (canvas != null) {
                        // Posts whatever was drawn, even after an early return inside the loop.
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                // Updated only after a complete pass over the snapshot.
                lastTextDrawTs = now;
            } finally {
                drawLock.unlock();
            }
        }

        /**
         * getGlobalVideoLoadingTextAttr always returns a copy tagged VIDEO_WAIT_TAG, so this check
         * always passes and any centre text is removed.
         */
        private void clearLoadingText() {
            clearView(textView);
            if (getGlobalVideoLoadingTextAttr().tag == VIDEO_WAIT_TAG) {
                removeText(POSITION_CENTER);
            }
            loadingShown = false;
        }

        /**
         * Runs on an adapter switch. It returns the fit and zoom to identity and releases the held
         * frame and scaler. It drops both cached bitmaps and re-enters the loading state.
         */
        private void resetState() {
            zoom = 1.0f;
            fitScale = 1.0f;
            offsetX = 0;
            offsetY = 0;
            fitLeft = 0;
            fitTop = 0;
            // Draws the held frame once more with the identity values just set, before the surface
            // is cleared.
            if (currentRecord != null && currentRecord.body != null) {
                convertFrame(currentRecord.body);
            }
            clearView(surfaceView);
            releaseRecord(currentRecord);
            currentRecord = null;
            lastSurfaceWidth = 0;
            lastSurfaceHeight = 0;
            lastFrameWidth = 0;
            lastFrameHeight = 0;
            coverBitmap = null;
            cachedCoverImage = 0;
            loadingBitmap = null;
            cachedLoadingImage = 0;
            // The next pass that has an adapter but no frames shows the loading image or text.
            showLoading = true;
            releaseDrawScale();
        }

        /**
         * Returns false when the surface cannot draw or MSDrawScale.create fails. On failure the
         * caller releases the half-built scaler.
         */
        private boolean ensureDrawScale() {
            if (!surfaceView.isAbleToDraw()) {
                return false;
            }
            if (sizeChanged) {
                releaseDrawScale();
            }
            if (drawScale == null) {
                drawScale = new MSDrawScale();
                if (!drawScale.create(surfaceView, frameWidth, frameHeight, surfaceWidth, surfaceHeight)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Holds only a weak reference. The layout keeps the strong reference in welvoTiaAdapter.
         */
        void setAdapter(WelvoTiaAdapter adapter) {
            adapterLock.lock();
            try {
                adapterRef = new WeakReference<>(adapter);
            } finally {
                adapterLock.unlock();
            }
        }

        /**
         * Hands out the spare message, or a new one if the spare is already in use.
         */
        Message takeSpare() {
            spareLock.lock();
            try {
                if (spareMessage == null) {
                    return new Message();
                }
                Message message = spareMessage;
                spareMessage = null;
                return message;
            } finally {
                spareLock.unlock();
            }
        }

        @Override
        public synchronized void run() {
            try {
                now = System.currentTimeMillis();
                // 双击事件
                checkClickTimeout(now);

                // Swaps all pending messages into the batch under pendingLock.
                drainPending(batchMessages);

                for (Message message : batchMessages) {
                    // 更改adapter , 重置参数
                    if (message.what == 0) {
                        resetState();
                        clearLoadingText();
                    }
                    storeSpare(message);
                }
                batchMessages.clear();

                WelvoTiaAdapter drawAdapter;
                adapterLock.lock();
                try {
                    drawAdapter = adapterRef.get();
                } finally {
                    adapterLock.unlock();
                }

                // Without an adapter, the cover or background and the text are drawn, and nothing
                // else.
                if (null == drawAdapter) {
                    drawCover();
                    drawTextLayer();

                    return;
                }

                // With an adapter bound the cover is not used, so its bitmap is recycled and its
                // cache key cleared.
                cachedCoverImage = 0;
                if (coverBitmap != null) {
                    coverBitmap.recycle();
                    coverBitmap = null;
                }

                // Set before drawFrame because releaseRecord builds its pool key from sessionId.
                sessionId = drawAdapter.getSessionID();

                // getData may return null. drawFrame then falls back to the held frame or the
                // loading image.
                drawFrame(drawAdapter.getData(TAG));

                drawTextLayer();
                // Reports the current pan and zoom back to the adapter after every frame pass.
                drawAdapter.setScaleParam(offsetX, offsetY, zoom, fitScale);
            }catch (Exception e){

                e.printStackTrace();
            }

        }

        /**
         * A null message is ignored.
         */
        void enqueueMessage(Message message) {
            if (message == null) {
                return;
            }
            pendingLock.lock();
            try {
                pendingMessages.add(message);
            } finally {
                pendingLock.unlock();
            }
        }

        private void storeSpare(Message message) {
            spareLock.lock();
            try {
                spareMessage = message;
            } finally {
                spareLock.unlock();
            }
        }

        void clearPending() {
            pendingLock.lock();
            try {
                pendingMessages.clear();
            } finally {
                pendingLock.unlock();
            }
        }

        /**
         * Loads the image again only when the resource id or the surface size differs from the
         * cached one.
         */
        private Bitmap createLoadingBitmap(int resourceId, int width, int height) {
            Bitmap bitmap = loadingBitmap;
            if (bitmap == null ||
                    cachedLoadingImage != resourceId ||
                    lastSurfaceWidth != width ||
                    lastSurfaceHeight != height) {

                cachedLoadingImage = resourceId;
                lastSurfaceWidth = width;
                lastSurfaceHeight = height;
                bitmap = BitmapUtil.getScaleBitmap(getContext(), resourceId, width, height);
            }
            return bitmap;
        }

        /**
         * Moves all pending messages out under the lock, so senders are not blocked while the
         * batch is processed.
         */
        private void drainPending(LinkedList<Message> batchMessages) {
            if (batchMessages == null) {
                return;
            }
            batchMessages.clear();
            pendingLock.lock();
            try {
                batchMessages.addAll(pendingMessages);
                pendingMessages.clear();
            } finally {
                pendingLock.unlock();
            }
        }

        /**
         * Paints videoBackgroundColor across the surface, using the view's draw lock like the
         * other draw helpers.
         */
        private void fillBackground(WHSurfaceView view) {
            if (!view.isAbleToDraw()) {
                return;
            }
            // 加载锁
            ReentrantLock loadingLock = view.getLock();
            if (null == loadingLock) {
                return;
            }

            loadingLock.lock();
            try {
                SurfaceHolder holder =view.getHolder();
                if(null == holder) {
                    return;
                }

                Canvas canvas = holder.lockCanvas();
                try {
                    if(!view.isAbleToDraw()) {
                        return;
                    }

                    if(null == canvas) {
                        return;
                    }

                    canvas.drawColor(videoBackgroundColor);
                } finally {
                    if (canvas != null){
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            } finally {
                loadingLock.unlock();
            }
        }

        /**
         * Besides a change of resource or size, the interval term reloads the image on any call
         * made after the 300 ms throttle has elapsed.
         */
        private Bitmap createCoverBitmap(int resourceId, int width, int height) {
            Bitmap bitmap = coverBitmap;
            if (bitmap == null ||
                    cachedCoverImage != resourceId ||
                    lastSurfaceWidth != width ||
                    lastSurfaceHeight != height ||
                    (now - lastBitmapDrawTs) >= BITMAP_REDRAW_INTERVAL_MS) {
                cachedCoverImage = resourceId;
                lastSurfaceWidth = width;
                lastSurfaceHeight = height;
                // Type 1 scales to a fixed size-by-size square, which drawBitmapCentered then
                // centres.
                if (WHWelvoTiaLayout.getGlobalCoverType() == 1) {
                    int size = getGlobalCoverSize();
                    bitmap = BitmapUtil.getScaleBitmap(getContext(), resourceId, size, size);
                } else {
                    bitmap = BitmapUtil.getScaleBitmap(getContext(), resourceId, width, height);
                }
            }
            return bitmap;
        }

        /**
         * Centres with integer halves. For example, a 96x96 bitmap in a 1080x720 view lands at
         * (492, 312). A bitmap larger than the view gets negative offsets and is cropped evenly.
         */
        private void drawBitmapCentered(WHSurfaceView view, Bitmap bitmap) {
            if (!view.isAbleToDraw() || bitmap == null) {
                return;
            }

            int width = view.getWidth();
            int height = view.getHeight();
            int halfWidthDelta = (width - bitmap.getWidth()) / 2;
            int halfHeightDelta = (height - bitmap.getHeight()) / 2;

            // 绘制锁
            ReentrantLock drawLock = view.getLock();
            if (null == drawLock) {
                return;
            }

            drawLock.lock();
            try {
                SurfaceHolder holder =view.getHolder();
                if(null == holder) {
                    return;
                }

                Canvas canvas = holder.lockCanvas();
                try {
                    if(!view.isAbleToDraw()) {
                        return;
                    }

                    if(null == canvas) {
                        return;
                    }

                    canvas.drawColor(videoBackgroundColor);
                    canvas.drawBitmap(bitmap, halfWidthDelta, halfHeightDelta, null);
                } finally {
                    if (canvas != null){
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            } finally {
                drawLock.unlock();
            }
        }

        /**
         * The pool key includes sessionId, so a body must be released while sessionId still
         * matches the session it came from.
         */
        private void releaseRecord(Record record) {
            if (record != null && record.body != null) {
                ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + sessionId, record.body);
            }
        }

        /**
         * Clears the surface to transparent under the view's draw lock.
         */
        private void clearView(WHSurfaceView view) {
            if (!view.isAbleToDraw()) {
                return;
            }

            // 绘制锁
            ReentrantLock drawLock = view.getLock();
            if (null == drawLock) {
                return;
            }

            drawLock.lock();
            try {
                SurfaceHolder holder = view.getHolder();
                if(null == holder){
                    return;
                }

                Canvas canvas = holder.lockCanvas();
                try {
                    if(!view.isAbleToDraw()){
                        return;
                    }

                    if(null == canvas){
                        return;
                    }

                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                } finally {
                    if (canvas != null){
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            } finally {
                drawLock.unlock();
            }
        }

        /**
         * Chooses what to show: the loading image until any frame arrives; otherwise the new
         * frame, or the held frame when the surface changed or a gesture is pending. Then it fits
         * or applies the gesture and draws through MSDrawScale.
         */
        private void drawFrame(Record record) {
            // Loading ends once any frame exists. It only starts again through resetState.
            if (record != null || currentRecord != null) {
                showLoading = false;
            }

            // If the surface cannot draw, the incoming frame goes straight back to the pool.
            if (surfaceView == null || !surfaceView.isAbleToDraw()) {
                releaseRecord(record);
                return;
            }

            // Reached only when both record and currentRecord are null, so the release below
            // receives null.
            if (showLoading) {
                Bitmap bitmap = createLoadingBitmap(getGlobalVideoLoadingImage(), surfaceView.getWidth(), surfaceView.getHeight());
                if (bitmap != null) {
                    // Draws again only when the bitmap changed or more than 300 ms have passed.
                    if (loadingBitmap != bitmap || (now - lastBitmapDrawTs) > BITMAP_REDRAW_INTERVAL_MS) {
                        loadingBitmap = bitmap;
                        lastBitmapDrawTs = now;
                        drawBitmapCentered(surfaceView, bitmap);
                    }
                } else {
                    loadingBitmap = null;
                    fillBackground(surfaceView);
                }
                releaseRecord(record);
                return;
            }


            // Frames are now flowing, so the loading bitmap is recycled and its cache key cleared.
            cachedLoadingImage = 0;
            if (loadingBitmap != null) {
                loadingBitmap.recycle();
                loadingBitmap = null;
            }

            Record toDraw = record;
            // Without new data, the held frame is drawn again when the surface changed or a
            // gesture is waiting.
            if (isVideoViewChange() && null == toDraw) toDraw = currentRecord;
            ScrScale scrScale = getScale();
            if (null != scrScale && null == toDraw) toDraw = currentRecord;

            // 新数据到来，回收旧数据
            if (toDraw != null && currentRecord != null && toDraw != currentRecord) {
                releaseRecord(currentRecord);
            }
            if (toDraw == null) {
                return;
            }
            // Kept even if the size check below returns, so it can be drawn later.
            currentRecord = toDraw;

            surfaceWidth = surfaceView.getWidth();
            surfaceHeight = surfaceView.getHeight();

            // The header's cols and rows give the frame width and height.
            frameWidth = toDraw.header.cols;
            frameHeight = toDraw.header.rows;

            // Zero sizes skip the draw, and the last sizes stay unchanged so the next pass refits.
            if (surfaceWidth == 0 || surfaceHeight == 0 || frameWidth == 0 || frameHeight == 0) {
                return;
            }

            sizeChanged = surfaceWidth != lastSurfaceWidth ||
                    surfaceHeight != lastSurfaceHeight ||
                    frameWidth != lastFrameWidth ||
                    frameHeight != lastFrameHeight;

            // Must run before ensureDrawScale, because a fit changes the offsets used for drawing.
            applyScale(scrScale);

            if (!ensureDrawScale()) {
                releaseDrawScale();
                return;
            }
            // The last sizes are saved only after a successful draw. A failed draw keeps
            // sizeChanged true, so the next pass refits and rebuilds the scaler.
            if (convertFrame(toDraw.body)) {
                lastSurfaceWidth = surfaceWidth;
                lastSurfaceHeight = surfaceHeight;
                lastFrameWidth = frameWidth;
                lastFrameHeight = frameHeight;

                if (isVideoViewChange()) {
                    setVideoViewChange(false);
                }
            } else {
                releaseDrawScale();
            }
        }

        /**
         * When sizes changed, recomputes the fit to the surface rounded up to multiples of 4, then
         * ignores any gesture. Otherwise it applies one gesture: a pinch or double-click zoom
         * about a centre point, or a pan, each clamped to keep the image covering or centred in
         * the surface.
         */
        private void applyScale(ScrScale scrScale) {
            if (sizeChanged) {
                // Rounds up to a multiple of 4. For example, 1082 becomes 1084, and 1080 stays
                // 1080.
                int surfaceWidth4 = ((surfaceWidth + 3) >> 2) << 2;
                int surfaceHeight4 = ((surfaceHeight + 3) >> 2) << 2;
                float widthRate = (float) surfaceWidth4 / frameWidth;
                float heightRate = (float) surfaceHeight4 / frameHeight;
                // For example, surface 1080x1920 and frame 1280x720 give widthRate 0.84375 and
                // heightRate 2.67, so fitScale is 0.84375. The image becomes 1080x607, with
                // fitLeft 0 and fitTop (1920 - 607) >> 1 = 656.
                if (widthRate >= heightRate) { //添加条黑边
                    fitScale = heightRate;
                    int scrTempWidth = Float.valueOf(frameWidth * heightRate).intValue();
                    int scrTempHeight = Float.valueOf(frameHeight * heightRate).intValue();
                    fitLeft = (surfaceWidth4 - scrTempWidth) >> 1;
                    fitTop = (surfaceHeight4 - scrTempHeight) >> 1;
                } else {
                    fitScale = widthRate;
                    int scrTempWidth = Float.valueOf(frameWidth * widthRate).intValue();
                    int scrTempHeight = Float.valueOf(widthRate * frameHeight).intValue();
                    fitLeft = (surfaceWidth4 - scrTempWidth) >> 1;
                    fitTop = (surfaceHeight4 - scrTempHeight) >> 1;
                }
                // A size change discards any user zoom and pan.
                zoom = 1.0f;
                offsetX = fitLeft;
                offsetY = fitTop;

                // 清洗多余scale
                getScale();
                return;
            }

            if (scrScale == null) {
                return;
            }

            // The image's current on-screen rectangle, clipped to the surface. Gestures whose
            // start point falls outside it are ignored.
            int finalWidth = Float.valueOf(frameWidth * fitScale * zoom).intValue();
            int finalHeight = Float.valueOf(frameHeight * fitScale * zoom).intValue();

            Rect finalRect = new Rect();

            finalRect.top = offsetY;
            finalRect.bottom = offsetY + finalHeight;

            finalRect.left = offsetX;
            finalRect.right = offsetX + finalWidth;

            if (finalRect.top < 0) {
                finalRect.top = 0;
            }

            if (finalRect.bottom > surfaceHeight) {
                finalRect.bottom = surfaceHeight;
            }

            if (finalRect.left < 0) {
                finalRect.left = 0;
            }

            if (finalRect.right > surfaceWidth) {
                finalRect.right = surfaceWidth;
            }

            if (scrScale.mbScale) { // scale x,y
                int centerX;
                int centerY;
                // A double click zooms about the tapped point, and a pinch about the midpoint of
                // the two starting fingers.
                if (scrScale.mbDoubleClick) {
                    centerX = Float.valueOf(scrScale.mStartX0).intValue();
                    centerY = Float.valueOf(scrScale.mStartY0).intValue();
                } else {
                    centerX = Float.valueOf((scrScale.mStartX0 + scrScale.mStartX1) / 2f).intValue();
                    centerY = Float.valueOf((scrScale.mStartY0 + scrScale.mStartY1) / 2f).intValue();
                }
                if (finalRect.contains(centerX, centerY)) {
                    float rate = 1.0f;
                    if (scrScale.mbDoubleClick) { // 双击
                        // Toggles: from zoom 1 it goes to 1.8. From any other zoom, rate 1/zoom
                        // brings it back to 1.
                        if (zoom == 1.0f) {
                            rate = 1.8f;
                        } else {
                            rate = 1.0f / zoom;
                        }
                    } else {

                        // 获取偏移
                        float offsetX1 = Math.abs(scrScale.mStartX1 - scrScale.mStartX0);
                        float offsetY1 = Math.abs(scrScale.mStartY1 - scrScale.mStartY0);
                        double offsetDistance1 = Math.pow((offsetX1 * offsetX1 + offsetY1 * offsetY1), 0.5);

                        // 获取偏移
                        float offsetX2 = Math.abs(scrScale.mEndX1 - scrScale.mEndX0);
                        float offsetY2 = Math.abs(scrScale.mEndY1 - scrScale.mEndY0);
                        double offsetDistance2 = Math.pow((offsetX2 * offsetX2 + offsetY2 * offsetY2), 0.5);

                        // Ratio of the new finger spread to the old one. For example, 200 to 230
                        // gives 1.15.
                        rate = Double.valueOf(offsetDistance2).floatValue() /
                                Double.valueOf(offsetDistance1).floatValue();
                    }

                    // Zooming in past an effective scale of 3, or out below zoom 1, does nothing.
                    // For example, with fitScale 0.84375 the zoom is capped at 3 / 0.84375 ≈ 3.56.
                    if (zoom * fitScale > 3 && rate >= 1) {

                    } else if (zoom <= 1 && rate <= 1) {

                    } else {
                        float oldZoom = zoom;
                        zoom = zoom * rate;
                        float zoomRate = rate;
                        // 放大缩小极限处理
                        if (zoom < 1) {
                            zoom = 1.0f;
                            zoomRate = 1.0f / oldZoom;
                        } else if (zoom * fitScale > 3) {
                            zoom = 3.0f / fitScale;
                            zoomRate = 3 / oldZoom / fitScale;
                        }

                        // 中心化处理
                        int offsetX1 = centerX - Float.valueOf((centerX - offsetX) * zoomRate).intValue();
                        int offsetY1 = centerY - Float.valueOf((centerY - offsetY) * zoomRate).intValue();

                        int scrTempHeight1 = Float.valueOf(frameHeight * fitScale * zoom).intValue();
                        int scrTempWidth1 = Float.valueOf(frameWidth * fitScale * zoom).intValue();

                        offsetX = offsetX1;
                        // If the image is narrower than the surface, it is centred. Otherwise the
                        // offset is clamped so no gap shows at the left or right edge.
                        if (scrTempWidth1 <= surfaceWidth) {
                            offsetX = (surfaceWidth - scrTempWidth1) >> 1;
                        } else {
                            if (offsetX1 > 0) {
                                offsetX = 0;
                            } else if (offsetX1 + scrTempWidth1 < surfaceWidth) {
                                offsetX = surfaceWidth - scrTempWidth1;
                            }
                        }

                        offsetY = offsetY1;
                        // The same rule vertically: centre a short image, and clamp a tall one to
                        // the top and bottom edges.
                        if (scrTempHeight1 <= surfaceHeight) {
                            offsetY = (surfaceHeight - scrTempHeight1) >> 1;
                        } else {
                            if (offsetY1 > 0) {
                                offsetY = 0;
                            } else if ((offsetY1 + scrTempHeight1) < surfaceHeight) {
                                offsetY = surfaceHeight - scrTempHeight1;
                            }
                        }
                    }
                }
            } else {

                // Pans only along an axis where the image exceeds the surface, clamped to the
                // range -(final - surface) to 0. For example, width 1600 in 1080, offset -100, and
                // a +150 drag give 50, which is clamped to 0.
                if (finalRect.contains(Float.valueOf(scrScale.mStartX0).intValue(),
                        Float.valueOf(scrScale.mStartY0).intValue())) {
                    if (finalWidth > surfaceWidth) {
                        int offsetX1 = Float.valueOf(scrScale.mEndX0 - scrScale.mStartX0).intValue() + offsetX;
                        if (offsetX1 < -(finalWidth - surfaceWidth)) {
                            offsetX1 = -(finalWidth - surfaceWidth);
                        } else if (offsetX1 > 0) {
                            offsetX1 = 0;
                        }

                        offsetX = offsetX1;
                    }

                    if (finalHeight > surfaceHeight) {
                        int offsetY1 = Float.valueOf(scrScale.mEndY0 - scrScale.mStartY0).intValue() + offsetY;

                        if (offsetY1 < -(finalHeight - surfaceHeight)) {
                            offsetY1 = -(finalHeight - surfaceHeight);
                        } else if (offsetY1 > 0) {
                            offsetY1 = 0;
                        }

                        offsetY = offsetY1;
                    }
                }
            }
        }

        /**
         * Feeds the body to the scaler outside the lock, then draws under the surface's draw lock.
         * It returns true only when draw returns 0.
         */
        private boolean convertFrame(byte[] body) {
            if (drawScale == null) {
                return false;
            }
            if (!surfaceView.isAbleToDraw()) {
                return false;
            }
            drawScale.convertData(body);

            // 绘制锁
            ReentrantLock drawLock = surfaceView.getLock();
            if (null == drawLock) {
                return false;
            }

            drawLock.lock();
            try {
                int retCode = -1;

                if (surfaceView.isAbleToDraw()) {
                    retCode = drawScale.draw(offsetX, offsetY, zoom * fitScale);
                }

                return retCode == 0;
            } finally {
                drawLock.unlock();
            }
        }
    }

    // 双击事件
    private class PerformClickTask implements Runnable {
        /**
         * Run through performClickOnUiThread after the double-click window expires with a single
         * tap.
         */
        @Override
        public void run() {
            performClick();
        }
    }
}

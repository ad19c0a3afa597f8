/*
 * Plays a frame-by-frame animation on a transparent TextureView, drawing on a background
 * HandlerThread. setBitmapResourceID posts, to the worker, the load of an array resource of
 * drawable ids. When the surface becomes available, the placeholder is drawn and, unless playback
 * was stopped, startPlayback posts startDrawing. From then on drawFrames decodes one frame, draws
 * it over the whole view, advances the index and reposts itself gapTime milliseconds later. The UI
 * thread and the worker share running, pendingSwitch and surfaceDestroyed through volatile fields,
 * and frame drawing, placeholder drawing and bitmap cleanup lock on the view itself.
 */
package com.oplus.securepay.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.oplus.securepay.util.BitmapUtils;
import com.oplus.securepay.util.SecurePayLog;

import app.securepay.main.AttrIds;
import app.securepay.main.StyleableIds;

@SuppressLint("NewApi")
public class GuideVideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "GuideVideoTextureView";

    private Paint paint;
    private int[] frameIds;
    private int placeholderId;
    private boolean animRepeatable = true;
    /**
     * Index of the next frame to draw; it wraps to 0 once it reaches frameCount.
     */
    private int frameIndex;
    private int frameCount;
    /**
     * Written on the UI thread by the surface callbacks and read on the worker before each draw.
     */
    private volatile boolean surfaceDestroyed = false;
    private Bitmap currentBitmap;
    private Rect srcRect;
    private Rect dstRect;
    /**
     * Milliseconds between frames, read each time the next frame is scheduled.
     */
    private int gapTime = 16;
    private Handler workHandler;
    private HandlerThread workThread;

    private Runnable placeholderRunnable;
    /**
     * Starts true so the first available surface begins playback. The back key, stopPlayback, a
     * missing placeholder or a null frame list clear it, which ends the draw loop after the
     * current frame.
     */
    private volatile boolean running = true;
    private volatile boolean pendingSwitch = false;
    private int nextResourceId = -1;

    public interface GuideListener {
    }

    public GuideVideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    // 公开的构造方法
    public GuideVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public GuideVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Non-opaque so that cleared pixels show what lies behind the view.
        setOpaque(false);

        // 启动工作线程
        workThread = new HandlerThread("video_display_thread");
        workThread.start();
        // getLooper gives null only if the thread has already died. In that case setup stops here
        // with no handler, listener, paint or rects, and the methods that check workHandler just
        // log and return.
        Looper looper = workThread.getLooper();
        if (looper == null) {
            SecurePayLog.errorTagged(TAG, "looper is null");
            return;
        }
        workHandler = new Handler(looper);

        // Clears only when a surface already exists; before that lockCanvas returns null and this
        // step is skipped.
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            unlockCanvasAndPost(canvas);
        }

        setSurfaceTextureListener(this);
        // One slot until a frame array is loaded; frameCount stays 0 until then.
        frameIds = new int[1];
        paint = new Paint();
        paint.setAntiAlias(true);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.GuideVideoTextureView);
        // 0 when the attribute is absent, which drawPlaceholder treats as no placeholder.
        placeholderId = typedArray.getResourceId(StyleableIds.GuideVideoTextureView_placeholder, 0);
        typedArray.recycle();

        srcRect = new Rect();
        dstRect = new Rect();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow quits and drops the worker, so a reattached view needs a fresh
        // thread and handler.
        if (workThread == null) {
            workThread = new HandlerThread("video_display_thread");
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (workThread != null) {
            workThread.quitSafely();
            workThread = null;
        }
    }

    // 判断 surfaceTexture 是不是可用状态，只有可用才可以进行绘制
    private boolean isSurfaceReady() {
        // Drawing also requires the view to be attached and the worker not interrupted, not only
        // an available texture.
        return isAttachedToWindow() && !Thread.currentThread().isInterrupted() && isAvailable();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Stops the draw loop at its next check but leaves queued work in place.
            running = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        SecurePayLog.debugTagged(TAG, "GuideViewSurfaceView surface create");
        surfaceDestroyed = false;
        // The placeholder is drawn on the UI thread before playback starts, so the view is not
        // blank while the first frame decodes.
        showPlaceholder(placeholderId, AnimationMode.NONE);
        if (running) {
            startPlayback();
        }
    }

    /**
     * Shares the view's lock with drawFrames and clearFrame, so a placeholder draw never overlaps
     * a frame draw or a bitmap recycle. FADE_OUT matches neither branch and draws nothing.
     */
    private synchronized void showPlaceholder(int resourceId, AnimationMode animationMode) {
        if (animationMode == AnimationMode.NONE) {
            SecurePayLog.debugTagged(TAG, "ShowPlaceImage no animation " + resourceId);
            drawPlaceholder(resourceId);
        }
        if (animationMode == AnimationMode.FADE_IN) {
            SecurePayLog.debugTagged(TAG, "ShowPlaceImage with animation " + resourceId);
            drawPlaceholder(resourceId);
            // Created once and reused so that clearFrame can remove the same instance from the UI
            // queue.
            if (placeholderRunnable == null) {
                placeholderRunnable = () -> GuideVideoTextureView.this.startFadeAnimation();
            }
            post(placeholderRunnable);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        SecurePayLog.debugTagged(TAG, "GuideViewSurfaceView surface destroyed");
        if (surfaceDestroyed) {
            return false;
        }
        surfaceDestroyed = true;
        clearFrame();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void startPlayback() {
        if (workHandler == null) {
            SecurePayLog.errorTagged(TAG, "work handler is null");
            return;
        }
        if (!surfaceDestroyed) {
            frameIndex = 0;
            running = true;
            // Drawing runs on the worker; startDrawing first cancels any loop already scheduled.
            workHandler.post(this::startDrawing);
        } else {
            SecurePayLog.errorTagged(TAG, "Are you sure the SurfaceHolder is not destroyed");
        }
    }

    /**
     * 停止播放。
     */
    public void stopPlayback() {
        if (workHandler == null) {
            SecurePayLog.errorTagged(TAG, "work handler is null");
            return;
        }
        running = false;
        pendingSwitch = false;
        // Clears every queued worker task, pending frames and resource loads alike.
        workHandler.removeCallbacksAndMessages(null);
    }

    public void setAnimRepeatable(boolean repeatable) {
        animRepeatable = repeatable;
    }

    /**
     * 设置动画资源id
     *
     * @param id 资源id
     */

    public void setBitmapResourceID(int id) {
        if (workHandler == null) {
            SecurePayLog.errorTagged(TAG, "work handler is null");
            return;
        }
        // Loading on the worker keeps the changes to frameIds, frameCount and frameIndex on the
        // same thread as drawFrames, so they land between frames.
        workHandler.post(() -> applyResourceId(id));
    }

    /**
     * 设置渲染间隔时间
     */

    public void setGapTime(int time) {
        gapTime = time;
    }

    public void setOnGuideViewListener(GuideListener listener) {
    }

    private void clearFrame() {
        if (workHandler == null) {
            SecurePayLog.errorTagged(TAG, "work handler is null");
            return;
        }
        // The worker queue is emptied first; then the lock waits for any frame in progress before
        // the bitmap is recycled.
        workHandler.removeCallbacksAndMessages(null);
        synchronized (this) {
            removeCallbacks(placeholderRunnable);

            if (currentBitmap != null) {
                currentBitmap.recycle();
                currentBitmap = null;
            }
        }
    }

    /**
     * 播放动画
     */
    private void drawFrames() {
        if (workHandler == null) {
            SecurePayLog.errorTagged(TAG, "work handler is null");
            return;
        }
        if (frameIds == null) {
            SecurePayLog.errorTagged(TAG, "drawView: mCurrentIndex=" + frameIndex);
            running = false;
            return;
        }

        // Held across lock, decode, draw and unlock so that clearFrame and showPlaceholder cannot
        // interleave with a frame.
        synchronized (this) {
            if (surfaceDestroyed) {
                SecurePayLog.errorTagged(TAG, "drawView: surface destroy");
                return;
            }
            Canvas canvas = lockCanvas();
            if (canvas == null) {
                SecurePayLog.errorTagged(TAG, "canvas is null ");
                return;
            }

            // Each frame is decoded fresh for the current view size and recycled right after
            // drawing, so one frame bitmap is alive at a time.
            currentBitmap = BitmapUtils.decodeSampledBitmapResource(getResources(), frameIds[frameIndex], getWidth(), getHeight());
            if (currentBitmap == null) {
                unlockCanvasAndPost(canvas);
                return;
            }
            // Only right and bottom are set and left and top stay 0, so the whole bitmap is
            // stretched over the whole view: a 540x960 frame in a 1080x1920 view is drawn at twice
            // its size.
            srcRect.right = currentBitmap.getWidth();
            srcRect.bottom = currentBitmap.getHeight();
            dstRect.right = getWidth();
            dstRect.bottom = getHeight();
            if (isSurfaceReady()) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(currentBitmap, srcRect, dstRect, paint);
                recycleBitmap(currentBitmap);

                frameIndex ++;
                // With 30 frames, drawing index 29 moves the index to 30, which wraps to 0 and
                // ends one pass.
                if (frameIndex >= frameCount) {
                    frameIndex = 0;
                    // stopPlayback clears running, so the last frame of this pass is the final one
                    // drawn.
                    if (!animRepeatable) {
                        stopPlayback();
                    }
                    // 如果有待定的切换请求，执行切换
                    if (pendingSwitch) {
                        pendingSwitch = false;
                        if (nextResourceId != -1) {
                            setBitmapResourceID(nextResourceId);
                            nextResourceId = -1;
                        } else {
                            stopPlayback();
                        }
                    }
                }
            }
            if (!surfaceDestroyed) {
                unlockCanvasAndPost(canvas);
            }
        }

        if (running && !surfaceDestroyed) {
            // Posted with this as its token so that startDrawing can cancel an earlier loop,
            // keeping a single loop. The loop ends once running is cleared or the surface is gone.
            workHandler.postAtTime(this::drawFrames, this, SystemClock.uptimeMillis() + gapTime);
        } else {
            SecurePayLog.debugTagged(TAG, "stop drawing");
        }
    }

    private void drawPlaceholder(int holderImageId) {
        // 0 means no placeholder. Playback is then marked not running, so
        // onSurfaceTextureAvailable will not start it.
        if (holderImageId == 0) {
            SecurePayLog.errorTagged(TAG, "holderImageId is null");
            running = false;
            return;
        }
        Canvas canvas = lockCanvas();
        if (canvas == null) {
            SecurePayLog.errorTagged(TAG, "drawPlaceHolderBitmap canvas is null " + this);
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeSampledBitmapResource(this.getResources(), holderImageId, this.getWidth(), this.getHeight());
        if (bitmap == null) {
            unlockCanvasAndPost(canvas);
            return;
        }
        // When the surface is gone, the canvas is still unlocked but nothing is drawn.
        if (!surfaceDestroyed) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            srcRect.right = bitmap.getWidth();
            srcRect.bottom = bitmap.getHeight();
            dstRect.right = getWidth();
            dstRect.bottom = getHeight();
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }

        recycleBitmap(bitmap);
        // A failure when posting the canvas is logged rather than propagated.
        try {
            unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, "unlockCanvasAndPost error:" + e);
        }
    }

    private void startFadeAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), AttrIds.fadeIn);
        startAnimation(animation);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private int[] loadFrameIds(int resourceId) {
        // Each array entry is read as a resource id, or 0 for an entry that is not a resource; the
        // array length becomes frameCount.
        TypedArray typedArray = getResources().obtainTypedArray(resourceId);
        int frameCount = typedArray.length();
        int[] frameIds = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            frameIds[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
        return frameIds;
    }

    private enum AnimationMode {
        NONE,
        FADE_IN,
        FADE_OUT
    }
    private void applyResourceId(int resourceId) {
        SecurePayLog.debugTagged(TAG, "setBitmapResourceID resourceID = " + resourceId);
        // Resets the index so that the new array starts at its first frame, with frameCount
        // matching the new length.
        frameIds = loadFrameIds(resourceId);
        frameCount = frameIds.length;
        frameIndex = 0;
    }
    private void startDrawing() {
        SecurePayLog.debugTagged(TAG, "start drawing");
        // Removes only tasks posted with this as token, which is the drawFrames loop, so a restart
        // never runs two loops at once.
        workHandler.removeCallbacksAndMessages(this);
        drawFrames();
    }
}

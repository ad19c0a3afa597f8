/*
 * Plays a frame animation on a TextureView by decoding each drawable listed in a typed-array
 * resource and drawing it onto the texture canvas from a dedicated HandlerThread. start, stop and
 * setBitmapResourceID post their work to that thread, and drawFrame reschedules itself through
 * drawRunnable every gapTime milliseconds while playing stays true. The surface callbacks drive
 * the lifecycle: an available texture draws the default placeholder and starts playback, and a
 * destroyed one sets surfaceDestroyed and releases the current frame. Drawing, placeholder drawing
 * and frame release synchronize on the view itself, and the flags shared by the UI and worker
 * threads are volatile.
 */
package com.coloros.securepay.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.coloros.securepay.R;

import util.BitmapUtils;
import util.DebugLogger;

import styleable.VideoAttrs;

/**
 * This class periodically switches between frames contained in a XML and draws them.
 * <p>
 * When use the view, do not forget {@link #setBitmapResourceID(int)}.
 * </p>
 * <p>
 * Be careful when use {@link #start()} and {@link #stop()}.
 * </p>
 */
@SuppressLint("NewApi")
public class GuideVideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "GuideVideoTextureView";

    // animation speed 60fps
    private static final int DEFAULT_ANIMATION_SPEED = 1000 / 60;

    /**
     * Starts true so the first onSurfaceTextureAvailable begins playback without an explicit
     * start(). It is cleared by stop, the back key, a null frame list and a zero placeholder id.
     */
    private volatile boolean playing = true; // whether or not the animation is processing
    /**
     * Checked only when a loop of frames ends in drawFrame; stop() clears it.
     */
    private volatile boolean switchPending = false; // whether or not the resource is switching(will finish the current loop of pictures, and then switch to a new resource)

    private static final String HANDLE_THREAD_NAME = "video_display_thread";

    private boolean repeatable = true; // whether repeatable Animation
    private GuideListener listener; // Animation played listener
    private Handler workHandler; // video effect play thread with Handler
    private HandlerThread workThread; // thread behind workHandler
    /**
     * Length of frameIds; drawFrame wraps frameIndex back to 0 when it reaches this value.
     */
    private int frameCount;
    /**
     * 1000 / 60 truncates to 16 under integer division, so by default ticks are 16 ms apart (about
     * 62.5 per second), plus decode and draw time.
     */
    private int gapTime = DEFAULT_ANIMATION_SPEED; // animation speed(one frame to the next frame time interval)
    /**
     * Index into frameIds of the next frame to draw; start and applyBitmapResource reset it to 0.
     */
    private int frameIndex;
    /**
     * Reused for every draw. left and top stay 0 while right and bottom are set to the bitmap size
     * and the view size, so each image is scaled to fill the whole view.
     */
    private Rect srcRect, dstRect;
    private Paint paint; // style of paint
    /**
     * Guarded by the view's monitor, so releaseFrame cannot recycle it while drawFrame is using
     * it.
     */
    private Bitmap currentFrame; // frame
    /**
     * Falls back to 0 when the attribute is absent, in which case drawPlaceholder draws nothing
     * and clears playing.
     */
    private int defaultBitmapId; // default image
    /**
     * init gives it a single zero entry; applyBitmapResource replaces it with the ids read from
     * the typed array.
     */
    private int[] frameIds;

    /**
     * Set by onSurfaceTextureDestroyed and cleared by onSurfaceTextureAvailable. While it is set,
     * frames are not decoded and the draw loop is not rescheduled.
     */
    private volatile boolean surfaceDestroyed = false;

    /**
     * -1 means nothing is pending. When a loop ends with switchPending set, a value other than -1
     * is applied and reset; otherwise playback stops.
     */
    private int pendingBitmapId = -1; // video which will playing

    public GuideVideoTextureView(Context context, AttributeSet attrs) {
        // Passes -1 for defStyle and, through the next constructor, for defStyleRes.
        this(context, attrs, -1);
    }

    public GuideVideoTextureView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, -1);
    }

    public GuideVideoTextureView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // The worker thread is created here, so it already exists before the view is attached.
        init(attrs);
    }

    /**
     * You can draw only when view is attached to window, the thread is not interrupted and the view is available.
     */
    private boolean canDraw() {
        // drawFrame checks this after decoding. When it is false the frame is not drawn and
        // frameIndex does not advance, so the same index is decoded again on the next tick.
        return isAttachedToWindow() && !Thread.currentThread().isInterrupted() && isAvailable();
    }

    /**
     * Release the frame from memory
     */
    private void releaseFrame() {
        if (workHandler == null) {
            DebugLogger.warn(TAG, "work handler is null");
            return;
        }
        // Removes every queued worker task, including pending resource switches and start
        // requests, not only draw ticks. A drawFrame that is already running is excluded by the
        // lock below.
        workHandler.removeCallbacksAndMessages(null);
        synchronized (this) {
            removeCallbacks(fadeInRunnable);
            if (currentFrame != null) {
                currentFrame.recycle();
                currentFrame = null;
            }
        }
    }

    /**
     * Mainly for frame animation canvas drawing
     */
    private void drawFrame() {
        if (workHandler == null) {
            DebugLogger.warn(TAG, "work handler is null");
            return;
        }
        // Returns before the rescheduling block, so clearing playing here ends the loop without an
        // onStop callback.
        if (frameIds == null) {
            DebugLogger.warn(TAG, "drawView: mCurrentIndex=" + frameIndex);
            playing = false;
            return;
        }

        synchronized (this) {
            // Re-checked under the same lock that releaseFrame takes, so no frame is decoded for a
            // surface already released. Returning here also skips rescheduling.
            if (surfaceDestroyed) {
                DebugLogger.warn(TAG, "drawView: surface destroy");
                return;
            }

            // lockCanvas gives null when the surface is not available. The early return ends the
            // loop without onStop, and playing stays true.
            Canvas canvas = lockCanvas();
            if (canvas == null) {
                DebugLogger.warn(TAG, "canvas is null ");
                return;
            }

            // Decodes a fresh bitmap sized to the view on every tick; nothing is cached between
            // frames.
            currentFrame = BitmapUtils.decode(getResources(), frameIds[frameIndex], getWidth(), getHeight());
            if (currentFrame == null) {
                // A locked canvas is always posted back even when decoding fails, but the loop is
                // not rescheduled.
                unlockCanvasAndPost(canvas);
                return;
            }
            // Example: a 540x560 frame on a 1080x1120 view is stretched by 2 in each direction.
            srcRect.right = currentFrame.getWidth();
            srcRect.bottom = currentFrame.getHeight();
            dstRect.right = getWidth();
            dstRect.bottom = getHeight();

            if (canDraw()) {
                // reset canvas
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(currentFrame, srcRect, dstRect, paint);

                // The bitmap is recycled right after drawing, and currentFrame keeps pointing at
                // it until the next decode or releaseFrame.
                recycleBitmap(currentFrame);
                frameIndex++;
                // With 3 frames, indexes 0, 1 and 2 are drawn; frameIndex then reaches 3, is reset
                // to 0, and onLoopEnd fires before the next loop.
                if (frameIndex >= frameCount) {
                    frameIndex = 0;
                    if (listener != null) {
                        listener.onLoopEnd();
                    }
                    // stop() also clears switchPending, so for a non-repeatable view the switch
                    // block below is skipped and onStop fires at the reschedule check.
                    if (!repeatable) {
                        stop();
                    }
                    if (switchPending) {
                        switchPending = false;
                        if (pendingBitmapId != -1) {
                            // This only posts applyBitmapResource to this worker. It is queued
                            // without delay, so it runs before the next draw tick, which is posted
                            // below with a gapTime delay.
                            setBitmapResourceID(pendingBitmapId);
                            pendingBitmapId = -1;
                            if (listener != null) {
                                listener.onResourceChanged();
                            }
                        } else {
                            // A pending switch with no new resource id ends playback.
                            stop();
                        }
                    }
                }
            }
            // Skips posting the canvas if the surface was marked destroyed while this frame was
            // being drawn.
            if (!surfaceDestroyed) {
                unlockCanvasAndPost(canvas);
            }
        }

        // playing may have been cleared by stop, the back key or a finished non-repeating loop. In
        // that case onStop fires once instead of another tick being posted.
        if (playing && !surfaceDestroyed) {
            workHandler.postDelayed(drawRunnable, gapTime);
        } else {
            DebugLogger.info(TAG, "stop drawing");
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    /**
     * If has holder imageId, the holder will be drawn.
     */
    private void drawPlaceholder(int holderImageId) {
        // A zero id means no placeholder attribute was set. Clearing playing here also stops
        // onSurfaceTextureAvailable from starting playback right afterwards.
        if (holderImageId == 0) {
            DebugLogger.warn(TAG, "holderImageId is null");
            playing = false;
            return;
        }
        // Runs on the calling thread under the lock held by showPlaceholder, not on the worker.
        Canvas canvas = lockCanvas();
        if (canvas == null) {
            DebugLogger.warn(TAG, "drawPlaceHolderBitmap canvas is null " + this);
            return;
        }

        Bitmap currentBitmap = BitmapUtils.decode(getResources(), holderImageId, getWidth(), getHeight());
        if (currentBitmap == null) {
            unlockCanvasAndPost(canvas);
            return;
        }
        // If the surface is already destroyed nothing is drawn, but the bitmap is still recycled
        // and the canvas still unlocked.
        if (!surfaceDestroyed) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            srcRect.right = currentBitmap.getWidth();
            srcRect.bottom = currentBitmap.getHeight();
            dstRect.right = getWidth();
            dstRect.bottom = getHeight();
            canvas.drawBitmap(currentBitmap, srcRect, dstRect, paint);
        }

        recycleBitmap(currentBitmap);
        // A failure to post the canvas is logged rather than thrown.
        try {
            unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            DebugLogger.warn(TAG, "unlockCanvasAndPost error:" + e);
        }
    }

    /**
     * Show PlaceImage
     *
     * @param resId Image resource ID
     */
    private synchronized void showPlaceholder(int resId, AnimType type) {
        // The two checks are separate ifs; FADE_OUT matches neither, so it draws nothing.
        if (type == AnimType.NONE) {
            DebugLogger.info(TAG, "ShowPlaceImage no animation " + resId);
            drawPlaceholder(resId);
        }
        if (type == AnimType.FADE_IN) {
            DebugLogger.info(TAG, "ShowPlaceImage with animation " + resId);
            drawPlaceholder(resId);

            // Created once and reused, so releaseFrame can remove this same instance from the UI
            // queue.
            if (fadeInRunnable == null) {
                fadeInRunnable = () -> fadeIn();
            }
            post(fadeInRunnable);
        }
    }

    private int[] loadFrameIds(int resourceId) {
        // Each entry that is not a resource reference becomes 0 in the result.
        TypedArray ar = getResources().obtainTypedArray(resourceId);
        final int len = ar.length();
        final int[] resIds = new int[len];
        for (int i = 0; i < len; i++) {
            resIds[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
        return resIds;
    }

    private void init(AttributeSet attrs) {
        setOpaque(false);
        HandlerThread thread = new HandlerThread(HANDLE_THREAD_NAME);
        thread.start();
        workThread = thread;
        Looper looper = thread.getLooper();
        // Returning early here leaves workHandler, frameIds, paint and the rectangles unset. The
        // surface listener is also never registered, so the surface callbacks never run.
        if (looper == null) {
            DebugLogger.warn(TAG, "looper is null");
            return;
        }
        workHandler = new Handler(looper);
        // Clears the texture only if a canvas can be locked now; every later draw clears the
        // canvas anyway.
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            unlockCanvasAndPost(canvas);
        }
        setSurfaceTextureListener(this);
        frameIds = new int[1];
        paint = new Paint();
        paint.setAntiAlias(true);
        // Only index 0 of VideoAttrs is read: the placeholder drawable id, with 0 as the fallback.
        TypedArray array = getContext().obtainStyledAttributes(attrs, VideoAttrs.attrs);
        defaultBitmapId = array.getResourceId(0, 0);
        array.recycle();
        srcRect = new Rect();
        dstRect = new Rect();
    }

    private Runnable fadeInRunnable;

    /**
     * Kept as a single instance so removeCallbacks in startDrawing can find and drop a queued
     * tick.
     */
    private final Runnable drawRunnable = () -> drawFrame();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new thread is created only after a detach has cleared workThread; the first attach
        // reuses the thread started in init.
        if (workThread == null) {
            workThread = new HandlerThread(HANDLE_THREAD_NAME);
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (workThread != null) {
            // workHandler still refers to the quit looper until the next attach, so work posted in
            // between is not run.
            workThread.quitSafely();
            workThread = null;
        }
    }

    /**
     * fade-in evolution
     */
    private void fadeIn() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        startAnimation(animation);
    }

    private void applyBitmapResource(int resourceID) {
        DebugLogger.info(TAG, "setBitmapResourceID resourceID = " + resourceID);
        // Runs on the worker thread, so frameIds, frameCount and frameIndex are replaced between
        // draw ticks, never during one.
        frameIds = loadFrameIds(resourceID);
        frameCount = frameIds.length;
        frameIndex = 0;
    }

    private void startDrawing() {
        DebugLogger.info(TAG, "start drawing");
        if (listener != null) {
            listener.onStart();
        }
        // Dropping any queued tick before drawing keeps repeated start calls from running two draw
        // loops at once.
        workHandler.removeCallbacks(drawRunnable);
        drawFrame();
    }

    private void recycleBitmap(Bitmap currentBitmap) {
        // The isRecycled check makes a second call on the same bitmap do nothing.
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
    }

    private enum AnimType {
        NONE, FADE_IN, FADE_OUT
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the flag is cleared. The current tick finishes, and the loop ends at its
            // reschedule check with onStop.
            playing = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        DebugLogger.info(TAG, "GuideViewSurfaceView surface create");
        surfaceDestroyed = false;
        // The placeholder is drawn synchronously on the UI thread; the worker's first frame then
        // replaces it.
        showPlaceholder(defaultBitmapId, AnimType.NONE);
        if (playing) {
            start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        DebugLogger.info(TAG, "GuideViewSurfaceView surface destroyed");
        // A repeated destroy callback returns early, so releaseFrame runs once per surface.
        if (surfaceDestroyed) {
            return false;
        }
        surfaceDestroyed = true;
        releaseFrame();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Starting an animation playback thread.
     * <p>
     * Do not forget setBitmapResourceID(int resourceID)
     * </p>
     */
    public void start() {
        if (workHandler == null) {
            DebugLogger.warn(TAG, "work handler is null");
            return;
        }
        if (!surfaceDestroyed) {
            // Every start restarts from the first frame, and drawing then begins on the worker
            // through startDrawing.
            frameIndex = 0; // restart from the first frame
            playing = true;
            workHandler.post(() -> startDrawing());
        } else {
            DebugLogger.warn(TAG, "Are you sure the SurfaceHolder is not destroyed");
            // When the surface is gone, the listener gets onStop immediately on the calling thread
            // instead of a start.
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    /**
     * Stop animation play.
     *
     * Will stop directly but it not recycle the Bitmap in memory.
     */
    public void stop() {
        if (workHandler == null) {
            DebugLogger.warn(TAG, "work handler is null");
            return;
        }
        // Clears all queued worker tasks, including a posted resource switch. A drawFrame already
        // running sees playing as false and fires onStop.
        playing = false;
        switchPending = false;
        workHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Animation whether repeatable
     */
    public void setAnimRepeatable(boolean animRepeatable) {
        // Read at each loop end in drawFrame; false stops playback after the current loop
        // completes.
        repeatable = animRepeatable;
    }

    /**
     * Set resource ID
     */
    public void setBitmapResourceID(int resourceID) {
        if (workHandler == null) {
            DebugLogger.warn(TAG, "work handler is null");
            return;
        }
        // Posted to the worker so that replacing the frame list is ordered with the draw ticks.
        workHandler.post(() -> applyBitmapResource(resourceID));
    }

    /**
     * Set the interval between two frames in milliseconds
     */
    public void setGapTime(int gapTime) {
        // Not validated; the new value is used from the next reschedule on.
        this.gapTime = gapTime;
    }

    /**
     * Set OnGuideViewListener
     */
    public void setOnGuideViewListener(GuideListener listener) {
        // Callbacks run on the thread that triggers them, which is the worker for onStart,
        // onLoopEnd and onResourceChanged.
        this.listener = listener;
    }

    public interface GuideListener {
        /**
         * drawing starts
         */
        default void onStart() {
        }

        /**
         * one loop of frames has been drawn
         */
        default void onLoopEnd() {
        }

        /**
         * switch to a new video(video source) and playing
         */
        default void onResourceChanged() {
        }

        /**
         * drawing stops
         */
        default void onStop() {
        }
    }
}

/*
 * Renders an SprDocument through the shared renderer factory and drives frame timing for animated
 * subclasses. draw() shifts the canvas to the bounds and runs preDraw whenever mViewDirty is set.
 * It then draws either straight to the canvas or into a reusable offscreen bitmap that is copied
 * out with mPaint. start() sets the running flag, starts mAnimator if present, and posts mUpdater,
 * which reposts itself each frame while running. The inner listeners keep mIsRunning in step with
 * the animator and forward events to an SprAnimationListener. Tinting goes through Drawable's
 * hidden updateTintFilter by reflection, and an explicit color filter takes precedence over the
 * tint.
 */
package com.samsung.android.spr.drawable;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.engine.SprRendererFactory;

import java.lang.reflect.Method;

public abstract class SprAbsAnimationDrawable extends Drawable implements Animatable {

    public static final int REPEAT_MODE_RESTART = 1;
    public static final int REPEAT_MODE_REVERSE = 2;
    public static final int REPEAT_COUNT_INFINITE = -1;

    /**
     * Looked up once for all instances. It stays null when the lookup throws, and then every tint
     * update yields a null filter.
     */
    private static final Method mUpdateTintFilter;

    static {
        Method md = null;
        try {
            md = Drawable.class.getDeclaredMethod("updateTintFilter", PorterDuffColorFilter.class,
                    ColorStateList.class, PorterDuff.Mode.class);
        } catch (Exception e) {}
        mUpdateTintFilter = md;
    }

    /**
     * Shared device density scale, where 0 means it has not been read yet. getDeviceDensityScale
     * fills it on first use.
     */
    private static float mDeviceDensity = 0.0f;
    protected SprDocument mAnimationDocument = null;
    protected Animator mAnimator = null;
    protected boolean mNinePatch;
    protected boolean mIsRunning = false;
    protected boolean mIsReverse = false;
    protected long mStartTime;
    protected long mDuration = DEFAULT_DURATION;
    protected Handler mHandler = new Handler();
    protected int mRepeatCount = 0;
    protected int mRepeatMode = REPEAT_MODE_RESTART;
    protected Paint mPaint = new Paint();
    /**
     * Set when bounds or the cache region change. draw runs preDraw only while it is set and then
     * clears it.
     */
    protected boolean mViewDirty = true;

    private SprAnimationListener mListener;
    private Bitmap mCacheBitmap = null;
    private Canvas mCacheCanvas = null;
    private boolean mCacheEnabled = false;
    private int mCacheWidth = 0;
    private int mCacheHeight = 0;
    private int mCacheStartX = 0;
    private int mCacheStartY = 0;
    private ColorFilter mColorFilter;

    private ColorStateList mColorStateList;

    private PorterDuffColorFilter mTintFilter;
    private PorterDuff.Mode mTintMode;

    /**
     * While running, each run posts the next frame one FRAME_DURATION later. After mIsRunning
     * turns false, the chain stops at the next run, which still invalidates once.
     */
    protected Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            if (isRunning()) {
                scheduleSelf(mUpdater, SystemClock.uptimeMillis() + FRAME_DURATION);
            }
            invalidateSelf();
        }
    };

    /**
     * Integer division, so a frame is 16 ms rather than 16.67.
     */
    protected static final long FRAME_DURATION = 1000 / 60;
    protected static final long DEFAULT_DURATION = 1000;

    protected void drawRenderer(Canvas canvas, int width, int height) {
        SprRendererFactory.getInstance().draw(canvas, mAnimationDocument, mAnimationDocument.mDensity, width, height);
    }

    protected void predrawRenderer(Canvas canvas, int width, int height) {
        SprRendererFactory.getInstance().preDraw(mAnimationDocument, mPaint, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();

        // Empty bounds draw nothing. With the cache enabled, a region of zero width or height also
        // skips the frame.
        if (rect.width() <= 0 || rect.height() <= 0 || (mCacheEnabled && (mCacheWidth == 0 || mCacheHeight == 0))) {
            return;
        }
        // A color filter set through setColorFilter overrides the tint filter, which may itself be
        // null.
        if (mColorFilter == null) {
            mPaint.setColorFilter(mTintFilter);
        } else {
            mPaint.setColorFilter(mColorFilter);
        }

        canvas.save();
        // The renderer draws from the origin of the bounds, and the final restore undoes this
        // shift.
        canvas.translate(rect.left, rect.top);
        int w = rect.width();
        int h = rect.height();
        if (!mCacheEnabled) {
            if (mViewDirty) {
                predrawRenderer(canvas, rect.width(), rect.height());
                mViewDirty = false;
            }
            drawRenderer(canvas, w, h);
        } else {

            if (mViewDirty) {
                predrawRenderer(canvas, rect.width(), rect.height());

                int width = mCacheWidth;
                int height = mCacheHeight;

                // Negative region sizes get past the zero check above and are caught here.
                if (width <= 0 || height <= 0) {
                    canvas.restore();
                    mViewDirty = false;
                    return;
                }
                // The bitmap is reallocated only when the region size differs from the current
                // one, and the old bitmap is recycled first.
                if (mCacheBitmap == null || (width != mCacheBitmap.getWidth()) || (height != mCacheBitmap.getHeight())) {
                    if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
                        mCacheBitmap.recycle();
                    }
                    mCacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                mCacheCanvas = new Canvas(mCacheBitmap);
                // Shifting by the negative region start makes the document point at (startX,
                // startY) land on bitmap pixel (0, 0).
                mCacheCanvas.translate(-mCacheStartX, -mCacheStartY);
                mViewDirty = false;
            }
            // The bitmap is reused across frames, so it is cleared to transparent before each
            // redraw.
            mCacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            drawRenderer(mCacheCanvas, rect.width(), rect.height());
            // Moves the bitmap back to the region's place. For a region starting at (10, 20),
            // bitmap pixel (0, 0) appears at bounds.left + 10, bounds.top + 20.
            canvas.translate(mCacheStartX, mCacheStartY);
            if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
                canvas.drawBitmap(mCacheBitmap, 0, 0, mPaint);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mViewDirty = true;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Alpha is ignored, and mPaint's alpha is never changed here.
     */
    @Override
    public void setAlpha(int alpha) {}

    /**
     * The duration is kept for later animator creation and is also pushed to an existing animator.
     */
    public void setDuration(long duration) {
        mDuration = duration;
        if (mAnimator != null) {
            mAnimator.setDuration(duration);
        }
    }

    public void setInterpolator(final TimeInterpolator value) {
        if (mAnimator != null) {
            mAnimator.setInterpolator(value);
        }
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public void start() {
        // Calling start while already running is a no-op, so the animator is not restarted and the
        // updater is not posted twice.
        if (!isRunning()) {
            mIsRunning = true;
            if (mAnimator != null) {
                mAnimator.start();
            }
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            scheduleSelf(mUpdater, SystemClock.uptimeMillis() + FRAME_DURATION);
            invalidateSelf();
        }
    }

    /**
     * A hook for subclasses; the base class ignores every option.
     */
    public void setOption(int optionID, Object optionValue) {
        // default operation
    }

    @Override
    public void stop() {
        // Only the animator is ended here. The pending updater is not removed; it stops reposting
        // on its next run because the flag is now false.
        if (isRunning()) {
            mIsRunning = false;
            if (mAnimator != null) {
                mAnimator.end();
            }
        }
    }

    /**
     * pause and resume only delegate to the animator. mIsRunning is left unchanged, so mUpdater
     * keeps invalidating while paused.
     */
    public void pause() {
        if (mAnimator != null) {
            mAnimator.pause();
        }
    }

    public boolean isPaused() {
        boolean ret = false;

        if (mAnimator != null) {
            ret = mAnimator.isPaused();
        }
        return ret;
    }

    public void resume() {
        if (mAnimator != null) {
            mAnimator.resume();
        }
    }

    public void setRepeatMode(int repeatMode) {
        mRepeatMode = repeatMode;
    }

    public int getRepeatMode() {
        return mRepeatMode;
    }

    public void setRepeatCount(int repeatCount) {
        // Every negative value maps to REPEAT_COUNT_INFINITE, and 0 means a single play.
        mRepeatCount = repeatCount < 0 ? REPEAT_COUNT_INFINITE : repeatCount;
    }

    public int getRepeatCount() {
        return mRepeatCount;
    }
    
    @Override
    public int getIntrinsicHeight() {
        // Each edge is scaled by device scale over document density and rounded before
        // subtracting. For top 0, bottom 24, device scale 2.0 and document density 1.0, the result
        // is 48. This needs a non-null mAnimationDocument.
        return Math.round(mAnimationDocument.mBottom * getDeviceDensityScale() / mAnimationDocument.mDensity)
                - Math.round(mAnimationDocument.mTop * getDeviceDensityScale() / mAnimationDocument.mDensity);
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(mAnimationDocument.mRight * getDeviceDensityScale() / mAnimationDocument.mDensity)
                - Math.round(mAnimationDocument.mLeft * getDeviceDensityScale() / mAnimationDocument.mDensity);
    }

    public void setListener(SprAnimationListener listener) {
        mListener = listener;
    }

    /**
     * A no-op in the base class; subclasses supply reversal.
     */
    public void reverse() {}

    /**
     * Start and repeat set the running flag, cancel and end clear it, and each event is then
     * forwarded to the listener if one is set.
     */
    protected class OnAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationCancel(Animator animation) {
            mIsRunning = false;
            if (mListener != null) {
                mListener.onAnimationCancel(animation);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mIsRunning = false;
            if (mListener != null) {
                mListener.onAnimationEnd(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            mIsRunning = true;
            if (mListener != null) {
                mListener.onAnimationRepeat(animation);
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            mIsRunning = true;
            if (mListener != null) {
                mListener.onAnimationStart(animation);
            }
        }

    }

    /**
     * Forwards pause and resume events only; the running flag is not touched.
     */
    protected class OnAnimatorPauseListener implements Animator.AnimatorPauseListener {
        @Override
        public void onAnimationPause(Animator animation) {
            if (mListener != null) {
                mListener.onAnimationPause(animation);
            }
        }

        @Override
        public void onAnimationResume(Animator animation) {
            if (mListener != null) {
                mListener.onAnimationResume(animation);
            }
        }
    }

    // Listener for the anim drawable's animation events.
    public interface SprAnimationListener {
        public void onAnimationCancel(Animator animation);

        public void onAnimationEnd(Animator animation);

        public void onAnimationPause(Animator animation);

        public void onAnimationRepeat(Animator animation);

        public void onAnimationResume(Animator animation);

        public void onAnimationStart(Animator animation);
    }

    /**
     * Returns the raw document-space edges without density scaling, or null when no document is
     * loaded.
     */
    public RectF getIntrinsicRect() {
        return mAnimationDocument == null ? null : new RectF(mAnimationDocument.mLeft, mAnimationDocument.mTop,
                mAnimationDocument.mRight, mAnimationDocument.mBottom);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mColorFilter = cf;
        invalidateSelf();
    }

    @Override
    public ColorFilter getColorFilter() {
        return mColorFilter;
    }

    @Override
    public void setTintList(ColorStateList tint) {
        mColorStateList = tint;
        // Rebuilds the tint filter from the current list and mode, either of which may still be
        // null.
        mTintFilter = updateTintFilterInternal(mTintFilter, mColorStateList, mTintMode);
        invalidateSelf();
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        mTintMode = tintMode;
        mTintFilter = updateTintFilterInternal(mTintFilter, mColorStateList, mTintMode);
        invalidateSelf();
    }

    private PorterDuffColorFilter updateTintFilterInternal(PorterDuffColorFilter tintFilter, final ColorStateList tint,
            final PorterDuff.Mode tintMode) {
        PorterDuffColorFilter ret = null;
        if (mUpdateTintFilter != null) {
            // Access is opened only around the call. Any failure during invoke leaves the result
            // null, which clears the tint filter.
            mUpdateTintFilter.setAccessible(true);
            try {
                ret = (PorterDuffColorFilter) mUpdateTintFilter.invoke(this, tintFilter, tint, tintMode);
            } catch (Exception e) {}
            mUpdateTintFilter.setAccessible(false);
        }
        return ret;
    }

    /**
     * drawingRegion gives the cache size and its offset within the bounds and must not be null.
     * Setting the dirty flag makes the next draw prepare a matching bitmap.
     */
    public void setCacheEnabled(boolean enable, Rect drawingRegion) {
        mCacheEnabled = enable;
        mCacheWidth = drawingRegion.right - drawingRegion.left;
        mCacheHeight = drawingRegion.bottom - drawingRegion.top;
        mCacheStartX = drawingRegion.left;
        mCacheStartY = drawingRegion.top;
        mViewDirty = true;
    }

    public boolean isCacheEnabled() {
        return mCacheEnabled;
    }

    /**
     * The dirty flag is raised only when a live bitmap existed, so the next cached draw recreates
     * it.
     */
    public void destroyDrawingCache() {
        if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
            mViewDirty = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {

        // Stops the animation, removes any pending updater post, and frees the cache bitmap before
        // the object is collected.
        stop();
        unscheduleSelf(mUpdater);
        destroyDrawingCache();

        super.finalize();
    }

    /**
     * Reads the system density property through reflection once. An emulator value takes
     * precedence over the device value, with 160 as the default. The value is divided by the 160
     * baseline, so 480 gives 3.0. Any failure leaves the scale at 1.0.
     */
    private static float getDeviceDensityScale() {
        if (mDeviceDensity == 0.0f) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method md = c.getMethod("getInt", String.class, int.class);
                int deviceDensity = (Integer) md.invoke(c, "ro.sf.lcd_density", 160);
                int emulatorDensity = (Integer) md.invoke(c, "qemu.sf.lcd_density", deviceDensity);

                mDeviceDensity = emulatorDensity / 160.0f;
            } catch (Exception e) {
                e.printStackTrace();
                mDeviceDensity = 1.0f;
            }
        }
        return mDeviceDensity;
    }
}

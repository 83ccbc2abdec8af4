package com.samsung.android.spr.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;

import com.samsung.android.spr.animation.animator.SprMorphingAnimator;
import com.samsung.android.spr.animation.converter.SprDocumentConverter;
import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.engine.SprRendererFactory;

import java.util.ArrayList;

/**
 * SprMorphingAnimationDrawable is a '.svg' based SVG resource.
 * It has the documents of two SprDrawables and the animation type.
 * The type is a shape morphing type such as an intermediate shape, a flip or a rotation.
 * Set the information in your source and you can play it like an imageView.
 */
public class SprMorphingAnimationDrawable extends SprAbsAnimationDrawable {

    /**
     * Type 0 - Does nothing
     */
    public static final int TYPE_NONE = 0;

    /**
     * Type 1 - The path morphing is started by intermediate sdd data grouped by each path.
     */
    public static final int TYPE_INTERMEDIATE_DOT = 1;

    /**
     * Type 2 - The path morphing is started by intermediate sdd data grouped by stroke.
     */
    public static final int TYPE_INTERMEDIATE_MULTIDOT = 1 << 1;

    /**
     * Type 3 - The path morphing is started by the circumscribed circle of start svg.
     */
    public static final int TYPE_INTERMEDIATE_CIRCLE = 3;

    /**
     * Type 4 - The path morphing is started by the 5 line defined by top and bottom of start path and middle point
     * between destination path
     */
    public static final int TYPE_INTERMEDIATE_HORIZONTAL_LINE = 4;

    /**
     * Type 5 - The path morphing is started by the 5 line defined by right and left of start path and middle point
     * between destination path
     */
    public static final int TYPE_INTERMEDIATE_VERTICAL_LINE = 5;

    /**
     * Type 6 - The path morphing is started by the 5 line defined by right and left of start path and middle point
     * between destination path
     */
    public static final int TYPE_INTERMEDIATE_HALF_MID = 6;

    /**
     * Type 8 - Flip vertically clock wise.
     */
    public static final int TYPE_FLIP_VERTICAL_CW = 1 << 8;

    /**
     * Type 9 - Flip vertically counter clock wise.
     */
    public static final int TYPE_FLIP_VERTICAL_CCW = 1 << 9;

    /**
     * Type 10 - Flip horizontally clock wise.
     */
    public static final int TYPE_FLIP_HORIZONTAL_CW = 1 << 8 | 1 << 9;

    /**
     * Type 11 - Flip horizontally counter clock wise.
     */
    public static final int TYPE_FLIP_HORIZONTAL_CCW = 1 << 10;

    /**
     * Type 12 - Rotation clock wise 90 degree.
     */
    public static final int TYPE_ROTATE_CW_90 = 1 << 8 | 1 << 10;

    /**
     * Type 13 - Rotation clock wise 180 degree.
     */
    public static final int TYPE_ROTATE_CW_180 = 1 << 9 | 1 << 10;

    /**
     * Type 14 - Rotation clock wise 270(-90) degree.
     */
    public static final int TYPE_ROTATE_CCW_90 = 1 << 8 | 1 << 9 | 1 << 10;

    /**
     * Type 15 - Rotation counter clock wise 180 degree.
     */
    public static final int TYPE_ROTATE_CCW_180 = 1 << 11;

    /** Option - Does nothing */
    public static final byte OPTION_NONE = 0;
    /** Option - Use sequential mode for morphing. */
    public static final byte OPTION_SEQUENTIAL_MODE = 1;
    /** Option - If the SVG data has the gradient data, it's used in the process of morphing. */
    public static final byte OPTION_EX_GRADIENT_ANIMATION = 1 << 1;
    /** Option - Optimize the document conversion. */
    public static final byte OPTION_OPTIMIZE = 1 << 2;

    private final int mAnimationType;
    private boolean bSequential = false;
    private boolean bExGradient = false;

    private final ArrayList<SprDocument> mDocumentList;
    private boolean mfirst = true;
    private final SprDocumentConverter mSVGDocumentConverter;
    private SprDocument mDrawingDocument;
    private boolean isFirstDraw = true;

    /**
     * Builds the morph from both drawables' documents. The converter produces the key-frame list
     * and the shared animation document that the animator mutates and draw renders.
     */
    public SprMorphingAnimationDrawable(SprDrawable srcDrawable, SprDrawable dstDrawable, int animationType, byte option) {
        mAnimationType = animationType;
        // Option bits are decoded independently. For example, option 5 (SEQUENTIAL_MODE |
        // OPTIMIZE) enables sequential and optimized conversion, with ex-gradient off.
        mSVGDocumentConverter = new SprDocumentConverter(srcDrawable.getDocument(), dstDrawable.getDocument(),
                animationType, (option & OPTION_OPTIMIZE) > 0, (option & OPTION_EX_GRADIENT_ANIMATION) > 0);

        // draw reads the first and last entries of this list, so it must not be empty.
        mDocumentList = mSVGDocumentConverter.getDocumentList();
        mAnimationDocument = mSVGDocumentConverter.getAnimationDocument();
        mAnimator = new SprMorphingAnimator(mAnimationDocument, mDocumentList, mDuration);
        mAnimator.addListener(new OnAnimatorListener());
        mAnimator.addPauseListener(new OnAnimatorPauseListener());

        ((SprMorphingAnimator) mAnimator).setFrameFraction(mSVGDocumentConverter.getDocumentRate());
        mNinePatch = mAnimationDocument.isNinePatch();
        // Flip and rotate types all have bit 8 or higher set (256 and up), while the intermediate
        // types are 0 to 6. Only the former get a custom evaluator.
        if (animationType >= TYPE_FLIP_VERTICAL_CW)
            ((SprMorphingAnimator) mAnimator).setEvaluator(animationType);

        ((SprMorphingAnimator) mAnimator).setSequentialMode((option & OPTION_SEQUENTIAL_MODE) > 0);
        ((SprMorphingAnimator) mAnimator).setExGradient((option & OPTION_EX_GRADIENT_ANIMATION) > 0);
    }

    /**
     * Constructor
     * <p/>
     *
     * @param res - resource info used for decoding SVG image.
     * @param srcResID - First svg drawable which will be animated.
     * @param dstResID - Second svg drawable which will be animated.
     * @param animationType - The type of shape morphing.
     * @param option - You can specify some options for making animation
     */
    public SprMorphingAnimationDrawable(Resources res, int srcResID, int dstResID, int animationType, byte option) {
        this(SprDrawable.createFromResourceStreamForAnimation(res, srcResID),
                SprDrawable.createFromResourceStreamForAnimation(res, dstResID), animationType, option);
    }

    /**
     * Constructor
     * <p/>
     *
     * @param res - resource info used for decoding SVG image.
     * @param srcResID - First svg drawable which will be animated.
     * @param dstResID - Second svg drawable which will be animated.
     * @param animationType - The type of shape morphing.
     */
    public SprMorphingAnimationDrawable(Resources res, int srcResID, int dstResID, int animationType) {
        this(SprDrawable.createFromResourceStreamForAnimation(res, srcResID),
                SprDrawable.createFromResourceStreamForAnimation(res, dstResID), animationType, OPTION_NONE);
    }

    /**
     * Constructor
     * <p/>
     *
     * @param srcDrawable - SVG drawable which will be animated.
     * @param dstDrawable - SVG drawable which will be animated.
     * @param animationType - The type of shape morphing.
     */
    public SprMorphingAnimationDrawable(SprDrawable srcDrawable, SprDrawable dstDrawable, int animationType) {
        this(srcDrawable, dstDrawable, animationType, OPTION_NONE);
    }

    /**
     * Draws the current drawing document.
     *
     * @param canvas - The Canvas object that you can draw on.
     * @param width - draw width.
     * @param height - draw height.
     */
    @Override
    protected void drawRenderer(Canvas canvas, int width, int height) {
        SprRendererFactory.getInstance().draw(canvas, mDrawingDocument, mDrawingDocument.mDensity, width, height);
    }

    /**
     * Prepares the current drawing document for the given size.
     *
     * @param canvas - The Canvas object that you can draw on.
     * @param width - draw width.
     * @param height - draw height.
     */
    @Override
    protected void predrawRenderer(Canvas canvas, int width, int height) {
        SprRendererFactory.getInstance().preDraw(mDrawingDocument, mPaint, width, height);
    }

    /**
     * Picks the document to draw and calls super.draw(canvas).
     *
     * @param canvas - The Canvas object that you can draw on.
     */
    @Override
    public void draw(Canvas canvas) {
        // When idle, one end state is shown: the source document before the first run, the
        // destination after it. mViewDirty is forced each idle draw because the document can
        // switch between calls.
        if (!isRunning()) {
            if (mfirst) {
                mDrawingDocument = mDocumentList.get(0);
            } else {
                mDrawingDocument = mDocumentList.get(mDocumentList.size() - 1);
            }
            mViewDirty = true;
            isFirstDraw = true;
        } else {
            // While running, the shared animation document is drawn, as updated by the animator.
            mDrawingDocument = mAnimationDocument;
            // Runs on the first running draw of each run. Clearing mfirst makes the idle frame show
            // the destination once the animation stops, and the dirty flag re-runs preDraw for the
            // new document.
            if (isFirstDraw) {
                mfirst = false;
                mViewDirty = true;
                isFirstDraw = false;
            }
        }
        super.draw(canvas);
    }
    /**
     * This defines what this animation should do when it reaches the end.
     * Defaults to {@link #REPEAT_MODE_RESTART}.
     *
     * @param repeatMode {@link #REPEAT_MODE_RESTART} or
     *            {@link #REPEAT_MODE_REVERSE}
     */
    @Override
    public void setRepeatMode(int repeatMode) {
        // The raw value goes to the animator, while the base class keeps its own copy for
        // getRepeatMode.
        if (mAnimator != null) {
            ((SprMorphingAnimator) mAnimator).setRepeatMode(repeatMode);
        }

        super.setRepeatMode(repeatMode);
    }

    /**
     * Defines how many times the animation should repeat. The default value
     * is 0.
     *
     * @param repeatCount Number of times the animation should be repeated.
     *            A negative value is stored as {@link #REPEAT_COUNT_INFINITE}.
     */
    @Override
    public void setRepeatCount(int repeatCount) {
        // The base class normalizes negatives to REPEAT_COUNT_INFINITE, and the animator receives
        // that count.
        super.setRepeatCount(repeatCount);

        if (mAnimator != null) {
            ((SprMorphingAnimator) mAnimator).setRepeatCount(mRepeatCount);
        }
    }

    /**
     * Reverses the animation and switches the document shown while not running.
     */
    @Override
    public void reverse() {
        if (mAnimator != null) {
            ((SprMorphingAnimator) mAnimator).reverse();
        }

        // Toggling mfirst swaps which end document the idle draw shows. No invalidate is issued
        // here, so the change appears on the next draw.
        mIsReverse = !mIsReverse;
        mfirst = !mfirst;
    }
}

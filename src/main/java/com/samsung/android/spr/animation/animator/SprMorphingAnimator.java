/*
 * Morphs a working SprDocument through a list of documents by building one AnimatorSet of
 * ValueAnimators whose evaluators write interpolated values into the working document's objects.
 * The set is built on the first start() call. If a rotation evaluator is chosen, rotated clones of
 * the documents are made first. Then the working document's object tree is walked together with
 * the matching object of every document: each path gets colour and stroke-width animators and a
 * point animator, and each group recurses into its children by index. Settings read during the
 * build, such as the evaluator, repeat values, interpolator, start delay and sequential mode, must
 * be set before the first start().
 */
package com.samsung.android.spr.animation.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.samsung.android.spr.animation.translator.SprMatrixTransformer;
import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeBase;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeWidth;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;

import java.util.ArrayList;

/**
 * A single Animator facade over a lazily built AnimatorSet; control calls before the first start()
 * are ignored except where they only store a value.
 */
public class SprMorphingAnimator extends Animator {

    public static final int INFINITE = -1;
    public static final int RESTART = 1;
    public static final int REVERSE = 2;

    public static final int EVALUATOR_NONE = 0;
    public static final int EVALUATOR_FLIP_VERTICAL_CW = 0x100;
    public static final int EVALUATOR_FLIP_VERTICAL_CCW = 0x200;
    public static final int EVALUATOR_FLIP_HORIZONTAL_CW = 0x300;
    public static final int EVALUATOR_FLIP_HORIZONTAL_CCW = 0x400;
    public static final int EVALUATOR_ROTATE_CW_90 = 0x500;
    public static final int EVALUATOR_ROTATE_CW_180 = 0x600;
    public static final int EVALUATOR_ROTATE_CCW_90 = 0x700;
    public static final int EVALUATOR_ROTATE_CCW_180 = 0x800;

    public static final int PATHEFFECT_NONE = 0;
    public static final int PATHEFFECT_LINEAR = 1;
    public static final int PATHEFFECT_BOUNCE = 2;
    public static final int PATHEFFECT_ACCELERATE = 3;
    public static final int PATHEFFECT_DECELERATE = 4;
    public static final int PATHEFFECT_ACCELERATEDECELERATE = 5;
    public static final int PATHEFFECT_ANTICIPATE = 6;
    public static final int PATHEFFECT_OVERSHOOT = 7;
    public static final int PATHEFFECT_ANTICIPATEOVERSHOOT = 8;
    public static final int PATHEFFECT_BEND = 10;
    public static final int PATHEFFECT_WIGGLE = 11;
    public static final int PATHEFFECT_BOOM = 12;

    public static final int OBJECTEFFECT_NONE = 0;
    public static final int OBJECTEFFECT_SEQUENCE = 1;

    /**
     * Sequential mode spreads path start times over half the duration: with a 1000 ms duration and
     * a group of 4 objects, the gap is 125 ms and the paths start at 0, 125, 250 and 375 ms after
     * the start delay.
     */
    private static final float OBJECT_START_MAX_GAP = 0.5f;

    /**
     * Receives every interpolated value; its bounds also give the flip box and, as half its width
     * and half its height, the rotation centre.
     */
    private final SprDocument mWorkDoc;
    /**
     * All documents must have the same object tree and matching attribute lists as the working
     * document, since objects and attributes are paired by index.
     */
    private ArrayList<SprDocument> mDocs;
    private long mDuration;
    private long mStartDelay;
    private TimeInterpolator mInterpolator;

    private int mEvaluator = EVALUATOR_NONE;
    private boolean mSequential = false;
    private boolean mExGradient = false;
    /**
     * Created by the first addAnimator call; mBuilder comes from play() on that first animator, so
     * every later animator runs together with it.
     */
    private AnimatorSet mAnimatorSet;
    private AnimatorSet.Builder mBuilder;
    private AnimatorListener mAnimatorListener;
    private int mRepeatMode = RESTART;
    private int mRepeatCount = 0;
    /**
     * One fraction per document, used as keyframe times and as rotation fractions; it needs at
     * least as many entries as there are documents.
     */
    private float[] mFrameFraction;

    private long mObjectGap;
    private int mObjectSequence;

    /**
     * The delegated constructor stores a null list, which is then replaced by a two-entry list of
     * the start and end documents.
     */
    public SprMorphingAnimator(SprDocument workDoc, SprDocument startDoc, SprDocument endDoc, long duration) {
        this(workDoc, null, duration);
        mDocs = new ArrayList<SprDocument>();
        mDocs.add(startDoc);
        mDocs.add(endDoc);
    }

    public SprMorphingAnimator(SprDocument workDoc, ArrayList<SprDocument> docs, long duration) {
        mWorkDoc = workDoc;
        mDuration = duration;
        setEvaluator(EVALUATOR_NONE);

        mInterpolator = new AccelerateDecelerateInterpolator();
        setDocuments(docs);
    }

    public void setDocuments(ArrayList<SprDocument> docs) {
        mDocs = docs;
    }

    public void setFrameFraction(float... values) {
        mFrameFraction = values;
    }

    /**
     * Entry i of objects is the object at the same place in document i. Types other than path and
     * group add no animators.
     */
    private void createObjectAnimator(SprObjectBase workObj, ArrayList<SprObjectBase> objects) {
        switch (workObj.mType) {
        case SprObjectBase.TYPE_PATH: {
            // Attribute animators are added before the unchanged-path check below, so colours and
            // widths still animate when the points do not.
            createAttributeAnimator(workObj, objects);

            SprObjectShapePath workPath = (SprObjectShapePath) workObj;
            ValueAnimator pointAni = new ValueAnimator();
            // The evaluator is set after the values, so this call only decides whether endpoints,
            // keyframes or all objects are used.
            setObjectValues(pointAni, objects.toArray());
            if (mEvaluator == EVALUATOR_FLIP_VERTICAL_CW) {
                pointAni.setEvaluator(new SprAnimationPathFlipEvaluator(workPath, mWorkDoc.mLeft, mWorkDoc.mTop, mWorkDoc.mRight, mWorkDoc.mBottom,
                        SprAnimationPathFlipEvaluator.VERTICAL_CW));
            } else if (mEvaluator == EVALUATOR_FLIP_VERTICAL_CCW) {
                pointAni.setEvaluator(new SprAnimationPathFlipEvaluator(workPath, mWorkDoc.mLeft, mWorkDoc.mTop, mWorkDoc.mRight, mWorkDoc.mBottom,
                        SprAnimationPathFlipEvaluator.VERTICAL_CCW));
            } else if (mEvaluator == EVALUATOR_FLIP_HORIZONTAL_CW) {
                pointAni.setEvaluator(new SprAnimationPathFlipEvaluator(workPath, mWorkDoc.mLeft, mWorkDoc.mTop, mWorkDoc.mRight, mWorkDoc.mBottom,
                        SprAnimationPathFlipEvaluator.HORIZONTAL_CW));
            } else if (mEvaluator == EVALUATOR_FLIP_HORIZONTAL_CCW) {
                pointAni.setEvaluator(new SprAnimationPathFlipEvaluator(workPath, mWorkDoc.mLeft, mWorkDoc.mTop, mWorkDoc.mRight, mWorkDoc.mBottom,
                        SprAnimationPathFlipEvaluator.HORIZONTAL_CCW));
            } else if (mEvaluator == EVALUATOR_ROTATE_CW_90) {
                // The rotate evaluators get the same centre that rotateObjects uses to turn the
                // documents.
                pointAni.setEvaluator(new SprAnimationPathRotateEvaluator(workPath, (mWorkDoc.mRight - mWorkDoc.mLeft) / 2.0f, (mWorkDoc.mBottom - mWorkDoc.mTop) / 2.0f,
                        SprAnimationPathRotateEvaluator.CW_90));
            } else if (mEvaluator == EVALUATOR_ROTATE_CW_180) {
                pointAni.setEvaluator(new SprAnimationPathRotateEvaluator(workPath, (mWorkDoc.mRight - mWorkDoc.mLeft) / 2.0f, (mWorkDoc.mBottom - mWorkDoc.mTop) / 2.0f,
                        SprAnimationPathRotateEvaluator.CW_180));
            } else if (mEvaluator == EVALUATOR_ROTATE_CCW_90) {
                pointAni.setEvaluator(new SprAnimationPathRotateEvaluator(workPath, (mWorkDoc.mRight - mWorkDoc.mLeft) / 2.0f, (mWorkDoc.mBottom - mWorkDoc.mTop) / 2.0f,
                        SprAnimationPathRotateEvaluator.CCW_90));
            } else if (mEvaluator == EVALUATOR_ROTATE_CCW_180) {
                pointAni.setEvaluator(new SprAnimationPathRotateEvaluator(workPath, (mWorkDoc.mRight - mWorkDoc.mLeft) / 2.0f, (mWorkDoc.mBottom - mWorkDoc.mTop) / 2.0f,
                        SprAnimationPathRotateEvaluator.CCW_180));
            } else {
                pointAni.setEvaluator(new SprAnimationPathEvaluator(workPath));
                // a path that is the same in every document needs no point animation
                int same = 1;
                while (same < objects.size()
                        && isSameObjectPath((SprObjectShapePath) objects.get(0), (SprObjectShapePath) objects.get(same))) {
                    same++;
                }
                if (same == objects.size()) {
                    break;
                }
            }

            long startDelay = mStartDelay;
            if (mSequential) {
                // mObjectSequence counts paths across the whole tree, while mObjectGap is the
                // value set by the most recently entered group.
                startDelay += mObjectGap * mObjectSequence;
                mObjectSequence++;
            }

            pointAni.setDuration(mDuration);
            pointAni.setInterpolator(mInterpolator);
            pointAni.setStartDelay(startDelay);

            addAnimator(pointAni);
        } break;
        case SprObjectBase.TYPE_GROUP: {
            SprObjectShapeGroup groupObject = (SprObjectShapeGroup)workObj;
            // The gap is computed in floating point and then cut to whole milliseconds.
            mObjectGap = (long)(mDuration * OBJECT_START_MAX_GAP / groupObject.getObjectCount());

            int objectCount = groupObject.getObjectCount();
            SprObjectBase workObject;
            ArrayList<SprObjectBase> subObjects;
            for (int k = 0; k < objectCount; k++) {
                subObjects = new ArrayList<SprObjectBase>();
                for (SprObjectBase object : objects) {
                    // Each document's object is cast to a group and its child k taken, relying on
                    // the matching tree structure.
                    subObjects.add(((SprObjectShapeGroup) object).getObject(k));
                }
                workObject = groupObject.getObject(k);
                createObjectAnimator(workObject, subObjects);
            }
        } break;
    }
    }

    /**
     * Compares entries one by one with exact float equality, walking only path1's entries; path2
     * must have at least as many.
     */
    private boolean isSameObjectPath(SprObjectShapePath path1, SprObjectShapePath path2) {
        int size = path1.mPathInfoList.size();
        SprObjectShapePath.PathInfo pathInfo1;
        SprObjectShapePath.PathInfo pathInfo2;
        for (int i = 0; i < size; i++) {
            pathInfo1 = path1.mPathInfoList.get(i);
            pathInfo2 = path2.mPathInfoList.get(i);
            if (pathInfo1.type != pathInfo2.type || pathInfo1.x != pathInfo2.x || pathInfo1.x1 != pathInfo2.x1
                    || pathInfo1.x2 != pathInfo2.x2 || pathInfo1.y != pathInfo2.y || pathInfo1.y1 != pathInfo2.y1
                    || pathInfo1.y2 != pathInfo2.y2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Attributes are paired by index j, and only the first and last documents are read, so middle
     * documents and frame fractions do not shape colours or widths. These animators use only
     * mStartDelay, without the sequential offset.
     */
    private void createAttributeAnimator(SprObjectBase workObj, ArrayList<SprObjectBase> objects) {
        ArrayList<SprAttributeBase> workAttributeList = workObj.mAttributeList;
        int size = workAttributeList.size();

        SprAttributeBase workAttribute;
        SprAttributeColor workColor;
        SprAttributeColor startColor;
        SprAttributeColor endColor;
        SprAttributeStrokeWidth workWidth;
        SprAttributeStrokeWidth startWidth;
        SprAttributeStrokeWidth endWidth;
        ValueAnimator ani;
        for (int j = 0; j < size; j++) {
            workAttribute = workAttributeList.get(j);
            switch (workAttribute.mType) {
                case SprAttributeBase.TYPE_FILL:
                case SprAttributeBase.TYPE_STROKE:
                    workColor = (SprAttributeColor) workAttribute;
                    startColor = (SprAttributeColor) objects.get(0).mAttributeList.get(j);
                    endColor = (SprAttributeColor) objects.get(objects.size() - 1).mAttributeList.get(j);

                    // Only a plain colour with equal start and end colours is skipped. Every
                    // other colour is animated even if it does not change.
                    if (!(workColor.colorType == SprAttributeColor.COLOR_TYPE_PLAIN
                            && startColor.color == endColor.color)) {
                        ani = new ValueAnimator();
                        ani.setObjectValues(startColor, endColor);
                        // mExGradient chooses between two colour evaluators for the same start and
                        // end values.
                        if (mExGradient) {
                            ani.setEvaluator(new SprAnimationExColorEvaluator(workColor, workObj));
                        } else {
                            ani.setEvaluator(new SprAnimationColorEvaluator(workColor, workObj));
                        }
                        ani.setDuration(mDuration);
                        ani.setInterpolator(mInterpolator);
                        ani.setStartDelay(mStartDelay);
                        addAnimator(ani);
                    }
                    break;
                case SprAttributeBase.TYPE_STROKE_WIDTH:
                    workWidth = (SprAttributeStrokeWidth) workAttribute;
                    startWidth = (SprAttributeStrokeWidth) objects.get(0).mAttributeList.get(j);
                    endWidth = (SprAttributeStrokeWidth) objects.get(objects.size() - 1).mAttributeList.get(j);
                    // Widths are compared exactly; any difference, however small, adds an
                    // animator.
                    if (startWidth.strokeWidth != endWidth.strokeWidth) {
                        ani = new ValueAnimator();
                        ani.setObjectValues(startWidth, endWidth);
                        ani.setEvaluator(new SprAnimationStrokeWidthEvaluator(workWidth));
                        ani.setDuration(mDuration);
                        ani.setInterpolator(mInterpolator);
                        ani.setStartDelay(mStartDelay);
                        addAnimator(ani);
                    }
                    break;
            }
        }
    }

    /**
     * Repeat count and mode are copied into each animator when it is added, so changing them after
     * the set is built has no effect on it.
     */
    private void addAnimator(ValueAnimator ani) {
        ani.setRepeatCount(mRepeatCount);
        ani.setRepeatMode(mRepeatMode);
        if (mAnimatorSet == null) {
            mAnimatorSet = new AnimatorSet();
            // Only the listener held when the set is created is attached here; earlier ones
            // replaced by addListener are not.
            if (mAnimatorListener != null) {
                mAnimatorSet.addListener(mAnimatorListener);
            }
            mBuilder = mAnimatorSet.play(ani);
        } else {
            mBuilder.with(ani);
        }
    }

    /**
     * Any evaluator from the flip and rotate range animates only between the first and last
     * objects. Otherwise frame fractions, when set, turn the objects into keyframes, and without
     * them ValueAnimator spreads all objects evenly over time.
     */
    private void setObjectValues(ValueAnimator ani, Object... objects) {
        if (mEvaluator >= EVALUATOR_FLIP_VERTICAL_CW) {
            ani.setObjectValues(objects[0], objects[objects.length - 1]);
        } else {
            if (mFrameFraction != null) {
                ArrayList<Keyframe> keyframes = new ArrayList<Keyframe>();
                for (int i = 0; i < objects.length; i++) {
                    keyframes.add(Keyframe.ofObject(mFrameFraction[i], objects[i]));
                }
                // The property name is empty because a ValueAnimator without a target only needs
                // the values.
                ani.setValues(PropertyValuesHolder.ofKeyframe("", keyframes.toArray(new Keyframe[0])));
            } else {
                ani.setObjectValues(objects);
            }
        }
    }

    /**
     * Maps CW_90 to -90, CW_180 to -180, CCW_90 to 90 and CCW_180 to 180 degrees, then rotates
     * each clone by that angle times its time fraction.
     */
    private ArrayList<SprDocument> rotateObjects() {
        ArrayList<SprDocument> newDocs = new ArrayList<SprDocument>();
        float degree = -180;
        if (mEvaluator == EVALUATOR_ROTATE_CW_90) {
            degree = (float) (degree * 0.5);
        } else if (mEvaluator == EVALUATOR_ROTATE_CW_180) {
            // keeps the full -180 degrees
        } else if (mEvaluator == EVALUATOR_ROTATE_CCW_90) {
            degree = (float) (degree * -0.5);
        } else if (mEvaluator == EVALUATOR_ROTATE_CCW_180) {
            degree *= -1;
        }

        int size = mDocs.size();
        for (int i = 0; i < size; i++) {
            try {
                // Cloning leaves the caller's documents untouched; a clone that fails is skipped
                // after its trace is printed, which shortens the list.
                SprDocument doc = mDocs.get(i).clone();
                float t;
                if (mFrameFraction != null) {
                    t = mFrameFraction[i];
                } else {
                    // With 3 documents and CW_90, t is 0, 0.5 and 1, giving rotations of 0, -45
                    // and -90 degrees.
                    t = (float) i / (size - 1);
                }
                SprMatrixTransformer matrix = new SprMatrixTransformer();
                matrix.postRotate(degree * t, (mWorkDoc.mRight - mWorkDoc.mLeft) / 2.0f, (mWorkDoc.mBottom - mWorkDoc.mTop) / 2.0f);
                matrix.mapDocument(doc);
                newDocs.add(doc);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return newDocs;
    }

    @Override
    public long getStartDelay() {
        return mStartDelay;
    }

    @Override
    public void setStartDelay(long startDelay) {
        mStartDelay = startDelay;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public SprMorphingAnimator setDuration(long duration) {
        mDuration = duration;
        if (mAnimatorSet != null) {
            mAnimatorSet.setDuration(duration);
        }
        return this;
    }

    @Override
    public TimeInterpolator getInterpolator() {
        return mInterpolator;
    }

    @Override
    public void setInterpolator(TimeInterpolator value) {
        // Only animators built after this call use the new interpolator.
        mInterpolator = value;
    }

    @Override
    public boolean isRunning() {
        return mAnimatorSet != null ? mAnimatorSet.isRunning() : false;
    }

    @Override
    public void start() {
        // The set is built only once; later calls replay it, so changes to documents or settings
        // after that are not picked up.
        if (mAnimatorSet == null) {
            ArrayList<SprDocument> newDocs;
            // Only the four rotate evaluators, 0x500 to 0x800, pre-rotate the documents; flips use
            // the documents as they are.
            if (mEvaluator >= EVALUATOR_ROTATE_CW_90) {
                newDocs = rotateObjects();
            } else {
                newDocs = mDocs;
            }
            ArrayList<SprObjectBase> objects = new ArrayList<SprObjectBase>();
            for (SprDocument doc : newDocs) {
                objects.add(doc.getObject());
            }

            // Reset so the first path in sequential mode starts with no extra delay.
            mObjectSequence = 0;
            createObjectAnimator(mWorkDoc.getObject(), objects);
        }

        // The set can still be null when nothing needed animating, for example when every path and
        // attribute is unchanged; start() then does nothing.
        if (mAnimatorSet != null) {
            mAnimatorSet.start();
        }
    }

    @Override
    public void end() {
        if (mAnimatorSet != null) {
            mAnimatorSet.end();
        }
    }

    @Override
    public void pause() {
        if (mAnimatorSet != null) {
            mAnimatorSet.pause();
        }
        // Animator.pause tells this animator's own pause listeners.
        super.pause();
    }

    @Override
    public boolean isPaused() {
        // Without a built set this reports not paused, even after pause() has informed this
        // animator's own listeners.
        boolean ret = false;
        if (mAnimatorSet != null) {
            ret = mAnimatorSet.isPaused();
        }
        return ret;
    }

    @Override
    public void resume() {
        if (mAnimatorSet != null) {
            mAnimatorSet.resume();
        }
        // Animator.resume tells this animator's own resume listeners, mirroring pause().
        super.resume();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Takes one of the EVALUATOR constants; it is read only while animators are built.
     */
    public void setEvaluator(int evaluator) {
        mEvaluator = evaluator;
    }

    /**
     * Sequential mode only staggers point animators; colour and width animators keep the plain
     * start delay.
     */
    public void setSequentialMode(boolean isSequential) {
        mSequential = isSequential;
    }

    public void setExGradient(boolean isExGradient) {
        mExGradient = isExGradient;
    }

    @Override
    public void addListener(AnimatorListener listener) {
        // Holds a single listener: a new call replaces the stored one, and once the set exists it
        // is also added to the set.
        mAnimatorListener = listener;
        if (mAnimatorSet != null) {
            mAnimatorSet.addListener(mAnimatorListener);
        }
    }

    public void setRepeatCount(int count) {
        mRepeatCount = count;
    }

    public void setRepeatMode(int mode) {
        mRepeatMode = mode;
    }

    @Override
    public void reverse() {
        // Each child is reversed on its own instead of reversing the set. The cast holds because
        // addAnimator is the only way children are added, and it takes ValueAnimators.
        if (mAnimatorSet == null) {
            return;
        }
        ArrayList<Animator> animations = mAnimatorSet.getChildAnimations();
        for (Animator ani : animations) {
            ((ValueAnimator)ani).reverse();
        }
    }
}

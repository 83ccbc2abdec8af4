package com.samsung.android.spr.drawable.document;

import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;

/**
 * A vector drawing: its bounds in document coordinates and the root group of its objects.
 */
public class SprDocument implements Cloneable {
    public float mLeft;
    public float mTop;
    public float mRight;
    public float mBottom;
    public float mDensity = 1;

    private SprObjectShapeGroup mObject;

    public SprDocument(float left, float top, float right, float bottom, SprObjectShapeGroup object) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mObject = object;
    }

    public SprObjectShapeGroup getObject() {
        return mObject;
    }

    public boolean isNinePatch() {
        // The SVG subset read by SprDrawable has no nine-patch documents.
        return false;
    }

    /**
     * Deep copy: the clone shares no object, attribute, gradient or point with this document.
     */
    @Override
    public SprDocument clone() throws CloneNotSupportedException {
        SprDocument document = (SprDocument) super.clone();
        document.mObject = mObject.clone();
        return document;
    }
}

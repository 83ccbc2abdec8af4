/*
 * Base of every per-object attribute. The fixed mType tag is what the renderer switches on. clone
 * copies field by field, and subclasses that hold mutable parts copy those parts on top of it.
 */
package com.samsung.android.spr.drawable.document.attribute;

public class SprAttributeBase implements Cloneable {
    public static final int TYPE_FILL = 32;
    public static final int TYPE_STROKE = 35;
    public static final int TYPE_STROKE_WIDTH = 40;
    public static final int TYPE_MATRIX = 48;

    public final int mType;

    protected SprAttributeBase(int type) {
        mType = type;
    }

    @Override
    public SprAttributeBase clone() throws CloneNotSupportedException {
        return (SprAttributeBase) super.clone();
    }
}

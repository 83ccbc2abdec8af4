/*
 * One paint of an object, either a plain ARGB color or a gradient, with colorType choosing which
 * field the renderer reads. clone also copies the gradient, so the copy and the original can
 * change independently.
 */
package com.samsung.android.spr.drawable.document.attribute;

import com.samsung.android.spr.drawable.document.attribute.impl.SprGradientBase;

/**
 * A fill (TYPE_FILL) or stroke (TYPE_STROKE) paint: a plain color or a gradient.
 */
public class SprAttributeColor extends SprAttributeBase {
    public static final int COLOR_TYPE_PLAIN = 1;
    public static final int COLOR_TYPE_LINEAR_GRADIENT = 3;
    public static final int COLOR_TYPE_RADIAL_GRADIENT = 4;

    public int colorType;
    public int color;
    public SprGradientBase gradient;

    /**
     * Plain constructor; gradient stays null, and the renderer reads it only when colorType is not
     * COLOR_TYPE_PLAIN.
     */
    public SprAttributeColor(int type, int color) {
        super(type);
        this.colorType = COLOR_TYPE_PLAIN;
        this.color = color;
    }

    /**
     * colorType is stored as given, so the caller must pair it with the matching gradient class;
     * color stays 0 and the renderer doesn't read it for gradients.
     */
    public SprAttributeColor(int type, SprGradientBase gradient, int colorType) {
        super(type);
        this.colorType = colorType;
        this.gradient = gradient;
    }

    @Override
    public SprAttributeColor clone() throws CloneNotSupportedException {
        SprAttributeColor attribute = (SprAttributeColor) super.clone();
        if (gradient != null) {
            attribute.gradient = gradient.clone();
        }
        return attribute;
    }
}

package com.samsung.android.spr.drawable.document.attribute;

import android.graphics.Matrix;

/**
 * The object's transform, applied by the renderer to the object and its children.
 */
public class SprAttributeMatrix extends SprAttributeBase {
    public Matrix matrix;

    public SprAttributeMatrix(Matrix matrix) {
        super(TYPE_MATRIX);
        this.matrix = matrix;
    }

    @Override
    public SprAttributeMatrix clone() throws CloneNotSupportedException {
        SprAttributeMatrix attribute = (SprAttributeMatrix) super.clone();
        attribute.matrix = new Matrix(matrix);
        return attribute;
    }
}

package com.samsung.android.spr.drawable.document.attribute.impl;

import android.graphics.Matrix;
import android.graphics.Shader;

/**
 * Stops and transform of a gradient in document coordinates; updateGradient rebuilds the shader
 * the renderer paints with.
 */
public abstract class SprGradientBase implements Cloneable {
    public int[] colors;
    public float[] positions;
    public Matrix matrix;
    /** The ordinal of the Shader.TileMode: 0 clamp (pad), 1 repeat, 2 mirror (reflect). */
    public int spreadMode;
    public Shader shader;

    public abstract void updateGradient();

    protected void setShader(Shader shader) {
        if (matrix != null) {
            shader.setLocalMatrix(matrix);
        }
        this.shader = shader;
    }

    protected Shader.TileMode getTileMode() {
        return Shader.TileMode.values()[spreadMode];
    }

    @Override
    public SprGradientBase clone() throws CloneNotSupportedException {
        SprGradientBase gradient = (SprGradientBase) super.clone();
        gradient.colors = colors.clone();
        gradient.positions = positions.clone();
        if (matrix != null) {
            gradient.matrix = new Matrix(matrix);
        }
        return gradient;
    }
}

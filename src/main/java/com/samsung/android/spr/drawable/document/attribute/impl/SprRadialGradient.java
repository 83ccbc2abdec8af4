/*
 * Radial gradient centered at (cx, cy) with radius r. Its shader reflects edits only once
 * updateGradient rebuilds it.
 */
package com.samsung.android.spr.drawable.document.attribute.impl;

import android.graphics.RadialGradient;

public class SprRadialGradient extends SprGradientBase {
    public float cx;
    public float cy;
    public float r;

    @Override
    public void updateGradient() {
        setShader(new RadialGradient(cx, cy, r, colors, positions, getTileMode()));
    }
}

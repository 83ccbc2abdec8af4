/*
 * Stroke width for a path's strokes; when a path has none, the renderer draws with width 1.
 */
package com.samsung.android.spr.drawable.document.attribute;

public class SprAttributeStrokeWidth extends SprAttributeBase {
    public float strokeWidth;

    public SprAttributeStrokeWidth(float strokeWidth) {
        super(TYPE_STROKE_WIDTH);
        this.strokeWidth = strokeWidth;
    }
}

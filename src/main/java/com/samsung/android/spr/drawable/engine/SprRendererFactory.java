/*
 * Renders documents through one shared Paint. preDraw records the caller's Paint for each document
 * and rebuilds paths and shaders; draw then maps the document's bounds onto the target size and
 * walks the tree. For each path, drawObject applies the object's matrices and picks its stroke
 * width, and drawPaints draws every fill attribute and then every stroke attribute. mPaint and
 * mDocumentPaints are shared by every caller of the single instance.
 */
package com.samsung.android.spr.drawable.engine;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeBase;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeMatrix;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeWidth;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;

import java.util.WeakHashMap;

/**
 * Draws a document on an android Canvas: each object in order, its fills, then its strokes, under
 * its matrix, through the color filter of the Paint handed to preDraw for that document.
 */
public class SprRendererFactory {
    private static final SprRendererFactory sInstance = new SprRendererFactory();

    /**
     * Weak keys let a document be collected once nothing else holds it. draw looks up its color
     * filter here, and a document never passed to preDraw draws with no filter.
     */
    private final WeakHashMap<SprDocument, Paint> mDocumentPaints = new WeakHashMap<SprDocument, Paint>();
    /**
     * Reused for every path. draw sets its color filter, drawObject sets the stroke width for each
     * path, and drawPaints sets style, color and shader before each draw.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static SprRendererFactory getInstance() {
        return sInstance;
    }

    /**
     * Keeps the paint whose color filter applies to the document and brings its paths and shaders
     * up to date. The size is not needed: draw scales the document's bounds onto it.
     */
    public void preDraw(SprDocument document, Paint paint, int width, int height) {
        mDocumentPaints.put(document, paint);
        preDraw(document.getObject());
    }

    /**
     * Rebuilds the object's paths and gradient shaders after their values changed.
     */
    public void preDraw(SprObjectBase object) {
        // Children are rebuilt before the node's own gradients. Any object that is not a group is
        // assumed to be a path.
        if (object.mType == SprObjectBase.TYPE_GROUP) {
            for (SprObjectBase child : ((SprObjectShapeGroup) object).mObjectList) {
                preDraw(child);
            }
        } else {
            ((SprObjectShapePath) object).drawPath();
        }
        for (SprAttributeBase attribute : object.mAttributeList) {
            // Only color attributes that carry a gradient have a shader to rebuild; plain colors
            // keep gradient null.
            if (attribute instanceof SprAttributeColor && ((SprAttributeColor) attribute).gradient != null) {
                ((SprAttributeColor) attribute).gradient.updateGradient();
            }
        }
    }

    public void draw(Canvas canvas, SprDocument document, float density, int width, int height) {
        Paint paint = mDocumentPaints.get(document);
        // Takes only the color filter from the caller's Paint. A missing entry sets it to null,
        // clearing any filter left by the previously drawn document.
        mPaint.setColorFilter(paint == null ? null : paint.getColorFilter());
        canvas.save();
        // Example: bounds 0,0 to 200,100 drawn at 400 by 200 scale by 2 on both axes, and the
        // translate first moves the document's left-top corner to the origin. Bounds of zero width
        // or height divide by zero.
        canvas.scale(width / (document.mRight - document.mLeft), height / (document.mBottom - document.mTop));
        canvas.translate(-document.mLeft, -document.mTop);
        drawObject(canvas, document.getObject());
        canvas.restore();
    }

    private void drawObject(Canvas canvas, SprObjectBase object) {
        // Save and restore keep this object's matrices on it and its children only, so sibling
        // objects don't inherit them.
        canvas.save();
        // Width 1 applies when the object has no stroke-width attribute; if it has several, the
        // last one wins. Matrices are concatenated in list order.
        float strokeWidth = 1;
        for (SprAttributeBase attribute : object.mAttributeList) {
            if (attribute.mType == SprAttributeBase.TYPE_MATRIX) {
                canvas.concat(((SprAttributeMatrix) attribute).matrix);
            } else if (attribute.mType == SprAttributeBase.TYPE_STROKE_WIDTH) {
                strokeWidth = ((SprAttributeStrokeWidth) attribute).strokeWidth;
            }
        }
        // Groups only pass their matrices down; a fill or stroke attribute on a group is never
        // drawn.
        if (object.mType == SprObjectBase.TYPE_GROUP) {
            for (SprObjectBase child : ((SprObjectShapeGroup) object).mObjectList) {
                drawObject(canvas, child);
            }
        } else {
            mPaint.setStrokeWidth(strokeWidth);
            // Fills are drawn before strokes so a path's outline lies over its own fill.
            drawPaints(canvas, (SprObjectShapePath) object, SprAttributeBase.TYPE_FILL, Paint.Style.FILL);
            drawPaints(canvas, (SprObjectShapePath) object, SprAttributeBase.TYPE_STROKE, Paint.Style.STROKE);
        }
        canvas.restore();
    }

    private void drawPaints(Canvas canvas, SprObjectShapePath path, int type, Paint.Style style) {
        mPaint.setStyle(style);
        for (SprAttributeBase attribute : path.mAttributeList) {
            if (attribute.mType == type) {
                SprAttributeColor color = (SprAttributeColor) attribute;
                boolean plain = color.colorType == SprAttributeColor.COLOR_TYPE_PLAIN;
                // For a gradient the color is opaque black, so the paint's alpha doesn't fade the
                // shader. A plain color sets the shader to null, clearing one left by the previous
                // attribute.
                mPaint.setColor(plain ? color.color : 0xFF000000);
                // Reads the shader built by updateGradient. If that hasn't run, the shader is null
                // and the path draws in plain black.
                mPaint.setShader(plain ? null : color.gradient.shader);
                canvas.drawPath(path.mPath, mPaint);
            }
        }
    }
}

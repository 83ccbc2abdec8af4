/*
 * Collects rotations in one matrix through postRotate; mapDocument then walks the document tree
 * depth first and applies it. Each path's points are mapped and the path is rebuilt with drawPath.
 * Every gradient color on a group or path gets the matrix appended to its own gradient matrix and
 * is rebuilt. Each mapDocument call applies the whole accumulated matrix again, so calling it
 * twice maps the document twice.
 */
package com.samsung.android.spr.animation.translator;

import android.graphics.Matrix;

import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeBase;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.impl.SprGradientBase;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;

/**
 * Moves every point of a document, and each gradient with it, by one matrix.
 */
public class SprMatrixTransformer {
    private final Matrix mMatrix = new Matrix();

    public void postRotate(float degrees, float px, float py) {
        mMatrix.postRotate(degrees, px, py);
    }

    public void mapDocument(SprDocument document) {
        mapObject(document.getObject());
    }

    private void mapObject(SprObjectBase object) {
        if (object.mType == SprObjectBase.TYPE_GROUP) {
            for (SprObjectBase child : ((SprObjectShapeGroup) object).mObjectList) {
                mapObject(child);
            }
        } else {
            SprObjectShapePath path = (SprObjectShapePath) object;
            for (SprObjectShapePath.PathInfo info : path.mPathInfoList) {
                float[] points = info.getPoints();
                // mapPoints changes the array in place, and setPoints then hands the mapped values
                // back to the segment.
                mMatrix.mapPoints(points);
                info.setPoints(points);
            }
            path.drawPath();
        }
        for (SprAttributeBase attribute : object.mAttributeList) {
            if (attribute instanceof SprAttributeColor && ((SprAttributeColor) attribute).gradient != null) {
                SprGradientBase gradient = ((SprAttributeColor) attribute).gradient;
                if (gradient.matrix == null) {
                    gradient.matrix = new Matrix();
                }
                // postConcat applies the document matrix after the gradient's own transform, so
                // the gradient moves with the points.
                gradient.matrix.postConcat(mMatrix);
                gradient.updateGradient();
            }
        }
    }
}

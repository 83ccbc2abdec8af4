/*
 * Path node that keeps its geometry twice: as editable segments in mPathInfoList and as the
 * android Path that drawPath builds from them. Code that moves points edits PathInfo values, and
 * then drawPath, called from the renderer's preDraw, rebuilds mPath. The renderer draws only
 * mPath, so edits show only after that rebuild. clone copies both forms.
 */
package com.samsung.android.spr.drawable.document.shape;

import android.graphics.Path;

import java.util.ArrayList;

public class SprObjectShapePath extends SprObjectBase {
    public static final int TYPE_MOVE = 1;
    public static final int TYPE_LINE = 2;
    public static final int TYPE_QUAD = 3;
    public static final int TYPE_CUBIC = 4;
    public static final int TYPE_CLOSE = 5;

    /**
     * One segment: (x, y) is its end point, (x1, y1) and (x2, y2) its first and second control
     * points. Points a type doesn't use hold the end point (a close holds its sub-path's start), so
     * every pair is a point of the drawing.
     */
    public static class PathInfo implements Cloneable {
        public int type;
        public float x;
        public float y;
        public float x1;
        public float y1;
        public float x2;
        public float y2;

        public PathInfo(int type, float x, float y) {
            this.type = type;
            setPoints(new float[] {x, y, x, y, x, y});
        }

        public float[] getPoints() {
            // The order is end point, then first control point, then second control point.
            // setPoints reads the same order, so a caller can map the six values as three points
            // and write them back.
            return new float[] {x, y, x1, y1, x2, y2};
        }

        /**
         * Expects at least six values in getPoints order; a shorter array throws
         * ArrayIndexOutOfBoundsException.
         */
        public void setPoints(float[] points) {
            x = points[0];
            y = points[1];
            x1 = points[2];
            y1 = points[3];
            x2 = points[4];
            y2 = points[5];
        }

        @Override
        public PathInfo clone() throws CloneNotSupportedException {
            return (PathInfo) super.clone();
        }
    }

    public ArrayList<PathInfo> mPathInfoList = new ArrayList<PathInfo>();
    public Path mPath = new Path();

    public SprObjectShapePath() {
        super(TYPE_PATH);
    }

    /**
     * Rebuilds mPath, which the renderer draws, from mPathInfoList.
     */
    public void drawPath() {
        // Clears the old segments but keeps the Path's storage. Without this step, every preDraw
        // would append another copy of the outline.
        mPath.rewind();
        for (PathInfo info : mPathInfoList) {
            // A type outside the five constants adds no segment and is skipped.
            switch (info.type) {
                case TYPE_MOVE:
                    mPath.moveTo(info.x, info.y);
                    break;
                case TYPE_LINE:
                    mPath.lineTo(info.x, info.y);
                    break;
                case TYPE_QUAD:
                    // A quadratic segment uses only the first control point; x2 and y2 are
                    // ignored.
                    mPath.quadTo(info.x1, info.y1, info.x, info.y);
                    break;
                case TYPE_CUBIC:
                    mPath.cubicTo(info.x1, info.y1, info.x2, info.y2, info.x, info.y);
                    break;
                case TYPE_CLOSE:
                    mPath.close();
                    break;
            }
        }
    }

    @Override
    public SprObjectShapePath clone() throws CloneNotSupportedException {
        SprObjectShapePath path = (SprObjectShapePath) super.clone();
        path.mPathInfoList = new ArrayList<PathInfo>();
        for (PathInfo info : mPathInfoList) {
            path.mPathInfoList.add(info.clone());
        }
        // Copies the built Path as well, so the clone can be drawn even before its own drawPath
        // runs.
        path.mPath = new Path(mPath);
        return path;
    }
}

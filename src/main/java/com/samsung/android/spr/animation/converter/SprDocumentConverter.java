/*
 * Clones both documents and matches the clones recursively from their roots. matchGroup calls
 * matchPath for paths, both call matchAttributes, and matchPath hands each pair of sub-paths to
 * matchSubPath. Any gap on one side is filled with a copy of the other side's object or sub-path,
 * collapsed to a point, so shapes grow from or shrink into a point instead of popping. Once both
 * sides match, the constructor may add the intermediate document, runs the renderer's preDraw on
 * every listed document, and clones the matched start as the working document. All of this work
 * happens in the constructor; the getters return the fields themselves, not copies.
 */
package com.samsung.android.spr.animation.converter;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.samsung.android.spr.drawable.SprMorphingAnimationDrawable;
import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeBase;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeMatrix;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeWidth;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath.PathInfo;
import com.samsung.android.spr.drawable.engine.SprRendererFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes clones of two documents match object for object, so the animator can pair them by index:
 * groups of equal child counts, paths of equal sub-path and segment counts of the same types, and
 * attribute lists of the same types in the same order. For the intermediate animation types it
 * adds the intermediate document between them.
 */
public class SprDocumentConverter {
    /**
     * When true, matchPath leaves a pair of paths as it is if their segment types already line up
     * one for one, skipping the conversion to cubics and the splitting.
     */
    private final boolean mOptimize;
    /**
     * When true, matchAttributes passes each pair of color attributes to
     * SprColorGenerator.generateAttributeColor before ordering them.
     */
    private final boolean mExGradient;
    private final ArrayList<SprDocument> mDocumentList = new ArrayList<SprDocument>();
    /**
     * Holds one entry per document in mDocumentList, in the same order: {0, 1} for two documents
     * or {0, 0.5, 1} with the intermediate one.
     */
    private final float[] mDocumentRate;
    private final SprDocument mAnimationDocument;

    public SprDocumentConverter(SprDocument src, SprDocument dst, int animationType, boolean optimize, boolean exGradient) {
        mOptimize = optimize;
        mExGradient = exGradient;
        try {
            SprDocument start = src.clone();
            SprDocument end = dst.clone();
            // Matching must come before createIntermediateDocument, which pairs the start's and
            // end's paths and segments by index.
            matchGroup(start.getObject(), end.getObject());
            mDocumentList.add(start);
            // Every type from TYPE_INTERMEDIATE_DOT to TYPE_INTERMEDIATE_HALF_MID inclusive counts
            // as intermediate; any other type gives only the start and end documents.
            if (animationType >= SprMorphingAnimationDrawable.TYPE_INTERMEDIATE_DOT
                    && animationType <= SprMorphingAnimationDrawable.TYPE_INTERMEDIATE_HALF_MID) {
                // Added between start and end, so it lines up with the rate 0.5 in mDocumentRate.
                mDocumentList.add(createIntermediateDocument(start, end, animationType));
                mDocumentRate = new float[] {0, 0.5f, 1};
            } else {
                mDocumentRate = new float[] {0, 1};
            }
            mDocumentList.add(end);
            for (SprDocument document : mDocumentList) {
                // Runs only after every document is built and matched, so each one is prepared in
                // its final shape.
                SprRendererFactory.getInstance().preDraw(document.getObject());
            }
            // Cloned from the matched start after preDraw has run on it.
            mAnimationDocument = start.clone();
        } catch (CloneNotSupportedException e) {
            // The checked clone exception is rethrown unchecked, so the constructor declares no
            // exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The start document, the intermediate one for the intermediate types, and the end document.
     */
    public ArrayList<SprDocument> getDocumentList() {
        return mDocumentList;
    }

    /**
     * The animation fraction at which each document of getDocumentList is reached.
     */
    public float[] getDocumentRate() {
        return mDocumentRate;
    }

    /**
     * A clone of the start document, for the animator to change and the drawable to draw.
     */
    public SprDocument getAnimationDocument() {
        return mAnimationDocument;
    }

    /**
     * Matches attributes first, then children by index up to the larger count. After each step
     * both groups hold an object of one type at index i, and that pair is matched recursively.
     * Example: a start with 2 children and an end with 3 gets, at i = 2, a collapsed clone of the
     * end's third child.
     */
    private void matchGroup(SprObjectShapeGroup start, SprObjectShapeGroup end) throws CloneNotSupportedException {
        matchAttributes(start, end);
        for (int i = 0; i < Math.max(start.getObjectCount(), end.getObjectCount()); i++) {
            // a missing object is its counterpart collapsed to a point at its centre
            if (i == start.getObjectCount()) {
                // When i equals the count, add appends exactly at index i. The clone keeps the
                // end's own object untouched by collapse.
                start.mObjectList.add(collapse(end.getObject(i).clone()));
            } else if (i == end.getObjectCount()) {
                end.mObjectList.add(collapse(start.getObject(i).clone()));
            }
            // a path facing a group is put in a group of its own
            if (start.getObject(i).mType != end.getObject(i).mType) {
                SprObjectShapeGroup group = new SprObjectShapeGroup();
                SprObjectShapeGroup parent = start.getObject(i).mType == SprObjectBase.TYPE_PATH ? start : end;
                // set returns the path that was at i, and it becomes the new group's only child.
                // The new group has no attributes, so the recursive matchAttributes gives it the
                // counterpart group's attribute types with neutral values.
                group.mObjectList.add(parent.mObjectList.set(i, group));
            }
            if (start.getObject(i).mType == SprObjectBase.TYPE_GROUP) {
                matchGroup((SprObjectShapeGroup) start.getObject(i), (SprObjectShapeGroup) end.getObject(i));
            } else {
                matchPath((SprObjectShapePath) start.getObject(i), (SprObjectShapePath) end.getObject(i));
            }
        }
    }

    /**
     * Splits both paths into sub-paths and matches them pair by pair. Each path's segment list is
     * then rebuilt from its matched sub-paths in order.
     */
    private void matchPath(SprObjectShapePath start, SprObjectShapePath end) throws CloneNotSupportedException {
        matchAttributes(start, end);
        // Example: M L L Z against M L L Z stays as it is and its points are interpolated
        // directly; M L Z against M C Z is converted.
        if (mOptimize && isSameTypes(start.mPathInfoList, end.mPathInfoList)) {
            return;
        }
        // The sub-paths are taken before the lists are cleared. They hold the same PathInfo
        // objects, so clearing the lists loses nothing.
        ArrayList<ArrayList<PathInfo>> startSubPaths = getSubPaths(start);
        ArrayList<ArrayList<PathInfo>> endSubPaths = getSubPaths(end);
        start.mPathInfoList.clear();
        end.mPathInfoList.clear();
        for (int i = 0; i < Math.max(startSubPaths.size(), endSubPaths.size()); i++) {
            if (i == startSubPaths.size()) {
                // Example: a start with 1 sub-path against an end with 2 gets, as its second
                // sub-path, a clone of the end's second shrunk to that sub-path's centre.
                startSubPaths.add(collapse(cloneInfos(endSubPaths.get(i))));
            } else if (i == endSubPaths.size()) {
                endSubPaths.add(collapse(cloneInfos(startSubPaths.get(i))));
            }
            matchSubPath(startSubPaths.get(i), endSubPaths.get(i));
            start.mPathInfoList.addAll(startSubPaths.get(i));
            end.mPathInfoList.addAll(endSubPaths.get(i));
        }
    }

    /**
     * Gives both objects the attribute types either has, in the start's order. A missing color is
     * transparent, a missing stroke width 0 and a missing matrix the identity. With exGradient each
     * color pair is brought to one type.
     */
    private void matchAttributes(SprObjectBase start, SprObjectBase end) {
        // Running both directions gives both lists every type either had, so every findAttribute
        // lookup below finds a match.
        addMissingAttributes(start, end);
        addMissingAttributes(end, start);
        ArrayList<SprAttributeBase> ordered = new ArrayList<SprAttributeBase>();
        for (SprAttributeBase attribute : start.mAttributeList) {
            // findAttribute returns the first attribute of a type, so the new end list gets
            // exactly one entry for each entry of the start list.
            SprAttributeBase other = findAttribute(end, attribute.mType);
            if (mExGradient && attribute instanceof SprAttributeColor) {
                SprColorGenerator.generateAttributeColor((SprAttributeColor) attribute, (SprAttributeColor) other);
            }
            ordered.add(other);
        }
        // Replacing the end's list puts its attributes in the start's order, so the animator can
        // pair the two lists by index.
        end.mAttributeList = ordered;
    }

    /**
     * Adds to the object "to" a neutral attribute for every type of "from" that "to" lacks. Types
     * it already has are left alone.
     */
    private static void addMissingAttributes(SprObjectBase from, SprObjectBase to) {
        for (SprAttributeBase attribute : from.mAttributeList) {
            if (findAttribute(to, attribute.mType) != null) {
                continue;
            }
            if (attribute instanceof SprAttributeColor) {
                SprAttributeColor color = (SprAttributeColor) attribute;
                to.mAttributeList.add(new SprAttributeColor(attribute.mType,
                        color.colorType == SprAttributeColor.COLOR_TYPE_PLAIN ? color.color & 0x00FFFFFF : 0));
            } else if (attribute instanceof SprAttributeStrokeWidth) {
                to.mAttributeList.add(new SprAttributeStrokeWidth(0));
            } else {
                // Every attribute that is neither a color nor a stroke width gets an identity
                // matrix as its counterpart.
                to.mAttributeList.add(new SprAttributeMatrix(new Matrix()));
            }
        }
    }

    private static SprAttributeBase findAttribute(SprObjectBase object, int type) {
        for (SprAttributeBase attribute : object.mAttributeList) {
            if (attribute.mType == type) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * True only when both lists have the same length and the same segment type at every index.
     */
    private static boolean isSameTypes(ArrayList<PathInfo> infos1, ArrayList<PathInfo> infos2) {
        if (infos1.size() != infos2.size()) {
            return false;
        }
        for (int i = 0; i < infos1.size(); i++) {
            if (infos1.get(i).type != infos2.get(i).type) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks depth first in child order, appending to and returning the given list. Two trees made
     * to match by matchGroup therefore give path lists that pair by index.
     */
    private static ArrayList<SprObjectShapePath> getPaths(SprObjectBase object, ArrayList<SprObjectShapePath> paths) {
        if (object.mType == SprObjectBase.TYPE_GROUP) {
            for (SprObjectBase child : ((SprObjectShapeGroup) object).mObjectList) {
                getPaths(child, paths);
            }
        } else {
            paths.add((SprObjectShapePath) object);
        }
        return paths;
    }

    /**
     * Starts a new sub-path at each move, and also at the first segment if the path does not begin
     * with a move. Example: M L Z M L gives [M L Z] and [M L]. The PathInfo objects are shared
     * with the path, not copied.
     */
    private static ArrayList<ArrayList<PathInfo>> getSubPaths(SprObjectShapePath path) {
        ArrayList<ArrayList<PathInfo>> subPaths = new ArrayList<ArrayList<PathInfo>>();
        for (PathInfo info : path.mPathInfoList) {
            if (info.type == SprObjectShapePath.TYPE_MOVE || subPaths.isEmpty()) {
                subPaths.add(new ArrayList<PathInfo>());
            }
            subPaths.get(subPaths.size() - 1).add(info);
        }
        return subPaths;
    }

    private static ArrayList<PathInfo> cloneInfos(ArrayList<PathInfo> infos) throws CloneNotSupportedException {
        ArrayList<PathInfo> clones = new ArrayList<PathInfo>();
        for (PathInfo info : infos) {
            clones.add(info.clone());
        }
        return clones;
    }

    /**
     * Pools the points of every path under the object, so a whole group shrinks to the centre of
     * its combined bounds rather than each path to its own centre.
     */
    private static SprObjectBase collapse(SprObjectBase object) {
        ArrayList<PathInfo> infos = new ArrayList<PathInfo>();
        for (SprObjectShapePath path : getPaths(object, new ArrayList<SprObjectShapePath>())) {
            infos.addAll(path.mPathInfoList);
        }
        collapse(infos);
        return object;
    }

    /**
     * Moves every point to the centre of the points' bounds.
     */
    private static ArrayList<PathInfo> collapse(ArrayList<PathInfo> infos) {
        // Sets all three point pairs of each PathInfo, control points included, so the segment
        // becomes a point.
        RectF bounds = getBounds(infos);
        for (PathInfo info : infos) {
            info.setPoints(new float[] {bounds.centerX(), bounds.centerY(), bounds.centerX(), bounds.centerY(),
                    bounds.centerX(), bounds.centerY()});
        }
        return infos;
    }

    private static RectF getBounds(List<PathInfo> infos) {
        // The inverted starting box lets the first point set all four edges. Control points count
        // too. Example: points (0,0) and (10,4) give 0, 0, 10, 4 with centre (5,2).
        RectF bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (PathInfo info : infos) {
            float[] points = info.getPoints();
            for (int k = 0; k < points.length; k += 2) {
                bounds.left = Math.min(bounds.left, points[k]);
                bounds.top = Math.min(bounds.top, points[k + 1]);
                bounds.right = Math.max(bounds.right, points[k]);
                bounds.bottom = Math.max(bounds.bottom, points[k + 1]);
            }
        }
        return bounds;
    }

    /**
     * Raises both sub-paths to a move and cubics, then splits the longest cubics of the shorter one
     * until the counts match. The close stays only where both sub-paths are closed.
     */
    private static void matchSubPath(ArrayList<PathInfo> start, ArrayList<PathInfo> end) {
        // Only one of the two loops below runs. Each split adds one segment, so the counts meet.
        // Example: 3 cubics against 5 means two splits of the shorter side. If only one side was
        // closed, its closing segment stays as a cubic and neither side gets a close.
        boolean startClosed = toCubics(start);
        boolean endClosed = toCubics(end);
        while (start.size() < end.size()) {
            splitLongestCubic(start);
        }
        while (end.size() < start.size()) {
            splitLongestCubic(end);
        }
        if (startClosed && endClosed) {
            // The last cubic of a closed sub-path already ends at the start point, so the close
            // adds no visible segment.
            start.add(new PathInfo(SprObjectShapePath.TYPE_CLOSE, start.get(0).x, start.get(0).y));
            end.add(new PathInfo(SprObjectShapePath.TYPE_CLOSE, end.get(0).x, end.get(0).y));
        }
    }

    /**
     * Turns every segment after the first point into a cubic of the same shape: a close becomes a
     * line back to the sub-path's start, and a lone point an empty segment. Returns whether the
     * sub-path ended with a close.
     */
    private static boolean toCubics(ArrayList<PathInfo> subPath) {
        // A lone move gets a line to itself, so every sub-path has at least one segment to split.
        // closed is reassigned on each pass, so it reflects only the last segment.
        boolean closed = false;
        if (subPath.size() == 1) {
            subPath.add(new PathInfo(SprObjectShapePath.TYPE_LINE, subPath.get(0).x, subPath.get(0).y));
        }
        for (int i = 1; i < subPath.size(); i++) {
            PathInfo previous = subPath.get(i - 1);
            PathInfo info = subPath.get(i);
            closed = info.type == SprObjectShapePath.TYPE_CLOSE;
            if (info.type == SprObjectShapePath.TYPE_QUAD) {
                // Raises the quadratic to a cubic with controls at 2/3 of the way from each end
                // towards the quadratic control. x2 and y2 are computed first because they need
                // the original x1 and y1. Example: (0,0), control (3,3), end (6,0) gives (2,2) and
                // (4,2).
                info.x2 = info.x + (info.x1 - info.x) * 2 / 3;
                info.y2 = info.y + (info.y1 - info.y) * 2 / 3;
                info.x1 = previous.x + (info.x1 - previous.x) * 2 / 3;
                info.y1 = previous.y + (info.y1 - previous.y) * 2 / 3;
            } else if (info.type != SprObjectShapePath.TYPE_CUBIC) {
                // a close holds its sub-path's start as its end point
                info.x1 = previous.x + (info.x - previous.x) / 3;
                // Lines and closes get controls at 1/3 and 2/3 of the straight segment. Example:
                // (0,0) to (9,3) gives (3,1) and (6,2).
                info.y1 = previous.y + (info.y - previous.y) / 3;
                info.x2 = previous.x + (info.x - previous.x) * 2 / 3;
                info.y2 = previous.y + (info.y - previous.y) * 2 / 3;
            }
            // The loop starts at 1, so the leading move keeps its type.
            info.type = SprObjectShapePath.TYPE_CUBIC;
        }
        return closed;
    }

    /**
     * Splits the cubic of the longest control polygon in two halves.
     */
    private static void splitLongestCubic(ArrayList<PathInfo> subPath) {
        // The length is that of the control polygon; on a tie the earliest segment wins. The
        // sub-path needs at least two entries, which toCubics ensures.
        int longest = 1;
        double longestLength = -1;
        for (int i = 1; i < subPath.size(); i++) {
            PathInfo previous = subPath.get(i - 1);
            PathInfo info = subPath.get(i);
            double length = Math.hypot(info.x1 - previous.x, info.y1 - previous.y)
                    + Math.hypot(info.x2 - info.x1, info.y2 - info.y1) + Math.hypot(info.x - info.x2, info.y - info.y2);
            if (length > longestLength) {
                longest = i;
                longestLength = length;
            }
        }
        PathInfo previous = subPath.get(longest - 1);
        PathInfo info = subPath.get(longest);
        // From here to the two halves is de Casteljau's split at t = 0.5. Example: (0,0), controls
        // (0,4) and (4,4), end (4,0) give a=(0,2), b=(2,4), c=(4,2), d=(1,3), e=(3,3) and a
        // midpoint of (2,3).
        float ax = (previous.x + info.x1) / 2, ay = (previous.y + info.y1) / 2;
        float bx = (info.x1 + info.x2) / 2, by = (info.y1 + info.y2) / 2;
        float cx = (info.x2 + info.x) / 2, cy = (info.y2 + info.y) / 2;
        float dx = (ax + bx) / 2, dy = (ay + by) / 2;
        float ex = (bx + cx) / 2, ey = (by + cy) / 2;
        PathInfo half = new PathInfo(SprObjectShapePath.TYPE_CUBIC, 0, 0);
        // The order of points here and on the next line is end point, first control, second
        // control. The first half ends at the midpoint with controls a and d.
        half.setPoints(new float[] {(dx + ex) / 2, (dy + ey) / 2, ax, ay, dx, dy});
        info.setPoints(new float[] {info.x, info.y, ex, ey, cx, cy});
        // Inserting the first half before the original keeps the two halves in drawing order.
        subPath.add(longest, half);
    }

    /**
     * A clone of the matched start document with its points moved to the intermediate shape of the
     * type (see the TYPE_INTERMEDIATE_ constants of SprMorphingAnimationDrawable).
     */
    private static SprDocument createIntermediateDocument(SprDocument start, SprDocument end, int type)
            throws CloneNotSupportedException {
        SprDocument middle = start.clone();
        // Matching gave both trees the same shape, so paths and their segments pair by index.
        ArrayList<SprObjectShapePath> paths = getPaths(middle.getObject(), new ArrayList<SprObjectShapePath>());
        ArrayList<SprObjectShapePath> endPaths = getPaths(end.getObject(), new ArrayList<SprObjectShapePath>());
        // the circumscribed circle of the start drawing
        float centerX = (start.mLeft + start.mRight) / 2;
        float centerY = (start.mTop + start.mBottom) / 2;
        // Half the diagonal. Example: a 100 by 100 drawing gives a radius of about 70.7.
        double radius = Math.hypot(start.mRight - start.mLeft, start.mBottom - start.mTop) / 2;
        for (int i = 0; i < paths.size(); i++) {
            ArrayList<PathInfo> infos = paths.get(i).mPathInfoList;
            // DOT shrinks each path to its own centre; MULTIDOT, below, shrinks each sub-path to
            // its own centre. The sub-lists share PathInfo objects with the path, so collapsing
            // them changes the path.
            if (type == SprMorphingAnimationDrawable.TYPE_INTERMEDIATE_DOT) {
                collapse(infos);
                continue;
            } else if (type == SprMorphingAnimationDrawable.TYPE_INTERMEDIATE_MULTIDOT) {
                for (ArrayList<PathInfo> subPath : getSubPaths(paths.get(i))) {
                    collapse(subPath);
                }
                continue;
            }
            // Bounds of the start shape, taken before any point moves; the line snapping below
            // uses them.
            RectF bounds = getBounds(infos);
            for (int j = 0; j < infos.size(); j++) {
                float[] points = infos.get(j).getPoints();
                float[] endPoints = endPaths.get(i).mPathInfoList.get(j).getPoints();
                for (int k = 0; k < points.length; k += 2) {
                    float x = points[k];
                    float y = points[k + 1];
                    // Every remaining type starts from the point halfway between the start and end
                    // points. x and y still hold the start point.
                    points[k] = (x + endPoints[k]) / 2;
                    points[k + 1] = (y + endPoints[k + 1]) / 2;
                    if (type == SprMorphingAnimationDrawable.TYPE_INTERMEDIATE_CIRCLE) {
                        // CIRCLE drops the midway point and puts the start point's angle about the
                        // drawing's centre on the circle. Example: centre (50,50) and point
                        // (100,50) give angle 0, so about (120.7, 50).
                        double angle = Math.atan2(y - centerY, x - centerX);
                        points[k] = (float) (centerX + radius * Math.cos(angle));
                        points[k + 1] = (float) (centerY + radius * Math.sin(angle));
                    } else if (type == SprMorphingAnimationDrawable.TYPE_INTERMEDIATE_HORIZONTAL_LINE) {
                        // the nearest of 5 lines from the top to the bottom of the start path
                        points[k + 1] = bounds.top + Math.round((y - bounds.top) / bounds.height() * 4) * bounds.height() / 4;
                    } else if (type == SprMorphingAnimationDrawable.TYPE_INTERMEDIATE_VERTICAL_LINE) {
                        // Example: left 0, width 100 and x = 30 give round(1.2) = 1, so x becomes
                        // 25.
                        points[k] = bounds.left + Math.round((x - bounds.left) / bounds.width() * 4) * bounds.width() / 4;
                    }
                }
                // Writes the changed array back into the segment.
                infos.get(j).setPoints(points);
            }
            if (type == SprMorphingAnimationDrawable.TYPE_INTERMEDIATE_HALF_MID) {
                // the midway shape scaled to half about its centre
                bounds = getBounds(infos);
                for (PathInfo info : infos) {
                    float[] points = info.getPoints();
                    for (int k = 0; k < points.length; k += 2) {
                        points[k] = (points[k] + bounds.centerX()) / 2;
                        points[k + 1] = (points[k + 1] + bounds.centerY()) / 2;
                    }
                    info.setPoints(points);
                }
            }
        }
        return middle;
    }
}

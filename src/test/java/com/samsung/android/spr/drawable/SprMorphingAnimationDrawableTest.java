/*
 * Drives the morphing drawable, its document converter, its animator and the path flip evaluator
 * under Robolectric with a paused choreographer, so animation frames advance only when a test
 * idles the main looper. Start and end documents come from two raw resources or from inline SVG
 * through SprDrawableTest.load. The converter turns them into matched documents, and the
 * drawable's working document is then compared point by point with those documents after a set
 * amount of simulated time. Helpers flatten groups into paths and paths into flat point arrays,
 * draw into a bitmap so the canvas shadow can report drawn path bounds, and record listener
 * callbacks by name. Several asserts depend on the raw shapes: a square spanning (10,10)-(90,90)
 * that morphs into a circle inside (20,20)-(80,80).
 */
package com.samsung.android.spr.drawable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;

import com.samsung.android.spr.animation.animator.SprAnimationPathFlipEvaluator;
import com.samsung.android.spr.animation.animator.SprMorphingAnimator;
import com.samsung.android.spr.animation.converter.SprDocumentConverter;
import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeBase;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeWidth;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath.PathInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;

import peltalix.com.snotetemplates.R;

@RunWith(RobolectricTestRunner.class)
public class SprMorphingAnimationDrawableTest {
    /**
     * The Robolectric application's resources, which hold R.raw.morph_start and R.raw.morph_end.
     */
    private final Resources mResources = RuntimeEnvironment.getApplication().getResources();
    /**
     * Listener callback names in the order they arrive, appended by the proxy that listened()
     * installs.
     */
    private final ArrayList<String> mEvents = new ArrayList<String>();

    @Before
    public void pauseFrames() {
        // frames only as the clock advances, every 10 ms from the first: 510 ms after start() is mid-run
        ShadowChoreographer.setPaused(true);
        // idle() advances the clock by this same 10 ms, so each of its steps makes exactly one
        // frame due.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(10));
    }

    /**
     * Each call parses the resource again through the animation factory and keeps only the
     * resulting document.
     */
    private SprDocument load(int id) {
        return SprDrawable.createFromResourceStreamForAnimation(mResources, id).getDocument();
    }

    /**
     * The converter's list holds the start and then the end document, with a middle document
     * between them for types 1 to 6; everyTypeEndsOnTheEndShape relies on this when it takes index
     * 2 for those types and index 1 for the others.
     */
    private SprDocument[] convert(int type, boolean optimize, boolean exGradient) {
        return new SprDocumentConverter(load(R.raw.morph_start), load(R.raw.morph_end), type, optimize, exGradient)
                .getDocumentList().toArray(new SprDocument[0]);
    }

    /**
     * Walks the tree depth first and appends leaf paths in document order to the given list, then
     * returns that list so callers can pass a new one inline. Any object that is not a group is
     * cast to a path.
     */
    private static ArrayList<SprObjectShapePath> paths(SprObjectBase object, ArrayList<SprObjectShapePath> paths) {
        if (object.mType == SprObjectBase.TYPE_GROUP) {
            for (SprObjectBase child : ((SprObjectShapeGroup) object).mObjectList) {
                paths(child, paths);
            }
        } else {
            paths.add((SprObjectShapePath) object);
        }
        return paths;
    }

    /**
     * Concatenates getPoints() of every segment of every path in walk order, so two documents with
     * the same structure compare element by element. A document with no paths gives an empty
     * array.
     */
    private static float[] points(SprDocument document) {
        ArrayList<Float> values = new ArrayList<Float>();
        for (SprObjectShapePath path : paths(document.getObject(), new ArrayList<SprObjectShapePath>())) {
            for (PathInfo info : path.mPathInfoList) {
                for (float value : info.getPoints()) {
                    values.add(value);
                }
            }
        }
        // Copies the boxed list into a primitive array, the form that assertArrayEquals with a
        // tolerance needs.
        float[] points = new float[values.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = values.get(i);
        }
        return points;
    }

    private static void idle(long millis) {
        // one frame at a time: idleFor runs what is due at the end of its whole step
        for (long time = 0; time < millis; time += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static Canvas drawn(SprAbsAnimationDrawable drawable) {
        // A fresh 100×100 bitmap canvas for each draw, so the canvas shadow records only this one
        // draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        drawable.draw(canvas);
        return canvas;
    }

    private static RectF drawnBounds(SprAbsAnimationDrawable drawable) {
        RectF bounds = new RectF();
        // Reads the first path recorded on the shadow canvas, which is the square or circle the
        // drawable painted.
        shadowOf(drawn(drawable)).getDrawnPath(0).computeBounds(bounds, true);
        return bounds;
    }

    /**
     * Gives the drawable 100×100 bounds and installs a dynamic proxy as its listener. The proxy
     * strips the first 11 characters of each method name, so onAnimationStart is logged as
     * "Start". It returns null, which fits only void listener methods.
     */
    private SprMorphingAnimationDrawable listened(SprMorphingAnimationDrawable drawable) {
        drawable.setBounds(0, 0, 100, 100);
        drawable.setListener((SprAbsAnimationDrawable.SprAnimationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SprAbsAnimationDrawable.SprAnimationListener.class}, (proxy, method, args) -> {
                    mEvents.add(method.getName().substring(11));
                    return null;
                }));
        return drawable;
    }

    private static SprObjectBase square(SprDocument document) {
        // Takes the first child of the first group under the root; in the raw documents this is
        // the square that becomes the circle.
        return ((SprObjectShapeGroup) document.getObject().getObject(0)).getObject(0);
    }

    @Test
    public void morphsFromResourceIdsDrawingStartThenRunThenEnd() {
        SprMorphingAnimationDrawable drawable = listened(new SprMorphingAnimationDrawable(mResources, R.raw.morph_start,
                R.raw.morph_end, SprMorphingAnimationDrawable.TYPE_NONE));
        // Before start() the drawable paints the start document, which is the square.
        assertEquals(new RectF(10, 10, 90, 90), drawnBounds(drawable));
        ShadowSystemProperties.override("ro.sf.lcd_density", "240");
        // Zeroes the static density cache so the overridden 240 density applies when
        // getIntrinsicWidth is computed next.
        ReflectionHelpers.setStaticField(SprAbsAnimationDrawable.class, "mDeviceDensity", 0f);
        assertEquals(150, drawable.getIntrinsicWidth());
        drawable.start();
        idle(500);
        // mAnimationDocument is the working document the animator writes into, and the next assert
        // checks that draw() paints exactly its path.
        SprObjectShapePath work = (SprObjectShapePath) square(drawable.mAnimationDocument);
        RectF workBounds = new RectF();
        work.mPath.computeBounds(workBounds, true);
        assertEquals(workBounds, drawnBounds(drawable));
        // the square's corner (10, 10) on its way to the circle's top (50, 20)
        assertTrue(work.mPathInfoList.get(0).x > 10 && work.mPathInfoList.get(0).x < 50);
        // Attribute 1 is the stroke colour and attribute 2 the stroke width, the same order that
        // converterMatchesObjectsSegmentsAndAttributes asserts. Mid-run values must lie strictly
        // between the two ends, which shows they are interpolated rather than switched.
        int stroke = ((SprAttributeColor) work.mAttributeList.get(1)).color;
        assertTrue(Color.green(stroke) > 0 && Color.green(stroke) < 0x88);
        float width = ((SprAttributeStrokeWidth) work.mAttributeList.get(2)).strokeWidth;
        assertTrue(width > 2 && width < 6);

        // 1100 ms in all carries the run past its end, so the end document's stroke and bounds
        // hold exactly.
        idle(600);
        assertEquals(0xFF008800, ((SprAttributeColor) work.mAttributeList.get(1)).color);
        assertEquals(6, ((SprAttributeStrokeWidth) work.mAttributeList.get(2)).strokeWidth, 0);
        assertEquals(new RectF(20, 20, 80, 80), drawnBounds(drawable));
    }

    @Test
    public void everyTypeEndsOnTheEndShape() {
        // The plain numbers 0 to 6 are type none plus the six intermediate types; the named
        // constants are the flips and rotations.
        int[] types = {0, 1, 2, 3, 4, 5, 6, SprMorphingAnimationDrawable.TYPE_FLIP_VERTICAL_CW,
                SprMorphingAnimationDrawable.TYPE_FLIP_VERTICAL_CCW, SprMorphingAnimationDrawable.TYPE_FLIP_HORIZONTAL_CW,
                SprMorphingAnimationDrawable.TYPE_FLIP_HORIZONTAL_CCW, SprMorphingAnimationDrawable.TYPE_ROTATE_CW_90,
                SprMorphingAnimationDrawable.TYPE_ROTATE_CW_180, SprMorphingAnimationDrawable.TYPE_ROTATE_CCW_90,
                SprMorphingAnimationDrawable.TYPE_ROTATE_CCW_180};
        for (int type : types) {
            SprMorphingAnimationDrawable drawable = new SprMorphingAnimationDrawable(mResources, R.raw.morph_start,
                    R.raw.morph_end, type);
            drawable.start();
            idle(1100);
            // The expected end is the converter's last document: index 2 for types 1 to 6, whose
            // list is start, middle, end, and index 1 for all other types.
            assertArrayEquals("type " + type, points(convert(type, false, false)[type >= 1 && type <= 6 ? 2 : 1]),
                    points(drawable.mAnimationDocument), 1e-3f);
        }
    }

    /**
     * Returns the minimum and maximum of the x values (axis 0) or y values (axis 1) at indices
     * axis, axis+2 and axis+4 of each segment's six points. The range starts inverted at
     * ±MAX_VALUE, so the first point replaces both ends. A path with no segments returns that
     * inverted pair.
     */
    private static float[] range(SprObjectShapePath path, int axis) {
        float[] range = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (PathInfo info : path.mPathInfoList) {
            float[] points = info.getPoints();
            for (int k = axis; k < 6; k += 2) {
                range[0] = Math.min(range[0], points[k]);
                range[1] = Math.max(range[1], points[k]);
            }
        }
        return range;
    }

    /**
     * Snaps a value to the nearest of five evenly spaced lines that split the range into four
     * bands. For example, with range 10..90 the gap is 20, and 37 gives round(27/20) = 1, which is
     * 30. A zero-width range always returns range[0], because the gap of 0 multiplies whatever the
     * division yields.
     */
    private static float nearestLine(float value, float[] range) {
        float gap = (range[1] - range[0]) / 4;
        return range[0] + Math.round((value - range[0]) / gap) * gap;
    }

    @Test
    public void intermediateTypesPassTheirShapeAtHalfTime() {
        // Paths are paired by index across the three documents and segments by index within each
        // path. This relies on the converter giving the start, middle and end documents the same
        // structure.
        for (int type = 1; type <= 6; type++) {
            SprDocument[] documents = convert(type, false, false);
            ArrayList<SprObjectShapePath> starts = paths(documents[0].getObject(), new ArrayList<SprObjectShapePath>());
            ArrayList<SprObjectShapePath> middles = paths(documents[1].getObject(), new ArrayList<SprObjectShapePath>());
            ArrayList<SprObjectShapePath> ends = paths(documents[2].getObject(), new ArrayList<SprObjectShapePath>());
            for (int i = 0; i < middles.size(); i++) {
                float[] dot = null;
                float[] first = null;
                for (int j = 0; j < middles.get(i).mPathInfoList.size(); j++) {
                    float[] start = starts.get(i).mPathInfoList.get(j).getPoints();
                    float[] point = middles.get(i).mPathInfoList.get(j).getPoints();
                    float[] end = ends.get(i).mPathInfoList.get(j).getPoints();
                    float[] mid = new float[6];
                    for (int k = 0; k < 6; k++) {
                        // The plain average of start and end. Types 4, 5 and 6 are checked against
                        // it.
                        mid[k] = (start[k] + end[k]) / 2;
                    }
                    // dot is the point every pair must collapse onto. For type 1 it is set once
                    // per path, at its first segment. For type 2 it is reset at each move, giving
                    // each sub-path its own point. The condition parses as j == 0 || (type == 2 &&
                    // is a move).
                    if (j == 0 || type == 2 && middles.get(i).mPathInfoList.get(j).type == SprObjectShapePath.TYPE_MOVE) {
                        dot = point;
                    }
                    // Captured once per path, at j == 0: the first segment's averaged point and
                    // its middle point. Type 6's scaling check uses them as anchors.
                    first = j == 0 ? new float[] {mid[0], mid[1], point[0], point[1]} : first;
                    for (int k = 0; k < 6; k += 2) {
                        if (type <= 2) {
                            // 1 each path at one point, 2 each sub-path at one point
                            assertArrayEquals(new float[] {dot[0], dot[1]}, new float[] {point[k], point[k + 1]}, 0);
                        } else if (type == 3) {
                            // Type 3 puts every point on the circle of radius hypot(50, 50) ≈
                            // 70.71 around (50,50), the circle through the corners of a 0..100
                            // box.
                            assertEquals(Math.hypot(50, 50), Math.hypot(point[k] - 50, point[k + 1] - 50), 1e-3);
                        } else if (type == 4) {
                            // Type 4 averages x and snaps y to the nearest of the five horizontal
                            // lines across the start path's y range. Type 5 is the mirror case.
                            assertEquals(mid[k], point[k], 1e-3f);
                            assertEquals(nearestLine(start[k + 1], range(starts.get(i), 1)), point[k + 1], 1e-3f);
                        } else if (type == 5) {
                            assertEquals(nearestLine(start[k], range(starts.get(i), 0)), point[k], 1e-3f);
                            assertEquals(mid[k + 1], point[k + 1], 1e-3f);
                        } else {
                            // the midway shape at half its size
                            assertEquals((mid[k] - first[0]) / 2, point[k] - first[2], 1e-3f);
                            assertEquals((mid[k + 1] - first[1]) / 2, point[k + 1] - first[3], 1e-3f);
                        }
                    }
                }
            }
        }
        SprMorphingAnimationDrawable drawable = new SprMorphingAnimationDrawable(mResources, R.raw.morph_start,
                R.raw.morph_end, SprMorphingAnimationDrawable.TYPE_INTERMEDIATE_CIRCLE);
        drawable.start();
        // 51 frames puts the run just past the half time named in the test; at that frame every
        // point of the drawable lies on the type 3 circle.
        idle(510);
        float[] points = points(drawable.mAnimationDocument);
        for (int k = 0; k < points.length; k += 2) {
            assertEquals(Math.hypot(50, 50), Math.hypot(points[k] - 50, points[k + 1] - 50), 1e-3);
        }
        // a path the start lacks grows from its dot after half time
        drawable = new SprMorphingAnimationDrawable(SprDrawableTest.load("<svg viewBox='0 0 9 9'></svg>"),
                SprDrawableTest.load("<svg viewBox='0 0 9 9'><path d='M1 1 H4'/></svg>"), 1);
        drawable.start();
        idle(800);
        // 2.5 is the average of the new path's x values 1 and 4. After 800 ms its first point must
        // have left that value.
        assertNotEquals(2.5f, points(drawable.mAnimationDocument)[0], 0.1f);
    }

    @Test
    public void converterMatchesObjectsSegmentsAndAttributes() {
        SprDocument start = SprDrawableTest.load("<svg viewBox='0 0 10 10'><g><path d='M0 0 L10 0 L10 10 Z' fill='#f00'/>"
                + "<path d='M1 1 L2 2'/></g></svg>").getDocument();
        SprDocument end = SprDrawableTest.load("<svg viewBox='0 0 10 10'><path d='M0 0 Q5 5 10 0 M5 5 L6 6 Z' fill='none'"
                + " stroke='#0f0' stroke-width='4'/></svg>").getDocument();
        // Type 0 without optimize or ex-gradient, so only the object, segment and attribute
        // matching is tested.
        ArrayList<SprDocument> documents = new SprDocumentConverter(start, end, 0, false, false).getDocumentList();
        SprObjectShapeGroup startGroup = (SprObjectShapeGroup) documents.get(0).getObject().getObject(0);
        SprObjectShapeGroup endGroup = (SprObjectShapeGroup) documents.get(1).getObject().getObject(0);
        // The end's single path is wrapped in a group of two, so that it pairs with the start
        // group's two paths.
        assertEquals(2, endGroup.getObjectCount());
        // The start's second path has no end counterpart. It is paired with a move and a cubic,
        // both at (2,2), that path's last point.
        assertEquals("1:2,2 4:2,2", SprDrawableTest.points(endGroup.getObject(1)));
        // sub-paths and segments of the same types; the first sub-path's close goes, as the end's is open
        String types = "1 4 4 4 1 4 4 5";
        assertEquals(types, SprDrawableTest.points(startGroup.getObject(0)).replaceAll(":\\S*", ""));
        assertEquals(types, SprDrawableTest.points(endGroup.getObject(0)).replaceAll(":\\S*", ""));
        ArrayList<SprAttributeBase> startAttributes = startGroup.getObject(0).mAttributeList;
        ArrayList<SprAttributeBase> endAttributes = endGroup.getObject(0).mAttributeList;
        // A missing attribute takes the other side's colour with alpha 0, and a missing stroke
        // width becomes 0. The end's absent fill becomes transparent red, and the start's absent
        // stroke becomes transparent green, so both fade rather than jump.
        assertEquals(0xFFFF0000, ((SprAttributeColor) startAttributes.get(0)).color);
        assertEquals(0x00FF0000, ((SprAttributeColor) endAttributes.get(0)).color);
        assertEquals(0x0000FF00, ((SprAttributeColor) startAttributes.get(1)).color);
        assertEquals(0xFF00FF00, ((SprAttributeColor) endAttributes.get(1)).color);
        assertEquals(0, ((SprAttributeStrokeWidth) startAttributes.get(2)).strokeWidth, 0);
        assertEquals(4, ((SprAttributeStrokeWidth) endAttributes.get(2)).strokeWidth, 0);

        // already matching type for type: left as they are with OPTION_OPTIMIZE, raised to cubics without
        SprDocument same = SprDrawableTest.load("<svg viewBox='0 0 10 10'><g><path d='M1 1 L9 1 L9 9 Z'/>"
                + "<path d='M1 1 L2 3'/></g></svg>").getDocument();
        for (boolean optimize : new boolean[] {true, false}) {
            SprObjectBase path = ((SprObjectShapeGroup) new SprDocumentConverter(start, same, 0, optimize, false)
                    .getDocumentList().get(1).getObject().getObject(0)).getObject(0);
            // With optimize the lines stay type 2 and the close follows directly. Without it every
            // line becomes a cubic, and the close gains a cubic back to (1,1).
            assertEquals(optimize ? "1:1,1 2:9,1 2:9,9 5:1,1" : "1:1,1 4:9,1 4:9,9 4:1,1 5:1,1", SprDrawableTest.points(path));
        }
    }

    @Test
    public void sequentialModeStaggersPathsAndExGradientMorphsAcrossTypes() {
        SprMorphingAnimationDrawable drawable = new SprMorphingAnimationDrawable(mResources, R.raw.morph_start, R.raw.morph_end,
                SprMorphingAnimationDrawable.TYPE_NONE, (byte) (SprMorphingAnimationDrawable.OPTION_SEQUENTIAL_MODE
                | SprMorphingAnimationDrawable.OPTION_EX_GRADIENT_ANIMATION));
        drawable.start();
        idle(210);
        SprObjectShapeGroup group = (SprObjectShapeGroup) drawable.mAnimationDocument.getObject().getObject(0);
        // the second of the group's two paths starts a quarter of the duration later
        assertNotEquals(10, ((SprObjectShapePath) group.getObject(0)).mPathInfoList.get(0).x, 0);
        assertEquals(30, ((SprObjectShapePath) group.getObject(1)).mPathInfoList.get(0).x, 0);
        idle(300);
        // the plain fill turned radial, its stops on their way from #3366cc to the end's
        SprAttributeColor fill = (SprAttributeColor) group.getObject(0).mAttributeList.get(0);
        assertEquals(SprAttributeColor.COLOR_TYPE_RADIAL_GRADIENT, fill.colorType);
        assertEquals(0xFF99B266, fill.gradient.colors[0]);
    }

    @Test
    public void playbackFollowsPauseResumeRepeatReverseAndStop() {
        SprMorphingAnimationDrawable drawable = listened(new SprMorphingAnimationDrawable(mResources, R.raw.morph_start,
                R.raw.morph_end, SprMorphingAnimationDrawable.TYPE_NONE));
        // The run takes 400 ms with a null interpolator; the x of 30 asserted after pausing at 210
        // ms is halfway from the corner's 10 to the circle top's 50.
        drawable.setDuration(400);
        drawable.setInterpolator(null);
        drawable.start();
        idle(210);
        // a frame drawn while running: the idle drawable shows the end from then on
        drawn(drawable);
        // The same PathInfo object is read again below, so these asserts rely on the animation
        // updating it in place.
        PathInfo corner = ((SprObjectShapePath) square(drawable.mAnimationDocument)).mPathInfoList.get(0);
        drawable.pause();
        assertTrue(drawable.isPaused());
        // Paused for 300 ms, the corner must not move from its paused value.
        idle(300);
        assertEquals(30, corner.x, 1e-3f);
        drawable.resume();
        // 200 ms after resuming covers the rest of the 400 ms run, so the End event follows Start,
        // Pause and Resume.
        idle(200);
        assertEquals("[Start, Pause, Resume, End]", mEvents.toString());
        assertEquals(50, corner.x, 0);
        drawable.reverse();
        // Right after reverse() the drawable paints the start square again.
        assertEquals(new RectF(10, 10, 90, 90), drawnBounds(drawable));
        // 410 ms covers a full reversed run of 400 ms, bringing the corner back to 10.
        idle(410);
        assertEquals(10, corner.x, 0);
        drawable.start();
        idle(210);
        drawn(drawable);
        idle(300);
        assertEquals(new RectF(20, 20, 80, 80), drawnBounds(drawable));

        drawable = new SprMorphingAnimationDrawable(mResources, R.raw.morph_start, R.raw.morph_end, 0);
        // One extra pass played in reverse: forward to the end, then back to the start.
        drawable.setRepeatCount(1);
        drawable.setRepeatMode(SprAbsAnimationDrawable.REPEAT_MODE_REVERSE);
        drawable.start();
        idle(1500);
        // Still running at 1500 ms, which is past the 1100 ms after which a single pass had ended
        // in the tests above; stopped by 2100 ms, and resting on the start document, which is
        // index 0.
        assertTrue(drawable.isRunning());
        idle(600);
        assertFalse(drawable.isRunning());
        assertArrayEquals(points(convert(0, false, false)[0]), points(drawable.mAnimationDocument), 1e-4f);
        drawable.start();
        idle(100);
        drawable.stop();
        assertFalse(drawable.isRunning());
        // stop ends the run at once, where its reversed repeat ends: on the start
        assertArrayEquals(points(convert(0, false, false)[0]), points(drawable.mAnimationDocument), 1e-4f);
        drawable = listened(new SprMorphingAnimationDrawable(mResources, R.raw.morph_start, R.raw.morph_end, 0));
        // A negative repeat count keeps the run going at 1500 ms, past where a single pass ends.
        drawable.setRepeatCount(-5);
        drawable.start();
        idle(1500);
        assertTrue(drawable.isRunning());
        drawable.setCacheEnabled(true, new Rect(0, 0, 100, 100));
        drawn(drawable);
        drawable.destroyDrawingCache();
        // With the cache enabled and then destroyed, drawing still records a Path draw on the
        // canvas.
        assertTrue(shadowOf(drawn(drawable)).getDescription().contains("Path"));
    }

    @Test
    public void animatorRunsOnItsOwnAndFlipsTurnBothWays() {
        SprDocumentConverter converter = new SprDocumentConverter(load(R.raw.morph_start), load(R.raw.morph_end),
                SprMorphingAnimationDrawable.TYPE_ROTATE_CW_90, false, false);
        SprDocument start = converter.getDocumentList().get(0);
        SprDocument end = converter.getDocumentList().get(1);
        // The animator runs on the converter's working document without a drawable, over 300 ms.
        SprMorphingAnimator animator = new SprMorphingAnimator(converter.getAnimationDocument(), start, end, 300);
        animator.setEvaluator(SprMorphingAnimator.EVALUATOR_ROTATE_CW_90);
        animator.start();
        idle(200);
        // At 200 ms it has not reached the end. By 400 ms it has passed 300 ms and must equal the
        // end document.
        assertNotEquals(points(end)[0], points(converter.getAnimationDocument())[0], 1);
        idle(200);
        assertArrayEquals(points(end), points(converter.getAnimationDocument()), 1e-3f);

        SprObjectShapePath work = (SprObjectShapePath) square(converter.getAnimationDocument());
        // Holds the first segment's points at quarter time for the two directions of a pair;
        // options 0 and 1 fill it, then options 2 and 3 reuse it.
        float[][] turned = new float[2][];
        for (int option = 0; option < 4; option++) {
            // The 0,0,100,100 box puts the centre lines at 50, as the half-time asserts below
            // expect. Options 0 and 1 turn about the horizontal line, where y is 50, and options 2
            // and 3 about the vertical line, where x is 50.
            new SprAnimationPathFlipEvaluator(work, 0, 0, 100, 100, option).evaluate(0.25f, square(start), square(end));
            turned[option % 2] = work.mPathInfoList.get(0).getPoints();
            new SprAnimationPathFlipEvaluator(work, 0, 0, 100, 100, option).evaluate(0.5f, square(start), square(end));
            for (PathInfo info : work.mPathInfoList) {
                // half way the shape lies on the centre line it turns about
                assertEquals(50, option < 2 ? info.y : info.x, 1e-3f);
            }
            if (option % 2 == 1) {
                // The two directions of a pair agree on one coordinate of the first point and
                // differ by more than 0.1 on the other, so they turn opposite ways.
                assertNotEquals(turned[0][option < 2 ? 0 : 1], turned[1][option < 2 ? 0 : 1], 0.1f);
                assertEquals(turned[0][option < 2 ? 1 : 0], turned[1][option < 2 ? 1 : 0], 1e-3f);
            }
        }
    }
}

/*
 * Robolectric tests that feed SVG text into SprDrawable and check the document tree it builds, the
 * inputs it rejects, deep cloning, the order and paints of drawing, and the transformer, color
 * generator and matrix evaluator that act on documents. Each test loads through a Resources whose
 * openRawResource returns the given string's bytes for any id.
 */
package com.samsung.android.spr.drawable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.RectF;

import com.samsung.android.spr.animation.animator.SprAnimationMatrixEvaluator;
import com.samsung.android.spr.animation.converter.SprColorGenerator;
import com.samsung.android.spr.animation.translator.SprMatrixTransformer;
import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeBase;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeMatrix;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeWidth;
import com.samsung.android.spr.drawable.document.attribute.impl.SprGradientBase;
import com.samsung.android.spr.drawable.document.attribute.impl.SprLinearGradient;
import com.samsung.android.spr.drawable.document.attribute.impl.SprRadialGradient;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath.PathInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SprDrawableTest {
    /**
     * Three top-level objects: a translated and scaled group holding a rotated square with a
     * linear fill, a stroke and a stroke width; a quadratic-plus-cubic path with a radial fill;
     * and an open polyline with only a stroke. Width 200 and height 100 become the document's
     * bounds.
     */
    private static final String SHAPES = "<svg xmlns='http://www.w3.org/2000/svg' width='200' height='100'>"
            + "<linearGradient id='fade' x1='0' y1='0' x2='0' y2='100'><stop offset='0' stop-color='#fff'/>"
            + "<stop offset='100%' stop-color='#000'/></linearGradient>"
            + "<radialGradient id='glow' cx='150' cy='50' r='30'><stop offset='0' stop-color='#00ff00'/>"
            + "<stop offset='1' stop-color='#008000'/></radialGradient>"
            + "<g transform='translate(10 20) scale(2)'><path d='m10 10 h20 v20 l-20 0 z' fill='url(#fade)'"
            + " stroke='#abc' stroke-width='3' transform='rotate(90 20 20)'/></g>"
            + "<path d='M120 50 Q150 0 180 50 c-10 40 -50 40 -60 0' fill='url(#glow)'/>"
            + "<path d='M0 0 L10 10 20 0' fill='none' stroke='#123456'/></svg>";

    /**
     * Builds a drawable from SVG text by wrapping the application's Resources; the id 0 passed to
     * the factory doesn't matter, because the override ignores it.
     */
    static SprDrawable load(final String svg) {
        Resources base = RuntimeEnvironment.getApplication().getResources();
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                // Returns a fresh stream on every call, so the text can be read more than once.
                return new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8));
            }
        };
        return SprDrawable.createFromResourceStreamForAnimation(resources, 0);
    }

    /**
     * Writes each segment as type:x,y with coordinates rounded to whole numbers, separated by
     * spaces. For example, a move to (10, 10) followed by a line to (30, 10) gives "1:10,10
     * 2:30,10".
     */
    static String points(SprObjectBase path) {
        StringBuilder text = new StringBuilder();
        for (PathInfo info : ((SprObjectShapePath) path).mPathInfoList) {
            text.append(String.format(Locale.US, "%d:%.0f,%.0f ", info.type, info.x, info.y));
        }
        return text.toString().trim();
    }

    /**
     * Maps a single point through the matrix, so tests check a transform by where it sends a point
     * rather than by its entries.
     */
    private static float[] map(Matrix matrix, float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    @Test
    public void loadsTreePointsAndAttributes() {
        SprDocument document = load(SHAPES).getDocument();
        // The bounds come from width and height, starting at 0,0.
        assertArrayEquals(new float[] {0, 0, 200, 100},
                new float[] {document.mLeft, document.mTop, document.mRight, document.mBottom}, 0);
        assertEquals(1, document.mDensity, 0);
        SprObjectShapeGroup root = document.getObject();
        assertEquals(3, root.getObjectCount());
        SprObjectShapeGroup group = (SprObjectShapeGroup) root.getObject(0);
        // translate(10 20) scale(2) sends (1, 0) to (2 * 1 + 10, 0 + 20) = (12, 20).
        assertArrayEquals(new float[] {12, 20}, map(((SprAttributeMatrix) group.mAttributeList.get(0)).matrix, 1, 0), 1e-4f);

        SprObjectShapePath square = (SprObjectShapePath) group.getObject(0);
        // The relative m, h, v and l commands resolve to absolute points, and the close records
        // the sub-path start (10, 10).
        assertEquals("1:10,10 2:30,10 2:30,30 2:10,30 5:10,10", points(square));
        // The square's attributes come out in the order fill, stroke, stroke-width, transform, and
        // the index lookups below rely on that order.
        SprAttributeColor fill = (SprAttributeColor) square.mAttributeList.get(0);
        assertEquals(SprAttributeColor.COLOR_TYPE_LINEAR_GRADIENT, fill.colorType);
        assertEquals(100, ((SprLinearGradient) fill.gradient).y2, 0);
        assertArrayEquals(new int[] {Color.WHITE, Color.BLACK}, fill.gradient.colors);
        // Offsets written as 0 and 100% both come out as the fractions 0 and 1.
        assertArrayEquals(new float[] {0, 1}, fill.gradient.positions, 0);
        // The short form #abc expands to AABBCC with full alpha.
        assertEquals(0xFFAABBCC, ((SprAttributeColor) square.mAttributeList.get(1)).color);
        assertEquals(3, ((SprAttributeStrokeWidth) square.mAttributeList.get(2)).strokeWidth, 0);
        // rotate(90 20 20) sends (10, 10) to (30, 10): the offset (-10, -10) from the center,
        // turned 90 degrees, becomes (10, -10), and adding the center gives (30, 10).
        assertArrayEquals(new float[] {30, 10}, map(((SprAttributeMatrix) square.mAttributeList.get(3)).matrix, 10, 10), 1e-4f);

        SprObjectShapePath curve = (SprObjectShapePath) root.getObject(1);
        // The relative c ends at (180 - 60, 50 + 0) = (120, 50), the start of the curve.
        assertEquals("1:120,50 3:180,50 4:120,50", points(curve));
        // The quadratic's unused second control point holds its end point (180, 50).
        assertArrayEquals(new float[] {180, 50, 150, 0, 180, 50}, curve.mPathInfoList.get(1).getPoints(), 0);
        // The relative c's control points are added to the current point (180, 50): (-10, 40)
        // becomes (170, 90) and (-50, 40) becomes (130, 90).
        assertArrayEquals(new float[] {120, 50, 170, 90, 130, 90}, curve.mPathInfoList.get(2).getPoints(), 0);
        // A path with only a fill gets no stroke or stroke-width attribute.
        assertEquals(1, curve.mAttributeList.size());
        SprAttributeColor glow = (SprAttributeColor) curve.mAttributeList.get(0);
        assertEquals(SprAttributeColor.COLOR_TYPE_RADIAL_GRADIENT, glow.colorType);
        assertEquals(150, ((SprRadialGradient) glow.gradient).cx, 0);

        SprObjectShapePath line = (SprObjectShapePath) root.getObject(2);
        assertEquals("1:0,0 2:10,10 2:20,0", points(line));
        // fill='none' adds no fill attribute, so the stroke is the only attribute.
        assertEquals(1, line.mAttributeList.size());
        assertEquals(SprAttributeBase.TYPE_STROKE, line.mAttributeList.get(0).mType);
        assertEquals(0xFF123456, ((SprAttributeColor) line.mAttributeList.get(0)).color);
    }

    @Test
    public void rejectsWhatTheSubsetDoesNotRead() {
        String svg = "<svg viewBox='0 0 10 10'>";
        String[] bad = {"<html/>", svg + "<path d='M0 0 L5 5' fill='url(#nowhere)'/></svg>",
                svg + "<path d='M0 0 A5 5 0 0 1 10 10'/></svg>", svg + "<path d='10 10'/></svg>",
                svg + "<path d='M0 0 L5'/></svg>", svg + "<path d='M0 0' fill='red'/></svg>",
                svg + "<path d='M0 0' transform='skewX(5)'/></svg>", "<svg><path d='M0 0'/></svg>", svg + "<path",
                svg + "<linearGradient id='g' x1='0' y1='0' x2='1' y2='0'><stop offset='0' stop-color='#fff'/>"
                        + "</linearGradient></svg>"};
        for (String text : bad) {
            // fail throws an AssertionError, which the IllegalArgumentException catch doesn't
            // take, so an input that loads ends the test with that input's text as the message.
            try {
                load(text);
                fail(text);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void cloneSharesNoMutablePart() throws Exception {
        SprDocument document = load(SHAPES).getDocument();
        SprObjectShapePath square = (SprObjectShapePath) ((SprObjectShapeGroup) document.getObject().getObject(0)).getObject(0);
        SprGradientBase gradient = ((SprAttributeColor) square.mAttributeList.get(0)).gradient;

        SprDocument copy = document.clone();
        SprMatrixTransformer transformer = new SprMatrixTransformer();
        transformer.postRotate(30, 0, 0);
        // Moves every point of the copy; the original's square must keep its points afterwards.
        transformer.mapDocument(copy);
        SprObjectShapeGroup copyGroup = (SprObjectShapeGroup) copy.getObject().getObject(0);
        ((SprAttributeMatrix) copyGroup.mAttributeList.get(0)).matrix.postScale(3, 3);
        copyGroup.mObjectList.clear();
        SprObjectShapePath copyCurve = (SprObjectShapePath) copy.getObject().getObject(1);
        SprAttributeColor copyGlow = (SprAttributeColor) copyCurve.mAttributeList.get(0);
        // Writes into the copy's arrays in place, which only stays off the original because the
        // gradient clone copies colors and positions.
        copyGlow.gradient.colors[0] = 0;
        copyGlow.gradient.positions[0] = 0.5f;

        assertEquals(1, ((SprObjectShapeGroup) document.getObject().getObject(0)).getObjectCount());
        assertEquals("1:10,10 2:30,10 2:30,30 2:10,30 5:10,10", points(square));
        // The original square's linear gradient had no matrix, and mapping the copy must not have
        // given it one.
        assertNull(gradient.matrix);
        assertArrayEquals(new float[] {12, 20}, map(((SprAttributeMatrix) document.getObject().getObject(0)
                .mAttributeList.get(0)).matrix, 1, 0), 1e-4f);
        SprAttributeColor glow = (SprAttributeColor) document.getObject().getObject(1).mAttributeList.get(0);
        assertEquals(0xFF00FF00, glow.gradient.colors[0]);
        assertEquals(0, glow.gradient.positions[0], 0);
    }

    @Test
    public void drawsFillsThenStrokesThroughTheColorFilter() {
        SprDrawable drawable = load(SHAPES);
        // The filter's effect on the pixels isn't checked, only that the same filter object
        // reaches every recorded paint.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        drawable.setColorFilter(filter);
        // Bounds of 400 by 200 are twice the document's 200 by 100.
        drawable.setBounds(0, 0, 400, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        drawable.draw(canvas);

        ShadowCanvas shadow = shadowOf(canvas);
        // Four path draws: the square's fill and stroke, the curve's fill and the polyline's
        // stroke.
        assertEquals(4, shadow.getPathPaintHistoryCount());
        Paint[] paints = new Paint[4];
        for (int i = 0; i < 4; i++) {
            paints[i] = shadow.getDrawnPathPaint(i);
            assertSame(filter, paints[i].getColorFilter());
        }
        // The square's fill then stroke, then the curve's fill, then the polyline's stroke,
        // following the document's object order.
        assertEquals(Arrays.asList(Paint.Style.FILL, Paint.Style.STROKE, Paint.Style.FILL, Paint.Style.STROKE),
                Arrays.asList(paints[0].getStyle(), paints[1].getStyle(), paints[2].getStyle(), paints[3].getStyle()));
        assertEquals(LinearGradient.class, paints[0].getShader().getClass());
        assertEquals(0xFFAABBCC, paints[1].getColor());
        // Width 3 comes from the square's stroke-width attribute; the polyline has none, so it is
        // drawn at width 1.
        assertEquals(3, paints[1].getStrokeWidth(), 0);
        assertEquals(RadialGradient.class, paints[2].getShader().getClass());
        // A plain stroke has no shader, even though the radial fill just before it used the same
        // shared paint.
        assertNull(paints[3].getShader());
        assertEquals(1, paints[3].getStrokeWidth(), 0);
        RectF bounds = new RectF();
        shadow.getDrawnPath(0).computeBounds(bounds, true);
        // The recorded path keeps the square's own coordinates, because the scaling and the
        // matrices are applied to the canvas rather than to the path.
        assertEquals(new RectF(10, 10, 30, 30), bounds);
    }

    @Test
    public void transformerRotatesEveryPointAndGradient() {
        SprDocument document = load(SHAPES).getDocument();
        SprMatrixTransformer transformer = new SprMatrixTransformer();
        // Example: the quadratic's control point (150, 0) turns to (100 - 0, 150) = (100, 150),
        // and its end (180, 50) turns to (50, 180).
        transformer.postRotate(90, 50, 50);
        transformer.mapDocument(document);
        SprObjectShapePath curve = (SprObjectShapePath) document.getObject().getObject(1);
        // (x, y) turns to (100 - y, x) about (50, 50)
        assertArrayEquals(new float[] {50, 180, 100, 150, 50, 180}, curve.mPathInfoList.get(1).getPoints(), 1e-3f);
        SprGradientBase glow = ((SprAttributeColor) curve.mAttributeList.get(0)).gradient;
        // The radial gradient is moved through its matrix rather than through cx and cy: its
        // center (150, 50) lands on (50, 150).
        assertArrayEquals(new float[] {50, 150}, map(glow.matrix, 150, 50), 1e-3f);
    }

    @Test
    public void colorGeneratorBringsPairsToOneTypeAndStopCount() throws Exception {
        SprDocument document = load(SHAPES).getDocument();
        SprAttributeColor linear = (SprAttributeColor) ((SprObjectShapeGroup) document.getObject().getObject(0))
                .getObject(0).mAttributeList.get(0);
        SprAttributeColor radial = (SprAttributeColor) document.getObject().getObject(1).mAttributeList.get(0);

        SprAttributeColor plain = new SprAttributeColor(SprAttributeBase.TYPE_FILL, 0xFF112233);
        // The generator receives a copy of the linear fill, so the unchanged fill can still be
        // used in the second pairing below.
        SprAttributeColor linearCopy = linear.clone();
        SprColorGenerator.generateAttributeColor(plain, linearCopy);
        assertEquals(SprAttributeColor.COLOR_TYPE_LINEAR_GRADIENT, plain.colorType);
        assertArrayEquals(new int[] {0xFF112233, 0xFF112233}, plain.gradient.colors);
        assertArrayEquals(linearCopy.gradient.positions, plain.gradient.positions, 0);

        // a linear of three stops meeting a radial of two: both radial of three stops
        linear.gradient.colors = new int[] {Color.RED, Color.GREEN, Color.BLUE};
        linear.gradient.positions = new float[] {0, 0.5f, 1};
        // After the pairing, both colors are radial with three stops. The radial's positions
        // become 0, 1, 1, and its matrix is the identity.
        SprColorGenerator.generateAttributeColor(linear, radial);
        assertEquals(SprAttributeColor.COLOR_TYPE_RADIAL_GRADIENT, linear.colorType);
        assertEquals(3, linear.gradient.colors.length);
        assertEquals(3, radial.gradient.colors.length);
        assertArrayEquals(new float[] {0, 1, 1}, radial.gradient.positions, 0);
        assertTrue(radial.gradient.matrix.isIdentity());
    }

    @Test
    public void matrixEvaluatorRotatesScalesAndTranslatesByFraction() {
        SprAttributeMatrix attribute = new SprAttributeMatrix(new Matrix());
        SprAnimationMatrixEvaluator evaluator = new SprAnimationMatrixEvaluator(attribute);
        ArrayList<Object> transforms = new ArrayList<Object>();
        transforms.add(evaluator.new Rotation(90));
        transforms.add(evaluator.new Scale(3, 3));
        transforms.add(evaluator.new Translation(10, 0));
        evaluator.setAnimation(transforms);
        evaluator.evaluate(0, null, null);
        evaluator.evaluate(1, null, null);
        assertArrayEquals(new float[] {10, 3}, map(attribute.matrix, 1, 0), 1e-4f);
        // At fraction 0.5 the rotation is 45 degrees, the scale 2 and the shift 5, so (1, 0) goes
        // to 2 * (cos 45, sin 45) plus (5, 0).
        evaluator.evaluate(0.5f, null, null);
        // 2 * sqrt(0.5) is 2 * cos 45 = 2 * sin 45, the coordinate of the rotated and scaled
        // point.
        float half = (float) (2 * Math.sqrt(0.5));
        assertArrayEquals(new float[] {5 + half, half}, map(attribute.matrix, 1, 0), 1e-4f);
    }
}

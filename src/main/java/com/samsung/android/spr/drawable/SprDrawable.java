/*
 * Reads the SVG in one pass over pull events. A stack of open groups tracks nesting, so each path
 * or group goes into the innermost one. A single current gradient collects its stops until its end
 * tag, where it is checked and built. Gradients are kept by id and cloned into each color that
 * refers to them. The drawable prepares the document through the renderer when its bounds change,
 * and draws it with the canvas moved to the bounds' top-left corner.
 */
package com.samsung.android.spr.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Xml;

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
import com.samsung.android.spr.drawable.engine.SprRendererFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A drawable of one SprDocument, read from a raw resource in a subset of SVG: {@code <svg>} with a
 * viewBox (or width and height), {@code <g>}, {@code <path>} (d, fill, stroke, stroke-width,
 * transform), {@code <linearGradient>} and {@code <radialGradient>} with {@code <stop>} in user
 * coordinates, defined before their use as url(#id). Colors are #rgb or #rrggbb; fill is black by
 * default and none paints nothing. Path data takes M L H V C Q Z, absolute and relative.
 */
public class SprDrawable extends Drawable {
    /**
     * Matches an optional sign, digits with an optional fraction or a fraction with a leading dot,
     * and an optional exponent. Examples: "-1.5e3", ".5", "7.".
     */
    private static final String NUMBER = "[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?";
    private static final Pattern NUMBER_PATTERN = Pattern.compile(NUMBER);
    /**
     * Each token is one letter or one number, and commas and spaces are skipped. Example:
     * "M10-5L.5.5" gives M, 10, -5, L, .5, .5.
     */
    private static final Pattern PATH_TOKEN_PATTERN = Pattern.compile("[A-Za-z]|" + NUMBER);
    /**
     * Each match is a function name and the text inside its parentheses. Example: "translate(10
     * 20)".
     */
    private static final Pattern TRANSFORM_PATTERN = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");

    private final SprDocument mDocument;
    /**
     * Passed to the renderer's preDraw and holds the color filter.
     */
    private final Paint mPaint = new Paint();

    public SprDrawable(SprDocument document) {
        mDocument = document;
    }

    public SprDocument getDocument() {
        return mDocument;
    }

    /**
     * Reads the raw resource id. Throws IllegalArgumentException when it is no SVG of the subset
     * this class reads.
     */
    public static SprDrawable createFromResourceStreamForAnimation(Resources res, int id) {
        // try-with-resources closes the stream whether parsing succeeds or throws.
        try (InputStream is = res.openRawResource(id)) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding itself.
            parser.setInput(is, null);
            return new SprDrawable(parse(parser));
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Can't read SVG resource " + id, e);
        }
    }

    private static SprDocument parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        SprDocument document = null;
        ArrayDeque<SprObjectShapeGroup> groups = new ArrayDeque<SprObjectShapeGroup>();
        HashMap<String, SprGradientBase> gradients = new HashMap<String, SprGradientBase>();
        SprGradientBase gradient = null;

        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "svg": {
                        String viewBox = parser.getAttributeValue(null, "viewBox");
                        // A viewBox is min-x, min-y, width, height, and the right and bottom edges
                        // are min plus size. Example: "0 0 24 24" gives 0, 0, 24, 24.
                        float[] box = viewBox != null ? numbers(viewBox) : new float[] {0, 0,
                                number(parser, "width"), number(parser, "height")};
                        SprObjectShapeGroup root = new SprObjectShapeGroup();
                        document = new SprDocument(box[0], box[1], box[0] + box[2], box[1] + box[3], root);
                        groups.push(root);
                    } break;
                    case "g": {
                        SprObjectShapeGroup group = new SprObjectShapeGroup();
                        addTransform(group, parser.getAttributeValue(null, "transform"));
                        groups.peek().mObjectList.add(group);
                        groups.push(group);
                    } break;
                    case "path":
                        groups.peek().mObjectList.add(parsePath(parser, gradients));
                        break;
                    case "linearGradient": {
                        SprLinearGradient linear = new SprLinearGradient();
                        linear.x1 = number(parser, "x1");
                        linear.y1 = number(parser, "y1");
                        linear.x2 = number(parser, "x2");
                        linear.y2 = number(parser, "y2");
                        gradient = linear;
                    } break;
                    case "radialGradient": {
                        SprRadialGradient radial = new SprRadialGradient();
                        radial.cx = number(parser, "cx");
                        radial.cy = number(parser, "cy");
                        radial.r = number(parser, "r");
                        gradient = radial;
                    } break;
                    case "stop": {
                        // Each stop grows both arrays by one, so positions and colors always have
                        // the same length.
                        int count = gradient.colors.length;
                        gradient.positions = Arrays.copyOf(gradient.positions, count + 1);
                        gradient.colors = Arrays.copyOf(gradient.colors, count + 1);
                        // Example: "50%" gives 0.5, and so does "0.5".
                        gradient.positions[count] = number(parser, "offset")
                                / (parser.getAttributeValue(null, "offset").endsWith("%") ? 100 : 1);
                        gradient.colors[count] = parseColor(parser.getAttributeValue(null, "stop-color"));
                    } break;
                }
                // Runs after the switch for both gradient kinds. It empties the stop arrays so
                // stops are counted from zero, then registers the gradient under its id before its
                // stops are read.
                if (parser.getName().endsWith("Gradient")) {
                    gradient.colors = new int[0];
                    gradient.positions = new float[0];
                    gradients.put(parser.getAttributeValue(null, "id"), gradient);
                }
            } else if (event == XmlPullParser.END_TAG) {
                // Only the end of a g pops. The root pushed by svg stays on the stack.
                if (parser.getName().equals("g")) {
                    groups.pop();
                } else if (parser.getName().endsWith("Gradient")) {
                    if (gradient.colors.length < 2) {
                        throw new IllegalArgumentException("A gradient needs two stops or more");
                    }
                    gradient.updateGradient();
                    gradient = null;
                }
            }
        }
        if (document == null) {
            throw new IllegalArgumentException("No <svg> element");
        }
        return document;
    }

    private static SprObjectShapePath parsePath(XmlPullParser parser, HashMap<String, SprGradientBase> gradients) {
        SprObjectShapePath path = new SprObjectShapePath();
        String fill = parser.getAttributeValue(null, "fill");
        String stroke = parser.getAttributeValue(null, "stroke");
        String strokeWidth = parser.getAttributeValue(null, "stroke-width");
        // Attributes are added as fill, stroke, stroke width, transform. Without a fill the path
        // gets black, without a stroke no stroke color, so the fill comes first unless it is
        // "none".
        addColor(path, SprAttributeBase.TYPE_FILL, fill == null ? "#000" : fill, gradients);
        addColor(path, SprAttributeBase.TYPE_STROKE, stroke == null ? "none" : stroke, gradients);
        if (strokeWidth != null) {
            // Takes the first number, so "2px" gives 2.
            path.mAttributeList.add(new SprAttributeStrokeWidth(numbers(strokeWidth)[0]));
        }
        addTransform(path, parser.getAttributeValue(null, "transform"));

        String data = parser.getAttributeValue(null, "d");
        ArrayList<String> tokens = new ArrayList<String>();
        Matcher matcher = PATH_TOKEN_PATTERN.matcher(data == null ? "" : data);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        char command = 0;
        float x = 0, y = 0, startX = 0, startY = 0;
        // i moves only past the tokens used. A letter sets the command, and a number repeats the
        // current one. Example: "L1 2 3 4" gives two lines.
        for (int i = 0; i < tokens.size(); ) {
            if (Character.isLetter(tokens.get(i).charAt(0))) {
                command = tokens.get(i++).charAt(0);
            } else if (command == 0 || command == 'Z' || command == 'z') {
                throw new IllegalArgumentException("Path data has a number without a command: " + data);
            }
            char upper = Character.toUpperCase(command);
            // relative commands add the current point
            float dx = command == upper ? 0 : x;
            float dy = command == upper ? 0 : y;
            int index = "ZHVMLQC".indexOf(upper);
            if (index < 0) {
                throw new IllegalArgumentException("Unsupported path command " + command);
            }
            // The position in "ZHVMLQC" picks the count from "0112246": Z 0, H and V 1, M and L 2,
            // Q 4, C 6.
            int count = "0112246".charAt(index) - '0';
            float[] args = new float[count];
            for (int k = 0; k < count; k++, i++) {
                if (i >= tokens.size() || Character.isLetter(tokens.get(i).charAt(0))) {
                    throw new IllegalArgumentException("Path data is missing a number after " + command);
                }
                // Even positions get dx and odd ones dy, except V, whose single number is a y.
                // Example: at (10,5), "l 2 3" ends at (12,8). Control points are offset from the
                // same current point.
                args[k] = Float.parseFloat(tokens.get(i)) + (k % 2 == 0 && upper != 'V' ? dx : dy);
            }
            PathInfo info;
            switch (upper) {
                case 'Z':
                    // The close records the sub-path's start as its end point and returns the
                    // current point there.
                    info = new PathInfo(SprObjectShapePath.TYPE_CLOSE, x = startX, y = startY);
                    break;
                case 'M':
                    // The current point starts at (0,0), so a leading relative m acts as an
                    // absolute one.
                    info = new PathInfo(SprObjectShapePath.TYPE_MOVE, x = startX = args[0], y = startY = args[1]);
                    // further pairs after a moveto are linetos
                    command = command == 'M' ? 'L' : 'l';
                    break;
                case 'H':
                    info = new PathInfo(SprObjectShapePath.TYPE_LINE, x = args[0], y);
                    break;
                case 'V':
                    info = new PathInfo(SprObjectShapePath.TYPE_LINE, x, y = args[0]);
                    break;
                case 'L':
                    info = new PathInfo(SprObjectShapePath.TYPE_LINE, x = args[0], y = args[1]);
                    break;
                case 'Q':
                    info = new PathInfo(SprObjectShapePath.TYPE_QUAD, x = args[2], y = args[3]);
                    info.x1 = args[0];
                    info.y1 = args[1];
                    break;
                default:
                    info = new PathInfo(SprObjectShapePath.TYPE_CUBIC, x = args[4], y = args[5]);
                    info.x1 = args[0];
                    info.y1 = args[1];
                    info.x2 = args[2];
                    info.y2 = args[3];
                    break;
            }
            path.mPathInfoList.add(info);
        }
        // Called once, after every segment has been added.
        path.drawPath();
        return path;
    }

    private static void addColor(SprObjectBase object, int type, String value, HashMap<String, SprGradientBase> gradients) {
        if (value.equals("none")) {
            return;
        }
        if (!value.startsWith("url(#")) {
            object.mAttributeList.add(new SprAttributeColor(type, parseColor(value)));
            return;
        }
        // Cuts "url(#" and the closing parenthesis. Example: "url(#g1)" looks up "g1".
        SprGradientBase gradient = gradients.get(value.substring(5, value.length() - 1));
        if (gradient == null) {
            throw new IllegalArgumentException("Unknown gradient " + value);
        }
        try {
            // Each use gets a clone of the stored gradient; the linear or radial type follows its
            // class.
            object.mAttributeList.add(new SprAttributeColor(type, gradient.clone(), gradient instanceof SprLinearGradient
                    ? SprAttributeColor.COLOR_TYPE_LINEAR_GRADIENT : SprAttributeColor.COLOR_TYPE_RADIAL_GRADIENT));
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parseColor(String value) {
        // Only "#rgb" and "#rrggbb" pass; names and rgb() forms throw.
        if (value == null || !value.matches("#(\\p{XDigit}{3}){1,2}")) {
            throw new IllegalArgumentException("Unsupported color " + value);
        }
        if (value.length() == 4) {
            // Doubles each digit. Example: "#f80" becomes "#ff8800".
            value = value.replaceAll("(\\p{XDigit})", "$1$1");
        }
        // The alpha is always opaque. Example: "#ff8800" gives 0xFFFF8800.
        return 0xFF000000 | Integer.parseInt(value.substring(1), 16);
    }

    /**
     * Adds the transform list (matrix, translate, scale, rotate) as one SprAttributeMatrix.
     */
    private static void addTransform(SprObjectBase object, String value) {
        if (value == null) {
            return;
        }
        Matrix matrix = new Matrix();
        Matcher matcher = TRANSFORM_PATTERN.matcher(value);
        while (matcher.find()) {
            float[] a = numbers(matcher.group(2));
            Matrix transform = new Matrix();
            switch (matcher.group(1)) {
                case "matrix":
                    // SVG's matrix(a b c d e f) becomes Android's row-major [a c e, b d f, 0 0 1].
                    transform.setValues(new float[] {a[0], a[2], a[4], a[1], a[3], a[5], 0, 0, 1});
                    break;
                case "translate":
                    transform.setTranslate(a[0], a.length > 1 ? a[1] : 0);
                    break;
                case "scale":
                    transform.setScale(a[0], a.length > 1 ? a[1] : a[0]);
                    break;
                case "rotate":
                    // rotate(angle) turns about the origin and rotate(angle cx cy) about that
                    // point. With two numbers the centre stays the origin.
                    transform.setRotate(a[0], a.length > 2 ? a[1] : 0, a.length > 2 ? a[2] : 0);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported transform " + matcher.group(1));
            }
            // preConcat makes later items apply first to points, as SVG composes the list left to
            // right. Example: "translate(10 0) scale(2)" maps x = 1 to 12.
            matrix.preConcat(transform);
        }
        // A value with no recognised items still adds an identity matrix.
        object.mAttributeList.add(new SprAttributeMatrix(matrix));
    }

    /**
     * Returns the attribute's first number, so "10px" gives 10.
     */
    private static float number(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            throw new IllegalArgumentException("<" + parser.getName() + "> needs " + name);
        }
        return numbers(value)[0];
    }

    /**
     * Returns every number in order, skipping any other characters.
     */
    private static float[] numbers(String value) {
        ArrayList<Float> list = new ArrayList<Float>();
        Matcher matcher = NUMBER_PATTERN.matcher(value);
        while (matcher.find()) {
            list.add(Float.parseFloat(matcher.group()));
        }
        float[] numbers = new float[list.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = list.get(i);
        }
        return numbers;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // prepared once a size, not at every draw
        SprRendererFactory.getInstance().preDraw(mDocument, mPaint, bounds.width(), bounds.height());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        canvas.save();
        // Moves the origin to the bounds' top-left, so the renderer draws from (0,0) within the
        // given width and height.
        canvas.translate(rect.left, rect.top);
        SprRendererFactory.getInstance().draw(canvas, mDocument, mDocument.mDensity, rect.width(), rect.height());
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, whatever colors the document holds.
        return PixelFormat.TRANSLUCENT;
    }
}

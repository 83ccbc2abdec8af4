// The library's example under Robolectric: loads two SVG resources, morphs one into the other and
// prints a few frames, the first path's points and its fill color. Run alone:
// mvn -q test -Dtest=SprMorphingExample
package com.samsung.android.spr.drawable;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import peltalix.com.snotetemplates.R;

@RunWith(RobolectricTestRunner.class)
public class SprMorphingExample {

    @Test
    public void printFrames() {
        // animation frames every 10 ms of the clock the example advances
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(10));

        // SprMorphingAnimationDrawable receives the start and end resources, here read by
        // SprDrawable's SVG subset.
        SprMorphingAnimationDrawable drawable = new SprMorphingAnimationDrawable(RuntimeEnvironment.getApplication().getResources(),
                R.raw.morph_start, R.raw.morph_end, SprMorphingAnimationDrawable.TYPE_NONE,
                SprMorphingAnimationDrawable.OPTION_EX_GRADIENT_ANIMATION);
        drawable.setBounds(0, 0, 100, 100);
        drawable.start();
        // The casts require the start SVG's first root child to be a group whose first child is a
        // path. Because the path comes from the animation document, the same object shows each new
        // frame.
        SprObjectShapePath path = (SprObjectShapePath) ((SprObjectShapeGroup) drawable.mAnimationDocument.getObject()
                .getObject(0)).getObject(0);
        // Samples at 0, 250, 500, 750 and 1000 ms. Between samples the inner loop moves the clock
        // by 25 frames of 10 ms.
        for (int time = 0; time <= 1000; time += 250) {
            // The fill is the first attribute because parsePath adds the fill first, unless the
            // fill is "none".
            SprAttributeColor fill = (SprAttributeColor) path.mAttributeList.get(0);
            StringBuilder points = new StringBuilder();
            for (SprObjectShapePath.PathInfo info : path.mPathInfoList) {
                points.append(String.format(Locale.US, " (%.1f, %.1f)", info.x, info.y));
            }
            // A plain color is printed as eight hex digits, alpha first; a gradient is printed as
            // its stop colors.
            System.out.printf(Locale.US, "%4d ms  fill %s%n         points%s%n", time, fill.gradient == null
                    ? String.format("#%08X", fill.color) : "gradient " + gradientColors(fill.gradient.colors), points);
            // The time < 1000 test stops the clock after the last sample.
            for (int step = 0; step < 25 && time < 1000; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        }
    }

    private static String gradientColors(int[] colors) {
        StringBuilder text = new StringBuilder();
        for (int color : colors) {
            text.append(String.format(" #%08X", color));
        }
        // trim removes the space added before the first color; an empty array gives an empty
        // string.
        return text.toString().trim();
    }
}

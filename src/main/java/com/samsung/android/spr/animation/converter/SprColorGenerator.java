/*
 * Converts two color attributes in place so that both share one color type and stop layout before
 * they are interpolated. A plain color facing a gradient becomes a copy of that gradient painted
 * in the single color. A linear gradient facing a radial one is rebuilt as an equivalent radial
 * gradient. Gradients of the same type get equal stop counts. Both arguments are mutated, and
 * gradients end up with a non-null matrix.
 */
package com.samsung.android.spr.animation.converter;

import android.graphics.Matrix;

import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.impl.SprGradientBase;
import com.samsung.android.spr.drawable.document.attribute.impl.SprLinearGradient;
import com.samsung.android.spr.drawable.document.attribute.impl.SprRadialGradient;

public class SprColorGenerator {

	/**
	 * Scale for the linear-to-radial conversion: a linear stop at p maps to radius fraction p/2 +
	 * 0.5, and the radius is twice the linear length.
	 */
	static final float LINEAR_GRADIENT_CONVERT_RATIO = 2;

	/**
	 * Brings both colors to a common type so they can be interpolated.
	 */
	public static void generateAttributeColor(SprAttributeColor in1, SprAttributeColor out2) {

		if (in1.colorType == SprAttributeColor.COLOR_TYPE_PLAIN) {

			if (out2.colorType == SprAttributeColor.COLOR_TYPE_PLAIN) {
				// Both are plain colors, nothing to convert.

			} else if (out2.colorType == SprAttributeColor.COLOR_TYPE_LINEAR_GRADIENT) {
				in1.colorType = SprAttributeColor.COLOR_TYPE_LINEAR_GRADIENT;
				in1.gradient = createLinearGradient(in1.color, (SprLinearGradient)out2.gradient);

			} else if (out2.colorType == SprAttributeColor.COLOR_TYPE_RADIAL_GRADIENT) {
				in1.colorType = SprAttributeColor.COLOR_TYPE_RADIAL_GRADIENT;
				in1.gradient = createRadialGradient(in1.color, (SprRadialGradient)out2.gradient);

			}

		} else if (in1.colorType == SprAttributeColor.COLOR_TYPE_LINEAR_GRADIENT) {

			if (out2.colorType == SprAttributeColor.COLOR_TYPE_PLAIN) {
				out2.colorType = SprAttributeColor.COLOR_TYPE_LINEAR_GRADIENT;
				out2.gradient = createLinearGradient(out2.color, (SprLinearGradient)in1.gradient);

			} else if (out2.colorType == SprAttributeColor.COLOR_TYPE_LINEAR_GRADIENT) {
				// Same gradient type on both sides, so only the stop counts may differ.
				equalizePositions(in1.gradient, out2.gradient);

			} else if (out2.colorType == SprAttributeColor.COLOR_TYPE_RADIAL_GRADIENT) {
				in1.colorType = SprAttributeColor.COLOR_TYPE_RADIAL_GRADIENT;
				// The radial result borrows out2's other settings from the clone, then its stops
				// are matched to out2's count.
				in1.gradient = createRadialGradient((SprLinearGradient)in1.gradient, (SprRadialGradient)out2.gradient);
				equalizePositions(in1.gradient, out2.gradient);

			}

		} else if (in1.colorType == SprAttributeColor.COLOR_TYPE_RADIAL_GRADIENT) {

			if (out2.colorType == SprAttributeColor.COLOR_TYPE_PLAIN) {
				out2.colorType = SprAttributeColor.COLOR_TYPE_RADIAL_GRADIENT;
				out2.gradient = createRadialGradient(out2.color, (SprRadialGradient)in1.gradient);

			} else if (out2.colorType == SprAttributeColor.COLOR_TYPE_LINEAR_GRADIENT) {
				out2.colorType = SprAttributeColor.COLOR_TYPE_RADIAL_GRADIENT;
				// Mirror of the branch above: out2's linear gradient is rebuilt as a radial
				// gradient shaped like in1's.
				out2.gradient = createRadialGradient((SprLinearGradient)out2.gradient, (SprRadialGradient)in1.gradient);
				equalizePositions(in1.gradient, out2.gradient);

			} else if (out2.colorType == SprAttributeColor.COLOR_TYPE_RADIAL_GRADIENT) {
				equalizePositions(in1.gradient, out2.gradient);

			}

		}


		// A missing matrix is replaced by a new, identity Matrix, so both sides have a transform
		// to read.
		if (in1.colorType != SprAttributeColor.COLOR_TYPE_PLAIN) {
			if (in1.gradient.matrix == null) {
				in1.gradient.matrix = new Matrix();
			}
			if (out2.gradient.matrix == null) {
				out2.gradient.matrix = new Matrix();
			}
		}

	}

	private static SprRadialGradient createRadialGradient(SprLinearGradient in1, SprRadialGradient ref) {
		SprRadialGradient ret;
		try {
			ret = (SprRadialGradient)ref.clone();
		} catch (CloneNotSupportedException e) {
			ret = new SprRadialGradient();
		}

		// The result takes the larger stop count, so ref's cloned stops are replaced and the extra
		// slots are padded below.
		int positions = Math.max(ref.positions.length, in1.positions.length);

		ret.positions = new float[positions];
		ret.colors = new int[positions];
		ret.spreadMode = ref.spreadMode;

		for (int i = 0; i < in1.positions.length; ++i) {
			// Example: positions 0 and 1 become 0.5 and 1, so the linear start lands halfway out
			// along the radius.
			ret.positions[i] = in1.positions[i] / LINEAR_GRADIENT_CONVERT_RATIO + 1f
			                   - 1f / LINEAR_GRADIENT_CONVERT_RATIO;
			ret.colors[i] = in1.colors[i];
		}

		// Pad the remaining stops with the last converted stop.
		for (int i = in1.positions.length; i < positions; ++i) {
			// Padding repeats the last stop, so extra stops add no visible band.
			ret.positions[i] = ret.positions[in1.positions.length - 1];
			ret.colors[i] = ret.colors[in1.positions.length - 1];
		}

		double x = (in1.x1 - in1.x2);
		double y = (in1.y1 - in1.y2);

		// The center is x1 pushed away from x2 by one more linear length. For x1=0 and x2=10, cx =
		// 10 + (-10)·2 = -10 and r = 20. The circle then reaches x2 at its rim and passes x1 at
		// half the radius, matching position 0.5.
		ret.cx = (float)(in1.x2 + x * LINEAR_GRADIENT_CONVERT_RATIO);
		ret.cy = (float)(in1.y2 + y * LINEAR_GRADIENT_CONVERT_RATIO);
		ret.r = (float)(Math.hypot(x, y) * LINEAR_GRADIENT_CONVERT_RATIO);

		ret.updateGradient();
		return ret;

	}

	private static SprRadialGradient createRadialGradient(int in1, SprRadialGradient ref) {
		SprRadialGradient ret = null;
		try {
			ret = (SprRadialGradient)ref.clone();
			// Every stop takes the plain color, while positions, geometry and spread come from
			// ref. Only colors change when the two are interpolated.
			for (int i = 0; i < ret.colors.length; ++i) {
				ret.colors[i] = in1;
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		ret.updateGradient();
		return ret;
	}

	private static SprLinearGradient createLinearGradient(int in1, SprLinearGradient ref) {
		SprLinearGradient ret = null;
		try {
			ret = (SprLinearGradient)ref.clone();
			for (int i = 0; i < ret.colors.length; ++i) {
				ret.colors[i] = in1;
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		ret.updateGradient();
		return ret;
	}

	/**
	 * Extends the gradient with fewer stops to the other's stop count,
	 * filling the extra stops at position 1 with its last color.
	 */
	private static void equalizePositions(SprGradientBase css1, SprGradientBase css2) {
		// Equal counts need no change; only the shorter gradient's arrays are replaced.
		if (css1.positions.length != css2.positions.length) {
			SprGradientBase longCss = null;
			SprGradientBase shortCss = null;

			if (css1.positions.length > css2.positions.length) {
				longCss = css1;
				shortCss = css2;

			} else {
				longCss = css2;
				shortCss = css1;
			}

			float[] positions = new float[longCss.positions.length];
			int[] colors = new int[longCss.positions.length];
			for (int i = 0; i < shortCss.positions.length; ++i) {

				positions[i] = shortCss.positions[i];
				colors[i] = shortCss.colors[i];
			}

			for (int i = shortCss.positions.length; i < longCss.positions.length; ++i) {
				// Example: stops [0, 0.5] with colors [A, B], padded to four, become [0, 0.5, 1,
				// 1] with [A, B, B, B].
				positions[i] = 1f;
				colors[i] = shortCss.colors[shortCss.positions.length - 1];
			}

			shortCss.positions = positions;
			shortCss.colors = colors;
		}
	}
}

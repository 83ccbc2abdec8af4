/*
 * Animates a color attribute in place. A plain color blends its single ARGB value. A gradient
 * blends each stop color and position, the endpoints or the center and radius, and the gradient
 * matrix, and then has the gradient update itself. Start and end attributes are only read; the
 * attribute given to the constructor is changed and returned, after the parent shape is prepared
 * for drawing.
 */
package com.samsung.android.spr.animation.animator;

import android.util.Log;

import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.impl.SprGradientBase;
import com.samsung.android.spr.drawable.document.attribute.impl.SprLinearGradient;
import com.samsung.android.spr.drawable.document.attribute.impl.SprRadialGradient;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;

public class SprAnimationExColorEvaluator extends SprAnimationAbsEvaluator {

	public SprAnimationExColorEvaluator(SprAttributeColor object, SprObjectBase parent)
	{
		super(object, parent);
	}
	
	@Override
	public Object evaluate(float fraction, Object startObject, Object endObject) {
		SprAttributeColor work = (SprAttributeColor)mObject;
		SprAttributeColor start = (SprAttributeColor)startObject;
		SprAttributeColor end = (SprAttributeColor)endObject;
		SprGradientBase gradientWork;
		SprGradientBase gradientStart;
		SprGradientBase gradientEnd;

		// color type 1 is a plain color, any other type is a gradient
		if (work.colorType == SprAttributeColor.COLOR_TYPE_PLAIN) {
			work.color = colorEvaluate(fraction, start.color, end.color);
		} else {
			gradientWork = work.gradient;
			gradientStart = start.gradient;
			gradientEnd = end.gradient;

			// The bound comes from the work gradient, so the start and end gradients must have at
			// least as many colors and positions, or indexing throws.
			for (int i = 0; i < gradientWork.colors.length; i++) {
				gradientWork.colors[i] = colorEvaluate(fraction, gradientStart.colors[i], gradientEnd.colors[i]);
				gradientWork.positions[i] = floatEvaluate(fraction, gradientStart.positions[i], gradientEnd.positions[i]);
			}

			// color type 3 is a linear gradient, otherwise radial
			if (work.colorType == SprAttributeColor.COLOR_TYPE_LINEAR_GRADIENT) {
				// The casts require the start and end gradients to be the same gradient subclass
				// that the work color type selects; otherwise a ClassCastException is thrown.
				linearGradientEvaluate(fraction, (SprLinearGradient) gradientStart, (SprLinearGradient) gradientEnd);
			} else {
				radialGradientEvaluate(fraction, (SprRadialGradient) gradientStart, (SprRadialGradient) gradientEnd);
			}

			matrixEvaluate(gradientWork.matrix, fraction, gradientStart.matrix, gradientEnd.matrix);
			// Called after every field above is set, so the update sees the stops, geometry and
			// matrix of this frame.
			gradientWork.updateGradient();
		}

		// Runs after the change in both branches, so the renderer sees the new color.
		preDraw();
		return mObject;
	}

	private void linearGradientEvaluate(float fraction, SprLinearGradient start, SprLinearGradient end)
	{
		// Writes into the gradient currently held by the target attribute, fetched again from
		// mObject rather than passed in.
		SprLinearGradient work = (SprLinearGradient)((SprAttributeColor)mObject).gradient;

		// Shader unchanged 
		work.x1 = floatEvaluate(fraction, start.x1, end.x1);
		work.x2 = floatEvaluate(fraction, start.x2, end.x2);
		work.y1 = floatEvaluate(fraction, start.y1, end.y1);
		work.y2 = floatEvaluate(fraction, start.y2, end.y2);
        Log.d("btg", "linear " + start.x1 + " : " + work.x1 + " : "+ end.x1);
	}
	
	private void radialGradientEvaluate(float fraction, SprRadialGradient start, SprRadialGradient end)
	{
		// Only center and radius are blended here; stops and matrix are handled by the caller.
		SprRadialGradient work = (SprRadialGradient)((SprAttributeColor)mObject).gradient;
		
		// Shader unchanged 
		work.cx = floatEvaluate(fraction, start.cx, end.cx);
		work.cy = floatEvaluate(fraction, start.cy, end.cy);
		work.r = floatEvaluate(fraction, start.r, end.r);
	}
}

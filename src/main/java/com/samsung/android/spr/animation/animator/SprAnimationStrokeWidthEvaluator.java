/*
 * Writes into the stroke width attribute it was built with the width that floatEvaluate gives for
 * the fraction between the start's and end's widths, then returns that same attribute object.
 */
package com.samsung.android.spr.animation.animator;

import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeWidth;

/**
 * Moves the stroke width linearly in place.
 */
public class SprAnimationStrokeWidthEvaluator extends SprAnimationAbsEvaluator {

	public SprAnimationStrokeWidthEvaluator(SprAttributeStrokeWidth object)
	{
		super(object, null);
	}

	@Override
	public Object evaluate(float fraction, Object startObject, Object endObject) {
		SprAttributeStrokeWidth work = (SprAttributeStrokeWidth)mObject;
		work.strokeWidth = floatEvaluate(fraction, ((SprAttributeStrokeWidth)startObject).strokeWidth,
				((SprAttributeStrokeWidth)endObject).strokeWidth);
		return mObject;
	}
}

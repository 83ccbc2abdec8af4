package com.samsung.android.spr.animation.animator;

import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;

/**
 * Animates an SprAttributeColor in place: plain colors and the stop colors of gradients of one type
 * and stop count are interpolated; colors of different types show the start's below fraction 0.5
 * and the end's from 0.5.
 */
public class SprAnimationColorEvaluator extends SprAnimationAbsEvaluator {

	public SprAnimationColorEvaluator(SprAttributeColor object, SprObjectBase parent)
	{
		super(object, parent);
	}

	@Override
	public Object evaluate(float fraction, Object startObject, Object endObject) {
		SprAttributeColor work = (SprAttributeColor)mObject;
		SprAttributeColor start = (SprAttributeColor)startObject;
		SprAttributeColor end = (SprAttributeColor)endObject;

		if (start.colorType == SprAttributeColor.COLOR_TYPE_PLAIN && end.colorType == SprAttributeColor.COLOR_TYPE_PLAIN) {
			work.color = colorEvaluate(fraction, start.color, end.color);
		} else if (start.colorType == end.colorType && start.gradient.colors.length == end.gradient.colors.length) {
			for (int i = 0; i < work.gradient.colors.length; i++) {
				work.gradient.colors[i] = colorEvaluate(fraction, start.gradient.colors[i], end.gradient.colors[i]);
			}
		} else {
			SprAttributeColor shown = fraction < 0.5f ? start : end;
			work.colorType = shown.colorType;
			work.color = shown.color;
			work.gradient = shown.gradient;
		}

		// preDraw rebuilds the parent's gradient shaders from the new colors.
		preDraw();
		return mObject;
	}
}

/*
 * Base for Android TypeEvaluator classes that change one held target object in place instead of
 * building new values. It gives subclasses linear blending for packed colors, floats and 3x3
 * matrices. It also gives a hook that asks the renderer to prepare the parent shape for drawing
 * after a change.
 */
package com.samsung.android.spr.animation.animator;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.engine.SprRendererFactory;

public abstract class SprAnimationAbsEvaluator implements TypeEvaluator<Object>
{
	/**
	 * Target that each subclass casts to its own type and overwrites on every evaluate call.
	 */
	protected Object mObject;
	/**
	 * May be null, in which case preDraw does nothing.
	 */
	protected SprObjectBase mParent;
	
	public SprAnimationAbsEvaluator(Object object, SprObjectBase parent)
	{
		mObject = object;
		mParent = parent;
	}
	
	protected void preDraw()
	{
		if (mParent != null) {
			SprRendererFactory.getInstance().preDraw(mParent);
		}
	}

	/**
	 * Splits each packed ARGB int into four 8-bit channels, blends each one and packs them again;
	 * the cast truncates toward zero. Example: fraction 0.5 from 0xFF000000 to 0xFF0000FF keeps
	 * alpha 255 and gives blue 0 + (int)(255 * 0.5) = 127, so 0xFF00007F.
	 */
	protected int colorEvaluate(float fraction, int start, int end) {
		int a1 = (start >> 24) & 0xFF;
		int r1 = (start >> 16) & 0xFF;
		int g1 = (start >> 8) & 0xFF;
		int b1 = (start) & 0xFF;
		int a2 = (end >> 24) & 0xFF;
		int r2 = (end >> 16) & 0xFF;
		int g2 = (end >> 8) & 0xFF;
		int b2 = (end) & 0xFF;
		return (a1 + (int)((a2 - a1) * fraction)) << 24  | (r1 + (int)((r2 - r1) * fraction)) << 16 | (g1 + (int)((g2 - g1) * fraction))  << 8 | (b1 + (int)((b2 - b1) * fraction));
	}

	/**
	 * Fraction 0 gives startValue and 1 gives endValue; values outside 0..1 extrapolate.
	 */
	protected float floatEvaluate(float fraction, float startValue, float endValue) {
		return startValue + fraction * (endValue - startValue);
	}
	
	/**
	 * Blends the nine entries one by one, without splitting them into rotation or scale; start and
	 * end are only read, and the result goes into work.
	 */
	protected void matrixEvaluate(Matrix work, float fraction, Matrix start, Matrix end) {
		float[] startValue = new float[9];
		float[] endValue = new float[9];
		float[] result = new float[9];
		start.getValues(startValue);
		end.getValues(endValue);
		
		for(int i=0; i < 9; i++)
		{
			result[i] = floatEvaluate(fraction, startValue[i], endValue[i]);	
		}
		
		work.setValues(result);
	}
}

/*
 * Animates an attribute's matrix by applying a list of rotations, scales and translations, each
 * scaled by the animation fraction. At fraction exactly 0 the current matrix values are saved. At
 * any other fraction the matrix is first restored from that snapshot and the transforms are
 * post-applied in list order, so frames do not pile up. The transforms come from setAnimation;
 * startObject and endObject are ignored.
 */
package com.samsung.android.spr.animation.animator;

import com.samsung.android.spr.drawable.document.attribute.SprAttributeMatrix;

import java.util.ArrayList;

public class SprAnimationMatrixEvaluator extends SprAnimationAbsEvaluator
{
	/**
	 * Offset reached at fraction 1; at fraction 0.5 half of it is applied.
	 */
	public class Translation 
	{
		float dx;
		float dy;
		
		public Translation(float x, float y)
		{
			dx=x;
			dy=y;
		}
	}

	/**
	 * With the one-argument constructor the pivot stays at 0,0.
	 */
	public class Rotation 
	{
		public float degrees;
		public float px;
		public float py;
		
		public Rotation(float degrees)
		{
			this.degrees = degrees;
		}
		
		public Rotation(float degrees, float px, float py)
		{
			this.degrees = degrees;
			this.px = px;
			this.py = py;
		}
	}
	
	public class Scale
	{
		float sx;
		float sy;
		public float px;
		public float py;
		
		public Scale(float sx, float sy)
		{
			this.sx = sx;
			this.sy = sy;
		}
		
		public Scale(float sx, float sy, float px, float py)
		{
			this.sx = sx;
			this.sy = sy;
			this.px = px;
			this.py = py;
		}
	}
	
	/**
	 * Items of any other type are skipped by evaluate.
	 */
	ArrayList<Object> mTransforms;
	/**
	 * Filled only when evaluate sees a fraction of exactly 0.
	 */
	float[] mStartValues = new float[9];
	
	public SprAnimationMatrixEvaluator(SprAttributeMatrix object)
	{
		super(object, null);
	}
	
	public void setAnimation(ArrayList<Object> transforms)
	{
		// A null argument keeps the list set before.
		if (transforms != null) {
			mTransforms = transforms;
		}
	}
	
	@Override
	public Object evaluate(float fraction, Object startObject, Object endObject) {
		SprAttributeMatrix work = (SprAttributeMatrix)mObject;
		float dx, dy;
		
		if (fraction == 0) {
			work.matrix.getValues(mStartValues);
		} else {
			work.matrix.setValues(mStartValues);
		}
		
		if (mTransforms != null) {
			
			for (Object trans: mTransforms) {
				
				if (trans instanceof Rotation) {
					Rotation rotation = (Rotation) trans;
					work.matrix.postRotate(rotation.degrees * fraction, rotation.px, rotation.py);
				} else if (trans instanceof Scale) {
					Scale scale = (Scale) trans;
					// Scales run from identity 1 to the target, so sx 2 at fraction 0.5 gives 1.5.
					dx = floatEvaluate(fraction, 1.0f, scale.sx);
					dy = floatEvaluate(fraction, 1.0f, scale.sy);
					work.matrix.postScale(dx, dy, scale.px, scale.py);
				} else if (trans instanceof Translation) {
					Translation translation = (Translation) trans;
					work.matrix.postTranslate( translation.dx * fraction, translation.dy * fraction);
				}
			}
		}
		// The result is left in the attribute's matrix, not returned.
		return null;
	}
	
	/**
	 * Empties the same list instance that was passed to setAnimation.
	 */
	public void reset() {
		if (mTransforms != null) {
			mTransforms.clear();
		}
	}
}

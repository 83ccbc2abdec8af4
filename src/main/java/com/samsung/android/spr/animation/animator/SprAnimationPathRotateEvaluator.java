/*
 * Morphs a path and turns it about a fixed center at the same time. Each anchor and control point
 * is first blended between start and end, then rotated about (mCx, mCy) by an angle that grows
 * with the fraction. The path is redrawn after all points are set. The option byte sets the final
 * angle and its sign.
 */
package com.samsung.android.spr.animation.animator;

import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;

import java.util.ArrayList;

public class SprAnimationPathRotateEvaluator extends SprAnimationAbsEvaluator
{
	static final String TAG = "SPRAnimationPathRotateEvaluator";
	
	/**
	 * DEGREE_MASK set selects a half turn over a quarter turn, and DIRECTION_MASK set makes the
	 * angle negative.
	 */
	public static final byte CW_90 = 0;
	public static final byte CW_180 = 1;
	public static final byte CCW_90 = 4;
	public static final byte CCW_180 = 5;
	
	static final byte DEGREE_MASK = 1;
	static final byte DIRECTION_MASK = 4;
	
	float mCx;
	float mCy;
	byte mOption;
	
	public SprAnimationPathRotateEvaluator(SprObjectShapePath object, float cx, float cy, byte option)
	{
		super(object, null);
		
		mCx = cx;
		mCy = cy;
		mOption = option;
	}

	@Override
	public Object evaluate(float fraction, Object startObject, Object endObject) {
		final SprObjectShapePath path = (SprObjectShapePath)mObject;
		final ArrayList<SprObjectShapePath.PathInfo> workPathInfoList = path.mPathInfoList;
		final ArrayList<SprObjectShapePath.PathInfo> startPathInfoList = ((SprObjectShapePath)startObject).mPathInfoList;
		final ArrayList<SprObjectShapePath.PathInfo> endPathInfoList = ((SprObjectShapePath)endObject).mPathInfoList;
		
		// Example: CCW_180 = 5 has both bits set, so the angle is -PI * fraction, reaching -PI at
		// fraction 1. CW_90 = 0 gives PI * fraction * 0.5, reaching PI/2. Other bits of the option
		// are ignored.
		final double degree = (Math.PI * fraction) * ((mOption & DIRECTION_MASK) == DIRECTION_MASK ? -1 : 1) * ((mOption & DEGREE_MASK) == DEGREE_MASK ? 1 : 0.5);
		// Worked out once per frame and shared by every point.
		final float cos = (float)Math.cos(degree);
		final float sin = (float)Math.sin(degree);
		
		int size = workPathInfoList.size();
		SprObjectShapePath.PathInfo p1, p2, p3;
		float x, y;
		for(int i=0; i < size; i++)
		{
			p1 = workPathInfoList.get(i);
			p2 = startPathInfoList.get(i);
			p3 = endPathInfoList.get(i);
			
			// Blending comes first, then the blended point is rotated, so the shape morphs and
			// turns together.
			x = floatEvaluate(fraction, p2.x, p3.x);
			y = floatEvaluate(fraction, p2.y, p3.y);
			
			p1.x = coordinateXRotateEvaluate(x, y, cos, sin);
			p1.y = coordinateYRotateEvaluate(x, y, cos, sin);
			
			x = floatEvaluate(fraction, p2.x1, p3.x1);
			y = floatEvaluate(fraction, p2.y1, p3.y1);
			
			p1.x1 = coordinateXRotateEvaluate(x, y, cos, sin);
			p1.y1 = coordinateYRotateEvaluate(x, y, cos, sin);
			
			x = floatEvaluate(fraction, p2.x2, p3.x2);
			y = floatEvaluate(fraction, p2.y2, p3.y2);
			
			p1.x2 = coordinateXRotateEvaluate(x, y, cos, sin);
			p1.y2 = coordinateYRotateEvaluate(x, y, cos, sin);
		}
		
		path.drawPath();
		
		return path;
	}
	
	/**
	 * Moves the point so the center is the origin, rotates it and moves it back. Example: center
	 * (0,0), point (1,0), angle PI/2 gives x = 0 here and y = 1 below.
	 */
	private float coordinateXRotateEvaluate(float sx, float sy, float cos, float sin) {
		return (sx - mCx) * cos - (sy - mCy) * sin + mCx;
	}
	
	private float coordinateYRotateEvaluate(float sx, float sy, float cos, float sin) {
		return (sx - mCx) * sin + (sy - mCy) * cos + mCy;
	}
}

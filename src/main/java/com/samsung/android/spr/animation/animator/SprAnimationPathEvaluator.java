/*
 * Morphs a path in place by blending the anchor and both control coordinates of every point
 * between the matching points of a start path and an end path, then redraws it. Points are matched
 * by index, and only the two lists given as start and end are read.
 */
package com.samsung.android.spr.animation.animator;

import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;

import java.util.ArrayList;

public class SprAnimationPathEvaluator extends SprAnimationAbsEvaluator
{
	static final String TAG = "SPRAnimationPathEvaluator";	

	public SprAnimationPathEvaluator(Object object)
	{
		super(object, null);
	}

	@Override
	public Object evaluate(float fraction, Object startObject, Object endObject) {
		final SprObjectShapePath path = (SprObjectShapePath)mObject;
		final ArrayList<SprObjectShapePath.PathInfo> workPathInfoList = path.mPathInfoList;
		final ArrayList<SprObjectShapePath.PathInfo> startPathInfoList = ((SprObjectShapePath)startObject).mPathInfoList;
		final ArrayList<SprObjectShapePath.PathInfo> endPathInfoList = ((SprObjectShapePath)endObject).mPathInfoList;		

		// The count comes from the work path, so the start and end paths need at least this many
		// points.
		int size = workPathInfoList.size();
		SprObjectShapePath.PathInfo p1, p2, p3;
		for(int i=0; i < size; i++)
		{
			p1 = workPathInfoList.get(i);
			p2 = startPathInfoList.get(i);
			p3 = endPathInfoList.get(i);
			
			p1.x = floatEvaluate(fraction, p2.x, p3.x);
			p1.y = floatEvaluate(fraction, p2.y, p3.y);
			p1.x1 = floatEvaluate(fraction, p2.x1, p3.x1);
			p1.y1 = floatEvaluate(fraction, p2.y1, p3.y1);
			p1.x2 = floatEvaluate(fraction, p2.x2, p3.x2);
			p1.y2 = floatEvaluate(fraction, p2.y2, p3.y2);
		}
		
		// Called once after all points are updated, and the same path object is returned.
		path.drawPath();
		
		return path;	
	}
}

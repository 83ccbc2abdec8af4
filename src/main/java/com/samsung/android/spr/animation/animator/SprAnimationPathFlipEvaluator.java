package com.samsung.android.spr.animation.animator;

import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;

import java.util.ArrayList;

/**
 * Interpolates the path's points as SprAnimationPathEvaluator does, then turns them about the
 * bounds' horizontal centre line (vertical flips) or vertical centre line (horizontal flips) by
 * π·fraction, clockwise, or −π·fraction, counter clockwise.
 */
public class SprAnimationPathFlipEvaluator extends SprAnimationAbsEvaluator
{
	public static final int VERTICAL_CW = 0;
	public static final int VERTICAL_CCW = 1;
	public static final int HORIZONTAL_CW = 2;
	public static final int HORIZONTAL_CCW = 3;

	float mCx;
	float mCy;
	/** Distance of the eye from the drawing, for the perspective. */
	float mDepth;
	int mOption;

	public SprAnimationPathFlipEvaluator(SprObjectShapePath object, float left, float top, float right, float bottom, int option)
	{
		super(object, null);

		mCx = (left + right) / 2;
		mCy = (top + bottom) / 2;
		mDepth = 4 * Math.max(right - left, bottom - top);
		mOption = option;
	}

	@Override
	public Object evaluate(float fraction, Object startObject, Object endObject) {
		final SprObjectShapePath path = (SprObjectShapePath)mObject;
		final ArrayList<SprObjectShapePath.PathInfo> workPathInfoList = path.mPathInfoList;
		final ArrayList<SprObjectShapePath.PathInfo> startPathInfoList = ((SprObjectShapePath)startObject).mPathInfoList;
		final ArrayList<SprObjectShapePath.PathInfo> endPathInfoList = ((SprObjectShapePath)endObject).mPathInfoList;

		final boolean vertical = mOption == VERTICAL_CW || mOption == VERTICAL_CCW;
		final double angle = Math.PI * fraction * (mOption == VERTICAL_CW || mOption == HORIZONTAL_CW ? 1 : -1);
		// The coordinate across the line shrinks with |cos|; the side turned towards the eye (by the
		// sign of sin) grows along the line, the other side shrinks.
		final float cos = (float)Math.abs(Math.cos(angle));
		final float sin = (float)Math.sin(angle);

		for (int i = 0; i < workPathInfoList.size(); i++) {
			float[] start = startPathInfoList.get(i).getPoints();
			float[] end = endPathInfoList.get(i).getPoints();
			float[] points = new float[6];
			for (int k = 0; k < 6; k += 2) {
				float x = floatEvaluate(fraction, start[k], end[k]);
				float y = floatEvaluate(fraction, start[k + 1], end[k + 1]);
				float across = vertical ? y - mCy : x - mCx;
				float perspective = mDepth / (mDepth - across * sin);
				if (vertical) {
					points[k] = mCx + (x - mCx) * perspective;
					points[k + 1] = mCy + across * cos;
				} else {
					points[k] = mCx + across * cos;
					points[k + 1] = mCy + (y - mCy) * perspective;
				}
			}
			workPathInfoList.get(i).setPoints(points);
		}

		path.drawPath();

		return path;
	}
}

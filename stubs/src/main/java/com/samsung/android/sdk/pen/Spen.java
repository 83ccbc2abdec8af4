// Stand-in for the pen SDK's class of this name used by this app.
package com.samsung.android.sdk.pen;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spen {

	/**
	 * The stand-in has nothing to start; it only refuses a missing context.
	 */
	public void initialize(Context context) throws SsdkUnsupportedException {
		if (context == null) {
			throw new IllegalStateException("context is null");
		}
	}
}

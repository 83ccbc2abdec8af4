// Stand-in for the pen SDK's class of this name used by this app.
package com.samsung.android.sdk.pen.document;

public class SpenUnsupportedTypeException extends Exception {

	public SpenUnsupportedTypeException(String message) {
		super(message);
	}
}

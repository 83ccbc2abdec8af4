// Stand-in for the pen SDK's class of this name used by this app.
package com.samsung.android.sdk.pen.document;

import org.json.JSONException;
import org.json.JSONObject;

public class SpenObjectTextBox extends SpenObjectBase {

	SpenObjectTextBox(JSONObject json) {
		super(json);
	}

	public void setText(String text) {
		try {
			mJson.put("text", text);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

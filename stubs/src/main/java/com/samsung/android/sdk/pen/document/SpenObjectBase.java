// Stand-in for the pen SDK's class of this name used by this app.
package com.samsung.android.sdk.pen.document;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object of a note; it holds the object's JSON inside the note's root.
 */
public class SpenObjectBase {

	final JSONObject mJson;

	SpenObjectBase(JSONObject json) {
		mJson = json;
	}

	/**
	 * The object for json by its "type"; null for null.
	 */
	static SpenObjectBase wrap(JSONObject json) {
		if (json == null) {
			return null;
		}
		switch (json.optString("type")) {
			case "textbox":
				return new SpenObjectTextBox(json);
			case "container":
				return new SpenObjectContainer(json);
			default:
				return new SpenObjectBase(json);
		}
	}

	public String getExtraDataString(String key) {
		JSONObject extra = mJson.optJSONObject("extra");
		return extra == null || !extra.has(key) ? null : extra.optString(key);
	}

	public void setExtraDataString(String key, String value) {
		try {
			JSONObject extra = mJson.optJSONObject("extra");
			if (extra == null) {
				extra = new JSONObject();
				mJson.put("extra", extra);
			}
			extra.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

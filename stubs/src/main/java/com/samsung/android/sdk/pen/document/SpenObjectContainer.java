// Stand-in for the pen SDK's class of this name used by this app.
package com.samsung.android.sdk.pen.document;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpenObjectContainer extends SpenObjectBase {

	SpenObjectContainer(JSONObject json) {
		super(json);
	}

	/**
	 * The index-th object of the container, or null when there is none.
	 */
	public SpenObjectBase getObject(int index) {
		JSONArray objects = mJson.optJSONArray("objects");
		return objects == null ? null : wrap(objects.optJSONObject(index));
	}
}

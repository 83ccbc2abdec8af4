// Stand-in for the pen SDK's class of this name used by this app.
package com.samsung.android.sdk.pen.document;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class SpenPageDoc {

	private final JSONObject mJson;

	SpenPageDoc(JSONObject json) {
		mJson = json;
	}

	public ArrayList<SpenObjectBase> getTemplateObjectList() {
		ArrayList<SpenObjectBase> list = new ArrayList<>();
		JSONArray objects = mJson.optJSONArray("templateObjects");
		for (int i = 0; objects != null && i < objects.length(); i++) {
			list.add(SpenObjectBase.wrap(objects.optJSONObject(i)));
		}
		return list;
	}
}

// Stand-in for the pen SDK's class of this name used by this app.
package com.samsung.android.sdk.pen.document;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A note file in the stand-in's own format, JSON such as
 * {"format":"spd","version":1,"width":720,"templateUri":"…","pages":[{"templateObjects":[…]}]},
 * a template object being {"type":"textbox"|"container","text":"…","extra":{…},"objects":[…]}.
 * Pages and objects wrap the JSON of the loaded root, so their setters change what save() writes.
 */
public class SpenNoteDoc {

	private final JSONObject mRoot;

	public SpenNoteDoc(Context context, String path, int width, int mode)
			throws IOException, SpenUnsupportedTypeException, SpenUnsupportedVersionException {
		String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		try {
			mRoot = new JSONObject(text);
			mRoot.put("width", width);
		} catch (JSONException e) {
			throw new SpenUnsupportedTypeException(path + " is not a note");
		}
		if (!"spd".equals(mRoot.optString("format"))) {
			throw new SpenUnsupportedTypeException(path + " is not a note");
		}
		if (mRoot.optInt("version") != 1) {
			throw new SpenUnsupportedVersionException(path + " has note version " + mRoot.opt("version"));
		}
	}

	public void setTemplateUri(String uri) {
		try {
			mRoot.put("templateUri", uri);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public SpenPageDoc getPage(int index) {
		JSONArray pages = mRoot.optJSONArray("pages");
		JSONObject page = pages == null ? null : pages.optJSONObject(index);
		return page == null ? null : new SpenPageDoc(page);
	}

	public void save(String path, boolean flag) throws IOException {
		Files.write(Paths.get(path), mRoot.toString().getBytes(StandardCharsets.UTF_8));
	}

	public void close(boolean flag) {
		// Nothing is held open: the file was read whole.
	}
}

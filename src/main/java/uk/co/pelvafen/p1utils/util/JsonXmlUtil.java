package uk.co.pelvafen.p1utils.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server payloads into JSON objects. Attribute keys keep their "@" prefix and element
 * text sits under "$", as the server sends them.
 */
public class JsonXmlUtil {

	private JsonXmlUtil() {
	}

	/**
	 * Parses the text as a JSON object. Returns null, without throwing, for null, empty text or
	 * anything that is not a JSON object (e.g. "true" or an error string).
	 */
	public static JSONObject convertToJSON(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		try {
			return new JSONObject(text.trim());
		} catch (JSONException e) {
			Log.d("PageOne", "JsonXmlUtil: not a JSON object: " + e.getMessage());
			return null;
		}
	}
}

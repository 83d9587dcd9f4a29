package com.jaldatec.common.sdk.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for org.json values that treat JSONObject.NULL and Java null alike.
 */
public final class JsonUtils {

	/**
	 * Default private constructor
	 */
	private JsonUtils() {}

	/**
	 * Sets a value on a JSON object even if the value is just a
	 * plain java null.
	 *
	 * @param json
	 *             The json object to manipulate
	 * @param name
	 *             The name
	 * @param value
	 *             The value
	 * @return The modified json (for chaining)
	 * @throws JSONException
	 */
	public static JSONObject putNullable(JSONObject json, String name, Object value) throws JSONException {
		// Storing null directly would remove the key, so JSONObject.NULL keeps it with an explicit
		// null value.
		json.put(name, value == null ? JSONObject.NULL : value);
		return json;
	}

	/**
	 * Converts an array of string values to a JSONArray object.
	 *
	 * @param stringArray
	 *             Array of strings
	 * @return JSONArray of string values
	 */
	public static JSONArray convertToJsonArray(Iterable<String> stringArray) {
		JSONArray result = new JSONArray();

		if (stringArray == null) {
			return result;
		}

		for (String stringValue : stringArray) {
			// Null and empty strings are dropped, so the array may be shorter than the input.
			if (stringValue != null && !"".equals(stringValue)) {
				result.put(stringValue);
			}
		}

		return result;
	}

	/**
	 * Converts an array of integer values to a JSONArray object.
	 *
	 * @param intArray
	 *             Array of integers
	 * @return JSONArray of integer values
	 */
	public static JSONArray convertToJsonIntArray(Iterable<Integer> intArray) {
		JSONArray result = new JSONArray();

		// Unlike the String overload, a null iterable throws NullPointerException here.
		for (Integer i : intArray) {
			if (i != null) {
				result.put(i);
			}
		}

		return result;
	}

	public static JSONArray convertToJsonArray(String[] stringArray) {
		JSONArray result = new JSONArray();

		// A null array throws NullPointerException here, unlike the Iterable overload.
		for (String stringValue : stringArray) {
			if (stringValue != null && !"".equals(stringValue)) {
				result.put(stringValue);
			}
		}

		return result;
	}

	/**
	 * Converts a JSONArray object to a list of string values.
	 *
	 * @param jsonArray
	 *             The JSON array
	 * @return List of strings
	 */
	public static List<String> convertToStringArray(JSONArray jsonArray) throws JSONException {
		List<String> result = new ArrayList<>();

		if (jsonArray == null) {
			return result;
		}

		for (int i = 0; i < jsonArray.length(); i++) {
			// getString throws JSONException for a null entry.
			result.add(jsonArray.getString(i));
		}

		return result;
	}

	/**
	 * @param obj
	 * @param key
	 * @param defValue
	 * @return {@code defValue} if the <code>JSONObject.opt(key) == JSONObject.Null</code>
	 */
	public static String optString(JSONObject obj, String key, String defValue) {
		// JSONObject.NULL equals Java null too, so a missing key also returns defValue.
		if (JSONObject.NULL.equals(obj.opt(key))) {
			return defValue;
		} else {
			return obj.optString(key);
		}
	}

	/**
	 * Return value returned will be null when:
	 * <li>{@code obj == null} or {@code key == null}</li>
	 * <li>{@code obj.opt(key)} ==  {@code JSONObject.Null}</li>
	 *
	 * @param obj
	 * @param key
	 * @return null if {@code obj.opt(key)} ==  <code>JSONObject.Null</code>
	 */
	public static String optString(JSONObject obj, String key) {
		if (obj == null || key == null) {
			return null;
		}
		// JSONObject.NULL equals Java null too, so a missing key also returns null.
		if (JSONObject.NULL.equals(obj.opt(key))) {
			return null;
		} else {
			return obj.optString(key);
		}
	}


	/**
	 * @param obj
	 * @param key
	 * @return true if the <code>JSONObject.opt(key) == JSONObject.Null</code>
	 */
	public static boolean isNull(JSONObject obj, String key) {
		// JSONObject.NULL equals Java null too, so a missing key also returns true.
		return JSONObject.NULL.equals(obj.opt(key));
	}

	/**
	 * Checks if coordinates are valid
	 *
	 * @param latitude
	 *             - WGS84 latitude
	 * @param longitude
	 *             - WGS84 longitude
	 * @return <code>true</code> if coordinates are valid
	 */
	public static boolean isValidCoordinates(double latitude, double longitude) {
		// NaN fails both comparisons, so NaN coordinates are rejected.
		return Math.abs(latitude) <= 90.0 && Math.abs(longitude) <= 180.0;
	}

	/**
	 * Adds the {@code coordinates.longitude} and {@code coordinates.latitude}
	 * properties to the json object - only if they are valid (using
	 * {@code isValidCoordinates()} function which tests resp values
	 *
	 * @param json
	 * @param latitude
	 * @param longitude
	 * @throws JSONException
	 * @see #isValidCoordinates(double, double)
	 */
	public static void addCoordinates(JSONObject json, double latitude, double longitude) throws JSONException {
		if (json == null || !isValidCoordinates(latitude, longitude)) {
			return;
		}

		JSONObject coordinates = new JSONObject();
		// Attached before being filled; the key stays set even if a later put throws.
		json.put("coordinates", coordinates);
		coordinates.put("latitude", latitude);
		coordinates.put("longitude", longitude);
	}


	public static JSONObject jsonObject(Object... params) throws JSONException {
		JSONObject json = new JSONObject();
		if (params == null) {
			return json;
		}

		// Parameters alternate as key and value, e.g. jsonObject("a", 1, "b", 2) gives
		// {"a":1,"b":2}; keys go through String.valueOf, so a null key becomes "null".
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("There must be 2X parameters passing through this method");
		}

		for (int i = 0; i < params.length; i += 2) {
			// A null value removes the key instead of storing a JSON null.
			json.put(String.valueOf(params[i]), params[i + 1]);
		}
		return json;
	}


	public static JSONArray jsonArray(Object... params) throws JSONException {
		JSONArray json = new JSONArray();
		// A single null argument, passed as a null array, gives an empty array instead of [null].
		if (params == null) {
			return json;
		}

		for (Object object : params) {
			json.put(object);
		}
		return json;
	}
}

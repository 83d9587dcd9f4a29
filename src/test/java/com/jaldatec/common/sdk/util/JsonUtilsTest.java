/*
 * Checks JsonUtils' helpers around org.json. The tests expect putNullable to keep a key with
 * JSONObject.NULL, array conversions to drop null and empty entries, optString and isNull to treat
 * a JSON null and a missing key alike, coordinates to be added only inside the valid range, and
 * jsonObject to need key-value pairs.
 */
package com.jaldatec.common.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@Test
	public void putNullableKeepsTheKeyWithAJsonNull() throws JSONException {
		// A Java null would remove the key; JSONObject.NULL keeps it present with a JSON null.
		JSONObject json = JsonUtils.putNullable(new JSONObject(), "a", null);
		assertTrue(json.has("a"));
		assertEquals(JSONObject.NULL, json.get("a"));
	}

	@Test
	public void arrayConversionsDropNullAndEmptyEntries() throws JSONException {
		// Both null and "" are dropped, so four entries give ["a","b"] from a list or an array
		// alike.
		JSONArray fromList = JsonUtils.convertToJsonArray(Arrays.asList("a", null, "", "b"));
		JSONArray fromArray = JsonUtils.convertToJsonArray(new String[] {"a", null, "", "b"});

		assertEquals("[\"a\",\"b\"]", fromList.toString());
		assertEquals(fromList.toString(), fromArray.toString());
		assertEquals(Arrays.asList("a", "b"), JsonUtils.convertToStringArray(fromList));
		// Null integers are dropped too: [1, null, 2] gives [1,2].
		assertEquals("[1,2]", JsonUtils.convertToJsonIntArray(Arrays.asList(1, null, 2)).toString());
	}

	@Test
	public void optStringAndIsNullOnNullMissingAndValue() throws JSONException {
		// Parsing gives "null" a JSON null while "missing" is absent, the two cases compared
		// below.
		JSONObject json = new JSONObject("{\"null\":null,\"value\":\"v\"}");

		// The default is returned for a JSON null as well, not the string "null".
		assertEquals("def", JsonUtils.optString(json, "null", "def"));
		assertEquals("def", JsonUtils.optString(json, "missing", "def"));
		assertEquals("v", JsonUtils.optString(json, "value", "def"));
		assertNull(JsonUtils.optString(json, "null"));
		assertNull(JsonUtils.optString(json, "missing"));
		assertEquals("v", JsonUtils.optString(json, "value"));
		// isNull is expected true both for a JSON null and for a key that is absent.
		assertTrue(JsonUtils.isNull(json, "null"));
		assertTrue(JsonUtils.isNull(json, "missing"));
		assertFalse(JsonUtils.isNull(json, "value"));
	}

	@Test
	public void coordinatesAreAddedOnlyWhenValid() throws JSONException {
		JSONObject json = new JSONObject();
		// Latitude 91 is outside -90 to 90, so no "coordinates" object is added.
		JsonUtils.addCoordinates(json, 91, 0);
		assertFalse(json.has("coordinates"));

		// Valid values are nested under "coordinates" as "latitude" and "longitude".
		JsonUtils.addCoordinates(json, -33.5, 151.25);
		JSONObject coordinates = json.getJSONObject("coordinates");
		assertEquals(-33.5, coordinates.getDouble("latitude"), 0);
		assertEquals(151.25, coordinates.getDouble("longitude"), 0);
	}

	@Test
	public void jsonObjectFromPairsAndJsonArray() throws JSONException {
		JSONObject json = JsonUtils.jsonObject("a", 1, "b", "two");
		assertEquals(1, json.getInt("a"));
		assertEquals("two", json.getString("b"));
		try {
			// Three arguments leave "b" without a value, so an odd count must give
			// IllegalArgumentException.
			JsonUtils.jsonObject("a", 1, "b");
			fail("an odd count must be refused");
		} catch (IllegalArgumentException expected) {
		}

		// Values keep their order and JSON types: a number, a string and a boolean.
		assertEquals("[1,\"two\",true]", JsonUtils.jsonArray(1, "two", true).toString());
	}
}

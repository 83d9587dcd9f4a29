/*
 * Checks that ABSettings writes each builder default into the named SharedPreferences file. A
 * value already stored under a key is expected to stay unless overrideOldSettings(true) is set, in
 * which case the default replaces it.
 */
package com.jaldatec.common.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ABSettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private ABSettings withDefaultName(boolean override) {
		// One String default, "name" = "default", with the override flag passed through.
		return new ABSettings(context, "settings", new ABSettings.ABSettingBuilder()
				.init(new ABSettings.StringSetting("name", "default"))
				.overrideOldSettings(override));
	}

	@Test
	public void builderWritesDefaultsOfAllTypes() {
		SharedPreferences prefs = new ABSettings(context, "settings", new ABSettings.ABSettingBuilder()
				.init(new ABSettings.BooleanSetting("boolean", true))
				.init(new ABSettings.LongSetting("long", 1L << 40))
				.init(new ABSettings.FloatSetting("float", 1.5f))
				.init(new ABSettings.IntegerSetting("integer", 7))
				.init(new ABSettings.StringSetting("string", "text"))).getSharedPreferences();

		assertTrue(prefs.getBoolean("boolean", false));
		// 1L << 40 is 1 099 511 627 776, beyond int range, so the value only survives as a real
		// long.
		assertEquals(1L << 40, prefs.getLong("long", 0));
		assertEquals(1.5f, prefs.getFloat("float", 0), 0);
		assertEquals(7, prefs.getInt("integer", 0));
		assertEquals("text", prefs.getString("string", null));
	}

	@Test
	public void anExistingKeyKeepsItsValueUnlessOverridden() {
		// commit() writes synchronously, so the user value is stored before ABSettings reads the
		// file.
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("name", "user").commit();

		// Without override the stored "user" wins; with override the default is written over it.
		assertEquals("user", withDefaultName(false).getSharedPreferences().getString("name", null));
		assertEquals("default", withDefaultName(true).getSharedPreferences().getString("name", null));
	}
}

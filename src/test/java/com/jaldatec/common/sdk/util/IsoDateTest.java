package com.jaldatec.common.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class IsoDateTest {

	/** 2020-01-02T03:04:05Z */
	private static final long INSTANT = 1577934245000L;

	@Test
	public void formatsWithAColonOffsetAndParsesBack() {
		Date date = new Date(INSTANT + 123);
		String text = IsoDate.format(date, TimeZone.getTimeZone("GMT+05:30"));

		assertEquals("2020-01-02T08:34:05.123+05:30", text);
		assertEquals(date, IsoDate.parse(text));
	}

	@Test
	public void parsesOffsetsAndFractions() {
		assertEquals(new Date(INSTANT), IsoDate.parse("2020-01-02T03:04:05Z"));
		assertEquals(new Date(INSTANT), IsoDate.parse("2020-01-02T05:04:05+02"));
		assertEquals(new Date(INSTANT), IsoDate.parse("2020-01-02 01:04:05-0200"));
		assertEquals(new Date(INSTANT), IsoDate.parse("2020-01-02T03:04:05"));
		assertEquals(new Date(INSTANT + 500), IsoDate.parse("2020-01-02T03:04:05.5Z"));
		assertEquals(new Date(INSTANT + 123), IsoDate.parse("2020-01-02T03:04:05.123456Z"));

		assertNull(IsoDate.parse("2020-01-02"));
		assertNull(IsoDate.parse("yesterday"));
	}

	@Test
	public void parsesATimeZone() {
		TimeZone zone = IsoDate.parseTimeZone("+0200");
		assertEquals(2 * 3600 * 1000, zone.getRawOffset());
		assertTrue(zone.getID().startsWith("GMT"));
	}
}

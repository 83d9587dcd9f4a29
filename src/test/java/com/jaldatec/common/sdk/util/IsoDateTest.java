/*
 * Checks IsoDate's ISO-8601 format and parse. Formatting writes milliseconds and a colon offset.
 * Parsing is expected to accept Z, ±hh, ±hhmm, no offset, a space in place of T and any number of
 * fraction digits, and to give null for text without a time. parseTimeZone gives a GMT-based zone,
 * and four threads round-trip dates at once to show that format and parse can share no state
 * between calls.
 */
package com.jaldatec.common.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class IsoDateTest {

	/** 2020-01-02T03:04:05Z */
	private static final long INSTANT = 1577934245000L;

	@Test
	public void formatsWithAColonOffsetAndParsesBack() {
		Date date = new Date(INSTANT + 123);
		String text = IsoDate.format(date, TimeZone.getTimeZone("GMT+05:30"));

		// At GMT+05:30, 03:04:05.123 UTC moves forward 5 h 30 min to 08:34:05.123, and the offset
		// is written with a colon.
		assertEquals("2020-01-02T08:34:05.123+05:30", text);
		assertEquals(date, IsoDate.parse(text));
	}

	@Test
	public void parsesOffsetsAndFractions() {
		assertEquals(new Date(INSTANT), IsoDate.parse("2020-01-02T03:04:05Z"));
		// An hours-only offset: 05:04:05 at +02 is 03:04:05 UTC.
		assertEquals(new Date(INSTANT), IsoDate.parse("2020-01-02T05:04:05+02"));
		// A space separator and compact offset: 01:04:05 at -0200 is 03:04:05 UTC.
		assertEquals(new Date(INSTANT), IsoDate.parse("2020-01-02 01:04:05-0200"));
		// No offset is expected to give the same instant as the Z form.
		assertEquals(new Date(INSTANT), IsoDate.parse("2020-01-02T03:04:05"));
		// One fraction digit means tenths: .5 is 500 ms.
		assertEquals(new Date(INSTANT + 500), IsoDate.parse("2020-01-02T03:04:05.5Z"));
		// Digits past milliseconds are dropped: .123456 gives 123 ms, not a rounded value.
		assertEquals(new Date(INSTANT + 123), IsoDate.parse("2020-01-02T03:04:05.123456Z"));

		assertNull(IsoDate.parse("2020-01-02"));
		assertNull(IsoDate.parse("yesterday"));
	}

	@Test
	public void parsesATimeZone() {
		TimeZone zone = IsoDate.parseTimeZone("+0200");
		// +0200 is 2 × 3600 × 1000 = 7 200 000 ms of raw offset.
		assertEquals(2 * 3600 * 1000, zone.getRawOffset());
		assertTrue(zone.getID().startsWith("GMT"));
	}

	@Test
	public void formatsAndParsesOnSeveralThreadsAtOnce() throws Exception {
		ExecutorService threads = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
		for (int t = 0; t < 4; t++) {
			// Each thread uses its own zone, GMT+00:00 to GMT+03:00, so a shared formatter would
			// mix offsets between threads.
			final TimeZone zone = TimeZone.getTimeZone("GMT+0" + t + ":00");
			// Each thread starts a further 86 400 000 ms (one day) on.
			final long start = INSTANT + t * 86400000L;
			results.add(threads.submit(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					for (int i = 0; i < 2000; i++) {
						// A step of 1001 ms changes the millisecond field too, so fractions are
						// round-tripped as well.
						Date date = new Date(start + i * 1001L);
						if (!date.equals(IsoDate.parse(IsoDate.format(date, zone)))
						        || !date.equals(IsoDate.parse(IsoDate.format(date, null)))) {
							return false;
						}
					}
					return true;
				}
			}));
		}
		// shutdown() lets the threads end after their tasks; get() below still waits for and
		// returns each result.
		threads.shutdown();
		for (Future<Boolean> result : results) {
			assertTrue(result.get());
		}
	}
}

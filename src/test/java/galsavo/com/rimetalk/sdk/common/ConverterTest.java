/*
 * Checks Converter's date rules: a day's search range from minute strings, the 14-digit file date
 * strings compared as numbers, and talk durations.
 */
package galsavo.com.rimetalk.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;

import galsavo.com.rimetalk.b2b.host.AppRunner;

/** The date rules the history search and the voice rows rest on. */
@RunWith(AppRunner.class)
public class ConverterTest {

	@Test
	public void historyRangeRoundTripsThroughTheDateString() {
		long start = Converter.dateStringToGmt("2026-12-16 00:00");
		long end = Converter.dateStringToGmt("2026-12-16 23:59");
		// 23:59 is 86340 seconds after 00:00, which shows both strings are read in the same zone.
		assertEquals(24 * 3600 - 60, end - start);
		assertEquals("2026-12-16 23:59", Converter.gmtTimeToDateStringWithFormat(end, "yyyy-MM-dd HH:mm"));
		assertEquals(start + 59, Converter.dateStringToGmtSS("2026-12-16 00:00:59"));
		// A string that does not parse gives 0.
		assertEquals(0, Converter.dateStringToGmt("not a date"));
	}

	@Test
	public void fileDateStringsOrderAfternoonAfterMorning() {
		// the cleanup and the image cap compare these strings as numbers
		String morning = Converter.dateToString(new Date(Converter.dateStringToGmt("2026-12-16 11:00") * 1000));
		String afternoon = Converter.dateToString(new Date(Converter.dateStringToGmt("2026-12-16 14:00") * 1000));
		// The hour is written on the 24-hour clock, so 14:00 gives "140000" and sorts after 11:00.
		assertEquals("20261216140000", afternoon);
		assertTrue(Long.parseLong(afternoon) > Long.parseLong(morning));
	}

	@Test
	public void talkDurationIsMinutesAndSecondsThenHours() {
		assertEquals("00:07", Converter.gmtTimeDiffToString(100, 107));
		// 3725 s is 1 h, 2 min and 5 s; a duration under an hour shows only minutes and seconds.
		assertEquals("01:02:05", Converter.gmtTimeDiffToString(0, 3725));
	}
}

/*
 * Checks that convertStringToDate reads date-time text as local time in epoch millis and maps an
 * empty string to 0; GregorianCalendar's month argument counts from 0.
 */
package com.pelvolix.ksbsender.hleper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class StrTodateTest {

	@Test
	public void convertsDateTextToMillisAndEmptyToZero() {
		assertEquals(new GregorianCalendar(2026, 11, 16, 11, 30, 5).getTimeInMillis(),
				(long) StrTodate.convertStringToDate("2026-12-16 11:30:05"));
		assertEquals(0L, (long) StrTodate.convertStringToDate(""));
	}
}

/*
 * Checks AppUtils through Robolectric, each test calling it with fixed dates or text and comparing
 * the returned strings or dates. Only dateHelpers touches global state, the default time zone, and
 * it restores it before returning.
 */
package com.ralviria.laboresagricolas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules AppUtils carries: date formats and arithmetic, the ISO round trip, md5, document
 * numbers and the required-field check.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final AppUtils utils = new AppUtils();

    @Test
    public void dateHelpers() {
        assertTrue(utils.getCurrentDate().matches("\\d{2}/\\d{2}/\\d{4}"));
        assertTrue(utils.getCurrentTime().matches("\\d{2}:\\d{2}:\\d{2}"));
        assertTrue(utils.getCurrentDateTime().matches("\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}:\\d{2}"));
        assertNotNull(utils.parseDate(utils.getCurrentDate()));
        // A time after the date is ignored; text that is no date gives null.
        assertEquals(utils.parseDate("15/04/2025"), utils.parseDate("15/04/2025 10:30:00"));
        assertNull(utils.parseDate(""));

        assertTrue(utils.isAfter(utils.parseDate("16/04/2025"), utils.parseDate("15/04/2025")));
        assertFalse(utils.isAfter(utils.parseDate("15/04/2025"), utils.parseDate("15/04/2025")));
        assertEquals("5", utils.getElapsedTime(utils.parseDate("10/04/2025"), utils.parseDate("15/04/2025"), "D"));
        // Across a change to daylight-saving time (Mexico City, 03/04/2022) a day is 23 hours long.
        TimeZone zone = TimeZone.getDefault();
        // parseDate and getElapsedTime follow the default zone, so it is set here and put back in
        // the finally, so that later tests keep the JVM's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Mexico_City"));
        try {
            // The six days hold 143 hours, and 143 / 24 would floor to 5, so the expected "6"
            // shows the count is in calendar days, not in elapsed hours.
            assertEquals("6", utils.getElapsedTime(utils.parseDate("01/04/2022"), utils.parseDate("07/04/2022"), "D"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // The fractional part becomes minutes: 1.5 hours after midnight is 01:30:00.
        assertEquals("15/04/2025 01:30:00", utils.addHours(utils.parseDate("15/04/2025"), 1.5));
        assertTrue(utils.isSunday("13/04/2025"));
        assertFalse(utils.isSunday("14/04/2025"));
        // Empty text gives false instead of throwing.
        assertFalse(utils.isSunday(""));
    }

    @Test
    public void isoDateRoundTrip() {
        assertEquals("2025-04-15", utils.toIsoDate("15/04/2025"));
        // An ISO date comes back unchanged, so converting twice is harmless.
        assertEquals("2025-04-15", utils.toIsoDate(utils.toIsoDate("15/04/2025")));
        assertEquals("15/04/2025", utils.toDisplayDate("2025-04-15"));
        assertEquals("15/04/2025", utils.toDisplayDate(utils.toIsoDate("15/04/2025")));
        // Empty input passes through as empty.
        assertEquals("", utils.toIsoDate(""));
    }

    @Test
    public void md5OfKnownValue() {
        assertEquals("202cb962ac59075b964b07152d234b70", utils.md5("123"));
    }

    @Test
    public void documentNumberIsOnePerDateAndFitsAnInt() {
        // The expected values show the layout: two-digit year, three-digit day of year, then the
        // number. For 15/04/2025 that is 25, then 90 + 15 = 105, then 1234.
        assertEquals("251051234", utils.prefixWithDateCode("1234", "15/04/2025"));
        assertEquals(utils.prefixWithDateCode("1234", "15/04/2025"),
                utils.prefixWithDateCode("1234", "15/04/2025 23:59:59"));
        // The largest case, 99, 365 and 9999, gives 993659999, still below Integer.MAX_VALUE.
        assertEquals(993659999, (int) Integer.valueOf(utils.prefixWithDateCode("9999", "31/12/2099")));
    }

    @Test
    public void validateRequiredFailsOnEmptyField() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // A true result means the check failed: the field is empty and gets an error.
        assertTrue(utils.validateRequired(field));
        assertNotNull(field.getError());

        field.setText("7");
        // Once the field has text the result is false and the error is cleared.
        assertFalse(utils.validateRequired(field));
        assertNull(field.getError());
    }
}

package com.fensavik.app.library.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The timer screens' text for a count of seconds, and budget hours in seconds. */
public class SecondsToTimeDisplayTest {

    @Test
    public void timeTextShowsHoursMinutesSecondsAndKeepsTheSignOfAnOverrun() {
        // With no hours the text still has the "0:" hour field and two-digit minutes and seconds.
        assertEquals("0:00:00", SecondsToTimeDisplay.secondsToReadable("0"));
        // 3700 s is 1 h (3600 s) plus 1 min 40 s.
        assertEquals("1:01:40", SecondsToTimeDisplay.secondsToReadable("3700"));
        // The minus sign is kept even when the hour field is 0.
        assertEquals("-0:01:30", SecondsToTimeDisplay.secondsToReadable("-90"));
        assertEquals("-2:00:05", SecondsToTimeDisplay.secondsToReadable("-7205"));
    }

    @Test
    public void budgetHoursBecomeSecondsNegativeHoursIncluded() {
        // Hours times 3600, so 1.5 h is 5400 s.
        assertEquals(5400, SecondsToTimeDisplay.BudgetHrsToSecs("1.5"));
        assertEquals(0, SecondsToTimeDisplay.BudgetHrsToSecs("0"));
        assertEquals(-1800, SecondsToTimeDisplay.BudgetHrsToSecs("-0.5"));
        // Two-decimal budgets, as WorkCountdownActivity stores them, round to the nearest second
        assertEquals(1188, SecondsToTimeDisplay.BudgetHrsToSecs("0.33"));
    }
}

/*
 * Checks that YYLogDateFormat prints epoch milliseconds as a UTC+8 clock time with milliseconds
 * and no date, so 0 gives 08:00:00.000 and whole days drop out.
 */
package com.yy.mobile.util.log.logger.printer.transformation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class YYLogDateFormatTest {
    @Test
    public void formatsClockTimeAtUtcPlus8() {
        YYLogDateFormat f = new YYLogDateFormat();
        assertEquals("08:00:00.000", f.format(0));
        assertEquals("00:05:07.042", f.format(3 * 86_400_000L + 16 * 3600_000L + 5 * 60_000L + 7_042L));
        assertEquals("17:59:09.300", f.format(9 * 3600_000L + 59 * 60_000L + 9_300L));
    }
}

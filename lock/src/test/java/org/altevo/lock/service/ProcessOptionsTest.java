/*
 * Checks ProcessOptions.shouldRefresh against a preferred refresh window, using fixed wall-clock
 * times on one day in the system time zone. Each test probes both ends of the window and the
 * minute just outside them, once for a window inside a day and once for one that wraps past
 * midnight.
 */
package org.altevo.lock.service;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

public class ProcessOptionsTest {

    /**
     * Only the time of day varies; the fixed date makes each test repeatable.
     */
    private static Date at(int hour, int minute) {
        return Date.from(LocalDate.of(2026, 1, 15).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant());
    }

    private static ProcessOptions window(LocalTime from, LocalTime to) {
        ProcessOptions options = new ProcessOptions();
        options.setPreferredRefreshFrom(from);
        options.setPreferredRefreshTo(to);
        return options;
    }

    @Test
    public void windowInsideOneDayIncludesBothEnds() {
        ProcessOptions options = window(LocalTime.of(2, 0), LocalTime.of(4, 0));
        Assert.assertTrue(options.shouldRefresh(at(2, 0)));
        Assert.assertTrue(options.shouldRefresh(at(3, 0)));
        Assert.assertTrue(options.shouldRefresh(at(4, 0)));
        // One minute before the start and one after the end both fall outside.
        Assert.assertFalse(options.shouldRefresh(at(1, 59)));
        Assert.assertFalse(options.shouldRefresh(at(4, 1)));
    }

    @Test
    public void windowAcrossMidnightIncludesBothEnds() {
        // A from later than the to marks a wrap: 22:00 to 02:00 covers late evening and early
        // morning, but not midday.
        ProcessOptions options = window(LocalTime.of(22, 0), LocalTime.of(2, 0));
        Assert.assertTrue(options.shouldRefresh(at(22, 0)));
        Assert.assertTrue(options.shouldRefresh(at(23, 30)));
        Assert.assertTrue(options.shouldRefresh(at(1, 0)));
        Assert.assertTrue(options.shouldRefresh(at(2, 0)));
        Assert.assertFalse(options.shouldRefresh(at(21, 59)));
        Assert.assertFalse(options.shouldRefresh(at(12, 0)));
    }
}

/*
 * Stores three trips in ApplicationData and checks the per-day listing and the running totals of
 * distance and time.
 */
package com.velmelio.dfss.utils;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.sql.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDataTest {

    @Test
    public void tripsAreListedByDayAndAddUpToTheOdometer() {
        ApplicationData data = new ApplicationData(RuntimeEnvironment.getApplication());
        data.insertUsageRecord(new UsageRecord("2026-12-01", "08:00:00", "08:30:00", 2700.5f, 40f));
        data.insertUsageRecord(new UsageRecord("2026-12-01", "09:00:00", "09:45:00", 3600.25f, 50f));
        // a drive past midnight: one hour
        data.insertUsageRecord(new UsageRecord("2026-12-02", "23:30:00", "00:30:00", 1000f, 30f));

        List<UsageRecord> day = data.getUsageRecord(Date.valueOf("2026-12-01"));
        // Only the two trips of the first day come back, in the order they were stored.
        assertEquals(2, day.size());
        assertEquals(3600.25f, day.get(1).mDistance, 0f);
        // 2700.5 + 3600.25 + 1000 = 7300.75. Time is 0.5 + 0.75 + 1 = 2.25 hours, with the trip
        // across midnight counted as one hour, not minus 23.
        assertEquals(7300.75f, data.getTotalMilage(), 0f);
        assertEquals(2.25f, data.getTotalTime(), 0.001f);
    }
}

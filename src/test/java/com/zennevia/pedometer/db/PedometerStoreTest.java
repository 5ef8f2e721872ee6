/*
 * Exercises the pedometer database through its DAOs: ConfigDAO as one value per key, and DayDAO
 * and HalfHourDAO as values keyed by a date string and a type. Each test closes the singleton
 * first so it opens the database afresh.
 */
package com.zennevia.pedometer.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The pedometer SDK's own store, pedometer.db, as CheckProfile and the Million sync use it.
 */
@RunWith(RobolectricTestRunner.class)
public class PedometerStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the store is a process-wide singleton; the previous test's database is gone
        Database.getInstance(context).close();
    }

    @Test
    public void configKeepsOneValueAKey() {
        ConfigDAO config = new ConfigDAO(context);
        // Deleting first makes the insert the key's only row.
        config.deleteValueByKey("weight");
        config.insert("weight", "70");
        assertEquals("70", config.getValueByKey("weight"));
        config.updateValueByKey("weight", "72");
        assertEquals("72", config.getValueByKey("weight"));
        config.deleteValueByKey("weight");
        // A deleted key reads back as null.
        assertNull(config.getValueByKey("weight"));
    }

    @Test
    public void daysAndHalfHoursAreStoredByDateAndType() {
        DayDAO days = new DayDAO(context);
        days.insert("2024-03-05", "8000", DayField.TYPE_STEPS);
        days.insert("2024-03-05", "310", DayField.TYPE_CALORIES);
        assertEquals("8000", days.getValueByDate("2024-03-05", DayField.TYPE_STEPS));
        // The value comes first, then date and type; only the steps row changes, and the calories
        // row for the same date keeps 310.
        days.updateValueByKey("8100", "2024-03-05", DayField.TYPE_STEPS);
        assertEquals("8100", days.getValueByDate("2024-03-05", DayField.TYPE_STEPS));
        assertEquals("310", days.getValueByDate("2024-03-05", DayField.TYPE_CALORIES));
        // remove takes only the date and also drops the calories row, not just the steps row.
        days.remove("2024-03-05");
        assertNull(days.getValueByDate("2024-03-05", DayField.TYPE_CALORIES));

        HalfHourDAO halfHours = new HalfHourDAO(context);
        halfHours.insert("2024-03-05 08:00", "120", HalfHourField.TYPE_STEPS);
        halfHours.insert("2024-03-05 08:30", "300", HalfHourField.TYPE_STEPS);
        halfHours.insert("2024-03-06 08:00", "90", HalfHourField.TYPE_STEPS);
        halfHours.insert("2024-03-05 08:00", "11", HalfHourField.TYPE_CALORIES);
        // Only the two 5 March steps rows fall in the range; the 6 March row and the calories row
        // are left out.
        ArrayList<HalfHourBean> day = halfHours.getValues("2024-03-05 00:00", "2024-03-05 23:30", HalfHourField.TYPE_STEPS);
        assertEquals(2, day.size());
        assertEquals("300", halfHours.getValueByDate("2024-03-05 08:30", HalfHourField.TYPE_STEPS));
        // With no range, the steps rows of both days are returned: three.
        assertEquals(3, halfHours.getValues(HalfHourField.TYPE_STEPS).size());
        // Both checks hold only if hasValues looks for rows of the type dated before the given
        // time: the 5 March 08:00 calories row precedes 6 March 00:00, while no steps row precedes
        // 5 March 00:00.
        assertTrue(halfHours.hasValues("2024-03-06 00:00", HalfHourField.TYPE_CALORIES));
        assertFalse(halfHours.hasValues("2024-03-05 00:00", HalfHourField.TYPE_STEPS));
    }
}

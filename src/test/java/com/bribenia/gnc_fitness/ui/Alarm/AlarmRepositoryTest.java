/*
 * Checks that alarms survive a save and reload through AlarmRepository. Edits are made on an
 * AlarmListModel, and the repository writes that model's list to the database. reopen builds a new
 * model and repository, so load has to read the alarms back from the database rather than from
 * memory.
 */
package com.bribenia.gnc_fitness.ui.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;
import com.bribenia.gnc_fitness.database.DAO.Models.ScheduldeWrapper;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmRepositoryTest {

    private AlarmListModel model;
    private AlarmRepository repository;

    @Before
    public void setUp() {
        // The repository works through the database singleton, so it is opened before any model or
        // repository is built.
        DatabaseSingleton.init(RuntimeEnvironment.getApplication());
        reopen();
    }

    /** A new list and repository, as the alarm screen builds them when it opens. */
    private void reopen() {
        model = new AlarmListModel();
        repository = new AlarmRepository(model);
    }

    @Test
    public void alarmsAreSavedLoadedChangedAndDeleted() throws Exception {
        // An index of -1 starts a new alarm, which the save below adds to the list.
        model.takeAlarmForEdit(-1);
        Alarm alarm = model.getEditingAlarm();
        alarm.setHour(7);
        alarm.setMin(30);
        alarm.getSchedule().getSchedule().put(ScheduldeWrapper.Day.Monday, true);
        // saved while still edited, then saved again: one alarm
        model.saveEditingAlarm(true);
        model.saveEditingAlarm(false);
        assertEquals(1, model.getAlarms().size());
        repository.save();

        reopen();
        repository.load();
        assertEquals(1, model.getAlarms().size());
        Alarm loaded = model.getAlarms().get(0);
        assertEquals(7, (int) loaded.getHour());
        assertEquals(30, (int) loaded.getMin());
        assertTrue(loaded.getSchedule().getSchedule().get(ScheduldeWrapper.Day.Monday));
        assertFalse(loaded.getSchedule().getSchedule().get(ScheduldeWrapper.Day.Sunday));
        // A loaded alarm is marked NOT_CHANGED, so a later save has nothing to write for it unless
        // it is edited.
        assertEquals(Alarm.EntityState.NOT_CHANGED, loaded.getEntityState());

        // an edit of a stored alarm updates its row
        model.takeAlarmForEdit(0);
        model.getEditingAlarm().setEnabled(true);
        model.getEditingAlarm().setHour(8);
        model.saveEditingAlarm(false);
        repository.save();
        reopen();
        repository.load();
        assertEquals(1, model.getAlarms().size());
        assertEquals(8, (int) model.getAlarms().get(0).getHour());
        assertTrue(model.getAlarms().get(0).isEnabled());

        // A delete only reaches the database when save runs, which is why the test saves before
        // reopening.
        model.deleteAlarm(model.getAlarms().get(0));
        repository.save();
        reopen();
        repository.load();
        assertTrue(model.getAlarms().isEmpty());
    }
}

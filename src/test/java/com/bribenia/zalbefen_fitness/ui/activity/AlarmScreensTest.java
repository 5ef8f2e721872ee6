/*
 * Exercises the alarm list and edit screens under Robolectric, backed by the database and a
 * simulated PelridexDevice installed through Devices. Alarms are either made through the screens
 * or written straight to AlarmDAO. They are read back in two ways: as row strings of time, red
 * days and switch state, and as the entries of the alarm frames the bracelet receives. start()
 * must run first, pairBracelet before openWithBracelet, and braceletAlarms only after host.back(),
 * since no frames arrive while the list is open.
 */
package com.bribenia.zalbefen_fitness.ui.activity;

import static com.bribenia.gnc_fitness.database.DAO.Models.ScheduldeWrapper.Day.*;
import static com.bribenia.zalbefen_fitness.ui.activity.SetupScreensTest.click;
import static com.bribenia.zalbefen_fitness.ui.activity.SetupScreensTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.bribenia.gnc_fitness.database.DAO.AlarmDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;
import com.bribenia.gnc_fitness.database.DAO.Models.ScheduldeWrapper;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.AppHost;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.devices.Devices;
import com.bribenia.zalbefen_fitness.devices.PelridexDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The alarm screens, as a user adds, edits, switches and deletes alarms, and the GP-5568 that gets them. */
@RunWith(RobolectricTestRunner.class)
// A phone's screen, on which the edit screen shows the time and the days under it.
@Config(qualifiers = "w360dp-h640dp")
public class AlarmScreensTest {

    /**
     * Day views in row order, Sunday first, so rows() lists days as in 'Su Mo' or 'Su Sa'.
     */
    private static final int[] DAYS = {R.id.sun, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat};
    /**
     * How braceletAlarms renders an unused slot: type 0, flags 00, time 0:00.
     */
    private static final String OFF = "0 00 0:00";
    private final AppHost host = new AppHost();
    private Devices devices;
    private PelridexDevice bracelet;

    @Before
    public void start() {
        // The database is initialised before Devices.install so each test starts from a fresh
        // store and device set.
        DatabaseSingleton.init(RuntimeEnvironment.getApplication());
        devices = Devices.install();
    }

    /** The paired GP-5568, near the phone. */
    private void pairBracelet() {
        bracelet = devices.add(new PelridexDevice("00:11:22:33:44:68", "1234"));
        Context app = RuntimeEnvironment.getApplication();
        AccessPreferences.commit(app, "bracelet.uuid", bracelet.getAddress());
        AccessPreferences.commit(app, "bracelet.name", "GNC GP-5568");
    }

    private Activity openWithBracelet() throws InterruptedException {
        Activity screen = host.start(AlarmOptionFragmentActivity.class);
        // Blocks until the simulated bracelet reports a connection, then settles so the screen
        // reflects it.
        assertTrue(devices.awaitConnection(bracelet));
        host.settle();
        return screen;
    }

    /**
     * Writes an Alarm directly, bypassing the screens; each day given is set true in its schedule,
     * and none leaves it with no days.
     */
    private static void store(int hour, int min, boolean on, ScheduldeWrapper.Day... days) throws Exception {
        Alarm alarm = new Alarm();
        alarm.setHour(hour);
        alarm.setMin(min);
        alarm.setEnabled(on);
        for (ScheduldeWrapper.Day day : days) alarm.getSchedule().getSchedule().put(day, true);
        ((AlarmDAO) DatabaseSingleton.getManager().getDAO(Alarm.class)).create(alarm);
    }

    /** Each row as shown: the time, the days shown in red, and the switch. */
    private List<String> rows(Activity screen) {
        // Settles first so the list has laid out its rows before children are read.
        host.settle(100);
        ListView list = screen.findViewById(R.id.alarms_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String text = ((TextView) row.findViewById(R.id.alarm_name)).getText().toString();
            for (int day : DAYS) {
                TextView view = row.findViewById(day);
                if (view.getCurrentTextColor() == Color.RED) text += " " + view.getText();
            }
            rows.add(text + (((ToggleButton) row.findViewById(R.id.switch_alarm_state)).isChecked() ? " on" : " off"));
        }
        return rows;
    }

    /** On the edit screen: sets the time, clicks the rows of the days given (0 = Monday), saves. */
    private void edit(Activity edit, int hour, int minute, int... days) {
        assertTrue(edit instanceof EditAlarmActivity);
        ((TimePicker) edit.findViewById(R.id.timePicker)).setHour(hour);
        ((TimePicker) edit.findViewById(R.id.timePicker)).setMinute(minute);
        host.settle(100);
        ListView list = edit.findViewById(R.id.days_list);
        // Each click toggles a day, with position and id both the index: from Mo We, clicking 2
        // and 4 unticks Wednesday and ticks Friday, leaving Mo Fr.
        for (int day : days) list.performItemClick(list.getChildAt(day), day, day);
        click(edit, "Save");
    }

    /** The eight entries of the last two alarm frames the bracelet got, as "type flags hour:minute". */
    private List<String> braceletAlarms(int frames) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, until enough frames arrive; the
        // count must then match exactly.
        for (int i = 0; i < 100 && bracelet.alarmFrames().size() < frames; i++) Thread.sleep(50);
        assertEquals(frames, bracelet.alarmFrames().size());
        List<String> entries = new ArrayList<>();
        for (byte[] frame : bracelet.alarmFrames().subList(frames - 2, frames)) {
            int sum = 0;
            // The checksum: each unsigned byte 1 to 17 XOR its index, summed, with the low byte
            // compared with frame[18].
            for (int i = 1; i < 18; i++) sum += (frame[i] & 0xff) ^ i;
            assertEquals((byte) 0xf5, frame[0]);
            // Byte 1 is the frame's number, 0 for the first and 1 for the second, because entries
            // holds 0 then 4 items here.
            assertEquals(entries.size() / 4, frame[1]);
            assertEquals((byte) sum, frame[18]);
            // Four entries of four bytes at offsets 2, 6, 10 and 14: type, flags in hex, hour,
            // minute.
            for (int i = 2; i < 18; i += 4) {
                entries.add(String.format("%d %02x %d:%02d", frame[i], frame[i + 1] & 0xff, frame[i + 2], frame[i + 3]));
            }
        }
        return entries;
    }

    @Test
    public void alarmsAreAddedChangedSwitchedOffDeletedAndWrittenToTheBracelet() throws Exception {
        pairBracelet();
        Activity screen = openWithBracelet();
        click(screen, "Add alarm");
        edit(host.settle(), 7, 30, 0, 2);
        assertSame(screen, host.settle());
        click(screen, "Add alarm");
        edit(host.settle(), 18, 45, 1, 3);
        assertSame(screen, host.settle());
        assertEquals(Arrays.asList("07:30am Mo We on", "06:45pm Tu Th on"), rows(screen));

        // the first: at 6:15, on Monday and Friday, not Wednesday
        ListView list = screen.findViewById(R.id.alarms_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity edit = host.settle();
        assertEquals(7, ((TimePicker) edit.findViewById(R.id.timePicker)).getHour());
        // Clicking Wednesday (2) unticks it and Friday (4) ticks it, so Monday and Friday remain.
        edit(edit, 6, 15, 2, 4);
        assertSame(screen, host.settle());
        assertEquals("06:15am Mo Fr on", rows(screen).get(0));

        list.getChildAt(0).findViewById(R.id.switch_alarm_state).performClick();
        // A long click asks to delete the second alarm; ok() confirms it.
        list.getChildAt(1).performLongClick();
        ok();
        assertEquals(Arrays.asList("06:15am Mo Fr off"), rows(screen));
        assertTrue(bracelet.alarmFrames().isEmpty());

        host.back();
        // In the expected flags, 0x80 goes with an enabled alarm and Monday to Sunday take 0x40
        // down to 0x01. So Mo Fr switched off is 0x44, and every day on is 0xff, as the last
        // test's values also bear out.
        assertEquals(Arrays.asList("0 44 6:15", OFF, OFF, OFF, OFF, OFF, OFF, OFF), braceletAlarms(2));
        // Reopening the list reloads it from the database, so the change outlives the screen.
        assertEquals(Arrays.asList("06:15am Mo Fr off"), rows(host.start(AlarmOptionFragmentActivity.class)));
    }

    @Test
    public void rowsShowTwelveHourTimesAndTheAlarmsDays() throws Exception {
        store(0, 15, true, Sunday);
        store(12, 30, true, Monday, Saturday);
        store(13, 5, false);
        store(9, 0, true, Tuesday, Wednesday, Thursday, Friday);
        store(23, 59, false, Sunday, Saturday);
        // Hour 0 shows as 12am and hour 12 as 12pm; rows keep the order the alarms were stored in.
        assertEquals(Arrays.asList("12:15am Su on", "12:30pm Mo Sa on", "01:05pm off", "09:00am Tu We Th Fr on",
                "11:59pm Su Sa off"), rows(host.start(AlarmOptionFragmentActivity.class)));
    }

    @Test
    // A small phone, on which the days scroll under the time.
    @Config(qualifiers = "w320dp-h480dp")
    public void aDayScrolledToIsTickedAndTheOtherDaysKeepTheirTicks() throws Exception {
        store(7, 0, true, Monday);
        Activity screen = host.start(AlarmOptionFragmentActivity.class);
        ListView alarms = screen.findViewById(R.id.alarms_list);
        alarms.performItemClick(alarms.getChildAt(0), 0, 0);
        Activity edit = host.settle();
        ListView days = edit.findViewById(R.id.days_list);
        // swiped up to Sunday
        while (days.getLastVisiblePosition() < 6) days.scrollListBy(days.getHeight() / 2);
        // A ListView's children are only its visible rows, so Sunday's child index is 6 less the
        // first visible position.
        days.performItemClick(days.getChildAt(6 - days.getFirstVisiblePosition()), 6, 6);
        click(edit, "Save");
        // Monday, ticked before the scroll, is still shown with Sunday.
        assertEquals("07:00am Su Mo on", rows(host.settle()).get(0));
    }

    @Test
    public void eightAlarmsFillTheBraceletAndANinthIsRefused() throws Exception {
        store(6, 0, true, Monday);
        store(6, 30, true, Sunday);
        store(7, 0, true, Monday, Tuesday, Wednesday, Thursday, Friday);
        store(7, 30, false, Saturday, Sunday);
        store(8, 0, true, ScheduldeWrapper.Day.values());
        store(12, 0, true);
        store(18, 45, true, Wednesday);
        store(23, 59, false, Thursday, Friday);
        pairBracelet();
        Activity screen = openWithBracelet();
        click(screen, "Add alarm");
        // With eight alarms stored, Add alarm only toasts and the list stays the current screen.
        assertEquals("The bracelet holds at most 8 alarms.", ShadowToast.getTextOfLatestToast());
        assertSame(screen, host.settle());

        host.back();
        // All eight alarms fill both frames, four each, in the order they were stored.
        assertEquals(Arrays.asList("0 c0 6:00", "0 81 6:30", "0 fc 7:00", "0 03 7:30",
                "0 ff 8:00", "0 80 12:00", "0 90 18:45", "0 0c 23:59"), braceletAlarms(2));
    }
}

/*
 * Opens the personal-data and goals screens through AppHost, types into their fields and checks
 * both the text shown and the value written to preferences. Displayed values follow the
 * measure_unit preference, while the stored values stay metric in every case checked. Stored
 * values are read here as floats with 0 as the default. The last test calls validateFields
 * directly on the birthday field and checks the toasts shown on rejection and on leaving with an
 * empty name.
 */
package com.bribenia.zalbefen_fitness.ui.activity;

import static com.bribenia.zalbefen_fitness.ui.activity.SetupScreensTest.choose;
import static com.bribenia.zalbefen_fitness.ui.activity.SetupScreensTest.text;
import static com.bribenia.zalbefen_fitness.ui.activity.SetupScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.AppHost;
import com.bribenia.zalbefen_fitness.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the set-up screens rest on: units, the derived stride, the fields' checks. */
@RunWith(RobolectricTestRunner.class)
public class SetupRulesTest {

    private final AppHost host = new AppHost();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void database() {
        DatabaseSingleton.init(context);
    }

    private float stored(String key) {
        // A missing key reads as 0f, so a field never written compares as 0.
        return AccessPreferences.get(context, key, 0f);
    }

    @Test
    public void usUnitsAreTypedAndShownButMetricUnitsAreStored() {
        // With no unit written beforehand, the screen shows and takes inches and pounds.
        Activity screen = host.start(PersonalDataFragmentActivity.class);
        type(screen, R.id.height, "72");
        type(screen, R.id.weight, "154");
        assertEquals("72 in", text(screen, R.id.height));
        // 72 in × 2.54 = 182.88 cm.
        assertEquals(182.88, stored("height"), 0.01);
        // 154 lb × 0.4536 ≈ 69.85 kg.
        assertEquals(69.85, stored("weight"), 0.01);
        // The stride is derived from the height: 182.88 cm × 0.415 ≈ 75.9 cm, shown as 29.9 in.
        assertEquals("29.9 in", text(screen, R.id.stride));
        type(screen, R.id.stride, "30");
        // 30 in × 2.54 = 76.2 cm.
        assertEquals(76.2, stored("stride_length"), 0.01);

        screen.findViewById(R.id.unit_measure).performClick();
        // Choice 1 switches to metric, and the same stored values now show in cm and kg, rounded
        // to one decimal.
        choose(1);
        assertEquals("182.9 cm", text(screen, R.id.height));
        assertEquals("69.9 kg", text(screen, R.id.weight));
        assertEquals("76.2 cm", text(screen, R.id.stride));
        type(screen, R.id.weight, "80");
        assertEquals(80, stored("weight"), 0.01);

        Activity goals = host.start(GoalsOptionFragmentActivity.class);
        // Goals start at 0 km, and 10 km typed under metric is stored unchanged.
        assertEquals("0 km", text(goals, R.id.distance));
        type(goals, R.id.distance, "10");
        assertEquals(10, stored("distance"), 0.001);
        // The unit is changed in preferences directly, so the goals screen is closed and opened
        // again to read it.
        AccessPreferences.commit(context, "measure_unit", "US");
        host.back();
        goals = host.start(GoalsOptionFragmentActivity.class);
        // 10 km ÷ 1.609 ≈ 6.21 mi.
        assertEquals("6.21 mi", text(goals, R.id.distance));
        type(goals, R.id.distance, "5");
        // 5 mi × 1.609 ≈ 8.047 km.
        assertEquals(8.047, stored("distance"), 0.001);
    }

    @Test
    public void strideIsDerivedFromHeightAndGenderUntilTyped() {
        AccessPreferences.commit(context, "measure_unit", "Metric");
        Activity screen = host.start(PersonalDataFragmentActivity.class);
        // Opening the screen stores Male as the default gender.
        assertEquals("Male", AccessPreferences.get(context, "gender", ""));
        assertEquals("0 cm", text(screen, R.id.stride));
        type(screen, R.id.height, "180");
        // 180 cm × 0.415 = 74.70 cm for a male.
        assertEquals("74.70 cm", text(screen, R.id.stride));
        screen.findViewById(R.id.gender).performClick();
        choose(1);
        assertEquals("Female", text(screen, R.id.gender));
        type(screen, R.id.height, "170");
        // 170 cm × 0.413 ≈ 70.21 cm for a female, stored as soon as it is derived.
        assertEquals(70.21, stored("stride_length"), 0.001);
        type(screen, R.id.stride, "65");
        type(screen, R.id.weight, "60");
        // A typed stride is kept: typing the weight afterwards does not derive it again.
        assertEquals("65 cm", text(screen, R.id.stride));
        assertEquals(65, stored("stride_length"), 0.001);
    }

    @Test
    public void fieldsMayNotBeEmptyNorStartWithAZero() {
        AccessPreferences.commit(context, "personal_name", "Ann");
        AccessPreferences.commit(context, "weight", 60f);
        AccessPreferences.commit(context, "height", 170f);
        PersonalDataFragmentActivity screen = (PersonalDataFragmentActivity) host.start(PersonalDataFragmentActivity.class);
        ViewGroup main = screen.findViewById(R.id.main);
        TextView birthday = screen.findViewById(R.id.birthday);
        // Each of these makes validateFields return false and shows the fill-in toast, while the
        // values in the next loop pass.
        String[] refused = {"", "0", "00", "0.5", "0 kg"};
        for (String text : refused) {
            birthday.setText(text);
            assertFalse(text, screen.validateFields(main));
            assertEquals("Please fill in every field.", ShadowToast.getTextOfLatestToast());
        }
        for (String text : new String[] {"05", "10", "Jan 1, 1980"}) {
            birthday.setText(text);
            assertTrue(text, screen.validateFields(main));
        }
        // Emptying the name and pressing back keeps the screen open and asks for the name instead.
        type(screen, R.id.name, "");
        host.back();
        assertFalse(screen.isFinishing());
        assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks the screen that Main opens for settings and for terms. next() takes the intent Main
 * started and asserts which activity it names. The settings test changes language, theme and three
 * switches, then steps the screen through leaving and going back. It resets Global, builds a new
 * Main and checks that the values were kept in the localPreferences store and read again. The
 * terms test checks that the same screen shows the terms text and hides the settings panel.
 */
package com.norlarix.singaporetrains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences store that the settings screen writes, read here to check the saved theme.
     */
    SharedPreferences prefs = app.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);

    @Before
    public void fresh() throws Exception {
        Fresh.returningUser();
    }

    /**
     * Fails unless Main's next started activity is the named class, and returns that intent so the
     * test can build the screen from it.
     */
    static Intent next(Main main, String screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen, intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void settingsChangeLanguageAndSearchAndAreKept() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        ActivityController<Service> controller = Robolectric.buildActivity(Service.class, next(main, Service.class.getName())).setup();
        Service settings = controller.get();
        // On the settings screen the terms text stays hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.termsText).getVisibility());
        ((Spinner) settings.findViewById(R.id.language)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.theme)).setSelection(1);
        MainTest.idle();
        ((Switch) settings.findViewById(R.id.enhSearch)).performClick();
        ((Switch) settings.findViewById(R.id.vibration)).performClick();
        ((Switch) settings.findViewById(R.id.toasts)).performClick();
        controller.pause().stop();
        // Stopping without pressing back must not open Main, since the user may be switching apps.
        assertNull(shadowOf(settings).getNextStartedActivity()); // left for another app
        controller.restart().start().resume();
        settings.onBackPressed();
        controller.pause().stop();
        // After back and then stop, the screen starts Main.
        assertEquals(Main.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("dark", prefs.getString("theme", ""));

        Fresh.globals(); // a new start reads what was kept
        prefs.edit().remove("theme").commit(); // a theme change recreates the screen, which this host can't
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Language position 2 is read back as the Chinese label and the code zh.
        assertEquals("中文", Global.langset);
        assertEquals("zh", Global.language);
        // One click each on the two switches is read back as vibration ON and toasts OFF.
        assertEquals("ON", Global.toggleVibration);
        assertEquals("OFF", Global.toggleToast);
        // The station list is shown in the chosen language, so a Chinese station name is found at
        // a later position.
        assertTrue(main.spinneradapter.getPosition("义顺") > 0);
        main.typeSource(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.typeSearch).getVisibility());
        // With enhanced search switched on, typeSource shows the typing field on Main instead of
        // starting another screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void termsShowTheirText() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.terms));
        Service terms = Robolectric.buildActivity(Service.class, next(main, Service.class.getName())).setup().get();
        // The same Service screen serves terms, titled with the terms title string.
        assertEquals(main.getString(R.string.ServTitleTerms), terms.getTitle().toString());
        TextView text = terms.findViewById(R.id.termsText);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(main.getString(R.string.termsText), text.getText().toString());
        assertEquals(View.GONE, terms.findViewById(R.id.settingsPanel).getVisibility());
    }
}

package com.norlarix.singaporetrains;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, its host here, as a device would: the launcher intent of the
 * package picks the activity. Prints what the first screen shows. Run by the README's start
 * command (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.norlarix.singaporetrains");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Screen: " + launcher.getSimpleName() + ", title: " + screen.getTitle());
        describe(screen.findViewById(R.id.sourceval), "Source");
        describe(screen.findViewById(R.id.destinationval), "Destination");
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("Dialog: " + Shadows.shadowOf((AlertDialog) dialog).getTitle());
        }
    }

    private static void describe(Spinner spinner, String label) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < spinner.getCount() && i < 6; i++) items.append(i == 0 ? "" : ", ").append(spinner.getItemAtPosition(i));
        System.out.println(label + " spinner: " + spinner.getCount() + " items (" + items + ", ...), selected: "
                + spinner.getSelectedItem());
    }
}

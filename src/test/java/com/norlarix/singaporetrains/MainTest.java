/*
 * Robolectric tests of the Main screen: a first start with cleared preferences, the station
 * spinners with their line badges and zones, typed and picked station search, the nearest-station
 * buttons driven by a faked last known location, map links, swapping, the options menu, the search
 * counter, the sunset notice, and choices kept across a restart. Each test starts from
 * Fresh.returningUser and changes Global further only where a case needs it. Spinner selections
 * and dialog buttons act through the main looper, so the tests idle it before reading the result.
 * The static helpers idle, choose and mapApp are also used by LinesTest.
 */
package com.norlarix.singaporetrains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * The same "localPreferences" file that Service writes the theme into and Fresh writes
     * isFirstRun into.
     */
    SharedPreferences prefs = app.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);

    @Before
    public void fresh() throws Exception {
        Fresh.returningUser();
    }

    /**
     * Runs every message waiting on the main looper, where spinner listeners and dialog clicks
     * wait until it is idled.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both spinners share one adapter, so one lookup gives the position for either; a station
     * missing from it gives -1.
     */
    static void choose(Main main, int spinner, String station) {
        Spinner s = main.findViewById(spinner);
        s.setSelection(main.spinneradapter.getPosition(station));
        idle();
    }

    static String selected(Main main, int spinner) {
        return ((Spinner) main.findViewById(spinner)).getSelectedItem().toString();
    }

    @Test
    public void firstStartCopiesDatabaseListsStationsRestoresChoicesAndShowsNotices() {
        // Null lets Main show the sunset notice, which the returning-user setup turns off with
        // "Y".
        Global.ignoreSunset = null;
        // Clearing drops isFirstRun, so this counts as a first start, while the stored names and
        // light theme check that earlier choices are restored.
        prefs.edit().clear().putString("sname", "Yishun").putString("dname", "Bishan").putString("theme", "light").commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertTrue(app.getDatabasePath("singapore7").exists());
        // A stored "light" theme maps to night mode off.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        Spinner source = main.findViewById(R.id.sourceval);
        // Position 0 is the "select" placeholder, so real stations sit above 0, which the "> 0"
        // checks elsewhere rely on.
        assertEquals("select", source.getItemAtPosition(0));
        assertEquals(main.spinneradapter, ((Spinner) main.findViewById(R.id.destinationval)).getAdapter());
        assertTrue(main.spinneradapter.getPosition("Ang Mo Kio") > 0);
        assertEquals(-1, main.spinneradapter.getPosition("Sungei Bedok")); // not open yet
        assertEquals("Yishun", selected(main, R.id.sourceval));
        assertEquals("Bishan", selected(main, R.id.destinationval));
        // Two dialogs on a first start, in this order: the service message, then About.
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(main.getString(R.string.serviceMessageTitle), shadowOf((AlertDialog) dialogs.get(0)).getTitle());
        assertEquals(main.getString(R.string.aboutApp), shadowOf((AlertDialog) dialogs.get(1)).getTitle());
    }

    @Test
    public void pickingAStationShowsItsLineBadgesAndZone() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        choose(main, R.id.sourceval, "Botanic Gardens");
        assertEquals("71", Global.sstn);
        // A badge is shown for each line serving the station and hidden for every other line.
        assertEquals(View.VISIBLE, main.sCC.getVisibility());
        assertEquals("CC", main.sCC.getText().toString());
        assertEquals("DT", main.sDT.getText().toString());
        assertEquals(View.GONE, main.sNS.getVisibility());
        assertEquals("Zone Central", main.szone.getText().toString());

        choose(main, R.id.destinationval, "Yishun");
        assertEquals("nsa", Global.dline.get(0));
        assertEquals(View.VISIBLE, main.dNS.getVisibility());
        assertEquals(View.GONE, main.dCC.getVisibility());
        assertEquals("Zone North", main.dzone.getText().toString());
        choose(main, R.id.destinationval, "select"); // no zone: the last station's label goes
        assertEquals(View.GONE, main.dzone.getVisibility());
    }

    @Test
    public void typedSearchSelectsTheSuggestionInTheSpinnerThatAsked() {
        // With "N" the destination search opens the in-screen box and starts no activity, as
        // checked below.
        Global.toggleEnhStationSearch = "N";
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AutoCompleteTextView box = main.findViewById(R.id.typeSearch);
        main.typeDestination(null);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        box.setText("Hougang");
        // Invoked directly, as if the first suggestion were tapped.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
        assertEquals("Hougang", selected(main, R.id.destinationval));
        // Only the spinner that asked changes; the source stays on "select".
        assertEquals("select", selected(main, R.id.sourceval));
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void stationPickerFiltersAndSetsTheTappedStationAsSource() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        main.typeSource(null);
        Intent picker = shadowOf(main).getNextStartedActivity();
        // With the starting settings, the source search opens LineDetails as a station picker
        // instead of the in-screen box.
        assertEquals(LineDetails.class.getName(), picker.getComponent().getClassName());

        LineDetails details = Robolectric.buildActivity(LineDetails.class, picker).setup().get();
        ListView list = details.findViewById(R.id.lineDetails);
        ((EditText) details.findViewById(R.id.lineEditText)).setText("Bishan"); // as written, capital B
        // Lets the typed filter reach the list before the rows are counted.
        idle();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertTrue(details.isFinishing());

        // Main takes up the picked station only when it comes back to the front, so the lifecycle
        // is driven through restart to resume.
        controller.pause().stop().restart().start().resume();
        assertEquals("Bishan", selected(main, R.id.sourceval));
    }

    @Test
    public void nearestStationComesFromTheLastKnownLocation() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.sourceButton.performClick();
        // No last known location is set yet, so the button only toasts.
        assertEquals(main.getString(R.string.MainGeoNotAvailable), ShadowToast.getTextOfLatestToast());

        // 0.0002 degrees from Yishun (1.4295, 103.8350): a distance that Double.toString writes as
        // "2.0E-4", which once sorted after every other station.
        locate(1.4297, 103.8350);
        main.sourceButton.performClick();
        assertEquals("Yishun", selected(main, R.id.sourceval));
        assertEquals(String.format(main.getString(R.string.MainNearbySource), "Yishun"), ShadowToast.getTextOfLatestToast());

        locate(1.3500, 103.8480); // nearer Bishan (1.3510, 103.8485) than any other station
        main.destinationButton.performClick();
        assertEquals("Bishan", selected(main, R.id.destinationval));
    }

    /**
     * Sets the network provider's last known location, the only position the test gives Main.
     */
    void locate(double lat, double lon) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** Installs an app that shows geo: links, as a map app would. */
    static void mapApp() throws Exception {
        ComponentName maps = new ComponentName("maps.example", "maps.example.Map");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, geo);
    }

    @Test
    public void longPressOnNearestShowsTheChosenStationOnAMap() throws Exception {
        mapApp();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        choose(main, R.id.sourceval, "Yishun");
        // A long press opens the chosen source station on a map.
        main.sourceButton.performLongClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:1.4295,103.8350", map.getDataString());

        // With no active network, the long press starts nothing and toasts instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sourceButton.performLongClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Internet OFF, Map cannot be shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swapExchangesSourceAndDestination() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        choose(main, R.id.sourceval, "Yishun");
        choose(main, R.id.destinationval, "Hougang");
        main.swapButton(null);
        idle();
        assertEquals("Hougang", selected(main, R.id.sourceval));
        assertEquals("Yishun", selected(main, R.id.destinationval));
        assertEquals("Hougang", Global.sname);
        // The station number follows the swap as well as the name.
        assertEquals("43", Global.sstn);
    }

    @Test
    public void menuSendsMailOpensStoreSharesAndShowsAbout() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Contact opens a chooser around a send Intent that carries the subject.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.contactDev));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Android - Singapore Trains", send.getStringExtra(Intent.EXTRA_SUBJECT));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.otherApps));
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.shareApp));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.norlarix.singaporetrains"));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.aboutApp));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.appinfo), shadowOf(about).getMessage().toString());
        // Accepting About sets Global.webservice to "terms" and opens Service, which then shows
        // the terms instead of the settings.
        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Service.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("terms", Global.webservice);
    }

    @Test
    public void twentiethSearchRequestsAReview() {
        // Starting from 18: a search without stations is refused and not counted, the next real
        // search makes 19, and the one after that requests a review and resets the count to 0.
        prefs.edit().putInt("searchCounter", 18).commit();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        main.searchButton(null);
        assertEquals(main.getString(R.string.MainSelStations), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        choose(main, R.id.sourceval, "Yishun");
        choose(main, R.id.destinationval, "Hougang");
        main.searchButton(null);
        assertEquals(19, main.searchCounter);
        main.searchButton(null);
        assertEquals(0, main.searchCounter); // the review stand-in answered, so the count starts again
        // The counter is written to preferences on pause.
        controller.pause();
        assertEquals(0, prefs.getInt("searchCounter", -1));
    }

    @Test
    public void sunsetNoticeOffersTheCityAppAndCanBeIgnored() {
        Global.ignoreSunset = null;
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // With activity checks on, starting an Intent that nothing handles fails, so accepting the
        // notice leads to the install dialog; checks are switched off again so the market Intent
        // is recorded.
        shadowOf((android.app.Application) app).checkActivities(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf((android.app.Application) app).checkActivities(false);
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog(); // no app handles the city action
        assertEquals(main.getString(R.string.serviceMessageInstall), shadowOf(install).getMessage().toString());
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.norlarix.citymetro", shadowOf(main).getNextStartedActivity().getDataString());

        // Declining with the negative button sets ignoreSunset to "Y", after which sunsetNotice
        // shows nothing.
        main.sunsetNotice();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Y", Global.ignoreSunset);
        // Clears the remembered dialog so that null below proves no new one was shown.
        ShadowAlertDialog.reset();
        main.sunsetNotice();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void choicesAndSettingsAreKeptForTheNextStart() throws Exception {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        choose(main, R.id.sourceval, "Yishun");
        choose(main, R.id.destinationval, "Hougang");
        // Set in Global directly; the pause, stop and destroy below are expected to store it along
        // with both station choices.
        Global.toggleVibration = "ON";
        controller.pause().stop().destroy();

        // Puts Global back to its start values, so the new Main has to read everything from
        // storage.
        Fresh.globals();
        main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("ON", Global.toggleVibration);
        assertEquals("Yishun", selected(main, R.id.sourceval));
        assertEquals("Hougang", selected(main, R.id.destinationval));
    }
}

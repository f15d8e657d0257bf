/*
 * Drives route search end to end under Robolectric. search() sets the order and both stations on
 * Main, taps search and builds RouteList from the intent Main started. rows() and routes() then
 * read the screen's list adapter back into one-line route strings made by Trips.routes. Other
 * tests call Trips.search on the database directly, and changes() and stops() pull the counts out
 * of those strings to check ordering. The tests read and write Global fields such as
 * routesLinesExcl and linesExcluded, so each test starts with Fresh.returningUser() and calls
 * Fresh.globals() between direct searches.
 */
package com.norlarix.singaporetrains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteListTest {
    /**
     * Application context for the direct Trips.search calls, which open the bundled database
     * without any screen.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() throws Exception {
        Fresh.returningUser();
    }

    /** Picks the stations on Main and taps search, as a user does, and opens the screen it starts. */
    static ActivityController<RouteList> search(String from, String to, int order) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The order button is clicked before the stations are chosen, and its id is passed in,
        // e.g. R.id.byStops or R.id.byChanges.
        main.findViewById(order).performClick();
        MainTest.choose(main, R.id.sourceval, from);
        MainTest.choose(main, R.id.destinationval, to);
        main.searchButton(null);
        // Robolectric records the started intent rather than opening the screen, so the test
        // builds RouteList itself from that intent.
        Intent routes = shadowOf(main).getNextStartedActivity();
        assertEquals(RouteList.class.getName(), routes.getComponent().getClassName());
        // Returns the controller and not the activity, so a test can pause, stop and restart the
        // screen later.
        return Robolectric.buildActivity(RouteList.class, routes).setup();
    }

    @SuppressWarnings("unchecked")
    static List<HashMap<String, String>> rows(ListView list) {
        List<HashMap<String, String>> rows = new ArrayList<>();
        // Each adapter item is cast to a string map, so a list whose adapter holds other item
        // types fails here with a ClassCastException.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((HashMap<String, String>) list.getAdapter().getItem(i));
        return rows;
    }

    static List<String> routes(RouteList screen) {
        return Trips.routes(rows(screen.findViewById(R.id.listRoutes)));
    }

    @Test
    public void searchListsDirectAndChangingRoutesWithLegsChangesAndStops() {
        RouteList screen = search("Yishun", "Orchard", R.id.byChanges).get();
        // Row 0 is a heading row whose key "1" holds the sRline text, not a route leg.
        assertEquals(screen.getString(R.string.sRline), rows(screen.findViewById(R.id.listRoutes)).get(0).get("1"));
        List<String> routes = routes(screen);
        // Format "legs | changes | stops": the first route here is the direct one, a single nsa
        // leg with 0 changes and 4 stops.
        assertEquals("nsa Yishun>Orchard | 0 | 4", routes.get(0));
        assertTrue(routes.contains("nsa Yishun>Woodlands, tea Woodlands>Orchard | 1 | 5"));
    }

    @Test
    public void routesComeInTheChosenOrder() {
        List<String> byStops = routes(search("Bishan", "Expo", R.id.byStops).get());
        List<String> byChanges = routes(search("Bishan", "Expo", R.id.byChanges).get());
        assertEquals(byStops.size(), byChanges.size());
        for (int i = 1; i < byStops.size(); i++) {
            // Each list must be non-decreasing in its own key, e.g. stops 5, 5, 7 passes but 7, 5
            // fails; the route string is the failure message.
            assertTrue(byStops.get(i), stops(byStops.get(i - 1)) <= stops(byStops.get(i)));
            assertTrue(byChanges.get(i), changes(byChanges.get(i - 1)) <= changes(byChanges.get(i)));
        }
        // Both lists hold the same count but in a different order, so the chosen order really
        // changes the results.
        assertFalse(byStops.equals(byChanges));
    }

    static int changes(String route) {
        // Field 1 after splitting on " | ", e.g. "nsa Yishun>Dhoby Ghaut, nea Dhoby Ghaut>Hougang
        // | 1 | 8" gives 1.
        return Integer.parseInt(route.split(" \\| ")[1]);
    }

    static int stops(String route) {
        // Field 2 of the same split, 8 for the example above.
        return Integer.parseInt(route.split(" \\| ")[2]);
    }

    @Test
    public void aLegShowsItsStationsInTravelOrder() {
        RouteList screen = search("Hougang", "Yishun", R.id.byChanges).get();
        ListView list = screen.findViewById(R.id.listRoutes);
        List<HashMap<String, String>> rows = rows(list);
        int leg = 0;
        while (!rows.get(leg).get("6").equals("nea")) leg++;
        assertEquals("Dhoby Ghaut", rows.get(leg).get("3"));
        // Tapping the leg opens LineDetails for just that leg, from Hougang to Dhoby Ghaut.
        shadowOf(list).performItemClick(leg);
        Intent stations = shadowOf(screen).getNextStartedActivity();
        assertEquals(LineDetails.class.getName(), stations.getComponent().getClassName());

        LineDetails details = Robolectric.buildActivity(LineDetails.class, stations).setup().get();
        assertEquals("Hougang to Dhoby Ghaut", details.getTitle().toString());
        List<String> names = new ArrayList<>();
        for (HashMap<String, String> row : rows(details.findViewById(R.id.lineDetails))) names.add(row.get("name"));
        // Only rows 1 to 4 are compared, so row 0 of the details list is left out of the check.
        assertEquals(List.of("Hougang", "Serangoon", "Little India", "Dhoby Ghaut"), names.subList(1, 5));
    }

    @Test
    public void linesHiddenInPlaceLeaveTheResultsUntilReset() {
        ActivityController<RouteList> controller = search("Yishun", "Orchard", R.id.byChanges);
        RouteList screen = controller.get();
        int all = routes(screen).size();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.inPlaceFilter));
        Intent filter = shadowOf(screen).getNextStartedActivity();
        // Stops the route screen as if the user left it for the filter, so the later restart makes
        // it show its results again.
        controller.pause().stop();

        ActivityController<InPlaceFilterLines> filterController = Robolectric.buildActivity(InPlaceFilterLines.class, filter).setup();
        ListView lines = filterController.get().findViewById(R.id.listLines);
        int tea = 0;
        while (!rows(lines).get(tea).get("line").equals("tea")) tea++;
        // Builds the list's child views so getChildAt can reach the checkbox in the tea row.
        shadowOf(lines).populateItems();
        CheckBox box = lines.getChildAt(tea).findViewById(R.id.checkBox);
        box.performClick();
        box.performClick(); // off and on again before the row is drawn anew
        // Toggling the box alone leaves the exclusion list empty; only the item click below
        // records tea.
        assertTrue(Global.routesLinesExcl.isEmpty());
        shadowOf(lines).performItemClick(tea);
        assertEquals(List.of("tea"), Global.routesLinesExcl);
        controller.restart().start().resume();
        List<String> shown = routes(screen);
        assertTrue(shown.size() < all);
        // The trailing space matches a tea leg token, e.g. "tea Woodlands>Orchard", so no shown
        // route may travel on tea.
        for (String route : shown) assertFalse(route, route.contains("tea "));

        controller.pause().stop();
        filterController.get().onOptionsItemSelected(new RoboMenuItem(R.id.filterRes));
        // Confirms the reset dialog; the screen is restarted only after pending work has run, and
        // then shows the full count again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainTest.idle();
        controller.restart().start().resume();
        assertEquals(all, routes(screen).size());
    }

    @Test
    public void changesCountEveryLegAndBranchesAddTheirLeg() throws Exception {
        List<String> routes = Trips.routes(Trips.search(app, "Yishun", "Hougang"));
        // One change means two legs: nsa to Dhoby Ghaut, then nea to Hougang, 8 stops in all.
        assertTrue(routes.contains("nsa Yishun>Dhoby Ghaut, nea Dhoby Ghaut>Hougang | 1 | 8"));
        assertTrue(routes.contains("nsa Yishun>Bishan, cca Bishan>Serangoon, nea Serangoon>Hougang | 2 | 4"));

        Fresh.globals();
        routes = Trips.routes(Trips.search(app, "Compassvale", "Yishun"));
        // Three legs count as two changes, so the sea leg to Sengkang counts as a change too.
        assertEquals("sea Compassvale>Sengkang, nea Sengkang>Dhoby Ghaut, nsa Dhoby Ghaut>Yishun | 2 | 10", routes.get(0));

        Fresh.globals();
        routes = Trips.routes(Trips.search(app, "Petir", "Yishun"));
        assertEquals("bpa Petir>Choa Chu Kang, nsa Choa Chu Kang>Yishun | 1 | 14", routes.get(0));

        Fresh.globals();
        routes = Trips.routes(Trips.search(app, "Yishun", "Changi Airport"));
        // Every route, whatever its path, ends with the ewb leg from Tanah Merah.
        for (String route : routes) assertTrue(route, route.contains("ewb Tanah Merah>Changi Airport |"));
        assertTrue(routes.contains("nsa Yishun>City Hall, ewa City Hall>Tanah Merah, ewb Tanah Merah>Changi Airport | 2 | 12"));
    }

    @Test
    public void excludedLinesAreLeftOutOfTheSearch() throws Exception {
        // The unfiltered search must use cca at least once, or the exclusion check below could
        // pass with no effect.
        assertTrue(Trips.routes(Trips.search(app, "Bishan", "Expo")).toString().contains("cca "));
        Global.linesExcluded.add("cca");
        List<String> routes = Trips.routes(Trips.search(app, "Bishan", "Expo"));
        assertFalse(routes.isEmpty());
        for (String route : routes) assertFalse(route, route.contains("cca "));
    }
}

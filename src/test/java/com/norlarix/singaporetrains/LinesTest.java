/*
 * Robolectric tests that drive Main's line buttons, station rows and line filter, and follow each
 * recorded Intent into the next screen to check what LineDetails, StationDetails and FilterLines
 * show and store. Activities are not launched for the test: it takes the Intent the previous
 * screen recorded with getNextStartedActivity and builds the next activity from it by hand. Each
 * test starts from Fresh.returningUser, so Global's statics, the first-run flag and the location
 * permission match whatever ran before. List contents are read as row maps through
 * RouteListTest.rows, and names gives their "name" column.
 */
package com.norlarix.singaporetrains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LinesTest {
    Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test; without it a filter or setting saved by one test would reach the
     * next through Global's static fields.
     */
    @Before
    public void fresh() throws Exception {
        Fresh.returningUser();
    }

    /**
     * Takes the next Intent Main recorded, fails unless it targets LineDetails, and builds that
     * activity with setup so onCreate, onStart and onResume have run before the caller reads its
     * views.
     */
    static LineDetails open(Main main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LineDetails.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LineDetails.class, intent).setup().get();
    }

    /**
     * The "name" column in list order, so a station's index here is also its row position for the
     * item clicks in the tests below.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (HashMap<String, String> row : RouteListTest.rows(list)) names.add(row.get("name"));
        return names;
    }

    @Test
    public void aLineButtonListsTheLineStationsInOrder() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.nsButton(null);
        LineDetails ns = open(main);
        TextView header = ns.findViewById(R.id.lineHeader);
        assertEquals("North South", header.getText().toString());
        assertEquals(app.getColor(R.color.ns), ((ColorDrawable) header.getBackground()).getColor());
        ListView list = ns.findViewById(R.id.lineDetails);
        List<String> names = names(list);
        // Row 0 is the heading naming the line and its two termini; the stations follow from row 1
        // in line order.
        assertEquals("North South Line (Jurong East -> Marina Bay)", names.get(0));
        assertEquals(List.of("Jurong East", "Bukit Batok", "Choa Chu Kang", "Woodlands"), names.subList(1, 5));
        // Interchange rows hold each other line's code, padded with spaces, under that line's key,
        // and an empty string where the station has no such line: Bishan has CC but not DT.
        HashMap<String, String> bishan = RouteListTest.rows(list).get(names.indexOf("Bishan"));
        assertEquals(" CC ", bishan.get("CC"));
        assertEquals("", bishan.get("DT"));

        // The TE button also toasts a notice as it opens the line.
        main.teButton(null);
        assertEquals(main.getString(R.string.MainTSText), ShadowToast.getTextOfLatestToast());
        LineDetails te = open(main);
        ListView teList = te.findViewById(R.id.lineDetails);
        // Makes the adapter build every row view so getChildAt can reach them; without it the list
        // has no children to inspect.
        shadowOf(teList).populateItems();
        int closed = names(teList).indexOf("Sungei Bedok");
        TextView name = teList.getChildAt(closed).findViewById(R.id.nam);
        // A station not yet in service is drawn in light grey.
        assertEquals(Color.LTGRAY, name.getCurrentTextColor());
    }

    @Test
    public void aStationShowsItsLinesAndItsPlaceOnAMap() throws Exception {
        // Registers an activity for geo: links so the map Intents below can resolve.
        MainTest.mapApp();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.ccButton(null);
        LineDetails cc = open(main);
        ListView list = cc.findViewById(R.id.lineDetails);
        shadowOf(list).performItemClick(names(list).indexOf("Bishan"));
        Intent intent = shadowOf(cc).getNextStartedActivity();
        assertEquals(StationDetails.class.getName(), intent.getComponent().getClassName());

        StationDetails station = Robolectric.buildActivity(StationDetails.class, intent).setup().get();
        assertEquals("Bishan station", station.getTitle().toString());
        List<String> lines = new ArrayList<>();
        for (HashMap<String, String> row : RouteListTest.rows(station.findViewById(R.id.listStationDetails))) lines.add(row.get("1"));
        // A heading row first, then one row per line serving the station.
        assertEquals(List.of("Lines at Bishan", "North South", "Circle"), lines);

        // The map button and a long press on the station's row in the line list both give the same
        // geo: URI with four-decimal coordinates.
        station.googMap(null);
        assertEquals("geo:1.3510,103.8485", shadowOf(station).getNextStartedActivity().getDataString());
        list.getOnItemLongClickListener().onItemLongClick(list, null, names(list).indexOf("Bishan"), 0);
        assertEquals("geo:1.3510,103.8485", shadowOf(cc).getNextStartedActivity().getDataString());

        main.teButton(null);
        LineDetails te = open(main);
        ListView teList = te.findViewById(R.id.lineDetails);
        shadowOf(teList).performItemClick(names(teList).indexOf("Sungei Bedok"));
        // A station not yet open still builds StationDetails, which answers with the
        // under-construction toast.
        Robolectric.buildActivity(StationDetails.class, shadowOf(te).getNextStartedActivity()).setup();
        assertEquals(app.getString(R.string.underconsS), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedLineFilterLeavesListsAndSearchesUntilReset() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.filterLines(null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<FilterLines> controller = Robolectric.buildActivity(FilterLines.class, intent).setup();
        FilterLines filter = controller.get();
        ListView list = filter.findViewById(R.id.listLines);
        shadowOf(list).populateItems();
        // Scans from the top for the ewb row; its index is also its child index, since every row
        // was populated.
        int ewb = 0;
        while (!RouteListTest.rows(list).get(ewb).get("line").equals("ewb")) ewb++;
        ToggleButton toggle = list.getChildAt(ewb).findViewById(R.id.onoff);
        toggle.performClick();
        toggle.performClick(); // off and on again before the row is drawn anew
        // The two clicks cancel out: ewb is excluded and then readmitted, leaving nothing
        // excluded.
        assertTrue(Global.linesExcluded.isEmpty());
        toggle.performClick();
        assertEquals(List.of("ewb"), Global.linesExcluded);
        filter.onOptionsItemSelected(new RoboMenuItem(R.id.filterSav));
        // FilterLines starts Main only on stop, so the check comes after pause and stop.
        controller.pause().stop();
        assertEquals(Main.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());

        Fresh.globals(); // the choice was saved: a new start reads it from the database
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(List.of("ewb"), Global.linesExcluded);
        // Position -1 means Changi Airport has gone from the station adapter, and the filter
        // button shows the geared drawable while a filter is active.
        assertEquals(-1, again.spinneradapter.getPosition("Changi Airport"));
        assertEquals(R.drawable.geared, shadowOf(((ImageButton) again.findViewById(R.id.filter)).getDrawable()).getCreatedFromResId());

        // With RouteList as the caller, a reset starts both Main and RouteList, gathered in a set
        // because their order is not checked.
        Global.FilterLineCallingActivity = "RouteList";
        controller = Robolectric.buildActivity(FilterLines.class).setup();
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.filterRes));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's button click is delivered through the main looper, so it is idled before
        // the stop that would start the next screens.
        MainTest.idle();
        controller.pause().stop();
        assertTrue(Global.linesExcluded.isEmpty());
        Set<String> started = new HashSet<>();
        for (Intent next; (next = shadowOf(controller.get()).getNextStartedActivity()) != null; ) started.add(next.getComponent().getClassName());
        assertEquals(Set.of(Main.class.getName(), RouteList.class.getName()), started);

        Fresh.globals();
        again = Robolectric.buildActivity(Main.class).setup().get();
        assertTrue(Global.linesExcluded.isEmpty());
        assertTrue(again.spinneradapter.getPosition("Changi Airport") > 0);
        // After a reset no line in lineinclusion is left marked OFF.
        assertFalse(Global.lineinclusion.toString().contains("OFF"));
    }
}

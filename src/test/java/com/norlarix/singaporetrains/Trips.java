/*
 * Runs one route search straight on DBOps, with no screen, and turns the result rows into short
 * strings for the tests to compare.
 */
package com.norlarix.singaporetrains;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Runs route searches on the bundled database as Main and RouteList join DBOps. */
final class Trips {
    /**
     * Passes the stations through Global fields, so a later search sees what this one left there
     * unless the caller resets Global.
     */
    static ArrayList<HashMap<String, String>> search(Context context, String from, String to) throws Exception {
        DBOps db = new DBOps(context);
        db.createDataBase();
        db.openDataBase();
        // Line inclusion is read only while Global.linesAll is empty, so later searches reuse the
        // lines already loaded.
        if (Global.linesAll.isEmpty()) db.fetchLineInclusion();
        // The same spinnerStationSelect call serves both stations, so Global.spinner and the name
        // are set before each call, source first.
        Global.spinner = "S";
        Global.sname = from;
        db.spinnerStationSelect();
        Global.spinner = "D";
        Global.dname = to;
        db.spinnerStationSelect();
        db.createEmptyRoutetables();
        ArrayList<HashMap<String, String>> rows = db.searchRoutes();
        db.close();
        return rows;
    }

    /**
     * One line a route, e.g. "nsa Yishun>Dhoby Ghaut, nea Dhoby Ghaut>Hougang | 1 | 8": its legs,
     * changes and stops.
     */
    static List<String> routes(List<HashMap<String, String>> rows) {
        List<String> routes = new ArrayList<>();
        StringBuilder legs = new StringBuilder();
        for (HashMap<String, String> row : rows) {
            // A row with a line code in key "6" is a leg; every row must carry keys "6" and "2".
            if (!row.get("6").equals("")) {
                legs.append(legs.length() == 0 ? "" : ", ").append(row.get("6")).append(' ')
                        .append(row.get("2")).append('>').append(row.get("3"));
            } else if (row.get("2").startsWith("Changes: ")) {
                // A "Changes: " summary row closes the route: 9 characters are cut from its
                // changes text and 7 from its stops text. Legs after the last summary row are
                // dropped.
                routes.add(legs + " | " + row.get("2").substring(9) + " | " + row.get("3").substring(7));
                legs = new StringBuilder();
            }
        }
        return routes;
    }
}

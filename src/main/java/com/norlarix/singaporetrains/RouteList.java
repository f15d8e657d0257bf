package com.norlarix.singaporetrains;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the routes that DBOps.searchRoutes finds between the source and destination chosen on
 * Main. Routes that use a line hidden in InPlaceFilterLines are left out, and a tap on a leg opens
 * that leg's stations in LineDetails.
 */
public class RouteList extends AppCompatActivity {
    DBOps db = new DBOps(this);
    /**
     * Every row searchRoutes returned: the heading, then per route its counter row, legs, totals
     * and a blank separator. Each row carries its route's lines in "rL".
     */
    ArrayList<HashMap<String, String>> routes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routelist);

        try {
            db.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        db.createEmptyRoutetables();
        routes = db.searchRoutes();
        db.close();

        final ListView list = findViewById(R.id.listRoutes);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                HashMap<String, String> row = (HashMap<String, String>) list.getItemAtPosition(position);
                // Only leg rows carry a line code; headings, totals and separators open nothing.
                if (row.get("6").equals("")) return;
                int from = Integer.parseInt(row.get("4"));
                int to = Integer.parseInt(row.get("5"));
                // The query reads positions from the lower to the higher one, and the order gives
                // the direction of travel.
                Global.line = row.get("6");
                Global.stnrf = Integer.toString(Math.min(from, to));
                Global.stnrt = Integer.toString(Math.max(from, to));
                Global.ascdesc = from <= to ? "ASC" : "DESC";
                Global.stnrfnam = row.get("2");
                Global.stnrtnam = row.get("3");
                Global.stnlineslist = new ArrayList<>();
                Global.lineDetailsCallingActivity = "RouteList";
                try {
                    db.openDataBase();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                db.lineDetails();
                db.close();
                startActivity(new Intent(RouteList.this, LineDetails.class));
            }
        });
    }

    /**
     * Runs each time the screen comes into view, so lines hidden in InPlaceFilterLines take effect
     * on the way back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ArrayList<HashMap<String, String>> shown = new ArrayList<>();
        for (HashMap<String, String> row : routes) {
            boolean hidden = false;
            for (String line : row.get("rL").split(",")) {
                if (Global.routesLinesExcl.contains(line)) hidden = true;
            }
            if (!hidden) shown.add(row);
        }
        ListView list = findViewById(R.id.listRoutes);
        Global.SpAdapterCallingActivity = "RouteList";
        list.setAdapter(new SpAdapter(this, shown, R.layout.liststndet,
                new String[]{"1", "2", "3"}, new int[]{R.id.line, R.id.fnam, R.id.tnam}));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.routelist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.inPlaceFilter) {
            startActivity(new Intent(this, InPlaceFilterLines.class));
            return true;
        }
        if (id == R.id.lineFilter) {
            Global.FilterLineCallingActivity = "RouteList";
            startActivity(new Intent(this, FilterLines.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) db.close();
    }
}

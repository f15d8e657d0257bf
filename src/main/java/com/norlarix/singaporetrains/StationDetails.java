/*
 * Shows which lines serve the station held in Global.station and Global.stationMap, and can open a
 * map app at its coordinates. Each onStart takes line names from Global.linenames, or loads them
 * once from DBOps and caches them there. It then builds a header row plus one row per line whose
 * code has a non-empty value in stationMap, and hands the rows to SpAdapter. googMap sends a geo
 * intent only when a network is active.
 */
package com.norlarix.singaporetrains;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class StationDetails extends AppCompatActivity {
    DBOps db = new DBOps(this);
    NetworkInfo actNetInfo;
    ConnectivityManager conMan;
    Vibrator myVib;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_details);

        myVib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onStart () {
        super.onStart();

        // onStart runs each time the activity becomes visible, so the rows and adapter are rebuilt
        // on every return.
        if (Global.stationMap == null) { //close activity if info cannot be shown
            finish();
            return;
        }
        String stationName = Global.station;
        this.setTitle (String.format(this.getResources().getString(R.string.SDTitle),stationName));

        //Get line names and codes
        ArrayList<HashMap<String, String>> lineNamesList;

        if (Global.linenames != null && Global.linenames.size() > 0) {
            lineNamesList = Global.linenames;
        } else {

            // If opening the database throws, only the stack trace is printed and fetchLines is
            // still called.
            try {
                db.openDataBase();
            } catch (SQLException sle) {
                sle.printStackTrace();
            }
            
            lineNamesList = db.fetchLines();
            db.close();

            // Only a non-null result is cached; with null, the list shows the header alone.
            if (lineNamesList != null) Global.linenames = lineNamesList;

        }

        // display the details of the selected station
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        //Header
        HashMap<String, String> header = new HashMap<String, String>();
        // The header fills only key "1", which binds to R.id.line. Because the calling activity is
        // StationDetails, SpAdapter styles position 0 as a header.
        header.put("1", String.format(this.getResources().getString(R.string.SDLines), stationName)); //title text
        rows.add(header);


        int ln = 0;
        if (lineNamesList != null) {
            ln = lineNamesList.size();
            for (int p = 0; p < ln; p++) {
                HashMap<String, String> lineRow = lineNamesList.get(p);
                String lineCode = lineRow.get("lincode");
                String lineName = lineRow.get("name");
                lineCode.toLowerCase(Locale.UK);
                // stationMap is looked up by the line's "lincode" value. A missing or empty entry
                // means the station is not on that line and gives no row.
                String status = Global.stationMap.get(lineCode);
                if (status != null && !status.equals("")) {
                    HashMap<String, String> row = new HashMap<String, String>();
                    row.put("1", lineName); //title text
                    // Keys "2" and "3" are empty, so fnam is blank, and SpAdapter shows the line
                    // name medium and white on that line's colour.
                    row.put("2", "");
                    row.put("3", "");
                    rows.add(row);
                }
            }
        }

        ListView list = findViewById(R.id.listStationDetails);

        // This must be set before the adapter binds any row, because SpAdapter reads it in every
        // getView.
        Global.SpAdapterCallingActivity = "StationDetails";
        SpAdapter spAdapter = new SpAdapter(StationDetails.this, rows, R.layout.liststndet, new String[]{"1", "2", "3"}, new int[]{R.id.line, R.id.fnam, R.id.tnam});
        list.setAdapter(spAdapter);

        if (Global.stationMap.get("live").equals("N")) Toast.makeText(this.getBaseContext(), this.getResources().getString(R.string.underconsS), Toast.LENGTH_SHORT).show();


    }

    /**
     * Takes a View so it can serve as a click handler; it returns early when the station map has
     * no coordinates.
     */
    public void googMap(View view) {
        String lati = Global.stationMap.get("lat");
        String longi = Global.stationMap.get("lon");
        if (lati == null || longi == null) return;
        android.content.Intent intent;
        String url_add = "geo:" + lati + "," + longi;

        // A non-null active network counts as online; the map intent is sent only then.
        actNetInfo = conMan.getActiveNetworkInfo();
        if (actNetInfo != null) {
            if (Global.toggleVibration.equals("ON")) myVib.vibrate(100);

            intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url_add));
            // The intent starts only when some installed app can handle a geo URI; otherwise the
            // tap does nothing.
            if (intent.resolveActivity(this.getPackageManager()) != null) {
                startActivity(intent);
            }
        } else {
            Toast.makeText(this.getBaseContext(), "Internet OFF, Map cannot be shown", Toast.LENGTH_SHORT).show();
        }

    }

    @Override

    protected void onResume () {
        super.onResume();

    }

}

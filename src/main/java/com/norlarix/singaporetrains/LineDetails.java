/*
 * Lists the station rows in Global.stnlineslist through an SpLineAdapter, in one of two modes
 * chosen by Global.lineDetailsCallingActivity. Coming from "RouteList" or "Main", it shows a
 * header with the line name, coloured from the first two letters of Global.line; tapping a station
 * that has coordinates opens StationDetails. Coming from "MainSpinnerTouch", it becomes a station
 * picker: a text box filters the adapter, and tapping a row stores the name in Global.sname or
 * Global.dname according to Global.spinner, then closes. A long press on any row opens a map at
 * the row's lat/lon when a network is active.
 */
package com.norlarix.singaporetrains;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

public class LineDetails extends AppCompatActivity {
    DBOps db = new DBOps(this);
    ConnectivityManager cm;
    NetworkInfo ni;
    SpLineAdapter rAdapter;
    Vibrator Vib;
    InputMethodManager imm;
    Context myContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.line_details);

        Vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        // With no station rows the screen is asked to close. finish() does not return early, so
        // the rest of onCreate still runs on the empty list.
        if (Global.stnlineslist.isEmpty()) {
            Log.i(getClass().getSimpleName(), "Global.stnlineslist is empty, closing LineDetails activity to avoid crashes");
            finish();
        }

        if (Global.lineDetailsCallingActivity.equals("RouteList"))
            setTitle(String.format(getResources().getString(R.string.LDTitle),Global.stnrfnam, Global.stnrtnam));

        TextView tv = findViewById(R.id.lineHeader);
        final EditText eT = findViewById(R.id.lineEditText);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main")) {
            tv.setVisibility(View.VISIBLE);
            eT.setVisibility(View.GONE);

            tv.setText(Global.linenam);

            tv.setTextColor(Color.WHITE);

            // Global.line defaults to three spaces, so this substring always has two characters. A
            // prefix such as "ew" picks R.color.ew, and any prefix not listed, including the
            // default "  ", leaves the header white.
            String prefix=Global.line.substring(0,2);

            int colour = Color.WHITE;        //set header colour to white just in case line not specified

            if (prefix.equals("ns")) colour = getResources().getColor(R.color.ns);
            if (prefix.equals("ew")) colour = getResources().getColor(R.color.ew);
            if (prefix.equals("ne")) colour = getResources().getColor(R.color.ne);
            if (prefix.equals("cc")) colour = getResources().getColor(R.color.cc);
            if (prefix.equals("bp")) colour = getResources().getColor(R.color.bp);
            if (prefix.equals("pe")) colour = getResources().getColor(R.color.pe);
            if (prefix.equals("pw")) colour = getResources().getColor(R.color.pw);
            if (prefix.equals("se")) colour = getResources().getColor(R.color.se);
            if (prefix.equals("sw")) colour = getResources().getColor(R.color.sw);
            if (prefix.equals("te")) colour = getResources().getColor(R.color.te);
            if (prefix.equals("dt")) colour = getResources().getColor(R.color.dt);
            if (prefix.equals("js")) colour = getResources().getColor(R.color.js);
            if (prefix.equals("je")) colour = getResources().getColor(R.color.je);
            if (prefix.equals("jw")) colour = getResources().getColor(R.color.jw);
            if (prefix.equals("cr")) colour = getResources().getColor(R.color.cr);

            tv.setBackgroundColor(colour);
        }

        if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
            tv.setVisibility(View.GONE);
            eT.setVisibility(View.VISIBLE);

            // Picker mode: Global.spinner decides whether the title and hint ask for the source
            // ("S") or the destination ("D").
            if (Global.spinner.equals("S")) {
                setTitle(getResources().getString(R.string.MainTypeSelectS));
                eT.setHint(getResources().getString(R.string.MainTypeS));
            }

            if (Global.spinner.equals("D")) {
                setTitle(getResources().getString(R.string.MainTypeSelectD));
                eT.setHint(getResources().getString(R.string.MainTypeD));
            }
        }

        final ListView list = findViewById(R.id.lineDetails);

        // Each key in the first array fills the view id at the same index in the second. Both
        // arrays hold 17 entries, and their orders must match.
        rAdapter = new SpLineAdapter(this, Global.stnlineslist, R.layout.listrowd,
                new String[]{"name", "NS", "EW", "NE", "CC", "DT", "TE", "BP", "SE", "SW", "PE", "PW","JS", "JE", "JW", "CR", "live"},
                new int[]{R.id.nam, R.id.NS, R.id.EW, R.id.NE, R.id.CC, R.id.DT, R.id.TE, R.id.BP, R.id.SE, R.id.SW, R.id.PE, R.id.PW,R.id.JS, R.id.JE, R.id.JW, R.id.CR, R.id.live});

        list.setAdapter(rAdapter);

        if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
            // Scrolls to the current spinner choice minus one. For example, a stored position of 5
            // selects list row 4, while positions 0 and 1 leave the list at the top.
            if (Global.spinner.equals("S") && Global.sspinnerpos > 1) list.setSelection(Global.sspinnerpos-1);
            if (Global.spinner.equals("D") && Global.dspinnerpos > 1) list.setSelection(Global.dspinnerpos-1);
        }

        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        list.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
                HashMap<String, String> row = (HashMap<String, String>) list.getItemAtPosition(position);
                String lati = row.get("lat");
                String loni = row.get("lon");

                // The network check is made at press time, not in onCreate, so it reflects the
                // connection as it is when the user presses.
                ni = cm.getActiveNetworkInfo();

                if (Global.toggleVibration.equals("ON")) {
                    Vib.vibrate(100);
                }
                // A "geo:lat,lon" URI is sent only when the row has a latitude and a network is
                // active; otherwise a toast is shown. resolveActivity keeps startActivity from
                // being called when no app can handle the URI.
                if (!(lati.equals("")) && ni != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("geo:" + lati + "," + loni));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getBaseContext(),"Internet OFF, Map cannot be shown",Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        list.setOnItemClickListener(new ListView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // The tapped row and its station name are kept in Global.stationMap and
                // Global.station, where the next screen can read them.
                Global.stationMap = (HashMap<String, String>) list.getItemAtPosition(position);
                String lat = Global.stationMap.get("lat");
                Global.station = Global.stationMap.get("name");

                // In line-view modes, only rows with a non-empty latitude open StationDetails;
                // tapping other rows does nothing.
                if ((Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main")) &&
                        (  lat != null && !lat.equals("")))
                {
                    Intent intent = new Intent(myContext, StationDetails.class);
                    startActivity(intent);
                }

                // In picker mode, the chosen name goes to the source or the destination according
                // to Global.spinner, and the screen closes to return it.
                if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") && !Global.station.equals("")) {
                    if (Global.spinner.equals("S")) Global.sname = Global.station;
                    if (Global.spinner.equals("D")) Global.dname = Global.station;
                    finish();
                }

            }
        });

        if (eT.getVisibility() == View.VISIBLE) {
            eT.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit re-filters the adapter with the whole current text, not just the
                    // changed characters.
                    rAdapter.getFilter().filter(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }
            });
        }

        //for close keyboard on listview scroll
        if (eT.getVisibility() == View.VISIBLE) {
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any change in scroll state hides the soft keyboard, so it does not cover the
                    // list while the user browses.
                    imm.hideSoftInputFromWindow(eT.getWindowToken(), 0);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }

    }//onCreate ends here

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen has no menu items of its own;
        // only the home button is handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) db.close();
    }

}

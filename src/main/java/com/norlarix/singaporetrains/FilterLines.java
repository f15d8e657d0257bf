/*
 * Lets the user switch whole train lines on or off for route results, working on the shared
 * Global.lineinclusion rows and the Global.linesExcluded list. onStart loads the rows from the
 * database only when that cache is empty and binds them to an SpAdapter. Long-pressing a row flips
 * every row whose line code shares its first two letters. Changes stay in memory until Save or
 * Reset writes them through DBOps. onStop compares the exclusions with the copy taken when the
 * screen was created; if they differ, it clears the cached station lists and restarts Main, and
 * RouteList too when that screen opened the filter.
 */
package com.norlarix.singaporetrains;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//allows users to select whether the app should display the line on/off selected in route query route results

public class FilterLines extends AppCompatActivity {

    DBOps db = new DBOps(this);
    private final Context myContext = this;
    /**
     * Copy of the exclusions taken when this activity instance is constructed. onStop compares it
     * with the live list to tell whether anything was toggled during this visit.
     */
    List<String> linesExcludedBeforeActivity = new ArrayList<>(Global.linesExcluded);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_lines);

        TextView tv = findViewById(R.id.filterHeader);
        tv.setText(getResources().getString(R.string.filterHeader));
        tv.setBackgroundColor(getResources().getColor(R.color.whiteBack));

        final ListView list = findViewById(R.id.listLines);

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
                // The row's R.id.fnam view shows the "line" value, so its first two characters
                // name the whole line. For example, a code starting "ns" selects every branch
                // entry whose code also starts with "ns".
                TextView lineText = v.findViewById(R.id.fnam);
                ToggleButton onoff = v.findViewById(R.id.onoff);
                String prefix = lineText.getText().toString();
                prefix = prefix.substring(0, 2);

                // The new state is the opposite of what the toggle shows now, and it is applied to
                // every matching entry, so all branches of a line end up in the same state.
                boolean checked = onoff.isChecked();
                String shownState = "OFF";
                if (checked) shownState = "ON";

                final String newState;

                if (shownState.equals("ON")) newState = "OFF";
                else newState = "ON";

                if (Global.lineinclusion != null && Global.lineinclusion.size() > 0) {
                    int nLines = Global.lineinclusion.size();

                    for (int i = 0; i < nLines; i++) {
                        HashMap<String, String> mp = Global.lineinclusion.get(i);

                        String line = mp.get("line");
                        String linePrefix = line.substring(0, 2);
                        if (linePrefix.equals(prefix)) {
                            // "changed" is set to "Y" so the entry is written to the database the
                            // next time updLineOnOff runs.
                            mp.put("include", newState);
                            mp.put("changed", "Y");

                            // linesExcluded is kept free of duplicates: a line is added only if it
                            // is absent and removed only if it is present.
                            if (newState.equals("OFF"))
                                if (!(Global.linesExcluded.contains(line)))
                                    Global.linesExcluded.add(line);

                            if (newState.equals("ON"))
                                if (Global.linesExcluded.contains(line)) Global.linesExcluded.remove(line);
                        }

                    }

                }

                // The hint appears only once, because toastFilterOnce is set to "done" after it is
                // shown and keeps that value for as long as Global holds it.
                if (Global.toggleToast.equals("ON") && Global.toastFilterOnce.equals(""))
                {
                    Toast.makeText(myContext,
                            myContext.getResources().getString(R.string.filterToast1) +
                                    String.format(myContext.getResources().getString(R.string.filterToast2),myContext.getResources().getString(R.string.filterSave)), Toast.LENGTH_SHORT).show();

                    Global.toastFilterOnce = "done";
                }

                // Redraws the rows from the maps that were just edited, since the adapter reads
                // the same Global.lineinclusion list.
                list.invalidateViews();
                return true;
            }//onItemLongCLock ends here

        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The database is read only when the in-memory rows are empty, so toggles from an earlier
        // visit survive. If openDataBase throws, the error is only printed and the fetch and close
        // still run.
        if (Global.lineinclusion == null || Global.lineinclusion.size() <= 0) {
            try {
                db.openDataBase();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }

            db.fetchLineInclusion();
            db.close();
        }

        ListView list = findViewById(R.id.listLines);
        // Records in the shared Global field which screen is building the SpAdapter, before the
        // adapter is created.
        Global.SpAdapterCallingActivity = "FilterLines";

        SpAdapter listAdapter = new SpAdapter(this, Global.lineinclusion, R.layout.listlinesforfilter,
                new String[]{"linename", "line", "branch", "include"},
                new int[]{R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext});

        list.setAdapter(listAdapter);

    }

    @Override
    public void onStop() {
        super.onStop();

        // Any change to the exclusions, saved or not, clears the cached station lists and returns
        // to Main so that they are rebuilt with the new filter. A user who leaves the app stops
        // the screen without finishing it; that waits until the screen is closed.
        if ((isFinishing() || isChangingConfigurations()) && !(linesExcludedBeforeActivity.equals(Global.linesExcluded))) {
            Global.stnlineslist.clear();

            Intent intent = new Intent(getApplicationContext(), Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // Main is started first with FLAG_ACTIVITY_CLEAR_TOP, and then RouteList is started on
            // top of it. The flag is cleared so that only the first stop after a change reopens
            // RouteList.
            if (Global.FilterLineCallingActivity.equals("RouteList")) {
                Global.FilterLineCallingActivity = "";
                startActivity(new Intent(this, RouteList.class));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter_lines, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Going back finishes without writing to the database. The in-memory toggles still count
        // as a change in onStop.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Save writes the changed entries and then closes, and onStop performs the rebuild.
        if (id == R.id.filterSav) {
            updLineOnOff();
            finish();
            return true;
        }

        if (id == R.id.filterRes) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.filterReset));

            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.messageReset))
                    .setPositiveButton(getResources().getString(R.string.yesButton), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Reset switches every "OFF" entry back to "ON" and marks it changed,
                            // so updLineOnOff writes them all back as included. Only after that is
                            // the exclusion list emptied.
                            if (Global.lineinclusion != null && Global.lineinclusion.size() > 0) {
                                int nEntries = Global.lineinclusion.size();

                                for (int i = 0; i < nEntries; i++) {
                                    HashMap<String, String> mp = Global.lineinclusion.get(i);

                                    if (mp.get("include").equals("OFF")) {
                                        mp.put("include", "ON");
                                        mp.put("changed", "Y");
                                    }
                                }

                            }

                            updLineOnOff();
                            Global.linesExcluded.clear();

                            ListView lst = findViewById(R.id.listLines);
                            lst.invalidateViews();
                            finish();
                        }
                    })

                    .setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
            ;

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the database, writes the changed entries from Global.lineinclusion, and closes it
     * again. An open failure is only printed, and the update is still attempted. A confirmation
     * toast follows when toasts are on.
     */
    private void updLineOnOff() {
        try {
            db.openDataBase();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        db.updateLineInclusion();
        db.close();

        if (Global.toggleToast.equals("ON"))
            Toast.makeText(getBaseContext(), getResources().getString(R.string.filterToast3), Toast.LENGTH_SHORT).show();
    }

}

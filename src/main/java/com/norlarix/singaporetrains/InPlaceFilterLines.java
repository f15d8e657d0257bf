/*
 * Offers a filter of lines for the current route results that changes only in-memory state and
 * makes no database calls. On its first use, onStart builds Global.linefiltration from the
 * Global.lineinclusion entries whose line appears in Global.routesLines. A tap toggles one row. A
 * long press toggles every row sharing the first two letters of the line code. Both keep
 * Global.routesLinesExcl in step with the rows. Reset switches everything back on and empties that
 * exclusion list.
 */
package com.norlarix.singaporetrains;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

//allows users to select whether the app should display the line on/off selected in route query route results
public class InPlaceFilterLines extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inplacefilter_lines);

        TextView tv = findViewById(R.id.filterHeader);
        tv.setText(getResources().getString(R.string.inPlacefilterHeader));
        tv.setBackgroundColor(getResources().getColor(R.color.whiteBack));

        final ListView list = findViewById(R.id.listLines);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The new state is the opposite of the checkbox as it is drawn now.
                CheckBox onoff = v.findViewById(R.id.checkBox);

                boolean checked = onoff.isChecked();
                String newState;

                if (checked) newState = "OFF";
                else newState = "ON";

                if (Global.linefiltration != null && Global.linefiltration.size() > 0) {

                    // The position indexes Global.linefiltration directly, which is the list the
                    // adapter was built on in onStart.
                    HashMap<String, String> mp = Global.linefiltration.get(position);

                    mp.put("include", newState);

                    String line = mp.get("line");

                    // routesLinesExcl is kept free of duplicates: a line is added only if absent
                    // and removed only if present.
                    if (newState.equals("OFF")) {
                        if (!(Global.routesLinesExcl.contains(line))) Global.routesLinesExcl.add(line);
                    }

                    if (newState.equals("ON")) {
                        if (Global.routesLinesExcl.contains(line)) Global.routesLinesExcl.remove(line);
                    }

                    // Redraws the rows so the checkboxes show the updated "include" values.
                    list.invalidateViews();
                }

            }//onItemClick ends here

        });//list.onItemClickListener ends here

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
                // Works like a tap, but applies to every entry whose code starts with the same two
                // letters as this row. For example, pressing a row coded "ew…" flips all "ew"
                // branches together.
                TextView lineText = v.findViewById(R.id.fnam);
                CheckBox onoff = v.findViewById(R.id.checkBox);
                String prefix = lineText.getText().toString();
                prefix = prefix.substring(0, 2);

                boolean checked = onoff.isChecked();
                String shownState = "OFF";
                if (checked) shownState = "ON";

                final String newState;

                if (shownState.equals("ON")) newState = "OFF";
                else newState = "ON";

                if (Global.linefiltration != null && Global.linefiltration.size() > 0) {
                    int nEntries = Global.linefiltration.size();

                    for (int i = 0; i < nEntries; i++) {
                        HashMap<String, String> mp = Global.linefiltration.get(i);

                        String line = mp.get("line");
                        String linePrefix = line.substring(0, 2);
                        if (linePrefix.equals(prefix)) {
                            mp.put("include", newState);

                            if (newState.equals("OFF"))
                                if (!(Global.routesLinesExcl.contains(line)))
                                    Global.routesLinesExcl.add(line);

                            if (newState.equals("ON"))
                                if (Global.routesLinesExcl.contains(line)) Global.routesLinesExcl.remove(line);
                        }

                    }

                }

                list.invalidateViews();
                return true;
            }//onItemLongCLock ends here

        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The rows are built only while linefiltration is empty and there are route lines, so
        // toggles from an earlier visit remain until the list is emptied elsewhere. lineinclusion
        // must already be loaded, or no rows are produced.
        if (Global.linefiltration.size() == 0 && Global.routesLines != null && Global.routesLines.size() > 0) {
            Global.linefiltration = new ArrayList<>();
            int nLIAll = Global.lineinclusion.size();

            for (int i = 0; i < nLIAll; i++) {
                HashMap<String, String> mp = new HashMap<>();
                HashMap<String, String> mp1 = Global.lineinclusion.get(i);

                String line = mp1.get("line");

                // Entries keep lineinclusion's order. The "include" value is copied, so lines
                // switched off in FilterLines start as OFF here, but routesLinesExcl is not filled
                // from them.
                if (Global.routesLines.contains(line)) {
                    mp.put("line", line);
                    mp.put("linename", mp1.get("linename"));
                    mp.put("branch", mp1.get("branch"));
                    mp.put("include", mp1.get("include"));

                    Global.linefiltration.add(mp);
                }
            }

        }

        ListView list = findViewById(R.id.listLines);
        Global.SpAdapterCallingActivity = "InPlaceFilterLines";

        SpAdapter listAdapter = new SpAdapter(this, Global.linefiltration, R.layout.listlinesforfilter,
                new String[]{"linename", "line", "branch", "include"},
                new int[]{R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext});

        list.setAdapter(listAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.inplacefilter_lines, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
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
                            // Reset empties routesLinesExcl and turns every "OFF" row to "ON",
                            // including rows that started OFF because of the FilterLines setting.
                            // The screen then closes.
                            Global.routesLinesExcl.clear();

                            int nEntries = Global.linefiltration.size();

                            for (int i = 0; i < nEntries; i++) {
                                HashMap<String, String> mp = Global.linefiltration.get(i);

                                if (mp.get("include").equals("OFF")) {
                                    mp.put("include", "ON");
                                }
                            }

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

}

/*
 * Binds each row of string maps through SimpleAdapter, then colours the line label by matching its
 * text against the English, _Chinese and _Tamil form of each line name. It also styles the row
 * according to which of the line and fnam fields are blank. Depending on
 * Global.SpAdapterCallingActivity, it shows a toggle button or a checkbox whose state comes from
 * the hidden onofftext field. A change to either control is written back to that row's onofftext,
 * to matching entries in Global.lineinclusion or Global.linefiltration, and to
 * Global.linesExcluded or Global.routesLinesExcl. Global.SpAdapterCallingActivity must be set
 * before the list binds, as StationDetails does before it creates the adapter.
 */
package com.norlarix.singaporetrains;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.List;

public class SpAdapter extends SimpleAdapter {


    /**
     * Used for colour and string resources, for text appearances and for toasts.
     */
    private Context myContext;
    /**
     * Holds the line label's colours as the layout first gave them. It is captured once, before
     * any setTextColor call, because recycled rows later carry white text and would give the wrong
     * default if read again.
     */
    ColorStateList textCols;

    public SpAdapter(Context context, List<HashMap<String, String>> aData, int resource, String[] from, int[] to) {
        super(context, aData, resource, from, to);
        myContext = context;

    }

    /**
     * Every check below reads text that super.getView has already bound for this position, so the
     * styling follows the data rather than the row's earlier use.
     */
    public View getView(int position,
                        View convertView,
                        ViewGroup parent) {
        final String NS = "North South";
        final String NS_Chinese = "南北地";
        final String NS_Tamil = "\u0bb5\u0b9f\u0b95\u0bcd\u0b95\u0bc1 \u0ba4\u0bc6\u0bb1\u0bcd\u0b95\u0bc1";

        final String EW = "East West";
        final String EW_Chinese = "东西";
        final String EW_Tamil = "\u0b95\u0bbf\u0bb4\u0b95\u0bcd\u0b95\u0bc1 \u0bae\u0bc7\u0bb1\u0bcd\u0b95\u0bc1";

        final String NE = "North East";
        final String NE_Chinese = "东北";
        final String NE_Tamil = "\u0bb5\u0b9f\u0b95\u0bcd\u0b95\u0bc1 \u0b95\u0bbf\u0bb4\u0b95\u0bcd\u0b95\u0bc1";

        final String CC = "Circle";
        final String CC_Chinese = "地铁环";
        final String CC_Tamil = "\u0b87\u0ba3\u0bc8\u0baa\u0bcd\u0baa\u0bc1 \u0b8e\u0bae\u0bcd\u0b86\u0bb0\u0bcd\u0b9f\u0bbf";

        final String DT = "Downtown";
        final String DT_Chinese = "滨海市区";
        final String DT_Tamil = "\u0b9f\u0bb5\u0bc1\u0ba9\u0bcd\u0b9f\u0bb5\u0bc1\u0ba9\u0bcd";

        final String TE = "Thomson - East Coast";
        final String TE_Chinese = "汤申-东海";
        final String TE_Tamil = "\u0ba4\u0bbe\u0bae\u0bcd\u0b9a\u0ba9\u0bcd - \u0b88\u0bb8\u0bcd\u0b9f\u0bcd \u0b95\u0bcb\u0bb8\u0bcd\u0b9f\u0bcd";

        final String BP = "Bukit Panjang";
        final String BP_Chinese = "武吉班";
        final String BP_Tamil = "\u0baa\u0b95\u0bcd\u0b95\u0bbf\u0b9f\u0bcd \u0baa\u0b9e\u0bcd\u0b9a\u0bbe\u0b99\u0bcd";

        final String SE = "Sengkang";
        final String SE_Chinese = "盛港";
        final String SE_Tamil = "\u0b9a\u0bc6\u0b99\u0bcd\u0b95\u0bbe\u0b99\u0bcd";

        final String PE = "Punggol";
        final String PE_Chinese = "榜鹅";
        final String PE_Tamil = "\u0baa\u0bca\u0b99\u0bcd\u0b95\u0bcb\u0bb2\u0bcd";

        final String JS = "Jurong South";
        final String JS_Chinese = "裕廊南";
        final String JS_Tamil = "\u0b9c\u0bc1\u0bb0\u0bbe\u0b99\u0bcd \u0ba4\u0bc6\u0ba9\u0bcd";

        final String JE = "Jurong East";
        final String JE_Chinese = "裕廊东";
        final String JE_Tamil = "\u0b9c\u0bc1\u0bb0\u0bbe\u0b99\u0bcd \u0b95\u0bbf\u0bb4\u0b95\u0bcd\u0b95\u0bc1";

        final String JW = "Jurong West";
        final String JW_Chinese = "裕廊西";
        final String JW_Tamil = "\u0b9c\u0bc1\u0bb0\u0bca\u0b99\u0bcd \u0bb5\u0bc6\u0bb8\u0bcd\u0b9f\u0bcd";

        final String CR = "Cross Island";
        final String CR_Chinese = "跨岛地铁";
        final String CR_Tamil = "\u0b95\u0bc1\u0bb1\u0bc1\u0b95\u0bcd\u0b95\u0bc1\u0ba4\u0bcd \u0ba4\u0bc0\u0bb5\u0bc1";

        final String blank = "";

        // Recycled rows keep earlier background colours, so the line, fnam and tnam backgrounds
        // are reset to transparent before any colour is chosen.
        final int bgcolour = Color.TRANSPARENT;

        // SimpleAdapter reuses convertView or inflates the resource, then copies each "from" key's
        // value into the matching "to" view.
        View vi = super.getView(position, convertView, parent);
        TextView line = vi.findViewById(R.id.line);
        final TextView fnam = vi.findViewById(R.id.fnam);
        TextView tnam = vi.findViewById(R.id.tnam);
        final TextView onofftext = vi.findViewById(R.id.onofftext);
        ToggleButton onoff = vi.findViewById(R.id.onoff);
        final CheckBox checkBox = vi.findViewById(R.id.checkBox);

        if (textCols == null) textCols = line.getTextColors();

        line.setBackgroundColor(bgcolour);
        // Position 0 keeps the captured default colour, while every later row gets white text to
        // sit on a line colour.
        if (position > 0) {
            line.setTextColor(myContext.getResources().getColor(R.color.white));
        } else {
            line.setTextColor(textCols);
        }

        fnam.setBackgroundColor(bgcolour);
        tnam.setBackgroundColor(bgcolour);
        final String linetxt = line.getText().toString();
        final String fnamtxt = fnam.getText().toString();
        final String tnamtxt = tnam.getText().toString();

        // The line blocks below are independent exact-text comparisons, so spacing or case must
        // match a constant exactly. If no block matches, the label stays transparent, and if
        // several matched, the last one's colour would remain.
        if (linetxt.equals(NS) || linetxt.equals(NS_Chinese) || linetxt.equals(NS_Tamil)) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.ns));
        }

        if (linetxt.equals(EW) || linetxt.equals(EW_Chinese) || linetxt.equals(EW_Tamil)) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.ew));
        }

        if (linetxt.equals(NE) || linetxt.equals(NE_Chinese) || linetxt.equals(NE_Tamil)) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.ne));
        }

        if (linetxt.equals(CC) || linetxt.equals(CC_Chinese) || linetxt.equals(CC_Tamil)) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.cc));
        }

        if (linetxt.equals(DT) || linetxt.equals(DT_Chinese) || linetxt.equals(DT_Tamil)) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.dt));
        }

        if (linetxt.equals(TE) || linetxt.equals(TE_Chinese) || linetxt.equals(TE_Tamil)) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.te));
        }

        if (linetxt.equals(BP) || linetxt.equals(BP_Chinese) || linetxt.equals(BP_Tamil)) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.bp));
        }

        if (linetxt.equals(SE) || linetxt.equals(SE_Chinese) || linetxt.equals(SE_Tamil)) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.se));
        }

        if (linetxt.equals(PE) || linetxt.equals(PE_Chinese) || linetxt.equals(PE_Tamil)) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.pe));
        }

        if (linetxt.equals(JS) || linetxt.equals(JS_Chinese) || linetxt.equals(JS_Tamil)) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.js));
        }

        if (linetxt.equals(JE) || linetxt.equals(JE_Chinese) || linetxt.equals(JE_Tamil)) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.je));
        }

        if (linetxt.equals(JW) || linetxt.equals(JW_Chinese) || linetxt.equals(JW_Tamil)) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.jw));
        }

        if (linetxt.equals(CR) || linetxt.equals(CR_Chinese) || linetxt.equals(CR_Tamil)) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.cr));
        }


        // Position 0 is styled as a header except in FilterLines and InPlaceFilterLines, where the
        // first row is an ordinary entry. The colour is set again after setTextAppearance because
        // applying a text appearance can replace the text colour.
        if (position == 0 && !Global.SpAdapterCallingActivity.equals("FilterLines") && !Global.SpAdapterCallingActivity.equals("InPlaceFilterLines")) {
            line.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
            line.setTextColor(textCols);
        } else {


            // A row with an empty line but a named fnam gets the R.color.back background on all
            // three cells, replacing the transparent reset.
            if (linetxt.equals(blank) && !fnamtxt.equals(blank)) {
                line.setBackgroundColor(myContext.getResources().getColor(R.color.back));
                fnam.setBackgroundColor(myContext.getResources().getColor(R.color.back));
                tnam.setBackgroundColor(myContext.getResources().getColor(R.color.back));
                line.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
            }


            // When line and fnam are both filled, the line label is small and white. When both are
            // blank, none of the three cases applies and the label keeps the styling set above.
            if (!linetxt.equals(blank) && !fnamtxt.equals(blank)) {
                line.setTextAppearance(myContext, android.R.style.TextAppearance_Small);
                line.setTextColor(myContext.getResources().getColor(R.color.white));
            }

            if (!linetxt.equals(blank) && fnamtxt.equals(blank)) {
                line.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
                line.setTextColor(myContext.getResources().getColor(R.color.white));
            }


        }


        // The state comes from onofftext as bound from the data. Only the exact text "OFF" means
        // off, so an empty or any other value shows as checked.
        final String storedOnOff = onofftext.getText().toString();

        // In any other calling activity, neither control's visibility is changed, so the layout's
        // own settings stand.
        if (Global.SpAdapterCallingActivity.equals("FilterLines")) {
            onoff.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            if (storedOnOff.equals("OFF")) {
                // On a recycled row, the listener from its earlier binding is still attached and
                // may fire here. It reads this row's already-bound onofftext, so it finds no
                // difference and writes nothing.
                onoff.setChecked(false);
            } else {
                onoff.setChecked(true);
            }
        }

        if (Global.SpAdapterCallingActivity.equals("InPlaceFilterLines")) {
            onoff.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);            
            if (storedOnOff.equals("OFF")) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        }


        // Each bind attaches a fresh listener, which replaces the previous one on this button.
        onoff.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            String currentonoff = "";
            String wasonoff = "";
            public void onCheckedChanged(CompoundButton toggleButton, boolean isChecked) {
                if (toggleButton.isChecked()) {
                    currentonoff = "ON";
                } else {
                    currentonoff = "OFF";
                }

                // The row is found through getParent, so the button must be a direct child of the
                // view that holds fnam and onofftext. The fnam text, not the line label, names the
                // entry to update.
                View row = (View) toggleButton.getParent();
                TextView fnamchk = row.findViewById(R.id.fnam);
                String fnamchktxt = fnamchk.getText().toString();
                TextView onofftext = row.findViewById(R.id.onofftext);
                wasonoff = onofftext.getText().toString();

                // Acts only when the new state differs from the stored onofftext, so rebinding a
                // row with its own state writes nothing. onofftext then takes the new state, so
                // the next toggle compares with it.
                if (!currentonoff.equals(wasonoff)) {
                    onofftext.setText(currentonoff);
                    // Every entry whose "line" value equals the fnam text is updated, so duplicate
                    // entries all change together. For example, switching off a row whose fnam is
                    // "X" sets include to OFF and changed to Y. It also adds "X" to linesExcluded
                    // once, and switching it back on removes "X" again.
                    if (Global.lineinclusion != null && Global.lineinclusion.size() > 0) {
                        int linesize = Global.lineinclusion.size();
                        for (int i = 0; i < linesize; i++) {
                            HashMap<String, String> hashMap = Global.lineinclusion.get(i);
                            String temptxt = hashMap.get("line");
                            if (temptxt.equals(fnamchktxt)) {
                                hashMap.put("include", currentonoff);
                                hashMap.put("changed", "Y");
                                // The contains checks keep linesExcluded free of duplicates and
                                // skip removing a name that is absent.
                                if (currentonoff.equals("OFF") && !Global.linesExcluded.contains(fnamchktxt)) {
                                    Global.linesExcluded.add(fnamchktxt);
                                }
                                if (currentonoff.equals("ON") && Global.linesExcluded.contains(fnamchktxt)) {
                                    Global.linesExcluded.remove(fnamchktxt);
                                }
                            }
                        }
                    }
                    //toast only first time

                    if (Global.toggleToast.equals("ON") && Global.toastFilterOnce.equals("")) {
                        // filterToast2 is a format string whose placeholder receives the
                        // filterSave string.
                        String info = myContext.getResources().getString(R.string.filterToast1) + String.format(myContext.getResources().getString(R.string.filterToast2), myContext.getResources().getString(R.string.filterSave));
                        Toast.makeText(myContext, info, Toast.LENGTH_SHORT).show();
                        Global.toastFilterOnce = "done";

                    }
                }
            }
        });


        // Mirrors the toggle listener for InPlaceFilterLines, but it updates Global.linefiltration
        // and Global.routesLinesExcl and shows no toast.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            String currentonoff = "";
            String wasonoff = "";
            public void onCheckedChanged(CompoundButton box, boolean isChecked) {
                if (box.isChecked()) {
                    currentonoff = "ON";
                } else {
                    currentonoff = "OFF";
                }

                View row = (View) box.getParent();
                TextView fnamchk = row.findViewById(R.id.fnam);
                String fnamchktxt = fnamchk.getText().toString();
                TextView onofftext = row.findViewById(R.id.onofftext);
                wasonoff = onofftext.getText().toString();

                if (!currentonoff.equals(wasonoff)) {
                    onofftext.setText(currentonoff);
                    if (Global.linefiltration != null && Global.linefiltration.size() > 0) {
                        int linesize = Global.linefiltration.size();
                        for (int i = 0; i < linesize; i++) {
                            HashMap<String, String> hashMap = Global.linefiltration.get(i);
                            String temptxt = hashMap.get("line");
                            if (temptxt.equals(fnamchktxt)) {
                                hashMap.put("include", currentonoff);
                                hashMap.put("changed", "Y");
                                if (currentonoff.equals("OFF") && !Global.routesLinesExcl.contains(fnamchktxt)) {
                                    Global.routesLinesExcl.add(fnamchktxt);
                                }
                                if (currentonoff.equals("ON") && Global.routesLinesExcl.contains(fnamchktxt)) {
                                    Global.routesLinesExcl.remove(fnamchktxt);
                                }
                            }
                        }
                    }
                }
            }
        });


        return (vi);
    }

}

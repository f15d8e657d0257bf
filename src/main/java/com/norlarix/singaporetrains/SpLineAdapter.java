/*
 * Lists stations from a list of string maps, drawing each row into the listrowd layout by hand,
 * and filters them by station name. OriginalList holds every row, while FilteredList holds the
 * rows shown, and getCount, getItem and getView all read FilteredList. The filter computes a new
 * list in performFiltering, then publishResults swaps it in and calls notifyDataSetChanged.
 */
package com.norlarix.singaporetrains;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpLineAdapter extends SimpleAdapter  implements Filterable {

    ColorStateList textCols;
    private Context myContext;
    private LayoutInflater mInflater;
    private ArrayList<HashMap<String, String>> OriginalList;
    private ArrayList<HashMap<String, String>> FilteredList;


    public SpLineAdapter(Context context, ArrayList<HashMap<String, String>> aData, int resource, String[] from, int[] to) {
        super(context, aData, resource, from, to);
        myContext = context;
        OriginalList = aData;
        // Both fields start as the same list object that was passed in; they diverge only after a
        // non-empty filter publishes a new list.
        FilteredList = aData;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return FilteredList.size();
    }

    public Object getItem(int position) {
        return FilteredList.get(position);
    }

    /**
     * The id is the position within the filtered list, so an item's id changes when a filter
     * changes which rows come before it.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // A recycled row is reused as is. Every field is overwritten below, so no text from its
        // earlier station survives.
        if (convertView == null)
            vi = mInflater.inflate(R.layout.listrowd, null);


        TextView name = vi.findViewById(R.id.nam);
        TextView NS = vi.findViewById(R.id.NS);
        TextView EW = vi.findViewById(R.id.EW);
        TextView NE = vi.findViewById(R.id.NE);
        TextView CC = vi.findViewById(R.id.CC);
        TextView DT = vi.findViewById(R.id.DT);
        TextView TE = vi.findViewById(R.id.TE);
        TextView BP = vi.findViewById(R.id.BP);
        TextView SE = vi.findViewById(R.id.SE);
        TextView SW = vi.findViewById(R.id.SW);
        TextView PE = vi.findViewById(R.id.PE);
        TextView PW = vi.findViewById(R.id.PW);
        TextView JS = vi.findViewById(R.id.JS);
        TextView JE = vi.findViewById(R.id.JE);
        TextView JW = vi.findViewById(R.id.JW);
        TextView CR = vi.findViewById(R.id.CR);
        TextView live = vi.findViewById(R.id.live);


        if (textCols == null) textCols = name.getTextColors();


        // Each map supplies "name", one value per line code, and "live".
        HashMap<String, String> hash = FilteredList.get(position);

                name.setText(hash.get("name"));
                NS.setText(hash.get("NS"));
                EW.setText(hash.get("EW"));
                NE.setText(hash.get("NE"));
                CC.setText(hash.get("CC"));
                DT.setText(hash.get("DT"));
                TE.setText(hash.get("TE"));
                BP.setText(hash.get("BP"));
                SE.setText(hash.get("SE"));
                SW.setText(hash.get("SW"));
                PE.setText(hash.get("PE"));
                PW.setText(hash.get("PW"));
                JS.setText(hash.get("JS"));
                JE.setText(hash.get("JE"));
                JW.setText(hash.get("JW"));
                CR.setText(hash.get("CR"));
                live.setText(hash.get("live"));
                name.setTextColor(textCols); //reset to default

                String liveTxt = hash.get("live");
                // Only a "live" value of exactly "N" greys the name; null or any other value keeps
                // the default colours set just above.
                if (liveTxt != null && liveTxt.equals("N")) name.setTextColor(Color.LTGRAY);

        return (vi);
    }


    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                final List<HashMap<String, String>> FilterList = new ArrayList<>();

                // An empty search publishes OriginalList itself rather than a copy.
                if (constraint == null || constraint.length() == 0) {

                    // No filter implemented we return all the list
                    results.values = OriginalList;
                    results.count = OriginalList.size();
                } else {
                    // Any other search builds a new list in original order, which is empty when no
                    // name matches.
                    final int count = OriginalList.size();
                    for (int i = 0; i < count; i++) {
                        HashMap<String, String> hmap = OriginalList.get(i);
                        //pick out name containing the search term
                        String tempnam = hmap.get("name");
                        // Both the station name and the typed text are lowercased, so case does
                        // not matter; for example "Bishan" matches "sha" and "Sha".
                        tempnam = tempnam.toLowerCase();
                        if (tempnam.contains(constraint.toString().toLowerCase())) {
                            FilterList.add(hmap);
                        }

                    }
                    results.values = FilterList;
                    results.count = FilterList.size();

                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // The cast holds because both possible values, OriginalList and FilterList, are
                // ArrayLists. Filter runs performFiltering off the main thread and this method on
                // it, which is where notifyDataSetChanged must run.
                FilteredList = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();

            }
        };
    }

}

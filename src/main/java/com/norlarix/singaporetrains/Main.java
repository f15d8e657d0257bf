/*
 * Runs the start screen, where the user picks a source and a destination station and then starts a
 * route search. The two spinners share one adapter over Global.stations, and every pick is copied
 * into Global (sname, dname and the spinner positions). After each pick the database is opened,
 * spinnerStationSelect runs and the database is closed, then one badge is shown for each line the
 * station lies on. A station can also come from the last known network location, from the typed
 * search box, or from the LineDetails screen when enhanced search is on. Settings, the chosen
 * stations and a search counter move between Global and the "localPreferences" store, with onPause
 * as the point where they are saved.
 */
package com.norlarix.singaporetrains;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** 
* Main is the main screen of the App - first screen seen.
* The neighbouring station for source and destination is shown here.Swap button to change Source and Destination.
* Search button calls the routing screen for appropriate routes between Source and Destination.
* A by stops or by route ordering preference option is available on this screen.
* Four buttons are available on the top of the main screen for source and destination selections by typing and by geo-location.
* Icons on the bottom are for lineDetails screens.
*/
public class Main extends AppCompatActivity {
	/**
	 * Built while the fields are set up, with this activity as its context. Every later use
	 * follows the same order: open, call, close. A failed open only prints the stack trace, so the
	 * call after it still runs.
	 */
	DBOps db = new DBOps(this);
	/**
	 * The "localPreferences" store, opened at the start of onCreate. It keeps the theme, the last
	 * source and destination names, isFirstRun and searchCounter.
	 */
	SharedPreferences defaultSettings; //Shared preferences
	/**
	 * Both spinners use this adapter, so one getPosition lookup by station name gives the index
	 * for either spinner. getPosition returns -1 for a name that is not in the list, and every
	 * caller checks for that before selecting.
	 */
	ArrayAdapter<String> spinneradapter;  //Source and Destination spinners are populated using this adapter
	/**
	 * A second adapter over the same Global.stations list, used only by the typed search box.
	 */
	ArrayAdapter<String> autocompadapter; 
	Location lastKnownLocation; //lastKnownLocation is current user location
	Vibrator Vib; //Device Vibrator
	int androidVers;
	ConnectivityManager cm;
	NetworkInfo ni;
	String manufacturer, installSource;
	Spinner destspinner,sourspinner;
	ProgressBar pb;
	TextView sNS,sEW,sNE,sCC,sDT,szone,sTE,sBP,sSE,sSW,sPE,sPW,sJS,sJE,sJW,sCR;
	TextView dNS,dEW,dNE,dCC,dDT,dzone,dTE,dBP,dSE,dSW,dPE,dPW,dJS,dJE,dJW,dCR;
	/**
	 * Tooltip images. showTooltips reveals at most one of them per onStart, and dismissTooltips
	 * hides all six.
	 */
	ImageView sourceButtontt,sourceTypett,destinationButtontt,destinationTypett,menutt,filtertt;
	AutoCompleteTextView typeSearch;
	InputMethodManager imm;
	/**
	 * typeSour or typeDest holds "X" for whichever side the typed search box is filling, and the
	 * other holds "". mapS holds the geo URI that stationMap opens.
	 */
	String typeSour="",typeDest="",mapS="";
	ImageButton sourceButton,destinationButton;
	LocationManager locationManager ;
	/**
	 * Registered in onStart only to obtain a fresh network fix. It unregisters itself on the first
	 * update, or when the provider is disabled, and onStop removes it while no update has come.
	 */
	LocationListener locLis;
	/**
	 * Count of searches actually started. It is loaded from preferences in onCreate, onStart and
	 * onResume and saved in onPause; once it reaches 20, each search calls inAppReview.
	 */
	int searchCounter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Setting Theme
		defaultSettings = this.getSharedPreferences("localPreferences", MODE_PRIVATE);
		// An empty stored theme leaves the night mode as it is. "light" and "dark" force a mode,
		// and any other non-empty value follows the system. Setting it before setContentView lets
		// the layout inflate in the chosen mode.
		String theme = defaultSettings.getString("theme", "");
		if(theme != null && ! theme.equals("")) {
			switch (theme) {
				case "light" :
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
					break;
				case "dark" :
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
					break;
				default :
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
					break;
			}
		}
		// The field is still 0 at this point, so 0 is the value when nothing has been saved yet.
		searchCounter = defaultSettings.getInt("searchCounter", searchCounter);
		Vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		//Network Service
		cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Adds the line codes bpa, pea, pwa, sea and swa to the shared Global.lassoLoop list on
		// every onCreate.
		Global.lassoLoop.add("bpa");
		Global.lassoLoop.add("pea");
		Global.lassoLoop.add("pwa");
		Global.lassoLoop.add("sea");
		Global.lassoLoop.add("swa");
		//Creating and opening DB
		try {
			// createDataBase must come before openDataBase, and getUserSettings needs the open
			// connection. Global.langset, which is read just below, is only filled after that
			// call.
			db.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.getUserSettings();  //Retrieving user settings on App
		// When Global.langset is "Default", the device locale is kept. Otherwise the exact strings
		// "中文" and "தமிழ்" select zh and ta, and any other value falls back to en.
		Locale myLocale = Locale.getDefault();
		if(!Global.langset.equals("Default")){
			if(Global.langset.equals("中文")){
				myLocale =  new Locale("zh");
			} else if(Global.langset.equals("தமிழ்")) {
				myLocale =  new Locale("ta");
			} else { myLocale =  new Locale("en"); }
		}
		// The locale is pushed into the base resources before setContentView, so strings inflated
		// from the layout already use it. Global.language then records the resulting language
		// code.
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		Global.language = Locale.getDefault().getLanguage();
		setContentView(R.layout.main);
		//Layout by timing
		setColour();
		// Line inclusion preferences are fetched only when the Global list is null or empty. A
		// list kept from an earlier creation of this screen is reused.
		if(Global.lineinclusion==null || Global.lineinclusion.size()<=0) db.fetchLineInclusion();  //Fetch line inclusion preferences
		// Clearing the calling-activity marker makes the next enhancedStationSearch discard any
		// station list left over from another screen.
		Global.lineDetailsCallingActivity = "";
		db.lineDetails();  //Fetch line details
		// Both adapters wrap Global.stations directly, so the station list must already be filled
		// by the database calls above.
		spinneradapter = new ArrayAdapter<>(this, R.layout.list_item, Global.stations);
		autocompadapter = new ArrayAdapter<>(this, R.layout.list_item,Global.stations);
		sourspinner = findViewById(R.id.sourceval);
		destspinner = findViewById(R.id.destinationval);
		typeSearch = findViewById(R.id.typeSearch);
		sourspinner.setAdapter(spinneradapter);
        destspinner.setAdapter(spinneradapter);

		//Initialising tooltips
		sourceButtontt = findViewById(R.id.sourceButtontt);
		sourceTypett = findViewById(R.id.sourceTypett);
		destinationButtontt = findViewById(R.id.destinationButtontt);
		destinationTypett = findViewById(R.id.destinationTypett);
		menutt = findViewById(R.id.menutt);
		filtertt = findViewById(R.id.filtertt);
        //Restoring saved source and destination
		if(Global.sname.equals("") || Global.sname.equals("select")) {
			// A name already held in Global, for example after coming back from another screen,
			// takes priority over the stored one. Only an empty or "select" name is replaced by
			// the saved value, and an empty saved value changes nothing.
			String tempsname = defaultSettings.getString("sname","");
			if(tempsname != null && ! tempsname.equals("")) Global.sname = tempsname;
		}
		if(Global.dname.equals("") || Global.dname.equals("select")) {
			String tempdname = defaultSettings.getString("dname","");
			if(tempdname != null && ! tempdname.equals("")) Global.dname = tempdname;
		}
		typeSearch.setAdapter(autocompadapter);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Choosing a suggestion looks the box text up in the spinner adapter and selects it in
		// whichever spinner the typeSour/typeDest flags mark. Text not in the list (position -1)
		// selects nothing. The box is hidden and the keyboard closed in either case.
		typeSearch.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
				String stnname = typeSearch.getText().toString();
				int dsspinnerpos = spinneradapter.getPosition(stnname);
				if(typeSour.equals("X") && !(dsspinnerpos <0)){
					sourspinner.setSelection(dsspinnerpos); // Setting default station based on text entry
				}
				if(typeDest.equals("X") && !(dsspinnerpos <0)){
					destspinner.setSelection(dsspinnerpos);
				}
				typeSearch.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(typeSearch.getWindowToken(), 0);
			}
		});
		// The database is closed once setup is done. Each listener below reopens it for its own
		// lookup.
		db.close();
	   	//To get the TextView Items Id's
		sNS = findViewById(R.id.sNS);
		sEW = findViewById(R.id.sEW);
		sNE = findViewById(R.id.sNE);
		sCC = findViewById(R.id.sCC);
		sDT = findViewById(R.id.sDT);
		sTE = findViewById(R.id.sTE);
		sBP = findViewById(R.id.sBP);
		sSE = findViewById(R.id.sSE);
		sSW = findViewById(R.id.sSW);
		sPE = findViewById(R.id.sPE);
		sPW = findViewById(R.id.sPW);
		sJS = findViewById(R.id.sJS);
		sJE = findViewById(R.id.sJE);
		sJW = findViewById(R.id.sJW);
		sCR = findViewById(R.id.sCR);
		szone = findViewById(R.id.szone);
		dNS = findViewById(R.id.dNS);
		dEW = findViewById(R.id.dEW);
		dNE = findViewById(R.id.dNE);
		dCC = findViewById(R.id.dCC);
		dDT = findViewById(R.id.dDT);
		dTE = findViewById(R.id.dTE);
		dBP = findViewById(R.id.dBP);
		dSE = findViewById(R.id.dSE);
		dSW = findViewById(R.id.dSW);
		dPE = findViewById(R.id.dPE);
		dPW = findViewById(R.id.dPW);
		dJS = findViewById(R.id.dJS);
		dJE = findViewById(R.id.dJE);
		dJW = findViewById(R.id.dJW);
		dCR = findViewById(R.id.dCR);
		dzone = findViewById(R.id.dzone);
        //selected listener for source spinner
		sourspinner.setOnItemSelectedListener(new OnItemSelectedListener() {   
			@Override
			public void onItemSelected(AdapterView<?> spin, View view, int sspinnerpos,long position){           
				// Every badge, the zone label, the typed box and the keyboard are hidden first.
				// Because of this, picking "select" returns early with the source panel blank and
				// Global.sname unchanged.
				sNS.setVisibility(View.GONE); sEW.setVisibility(View.GONE); sNE.setVisibility(View.GONE); sCC.setVisibility(View.GONE); sDT.setVisibility(View.GONE); sTE.setVisibility(View.GONE); sBP.setVisibility(View.GONE); sSE.setVisibility(View.GONE); sSW.setVisibility(View.GONE); sPE.setVisibility(View.GONE); sPW.setVisibility(View.GONE); sJS.setVisibility(View.GONE); sJE.setVisibility(View.GONE); sJW.setVisibility(View.GONE); sCR.setVisibility(View.GONE); szone.setVisibility(View.GONE);
				typeSearch.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(typeSearch.getWindowToken(), 0);
				String tempsname1 = sourspinner.getSelectedItem().toString();
				if(tempsname1.equals("select")) return;
				// Global.spinner is set to "S" just before spinnerStationSelect runs. The
				// destination listener sets "D" at the same point.
				Global.spinner = "S";
				Global.sname=tempsname1; // refer to the selected value.
				Global.sspinnerpos = sspinnerpos;
                try {
                	db.openDataBase();
    			} catch (SQLException e) {
    				e.printStackTrace();
    			}
                // After this call the listener reads Global.sline, Global.shortnameMap and
                // Global.szone to build the source badges.
                db.spinnerStationSelect(); //call spinner station select to fill all line related info
                db.close();
                // Each non-empty entry of Global.sline is cut to its first two characters and
                // compared with fifteen fixed prefixes. For example, an entry starting with "cc"
                // shows sCC with Global.shortnameMap's text for "cc". A prefix that matches none
                // of them shows nothing, and a repeated prefix just sets the same badge again.
                if(Global.sline!=null){
                int lengthSl = Global.sline.size();
        		for (int i =0; i < lengthSl; i++){
        			if(Global.sline.get(i).length() == 0) {} else {
                		String lineCode = Global.sline.get(i).substring(0, 2);
                		if(lineCode.equals("ns")) { sNS.setVisibility(View.VISIBLE); sNS.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("ew")) { sEW.setVisibility(View.VISIBLE); sEW.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("ne")) { sNE.setVisibility(View.VISIBLE); sNE.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("cc")) { sCC.setVisibility(View.VISIBLE); sCC.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("bp")) { sBP.setVisibility(View.VISIBLE); sBP.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("pe")) { sPE.setVisibility(View.VISIBLE); sPE.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("pw")) { sPW.setVisibility(View.VISIBLE); sPW.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("se")) { sSE.setVisibility(View.VISIBLE); sSE.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("sw")) { sSW.setVisibility(View.VISIBLE); sSW.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("dt")) { sDT.setVisibility(View.VISIBLE); sDT.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("te")) { sTE.setVisibility(View.VISIBLE); sTE.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("js")) { sJS.setVisibility(View.VISIBLE); sJS.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("je")) { sJE.setVisibility(View.VISIBLE); sJE.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("jw")) { sJW.setVisibility(View.VISIBLE); sJW.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("cr")) { sCR.setVisibility(View.VISIBLE); sCR.setText(Global.shortnameMap.get(lineCode)); };
        			}
        		}
            	}
        		// The zone label appears only when Global.szone is non-empty, with "Zone " placed
        		// in front of the value.
        		if(!Global.szone.equals("")) { szone.setVisibility(View.VISIBLE); szone.setText("Zone "+Global.szone); }
        		// A tooltip still on screen is hidden as soon as a station is chosen.
        		dismissTooltips();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		//selected listener for Destination spinner
		destspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spin, View view, int dspinnerpos,long position){         
				// Mirrors the source listener. It hides the destination badges, the zone label and
				// the typed box, and returns on "select". Otherwise it stores the name and position in
				// Global.dname and Global.dspinnerpos and runs the lookup with Global.spinner set
				// to "D".
				dNS.setVisibility(View.GONE); dEW.setVisibility(View.GONE); dNE.setVisibility(View.GONE); dCC.setVisibility(View.GONE); dBP.setVisibility(View.GONE); dPE.setVisibility(View.GONE); dPW.setVisibility(View.GONE); dSE.setVisibility(View.GONE); dSW.setVisibility(View.GONE); dTE.setVisibility(View.GONE); dDT.setVisibility(View.GONE); dJS.setVisibility(View.GONE); dJE.setVisibility(View.GONE); dJW.setVisibility(View.GONE); dCR.setVisibility(View.GONE); dzone.setVisibility(View.GONE);
				typeSearch.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(typeSearch.getWindowToken(), 0);
				String tempdname1 = destspinner.getSelectedItem().toString();
				if(tempdname1.equals("select")){
					return;
				}
				Global.spinner = "D";
				Global.dname = tempdname1;
				Global.dspinnerpos = dspinnerpos;
                try {
                	db.openDataBase();
    			} catch (SQLException e) {
    				e.printStackTrace();
    			}
                db.spinnerStationSelect();
                db.close();
                // Uses the same two-character prefix match as the source side, driven by
                // Global.dline. A null list skips the badges but still reaches the zone label
                // below.
                if(Global.dline != null){
                int lengthDl = Global.dline.size();
        		for (int j =0; j < lengthDl; j++){
        			if(Global.dline.get(j).length() == 0) {} else {
                		String lineCode = Global.dline.get(j).substring(0, 2);
                		if(lineCode.equals("ns")) { dNS.setVisibility(View.VISIBLE); dNS.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("ew")) { dEW.setVisibility(View.VISIBLE); dEW.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("ne")) { dNE.setVisibility(View.VISIBLE); dNE.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("cc")) { dCC.setVisibility(View.VISIBLE); dCC.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("bp")) { dBP.setVisibility(View.VISIBLE); dBP.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("pe")) { dPE.setVisibility(View.VISIBLE); dPE.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("pw")) { dPW.setVisibility(View.VISIBLE); dPW.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("se")) { dSE.setVisibility(View.VISIBLE); dSE.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("sw")) { dSW.setVisibility(View.VISIBLE); dSW.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("te")) { dTE.setVisibility(View.VISIBLE); dTE.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("dt")) { dDT.setVisibility(View.VISIBLE); dDT.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("js")) { dJS.setVisibility(View.VISIBLE); dJS.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("je")) { dJE.setVisibility(View.VISIBLE); dJE.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("jw")) { dJW.setVisibility(View.VISIBLE); dJW.setText(Global.shortnameMap.get(lineCode)); };
		                if(lineCode.equals("cr")) { dCR.setVisibility(View.VISIBLE); dCR.setText(Global.shortnameMap.get(lineCode)); };
        			}
        		}
                }
        		// The destination zone label is shown only for a non-empty Global.dzone.
        		if(!Global.dzone.equals("")) { dzone.setVisibility(View.VISIBLE); dzone.setText("Zone "+Global.dzone); }
        		dismissTooltips();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		// Check location permissions
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Asks for coarse location with request code 0 when it has not been granted. Until it
			// is granted, nearbyStation skips the location read and onStart registers no updates.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
		}
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Only onLocationChanged and onProviderDisabled act. The status and provider-enabled
        // callbacks are left empty.
        locLis = new LocationListener() {
			public void onLocationChanged(Location location) {
				if(Global.log==1) Log.i(this.getClass().getSimpleName(), "Inside onLocation Changed - New loc found");
				// Removing the listener on the first fix makes each registration a one-shot
				// refresh. The Location passed in is not kept; nearbyStation reads the fix later
				// through getLastKnownLocation.
				locationManager.removeUpdates(this);
			}
			public void onProviderDisabled(String provider) { locationManager.removeUpdates(this); }
			public void onProviderEnabled(String provider) { }
			public void onStatusChanged(String provider, int status, Bundle extras) { }
		};
		//Nearby Location default select for source
        sourceButton = findViewById(R.id.sourceButton);
        // A tap makes the nearest station the source. A long press opens the current source
        // station's coordinates in a map app, and does nothing while Global.slat or Global.slon is
        // empty.
        sourceButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) { nearbySource(); }
		});
        sourceButton.setOnLongClickListener(new OnLongClickListener() {
        	@Override
        	public boolean onLongClick(View arg0) {
        		if(!Global.slat.equals("") && !Global.slon.equals("")) {
	        		// The URI is built as "geo:" followed by latitude, a comma and longitude. For
	        		// example, slat "1.5" and slon "2.5" give "geo:1.5,2.5".
	        		mapS = "geo:"+Global.slat+","+Global.slon;
	        		stationMap();
        		}
				// Returning true consumes the long press, so the tap action does not also run.
				return true;
			}
		});
        // Nearby location default select for Destination
        destinationButton = findViewById(R.id.destinationButton);
        destinationButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				nearbyDestination();
			}
		});
        
        // Destination counterpart of the source long press, using Global.dlat and Global.dlon.
        destinationButton.setOnLongClickListener(new OnLongClickListener() {
        	@Override
        	public boolean onLongClick(View v) {
        		if(!Global.dlat.equals("") && !Global.dlon.equals("")) {
	        		mapS = "geo:"+Global.dlat+","+Global.dlon;
	        		stationMap();
        		}
				return true;
			}
		});
        //Sort order preference
        RadioButton byStops = findViewById(R.id.byStops);
        // The radio buttons are restored from the Global sort flags. After this,
        // onRadioButtonClicked keeps those flags in step with the buttons.
        if(Global.sortByStops.equals("Y")) { byStops.setChecked(true); }
        RadioButton byChanges = findViewById(R.id.byChanges);
        if(Global.sortByChanges.equals("Y")) { byChanges.setChecked(true); }
        
		// With enhanced search on ("E"), touching either spinner opens LineDetails instead of the
		// drop-down. Returning true consumes every touch event, so the spinner's own list never
		// opens. Only ACTION_DOWN starts the search, so one tap opens one screen.
		if(Global.toggleEnhStationSearch.equals("E")) {
			sourspinner.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						Global.spinner = "S";
						enhancedStationSearch();
					}
					return true;
				}
			});
			destspinner.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						Global.spinner = "D";
						enhancedStationSearch();
					}
					return true;
				}
			});
		}
        // sunsetNotice is also called from searchButton and lineDetCall, so the dialog keeps
        // reappearing until Global.ignoreSunset is set.
        sunsetNotice();
	}
	
	protected void enhancedStationSearch() {
		// The shared station list is cleared unless the previous caller was also this touch path.
		// This stops a list filled by a line button, which sets the caller to "Main", from being
		// reused here.
		if(!Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
			Global.stnlineslist.clear();
		}
		Global.lineDetailsCallingActivity = "MainSpinnerTouch";
		Global.ascdesc = "ASC";
		// An empty list is refilled through lineDetails in ascending order before LineDetails
		// starts. A list kept from an earlier touch is shown as it is.
		if(Global.stnlineslist.size()==0) {
			try {
                db.openDataBase();
			} catch (SQLException e) {
				e.printStackTrace();
			}
        	db.lineDetails();
			db.close();
		}
		Intent lineDetailsCall = new Intent(Main.this,LineDetails.class);
		startActivity(lineDetailsCall);
	}

	/**
	 * Runs nearbyStation and then reads Global.nearbystation. An empty name means nothing happens.
	 * A name the adapter does not know still causes the vibration and the toast, but leaves the
	 * spinner where it was.
	 */
	public void nearbySource(){
    	nearbyStation();
        if(! Global.nearbystation.equals("")) {
        	int dsspinnerpos = spinneradapter.getPosition(Global.nearbystation);
  	        if(!(dsspinnerpos <0)){
  	        	// Moving the spinner lets its selection listener do the station lookup and update
  	        	// the badges.
  	        	sourspinner.setSelection(dsspinnerpos);
            	Global.sspinnerpos = dsspinnerpos;
  	        }
            // Vibrates for 50 ms only when Global.toggleVibration is "ON". The toast formats the
            // found station name into the MainNearbySource string.
            if(Global.toggleVibration.equals("ON")) Vib.vibrate(50);
            Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.MainNearbySource), Global.nearbystation), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Destination counterpart of nearbySource. It sets destspinner and Global.dspinnerpos and uses
     * the MainNearbyDest message.
     */
    public void nearbyDestination(){
    	nearbyStation();
        if(! Global.nearbystation.equals("")) {                	
        	int dsspinnerpos = spinneradapter.getPosition(Global.nearbystation);
  	        if(!(dsspinnerpos <0)){
  	        	destspinner.setSelection(dsspinnerpos);
            	Global.dspinnerpos = dsspinnerpos;
  	        } 
            if(Global.toggleVibration.equals("ON")) Vib.vibrate(50);
            Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.MainNearbyDest), Global.nearbystation), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * With coarse location granted, reads the last network fix, stores its latitude and longitude
     * in Global.lastKnownLat and lastKnownLon, and runs searchStationNearby against them. The fix
     * is kept in a field, so a call made without permission reuses the previous fix. With no fix
     * at all, a toast reports that geolocation is not available.
     */
    public void nearbyStation() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			try {
				// getLastKnownLocation may return null when the provider has no fix yet. That case
				// falls into the toast branch below, and a SecurityException only shows the
				// permission message.
				lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} catch (SecurityException se) {
				Toast.makeText(getBaseContext(), getResources().getString(R.string.permitlocation), Toast.LENGTH_SHORT).show();
			}
		}
        if(lastKnownLocation != null) {
	        Global.lastKnownLat = lastKnownLocation.getLatitude();
	        Global.lastKnownLon = lastKnownLocation.getLongitude();
	        try {
	        	db.openDataBase();
			} catch(SQLException se) { se.printStackTrace(); }
	        db.searchStationNearby();
	        db.close();
        } else {
        	Toast.makeText(getBaseContext(), getResources().getString(R.string.MainGeoNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
	*On click of swap button Button, the source and destination are swapped. 
	*/
    public void swapButton(View view) {
    	// Reads both current selections, writes them crossed into Global.sname and Global.dname,
    	// then moves each spinner to the other's index. For example, source "A" and destination
    	// "B" become source "B" and destination "A". A side showing "select" is swapped like any
    	// other name.
    	sourspinner = findViewById(R.id.sourceval);
		destspinner = findViewById(R.id.destinationval);
    	String tempsname1 = sourspinner.getSelectedItem().toString();
    	String tempdname1 = destspinner.getSelectedItem().toString();    			
        Global.sname=tempdname1;
        Global.dname=tempsname1;
        int dsspinnerpos = spinneradapter.getPosition(Global.sname);
        if(!(dsspinnerpos <0)){
        	sourspinner.setSelection(dsspinnerpos);
        	Global.sspinnerpos = dsspinnerpos;
        }
        int ddspinnerpos = spinneradapter.getPosition(Global.dname);
        if(!(ddspinnerpos <0)){
        	destspinner.setSelection(ddspinnerpos);
        	Global.dspinnerpos = ddspinnerpos;
        }	    
    }
    
    /**
     * In enhanced mode, LineDetails picks the station. Otherwise the shared typed box is cleared
     * and shown with the source hint, and the flags send its result to the source spinner.
     */
    public void typeSource(View v) {
    	dismissTooltips();
		if(Global.toggleEnhStationSearch.equals("E")) {
			Global.spinner = "S";
			enhancedStationSearch();
		} else {
			typeSour = "X";
			typeDest = "";
			typeSearch.setVisibility(View.VISIBLE);
			typeSearch.setText("");
			typeSearch.setHint(getResources().getString(R.string.MainTypeS));
			imm.showSoftInput(typeSearch, InputMethodManager.SHOW_IMPLICIT);
		}
    }
    /**
     * Destination counterpart of typeSource: typeDest becomes "X", typeSour is cleared, and the
     * box shows the destination hint.
     */
    public void typeDestination(View v) {
    	dismissTooltips();
		if(Global.toggleEnhStationSearch.equals("E")) {
			Global.spinner = "D";
			enhancedStationSearch();
		} else {
			typeSour = "";
			typeDest = "X";
			typeSearch.setText("");
			typeSearch.setHint(getResources().getString(R.string.MainTypeD));
			typeSearch.setVisibility(View.VISIBLE);
			imm.showSoftInput(typeSearch, InputMethodManager.SHOW_IMPLICIT);
		}
    }
     
    /**
     * A search starts only when both Global.sstn and Global.dstn are non-empty and neither spinner
     * shows "select". Otherwise a toast asks for stations. The vibration happens before this
     * check, so it also fires on a rejected tap.
     */
    public void searchButton(View view) {
    	if(Global.toggleVibration.equals("ON")) Vib.vibrate(50);
    	sourspinner = findViewById(R.id.sourceval);
		destspinner = findViewById(R.id.destinationval);
    	String sourcename = "";  String destname = "";
    	if(sourspinner != null) { sourcename = sourspinner.getSelectedItem().toString(); }
    	if(destspinner !=null) destname=destspinner.getSelectedItem().toString();
    	if (Global.sstn.equals("") || Global.dstn.equals("") || sourcename.equals("select") || destname.equals("select")) {
			Toast.makeText(getBaseContext(),  getResources().getString(R.string.MainSelStations), Toast.LENGTH_SHORT).show();
        } else {
			// Each started search raises the counter. From 20 onward every search requests a
			// review, until a successful request resets the counter to 0 inside inAppReview.
			searchCounter = searchCounter+1;
			if(searchCounter>=20) inAppReview();
			sunsetNotice();
			// The progress bar stays visible while RouteList opens, and onStop hides it again.
			pb = findViewById(R.id.progressBar);
			pb.setVisibility(View.VISIBLE);
			Intent routelistcall = new Intent(Main.this,RouteList.class);
			startActivity(routelistcall);
    	} 
    }
    
    /**
     * Picks the background colour from the current minute of the hour, in seven-minute bands; the
     * last band covers only 56 to 59. For example, at minute 30 the 28–34 band applies, and both
     * the layout and the scroll view get backdt. The bands do not overlap and together cover 0 to
     * 59, so exactly one colour is applied.
     */
    private void setColour() {
		Calendar cal = Calendar.getInstance();
	    int minute = cal.get(Calendar.MINUTE);     	
    	RelativeLayout rl = findViewById(R.id.rl);
        ScrollView scrollView1 = findViewById(R.id.scrollView1); 

        if (minute>=0 && minute<=6){ rl.setBackgroundColor(getResources().getColor(R.color.backns)); scrollView1.setBackgroundColor(getResources().getColor(R.color.backns)); }
        if (minute>=7 && minute<=13) { rl.setBackgroundColor(getResources().getColor(R.color.backew)); scrollView1.setBackgroundColor(getResources().getColor(R.color.backew)); }
        if (minute>=14 && minute<=20) { rl.setBackgroundColor(getResources().getColor(R.color.backne)); scrollView1.setBackgroundColor(getResources().getColor(R.color.backne)); }
        if (minute>=21 && minute<=27) { rl.setBackgroundColor(getResources().getColor(R.color.backcc)); scrollView1.setBackgroundColor(getResources().getColor(R.color.backcc)); }
        if (minute>=28 && minute<=34) { rl.setBackgroundColor(getResources().getColor(R.color.backdt)); scrollView1.setBackgroundColor(getResources().getColor(R.color.backdt)); }
        if (minute>=35 && minute<=41) { rl.setBackgroundColor(getResources().getColor(R.color.backte)); scrollView1.setBackgroundColor(getResources().getColor(R.color.backte)); }
        if (minute>=42 && minute<=48) { rl.setBackgroundColor(getResources().getColor(R.color.backjs)); scrollView1.setBackgroundColor(getResources().getColor(R.color.backjs)); }
        if (minute>=49 && minute<=55) { rl.setBackgroundColor(getResources().getColor(R.color.backcr)); scrollView1.setBackgroundColor(getResources().getColor(R.color.backcr)); }
        if (minute>=56 && minute<=59) { rl.setBackgroundColor(getResources().getColor(R.color.backbp)); scrollView1.setBackgroundColor(getResources().getColor(R.color.backbp)); }

	}
    
    /**
     * Shared exit for all line buttons: an optional vibration, then the sunset notice, then
     * LineDetails with whatever the caller has already placed in Global.
     */
    public void lineDetCall(View v) {
    	if(Global.toggleVibration.equals("ON")) Vib.vibrate(50);
		sunsetNotice();
    	Intent lineDetailsCall = new Intent(Main.this,LineDetails.class);
    	startActivity(lineDetailsCall);
    }
    
    /**
     * Every line button follows the same order. It creates a fresh Global.stnlineslist, sets the
     * caller to "Main" and ascending order, then runs lineDetails for each Global.line code while
     * the database is open, and finally calls lineDetCall.
     */
    public void nsButton(View v) {
    	Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
    	try {
        	db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        // Global.line must be set before each lineDetails call, because the same call serves every
        // line code.
        Global.line = "nsa"; db.lineDetails();
		db.close();
    	lineDetCall(v);
    }
    public void ewButton(View v) {
    	Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
    	try {
        	db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        // This line uses two codes, "ewa" and then "ewb". lineDetails runs once for each, and the
        // fresh list is created before both calls.
        Global.line = "ewa"; db.lineDetails();
        Global.line = "ewb"; db.lineDetails();
		db.close();
        lineDetCall(v);
    }
    public void neButton(View v) {
    	Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
    	try {
        	db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	Global.line = "nea"; db.lineDetails();
		db.close();
    	lineDetCall(v);
    }
    public void ccButton(View v) {
    	Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
    	try {
        	db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        // Same two-step load as ewButton, with the codes "cca" and "ccb".
        Global.line = "cca"; db.lineDetails();
        Global.line = "ccb"; db.lineDetails();
		db.close();
        lineDetCall(v);
    }
    public void dtButton(View v) {
    	Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
    	try {
        	db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	Global.line = "dta"; db.lineDetails();
		db.close();
        lineDetCall(v);
    }
    public void teButton(View v) {
    	Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC"; 
    	try {
        	db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	Global.line = "tea"; db.lineDetails();
		db.close();
    	// Besides opening the line, this button shows the MainTSText message. jsButton, jeButton,
    	// jwButton and crButton do the same.
    	Toast.makeText(getBaseContext(), getResources().getString(R.string.MainTSText), Toast.LENGTH_SHORT).show();        		    	
    	lineDetCall(v);
    }
    public void bpButton(View v) {
    	Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
    	try {
        	db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        Global.line = "bpa"; db.lineDetails();
		db.close();
    	lineDetCall(v);
    }
    public void seButton(View v) {
    	Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
    	try {
        	db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	    Global.line = "sea"; db.lineDetails();
		db.close();
    	lineDetCall(v);
    }
    public void swButton(View v) {
    	Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main"; 
    	Global.ascdesc = "ASC";
    	try {
        	db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        Global.line = "swa"; db.lineDetails();
		db.close();
    	lineDetCall(v);
    }
    
    public void peButton(View v) {
    	Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main"; 
    	Global.ascdesc = "ASC"; 
    	try {
        	db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        Global.line = "pea"; db.lineDetails();
		db.close();
    	lineDetCall(v);
    }
    public void pwButton(View v) {
    	Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";  
    	Global.ascdesc = "ASC"; 
    	try {
        	db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        Global.line = "pwa"; db.lineDetails();
		db.close();
    	lineDetCall(v);
    }
    public void jsButton(View v) {
    	Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";  
    	Global.ascdesc = "ASC"; 
    	try {
        	db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        Global.line = "jsa"; db.lineDetails();
        db.close();
    	// Same MainTSText message as teButton, shown before LineDetails opens.
    	Toast.makeText(getBaseContext(), getResources().getString(R.string.MainTSText), Toast.LENGTH_SHORT).show();        		    	
    	lineDetCall(v);
    }
    public void jeButton(View v) {
    	Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC"; 
    	try {
        	db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        Global.line = "jea"; db.lineDetails();
        db.close();
    	Toast.makeText(getBaseContext(), getResources().getString(R.string.MainTSText), Toast.LENGTH_SHORT).show();
    	lineDetCall(v);
    }
    public void jwButton(View v) {
    	Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main"; 
    	Global.ascdesc = "ASC";
    	try {
        	db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        Global.line = "jwa"; db.lineDetails();
        db.close();
    	Toast.makeText(getBaseContext(), getResources().getString(R.string.MainTSText), Toast.LENGTH_SHORT).show();
    	lineDetCall(v);
    }
    public void crButton(View v) {
    	Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
    	try {
        	db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        Global.line = "cra"; db.lineDetails();
        db.close();
    	Toast.makeText(getBaseContext(), getResources().getString(R.string.MainTSText), Toast.LENGTH_SHORT).show();      	
    	lineDetCall(v);
    }

	@Override
	public void onStart() {
		super.onStart();
		searchCounter = defaultSettings.getInt("searchCounter", searchCounter);
		// Default source and destination selected
		if(spinneradapter != null) {
			if(! Global.sname.equals("") && ! Global.sname.equals("select")) {
				int dsspinnerpos = spinneradapter.getPosition(Global.sname);
				if(!(dsspinnerpos <0)) {
					sourspinner.setSelection(dsspinnerpos);
					Global.sspinnerpos = dsspinnerpos;
				}
			} 
			if(! Global.dname.equals("") && ! Global.dname.equals("select")) {
				int ddspinnerpos = spinneradapter.getPosition(Global.dname);
				if(!(ddspinnerpos <0)) {
					destspinner.setSelection(ddspinnerpos);
					Global.dspinnerpos = ddspinnerpos;
				}
			}
		}
		// The about box appears on every onStart until its OK button stores isFirstRun as false.
		// Choosing the terms button opens the terms screen but leaves the flag set, so the box
		// comes back next time.
		if (defaultSettings.getBoolean("isFirstRun", true)) {
			AlertDialog.Builder aboutBox = new AlertDialog.Builder(this);
			aboutBox.setTitle(getResources().getString(R.string.aboutApp));
			aboutBox.setMessage(R.string.appinfo);
			aboutBox.setIcon(R.mipmap.ic_launcher);
			aboutBox.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// commit writes the flag synchronously before the dialog closes.
					defaultSettings.edit().putBoolean("isFirstRun", false).commit();
					dialog.cancel();
				}
			});
			aboutBox.setPositiveButton(getResources().getString(R.string.ServTitleTerms), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					ni = cm.getActiveNetworkInfo();
					termsOfUsage();
				}
			});
			aboutBox.show();

		}
		
		manufacturer = Build.MANUFACTURER;
		androidVers = Build.VERSION.SDK_INT;
		String packageName = getApplicationInfo().packageName; 
		// installSource is read on every onStart. A null installer becomes "not found", so the
		// contains checks in the menu never receive null.
		installSource = getPackageManager().getInstallerPackageName(packageName);
		if(installSource==null) installSource = "not found";
		Global.language = Locale.getDefault().getLanguage();
		
		// Updates are requested only when there is an active network, coarse location is granted,
		// and the network provider exists and is enabled. A SecurityException here is ignored.
		ni = cm.getActiveNetworkInfo();
		if ((ni != null)) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
					boolean isLocProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					if (isLocProvider) {
						try {
							// Zero minimum time and distance ask for the first update as soon as
							// possible. locLis then removes itself after that update.
							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locLis);
						} catch (SecurityException e) {
						}
					}
				}
			}
		}
		if(Global.log==1) Log.i(this.getClass().getSimpleName(), "Google Analytics started");
		// Each onStart moves the tooltip sequence forward by one step.
		showTooltips();
		// Check if any lines are excluded and set the image appropriately
		ImageButton gear = findViewById(R.id.filter);
		// The filter button shows the geared image while any line is excluded, and the plain gear
		// otherwise.
		if(Global.linesExcluded != null && Global.linesExcluded.size() > 0) {
			gear.setImageResource(R.drawable.geared);
		} else {
			gear.setImageResource(R.drawable.gear);
		}
	}

	/**
	 * Sets Global.webservice to "terms" before starting Service. The settings menu item opens the
	 * same screen with "settings".
	 */
	protected void termsOfUsage() {
		Global.webservice = "terms";
		Intent i = new Intent(Main.this, Service.class);
		startActivity(i);
	}

	/**
	 * When the activity is no longer visible to the user.
	 */
	@Override
	public void onStop(){
		// Hiding the progress bar here clears the one searchButton showed when RouteList took
		// over.
		super.onStop();
		pb = findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
		dismissTooltips();
		// onStart asks for the updates again.
		locationManager.removeUpdates(locLis);
		if(Global.log==1) Log.i(this.getClass().getSimpleName(), "Google Analytics ended");
	}
	
	 @Override
    public void onResume() {
        super.onResume();
        // The counter is read again because onPause has just saved it.
        searchCounter = defaultSettings.getInt("searchCounter", searchCounter);
    }
    
	/**
	 * When an activity isn't visible but in background.
	 */
	@Override
	public void onPause(){
		super.onPause();
    	// User settings are saved only while Global.tooltip is at most maxtips + 1. showTooltips
    	// never raises it above that value by itself.
    	if (! (Global.tooltip > Global.maxtips + 1)) {
			try {
				db.openDataBase();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			db.saveUserSettings();
			db.close();
    	}
    	// Saving the selected stations as defaults
    	if(! Global.sname.equals("") && ! Global.sname.equals("select")) {
    		 // Station names are stored only when they are real stations, so a "select" pick never
    		 // overwrites a saved name.
    		 defaultSettings.edit().putString("sname", Global.sname).commit();
    	}
    	if(! Global.dname.equals("") && ! Global.dname.equals("select")) {
   		 	defaultSettings.edit().putString("dname", Global.dname).commit();
   		}
		// The counter is written last, using apply instead of commit.
		defaultSettings.edit().putInt("searchCounter", searchCounter).apply();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Closes the database one last time in case a lookup left it open.
		if(db != null) db.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
		case R.id.settings :
			Global.webservice = "settings";
			Intent i = new Intent(Main.this, Service.class);
			startActivity(i);
			return true;
		case R.id.contactDev :
			// The mail subject gets a store-specific prefix when the installer name contains one
			// of the checked substrings. installSource is set in onStart, which always runs before
			// the menu can be used.
			String ShareSubject="Android - "+getResources().getString(R.string.app_name);
			if (installSource.contains("amazon")) { 
				ShareSubject="Android Amazon - "+getResources().getString(R.string.app_name);
			}
			if (installSource.contains("nokia") || installSource.contains("opera")) { 
				ShareSubject="Android Nokia - "+getResources().getString(R.string.app_name);

			}
			// Sends through a chooser, with one prefilled recipient and the subject built above.
			Intent contactActivity1 = new Intent (Intent.ACTION_SEND);
            contactActivity1.setType("plain/text");
            String[] uemail = new String[1];
            uemail[0]="developer@mail.example";
            contactActivity1.putExtra(Intent.EXTRA_EMAIL, uemail);
            contactActivity1.putExtra(Intent.EXTRA_SUBJECT, ShareSubject);
            startActivity(Intent.createChooser(contactActivity1, "Send mail..."));
            return true;
		case R.id.otherApps :
			// The default store-search link is replaced when the installer name matches one of the
			// other checks. When more than one check matches, the last one wins.
			String attrUrl = "market://search?q=pub:ExamplePublisher";
			if (installSource.contains("amazon")) { attrUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.norlarix.singaporetrains&showAll=1"; }
			if (installSource.contains("nokia") || installSource.contains("opera") || installSource.contains("bemobi")) { attrUrl = "http://android.oms.apps.bemobi.com/en_gb/?vendor_id=VENDOR_ID"; }
			if (installSource.contains("samsung")) { attrUrl = "http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=SELLER_ID"; }
	        Intent contactActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(attrUrl));
	        startActivity(contactActivity);	 	 
	        return true;
		case R.id.shareApp :
			// Builds a share text listing every store link in a fixed order.
			String PlayUrl = "Google Play Store: https://play.google.com/store/apps/details?id=";
			String pkgName = getApplication().getPackageName();
			String SamsungURL = "Samsung Galaxy Store: http://apps.samsung.com/appquery/appDetail.as?appId="+pkgName;
			String AmazonURL = "Amazon Appstore: http://www.amazon.com/gp/mas/dl/android?p=";
			PlayUrl += pkgName;
			AmazonURL += pkgName;
			String AppleURL = "Apple App Store: https://apps.apple.com/app/idAPPLE_APP_ID";
			String shareurl = "\n\n"+PlayUrl+"\n\n"+SamsungURL+"\n\n"+AmazonURL+"\n\n"+AppleURL;
			// When the installer matches a checked store, that store's link moves to the front and
			// the others keep their relative order.
			if(installSource.contains("amazon")) { shareurl = "\n\n"+AmazonURL+"\n\n"+PlayUrl+"\n\n"+SamsungURL+"\n\n"+AppleURL; }
			if(installSource.contains("samsung")) { shareurl = "\n\n"+SamsungURL+"\n\n"+PlayUrl+"\n\n"+AmazonURL+"\n\n"+AppleURL; }
			Intent share = new Intent();  
	        share.setAction(Intent.ACTION_SEND);  
	        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.MainMessText)+shareurl);  
	        share.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name));
	        share.setType("text/plain");   
	        startActivity(share);
	        return true;
		case R.id.aboutApp :
			// The same about box as on first run, except that OK here does not touch isFirstRun.
			AlertDialog.Builder aboutBox = new AlertDialog.Builder(this);
			aboutBox.setTitle(getResources().getString(R.string.aboutApp));
			aboutBox.setMessage(R.string.appinfo);
			aboutBox.setIcon(R.mipmap.ic_launcher);
			aboutBox.setNegativeButton("OK", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int id) {
		        	 dialog.cancel();
		            }
		        });
			aboutBox.setPositiveButton(getResources().getString(R.string.ServTitleTerms), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int id) {
						ni = cm.getActiveNetworkInfo();
						termsOfUsage();
		        	}
		        });
			aboutBox.show();
			return true;
		case R.id.terms :
				ni = cm.getActiveNetworkInfo();
				termsOfUsage();
			return true;
		default : 
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Keeps sortByStops and sortByChanges mutually exclusive, as "Y" and "N". A click that leaves
	 * its button unchecked changes neither flag.
	 */
	public void onRadioButtonClicked(View view) {
		boolean checked = ((RadioButton) view).isChecked();
		switch(view.getId()) {
		case R.id.byStops:
			if (checked){
				Global.sortByStops = "Y";
				Global.sortByChanges = "N";
			}	            
		    break;
		case R.id.byChanges:
		    if (checked){
				Global.sortByChanges = "Y";
				Global.sortByStops = "N";
			}	            
		    break;
		}
	}
	
	/**
	 * Opens mapS in an external map app only when there is an active network. Without one, a toast
	 * explains that the map cannot be shown.
	 */
	public void stationMap() {
   		ni = cm.getActiveNetworkInfo();
   		if(ni != null) {
   			if(Global.toggleVibration.equals("ON")) Vib.vibrate(100);
   			Intent showmap = new Intent(android.content.Intent.ACTION_VIEW,
   			Uri.parse(mapS));
   			// resolveActivity returns null when no installed app handles geo URIs. In that case
   			// only the vibration happens, and no exception is raised.
   			if (showmap.resolveActivity(getPackageManager()) != null) {
   				startActivity(showmap);
   			}				
   		} else {
   			Toast.makeText(getBaseContext(), "Internet OFF, Map cannot be shown", Toast.LENGTH_SHORT).show();
   		}
    }
	
	/**
	 * Global.tooltip counts upward from its current value, and values 1 to 18 cycle through the
	 * six tooltips in groups of six. For example, 1, 7 and 13 show sourceTypett, and 8 shows
	 * sourceButtontt. Once the counter passes maxtips, nothing is shown and it stops at maxtips +
	 * 1.
	 */
	public void showTooltips() {
		if (Global.tooltip <= Global.maxtips) {
			if (Global.tooltip == 1 || Global.tooltip == 7 || Global.tooltip == 13) {
				sourceTypett.setVisibility(View.VISIBLE);
			}
			if (Global.tooltip == 2 || Global.tooltip == 8 || Global.tooltip == 14) {
				sourceButtontt.setVisibility(View.VISIBLE);
			}
			if (Global.tooltip == 3 || Global.tooltip == 9 || Global.tooltip == 15) {
				destinationTypett.setVisibility(View.VISIBLE);
			}
			if (Global.tooltip == 4 || Global.tooltip == 10 || Global.tooltip == 16) {
				destinationButtontt.setVisibility(View.VISIBLE);
			}
			if(Global.tooltip == 5 || Global.tooltip == 11 || Global.tooltip == 17) {
				menutt.setVisibility(View.VISIBLE);
			}
			if(Global.tooltip == 6 || Global.tooltip == 12 || Global.tooltip == 18) {
				filtertt.setVisibility(View.VISIBLE);
			}
			// The counter also advances for values outside 1 to 18, which show nothing.
			Global.tooltip = Global.tooltip + 1;
		}
	}
	
	/**
	 * Hides all six tooltips. It runs on a station pick, on either type button, and in onStop.
	 */
	public void dismissTooltips() {
		sourceButtontt.setVisibility(View.GONE);
		sourceTypett.setVisibility(View.GONE);
		destinationButtontt.setVisibility(View.GONE);
		destinationTypett.setVisibility(View.GONE);
		menutt.setVisibility(View.GONE);
		filtertt.setVisibility(View.GONE);
	}

	/**
	 * Marks "Main" as the caller before opening the line filter screen. onStart refreshes the gear
	 * image when this screen comes back into view.
	 */
	public void filterLines(View view) {
		Global.FilterLineCallingActivity = "Main";
		Intent linefilter = new Intent(Main.this, FilterLines.class);
        startActivity(linefilter);
	}

	/**
	 * Requests the review flow asynchronously from the Play review library. The counter is reset
	 * only when the request succeeds, so a failed request is retried on the next search. The
	 * result of the launched flow is ignored.
	 */
	public void inAppReview() {
		ReviewManager manager = ReviewManagerFactory.create(this);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				// The reset happens inside the callback, so it can land after the searchButton
				// that triggered it has already returned, and after onPause saved the old count:
				// it is saved here too, so that onStart and onResume read it back.
				searchCounter = 0;
				defaultSettings.edit().putInt("searchCounter", searchCounter).apply();
				// We got the ReviewInfo object
				ReviewInfo reviewInfo = task.getResult();
				Task<Void> flow = manager.launchReviewFlow(Main.this, reviewInfo);
				flow.addOnCompleteListener(task2 -> {
					// Nothing to do once the review flow has finished
				});
			}
		});
	}

	//Offers to open the city metro app, unless the notice was ignored
	public void sunsetNotice() {
		// The notice appears whenever Global.ignoreSunset is null or empty. "Yes" tries another
		// app through a custom action, and a failure to start it leads to a second dialog that
		// offers to install that app.
		if(Global.ignoreSunset == null || Global.ignoreSunset.length() == 0) {
			AlertDialog.Builder servicesSoon = new AlertDialog.Builder(this);
			servicesSoon.setTitle(getResources().getString(R.string.serviceMessageTitle));
			servicesSoon.setMessage(R.string.serviceMessage);
			servicesSoon.setIcon(R.mipmap.ic_launcher);
			servicesSoon.setNegativeButton(getResources().getString(R.string.ignore), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					// Setting "Y" stops later calls from this screen from showing the notice.
					Global.ignoreSunset = "Y";
				}
			});
			servicesSoon.setPositiveButton(getResources().getString(R.string.yesButton), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					try {
						// The intent carries the extra "calledCity" set to "singapore".
						// ActivityNotFoundException here means no installed app handles this
						// action.
						Intent i = new Intent("com.norlarix.citymetro.citycall");
						i.putExtra("calledCity", "singapore");
						startActivity(i);
					} catch (ActivityNotFoundException a) {
						String packageName = getApplicationInfo().packageName;
						installSource = getPackageManager().getInstallerPackageName(packageName);
						// A missing installer becomes "" here, not the "not found" used in
						// onStart, so none of the store checks match and the default store link is
						// used.
						if (installSource == null) installSource = "";
						AlertDialog.Builder trafficSoon = new AlertDialog.Builder(Main.this);
						trafficSoon.setTitle(getResources().getString(R.string.serviceMessageTitle));
						trafficSoon.setMessage(getResources().getString(R.string.serviceMessageInstall));
						trafficSoon.setPositiveButton(getResources().getString(R.string.install), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.norlarix.citymetro"));
								// When the installer name matches one of the checked stores, that
								// store's page replaces the default link. A failure to open it is
								// caught and ignored.
								if (installSource.contains("amazon")) {
									viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("amzn://apps/android?p=com.norlarix.citymetro"));
								}
								if (installSource.contains("samsung")) {
									viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://apps.samsung.com/appquery/appDetail.as?appId=com.norlarix.citymetro"));
								}
								try {
									startActivity(viewIntent);
								} catch (ActivityNotFoundException a) {
								}
							}
						});
						trafficSoon.setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						trafficSoon.show();
					}
				}
			});
			servicesSoon.show();
		}
	}
}

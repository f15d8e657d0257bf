/*
 * Copies a prebuilt SQLite database from the app assets into the app's database folder, keeps it
 * open, and answers every query of a train-route app: station lookup for the source and
 * destination pickers, route search with zero, one or two changes, station lists per line, the
 * nearest station, user settings and which lines are included. Most methods take their inputs from
 * static fields of Global and write their results back there, and they share the DB handle, the
 * route counter, routeLines and dupCheck. createDataBase and then openDataBase must run before any
 * query. createEmptyRoutetables must run before searchRoutes, because directRoute and
 * indirectRoute write each found route into its temporary tables and searchRoutes then reads them
 * back sorted.
 */
package com.norlarix.singaporetrains;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The helper's own connection is used only to create the file and to run the version check. All
 * queries go through the separate handle in DB.
 */
public class DBOps extends SQLiteOpenHelper{
	// The Android's default system path of your application database.
	private static String DB_PATH = "/data/data/com.norlarix.singaporetrains/databases/";
	/**
	 * One name serves two purposes: it is the asset file that gets copied and the database file
	 * created on the device, so an asset with exactly this name must exist.
	 */
	private static String DB_NAME = "singapore7";
	/**
	 * Handle opened by openDataBase. Every query method dereferences it, so openDataBase must have
	 * run first.
	 */
	private SQLiteDatabase DB; 
	/**
	 * Passed to the helper. When this number is higher than the version stored in the device file,
	 * getWritableDatabase calls onUpgrade, which deletes the file and copies it again.
	 */
	private static int DB_VERSION = 1;  //Increase this if you want to copy the database every time the app is upgraded
	/**
	 * Scratch row reassigned before each add to routeRows, so no two result rows share one map.
	 */
	HashMap<String, String> map;
    /**
     * Result list built by searchRoutes: one heading row, then the rows of each route in sorted
     * order.
     */
    ArrayList<HashMap<String, String>> routeRows;
    /**
     * Display name of dirline in the current language, set by directRoute.
     */
    String dirlinnam = "";
    /**
     * fline and tline are the line pair indirectRoute is trying. indirectRoute may swap them for a
     * main line and puts them back before it returns.
     */
    String fline = ""; 
    String tline = ""; 
    String flinnam = ""; 
    String tlinnam = ""; 
    /**
     * Line shared by the source and destination, set by searchRoutes before each directRoute call.
     */
    String dirline = "";
    String constnname = ""; 
    String constn = ""; 
    /**
     * Positions of the source and destination on dirline, read from the station columns in
     * directRoute.
     */
    String sstnr = ""; 
    String dstnr = ""; 
    /**
     * Running route number and the key that ties a routelist row to its routelistdet rows. It is
     * not reset at the start of searchRoutes, only before the read-back, where it then counts the
     * routes shown.
     */
    int counter = 0;
    /**
     * Per-route totals, recomputed just before each updateRouteListHeader call.
     */
    int stops = 0;
    int changes = 0;
    /**
     * Keys of routes already stored. A direct route uses the two-letter line prefix, a one-change
     * route prefix+prefix+interchange, and a two-change route
     * prefix+interchange+prefix+interchange+prefix. Variants sharing a prefix therefore count as
     * one route. Nothing in this class clears the list.
     */
    List<String> dupCheck = new ArrayList<String>();
    /**
     * Comma-joined line codes of the legs written since the last header. updateRouteListDet
     * prepends each code, so legs nsa then ewa give "ewa,nsa,".
     */
    String routeLines = "";

	private final Context myContext;
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public DBOps(Context context) {
		// No cursor factory is given. The helper opens, creates and upgrades the file named
		// DB_NAME at version DB_VERSION.
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
	}	
	/**
	 *	Required for SQLiteOpenHelper class
	 */
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * If the DB version changes then delete existing DB and copy the DB from assets again
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Runs inside getWritableDatabase when the stored version is below DB_VERSION. It deletes
		// the file, then copies the asset over it. A copy failure becomes an Error, not a checked
		// exception.
		Log.i(this.getClass().getSimpleName(), "Inside OnUpgrade");
		//First delete the database
		myContext.deleteDatabase(DB_NAME);
		Log.i(this.getClass().getSimpleName(), "Existing Database Deleted");
		try {
			Log.i(DBOps.class.getName(),
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion );
			Log.i(this.getClass().getSimpleName(), "Copy Database Method called from onUpgrade");
			copyDataBase();
		} catch (IOException e) {
			throw new Error("Error copying database");
		}
	}	

	/**
	* Creates an empty database on the system and rewrites it with your own database.
	* */
	public void createDataBase() throws IOException{
		Log.i(this.getClass().getSimpleName(), "Check if DB already exists");
		boolean dbExist = checkDataBase();
		// An existing file still goes through getWritableDatabase so the version check can trigger
		// onUpgrade. A missing file is first created empty by the helper and closed, then
		// overwritten byte for byte by copyDataBase.
		if(dbExist){
			Log.i(this.getClass().getSimpleName(), "DB Already exists");
			Log.i(this.getClass().getSimpleName(), "Get Writable Database called to check if DBVERSION has increased and if DB needs copying"); 
			this.getWritableDatabase(); // Needs to be called here to run onUpgrade if needed
		}else{
			Log.i(this.getClass().getSimpleName(), "DB Does not Exist, to be created");
			Log.i(this.getClass().getSimpleName(), "Get Writable Database being called to create empty DB file");
			this.getWritableDatabase(); //Creates the empty DB file on the device so it can be overwritten
        	this.close(); //Close the 0 byte file so that we can rewrite it
			try {
				Log.i(this.getClass().getSimpleName(), "Copy Database being called from createDB");
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){
		SQLiteDatabase checkDB = null;
		// Replaces the folder string in DB_PATH with the full file path from the context. Opening
		// read-only throws SQLiteException when the file is missing or unreadable, which leaves
		// checkDB null.
		DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
		try{
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);

		}catch(SQLiteException e){
			//database does't exist yet.
		}
		if(checkDB != null){
			checkDB.close();
		}
		// True only when the read-only open succeeded. The probe handle is closed first, so it
		// never stays open.
		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException{
		Log.i(this.getClass().getSimpleName(), "Inside copyDatabase");
		//Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
		//Open the just created empty db as the output stream
		OutputStream myOutput = new FileOutputStream(DB_PATH);
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which stops the loop. Only length bytes of each
		// 1024-byte chunk are written, so a short last chunk is not padded.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		Log.i(this.getClass().getSimpleName(), "Copy Database completed");
	}

	public void openDataBase() throws SQLException{
		//Open the database
		Log.i(this.getClass().getSimpleName(), "Inside openDatabse DB being opened");
		DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
		// Opened read-write because searchRoutes, createEmptyRoutetables, searchStationNearby and
		// the settings methods create tables or insert rows. The file must already exist, which
		// createDataBase ensures.
		DB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		Log.i(this.getClass().getSimpleName(), "DB opened");
	}

	@Override
	public synchronized void close() {
		Log.i(this.getClass().getSimpleName(), "Inside close, DB being closed");
		if(DB != null)
			DB.close();
		super.close();
		Log.i(this.getClass().getSimpleName(), "Database Closed");
	}

	
	/**
	 * Global.spinner decides the direction: "S" looks up Global.sname and fills the source fields,
	 * "D" looks up Global.dname and fills the destination fields. The name may match any of the
	 * three language columns, and only the first matching row is used. With no match, the fields
	 * are still overwritten, with empty strings and an empty list.
	 */
	public void spinnerStationSelect() {
		// Look up the selected source or destination station
		String sstn = "";
		String sx = "";
		String sy = "";
		String slat = "";
		String slon = "";
		String szone = "";
		List<String> sline = new ArrayList<String>();
		
		String name = "";
		if (Global.spinner.equals("S"))
			name = Global.sname;
		if (Global.spinner.equals("D"))
			name = Global.dname;
		Cursor c = DB.rawQuery("SELECT * FROM stations where name = ? OR namezh = ? OR nameta = ?",
				new String[] { name, name, name });
		if (c != null) {
			if (c.moveToFirst()) {
				sstn = c.getString(c.getColumnIndex("stn"));
				slat = c.getString(c.getColumnIndex("latitude"));
				slon = c.getString(c.getColumnIndex("longitude"));
				szone = c.getString(c.getColumnIndex("zone"));
				sx = c.getString(c.getColumnIndex("x"));
				sy = c.getString(c.getColumnIndex("y"));

				// Each code in Global.linesAll is also a column of stations that holds the
				// station's position on that line, or an empty string when the station is not on
				// it. A line is listed only when that column is non-empty and the line is not
				// excluded.
				int lineslen2 = Global.linesAll.size();
				for (int j = 0; j < lineslen2 ; j++) {
					String line = Global.linesAll.get(j);
					if (!c.getString(c.getColumnIndex(line)).equals("") && !Global.linesExcluded.contains(line) )
						sline.add(line);
				}
			}
			c.close();
		}

		if (Global.spinner.equals("S")) {
			Global.sstn = sstn;
			Global.sline = sline;
			Global.slat = slat;
			Global.slon = slon;
			Global.szone = szone;
			Global.sx = sx;
			Global.sy = sy;
		}
		if (Global.spinner.equals("D")) {
			Global.dstn = sstn;
			Global.dline = sline;
			Global.dlat = slat;
			Global.dlon = slon;
			Global.dzone = szone;
			Global.dx = sx;
			Global.dy = sy;
		}
	}

    /**
     * Needs both stations chosen through spinnerStationSelect and the route tables from
     * createEmptyRoutetables. It creates two temporary tables without IF NOT EXISTS, so on the
     * same connection they must not already exist. It tries direct routes first, then every pair
     * of different lines, and then turns the stored routes into display rows.
     */
    public ArrayList<HashMap<String, String>> searchRoutes() {
        routeRows = new ArrayList<HashMap<String, String>>();
        map = new HashMap<String, String>();
        int fline_len = 0;
        int tline_len = 0;
        List<String> fline_list = new ArrayList<String>();
        List<String> tline_list = new ArrayList<String>();
		// routesLines collects every line used by a stored leg, filled by updateRouteListDet. The
		// other two lists are only reset here.
		Global.routesLines = new ArrayList<String>();
		Global.routesLinesExcl = new ArrayList<String>();
		Global.linefiltration = new ArrayList<HashMap<String, String>>();

        if (Global.sline != null) {
            fline_list = Global.sline;
            fline_len = fline_list.size();
        }
        if (Global.dline != null) {
            tline_list = Global.dline;
            tline_len = tline_list.size();
        }

		// Check lines excluded
		String linesisql = Global.linesExcluded.toString();
		// The list's printed form becomes an SQL IN list. For example "[ewa, nsa]" becomes "('ewa,
		// nsa')", then "('ewa',' nsa')", then "('ewa','nsa')". A list printed as "[]" becomes
		// "('')". Spaces are removed last, so any space inside a code would be removed too.
		if (linesisql != null && !(linesisql.equals(""))) {
			linesisql = linesisql.replace("[", "('").replace("]", "')");
			linesisql = linesisql.replace(",", "','");
			linesisql = linesisql.replace(" ", "");
		} else
			linesisql = "(' ')";

		String q = fline_list.toString();
		if (q != null && !(q.equals(""))) {
			q = q.replace("[", "('").replace("]", "')");
			q = q.replace(",", "','");
			q = q.replace(" ", "");
		} else
			q = "(' ')";
		// Connections leaving any source line where neither end is excluded. The two-change query
		// joins these with tconnections.
		DB.execSQL("CREATE TEMPORARY TABLE fconnections AS SELECT * FROM connections WHERE fline in "+ q +" AND fline NOT IN " + linesisql + " AND tline NOT IN " + linesisql );

		q = tline_list.toString();
		if (q != null && !(q.equals(""))) {
			q = q.replace("[", "('").replace("]", "')");
			q = q.replace(",", "','");
			q = q.replace(" ", "");
		} else
			q = "(' ')";
		// Connections arriving on any destination line where neither end is excluded.
		DB.execSQL("CREATE TEMPORARY TABLE tconnections AS SELECT * FROM connections WHERE tline in "+ q +" AND fline NOT IN " + linesisql + " AND tline NOT IN " + linesisql );

        // First pass: each line present in both lists yields a direct route. directRoute drops
        // repeats that share a two-letter prefix.
        dirline = "";
        for (int i = 0; i < fline_len; i++) {
            if (fline_list.get(i) !=null  && !fline_list.get(i).equals("")) {
                for (int j = 0; j < tline_len; j++) {
                    if (tline_list.get(j)!=null  && !tline_list.get(j).equals("") && (fline_list.get(i).equals(tline_list.get(j)))) {
                        dirline = fline_list.get(i);
                        if (Global.log == 1) {
                            Log.i(this.getClass().getSimpleName(), "line: " + dirline);
                        }
                        directRoute();
                    }
                }
            }
        }
        // Second pass: each ordered pair of different non-empty lines is tried for one- and
        // two-change routes. Equal pairs are skipped because the first pass already covered them.
        for (int i = 0; i < fline_len; i++) {
            if (fline_list.get(i) !=null  && !fline_list.get(i).equals("")) {
                for (int j = 0; j < tline_len; j++) {
                    if (tline_list.get(j)!=null  && !tline_list.get(j).equals("")) {
                        fline = "";
                        tline = "";
                        if (!(fline_list.get(i).equals(tline_list.get(j)))) {
                            fline = fline_list.get(i);
                            tline = tline_list.get(j);
                            if (Global.log == 1) {
                                Log.i(this.getClass().getSimpleName(), "Fline: " + fline + " Tline: " + tline);
                            }
                            indirectRoute();
                        }
                    }
                }
            }
        }

		// Heading row with localized labels in columns 1 to 3. Every row carries the same seven
		// keys, so consumers can read any key without a null check.
		map = new HashMap<String, String>();
		map.put("1", myContext.getResources().getString(R.string.sRline));
		map.put("2", myContext.getResources().getString(R.string.sRfrom));
		map.put("3", myContext.getResources().getString(R.string.sRto));
		map.put("4", "");
		map.put("5", "");
		map.put("6", "");
		map.put("rL", "");
		routeRows.add(map);

        // Read the stored routes back from the temporary tables
        counter = 0;
        String query = "";

        // stops and changes are stored as text, so they are cast before sorting: as text, "10"
        // would sort before "9". If both flags are "Y" the changes order wins because it is
        // assigned second. If neither is "Y", query stays empty.
        if (Global.sortByStops.equals("Y"))
            query = "SELECT * FROM routelist ORDER BY CAST(stops AS INTEGER), CAST(changes AS INTEGER) LIMIT " + Global.limit;

        if (Global.sortByChanges.equals("Y"))
            query = "SELECT * FROM routelist ORDER BY CAST(changes AS INTEGER), CAST(stops AS INTEGER) LIMIT " + Global.limit;

        String counterdb = "";
        String changesdb = "";
        String stopsdb = "";
		String routeLinesdb = "";

        if (Global.log == 1) {
            Log.i(this.getClass().getSimpleName(), "Start read Routes from Temp table");
        }
        // Each route yields a title row with its display number, one row per leg, a totals row and
        // an empty separator row. A one-change route without branch legs therefore adds 1+2+1+1 =
        // 5 rows.
        Cursor c4 = DB.rawQuery(query, null);
        if (c4 != null) {
            while (c4.moveToNext()) {
                counter = counter + 1;
                counterdb = c4.getString(c4.getColumnIndex("counter"));
                changesdb = c4.getString(c4.getColumnIndex("changes"));
                stopsdb = c4.getString(c4.getColumnIndex("stops"));
                routeLinesdb = c4.getString(c4.getColumnIndex("routeLines"));
                int changesdbint = Integer.parseInt(changesdb);
                int stopsdbint = Integer.parseInt(stopsdb);

                map = new HashMap<String, String>();
                map.put("1", "");
                map.put("2", String.format(myContext.getResources().getString(R.string.sRCounter), counter));
                map.put("3", "");
                map.put("4", "");
                map.put("5", "");
                map.put("6", "");
				map.put("rL",routeLinesdb);
                routeRows.add(map);

                // Legs are matched by the stored key. There is no ORDER BY, so leg order is
                // whatever SQLite returns for the table.
                String query2 = "SELECT * FROM routelistdet WHERE counter = '" + counterdb+ "'";
                Cursor c5 = DB.rawQuery(query2, null);
                if (c5 != null) {
                    while (c5.moveToNext()) {
                        String linnamdb = c5.getString(c5.getColumnIndex("linnam"));
                        String snamedb = c5.getString(c5.getColumnIndex("sname"));
                        String dnamedb = c5.getString(c5.getColumnIndex("dname"));
                        String sstnrdb = c5.getString(c5.getColumnIndex("sstnr"));
                        String dstnrdb = c5.getString(c5.getColumnIndex("dstnr"));
						String linedb = c5.getString(c5.getColumnIndex("line"));

                        map = new HashMap<String, String>();
                        map.put("1", linnamdb);
                        map.put("2", snamedb);
                        map.put("3", dnamedb);
                        map.put("4", sstnrdb);
                        map.put("5", dstnrdb);
						map.put("6", linedb);
						map.put("rL", routeLinesdb);
                        routeRows.add(map);
                    }
                    c5.close();
                }
				map = new HashMap<String, String>();
				map.put("1", "");
				map.put("2", String.format(myContext.getResources().getString(R.string.sRChanges), changesdbint));
				map.put("3", String.format(myContext.getResources().getString(R.string.sRStops), stopsdbint));
				map.put("4", "");
				map.put("5", "");
				map.put("6", "");
				map.put("rL", routeLinesdb);
				routeRows.add(map);

				map = new HashMap<String, String>();
				map.put("1", "");
				map.put("2", "");
				map.put("3", "");
				map.put("4", "");
				map.put("5", "");
				map.put("6", "");
				map.put("rL",routeLinesdb);
				routeRows.add(map);
            }
            c4.close();
        }
        if (Global.log == 1) {
            Log.i(this.getClass().getSimpleName(), "End of reading Routes from Temp table");
        }
        // Number of routes shown, which is at most Global.limit.
        Global.counter = Integer.toString(counter);

        return routeRows;
    }
	
	/**
	 * Stores the one-change routes from fline to tline through a direct connection, then, when
	 * allowed, the two-change routes through one middle line. If either end lies on certain branch
	 * lines, the search is first moved to that branch's interchange station on a main line, adding
	 * one change and the branch stops. Every swapped value is restored at the end.
	 */
	private void indirectRoute() {
		if (Global.log == 1) {
			Log.i(this.getClass().getSimpleName(), "Start Indirect Route class");
		}
        int fchange = 0;  //Is there an extra change from the source station's line to fline
        int tchange = 0;  //Is there an extra change from tline to the destination station's line
        String snamenot = ""; //Name of original source station
		String sstnrnot = ""; //Index of the interchange station on the original source line
        String linnotf = "";  //Original source line
        String dnamenot = "";
		String dstnrnot = "1";
        String linnott = "";   //Original destination line
		int sstndif = 0; //Extra stops from the original source station to the interchange station
		int tstndif = 0; //Extra stops from the interchange station to the original destination station

        //Station numbers of the circle variants of source and destination
		int sstn = Integer.parseInt(Global.sstn);
        // Global.sstn and Global.dstn must hold numbers, otherwise parseInt throws
        // NumberFormatException. An empty value, as left when spinnerStationSelect finds no row,
        // does so.
        int dstn = Integer.parseInt(Global.dstn);

		sstn = sstn + 1000;
		// Each station also has a second entry numbered 1000 higher, so interchanges are compared
		// against both numbers. For example, source 29 also excludes "1029".
		dstn = dstn + 1000;

		String sstn2 = Integer.toString(sstn);
		String dstn2 = Integer.toString(dstn);

		//Keep the original source values so they can be restored at the end
		String snameOrig = Global.sname;
		String sstnOrig = Global.sstn;
		String flineOrig = fline;

        //If fline is a branch line that does not reach tline, the route first goes to the
        //interchange station of the branch and continues from there on the main line.
        //This adds one change and the stops along the branch.
        String branchLinnamf;  //Label of the extra first leg
        String branchSname;  //Name of the interchange station
        branchLinnamf = "";
        branchSname = "";

		String cur_sstn = "";

		// cur_sstn is the source's position on the original fline. It is the start of the branch
		// leg and the base of sstndif.
		Cursor c6 = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.sstn + "'", null);
		//For original sstn
		if (c6 != null) {
			if (c6.moveToFirst()) {
				cur_sstn = c6.getString(c6.getColumnIndex(fline));
				//From EWB
				if (fline.equals("ewb") && !tline.equals("ewa")) {
					fchange = 1;
					snamenot = Global.sname;
					linnotf = fline;
					// Position 1 on this branch is taken as the interchange, so a source at
					// position 4 adds |4 - 1| = 3 stops.
					sstndif = Math.abs(Integer.parseInt(cur_sstn)-Integer.parseInt("1")) ;
					branchLinnamf = "";
					branchSname = "";
					if (Global.language.equals("zh")) {
						branchLinnamf = "\u4e1c\u897f";  //Eastwest line
						branchSname = "\u4e39\u90a3\u7f8e\u62c9"; //sname for Tanah Merah Station
					}
					else {
						branchLinnamf = "East West";  //Eastwest line
						branchSname = "Tanah Merah"; //sname for Tanah Merah Station
					}
					if (Global.language.equals("ta")) {
						branchLinnamf = "\u0b95\u0bbf\u0bb4\u0b95\u0bcd\u0b95\u0bc1 \u0bae\u0bc7\u0bb1\u0bcd\u0b95\u0bc1";
						branchSname = "\u0ba4\u0bbe\u0ba9\u0bbe \u0bae\u0bc7\u0bb0\u0bbe";
					}
					Global.sname = branchSname; // Change current source station name to Tanah Merah station
					fline = "ewa";    // Change current fline to the East West line
					Global.sstn = "29"; // Change the source station nr to Tanah Merah
					sstnrnot = "1";
				}
				//From SEA
				if (fline.equals("sea") && !tline.equals("nea") && !tline.equals("seb")) {
					fchange = 1;
					snamenot = Global.sname;
					linnotf = fline;
					sstndif = Math.abs(Integer.parseInt(cur_sstn)-Integer.parseInt("1"))  ;
					branchLinnamf = "";
					branchSname = "";
					if (Global.language.equals("zh"))
						branchSname = "\u76db\u6e2f";
					else
						branchSname = "Sengkang";
					if (Global.language.equals("ta")) {
						branchLinnamf = "\u0b9a\u0bc6\u0b99\u0bcd\u0b95\u0bbe\u0b99\u0bcd";
						branchSname = "\u0b9a\u0bc6\u0b99\u0bcd\u0b95\u0bbe\u0b99\u0bcd";
					}
					else
						branchLinnamf = branchSname;

					Global.sname = branchSname;
					fline = "nea";
					Global.sstn = "66";
					sstnrnot = "1";
				}
				//From SEB
				if (fline.equals("seb") && !tline.equals("nea") && !tline.equals("sea")) {
					fchange = 1;
					snamenot = Global.sname;
					linnotf = fline;
					sstndif = Math.abs(Integer.parseInt(cur_sstn)-Integer.parseInt("1"))  ;
					branchLinnamf = "";
					branchSname = "";
					if (Global.language.equals("zh"))
						branchSname = "\u76db\u6e2f";
					else
						branchSname = "Sengkang";
					if (Global.language.equals("ta")) {
						branchLinnamf = "\u0b9a\u0bc6\u0b99\u0bcd\u0b95\u0bbe\u0b99\u0bcd";
						branchSname = "\u0b9a\u0bc6\u0b99\u0bcd\u0b95\u0bbe\u0b99\u0bcd";
					}
					else
						branchLinnamf = branchSname;
					Global.sname = branchSname;
					fline = "nea";
					Global.sstn = "66";
					sstnrnot = "1";
				}
				//From PE/PW
				if ((fline.equals("pea") || fline.equals("pwa")) && !tline.equals("nea")) {
					fchange = 1;
					snamenot = Global.sname;
					linnotf = fline;
					sstndif = Math.abs(Integer.parseInt(cur_sstn)-Integer.parseInt("1"))  ;
					branchLinnamf = "";
					branchSname = "";
					if (Global.language.equals("zh")) {
						branchLinnamf = "\u699c\u9e45";
						branchSname = "\u699c\u9e45";
					} else {
						branchLinnamf = "Punggol";
						branchSname = "Punggol";
					}
					if (Global.language.equals("ta")) {
						branchLinnamf = "\u0baa\u0bca\u0b99\u0bcd\u0b95\u0bcb\u0bb2\u0bcd";
						branchSname = "\u0baa\u0bca\u0b99\u0bcd\u0b95\u0bcb\u0bb2\u0bcd";
					}
					Global.sname = branchSname;
					fline = "nea";
					Global.sstn = "67";
					sstnrnot = "1";
				}
				//From Bukit Panjang to North South
				if (fline.equals("bpa") && !tline.equals("bpa") && !tline.equals("nsa") && !tline.equals("dta")) {
					fchange = 1;
					snamenot = Global.sname;
					linnotf = fline;
					// Here the interchange is position 13 on the branch, so a source at position
					// 10 adds |10 - 13| = 3 stops. The rule is not applied when tline is bpa, nsa
					// or dta.
					sstndif = Math.abs(Integer.parseInt(cur_sstn)-Integer.parseInt("13"))  ;
					branchLinnamf = "";
					branchSname = "";
					if (Global.language.equals("zh")) {
						branchLinnamf = "\u6b66\u5409\u73ed";
						branchSname = "\u8521\u539d\u6e2f";
					}
					else {
						branchLinnamf = "Bukit Panjang";
						branchSname = "Choa Chu Kang";
					}
					if (Global.language.equals("ta")) {
						branchLinnamf = "\u0baa\u0b95\u0bcd\u0b95\u0bbf\u0b9f\u0bcd \u0baa\u0b9e\u0bcd\u0b9a\u0bbe\u0b99\u0bcd";
						branchSname = "\u0b9a\u0bc1\u0bb5\u0bbe \u0b9a\u0bc2 \u0b95\u0bbe\u0b99\u0bcd";
					}
					Global.sname = branchSname;
					fline = "nsa";
					Global.sstn = "4";
					sstnrnot = "13";  // Index of Choa Chu Kang on the Bukit Panjang line
				}
			}
			c6.close();
		}

		//Add the connections of the new fline
		String query;
		String linesisql = Global.linesExcluded.toString();
		if (linesisql != null && !(linesisql.equals(""))) {
			linesisql = linesisql.replace("[", "('").replace("]", "')");
			linesisql = linesisql.replace(",", "','");
			linesisql = linesisql.replace(" ", "");
		} else
			linesisql = "(' ')";

		// linnotf is set only when a branch rule fired. The connections leaving the new main line
		// are then appended to fconnections so the two-change join can start from it. Rows that
		// repeat existing ones only produce routes that dupCheck rejects.
		if (!linnotf.equals("")) {
			query = "INSERT INTO fconnections SELECT * FROM connections WHERE fline = '"+ fline +"' AND fline NOT IN " + linesisql + " AND tline NOT IN " + linesisql ;

			DB.execSQL(query);
		}

		//Keep the original destination values so they can be restored at the end
		String dnameOrig = Global.dname;
		String dstnOrig = Global.dstn;
		String tlineOrig = tline;

        //Same for the destination: if tline is a branch line, the route ends with an extra leg
        //from the interchange station along the branch
        String branchLinnamt;  //Label of the extra last leg
        String branchDname;  //Name of the interchange station
        branchLinnamt = "";
        branchDname = "";
		String cur_dstn = "";

		c6 = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.dstn + "'", null);
        //For original dstn
        if (c6 != null) {
            if (c6.moveToFirst()) {
				cur_dstn = c6.getString(c6.getColumnIndex(tline));

				//To EWB
				if (tline.equals("ewb") && !fline.equals("ewa")) {
					tchange = 1;
					dnamenot = Global.dname;
					branchLinnamt = "";
					branchDname = "";
					linnott = tline;
					// The distance is measured from the branch interchange to the destination, so
					// a destination at position 5 on this branch adds |1 - 5| = 4 stops.
					tstndif = Math.abs(Integer.parseInt("1") - Integer.parseInt(cur_dstn)) ;
					if (Global.language.equals("zh")) {
						branchLinnamt = "\u4e1c\u897f";  //Eastwest line
						branchDname = "\u4e39\u90a3\u7f8e\u62c9"; //dname for Tanah Merah Station
					}
					else {
						branchLinnamt = "East West";  //Eastwest line
						branchDname = "Tanah Merah"; //dname for Tanah Merah Station
					}
					if (Global.language.equals("ta")) {
						branchLinnamt = "\u0b95\u0bbf\u0bb4\u0b95\u0bcd\u0b95\u0bc1 \u0bae\u0bc7\u0bb1\u0bcd\u0b95\u0bc1";
						branchDname = "\u0ba4\u0bbe\u0ba9\u0bbe \u0bae\u0bc7\u0bb0\u0bbe";
					}
					Global.dname = branchDname; // Change current destination station name to Tanah Merah station
					tline = "ewa";    // Change current tline to the East West line
					Global.dstn = "29"; // Change the destination station nr to Tanah Merah
					dstnrnot = "1";
				}
				//To SEA
				if (tline.equals("sea") && !fline.equals("nea") && !fline.equals("seb")) {
					tchange = 1;
					dnamenot = Global.dname;
					branchLinnamt = "";
					branchDname = "";
					linnott = tline;
					tstndif = Math.abs(Integer.parseInt("1") - Integer.parseInt(cur_dstn))  ;
					if (Global.language.equals("zh"))
						branchDname = "\u76db\u6e2f";
					else
						branchDname = "Sengkang";
					if (Global.language.equals("ta")) {
						branchLinnamt = "\u0b9a\u0bc6\u0b99\u0bcd\u0b95\u0bbe\u0b99\u0bcd";
						branchDname = "\u0b9a\u0bc6\u0b99\u0bcd\u0b95\u0bbe\u0b99\u0bcd";
					}
					else
						branchLinnamt = branchDname;
					Global.dname = branchDname;
					tline = "nea";
					Global.dstn = "66";
					dstnrnot = "1";
				}
				//To SEB
				if (tline.equals("seb") && !fline.equals("nea") && !fline.equals("sea")) {
					tchange = 1;
					dnamenot = Global.dname;
					branchLinnamt = "";
					branchDname = "";
					linnott = tline;
					tstndif = Math.abs(Integer.parseInt("1") - Integer.parseInt(cur_dstn))  ;
					if (Global.language.equals("zh"))
						branchDname = "\u76db\u6e2f";
					else
						branchDname = "Sengkang";
					if (Global.language.equals("ta")) {
						branchLinnamt = "\u0b9a\u0bc6\u0b99\u0bcd\u0b95\u0bbe\u0b99\u0bcd";
						branchDname = "\u0b9a\u0bc6\u0b99\u0bcd\u0b95\u0bbe\u0b99\u0bcd";
					}
					else
						branchLinnamt = branchDname;
					Global.dname = branchDname;
					tline = "nea";
					Global.dstn = "66";
					dstnrnot = "1";
				}
				//To PE/PW
				if ((tline.equals("pea") || tline.equals("pwa")) && !fline.equals("nea")) {
					tchange = 1;
					dnamenot = Global.dname;
					branchLinnamt = "";
					branchDname = "";
					linnott = tline;
					tstndif = Math.abs(Integer.parseInt("1") - Integer.parseInt(cur_dstn))  ;
					if (Global.language.equals("zh")) {
						branchLinnamt = "\u699c\u9e45";
						branchDname = "\u699c\u9e45";
					} else {
						branchLinnamt = "Punggol";
						branchDname = "Punggol";
					}
					if (Global.language.equals("ta")) {
						branchLinnamt = "\u0baa\u0bca\u0b99\u0bcd\u0b95\u0bcb\u0bb2\u0bcd";
						branchDname = "\u0baa\u0bca\u0b99\u0bcd\u0b95\u0bcb\u0bb2\u0bcd";
					}
					Global.dname = branchDname;
					tline = "nea";
					Global.dstn = "67";
					dstnrnot = "1";
				}
				//To Bukit Panjang
				if (tline.equals("bpa") && !fline.equals("nsa") && !fline.equals("dta")) {
					tchange = 1;
					dnamenot = Global.dname;
					branchLinnamt = "";
					branchDname = "";
					linnott = tline;
					tstndif = Math.abs(Integer.parseInt("13") - Integer.parseInt(cur_dstn))  ;
					if (Global.language.equals("zh")) {
						branchLinnamt = "\u6b66\u5409\u73ed";
						branchDname = "\u8521\u539d\u6e2f";
					}
					else {
						branchLinnamt = "Bukit Panjang";
						branchDname = "Choa Chu Kang";
					}
					if (Global.language.equals("ta")) {
						branchLinnamt = "\u0baa\u0b95\u0bcd\u0b95\u0bbf\u0b9f\u0bcd \u0baa\u0b9e\u0bcd\u0b9a\u0bbe\u0b99\u0bcd";
						branchDname = "\u0b9a\u0bc1\u0bb5\u0bbe \u0b9a\u0bc2 \u0b95\u0bbe\u0b99\u0bcd";
					}
					Global.dname = branchDname;
					tline = "nsa";
					Global.dstn = "4";
					dstnrnot = "13";  // Index of Choa Chu Kang on the Bukit Panjang line
				}
			}

			c6.close();
		}
		//Add the connections of the new tline
		if (!linnott.equals("")) {
			// Same as for fconnections: connections arriving on the new main line are added so the
			// join can end on it.
			query = "INSERT INTO tconnections SELECT * FROM connections WHERE tline = '"+ tline +"' AND fline NOT IN " + linesisql + " AND tline NOT IN " + linesisql ;

			DB.execSQL(query);
		}

		//Indexes of the source and destination stations on fline and tline
		String cintersect_k = ""; //Source station on fline
		String cintersect_l = ""; //Source station on tline
		String cintersect_m = ""; //Destination station on tline
		String cintersect_n = ""; //Destination station on fline
		// One query fetches both end stations. k and l come from the source row and m and n from
		// the destination row. Each holds a position on fline or tline, or an empty string when
		// the station is not on that line.
		Cursor c7 = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'", null);
		if (c7 != null) {
			while (c7.moveToNext()) {
				String scstn = c7.getString(c7.getColumnIndex("stn"));
				if (scstn.equals(Global.sstn)) {
					cintersect_k = c7.getString(c7.getColumnIndex(fline));
					cintersect_l = c7.getString(c7.getColumnIndex(tline));
				}
				if (scstn.equals(Global.dstn)) {
					cintersect_m = c7.getString(c7.getColumnIndex(tline));
					cintersect_n = c7.getString(c7.getColumnIndex(fline));
				}
			}
			c7.close();
		}

		//Names of fline and tline
		String linnamf = "";
		String linnamt = "";
		// Both line names are read in one query and localized with the same column choice used
		// throughout the class.
		Cursor c8 = DB.rawQuery("SELECT * FROM lines where line = '" + fline + "' or line = '" + tline + "'", null);
		if (c8 != null) {
			while (c8.moveToNext()) {
				String lincode = c8.getString(c8.getColumnIndex("line"));
				if (lincode.equals(fline)) {
					linnamf = c8.getString(c8.getColumnIndex("name"));
					if (Global.language.equals("zh"))
						linnamf = c8.getString(c8.getColumnIndex("namezh"));
					if (Global.language.equals("ta"))
						linnamf = c8.getString(c8.getColumnIndex("nameta"));
				}
				if (lincode.equals(tline)) {
					linnamt = c8.getString(c8.getColumnIndex("name"));
					if (Global.language.equals("zh"))
						linnamt = c8.getString(c8.getColumnIndex("namezh"));
					if (Global.language.equals("ta"))
						linnamt = c8.getString(c8.getColumnIndex("nameta"));
				}
			}
			c8.close();
		}

		//Check line connection for fline and tline
		Cursor cursor2;
		if (Global.log == 1) {
			Log.i(this.getClass().getSimpleName(), "Reading One Change Connection");
		}

		linesisql = Global.linesExcluded.toString();
		if (linesisql != null && !(linesisql.equals(""))) {
			linesisql = linesisql.replace("[", "('").replace("]", "')");
			linesisql = linesisql.replace(",", "','");
			linesisql = linesisql.replace(" ", "");
		} else
			linesisql = "(' ')";

		// Each row is a station where fline meets tline and gives one candidate one-change route.
		cursor2 = DB.rawQuery("SELECT * FROM connections where fline = '" + fline + "' AND tline ='" + tline + "' AND fline NOT IN " + linesisql + " AND tline NOT IN " + linesisql, null);
		if (cursor2 != null) {
			String constnfnr = ""; //Index of the interchange station on fline
			String constntnr = ""; //Index of the interchange station on tline
			String cur_constnname = "";
			while (cursor2.moveToNext()) {
				String constn2 = cursor2.getString(cursor2.getColumnIndex("constn"));
				// An interchange that is itself the source or destination, under either number,
				// would not be a change, so it is skipped.
				if (!constn2.equals(Global.sstn) && !constn2.equals(Global.dstn) && !constn2.equals(sstn2) && !constn2.equals(dstn2)) {
					Cursor c9 = DB.rawQuery("SELECT * FROM stations where stn = '" + constn2 + "'", null);
					if (c9 != null) {
						if (c9.moveToFirst()) {
							cur_constnname = c9.getString(c9.getColumnIndex("name"));
							if (Global.language.equals("zh"))
								cur_constnname = c9.getString(c9.getColumnIndex("namezh"));
							if (Global.language.equals("ta"))
								cur_constnname = c9.getString(c9.getColumnIndex("nameta"));
							constnfnr = c9.getString(c9.getColumnIndex(fline));
							constntnr = c9.getString(c9.getColumnIndex(tline));
						}
						c9.close();
					}
					//Skip if the destination lies on fline between source and interchange
					if (!cintersect_n.equals("")) {
						int sfnr = Integer.parseInt(cintersect_k);
						int dfnr = Integer.parseInt(cintersect_n);
						int cfnr = Integer.parseInt(constnfnr);
						if (dfnr > sfnr && dfnr < cfnr || dfnr > cfnr && dfnr < sfnr) {
							if (Global.log == 1) {
								Log.i(this.getClass().getSimpleName(), "Skip: " + fline + " - " + tline);
							}
							continue;
						}
					}
					//Skip if the source lies on tline between interchange and destination
					if (!cintersect_l.equals("")) {
						int stnr = Integer.parseInt(cintersect_l);
						int dtnr = Integer.parseInt(cintersect_m);
						int ctnr = Integer.parseInt(constntnr);
						if (stnr > ctnr && stnr < dtnr || stnr > dtnr && stnr < ctnr) {
							if (Global.log == 1) {
								Log.i(this.getClass().getSimpleName(), "Skip: " + fline + " - " + tline);
							}
							continue;
						}
					}
					// The key uses only two-letter prefixes, for example "ewns12" for ewa to nsa
					// through station 12. Another variant of either line through the same station
					// is then treated as a duplicate.
					if (dupCheck.contains(fline.substring(0, 2) + tline.substring(0, 2) + constn2)) {
						if (Global.log == 1) {
							Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + tline + constn2);
						}
					} else {
						dupCheck.add(fline.substring(0, 2) + tline.substring(0, 2) + constn2);
						// The new counter value keys this route. All its legs go in first, then
						// updateRouteListHeader stores the totals along with the collected
						// routeLines.
						counter = counter + 1;
						changes = 0;
						stops = 0;
						if (fchange == 1) {
							updateRouteListDet(Integer.toString(counter), branchLinnamf, snamenot, branchSname, cur_sstn, sstnrnot, linnotf);
						}
						updateRouteListDet(Integer.toString(counter), linnamf, Global.sname, cur_constnname, cintersect_k, constnfnr, fline);
						if (Global.log == 1)
							Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + linnamf + "', '" + Global.sname + "', '" + cur_constnname + "', '" + cintersect_k + "', '" + constnfnr + "', '" + fline);
						// One change at the interchange plus one per branch leg, so branch legs at
						// both ends give 3.
						changes = changes + 1 + fchange + tchange;
						updateRouteListDet(Integer.toString(counter), linnamt, cur_constnname, Global.dname, constntnr, cintersect_m, tline);
						if (Global.log == 1)
							Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + linnamt + "', '" + cur_constnname + "', '" + Global.dname + "', '" + constntnr + "', '" + cintersect_m + "', '" + tline);
						if (tchange == 1) {
							updateRouteListDet(Integer.toString(counter), branchLinnamt, branchDname, dnamenot, dstnrnot, cur_dstn, linnott);
						}

						// Ride length on each line plus the branch extras. For example, k=3,
						// constnfnr=8, constntnr=2, m=6, sstndif=0 and tstndif=2 give 5+4+0+2 =
						// 11.
						stops = Math.abs(Integer.parseInt(cintersect_k) - Integer.parseInt(constnfnr))
								+ Math.abs(Integer.parseInt(constntnr) - Integer.parseInt(cintersect_m))
								+ sstndif + tstndif;

						updateRouteListHeader(Integer.toString(counter), changes, stops);
					}
				} else if (Global.log == 1) {
					Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + tline + constn2);
				}
			}
			cursor2.close();
		}
		else {
            if (Global.log == 1) {
                Log.i(this.getClass().getSimpleName(), "No One Change Connection found");
            }
		}

        //TWO CHANGE CONNECTION
        if (Global.limit > 20 || counter < 20) {
            if (Global.log == 1) {
                Log.i(this.getClass().getSimpleName(), "Reading Two Change Connections");
            }
            // f leaves fline for the middle line at fconstn, and t leaves the middle line for
            // tline at tconstn. The join keeps pairs whose middle lines match. The WHERE clause
            // refers to the column aliases.
            cursor2 = DB.rawQuery("SELECT f.fline AS 'ffline', f.tline AS 'ftline', f.constn AS 'fconstn', t.fline AS 'tfline', t.tline AS 'ttline', t.constn AS 'tconstn' FROM fconnections AS f JOIN tconnections AS t ON f.tline = t.fline WHERE ffline = '" + fline + "' AND ttline = '" + tline + "'", null);
            if (cursor2 != null) {
                String constnf_f = "";  //Index of the first interchange on fline
                String constnt_t = "";  //Index of the second interchange on tline
                String constnfnam = "";
                String constnf_m = "";  //Index of the first interchange on the middle line
                String constnt_m = "";  //Index of the second interchange on the middle line
                String sstn_m = "";     //Index of the source station on the middle line
                String constntnam = "";
                String dstn_m = "";     //Index of the destination station on the middle line
                String linnammid = "";
                while (cursor2.moveToNext()) {
                    String constnf = cursor2.getString(cursor2.getColumnIndex("fconstn"));
                    String midline = cursor2.getString(cursor2.getColumnIndex("ftline"));
                    String constnt = cursor2.getString(cursor2.getColumnIndex("tconstn"));

					String query3 = "SELECT * FROM lines where line = '" + midline + "'";
					Cursor c10 = DB.rawQuery(query3, null);
					if (c10 != null) {
						if (c10.moveToFirst()) {
							linnammid = c10.getString(c10.getColumnIndex("name"));
							if (Global.language.equals("zh"))
								linnammid = c10.getString(c10.getColumnIndex("namezh"));
							if (Global.language.equals("ta"))
								linnammid = c10.getString(c10.getColumnIndex("nameta"));
						}
						c10.close();
					}

					//Circle variants of the interchange stations
					String constnf2 = Integer.toString(Integer.parseInt(constnf) + 1000);
					String constnt2 = Integer.toString(Integer.parseInt(constnt) + 1000);

					// Skips a route when either interchange is an end station or when both
					// interchanges are the same station under either number. That case would
					// really be a single change.
					if (!constnf.equals(Global.sstn) && !constnf.equals(Global.dstn) && !constnf.equals(sstn2)
							&& !constnf.equals(dstn2) && !constnt.equals(Global.sstn) && !constnt.equals(Global.dstn)
							&& !constnt.equals(sstn2) && !constnt.equals(dstn2) && !constnf.equals(constnt)
							&& !constnf.equals(constnt2) && !constnf2.equals(constnt) && !constnf2.equals(constnt2)) {
						// One query gives each interchange's positions on fline, the middle line
						// and tline, and each end station's position on the middle line.
						Cursor c11 = DB.rawQuery("SELECT * FROM stations where stn = '" + constnf + "' OR stn = '"
								+ constnt + "' OR stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'", null);
						if (c11 != null) {
							while (c11.moveToNext()) {
								String scstn = c11.getString(c11.getColumnIndex("stn"));
								if (scstn.equals(constnf)) {
									constnfnam = c11.getString(c11.getColumnIndex("name"));
									if (Global.language.equals("zh"))
										constnfnam = c11.getString(c11.getColumnIndex("namezh"));
									if (Global.language.equals("ta"))
										constnfnam = c11.getString(c11.getColumnIndex("nameta"));
									constnf_f = c11.getString(c11.getColumnIndex(fline));
									constnf_m = c11.getString(c11.getColumnIndex(midline));
								}
								if (scstn.equals(constnt)) {
									constntnam = c11.getString(c11.getColumnIndex("name"));
									if (Global.language.equals("zh"))
										constntnam = c11.getString(c11.getColumnIndex("namezh"));
									if (Global.language.equals("ta"))
										constntnam = c11.getString(c11.getColumnIndex("nameta"));
									constnt_m = c11.getString(c11.getColumnIndex(midline));
									constnt_t = c11.getString(c11.getColumnIndex(tline));
								}
								if (scstn.equals(Global.sstn)) {
									sstn_m = c11.getString(c11.getColumnIndex(midline));
								}
								if (scstn.equals(Global.dstn)) {
									dstn_m = c11.getString(c11.getColumnIndex(midline));
								}
							}
							c11.close();
						}
						//Skip if the destination lies on fline between source and first interchange
						if (!cintersect_n.equals("")) {
							int sfnr = Integer.parseInt(cintersect_k);
							int dfnr = Integer.parseInt(cintersect_n);
							int cfnr = Integer.parseInt(constnf_f);
							if (dfnr > sfnr && dfnr < cfnr || dfnr > cfnr && dfnr < sfnr) {
								if (Global.log == 1) {
									Log.i(this.getClass().getSimpleName(), "Skip: " + linnamf + Global.sname + constnfnam + cintersect_k + constnf_f + fline);
								}
								continue;
							}
						}
						//Skip if the source lies on tline between second interchange and destination
						if (!cintersect_l.equals("")) {
							int stnr = Integer.parseInt(cintersect_l);
							int dtnr = Integer.parseInt(cintersect_m);
							int ctnr = Integer.parseInt(constnt_t);
							if (stnr > ctnr && stnr < dtnr || stnr > dtnr && stnr < ctnr) {
								if (Global.log == 1) {
									Log.i(this.getClass().getSimpleName(), "Skip: " + linnamt + constntnam + Global.dname + constnt_t + cintersect_m + tline);
								}
								continue;
							}
						}
						//Skip if the source lies on the middle line between the two interchanges
						if (!sstn_m.equals("")) {
							int cfnr = Integer.parseInt(constnf_m);
							int snr = Integer.parseInt(sstn_m);
							int ctnr = Integer.parseInt(constnt_m);
							if (snr > cfnr && snr < ctnr || snr > ctnr && snr < cfnr) {
								if (Global.log == 1) {
									Log.i(this.getClass().getSimpleName(), "Skip: S " + linnammid + constnfnam + constntnam + constnf_m + constnt_m + midline);
								}
								continue;
							}
						}
						//Skip if the destination lies on the middle line between the two interchanges
						if (!dstn_m.equals("")) {
							int cfnr = Integer.parseInt(constnf_m);
							int dnr = Integer.parseInt(dstn_m);
							int ctnr = Integer.parseInt(constnt_m);
							if (dnr > cfnr && dnr < ctnr || dnr > ctnr && dnr < cfnr) {
								if (Global.log == 1) {
									Log.i(this.getClass().getSimpleName(), "Skip: D " + linnammid + constnfnam + constntnam + constnf_m + constnt_m + midline);
								}
								continue;
							}
						}

						// For example, ewa via 12 to cca via 40 to nsa gives the key "ew12cc40ns".
						if (dupCheck.contains(fline.substring(0, 2) + constnf + midline.substring(0, 2) + constnt + tline.substring(0, 2))) {
							if (Global.log == 1) {
								Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + constnf + midline + constnt + tline);
							}
						} else {
							dupCheck.add(fline.substring(0, 2) + constnf + midline.substring(0, 2) + constnt + tline.substring(0, 2));
							counter = counter + 1;
							changes = 0;
							stops = 0;
							if (fchange == 1) {
								updateRouteListDet(Integer.toString(counter), branchLinnamf, snamenot, branchSname, cur_sstn, sstnrnot, linnotf);
							}
							// Go from: source to constnf on fline
							updateRouteListDet(Integer.toString(counter), linnamf, Global.sname, constnfnam, cintersect_k, constnf_f, fline);
							if (Global.log == 1)
								Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + linnamf + "', '" + Global.sname + "', '" + constnfnam + "', '" + cintersect_k + "', '" + constnf_f + "', '" + fline);
							// One change at each of the two interchanges plus the branch legs, so
							// the total is 2 to 4.
							changes = changes + 1 + fchange + tchange;
							// Go from: constnf to constnt on the middle line
							updateRouteListDet(Integer.toString(counter), linnammid, constnfnam, constntnam, constnf_m, constnt_m, midline);
							if (Global.log == 1)
								Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + linnammid + "', '" + constnfnam + "', '" + constntnam + "', '" + constnf_m + "', '" + constnt_m + "', '" + midline);
							changes = changes + 1;
							// Go from: constnt to destination on tline
							updateRouteListDet(Integer.toString(counter), linnamt, constntnam, Global.dname, constnt_t, cintersect_m, tline);
							if (Global.log == 1)
								Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + linnamt + "', '" + constntnam + "', '" + Global.dname + "', '" + constnt_t + "', '" + cintersect_m + "', '" + tline);
							if (tchange == 1) {
								updateRouteListDet(Integer.toString(counter), branchLinnamt, branchDname, dnamenot, dstnrnot, cur_dstn, linnott);
							}
							// Sum of the three ride lengths plus the branch extras. For example,
							// |2-7| + |4-10| + |3-1| = 5+6+2 = 13.
							stops = Math.abs(Integer.parseInt(cintersect_k) - Integer.parseInt(constnf_f))
									+ Math.abs(Integer.parseInt(constnf_m) - Integer.parseInt(constnt_m))
									+ Math.abs(Integer.parseInt(constnt_t) - Integer.parseInt(cintersect_m))
									+ sstndif + tstndif;
							updateRouteListHeader(Integer.toString(counter), changes, stops);
						}
					} else if (Global.log == 1) {
						Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + "-" + constnf + "-" + midline + "-" + constnt + "-" + tline);
					}
                }
                cursor2.close();
            }
        }

		if (Global.log == 1) {
			Log.i(this.getClass().getSimpleName(), "End Indirect Route class");
		}

        //Revert to original sname, dname, fline, tline, sstn, dstn
        Global.sname = snameOrig;
        Global.sstn = sstnOrig;
        fline = flineOrig;
        Global.dname = dnameOrig;
        Global.dstn = dstnOrig;
        tline = tlineOrig;
    }
	 
    /**
     * Writes one leg under the given route key. The values go into the statement positionally, so
     * their order must match the routelistdet columns. The leg's line is also added to routeLines
     * and, once, to Global.routesLines.
     */
    private void updateRouteListDet(String counter, String dirlinnam,
			String fstn, String tstn, String sstnr, String dstnr, String line) {
		String query = "INSERT INTO routelistdet VALUES ('" + counter + "', '"+ dirlinnam + "', '"+ fstn + "', '"+ tstn + "', '"+ sstnr + "', '"+ dstnr + "', '"+ line + "' )";
		DB.execSQL(query);
		this.routeLines = line + "," + this.routeLines;
		if (!Global.routesLines.contains(line))
			Global.routesLines.add(line);
	}

	/**
	 * Must follow all legs of the same route. The numbers are quoted, so the untyped columns store
	 * them as text. routeLines is cleared so the next route starts empty.
	 */
	private void updateRouteListHeader(String counter, int changes, int stops) {

        String query = "INSERT INTO routelist VALUES ('" + counter + "', '"+ changes + "', '"+ stops + "', '" + this.routeLines +"' )";
        DB.execSQL(query);
        this.routeLines = "";

    }
	
	private void directRoute() {
		if (Global.log == 1) {
			Log.i(this.getClass().getSimpleName(), "Start Direct Route class");
		}
		String query;
		Cursor cursor;
		// Reads the source's and destination's positions on dirline from the column named by
		// dirline.
		cursor = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.sstn + "'", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				sstnr = cursor.getString(cursor.getColumnIndex(dirline));
			}
			cursor.close();
		}
		cursor = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.dstn + "'", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				dstnr = cursor.getString(cursor.getColumnIndex(dirline));
			}
			cursor.close();
		}
		// The duplicate test comes after the lookups but before the counter changes, so a rejected
		// route uses no number.
		if (dupCheck.contains(dirline.substring(0, 2))) {
			if (Global.log == 1) {
				Log.i(this.getClass().getSimpleName(), "Duplicate Direct Route: "+ dirline);
			}
			return;
		} else {
			dupCheck.add(dirline.substring(0, 2));
		}

		counter = counter + 1;
		query = "SELECT name, namezh, nameta FROM lines where line = '" + dirline + "'";
		cursor = DB.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				dirlinnam =  cursor.getString(cursor.getColumnIndex("name"));
				if (Global.language.equals("zh"))
					dirlinnam = cursor.getString(cursor.getColumnIndex("namezh"));
				if (Global.language.equals("ta"))
					dirlinnam = cursor.getString(cursor.getColumnIndex("nameta"));
			}

			cursor.close();
		}

		updateRouteListDet(Integer.toString(counter), dirlinnam, Global.sname, Global.dname, sstnr, dstnr, dirline);
		if (Global.log == 1) {
			Log.i(this.getClass().getSimpleName(), "Dir " + Integer.toString(counter) + "', '" + dirlinnam +"', '"+ Global.sname +"', '"+ Global.dname +"', '"+ sstnr +"', '"+ dstnr +"', '"+ dirline + "' )");
		}

		changes = 0;
		stops = 0;
		// A direct route has no changes, and its stops are the gap in positions: 4 and 11 give 7.
		stops = Math.abs(Integer.parseInt(sstnr) - Integer.parseInt(dstnr));
		updateRouteListHeader(Integer.toString(counter), changes, stops);
		if (Global.log == 1) {
			Log.i(this.getClass().getSimpleName(), "End Direct Route class");
		}
	}
	
	/**
	 * What gets listed depends on Global.lineDetailsCallingActivity. "Main" lists the stations of
	 * Global.line by position; "RouteList" lists the range from stnrf to stnrt in ascdesc order;
	 * "MainSpinnerTouch" or an empty value lists all live stations under 1000 by localized name
	 * and refills Global.stations; any other value lists the live stations. Rows are appended to
	 * Global.stnlineslist, followed by a blank end row.
	 */
	public void lineDetails() {
		Global.linemap =  new HashMap<String, String>();
		if (Global.lineDetailsCallingActivity.equals("Main") || Global.lineDetailsCallingActivity.equals("RouteList")) {
			// Both joins are inner joins, so a line whose end stations have no station row returns
			// nothing, and the three names stay empty.
			String query = "SELECT a.line AS 'line', a.name AS 'linename', a.namezh AS 'linenamezh', a.nameta AS 'linenameta', a.shortname AS 'lineshortname', a.branfrom AS 'branfrom', b.name AS 'branfromname', b.namezh AS 'branfromnamezh', b.nameta AS 'branfromnameta', a.branto AS 'branto', c.name AS 'brantoname', c.namezh AS 'brantonamezh', c.nameta AS 'brantonameta' FROM lines AS a INNER JOIN stations AS b ON b.stn = a.branfrom INNER JOIN stations AS c ON c.stn = a.branto WHERE a.line = '"+ Global.line + "'";
			Cursor myCursor = DB.rawQuery(query, null);
			String linenam = "";
			String branfromnam = "";
			String brantonam = "";
			if (myCursor != null) {
				if (myCursor.moveToFirst()) {
					linenam = myCursor.getString(myCursor.getColumnIndex("linename"));
					branfromnam = myCursor.getString(myCursor.getColumnIndex("branfromname"));
					brantonam = myCursor.getString(myCursor.getColumnIndex("brantoname"));
					if (Global.language.equals("zh")) {
						linenam = myCursor.getString(myCursor.getColumnIndex("linenamezh"));
						branfromnam = myCursor.getString(myCursor.getColumnIndex("branfromnamezh"));
						brantonam = myCursor.getString(myCursor.getColumnIndex("brantonamezh"));
					}
					if (Global.language.equals("ta")) {
						linenam = myCursor.getString(myCursor.getColumnIndex("linenameta"));
						branfromnam = myCursor.getString(myCursor.getColumnIndex("branfromnameta"));
						brantonam = myCursor.getString(myCursor.getColumnIndex("brantonameta"));
					}
				}
				myCursor.close();
			}
			String linenam2;
			// "ASC" or an empty value shows the ends as from -> to. Any other value reverses them
			// to match the reversed station order.
			if (Global.ascdesc.equals("ASC") || Global.ascdesc.equals(""))
				linenam2 = linenam +" "+ myContext.getResources().getString(R.string.sRline) +" ("+ branfromnam +" -> "+ brantonam +")";
			else
				linenam2 = linenam +" "+ myContext.getResources().getString(R.string.sRline) +" ("+ brantonam +" -> "+ branfromnam +")";
			Global.linenam = linenam;
			        				
			Global.linemap.put("name", linenam2);
			Global.linemap.put("lat", "");
			Global.linemap.put("lon", "");
			// stnlineslist is only appended to here, so any clearing must happen before the call.
			Global.stnlineslist.add(Global.linemap);
		}
		// The queries overwrite one another in turn, so the last matching condition wins: non-Main
		// values switch to live stations, then RouteList and the picker cases replace that.
		String query = "SELECT * FROM stations where "+ Global.line + " <> ''  ORDER BY CAST("+ Global.line + " AS INTEGER) ";
		if (!Global.lineDetailsCallingActivity.equals("Main")) {
			query = "SELECT * FROM stations where live = 'Y' ";
		}
		if (Global.lineDetailsCallingActivity.equals("RouteList"))
			query = "SELECT * FROM stations WHERE CAST("+ Global.line + " AS INTEGER) >= "+ Global.stnrf + " AND CAST("+ Global.line + " AS INTEGER) <= "+ Global.stnrt + " ORDER BY CAST("+ Global.line + " AS INTEGER) "+ Global.ascdesc;
		
		//Get all stations when spinner is touched in MainActivities
		if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("")) {
			query = "SELECT * FROM stations where CAST (stn AS INTEGER) < 1000" + " AND live = 'Y' order by name";
			if (Global.language.equals("zh"))
				query = "SELECT * FROM stations where CAST (stn AS INTEGER) < 1000" + " AND live = 'Y' order by namezh";
			if (Global.language.equals("ta"))
				query = "SELECT * FROM stations where CAST (stn AS INTEGER) < 1000" + " AND live = 'Y' order by nameta";			
			Global.stations.clear();
			Global.stations.add("select");
		}

		Cursor cursor =  DB.rawQuery(query, null);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Global.linemap = new HashMap<String, String>();
				String stnname = cursor.getString(cursor.getColumnIndex("name"));
				String stnno = cursor.getString(cursor.getColumnIndex("stn"));
				if (Global.language.equals("zh"))
					stnname = cursor.getString(cursor.getColumnIndex("namezh"));
				if (Global.language.equals("ta"))
					stnname = cursor.getString(cursor.getColumnIndex("nameta"));
				// Rows numbered above 1000 are kept only when Global.line is in lassoLoop. The
				// test is <= 1000, so 1000 itself is always kept.
				if (Global.lassoLoop.contains(Global.line) || Integer.parseInt(stnno) <= 1000) {
					Global.linemap.put("stn", stnno);
					Global.linemap.put("name", stnname);
					String selected_member = "";
					List<String> lines = new ArrayList<String>();
					// lines gets the two-letter prefix of every line the station is on.
					// selected_member becomes "Y" when at least one of those lines is not
					// excluded.
					for (int i = 0; i < Global.linesAll.size(); i++) {
						String line = Global.linesAll.get(i);
						if (!cursor.getString(cursor.getColumnIndex(line)).equals("")) {
							lines.add(line.substring(0,2));
							if (!Global.linesExcluded.contains(line))
								selected_member = "Y";
						}
					}
					// Each known prefix maps to its short name padded with spaces, or to "". The
					// short names come from fetchLineInclusion, which must run first; a missing
					// prefix would concatenate the text "null".
					if (lines.contains("ns"))
						Global.linemap.put("NS", " "+ Global.shortnameMap.get("ns") +" ");
					else
						Global.linemap.put("NS", "");							
					if (lines.contains("ew"))
						Global.linemap.put("EW", " "+ Global.shortnameMap.get("ew") +" ");
					else
						Global.linemap.put("EW", "");
					if (lines.contains("ne"))
						Global.linemap.put("NE", " "+ Global.shortnameMap.get("ne") +" ");
					else
						Global.linemap.put("NE", "");
					if (lines.contains("cc"))
						Global.linemap.put("CC", " "+ Global.shortnameMap.get("cc") +" ");
					else
						Global.linemap.put("CC", "");
					if (lines.contains("bp"))
						Global.linemap.put("BP", " "+ Global.shortnameMap.get("bp") +" ");
					else
						Global.linemap.put("BP", "");
					if (lines.contains("pe"))
						Global.linemap.put("PE", " "+ Global.shortnameMap.get("pe") +" ");
					else
						Global.linemap.put("PE", "");
					if (lines.contains("pw"))
						Global.linemap.put("PW", " "+ Global.shortnameMap.get("pw") +" ");
					else
						Global.linemap.put("PW", "");
					if (lines.contains("se"))
						Global.linemap.put("SE", " "+ Global.shortnameMap.get("se") +" ");
					else
						Global.linemap.put("SE", "");
					if (lines.contains("sw"))
						Global.linemap.put("SW", " "+ Global.shortnameMap.get("sw") +" ");
					else
						Global.linemap.put("SW", "");
					if (lines.contains("te"))
						Global.linemap.put("TE", " "+ Global.shortnameMap.get("te") +" ");
					else
						Global.linemap.put("TE", "");
					if (lines.contains("dt"))
						Global.linemap.put("DT", " "+ Global.shortnameMap.get("dt") +" ");
					else
						Global.linemap.put("DT", "");
					if (lines.contains("js"))
						Global.linemap.put("JS", " "+ Global.shortnameMap.get("js") +" ");
					else
						Global.linemap.put("JS", "");
					if (lines.contains("je"))
						Global.linemap.put("JE", " "+ Global.shortnameMap.get("je") +" ");
					else
						Global.linemap.put("JE", "");
					if (lines.contains("jw"))
						Global.linemap.put("JW", " "+ Global.shortnameMap.get("jw") +" ");
					else
						Global.linemap.put("JW", "");
					if (lines.contains("cr"))
						Global.linemap.put("CR", " "+ Global.shortnameMap.get("cr") +" ");
					else
						Global.linemap.put("CR", "");
					Global.linemap.put("lat", cursor.getString(cursor.getColumnIndex("latitude")));
					Global.linemap.put("lon", cursor.getString(cursor.getColumnIndex("longitude")));
					Global.linemap.put("xcoord", cursor.getString(cursor.getColumnIndex("x")));
					Global.linemap.put("ycoord", cursor.getString(cursor.getColumnIndex("y")));
					Global.linemap.put("live", cursor.getString(cursor.getColumnIndex("live")));

					// Main and RouteList add every kept row. The picker cases add only stations on
					// a non-excluded line, and also add their names to Global.stations.
					if (Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main"))
						Global.stnlineslist.add(Global.linemap);
					if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("")) {
						if (selected_member.equals("Y")) {
							Global.stnlineslist.add(Global.linemap);
							Global.stations.add(stnname);
						}
					}
				}
			}
			// Blank end row with empty name and coordinates, added after every list.
			Global.linemap = new HashMap<String, String>();
			Global.linemap.put("name", "");
			Global.linemap.put("lat", "");
			Global.linemap.put("lon", "");
			Global.stnlineslist.add(Global.linemap);
			cursor.close();
		}		
	}
	
	/**
	 * Creates a temporary table without IF NOT EXISTS, so it can run once per connection. It needs
	 * Global.stations filled and the last known position set. If nothing qualifies,
	 * Global.nearbystation keeps its old value.
	 */
	public void searchStationNearby() {
		String name;
		DB.execSQL("CREATE TEMPORARY TABLE nearstation (name,diffsum)");
		String query = "SELECT * FROM stations where CAST (stn AS INTEGER) < 1000" + " AND live = 'Y'";
		Cursor c = DB.rawQuery(query, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					name = c.getString(c.getColumnIndex("name"));
					if (Global.language.equals("zh"))
						name = c.getString(c.getColumnIndex("namezh"));
					if (Global.language.equals("ta"))
						name = c.getString(c.getColumnIndex("nameta"));
					if (Global.stations.contains(name)) {
						// The distance is the sum of the absolute latitude and longitude
						// differences in degrees, not a true distance. For example, 0.01 + 0.02
						// gives 0.03. Only names already in Global.stations are considered. It is
						// written as a fixed-width plain decimal, e.g. "000.000400", so that the text
						// sorts as the number does.
						query = "INSERT into nearstation(name,diffsum) VALUES('"+ name +"','"+ String.format(Locale.US, "%010.6f", Math.abs(c.getDouble(c.getColumnIndex("latitude"))-Global.lastKnownLat) + Math.abs(c.getDouble(c.getColumnIndex("longitude"))-Global.lastKnownLon))+ "')";
						DB.execSQL(query);
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		// diffsum was created without a type and holds the quoted distances as text of one width,
		// so the text sort is the numeric one. The first row is the nearest station.
		query = "SELECT * FROM nearstation ORDER by diffsum";
		c = DB.rawQuery(query, null);
		if (c != null) {
			if (c.moveToFirst()) {
				Global.nearbystation = c.getString(c.getColumnIndex("name"));
			}
			c.close();
		}
	}
	
	/**
	 * Untyped columns store the quoted values as text. The column order must match the positional
	 * inserts in updateRouteListDet and updateRouteListHeader. These temporary tables last only as
	 * long as the connection.
	 */
	public void createEmptyRoutetables() {
	    String query = "CREATE TEMPORARY TABLE routelist (counter, changes, stops, routeLines)";
	    DB.execSQL(query);
	    query = "CREATE TEMPORARY TABLE routelistdet (counter, linnam, sname, dname, sstnr, dstnr, line)";
	    DB.execSQL(query);	
	}	

	/**
	 * Each setting has a fixed id from 10 to 14. INSERT OR REPLACE on the primary key overwrites
	 * the earlier value, so each id holds at most one row.
	 */
	public void saveUserSettings() {
		DB.execSQL("CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)");
		DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (10,'"+ Global.toggleVibration +"')");
		DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (11,'"+ Global.toggleToast +"')");
		DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (12,'"+ Global.langset +"')");
		DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (13,'"+ Global.tooltip +"')");
		DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (14,'"+ Global.toggleEnhStationSearch +"')");

	}
	
	/**
	 * The table is created if missing, so a first run reads an empty table. Ids outside 10 to 14
	 * are ignored, and a missing id leaves the Global default in place.
	 */
	public void getUserSettings() {
		String query = "CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)";
		DB.execSQL(query);
		query = "SELECT * FROM userparams";
		Cursor myCursor = DB.rawQuery(query, null);
		if (myCursor != null) {
			if (myCursor.moveToFirst()) {
				do {
					if (myCursor.getInt(myCursor.getColumnIndex("_id")) == 10)
						Global.toggleVibration = myCursor.getString(myCursor.getColumnIndex("value"));
					if (myCursor.getInt(myCursor.getColumnIndex("_id")) == 11)
						Global.toggleToast = myCursor.getString(myCursor.getColumnIndex("value"));
					if (myCursor.getInt(myCursor.getColumnIndex("_id")) == 12)
						Global.langset = myCursor.getString(myCursor.getColumnIndex("value"));
					if (myCursor.getInt(myCursor.getColumnIndex("_id")) == 13) {
						String auxval = myCursor.getString(myCursor.getColumnIndex("value")); 
						// The tooltip was saved as text. An empty or null value leaves the current
						// Global.tooltip instead of being parsed.
						if (auxval != null && !auxval.equals(""))
							Global.tooltip = Integer.parseInt(auxval);
					}

					if (myCursor.getInt(myCursor.getColumnIndex("_id")) == 14)
						Global.toggleEnhStationSearch = myCursor.getString(myCursor.getColumnIndex("value"));

				} while (myCursor.moveToNext());
			}
			myCursor.close();
		}
	}
	
	/**
	 * Returns one entry per two-letter prefix, and the first row returned for a prefix wins. The
	 * code is upper-cased with the UK locale, so "ewa" becomes "EW". The local map shadows the
	 * field of the same name.
	 */
	public ArrayList<HashMap<String, String>> fetchLines() {
        ArrayList<HashMap<String, String>> lines = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = new HashMap<String, String>();
        List<String> linescode = new ArrayList<String>();
	    String query = "SELECT * from lines";
	    Cursor myCursor = DB.rawQuery(query, null);
	    if (myCursor != null) {    			    			
	    	while (myCursor.moveToNext()) {
	    		String linecode = myCursor.getString(myCursor.getColumnIndex("line"));
	    		String linename = myCursor.getString(myCursor.getColumnIndex("name"));
	    		if (Global.language.equals("zh"))
	    			linename = myCursor.getString(myCursor.getColumnIndex("namezh"));
	    		if (Global.language.equals("ta"))
	    			linename = myCursor.getString(myCursor.getColumnIndex("nameta"));
				String code2 = linecode.substring(0, 2);
	    		if (!linescode.contains(code2)) {
		    		map = new HashMap<String, String>();
		    		map.put("lincode", code2.toUpperCase(Locale.UK));
		    		map.put("name", linename);	
		    		lines.add(map);
					linescode.add(code2);
	    		}
	    	}
	    	myCursor.close();
	    }		    
	    return lines;
	}
	
	/**
	 * Every line whose end stations both exist yields a settings entry with an empty "changed"
	 * mark. Its code is appended to Global.linesAll with no contains check, so each call adds it
	 * again, and its short name is stored under its two-letter prefix.
	 */
	public void fetchLineInclusion() {
        ArrayList<HashMap<String, String>> lines = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = new HashMap<String, String>();
        
	    String query = "SELECT a.line AS 'line', a.name AS 'linename', a.namezh AS 'linenamezh', a.nameta AS 'linenameta', a.shortname AS 'lineshortname', a.branfrom AS 'branfrom', b.name AS 'branfromname', b.namezh AS 'branfromnamezh', b.nameta AS 'branfromnameta', a.branto AS 'branto', c.name AS 'brantoname', c.namezh AS 'brantonamezh', c.nameta AS 'brantonameta', a.include AS 'include' "
	    	+ "FROM lines AS a "
	    	+ "INNER JOIN stations AS b ON b.stn = a.branfrom "
	    	+ "INNER JOIN stations AS c ON c.stn = a.branto";
	     
	    Cursor myCursor = DB.rawQuery(query, null);
	    if (myCursor != null) {    			    			
	    	while (myCursor.moveToNext()) {
	    		String linecode = myCursor.getString(myCursor.getColumnIndex("line"));
	    		String linename = myCursor.getString(myCursor.getColumnIndex("linename"));
	    		String branfromname = myCursor.getString(myCursor.getColumnIndex("branfromname"));
	    		String branToName = myCursor.getString(myCursor.getColumnIndex("brantoname"));
	    		String include = myCursor.getString(myCursor.getColumnIndex("include"));
				String shortName = myCursor.getString(myCursor.getColumnIndex("lineshortname"));

	    		if (Global.language.equals("zh")) {
		    		linename = myCursor.getString(myCursor.getColumnIndex("linenamezh"));
		    		branfromname = myCursor.getString(myCursor.getColumnIndex("branfromnamezh"));
		    		branToName = myCursor.getString(myCursor.getColumnIndex("brantonamezh"));
		    	}
		    	if (Global.language.equals("ta")) {
		    		linename = myCursor.getString(myCursor.getColumnIndex("linenameta"));
		    		branfromname = myCursor.getString(myCursor.getColumnIndex("branfromnameta"));
		    		branToName = myCursor.getString(myCursor.getColumnIndex("brantonameta"));
		    	}
	    		map = new HashMap<String, String>();
	    		map.put("line", linecode);
	    		map.put("linename", linename);	
	    		map.put("branch", branfromname + " -> " + branToName);
	    		map.put("include", include);
	    		map.put("changed", "");
	    		lines.add(map);
				Global.linesAll.add(linecode);
				Global.shortnameMap.put(linecode.substring(0, 2), shortName);
				// The exclusion list follows the stored flag: "OFF" adds the code once and "ON"
				// removes it. Any other value leaves the list unchanged.
				if (include.equals("OFF") && !Global.linesExcluded.contains(linecode))
					Global.linesExcluded.add(linecode);
				if (include.equals("ON") && Global.linesExcluded.contains(linecode))
					Global.linesExcluded.remove(linecode);
	    	}
	    	myCursor.close();
	    }
	    Global.lineinclusion = lines;		
	}
	
	/**
	 * Writes back only the entries the settings screen marked "Y", then clears the mark so a
	 * repeated call writes nothing. Global.linesExcluded is not touched here; the next
	 * fetchLineInclusion brings it in line.
	 */
	public void updateLineInclusion() {
		String linecode;
		String include;
		if (Global.lineinclusion != null && Global.lineinclusion.size() > 0) {
		    int lenlin = Global.lineinclusion.size();	    
		    for (int i = 0; i < lenlin; i++) {
		    	HashMap<String, String> map = Global.lineinclusion.get(i);
				if (map.get("changed").equals("Y")) {
		    		linecode = map.get("line");
		    		include = map.get("include");
					String query = "UPDATE lines SET include = '"+ include +"' WHERE line = '"+ linecode + "'";
		    		DB.execSQL(query);					
		    		map.put("changed","");
				}
		    }
		} 		
	}
}

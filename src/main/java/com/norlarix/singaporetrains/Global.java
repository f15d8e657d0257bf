/*
 * Holds the app-wide mutable state as static fields that the screens read and write directly
 * instead of passing data between them. This state includes the chosen source and destination
 * stations, the cached station rows, the line filters and the user's toggles. Values live only as
 * long as the process.
 */
package com.norlarix.singaporetrains;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("CanBeFinal")
public class Global {
    static String sname = "";
    static String sstn = "";
    static List<String> sline = new ArrayList<>();
    static String slat = "";
    static String slon = "";
    static String szone = "";
    static String sx = "";
    static String sy = "";
    /**
     * Holds "S" or "D" to say whether the source or the destination station is being picked.
     */
    static String spinner = "";
    static String dname = "";
    static String dstn = "";
    /**
     * LineDetails scrolls its picker list to this spinner position minus one. Values of 0 and 1
     * leave the list at the top.
     */
    public static int sspinnerpos = 0;
    public static int dspinnerpos = 0;
    static List<String> dline = new ArrayList<>();
    static String dlat = "";
    static String dlon = "";
    static String dzone = "";
    static String dx = "";
    static String dy = "";

    static String line = "   ";  //default of 3 spaces so that substring calls work before a line is set

    static String linenam = "";
    /**
     * Selects the mode of LineDetails: "RouteList" or "Main" shows a coloured line view, and
     * "MainSpinnerTouch" shows a station picker.
     */
    static String lineDetailsCallingActivity = "";
    static String stnrf = ""; //stn route from
    static String stnrt = ""; //stn route to
    static String ascdesc = "";
    static String stnrfnam = "";
    static String stnrtnam = "";

    public static String nearbystation = "";
    public static String counter = "";
    public static String sortByStops = "N";
    public static String sortByChanges = "Y";
    public static ArrayList<String> stations = new ArrayList<>();
    /**
     * Station rows shown by LineDetails. FilterLines clears this list when the exclusions change,
     * so that it gets rebuilt.
     */
    public static ArrayList<HashMap<String, String>> stnlineslist = new ArrayList<>();
    public static int limit = 99;
    public static int log = 0;
    static String webservice = "";
    public static String toggleVibration = "OFF";
    public static String toggleToast = "ON";
    public static String toggleEnhStationSearch = "E";


    static List<String> lassoLoop = new ArrayList<>();

    public static HashMap<String, String> linemap;
    static HashMap<String, String> stationMap = new HashMap<>();
    static String station = "";

    static ArrayList<HashMap<String, String>> linenames = new ArrayList<>();
    /**
     * One map per line, with the keys "line", "linename", "branch", "include" ("ON"/"OFF") and
     * "changed" ("Y" after an edit).
     */
    static ArrayList<HashMap<String, String>> lineinclusion = new ArrayList<>();
    /**
     * Line codes switched off in FilterLines, with no duplicates.
     */
    static List<String> linesExcluded = new ArrayList<>();
    static List<String> linesAll = new ArrayList<>();
    static HashMap<String, String> shortnameMap = new HashMap<>();
    static String toastFilterOnce = "";
    static String SpAdapterCallingActivity = "";
    /**
     * When this holds "RouteList", FilterLines reopens RouteList after a change and then resets
     * this field to "".
     */
    static String FilterLineCallingActivity = "";

    /**
     * routesLines lists the line codes offered by InPlaceFilterLines. routesLinesExcl holds the
     * codes switched off there. linefiltration holds that screen's rows, copied from
     * lineinclusion.
     */
    static List<String> routesLines = new ArrayList<>();
    static List<String> routesLinesExcl = new ArrayList<>();
    static ArrayList<HashMap<String, String>> linefiltration = new ArrayList<>();

    static String tmpsx = "";
    static String tmpsy = "";
    static String tmpdx = "";
    static String tmpdy = "";

    static String language = "en";
    static String langset = "Default";
    static String ignoreSunset;

    public static double lastKnownLat;
    public static double lastKnownLon;

    public static int tooltip = 1;
    public static int maxtips = 15;
}

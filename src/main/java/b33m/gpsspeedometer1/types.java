/*
 * Holds the preferences file name and the keys MainActivity stores settings under; the trailing
 * comments give the type stored for each key.
 */
package b33m.gpsspeedometer1;

public class types {
    static final String SETTINGSNAME = "GpsSpeedSettings";
    static final String ODOVALUE = "VO";//Float
    static final String MAXSPEED = "MS";//Int
    static final String SPEEDUNIT = "SU";//Int
    static final String SMOOTHMOVE = "SM";//Bool
    static final String SHOWODO = "SO";//Bool
    static final String SHOWHLA = "SH";//Bool
    static final String FROMALUE = "FV";//Int
    static final String TOVALUE = "TV";//Int

}

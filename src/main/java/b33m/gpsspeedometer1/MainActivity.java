/*
 * Lets the user choose speed display settings and watches the state of the GPS receiver. onCreate
 * loads an ad, fills two spinners and restores every control from the preferences file named in
 * types. It then attaches listeners that write each change straight back with commit. checkGPS
 * runs last: it quits through a dialog when no GPS provider exists, otherwise it asks for
 * fine-location permission and calls startGPS once permission is granted, either at once or from
 * onRequestPermissionsResult. startGPS registers a listener whose callbacks report provider state
 * in TV10, and onDestroy unregisters it.
 */
package b33m.gpsspeedometer1;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;


public class MainActivity extends Activity {

    /**
     * Set in onCreate before checkGPS runs; checkGPS, startGPS and onDestroy all go through it.
     */
    private LocationManager lm;
    /**
     * Stays null until startGPS runs, which happens only when a GPS provider exists and permission
     * is granted; onDestroy relies on that null to skip unregistering.
     */
    private LocationListener locationListener;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to pick
     * out the answer to this request.
     */
    private final int GET_LOCATION_FINE_PERMISSION = 123;

    /**
     * Status line for GPS problems; it is emptied when the provider reports itself available.
     */
    private TextView TV10;

    private Spinner SP1;
    private Spinner SP2;
    private CheckBox CB1;
    private CheckBox CB2;
    private CheckBox CB3;
    private EditText ET1;
    private EditText ET2;
    private LinearLayout LL1;

    private SharedPreferences myPrefs;
    /**
     * One editor is reused for every setting, and each put is followed by commit, which writes to
     * storage synchronously.
     */
    private SharedPreferences.Editor myEditor;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        // Gets the ad view defined in the layout.
        AdView mAdView = this.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        //Preferences
        myPrefs = getSharedPreferences(types.SETTINGSNAME, MODE_PRIVATE);
        myEditor = myPrefs.edit();

        //Map shapes on view
        SP1 = findViewById(R.id.MA_SP1);
        SP2 = findViewById(R.id.MA_SP2);
        CB1 = findViewById(R.id.MA_CB1);
        CB2 = findViewById(R.id.MA_CB2);
        CB3 = findViewById(R.id.MA_CB3);
        TV10 = findViewById(R.id.MA_TV10);
        LL1 = findViewById(R.id.MA_LL1);
        ET1 = findViewById(R.id.MA_ET1);
        ET2 = findViewById(R.id.MA_ET2);

        //populate the speed units spinner
        List<String> spinnerArray1 = new ArrayList<>();
        // Loops over indices 0 through Cts.LASTUNIT inclusive, so a spinner position equals an
        // index into Cts.UNITNAME, and that position is what gets saved under SPEEDUNIT.
        for (int n = 0; n <= Cts.LASTUNIT; n++) {
            spinnerArray1.add(Cts.UNITNAME[n]);
        }
        ArrayAdapter<String> adapter1 =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                        spinnerArray1);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //populate the max speed spinner
        List<String> spinnerArray2 = new ArrayList<>();
        // Same scheme as above: positions in SP2 match indices into Cts.SPEEDNAME up to
        // Cts.LASTSPEEDSUSED.
        for (int n = 0; n <= Cts.LASTSPEEDSUSED; n++) {
            spinnerArray2.add(Cts.SPEEDNAME[n]);
        }
        ArrayAdapter<String> adapter2 =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                        spinnerArray2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SP1.setAdapter(adapter1);
        SP2.setAdapter(adapter2);

        // Saved choices are restored before setListeners attaches handlers; the given defaults
        // apply on first run, when no key exists yet.
        SP1.setSelection(myPrefs.getInt(types.SPEEDUNIT, Cts.UMETERSEC));
        SP2.setSelection(myPrefs.getInt(types.MAXSPEED, Cts.S40));
        CB1.setChecked(myPrefs.getBoolean(types.SMOOTHMOVE, true));
        CB2.setChecked(myPrefs.getBoolean(types.SHOWODO, false));
        CB3.setChecked(myPrefs.getBoolean(types.SHOWHLA, false));
        // Applies CB3's restored state to LL1 now, since otherwise the visibility changes only
        // when onShowHighA runs.
        updateHighLiteVisibility(CB3.isChecked());
        // The fields show the stored integers, or 0 when nothing has been saved yet.
        ET1.setText(String.valueOf(myPrefs.getInt(types.FROMALUE, 0)));
        ET2.setText(String.valueOf(myPrefs.getInt(types.TOVALUE, 0)));


        // Acquire a reference to the system Location Manager
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Listeners are attached after the controls are restored. checkGPS comes last because
        // startGPS writes to TV10 and needs lm, both of which are set above.
        setListeners();

        checkGPS();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // GPS runs only once startGPS has registered the listener.
        if (locationListener != null) lm.removeUpdates(locationListener);
    }



    /**
     * Checks the hardware, then the permission, and only then starts GPS. getAllProviders lists
     * providers whether or not they are enabled, so this only tests that a GPS provider exists; a
     * provider switched off in settings is reported later through onProviderDisabled.
     */
    private void checkGPS() {

        //Do we have GPS, if not, quit
        if (!lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            DisplayAndQuit("Could not locate a GPS receiver...",
                    "... and this app needs data from a GPS receiver.");
        } else {
            //We have gps, do we have permission
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                //request permission
                ActivityCompat.requestPermissions
                        (this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                GET_LOCATION_FINE_PERMISSION);
            }
            else {
                //Permission is already granted
                startGPS();
            }
        }
    }



    /**
     * Only the fine-location request code is handled, and any other code is ignored. Only
     * grantResults[0] is checked because exactly one permission was requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case GET_LOCATION_FINE_PERMISSION: {
                //If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //permission was granted
                    startGPS();
                } else { //permission denied
                    // On denial GPS is never started, so locationListener stays null.
                    TV10.setText("Could not receive data from the GPS receiver");
                }
            }
        }
    }



    /**
     * Builds and registers the listener. Its callbacks set TV10 from the provider's state: cleared
     * when it is available, a searching message when it is enabled or not available, and a
     * disabled message when it is switched off.
     */
    public void startGPS() {

        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Called when a new location is found by the GPS provider.
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.i("SPEEDO", "locatin listeneres changed");
                //this is deprecated
                if (status == LocationProvider.AVAILABLE) {
                    TV10.setText("");
                } else {
                    TV10.setText("Searching for GPS data");
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.i("SPEEDO", "locatin listeneres enabled");
                TV10.setText("Searching for GPS data");
            }

            @Override
            public void onProviderDisabled(String provider) {
                TV10.setText("GPS receiver is disabled");
            }
        };

        // Register the listener with the Location Manager to receive location updates
        try {
            // A minimum time of zero and a minimum distance of zero ask for updates as often as
            // the provider produces them. The call throws SecurityException when fine-location
            // permission is not held; that case is shown in TV10 instead.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } catch (SecurityException e) {
            TV10.setText("Could not receive data from the GPS receiver");
        }
    }


    private void setListeners() {
        SP1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The raw position is stored, so the saved value stays meaningful only while the
                // spinner lists its entries in the same order as Cts.UNITNAME.
                myEditor.putInt(types.SPEEDUNIT, position);
                myEditor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        SP2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                myEditor.putInt(types.MAXSPEED, position);
                myEditor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        CB1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CB1 and CB2 save on click rather than on change, so only user taps are stored;
                // the setChecked calls in onCreate write nothing.
                myEditor.putBoolean(types.SMOOTHMOVE, CB1.isChecked());
                myEditor.commit();
            }
        });

        CB2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myEditor.putBoolean(types.SHOWODO, CB2.isChecked());
                myEditor.commit();
            }
        });

        ET1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action saves. Other editor actions return false so that default
                // handling continues, and leaving the field without pressing Done saves nothing.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Both fields are saved together, so Done in either box also stores the other
                    // box's text.
                    writeToFromValue();
                    // Hiding the keyboard and dropping focus leave the field showing the value
                    // that writeToFromValue wrote back.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ET1.getWindowToken(), 0);
                    ET1.clearFocus();

                    handled = true;
                }
                return handled;
            }
        });

        ET2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    writeToFromValue();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ET2.getWindowToken(), 0);
                    ET2.clearFocus();

                    handled = true;
                }
                return handled;
            }
        });
    }



    /**
     * Opens GaugeActivity with no extras; the settings are already committed, because each control
     * saves as it changes.
     */
    public void OnShowGauge(View view) {
        Intent intent = new Intent(this, GaugeActivity.class);
        startActivity(intent);
    }



    /**
     * Zeroes the stored odometer value with putFloat, which matches the Float type noted for
     * ODOVALUE.
     */
    public void OnResetOdo(View view) {
        myEditor.putFloat(types.ODOVALUE, 0);
        myEditor.commit();
        Toast.makeText(this, "Odometer reset", Toast.LENGTH_SHORT).show();
    }



    /**
     * Shows or hides LL1 from CB3's current state and saves that state, so the screen matches what
     * onCreate will restore.
     */
    public void onShowHighA(View view) {
        updateHighLiteVisibility(CB3.isChecked());
        myEditor.putBoolean(types.SHOWHLA, CB3.isChecked());
        myEditor.commit();
    }



    /**
     * Each box is parsed on its own. A parse failure, such as empty text, non-digits or a number
     * beyond int range, is logged and leaves that preference unchanged.
     */
    private void writeToFromValue() {
        //Get value of from value text box
        //Validate texbox contents, and write to prefs
        try {
            int n = Integer.parseInt(ET1.getText().toString());
            myEditor.putInt(types.FROMALUE, n);
            myEditor.commit();
        } catch (NumberFormatException ne) {
            Log.i("SPEEDO", "NumberFormatException ET1 " + ne);
        }
        //Get value of to value text box
        //Validate texbox contents, and write to prefs
        try {
            int n = Integer.parseInt(ET2.getText().toString());
            myEditor.putInt(types.TOVALUE, n);
            myEditor.commit();
        } catch (NumberFormatException ne) {
            Log.i("SPEEDO", "NumberFormatException ET2 " + ne);
        }

        // Reloads both boxes from prefs so that rejected input reverts. For example, with 50
        // stored and "abc" typed into ET1, nothing is written and ET1 shows 50 again, while a
        // valid "007" is shown back as "7".
        ET1.setText(String.valueOf(myPrefs.getInt(types.FROMALUE, 0)));
        ET2.setText(String.valueOf(myPrefs.getInt(types.TOVALUE, 0)));
    }



    /**
     * INVISIBLE rather than GONE keeps LL1's space in the layout, so the views around it do not
     * shift when CB3 toggles.
     */
    private void updateHighLiteVisibility(boolean vis) {
        if (vis) {
            LL1.setVisibility(View.VISIBLE);
        } else {
            LL1.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * Modal dialog whose only exit is Ok, which finishes the activity; setCancelable(false) stops
     * back presses from dismissing it without quitting.
     */
    private void DisplayAndQuit(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setCancelable(false);

        builder.show();
    }
}

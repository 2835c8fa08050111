/*
 * Shows the gauge full screen and feeds it from GPS. onCreate builds the Display, keeps the screen
 * on and registers a listener that updates the needle and odometer on each fix. onResume applies
 * the saved settings and onPause stores the raw odometer sum.
 */
package b33m.gpsspeedometer1;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

public class GaugeActivity extends Activity {

	private LocationManager lm;
	private LocationListener ll;
	private SharedPreferences myPrefs;
	private SharedPreferences.Editor myEditor;

	private boolean mSmoothMove;
	private double mOdoValue;
	private double mOdoValueScale;

	private Display mDisplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDisplay = new Display(this);
		setContentView(mDisplay);
		myPrefs = this.getSharedPreferences(types.SETTINGSNAME, MODE_PRIVATE);
		myEditor = myPrefs.edit();

		WindowManager.LayoutParams params = getWindow().getAttributes();

		params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setAttributes(params);
		// location dienst verlangen
		lm = (LocationManager) this.getSystemService(LOCATION_SERVICE);

		ll = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				mDisplay.setGpsAvailabe(true);

				float newSpeed = location.getSpeed();

				if (mSmoothMove)
					mDisplay.setNewSpeedSmooth(newSpeed);
				else
					mDisplay.setNewSpeed(newSpeed);
				// The odometer keeps a running sum of each fix's speed in m/s and scales it by the
				// unit's per-meter factor. Example in km: 1000 fixes at 10 m/s sum to 10000, shown
				// as 10.0. Past 1000000 display units, both values restart at zero.
				mOdoValue = mOdoValue + newSpeed;
				double newOdoValue = mOdoValue * mOdoValueScale;
				if (newOdoValue > 1000000) {
					mOdoValue = 0;
					newOdoValue = 0;
				}
				mDisplay.setOdometer(newOdoValue);
			}

			@Override
			public void onStatusChanged(String s, int i, Bundle b) {
				// Any status other than AVAILABLE greys the readout and drops the speed to zero.
				if (i == LocationProvider.AVAILABLE) {

					Log.i("BEEM", "locatin listeneres changed: AVAILABLE ");

				} else {
					mDisplay.setGpsAvailabe(false);
					Log.i("BEEM", "locatin listeneres changed: NOT AVAILABLE ");
				}
			}

			@Override
			public void onProviderEnabled(String s) {
				Log.i("BEEM", "locatin listeneres enabled");
			}

			@Override
			public void onProviderDisabled(String s) {
				Log.i("BEEM", "locatin disabled");
				mDisplay.setGpsAvailabe(false);
			}

		};
		try {
			// Zero minimum time and distance ask for every fix the provider delivers.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f,
					ll); // continuous update
		} catch (SecurityException e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		int speedUnit;
		speedUnit = myPrefs.getInt(types.SPEEDUNIT, Cts.UKMT); // initialing value from
													// preferences

		mDisplay.setMaxSpeed(myPrefs.getInt(types.MAXSPEED, Cts.SAUTO));
		mDisplay.setUnit(speedUnit);
		// The odometer factor follows the speed unit, so the same raw sum of 10000 shows as 10.0
		// km or about 6.2 miles.
		mOdoValueScale = Cts.UNITCONVERTIONODO[speedUnit];
		mSmoothMove = myPrefs.getBoolean(types.SMOOTHMOVE, true);
		mDisplay.setShowOdo(myPrefs.getBoolean(types.SHOWODO, false)); // initial not
																// shown
		mOdoValue = myPrefs.getFloat(types.ODOVALUE, 0.0f);
		mDisplay.setOdometer(mOdoValue * mOdoValueScale);
		if (myPrefs.getBoolean(types.SHOWHLA, false))
			mDisplay.setToFrom(myPrefs.getInt(types.FROMALUE, 0), myPrefs.getInt(types.TOVALUE, 0));
		else
			mDisplay.setToFrom(0, 0);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Saves the unscaled sum, so it stays valid if the unit changes before the next onResume.
		myEditor.putFloat(types.ODOVALUE, (float) mOdoValue);
		myEditor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the GPS updates, so a closed or rotated gauge no longer listens.
		lm.removeUpdates(ll);
	}
	


}

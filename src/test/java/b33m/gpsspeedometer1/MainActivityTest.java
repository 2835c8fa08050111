/*
 * Robolectric tests for MainActivity, the settings screen, which check it against the
 * SharedPreferences that RunApp.prefs() reads. Each test seeds the store or the location manager's
 * shadow first, builds the activity, then acts through its views, location listener callbacks or
 * permission results. It then reads back both the widgets and the stored values. The main looper
 * is idled after setup and after provider changes so that posted work has run before anything is
 * asserted. The GPS listeners kept by the LocationManager shadow show whether updates were
 * requested or removed.
 */
package b33m.gpsspeedometer1;

import static b33m.gpsspeedometer1.RunApp.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start and resume, and idling then runs anything the activity posted,
     * such as the dialog that noGpsReceiverQuits reads.
     */
    private static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * MA_TV10 is the status line; tests compare its text with exact messages, and an empty string
     * means no problem is shown.
     */
    private static String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.MA_TV10)).getText().toString();
    }

    /**
     * An empty list means no GPS updates are requested; one entry means GPS has started.
     */
    private static List<LocationListener> gpsListeners(MainActivity main) {
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        return shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER);
    }

    // The screen opens with its lists and every stored setting restored.
    @Test
    public void opensWithStoredSettings() {
        // Seeds the store before the activity exists, because the restore is checked straight
        // after open. Unit 3 must select "knots", and scale 16 must select "1200", the last of the
        // 17 scale entries.
        prefs().edit().putInt(types.SPEEDUNIT, 3).putInt(types.MAXSPEED, 16)
                .putBoolean(types.SMOOTHMOVE, false).putBoolean(types.SHOWODO, true)
                .putBoolean(types.SHOWHLA, true).putInt(types.FROMALUE, 30).putInt(types.TOVALUE, 50)
                .commit();
        MainActivity main = open();
        Spinner units = main.findViewById(R.id.MA_SP1);
        Spinner scales = main.findViewById(R.id.MA_SP2);
        assertEquals(4, units.getCount());
        assertEquals(17, scales.getCount());
        assertEquals("knots", units.getSelectedItem());
        assertEquals("1200", scales.getSelectedItem());
        assertFalse(((CheckBox) main.findViewById(R.id.MA_CB1)).isChecked());
        assertTrue(((CheckBox) main.findViewById(R.id.MA_CB2)).isChecked());
        assertTrue(((CheckBox) main.findViewById(R.id.MA_CB3)).isChecked());
        // The highlight panel is visible only because SHOWHLA was stored true; highlightRange
        // shows it INVISIBLE when nothing is stored.
        assertEquals(View.VISIBLE, main.findViewById(R.id.MA_LL1).getVisibility());
        assertEquals("30", ((EditText) main.findViewById(R.id.MA_ET1)).getText().toString());
        assertEquals("50", ((EditText) main.findViewById(R.id.MA_ET2)).getText().toString());
    }

    // No GPS provider: a dialog that cannot be cancelled, whose Ok closes the screen.
    @Test
    public void noGpsReceiverQuits() {
        // Removing GPS from the application's location manager before the activity opens sends it
        // down the no-receiver path.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).removeProvider(LocationManager.GPS_PROVIDER);
        MainActivity main = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Could not locate a GPS receiver...", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        // The finish only shows after the click's work has run on the idled looper.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    // Without permission it is asked for; a grant starts GPS, a refusal says so.
    @Test
    public void asksForPermission() {
        // Robolectric grants no permissions by default, so opening asks for fine location and
        // registers no listener.
        MainActivity main = open();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(gpsListeners(main).isEmpty());
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Both results reuse the requested code; a denial only sets the status text, and the later
        // grant registers exactly one listener.
        main.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Could not receive data from the GPS receiver", status(main));
        main.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, gpsListeners(main).size());
    }

    // With permission GPS starts at once, nothing is asked, and stops when the screen
    // closes. The status line follows the provider and its status.
    @Test
    public void statusLineWhenAllowed() {
        // Granting before the build means nothing is requested and GPS starts during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        assertNull(shadowOf(main).getLastRequestedPermission());
        LocationListener listener = gpsListeners(main).get(0);
        listener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null);
        assertEquals("", status(main));
        listener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
        assertEquals("Searching for GPS data", status(main));
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The provider change reaches the activity through the main looper, so each toggle is
        // followed by idle() before the status is read.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GPS receiver is disabled", status(main));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Searching for GPS data", status(main));
        // Destroying through the controller must remove the GPS listener.
        screen.destroy();
        assertTrue(gpsListeners(main).isEmpty());
    }

    // Unit, scale, smooth needle and odometer display are saved at once.
    @Test
    public void savesSettingsAtOnce() {
        MainActivity main = open();
        // The stored values equal the picked spinner positions: unit 2 stores 2, scale 0 stores 0.
        RunApp.pick(main, R.id.MA_SP1, 2);
        RunApp.pick(main, R.id.MA_SP2, 0);
        // In a fresh store the smooth box starts checked and the odometer box unchecked, so one
        // click each yields the stored false and true.
        main.findViewById(R.id.MA_CB1).performClick();
        main.findViewById(R.id.MA_CB2).performClick();
        assertEquals(2, prefs().getInt(types.SPEEDUNIT, -1));
        assertEquals(0, prefs().getInt(types.MAXSPEED, -1));
        assertFalse(prefs().getBoolean(types.SMOOTHMOVE, true));
        assertTrue(prefs().getBoolean(types.SHOWODO, false));
    }

    // The highlight box shows the panel and saves SH; Done saves both numbers, keeps the
    // stored value for text that is not a number and rewrites the boxes from what is stored.
    @Test
    public void highlightRange() {
        // Only the upper value is seeded, so when "fast" fails to parse, 90 is kept.
        prefs().edit().putInt(types.TOVALUE, 90).commit();
        MainActivity main = open();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.MA_LL1).getVisibility());
        main.findViewById(R.id.MA_CB3).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.MA_LL1).getVisibility());
        assertTrue(prefs().getBoolean(types.SHOWHLA, false));
        EditText from = main.findViewById(R.id.MA_ET1);
        EditText to = main.findViewById(R.id.MA_ET2);
        // "007" parses to 7. Done on the to box saves both boxes and rewrites them from the store,
        // giving "7" and "90".
        from.setText("007");
        to.setText("fast");
        to.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(7, prefs().getInt(types.FROMALUE, -1));
        assertEquals(90, prefs().getInt(types.TOVALUE, -1));
        assertEquals("7", from.getText().toString());
        assertEquals("90", to.getText().toString());
        // Empty text is not a number, so Done keeps the stored 7.
        from.setText("");
        from.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(7, prefs().getInt(types.FROMALUE, -1));
    }

    // Reset sets the stored distance to 0 and says so.
    @Test
    public void resetsOdometer() {
        // A nonzero distance, 1234, makes the reset to 0 observable.
        prefs().edit().putFloat(types.ODOVALUE, 1234f).commit();
        MainActivity main = open();
        // RunApp.tap finds the button by its text and clicks the first match.
        RunApp.tap(main, R.string.reset_odometer);
        assertEquals(0f, prefs().getFloat(types.ODOVALUE, -1), 0);
        assertEquals("Odometer reset", ShadowToast.getTextOfLatestToast());
    }

    // The show-gauge button opens the gauge.
    @Test
    public void showsGauge() {
        MainActivity main = open();
        RunApp.tap(main, R.string.show_gauge);
        // The next started activity's component must be GaugeActivity.
        assertEquals(GaugeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

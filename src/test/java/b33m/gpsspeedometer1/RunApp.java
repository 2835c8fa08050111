package b33m.gpsspeedometer1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app in Robolectric as a user would: settings screen, location allowed, unit and scale
 * picked, show gauge, then one GPS fix per -Dspeeds value (m/s). After each fix it prints what the
 * gauge drew. Not a test: started by the README's command, as -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    static final int WIDTH = 1080;
    static final int HEIGHT = 1920;

    @Test
    public void run() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        allowLocation(main);
        // Without -Dunit or -Dscale the spinner keeps what the settings screen holds.
        if (System.getProperty("unit") != null) pick(main, R.id.MA_SP1, Integer.getInteger("unit"));
        if (System.getProperty("scale") != null) pick(main, R.id.MA_SP2, Integer.getInteger("scale"));
        ActivityController<GaugeActivity> gauge = showGauge(main);
        Display display = surface(gauge.get());
        for (String speed : System.getProperty("speeds", "10,20").split(",")) {
            fix(gauge.get(), Float.parseFloat(speed));
            List<TextHistoryEvent> texts = frames(display, 45);
            System.out.println("sent " + speed + " m/s: gauge shows " + speedText(texts) + " "
                    + unitText(texts) + ", dial up to " + topLabel(texts));
        }
        end(display);
        gauge.pause();
        float odo = prefs().getFloat(types.ODOVALUE, -1);
        System.out.println("odometer stored: " + odo + " m");
    }

    /** The user allows the location permission that MainActivity asks for. */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(types.SETTINGSNAME, Context.MODE_PRIVATE);
    }

    static void allowLocation(MainActivity main) {
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(main.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Picks a position on one of MainActivity's spinners; its listener stores it. */
    static void pick(MainActivity main, int spinnerId, int position) {
        ((Spinner) main.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button that shows this text. */
    static void tap(MainActivity main, int textId) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, main.getString(textId),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Taps "show gauge" and starts the GaugeActivity of the intent that MainActivity sent. */
    static ActivityController<GaugeActivity> showGauge(MainActivity main) {
        tap(main, R.string.show_gauge);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GaugeActivity.class, intent).setup();
    }

    /** The window system's part: sizes the Display and creates its surface (DisplayThread runs). */
    static Display surface(GaugeActivity gauge) {
        Display display = (Display) ((ViewGroup) gauge.findViewById(android.R.id.content)).getChildAt(0);
        display.layout(0, 0, WIDTH, HEIGHT);
        SurfaceHolder holder = display.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(display).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, WIDTH, HEIGHT);
        }
        return display;
    }

    /** Destroys the surface, which stops the DisplayThread. */
    static void end(Display display) {
        for (SurfaceHolder.Callback callback : shadowOf(display).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(display.getHolder());
        }
    }

    /** The GPS receiver's part: one fix with this speed in m/s. */
    static void fix(Context context, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws n frames on a bitmap; the returned canvas holds what the last one drew. */
    static ShadowLegacyCanvas draw(Display display, int n) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
        for (int i = 0; i < n; i++) {
            shadow.resetCanvasHistory();
            display.mDraw(canvas);
        }
        return shadow;
    }

    /** Draws n frames and returns the texts of the last one. */
    static List<TextHistoryEvent> frames(Display display, int n) {
        ShadowLegacyCanvas shadow = draw(display, n);
        List<TextHistoryEvent> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i));
        }
        return texts;
    }

    /** The dial labels come first, in one paint; the speed digits follow in another. */
    static int firstDigit(List<TextHistoryEvent> texts) {
        int i = 0;
        while (texts.get(i).paint == texts.get(0).paint) i++;
        return i;
    }

    static String topLabel(List<TextHistoryEvent> texts) {
        return texts.get(firstDigit(texts) - 1).text;
    }

    /** The five speed digits; the point between the last two is drawn as a circle. */
    static String speedText(List<TextHistoryEvent> texts) {
        StringBuilder s = new StringBuilder();
        int first = firstDigit(texts);
        for (int i = first; i < first + 5; i++) s.append(texts.get(i).text);
        return s.insert(4, '.').toString().trim();
    }

    static String unitText(List<TextHistoryEvent> texts) {
        return texts.get(firstDigit(texts) + 5).text;
    }
}

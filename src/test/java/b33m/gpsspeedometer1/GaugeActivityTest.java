package b33m.gpsspeedometer1;

import static b33m.gpsspeedometer1.RunApp.prefs;
import static b33m.gpsspeedometer1.RunApp.fix;
import static b33m.gpsspeedometer1.RunApp.frames;
import static b33m.gpsspeedometer1.RunApp.speedText;
import static b33m.gpsspeedometer1.RunApp.topLabel;
import static b33m.gpsspeedometer1.RunApp.unitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas.ArcPaintHistoryEvent;
import org.robolectric.shadows.ShadowCanvas.LinePaintHistoryEvent;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GaugeActivityTest {

    private ActivityController<GaugeActivity> gauge;
    private Display display;

    /** Stores the settings as MainActivity does, then starts the gauge with its surface. */
    private void start(int unit, int scale, boolean smooth, boolean odo, boolean hla, int from, int to,
                       float odoMeters) {
        prefs().edit().putInt(types.SPEEDUNIT, unit).putInt(types.MAXSPEED, scale)
                .putBoolean(types.SMOOTHMOVE, smooth).putBoolean(types.SHOWODO, odo)
                .putBoolean(types.SHOWHLA, hla).putInt(types.FROMALUE, from).putInt(types.TOVALUE, to)
                .putFloat(types.ODOVALUE, odoMeters).commit();
        gauge = Robolectric.buildActivity(GaugeActivity.class).setup();
        display = RunApp.surface(gauge.get());
    }

    private void start(int unit, int scale, boolean smooth) {
        start(unit, scale, smooth, false, false, 0, 0, 0);
    }

    private LocationManager lm() {
        return (LocationManager) gauge.get().getSystemService(Context.LOCATION_SERVICE);
    }

    /** One frame, for the arcs and lines it holds. */
    private ShadowLegacyCanvas drawn() {
        return RunApp.draw(display, 1);
    }

    private static int speedColor(List<TextHistoryEvent> texts) {
        return texts.get(RunApp.firstDigit(texts)).paint.getColor();
    }

    @After
    public void endSurface() {
        if (display != null) RunApp.end(display);
    }

    // Settings applied on resume, screen kept on.
    @Test
    public void appliesStoredSettings() {
        start(Cts.UMPH, Cts.S100, false, true, true, 20, 40, 0);
        List<TextHistoryEvent> texts = frames(display, 1);
        assertEquals("mph", unitText(texts));
        assertEquals("miles", texts.get(RunApp.firstDigit(texts) + 6).text);
        assertEquals("100", topLabel(texts));
        assertEquals(2, drawn().getArcPaintHistoryCount());
        assertTrue((gauge.get().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    // A fix shows its speed in the unit, directly, and turns grey to orange; a closed gauge
    // no longer listens.
    @Test
    public void directFixShowsConvertedSpeed() {
        start(Cts.UKMT, Cts.S100, false);
        assertEquals(0xFF4B4B4B, speedColor(frames(display, 1)));
        fix(gauge.get(), 10);
        List<TextHistoryEvent> texts = frames(display, 1);
        assertEquals("36.0", speedText(texts));
        assertEquals(0xFFFF4B00, speedColor(texts));
        gauge.pause().stop().destroy();
        assertTrue(shadowOf(lm()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    // Smooth mode moves in steps and rests on the fix, not one step past it.
    @Test
    public void smoothMoveEndsOnTheFix() {
        start(Cts.UKMT, Cts.S100, true);
        fix(gauge.get(), 10);
        assertEquals("1.8", speedText(frames(display, 1)));
        assertEquals("36.0", speedText(frames(display, 45)));
    }

    // Auto range steps up to the first scale above the speed, never down, and a new
    // resume (setMaxSpeed(0)) starts it again at 40.
    @Test
    public void autoRangeStepsUpOnly() {
        start(Cts.UKMT, Cts.SAUTO, false);
        fix(gauge.get(), 40);
        assertEquals("160", topLabel(frames(display, 1)));
        fix(gauge.get(), 5);
        assertEquals("160", topLabel(frames(display, 1)));
        gauge.pause().resume();
        assertEquals("40", topLabel(frames(display, 1)));
    }

    // Ticks and labels follow the Cts tables; from index 11 a tick stands for 10 units.
    @Test
    public void ticksAndLabelsFollowTheScale() {
        start(Cts.UKMT, Cts.S300, false);
        List<TextHistoryEvent> texts = frames(display, 1);
        assertEquals(16, RunApp.firstDigit(texts));
        assertEquals("20", texts.get(1).text);
        assertEquals("300", topLabel(texts));
        // 31 ticks, then the 17 strokes of the needle.
        assertEquals(31 + 17, drawn().getLinePaintHistoryCount());
    }

    // Past the scale end the needle stops 5 degrees beyond the 405 end mark.
    @Test
    public void needleStopsPastDialEnd() {
        start(Cts.UKMT, Cts.S40, false);
        fix(gauge.get(), 100);
        ShadowLegacyCanvas canvas = drawn();
        LinePaintHistoryEvent tip = canvas.getDrawnLine(canvas.getLinePaintHistoryCount() - 1);
        double angle = Math.toDegrees(Math.atan2(tip.stopY - tip.startY, tip.stopX - tip.startX));
        assertEquals(410 - 360, angle, 0.01);
    }

    // Each fix adds its speed; shown in the unit's length, stored on pause.
    @Test
    public void odometerAddsFixesAndIsStored() {
        start(Cts.UKMT, Cts.S100, false, true, false, 0, 0, 1500);
        fix(gauge.get(), 500);
        List<TextHistoryEvent> texts = frames(display, 1);
        StringBuilder odo = new StringBuilder();
        for (int i = texts.size() - 7; i < texts.size(); i++) odo.append(texts.get(i).text);
        assertEquals("     20", odo.toString());
        gauge.pause();
        assertEquals(2000f, prefs().getFloat(types.ODOVALUE, -1), 0);
    }

    // Below 0.1 a digit stays before the point; past 1,000,000 the odometer wraps to 0.
    @Test
    public void odometerKeepsLeadingDigitAndWraps() {
        start(Cts.UKMT, Cts.S100, false, true, false, 0, 0, 999_999_000f);
        fix(gauge.get(), 2000);
        List<TextHistoryEvent> texts = frames(display, 1);
        assertEquals("0", texts.get(texts.size() - 2).text);
        assertEquals("0", texts.get(texts.size() - 1).text);
        gauge.pause();
        assertEquals(0f, prefs().getFloat(types.ODOVALUE, -1), 0);
    }

    // The arc spans from..to, clamped at the dial end; none for a range that does not ascend.
    @Test
    public void highlightArc() {
        start(Cts.UKMT, Cts.S40, false, false, true, 20, 100, 0);
        ArcPaintHistoryEvent arc = drawn().getDrawnArc(1);
        assertEquals(270f, arc.startAngle, 0.01);
        assertEquals(135f, arc.sweepAngle, 0.01);
        RunApp.end(display);
        start(Cts.UKMT, Cts.S40, false, false, true, 20, 20, 0);
        assertEquals(1, drawn().getArcPaintHistoryCount());
    }

    // Provider disabled greys the speed at 0, and it stays 0 in smooth mode.
    @Test
    public void gpsLostStaysAtZero() {
        start(Cts.UKMT, Cts.S100, true);
        fix(gauge.get(), 10);
        fix(gauge.get(), 20);
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        List<TextHistoryEvent> texts = frames(display, 5);
        assertEquals("0.0", speedText(texts));
        assertEquals(0xFF4B4B4B, speedColor(texts));
    }

    // A status other than available greys the speed at 0; available leaves it.
    @Test
    public void statusOtherThanAvailableLosesGps() {
        start(Cts.UKMT, Cts.S100, false);
        fix(gauge.get(), 10);
        LocationListener listener =
                shadowOf(lm()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).get(0);
        listener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null);
        assertEquals("36.0", speedText(frames(display, 1)));
        listener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
        assertEquals("0.0", speedText(frames(display, 1)));
    }

    /** A surface whose holder hands out a canvas, as a phone's does, and counts posted frames. */
    public static class DrawingHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        final Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        volatile int posted;

        @Override
        public Canvas lockCanvas() {
            return canvas;
        }

        @Override
        public void unlockCanvasAndPost(Canvas c) {
            posted++;
        }
    }

    @Implements(SurfaceView.class)
    public static class ShadowDrawingSurfaceView extends ShadowSurfaceView {
        final DrawingHolder holder = new DrawingHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    // While the surface exists a frame is drawn about every 25 ms; destroyed, it stops.
    @Test
    @Config(shadows = ShadowDrawingSurfaceView.class)
    public void threadDrawsUntilSurfaceDestroyed() throws InterruptedException {
        long began = System.currentTimeMillis();
        start(Cts.UKMT, Cts.S100, false);
        DrawingHolder holder = (DrawingHolder) display.getHolder();
        Thread.sleep(500);
        RunApp.end(display);
        long elapsed = System.currentTimeMillis() - began;
        int posted = holder.posted;
        display = null;
        assertTrue(posted + " frames in " + elapsed + " ms", posted >= 3 && posted <= elapsed / 25 + 2);
        Thread.sleep(100);
        assertEquals(posted, holder.posted);
    }
}

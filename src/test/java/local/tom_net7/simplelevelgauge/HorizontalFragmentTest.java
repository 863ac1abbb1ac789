/*
 * Runs MainActivity against a SensorFeed and reads the horizontal gauge through Screen: the tilt
 * texts, the arrow marks, the ball and compass matrices, the switch of gauge and the rotate
 * button. Each feed sends the same accelerometer and magnetic readings every 50 ms of looper time,
 * so after a few seconds the gauge shows settled values. Pitch and roll values in the comments are
 * hundredths of a degree, so 998 shows as "10.0".
 */
package local.tom_net7.simplelevelgauge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorizontalFragmentTest {
    private SensorFeed sensors;
    private MainActivity activity;

    @Before
    public void start() {
        // SensorFeed adds its sensors before setup() resumes the activity, so the activity's
        // listeners find both sensors.
        sensors = new SensorFeed();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showsBothTiltsMarksBallAndCompass() {
        sensors.feed(SensorFeed.FLAT, SensorFeed.NORTH, 2000);
        assertEquals("0.0", Screen.text(activity, R.id.txtXVal));
        assertEquals("0.0", Screen.text(activity, R.id.txtYVal));
        // Level on both axes, the marks show "◆" and all four are visible.
        assertEquals("◆", Screen.text(activity, R.id.txtYUMark));
        assertTrue(Screen.visible(activity, R.id.txtYUMark) && Screen.visible(activity, R.id.txtYDMark));
        assertTrue(Screen.visible(activity, R.id.txtXLMark) && Screen.visible(activity, R.id.txtXRMark));
        assertEquals("X", Screen.text(activity, R.id.txtX));
        // Flat, the ball has no shift and the compass is not turned while facing north.
        assertEquals(0f, Screen.matrix(activity, R.id.imgBall)[Matrix.MTRANS_Y], 0.5f);
        assertEquals(0f, Screen.angle(activity, R.id.imgCompass), 0.5f);

        // Top end raised by 10° (pitch -9.98°).
        sensors.feed(SensorFeed.pitched(9.98), SensorFeed.NORTH, 3000);
        assertEquals("10.0", Screen.text(activity, R.id.txtYVal));
        assertEquals("0.0", Screen.text(activity, R.id.txtXVal));
        assertEquals("▼", Screen.text(activity, R.id.txtYUMark));
        assertTrue(Screen.visible(activity, R.id.txtYUMark));
        assertFalse(Screen.visible(activity, R.id.txtYDMark));
        int half = Screen.view(activity, R.id.imgBall).getWidth() / 2;
        // The expected shift is a third of the ball view's half width, upward. For example, a 600
        // px wide view gives -100 * 300 / 300 = -100 px. Integer division rounds toward zero, and
        // 0.5 px is allowed.
        assertEquals(-100 * half / 300, Screen.matrix(activity, R.id.imgBall)[Matrix.MTRANS_Y], 0.5f);

        sensors.feed(SensorFeed.FLAT, new float[]{22f, 0f, -40f}, 3000);   // azimuth -90°
        // An azimuth of -90° turns the compass image by +90°.
        assertEquals(90f, Screen.angle(activity, R.id.imgCompass), 0.5f);
    }

    @Test
    public void roundsToTenthsAndFoldsTiltsPast135Degrees() {
        sensors.feed(SensorFeed.pitched(-9.98), SensorFeed.NORTH, 3000);   // pitch +998
        assertEquals("10.0", Screen.text(activity, R.id.txtYVal));
        assertEquals("▲", Screen.text(activity, R.id.txtYDMark));
        assertTrue(Screen.visible(activity, R.id.txtYDMark));
        assertFalse(Screen.visible(activity, R.id.txtYUMark));

        sensors.feed(SensorFeed.rolled(170), SensorFeed.NORTH, 3000);       // roll -16999: stays horizontal
        assertTrue(Screen.shown(activity) instanceof HorizontalFragment);
        // A roll of 170° is past 135°, so it shows as 180 - 170 = 10.0, and the horizontal gauge
        // stays even though the roll is far past 45°.
        assertEquals("10.0", Screen.text(activity, R.id.txtXVal));
        assertEquals("◀", Screen.text(activity, R.id.txtXLMark));
        assertTrue(Screen.visible(activity, R.id.txtXLMark));
        assertFalse(Screen.visible(activity, R.id.txtXRMark));
    }

    @Test
    public void keepsTheBallInsideTheCircle() {
        sensors.feed(SensorFeed.rolled(40), SensorFeed.NORTH, 3000);
        int half = Screen.view(activity, R.id.imgBall).getWidth() / 2;
        float[] ball = Screen.matrix(activity, R.id.imgBall);
        // The ball stops at 230/300 of the half width on the x axis for this 40° roll, with no y
        // shift.
        assertEquals(half * 230 / 300, ball[Matrix.MTRANS_X], 1f);
        assertEquals(0f, ball[Matrix.MTRANS_Y], 1f);
    }

    @Test
    public void switchesToTheVerticalGaugeOnlyPast45Degrees() {
        sensors.feed(SensorFeed.pitched(40), SensorFeed.NORTH, 3000);
        // At 40° the horizontal gauge stays; 60° is past the 45° switching point.
        assertTrue(Screen.shown(activity) instanceof HorizontalFragment);
        sensors.feed(SensorFeed.pitched(60), SensorFeed.NORTH, 3000);
        assertTrue(Screen.shown(activity) instanceof VerticalFragment);
    }

    @Test
    public void rotateButtonStepsTurnsSavesAndSwapsLabels() {
        sensors.feed(SensorFeed.FLAT, SensorFeed.NORTH, 1000);
        View rotate = Screen.view(activity, R.id.imgBtnRotate);
        float[] turns = {90f, 180f, -90f, 0f};
        for (int step = 1; step <= 4; step++) {
            rotate.performClick();
            // The 200 ms feed lets the screen update with the new setting before it is read.
            sensors.feed(SensorFeed.FLAT, SensorFeed.NORTH, 200);
            // Clicks step the setting to 1, 2, 3 and back to 0, each saved under
            // "horizontal_rotation". Step 3 turns the background by 270°, which Screen.angle
            // reports as -90. Odd steps swap the X and Y labels.
            assertEquals(step % 4, activity.miHRotate);
            assertEquals(step % 4, PreferenceManager.getDefaultSharedPreferences(activity)
                    .getInt("horizontal_rotation", -1));
            assertEquals(turns[step - 1], Screen.angle(activity, R.id.imgBg2), 0.5f);
            assertEquals(step % 2 == 1 ? "Y" : "X", Screen.text(activity, R.id.txtX));
            assertEquals(step % 2 == 1 ? "X" : "Y", Screen.text(activity, R.id.txtY));
        }
    }

    @Test
    public void longPressOnRotateDoesNothing() {
        sensors.feed(SensorFeed.FLAT, SensorFeed.NORTH, 1000);
        View rotate = Screen.view(activity, R.id.imgBtnRotate);
        // performLongClick returns true, so the long press is handled. A handled long press keeps
        // the following lift from counting as a click, so the setting stays 0.
        assertTrue(rotate.performLongClick());
        Screen.longPress(rotate);
        assertEquals(0, activity.miHRotate);
    }
}

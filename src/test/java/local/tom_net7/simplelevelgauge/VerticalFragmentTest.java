/*
 * Checks the vertical gauge after the activity is driven upright: the rotation text with its
 * arrows, the turned dials, the wrapping of the rotation setting, the switch back to the
 * horizontal gauge and the rotate button. One test sets miVRotate directly, and the gauge uses the
 * new value with the next readings.
 */
package local.tom_net7.simplelevelgauge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerticalFragmentTest {
    private static final float[] UPRIGHT = SensorFeed.turned(0);
    private SensorFeed sensors;
    private MainActivity activity;

    @Before
    public void startUpright() {
        // The sensors are added before setup() resumes the activity, and the 3 s upright feed then
        // brings up the vertical gauge.
        sensors = new SensorFeed();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        sensors.feed(UPRIGHT, SensorFeed.NORTH, 3000);
        assertTrue(Screen.shown(activity) instanceof VerticalFragment);
    }

    @Test
    public void showsTheUprightRollAndTurnsTheDials() {
        // At zero the number is framed by both arrows.
        assertEquals("▶0.0°◀", Screen.text(activity, R.id.textRotate));

        sensors.feed(new float[]{1.97f, 9.61f, 0.3f}, SensorFeed.NORTH, 3000);   // Z2 = -1158
        // A positive angle puts the arrow before the number, and 11.58 shows rounded to tenths.
        assertEquals("◀11.6°", Screen.text(activity, R.id.textRotate));
        assertEquals(11.58f, Screen.view(activity, R.id.textRotate).getRotation(), 0.05f);
        assertEquals(11.58f, Screen.angle(activity, R.id.imgBg), 0.05f);
        assertEquals(11.58f, Screen.angle(activity, R.id.imgGuideline), 0.05f);
        // The expected angle is 11.58 + 23.2 = 34.78°.
        assertEquals(11.58f + 58 * 0.4f, Screen.angle(activity, R.id.imgScale02), 0.05f);
    }

    @Test
    public void showsTheOtherTextForms() {
        sensors.feed(new float[]{-1.97f, 9.61f, 0.3f}, SensorFeed.NORTH, 3000);
        // The opposite turn is negative and puts the arrow after the number.
        assertEquals("11.6°▶", Screen.text(activity, R.id.textRotate));
        sensors.feed(SensorFeed.turned(0.03), SensorFeed.NORTH, 3000);      // shown as 0
        assertEquals("▶0.0°◀", Screen.text(activity, R.id.textRotate));
        sensors.feed(SensorFeed.turned(179.97), SensorFeed.NORTH, 3000);    // shown as 180
        assertEquals("▶180.0°◀", Screen.text(activity, R.id.textRotate));
    }

    @Test
    public void wrapsTheRotationOffsetIntoPlusMinus180() {
        activity.miVRotate = 2;
        sensors.feed(SensorFeed.turned(11.58), SensorFeed.NORTH, 3000);    // 11.58 + 180
        // 11.58 + 180 = 191.58 wraps to -168.42, which shows in the negative form with the arrow
        // after the number.
        assertEquals("168.4°▶", Screen.text(activity, R.id.textRotate));

        activity.miVRotate = 1;
        sensors.feed(SensorFeed.turned(-120), SensorFeed.NORTH, 3000);     // -120 - 90
        // -210 wraps to 150, which shows in the positive form with the arrow before the number.
        assertEquals("◀150.0°", Screen.text(activity, R.id.textRotate));
    }

    @Test
    public void returnsToTheHorizontalGaugeOnlyBelow35Degrees() {
        // pitched(40) does not bring back the horizontal gauge, while flat readings do.
        sensors.feed(SensorFeed.pitched(40), SensorFeed.NORTH, 3000);
        assertTrue(Screen.shown(activity) instanceof VerticalFragment);
        sensors.feed(SensorFeed.FLAT, SensorFeed.NORTH, 3000);
        assertTrue(Screen.shown(activity) instanceof HorizontalFragment);
    }

    @Test
    public void rotateButtonStepsTurnsTheOuterDialAndNumberAndSaves() {
        View rotate = Screen.view(activity, R.id.imgBtnRotate);
        float[] turns = {90f, 180f, -90f, 0f};
        String[] shown = {"90.0°▶", "▶180.0°◀", "◀90.0°", "▶0.0°◀"};
        for (int step = 1; step <= 4; step++) {
            rotate.performClick();
            sensors.feed(UPRIGHT, SensorFeed.NORTH, 100);
            // Each click takes another 90° off the shown angle. -90 reads "90.0°▶", -180 reads
            // with both arrows, and -270 wraps to 90 and reads "◀90.0°". Step 3 turns the outer
            // dial by 270°, which Screen.angle reports as -90.
            assertEquals(step % 4, activity.miVRotate);
            assertEquals(step % 4, PreferenceManager.getDefaultSharedPreferences(activity)
                    .getInt("vertical_rotation", -1));
            assertEquals(turns[step - 1], Screen.angle(activity, R.id.imgScale01), 0.5f);
            assertEquals(shown[step - 1], Screen.text(activity, R.id.textRotate));
        }
    }

    @Test
    public void longPressOnRotateDoesNothing() {
        View rotate = Screen.view(activity, R.id.imgBtnRotate);
        // As on the horizontal gauge, the handled long press keeps the lift from acting as a
        // click.
        assertTrue(rotate.performLongClick());
        Screen.longPress(rotate);
        assertEquals(0, activity.miVRotate);
    }
}

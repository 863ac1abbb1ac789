/*
 * Drives TOrientation through the activity's sensor listeners or by calling onSensorChanged
 * directly, and checks its two smoothing stages. The getters ending in 1 are read as the first
 * stage and those ending in 2 as the second. The first stage drops one smallest and one largest
 * sample and divides by 13. The second keeps averages at the ±180° seam and refills its history
 * after a jump. Angles are in hundredths of a degree.
 */
package local.tom_net7.simplelevelgauge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class TOrientationTest {
    /** One magnetic and one accelerometer event: two samples once both have arrived. */
    private static void send(TOrientation orientation, float[] accel) {
        orientation.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)).setValues(SensorFeed.NORTH).build());
        orientation.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(accel).build());
    }

    @Test
    public void listensBetweenResumeAndPauseAndGivesAllFourAngles() {
        SensorFeed sensors = new SensorFeed();
        // The activity built here owns the TOrientation instance, and setup() resumes it so both
        // listeners are registered.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TOrientation orientation = controller.get().myOrientation;
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager manager = shadowOf(sensorManager);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            assertTrue(manager.hasListener(orientation, sensorManager.getDefaultSensor(type)));
        }

        // Upright, turned 11.6° in the screen's plane.
        sensors.feed(new float[]{1.97f, 9.61f, 0.3f}, SensorFeed.NORTH, 3000);
        // After 3 s of one steady reading, the values are checked to within 2 hundredths, and the
        // two X getters agree. -1158 is the 11.58° turn in the screen's plane.
        assertEquals(-7828, orientation.getX2(), 2);
        assertEquals(-8134, orientation.getY2(), 2);
        assertEquals(-1158, orientation.getZ2(), 2);
        assertEquals(-7531, orientation.getW2(), 2);
        assertEquals(orientation.getX2(), orientation.getX1());

        controller.pause();
        // After pause the orientation no longer listens, so the flat readings fed next leave the
        // value unchanged.
        assertFalse(manager.hasListener(orientation));
        sensors.feed(SensorFeed.FLAT, SensorFeed.NORTH, 500);
        assertEquals(-7828, orientation.getX2(), 2);
    }

    @Test
    public void firstStageDropsOneMinimumAndOneMaximum() {
        // A bare TOrientation fed directly needs no activity or registered sensors.
        TOrientation orientation = new TOrientation();
        send(orientation, SensorFeed.rolled(10));   // one sample: it is both dropped and summed, so 0
        assertEquals(0, orientation.getY1());
        send(orientation, SensorFeed.rolled(10));   // three samples of -999 among zeros: two of them over 13
        assertEquals(-999 * 2 / 13, orientation.getY1(), 1);

        // Ten sends give nineteen samples, more than the 13 counted, so the window holds only -999
        // values.
        for (int i = 0; i < 8; i++) {
            send(orientation, SensorFeed.rolled(10));
        }
        assertEquals(-999, orientation.getY1(), 1);
        // Only an accelerometer event is sent, which adds a single sample.
        orientation.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(SensorFeed.rolled(60)).build());
        assertEquals(-999, orientation.getY1(), 1);   // the one spike is dropped
    }

    @Test
    public void averagesStayOnTheSeamAt180Degrees() {
        // 179 and -179 alternate, so a plain mean would be near 0. The checks require both stages
        // to stay within 1° of the seam and the second stage never to pass 180°.
        for (int first : new int[]{179, -179}) {   // the oldest sample on either side of the seam
            TOrientation orientation = new TOrientation();
            for (int i = 0; i < 20; i++) {
                send(orientation, SensorFeed.rolled(i % 2 == 0 ? first : -first));
            }
            assertTrue(Math.abs(orientation.getY1()) > 17900);
            assertTrue(Math.abs(orientation.getY2()) > 17900);
            assertTrue(Math.abs(orientation.getY2()) <= 18000);
        }
    }

    @Test
    public void secondStageRefillsItsHistoryAfterAJump() {
        TOrientation orientation = new TOrientation();
        // Thirty flat sends fill both stages with zeros before the jump.
        for (int i = 0; i < 30; i++) {
            send(orientation, SensorFeed.FLAT);
        }
        for (int i = 0; i < 8; i++) {
            send(orientation, SensorFeed.rolled(170));
        }
        // The first stage has already moved fully to the 170° roll.
        assertEquals(-16999, orientation.getY1(), 1);
        // The jump in the first stage's output refills older slots, so the average is this far
        // after eight readings.
        assertEquals(-6232, orientation.getY2(), 20);
    }
}

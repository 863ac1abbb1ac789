package local.tom_net7.simplelevelgauge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.TimeUnit;

/** Robolectric's sensor manager as the device's accelerometer and magnetic sensor. */
final class SensorFeed {
    static final float[] FLAT = {0f, 0f, 9.81f};
    static final float[] NORTH = {0f, 22f, -40f};
    private static final float G = 9.81f;

    /** Lying face up, rolled by the given degrees about the phone's long axis. */
    static float[] rolled(double degrees) {
        double r = Math.toRadians(degrees);
        return new float[]{(float) (G * Math.sin(r)), 0f, (float) (G * Math.cos(r))};
    }

    /** Lying face up, its top end raised by the given degrees. */
    static float[] pitched(double degrees) {
        double r = Math.toRadians(degrees);
        return new float[]{0f, (float) (G * Math.sin(r)), (float) (G * Math.cos(r))};
    }

    /** Standing upright, turned by the given degrees in the screen's plane. */
    static float[] turned(double degrees) {
        double r = Math.toRadians(degrees);
        return new float[]{(float) (G * Math.sin(r)), (float) (G * Math.cos(r)), 0f};
    }

    private final ShadowSensorManager manager;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    /** Adds both sensors; call it before the activity resumes. */
    SensorFeed() {
        manager = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        manager.addSensor(accelerometer);
        manager.addSensor(magnetic);
    }

    /** Sends both readings every 50 ms of the app's time, for ms milliseconds. */
    void feed(float[] accel, float[] mag, int ms) {
        for (int t = 0; t < ms; t += 50) {
            manager.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(accel).build());
            manager.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(mag).build());
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

}

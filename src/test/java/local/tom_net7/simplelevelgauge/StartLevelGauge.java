package local.tom_net7.simplelevelgauge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command, not a test: runs the app as the launcher starts it, with the readings given
 * as -Daccel=x,y,z (m/s²) and -Dmag=x,y,z (µT), flat facing north when left out, for three seconds
 * of the app's time. Prints the gauge that shows and its texts, and saves target/screen.png.
 * mvn -q test -Dtest=StartLevelGauge -Daccel=0,1.70,9.66 -Dmag=0,22,-40
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLevelGauge {

    @Test
    public void start() throws Exception {
        float[] accel = reading("accel", SensorFeed.FLAT);
        float[] mag = reading("mag", SensorFeed.NORTH);
        SensorFeed sensors = new SensorFeed();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        sensors.feed(accel, mag, 3000);

        if (Screen.shown(activity) instanceof HorizontalFragment) {
            System.out.println("Horizontal gauge");
            System.out.println("  " + text(activity, R.id.txtX) + ": " + text(activity, R.id.txtXVal)
                    + "  marks " + text(activity, R.id.txtXLMark) + " " + text(activity, R.id.txtXRMark));
            System.out.println("  " + text(activity, R.id.txtY) + ": " + text(activity, R.id.txtYVal)
                    + "  marks " + text(activity, R.id.txtYUMark) + " " + text(activity, R.id.txtYDMark));
        } else {
            System.out.println("Vertical gauge");
            System.out.println("  " + text(activity, R.id.textRotate));
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/screen.png");
    }

    /** The shown text, or nothing for a hidden mark. */
    private static String text(MainActivity activity, int id) {
        return Screen.visible(activity, id) ? Screen.text(activity, id) : " ";
    }

    private static float[] reading(String name, float[] flat) {
        String given = System.getProperty(name);
        if (given == null || given.isEmpty()) {
            return flat;
        }
        String[] parts = given.split(",");
        float[] values = new float[3];
        for (int i = 0; i < 3; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }
}

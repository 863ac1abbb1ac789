/*
 * Static helpers that find views in the fragment shown in R.id.LayoutMain, read their text,
 * visibility and image matrix, and send a long touch. Every lookup goes through shown(), so it
 * reads whichever gauge is shown at the time of the call, and it throws if no fragment or view is
 * there.
 */
package local.tom_net7.simplelevelgauge;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Reads and touches the app's screen as a person would. */
final class Screen {
    private Screen() {
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.LayoutMain);
    }

    static <T extends View> T view(MainActivity activity, int id) {
        return shown(activity).getView().findViewById(id);
    }

    static String text(MainActivity activity, int id) {
        return Screen.<TextView>view(activity, id).getText().toString();
    }

    static boolean visible(MainActivity activity, int id) {
        return view(activity, id).getVisibility() == View.VISIBLE;
    }

    /** The angle in degrees, above -179.5 and up to 180.5, by which the image's matrix turns it. */
    static float angle(MainActivity activity, int id) {
        float[] m = matrix(activity, id);
        // For a turned, evenly scaled matrix, MSKEW_Y holds the sine times the scale and MSCALE_X
        // the cosine times the scale, so atan2 gives the angle whatever the scale.
        float angle = (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
        // For example, -180 reads as 180 and -179.8 as 180.2, while -179.4 stays as it is.
        return angle <= -179.5f ? angle + 360f : angle;
    }

    static float[] matrix(MainActivity activity, int id) {
        float[] m = new float[9];
        Screen.<ImageView>view(activity, id).getImageMatrix().getValues(m);
        return m;
    }

    /** Holds a finger on the view past the long-press timeout, then lifts it. */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling the main looper past the long-press timeout runs the long-press check that the
        // down event posted.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs whatever the up event posted, such as a click.
        ShadowLooper.idleMainLooper();
    }
}

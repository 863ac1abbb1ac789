/*
 * Starts MainActivity under different stored settings and lifecycle steps. It checks the toolbar,
 * the first gauge, the banner and the two rotation settings "horizontal_rotation" and
 * "vertical_rotation". The activity reads these into miHRotate and miVRotate and writes them back
 * with WriteParam.
 */
package local.tom_net7.simplelevelgauge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These are the application's default preferences, which the activity reads. Tests write to
     * them before start() to set up a stored state.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstStartShowsToolbarHorizontalGaugeAndBannerAndWritesBothSettings() {
        MainActivity activity = start();

        assertNotNull(activity.getSupportActionBar());
        assertTrue(Screen.shown(activity) instanceof HorizontalFragment);
        // A last request on the banner shows that the activity asked for an ad during setup.
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).getLastRequest());
        assertEquals(0, prefs.getInt("horizontal_rotation", -1));
        assertEquals(0, prefs.getInt("vertical_rotation", -1));
    }

    @Test
    public void bannerPausesAndResumesWithTheScreenAndIsDestroyedWithIt() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        AdView banner = (AdView) screen.get().findViewById(R.id.adView);

        screen.pause();
        assertTrue(banner.isPaused());
        screen.resume();
        assertFalse(banner.isPaused());
        // After destroy, the banner holds no request.
        screen.pause().stop().destroy();
        assertNull(banner.getLastRequest());
    }

    @Test
    public void storedSettingsOutsideZeroToThreeOrUnreadableBecomeZero() {
        // 4 is outside 0 to 3 and the vertical value is stored as a string, so both come back as
        // 0.
        prefs.edit().putInt("horizontal_rotation", 4).putString("vertical_rotation", "2").commit();
        MainActivity activity = start();
        assertEquals(0, activity.miHRotate);
        assertEquals(0, activity.miVRotate);

        // -1 is out of range too, while 3, the largest accepted value, is kept.
        prefs.edit().putInt("horizontal_rotation", -1).putInt("vertical_rotation", 3).commit();
        activity = start();
        assertEquals(0, activity.miHRotate);
        assertEquals(3, activity.miVRotate);
    }

    @Test
    public void oneMissingSettingWritesBothAndKeepsTheOther() {
        // Only the vertical setting is stored. The missing horizontal one is written as 0 and the
        // stored 2 is kept.
        prefs.edit().putInt("vertical_rotation", 2).commit();
        MainActivity activity = start();

        assertEquals(2, activity.miVRotate);
        assertEquals(0, prefs.getInt("horizontal_rotation", -1));
        assertEquals(2, prefs.getInt("vertical_rotation", -1));
    }

    @Test
    public void bothSettingsSurviveARestart() {
        MainActivity activity = start();
        activity.miHRotate = 2;
        activity.miVRotate = 3;
        // WriteParam stores the fields as they are, and a new activity reads them back.
        activity.WriteParam();

        MainActivity restarted = start();
        assertEquals(2, restarted.miHRotate);
        assertEquals(3, restarted.miVRotate);
    }
}

/*
 * Hosts the gauge fragments and holds the state they share: the TOrientation instance they read
 * tilt from, and the horizontal and vertical rotation settings kept in the default
 * SharedPreferences. The orientation source and the ad view are resumed and paused along with the
 * activity. changeFragment swaps between the horizontal and vertical views in the main layout.
 */
package local.tom_net7.simplelevelgauge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity {
    private AdView mAdView;

    public final TOrientation myOrientation = new TOrientation();

    /**
     * Rotation settings kept in 0..3; the fragments read them and WriteParam saves them.
     */
    public int miHRotate, miVRotate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Settings are loaded before any fragment is added, so the first redraw sees them.
        ReadParam();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAdView = findViewById(R.id.adView);
        // On recreation the fragment manager restores the previous fragment, so a fragment is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            changeFragment(0); //最初はかならず水平計
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        myOrientation.resume(this);
        mAdView.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    @Override
    protected void onPause() {
        myOrientation.pause();
        mAdView.pause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public void changeFragment(int id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // 0 selects the horizontal gauge and any other id the vertical one; replace removes the
        // current fragment, which detaches it and stops its redraw loop.
        if (id == 0) {
            ft.replace(R.id.LayoutMain, new HorizontalFragment());
        } else {
            ft.replace(R.id.LayoutMain, new VerticalFragment());
        }
        ft.commit();
    }

    private void ReadParam() {
        int j;
        boolean newKey = false;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // A missing key gives 0 and marks the settings for rewriting; a stored value outside
            // 0..3, such as 5, also becomes 0, and a read error gives 0.
            if (!sharedPref.contains(getString(R.string.key_horizontal_rotation))) {
                newKey = true;
                miHRotate = 0;
            } else {
                j = sharedPref.getInt(getString(R.string.key_horizontal_rotation), 0);
                miHRotate = (j < 0 || j > 3) ? 0 : j;
            }
        } catch (Exception e) {
            miHRotate = 0;
        }

        try {
            if (!sharedPref.contains(getString(R.string.key_vertical_rotation))) {
                newKey = true;
                miVRotate = 0;
            } else {
                j = sharedPref.getInt(getString(R.string.key_vertical_rotation), 0);
                miVRotate = (j < 0 || j > 3) ? 0 : j;
            }
        } catch (Exception e) {
            miVRotate = 0;
        }
        // If either key was missing, both are written together, so the next start finds both.
        if (newKey) {
            WriteParam();
        }
    }

    public void WriteParam() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();

        try {
            editor.putInt(getString(R.string.key_horizontal_rotation), miHRotate);
            editor.putInt(getString(R.string.key_vertical_rotation), miVRotate);
            // commit writes synchronously; any failure is ignored and the settings in memory stay
            // as they are.
            editor.commit();
        } catch (Exception e) {
        }
    }


}

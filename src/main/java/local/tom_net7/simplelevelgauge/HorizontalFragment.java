/*
 * Drives a level-gauge screen that redraws every 100 ms from the orientation values held by the
 * hosting MainActivity. Attaching sets parent and starts a Handler loop. In that loop Timer1 reads
 * the tilt, folds it and rounds it to tenths, then updates the axis labels, direction marks and
 * numeric readouts, moves the ball image within a circle and turns the compass image. Detaching
 * stops the loop before clearing parent. When either raw tilt lies strictly between 45.0 and 135.0
 * in shown units, Timer1 asks the activity to swap in the other fragment instead of drawing. The
 * rotate button steps the shared miHRotate setting, turns the background to match and saves it.
 */
package local.tom_net7.simplelevelgauge;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import local.tom_net7.autoimageviewobj.AutoImageView;
import local.tom_net7.autoresizetextobj.AutoResizeTextView;

public class HorizontalFragment extends Fragment {

    private MainActivity parent;
    /**
     * Delay in milliseconds between redraws; Timer1 reposts itself with it at the end of each
     * pass.
     */
    private final static int TIME_REFRESH_CYCLE = 100;
    /**
     * Raw tilt bounds in hundredths of a shown unit, so 4500 and 13500 mean 45.0 and 135.0; a
     * value strictly between them on either axis hands over to fragment 1.
     */
    private final static int CHANGE_VIRT_ORIENT = 4500;
    private final static int CHANGE_VIRT_ORIENT2 = 13500;

    private Handler mHandler1 = new Handler();
    private AutoImageView mImageBg, mImageBg2, mImageBall, mImageCompass;
    private AutoResizeTextView mTextX, mTextY, mTextXL, mTextXR, mTextYD, mTextYU, mTextXVal, mTextYVal;
    private ImageButton mImgBtnRotate, mImgBtnSet0;


   /**
    * One redraw pass that reschedules itself; with a null parent it draws nothing but still
    * reposts.
    */
   private final Runnable Timer1 = new Runnable() {

        @Override
        public void run() {
            int y, w, x, ySign, xSign, p, q, k;
            double rad, len, lim;


            try {
                if (parent != null) {
                    x = parent.myOrientation.getX2();
                    y = parent.myOrientation.getY2();
                    // The compass angle is negated here and later divided by 100 before it reaches
                    // the compass image.
                    w = parent.myOrientation.getW2() * -1;

                    // Checked on the raw values, before rounding or folding; for example x = -6000
                    // has magnitude 6000, inside the range, so the vertical view takes over and
                    // nothing is drawn in this pass.
                    if ((Math.abs(x) > CHANGE_VIRT_ORIENT && Math.abs(x) < CHANGE_VIRT_ORIENT2) ||
                            ((Math.abs(y) > CHANGE_VIRT_ORIENT && Math.abs(y) < CHANGE_VIRT_ORIENT2))) {
                        parent.changeFragment(1);
                    } else {
                        // The signs are saved because the magnitudes below lose them; they choose
                        // which arrow mark shows and which way the ball moves.
                        if (x >= 0) {
                            xSign = 1;
                        } else {
                            xSign = -1;
                        }
                        if (y >= 0) {
                            ySign = 1;
                        } else {
                            ySign = -1;
                        }
                        // Adding 5 to the size before dividing by 10 rounds to the shown tenth. For
                        // example, 1234 or -1234 becomes 1239, then 123, shown as "12.3".
                        x = Math.abs(x) + 5;
                        y = Math.abs(y) + 5;

                        x /= 10;
                        y /= 10;
                        // Values above 45.0 are folded back as 180.0 minus the value, so 135.0 to
                        // 180.0 shows as 45.0 down to 0; for example raw 17000 becomes 1700 after
                        // rounding, then 100, shown as "10.0".
                        p = 1800 - x;
                        q = 1800 - y;
                        if (x > 450) x = p;
                        if (y > 450) y = q;

                        if (parent != null) {
                            // Settings 1 and 3 turn the background a quarter turn, so the X and Y
                            // labels are swapped to match; 0, 2 and any other value keep them.
                            switch (parent.miHRotate) {
                                case 1:
                                    mTextX.setFitText(getString(R.string.label_y));
                                    mTextY.setFitText(getString(R.string.label_x));
                                    break;
                                case 2:
                                    mTextX.setFitText(getString(R.string.label_x));
                                    mTextY.setFitText(getString(R.string.label_y));
                                    break;
                                case 3:
                                    mTextX.setFitText(getString(R.string.label_y));
                                    mTextY.setFitText(getString(R.string.label_x));
                                    break;
                                default:
                                    mTextX.setFitText(getString(R.string.label_x));
                                    mTextY.setFitText(getString(R.string.label_y));
                                    break;
                            }
                        }

                        // The X sensor tilt is shown on the vertical (up/down) marks
                        if (x == 0) {
                            mTextYU.setText("◆");
                            mTextYD.setText("◆");
                            mTextYU.setVisibility(View.VISIBLE);
                            mTextYD.setVisibility(View.VISIBLE);
                        } else {
                            mTextYU.setText("▼");
                            mTextYD.setText("▲");
                            if (xSign < 0) {
                                mTextYU.setVisibility(View.VISIBLE);
                                mTextYD.setVisibility(View.INVISIBLE);
                            } else {
                                mTextYU.setVisibility(View.INVISIBLE);
                                mTextYD.setVisibility(View.VISIBLE);
                            }
                        }

                        String s = "";
                        // Splits the tenths into whole and fractional digits, so 45 gives "4.5"
                        // and 7 gives "0.7".
                        k = x / 10;
                        s += String.valueOf(k)
                                + "." + String.valueOf(x % 10);
                        mTextYVal.setText(s);

                        // The Y sensor tilt is shown on the horizontal (left/right) marks
                        if (y == 0) {
                            mTextXL.setText("▶");
                            mTextXR.setText("◀");
                            mTextXL.setVisibility(View.VISIBLE);
                            mTextXR.setVisibility(View.VISIBLE);
                        } else {
                            mTextXL.setText("◀");
                            mTextXR.setText("▶");
                            if (ySign < 0) {
                                mTextXL.setVisibility(View.VISIBLE);
                                mTextXR.setVisibility(View.INVISIBLE);
                            } else {
                                mTextXL.setVisibility(View.INVISIBLE);
                                mTextXR.setVisibility(View.VISIBLE);
                            }
                        }

                        s = "";
                        k = y / 10;
                        s += String.valueOf(k)
                                + "." + String.valueOf(y % 10);
                        mTextXVal.setText(s);

                        // Scales tenths to pixels, with k set to half the ball view's width, so a
                        // tilt of 30.0 (300 tenths) moves the ball k pixels; with k = 300 a
                        // reading of 12.3 moves it 123 pixels.
                        k = mImageBall.getWidth() / 2;
                        x = x * k / 300;
                        y = y * k / 300;

                        // Both operands are non-negative, so rad lies in 0..π/2. x = 0 with y > 0
                        // gives atan(+∞) = π/2. If both are zero rad is NaN, but len is 0 then and
                        // the clamp is skipped.
                        rad = Math.atan((double) y / x);
                        len = Math.sqrt(y * y + x * x);
                        p = x * xSign;
                        q = y * ySign;
                        // Radius of the allowed circle, 230/300 of k using integer division; k =
                        // 300 gives lim = 230.
                        lim = k * 230 / 300;

                        // Keep the ball inside the gauge circle
                        if (lim < len) {
                            // Outside the circle the offset is pulled onto it at the same angle;
                            // for example x = 300, y = 400 and lim = 230 give 138 and 184 before
                            // the signs are put back.
                            p = xSign * (int) (Math.cos(rad) * lim);
                            q = ySign * (int) (Math.sin(rad) * lim);
                        }
                        // The axes are crossed here: the ball's first offset is the negated Y
                        // result and its second the X result.
                        mImageBall.ShowImage(
                                -q,
                                p,
                                0.0f);

                        mImageCompass.ShowImage(w / 100.0f);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                // Reposting after the pass finishes is what keeps the loop going;
                // StartCycleDraw(false) cancels the pending run.
                mHandler1.postDelayed(Timer1, TIME_REFRESH_CYCLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.fragment_horizontal, container, false);

        mImageBg = myView.findViewById(R.id.imgBg);
        mImageBg2 = myView.findViewById(R.id.imgBg2);
        mImageBall = myView.findViewById(R.id.imgBall);
        mImageCompass = myView.findViewById(R.id.imgCompass);

        mTextXL = myView.findViewById(R.id.txtXLMark);
        mTextXR = myView.findViewById(R.id.txtXRMark);
        mTextX = myView.findViewById(R.id.txtX);
        mTextXVal = myView.findViewById(R.id.txtXVal);
        mTextYU = myView.findViewById(R.id.txtYUMark);
        mTextYD = myView.findViewById(R.id.txtYDMark);
        mTextY = myView.findViewById(R.id.txtY);
        mTextYVal = myView.findViewById(R.id.txtYVal);

        mImgBtnRotate = myView.findViewById(R.id.imgBtnRotate);
        mImgBtnSet0 = myView.findViewById(R.id.imgBtnSet0);

        mImgBtnRotate.setOnClickListener(imgBtnRotateClick);
        mImgBtnRotate.setOnLongClickListener(imgBtnRotateLongClick);

        // After a 500 ms delay on a new Handler, the second background image is set and turned to
        // the saved rotation, and the ball and compass image states are set.
        new Handler().postDelayed(new Runnable(){
            public void run(){
                mImageBg2.setImageResource(R.drawable.img_back02);
                mImageBg2.SetImageState(1, 0.5f, 0.5f);
                ShowImageBg2();

                mImageBall.SetImageState(1, 0.5f, 0.5f);
                mImageCompass.SetImageState(1, 0.5f, 0.5f);
            }
        }, 500);

        return myView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // parent must be set before the loop starts, since Timer1 reads the orientation and
        // rotation through it; the cast fails for any host other than MainActivity.
        parent = (MainActivity) context;
        StartCycleDraw(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The loop is stopped before parent is cleared, so no pending pass runs against a detached
        // fragment.
        StartCycleDraw(false);
        parent = null;
    }

    /**
     * Turns the second background by the rotation setting: 1 gives 90, 2 gives 180, 3 gives -90,
     * and 0 or a null parent gives 0.
     */
    private void ShowImageBg2() {
        float fRotate=0;
        if (parent != null) {
            switch (parent.miHRotate) {
                case 1:
                    fRotate=90;
                    break;
                case 2:
                    fRotate=180;
                    break;
                case 3:
                    fRotate=-90;
                    break;
                default:
                    break;
            }
        }
        mImageBg2.ShowImage(fRotate);
    }

    private View.OnClickListener imgBtnRotateClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Steps the setting through 0, 1, 2, 3 and back to 0, then redraws the background and
            // saves both rotation settings.
            parent.miHRotate = (parent.miHRotate +1) % 4;
            ShowImageBg2();
            if (parent != null) {
                parent.WriteParam();
            }
        }
    };


    private View.OnLongClickListener imgBtnRotateLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so it triggers neither a rotation nor a
            // click.
            return true;
        }
    };

    /**
     * true queues the first Timer1 pass after 100 ms; false removes any pending pass.
     */
    private void StartCycleDraw(boolean onOff) {
        if (onOff) {
            mHandler1.postDelayed(Timer1, TIME_REFRESH_CYCLE);
        } else {
            mHandler1.removeCallbacks(Timer1);
        }
    }
}

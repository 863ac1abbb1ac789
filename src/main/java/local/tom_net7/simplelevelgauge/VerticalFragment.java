/*
 * Shows the gauge used while the device stands upright. A 50 ms Handler loop reads the smoothed
 * angles from the host MainActivity's TOrientation, rotates the background, guideline and inner
 * dial to the Z reading, and prints the angle as text. The loop runs from onAttach to onDetach and
 * hands over to fragment 0 when neither pitch nor roll is steep enough. A button steps the host's
 * miVRotate through four quarter-turn settings, which turn the outer dial and offset the printed
 * angle, and saves them through the host.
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

import java.util.Locale;

import local.tom_net7.autoimageviewobj.AutoImageView;
import local.tom_net7.autoresizetextobj.AutoResizeTextView;

// ○垂直Fragment
public class VerticalFragment extends Fragment {

    // 更新周期
    private static final int TIME_REFRESH_CYCLE = 50;

    // 画面の横向き Low 度
    private static final int CHANGE_HORZ_ORIENT = 3500;
    // 画面の横向き High 度
    private static final int CHANGE_HORZ_ORIENT2 = (18000-CHANGE_HORZ_ORIENT);

    /**
     * Non-null only between onAttach and onDetach. It supplies both the sensor readings and the
     * rotation setting.
     */
    private MainActivity parent;

    // 傾き
    private AutoResizeTextView txtRotate;

    // イメージ
    private AutoImageView mImageBg; // 背景
    private AutoImageView mImageScale01; // 目盛、外Gauge
    private AutoImageView mImageScale02; // 針 内Gauge
    private AutoImageView mImageGuideline; // 目線
    private ImageButton mImgBtnRotate;  // 回転
    private ImageButton mImgBtnSet0;    // 0set

    // ハンドル
    private Handler mHandler1 = new Handler();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Fragmentとして表示するレイアウトをXMLから生成する
        View view = inflater.inflate(R.layout.fragment_vertical, container, false);

        // image obj を 取得する
        mImageBg = view.findViewById(R.id.imgBg);
        mImageScale01 = view.findViewById(R.id.imgScale01);
        mImageScale02 = view.findViewById(R.id.imgScale02);
        mImageGuideline = view.findViewById(R.id.imgGuideline);
        // text obj を 取得する
        txtRotate = view.findViewById(R.id.textRotate);
        mImgBtnRotate = view.findViewById(R.id.imgBtnRotate);
        mImgBtnSet0 = view.findViewById(R.id.imgBtnSet0);

        txtRotate.setText("00.0°");

        mImgBtnRotate.setOnClickListener(ImgBtnRotateClick);
        mImgBtnRotate.setOnLongClickListener(imgBtnRotateLongClick);

        // image obj を セットする
        final int wTime = 500;
        // Images and their state are applied 500 ms after the view is built. The outer dial is
        // drawn for the saved setting once its state is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mImageBg.setImageResource(R.drawable.img_back03);
                mImageScale01.setImageResource(R.drawable.img_scale01);
                mImageScale02.setImageResource(R.drawable.img_scale02);

                // イメージの状態を設定
                mImageBg.SetImageState(1, 0.5f, 0.5f);
                mImageScale01.SetImageState(1, 0.5f, 0.5f);
                ShowImageScale01();
                mImageScale02.SetImageState(1, 0.5f, 0.5f);
                mImageGuideline.SetImageState(1, 0.5f, 0.5f);
            }
        }, wTime);

        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // contextでMainActivityのmyOrientationを使いたいので持っておく
        parent = (MainActivity) context;
        // Starts the loop as soon as the host is known; onDetach removes it before the host
        // reference is dropped.
        StartCycleDraw(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        StartCycleDraw(false);
        parent = null;
    }

    private final Runnable Timer1 = new Runnable() {
        @Override
        public void run() {
            // The repost sits inside the try, so an exception earlier in a run is printed and no
            // further refresh is scheduled.
            try {
            if (parent != null) {
                // 画面の横向きチェック
                int x = Math.abs(parent.myOrientation.getX2());
                int y = Math.abs(parent.myOrientation.getY2());
                if (((x >= CHANGE_HORZ_ORIENT && x <= CHANGE_HORZ_ORIENT2) == true) ||
                    ((y >= CHANGE_HORZ_ORIENT && y <= CHANGE_HORZ_ORIENT2) == true)) {
                    // 角度を取得
                    float rotate = parent.myOrientation.getZ2();

                    // rotate2 keeps the hundredths part of Z2, and rotate becomes negated degrees.
                    // For example, Z2 = 1234 gives rotate −12.34 and rotate2 34, so the inner dial
                    // turns to −12.34 − 13.6 = −25.94.
                    float rotate2 = rotate % 100;
                    rotate = -rotate / 100;

                    // 背景を合わせる
                    mImageBg.ShowImage(rotate);
                    mImageGuideline.ShowImage(rotate);

                    // 内ダイヤルを合わせる
                    mImageScale02.ShowImage(rotate - (rotate2*0.4f));

                    txtRotate.setRotation(rotate);
                    // Settings 1, 2 and 3 shift the reading by −90, +180 and +90, and the result
                    // is wrapped into −180..180. For example, −12.34 with setting 1 becomes
                    // −102.34.
                    switch (parent.miVRotate) {
                    case 1:
                        rotate -= 90;
                        break;
                    case 2:
                        rotate += 180;
                        break;
                    case 3:
                        rotate += 90;
                        break;
                    }

                    // 補正
                    if (rotate > 180) {
                        rotate -= 360;
                    }
                    else if (rotate < -180) {
                        rotate += 360;
                    }

                    // Snapping within ±0.05 to 0 and beyond ±179.95 to 180 lets the marked level
                    // texts appear whenever one decimal would show 0.0 or 180.0.
                    if (rotate < 0.05f && rotate > -0.05f) {
                        rotate = 0.0f;
                    }
                    else if (rotate < -179.95f || rotate > 179.95f) {
                        rotate = 180.0f;
                    }

                    // Negative angles print their magnitude followed by ▶, and positive ones are
                    // preceded by ◀. Locale.US keeps the decimal point a dot.
                    String s = "";
                    if (rotate == 0) {
                        s = "▶0.0°◀";
                    } else if (rotate == 180) {
                        s = "▶180.0°◀";
                    } else if (rotate < 0) {
                        s = String.format(Locale.US, "%.1f°▶", -rotate);
                    } else {
                        s = String.format(Locale.US, "◀%.1f°", rotate);
                    }
                    txtRotate.setText(s);
                }
                else {
                    parent.changeFragment(0);   // 表示1を表示
                }
            }
                // 再チャージ
                mHandler1.postDelayed(this, TIME_REFRESH_CYCLE);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener ImgBtnRotateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cycles 0 → 1 → 2 → 3 → 0, redraws the outer dial for the new value, then saves
            // through the host.
            int iCheck = parent.miVRotate;
            iCheck++;
            iCheck = iCheck % 4;           // 回転有り
            parent.miVRotate = iCheck;
            ShowImageScale01();

            // 設定を書き込み
            if (parent != null) {
                parent.WriteParam();
            }
        }
    };

    // 回転ボタンの長押し（処理なし）
    private View.OnLongClickListener imgBtnRotateLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return  true;
        }
    };

    // 外ダイヤルを正しい位置に合わせる
    private void ShowImageScale01() {
        // Outer dial angle per setting: 0 → 0, 1 → 90, 2 → 180, 3 → −90. Without a host it is
        // drawn at 0.
        float b = 0;
        if (parent != null) {
            switch (parent.miVRotate) {
                case 1:
                    b = 90;
                    break;
                case 2:
                    b = 180;
                    break;
                case 3:
                    b = -90;
                    break;
            }
        }
        mImageScale01.ShowImage(b);
    }

    // 更新タイマーイベントの 始動/停止
    private void StartCycleDraw(boolean iStart) {
        // Each start posts one more loop, so starts must stay paired with the removal in onDetach
        // to avoid running two loops at once.
        if (iStart == true) {
            mHandler1.postDelayed(Timer1, TIME_REFRESH_CYCLE);
        }
        else {
            mHandler1.removeCallbacks(Timer1);
        }
    }
}

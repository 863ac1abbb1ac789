/*
 * Turns accelerometer and magnetometer readings into device angles in hundredths of a degree and
 * smooths them in two stages. resume registers this listener for both sensors and pause
 * unregisters it. Each sensor event stores the latest vector, and once both vectors are known,
 * onSensorChanged derives raw pitch (X), roll (Y) and azimuth (W), plus a second roll (Z) taken
 * from a remapped matrix. The raw values pass through a 15-sample trimmed mean, whose results feed
 * a 30-sample mean that refills its history on large jumps. Every method is synchronized on the
 * instance, so a getter never runs while an event is updating the fields.
 */
package local.tom_net7.simplelevelgauge;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

// 方向の取得
public class TOrientation implements SensorEventListener {
    private static final String TAG = "OrientationListener";

    // 履歴
    private static final int TEMP_SIZE1 = 15;   // 15サンプリング
    /**
     * Ring lengths: the first stage keeps the last 15 raw samples per axis and the second keeps
     * the last 30 first-stage results. The first must exceed 2 because its lowest and highest
     * samples are dropped before dividing.
     */
    private static final int TEMP_SIZE2 = 30;   // 30サンプリング

    // 定数
    private static final int QUARTER_TURN = (180 * 100 / 2);
    /**
     * In hundredths of a degree: QUARTER_TURN = 9000 (90°), FULL_TURN = 36000 (360°), HALF_TURN =
     * 18000 (180°).
     */
    private static final int FULL_TURN = (360 * 100);
    private static final int HALF_TURN = (180 * 100);

    private static final int DIMENSION = 3; // 次元

    // センサーのマネージャー
    private SensorManager mManager;

    /**
     * Both stay null until the matching sensor reports once, and angles are only computed after
     * both are non-null. Each holds a clone of the event array, not the array itself.
     */
    private float[] mAccelerometerValues;   // 加速度センサーの取得
    private float[] mMagneticValues;    // 磁場センサーの取得

    // 傾き
    private int mX = 0;  // X軸の傾き
    /**
     * Suffix 1 marks the 15-sample trimmed-mean result and suffix 2 the 30-sample result. The
     * unsuffixed fields hold the latest unfiltered angle.
     */
    private int mX1 = 0;  // X軸の傾き
    private int mX2 = 0;  // X軸の傾き
    private int mY = 0;  // Y軸の傾き
    private int mY1 = 0;  // Y軸の傾き
    private int mY2 = 0;  // Y軸の傾き
    private int mZ = 0;  // Z軸の傾き
    private int mZ1 = 0;  // Z軸の傾き
    private int mZ2 = 0;  // Z軸の傾き
    private int mW = 0;  // 方角
    private int mW1 = 0;  // 方角
    private int mW2 = 0;  // 方角

    // 履歴
    private int mBeTemp2Pos = 0;
    /**
     * Write indices into the 15- and 30-entry rings. mBeTemp2Pos is the slot written by the
     * previous second-stage call and is used to measure how far the value jumped.
     */
    private int mNowTemp1Pos = 0;
    private int mNowTemp2Pos = 0;
    /**
     * Histories start as zeros and resume does not clear them, so early outputs are pulled toward
     * 0, or toward older readings after a pause, until the rings refill.
     */
    private int[] mX_Temp1 = new int[TEMP_SIZE1];
    private int[] mX_Temp2 = new int[TEMP_SIZE2];
    private int[] mY_Temp1 = new int[TEMP_SIZE1];
    private int[] mY_Temp2 = new int[TEMP_SIZE2];
    private int[] mZ_Temp1 = new int[TEMP_SIZE1];
    private int[] mZ_Temp2 = new int[TEMP_SIZE2];
    private int[] mW_Temp1 = new int[TEMP_SIZE1];
    private int[] mW_Temp2 = new int[TEMP_SIZE2];

    /**
     * Registers for magnetic-field and accelerometer events at UI rate. A null context leaves the
     * current registration as it is.
     */
    public synchronized void resume(final Context context) {
        // contextNULLなら何もしない
        if (context == null) {
            return;
        }
        // Unregistering first keeps repeated resume calls from stacking duplicate registrations of
        // this listener.
        pause();

        if (mManager == null) {
            mManager = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        }

        mManager.registerListener(this, mManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        mManager.registerListener(this, mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Does nothing before the first resume, since the manager is only obtained there. Stored
     * angles and histories are kept.
     */
    public synchronized void pause() {
        if (mManager != null) {
            mManager.unregisterListener(this);
        }
    }

    // 取得
    public synchronized int getX() {
        return mX;
    }
    public synchronized int getX1() {
        return mX1;
    }
    public synchronized int getX2() {
        return mX2;
    }
    public synchronized int getY() {
        return mY;
    }
    public synchronized int getY1() {
        return mY1;
    }
    public synchronized int getY2() {
        return mY2;
    }
    public synchronized int getZ() {
        return mZ;
    }
    public synchronized int getZ1() {
        return mZ1;
    }
    public synchronized int getZ2() {
        return mZ2;
    }
    public synchronized int getW() {
        return mW;
    }
    public synchronized int getW1() {
        return mW1;
    }
    public synchronized int getW2() {
        return mW2;
    }

    // ラジアンを度の100倍の整数に変換する
    private int radianToDegrees(final float rad) {
        // Truncates toward zero: 0.5 rad is 28.6479° and becomes 2864, and −π..π maps to about
        // −18000..18000.
        return (int) (100.0f * Math.toDegrees(rad));
    }

    @Override
    public synchronized void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        float[] inR = new float[16];
        float[] outR = new float[16];
        float[] I = new float[16];
        float[] orientation = new float[DIMENSION];

        // Slots 0..3 carry X, Y, Z, W in that order into both filter stages.
        int[] iAryEvent = new int[DIMENSION+1];

        switch (event.sensor.getType()) {
            // 磁場センサーの場合、
            case Sensor.TYPE_MAGNETIC_FIELD:
                mMagneticValues = event.values.clone();
                break;

            // 加速度センサーの場合、値の取得
            case Sensor.TYPE_ACCELEROMETER:
                mAccelerometerValues = event.values.clone();
                break;

            default:
                // Other sensor types return here, so the angles and histories are not advanced.
                return;
        }

        // 各センサの値が取れているかどうか
        if (mMagneticValues != null && mAccelerometerValues != null) {

            // 回転行列を取得
            SensorManager.getRotationMatrix(inR, I, mAccelerometerValues, mMagneticValues);

            // Remapping X to X and Y to Y keeps the device axes, so getOrientation gives azimuth,
            // pitch and roll, stored as W, X and Y.
            SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Y, outR);
            SensorManager.getOrientation(outR, orientation);
            mW = radianToDegrees(orientation[0]);
            iAryEvent[3] = radianToDegrees(orientation[0]);
            mX = radianToDegrees(orientation[1]);
            iAryEvent[0] = radianToDegrees(orientation[1]);
            mY = radianToDegrees(orientation[2]);
            iAryEvent[1] = radianToDegrees(orientation[2]);

            // The second remap puts the device's X and Z axes on the new frame's X and Y. Its roll
            // becomes Z, and outR can be reused because the first results are already stored.
            SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
            SensorManager.getOrientation(outR, orientation);
            mZ = radianToDegrees(orientation[2]);
            iAryEvent[2] = radianToDegrees(orientation[2]);

            LowPassFilter1(iAryEvent);
            // The second stage consumes mX1..mW1, so it must run after the first; iAryEvent is
            // reused to pass them.
            iAryEvent[0] = mX1;
            iAryEvent[1] = mY1;
            iAryEvent[2] = mZ1;
            iAryEvent[3] = mW1;
            LowPassFilter2(iAryEvent);
        }
    }

    /** ローパス フィルタ（最大・最小を除いた平均） */
    private void LowPassFilter1(final int[] in) {
        // Stores the new sample and unwraps every entry relative to entry 0. It then drops the
        // smallest and largest and divides the rest by 13. The result is not wrapped back into
        // ±18000 here.
        if (in.length >= 4) {
            mX_Temp1[mNowTemp1Pos] = in[0];
            mY_Temp1[mNowTemp1Pos] = in[1];
            mZ_Temp1[mNowTemp1Pos] = in[2];
            mW_Temp1[mNowTemp1Pos] = in[3];
            mNowTemp1Pos++;
            // Advancing now leaves the index on the oldest entry, ready to be overwritten by the
            // next call.
            mNowTemp1Pos %= TEMP_SIZE1;

            int rxMin = mX_Temp1[0];
            int ryMin = mY_Temp1[0];
            int rzMin = mZ_Temp1[0];
            int rwMin = mW_Temp1[0];
            int rxMax = mX_Temp1[0];
            int ryMax = mY_Temp1[0];
            int rzMax = mZ_Temp1[0];
            int rwMax = mW_Temp1[0];
            int rxSum = 0;
            int rySum = 0;
            int rzSum = 0;
            int rwSum = 0;

            // Entry 0 picks the side. If it is negative, entries above +90° move down by 360°;
            // otherwise, entries below −90° move up. Example: with entry 0 at −17900, a stored
            // 17950 becomes −18050, so readings either side of ±180° average near −180° instead of
            // near 0. Entry 0 itself never changes, so min and max seeded from it stay valid.
            boolean xPosneg = (mX_Temp1[0] < 0);
            boolean yPosneg = (mY_Temp1[0] < 0);
            boolean zPosneg = (mZ_Temp1[0] < 0);
            boolean wPosneg = (mW_Temp1[0] < 0);
            for (int i = 0; i < TEMP_SIZE1; i++) {

                // マイナスのつながりを、−１８０ｔｏ＋１８０にする
                if (xPosneg == true) {
                    // The shifted value is written back into the ring, so later calls see it
                    // unwrapped.
                    if (mX_Temp1[i] > QUARTER_TURN) {
                        mX_Temp1[i] = mX_Temp1[i] - FULL_TURN;
                    }
                }
                else {
                    if (mX_Temp1[i] < -QUARTER_TURN) {
                        mX_Temp1[i] = mX_Temp1[i] + FULL_TURN;
                    }
                }
                if (rxMin > mX_Temp1[i]) {
                    rxMin = mX_Temp1[i];
                }
                if (rxMax < mX_Temp1[i]) {
                    rxMax = mX_Temp1[i];
                }
                if (yPosneg == true) {
                    if (mY_Temp1[i] > QUARTER_TURN) {
                        mY_Temp1[i] = mY_Temp1[i] - FULL_TURN;
                    }
                }
                else {
                    if (mY_Temp1[i] < -QUARTER_TURN) {
                        mY_Temp1[i] = mY_Temp1[i] + FULL_TURN;
                    }
                }
                if (ryMin > mY_Temp1[i]) {
                    ryMin = mY_Temp1[i];
                }
                if (ryMax < mY_Temp1[i]) {
                    ryMax = mY_Temp1[i];
                }
                if (zPosneg == true) {
                    if (mZ_Temp1[i] > QUARTER_TURN) {
                        mZ_Temp1[i] = mZ_Temp1[i] - FULL_TURN;
                    }
                }
                else {
                    if (mZ_Temp1[i] < -QUARTER_TURN) {
                        mZ_Temp1[i] = mZ_Temp1[i] + FULL_TURN;
                    }
                }
                if (rzMin > mZ_Temp1[i]) {
                    rzMin = mZ_Temp1[i];
                }
                if (rzMax < mZ_Temp1[i]) {
                    rzMax = mZ_Temp1[i];
                }
                if (wPosneg == true) {
                    if (mW_Temp1[i] > QUARTER_TURN) {
                        mW_Temp1[i] = mW_Temp1[i] - FULL_TURN;
                    }
                }
                else {
                    if (mW_Temp1[i] < -QUARTER_TURN) {
                        mW_Temp1[i] = mW_Temp1[i] + FULL_TURN;
                    }
                }
                if (rwMin > mW_Temp1[i]) {
                    rwMin = mW_Temp1[i];
                }
                if (rwMax < mW_Temp1[i]) {
                    rwMax = mW_Temp1[i];
                }

                rxSum += mX_Temp1[i];
                rySum += mY_Temp1[i];
                rzSum += mZ_Temp1[i];
                rwSum += mW_Temp1[i];
            }

                // Trimmed mean example: fifteen samples summing to 15000, with min 200 and max
                // 2000, give (15000 − 200 − 2000) / 13 = 984, truncated toward zero.
                mX1 = (rxSum - rxMin - rxMax) / (TEMP_SIZE1-2);
                mY1 = (rySum - ryMin - ryMax) / (TEMP_SIZE1-2);
                mZ1 = (rzSum - rzMin - rzMax) / (TEMP_SIZE1-2);
                mW1 = (rwSum - rwMin - rwMax) / (TEMP_SIZE1-2);
        }
    }

    /**
     * Stores the first-stage result and unwraps the ring as the first stage does. It refills
     * history after large jumps, averages all 30 entries and wraps the mean into ±18000. The index
     * advances only at the end, so during the call mNowTemp2Pos points at the newest entry.
     */
    private void LowPassFilter2(final int[] in) {
        if (in.length >= 4) {
            mX_Temp2[mNowTemp2Pos] = in[0];
            mY_Temp2[mNowTemp2Pos] = in[1];
            mZ_Temp2[mNowTemp2Pos] = in[2];
            mW_Temp2[mNowTemp2Pos] = in[3];

            boolean xPosneg = (mX_Temp2[0] < 0);
            boolean yPosneg = (mY_Temp2[0] < 0);
            boolean zPosneg = (mZ_Temp2[0] < 0);
            boolean wPosneg = (mW_Temp2[0] < 0);
            for (int i = 0; i < TEMP_SIZE2; i++) {

                // マイナスのつながりを、−１８０ｔｏ＋１８０にする
                if (xPosneg == true) {
                    if (mX_Temp2[i] > QUARTER_TURN) {
                        mX_Temp2[i] = mX_Temp2[i] - FULL_TURN;
                    }
                }
                else {
                    if (mX_Temp2[i] < -QUARTER_TURN) {
                        mX_Temp2[i] = mX_Temp2[i] + FULL_TURN;
                    }
                }
                if (yPosneg == true) {
                    if (mY_Temp2[i] > QUARTER_TURN) {
                        mY_Temp2[i] = mY_Temp2[i] - FULL_TURN;
                    }
                }
                else {
                    if (mY_Temp2[i] < -QUARTER_TURN) {
                        mY_Temp2[i] = mY_Temp2[i] + FULL_TURN;
                    }
                }
                if (zPosneg == true) {
                    if (mZ_Temp2[i] > QUARTER_TURN) {
                        mZ_Temp2[i] = mZ_Temp2[i] - FULL_TURN;
                    }
                }
                else {
                    if (mZ_Temp2[i] < -QUARTER_TURN) {
                        mZ_Temp2[i] = mZ_Temp2[i] + FULL_TURN;
                    }
                }
                if (wPosneg == true) {
                    if (mW_Temp2[i] > QUARTER_TURN) {
                        mW_Temp2[i] = mW_Temp2[i] - FULL_TURN;
                    }
                }
                else {
                    if (mW_Temp2[i] < -QUARTER_TURN) {
                        mW_Temp2[i] = mW_Temp2[i] + FULL_TURN;
                    }
                }
            }

            // 前回からの変化量に応じて、過去の履歴を現在値で埋める
            int sub = 0;
            // The jump is measured after unwrapping, against the entry written by the previous
            // call. On the first call both indices are 0, so the jump is 0.
            sub = Math.abs(mX_Temp2[mNowTemp2Pos] - mX_Temp2[mBeTemp2Pos]);
            // Each 1000 (10°) of jump overwrites 3 older entries with the new value: a jump of
            // 2000 gives 2000*30/10000 = 6. A jump of 10000 or more replaces the whole ring, so
            // the mean follows fast turns instead of lagging over 30 samples.
            sub = (sub * TEMP_SIZE2 / 10000);
            if (sub > TEMP_SIZE2) {
                sub = TEMP_SIZE2;
            }
            // Walks backward from the slot before the newest, wrapping from 0 to 29. With sub = 30
            // the walk also reaches the newest slot, which already holds that value.
            for (int i=mNowTemp2Pos-1,p=0; p<sub; p++) {
                if (i < 0) {i=TEMP_SIZE2-1;}
                mX_Temp2[i--] = mX_Temp2[mNowTemp2Pos];
            }
            sub = Math.abs(mY_Temp2[mNowTemp2Pos] - mY_Temp2[mBeTemp2Pos]);
            sub = (sub * TEMP_SIZE2 / 10000);
            if (sub > TEMP_SIZE2) {
                sub = TEMP_SIZE2;
            }
            for (int i=mNowTemp2Pos-1,p=0; p<sub; p++) {
                if (i < 0) {i=TEMP_SIZE2-1;}
                mY_Temp2[i--] = mY_Temp2[mNowTemp2Pos];
            }
            sub = Math.abs(mZ_Temp2[mNowTemp2Pos] - mZ_Temp2[mBeTemp2Pos]);
            sub = (sub * TEMP_SIZE2 / 10000);
            if (sub > TEMP_SIZE2) {
                sub = TEMP_SIZE2;
            }
            for (int i=mNowTemp2Pos-1,p=0; p<sub; p++) {
                if (i < 0) {i=TEMP_SIZE2-1;}
                mZ_Temp2[i--] = mZ_Temp2[mNowTemp2Pos];
            }
            sub = Math.abs(mW_Temp2[mNowTemp2Pos] - mW_Temp2[mBeTemp2Pos]);
            sub = (sub * TEMP_SIZE2 / 10000);
            if (sub > TEMP_SIZE2) {
                sub = TEMP_SIZE2;
            }
            for (int i=mNowTemp2Pos-1,p=0; p<sub; p++) {
                if (i < 0) {i=TEMP_SIZE2-1;}
                mW_Temp2[i--] = mW_Temp2[mNowTemp2Pos];
            }

            int rxSum = 0;
            int rySum = 0;
            int rzSum = 0;
            int rwSum = 0;
            for(int i=0;i<TEMP_SIZE2;i++) {
                rxSum += mX_Temp2[i];
                rySum += mY_Temp2[i];
                rzSum += mZ_Temp2[i];
                rwSum += mW_Temp2[i];
            }
            rxSum /= TEMP_SIZE2;
            rySum /= TEMP_SIZE2;
            rzSum /= TEMP_SIZE2;
            rwSum /= TEMP_SIZE2;

            // Unwrapped entries can push the mean past ±18000; for example, −18050 becomes 17950,
            // keeping outputs within −18000..18000.
            if(rxSum > HALF_TURN) {
                rxSum -= FULL_TURN;
            }
            else if (rxSum < -HALF_TURN) {
                rxSum += FULL_TURN;
            }
            if(rySum > HALF_TURN) {
                rySum -= FULL_TURN;
            }
            else if (rySum < -HALF_TURN) {
                rySum += FULL_TURN;
            }
            if(rzSum > HALF_TURN) {
                rzSum -= FULL_TURN;
            }
            else if (rzSum < -HALF_TURN) {
                rzSum += FULL_TURN;
            }
            if(rwSum > HALF_TURN) {
                rwSum -= FULL_TURN;
            }
            else if (rwSum < -HALF_TURN) {
                rwSum += FULL_TURN;
            }

            mX2 = rxSum;
            mY2 = rySum;
            mZ2 = rzSum;
            mW2 = rwSum;

            // Recording this slot before advancing lets the next call measure its jump against
            // this sample.
            mBeTemp2Pos = mNowTemp2Pos;

            // 一つ進める
            mNowTemp2Pos++;
            mNowTemp2Pos %= TEMP_SIZE2;
        }
    }
}

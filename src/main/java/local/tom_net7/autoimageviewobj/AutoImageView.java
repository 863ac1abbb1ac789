/*
 * Scales and rotates a drawable inside an image view through an image matrix, using one of four
 * fit modes: stretch to the view, match the width, match the height, or draw at a physical size in
 * millimetres worked out from the screen density. A fit-mode method computes the scale factors and
 * the rotation pivot, and sets bImageStateFin when they are valid. ShowImage and InitImage then
 * build a matrix that scales first and rotates about the pivot second. onLayout recomputes the
 * physical size and reruns the mode on every layout, and ShowImage reruns it whenever the flag is
 * false, so ShowImage can be called before the view has a size.
 */
package local.tom_net7.autoimageviewobj;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class AutoImageView extends AppCompatImageView {

    // 画像の回転基準点Ｘ座標[%]
    private float RotatePosX;

    // 画像の回転基準点Ｙ座標[%]
    private float RotatePosY;

    // イメージ設定完了フラグ
    private boolean bImageStateFin;

    // 画像回転基準点Ｘ座標
    private float RotateX;

    // 画像回転基準点Ｙ座標
    private float RotateY;

    // 画像拡大率Ｘ
    private float fScaleX;

    // 画像拡大率Ｙ
    private float fScaleY;


    // Imageサイズ調整モード
    //  0:引き延ばし（縦横比無視）
    //  1:横サイズ合わせ（縦横比維持）
    //  2:縦サイズ合わせ（縦横比維持）
    //  3:画像本来のサイズ
    private int iFitMode;

    // 対象オブジェクトの実際の幅（単位：mm）
    private float fRealWidth;

    // 対象オブジェクトの実際の高さ（単位：mm）
    private float fRealHeight;

    // 対象オブジェクトの実際の幅の補正値（単位：mm）
    private float fRealWidthOffset;

    // 対象オブジェクトの実際の高さの補正値（単位：mm）
    private float fRealHeightOffset;

    // 回転角度（回転中心は、RotatePosX,RotatePosY）
    private float fRotate;

    // 画像オブジェクトの実際の幅（単位：mm）
    private float fRealImageWidth;

    // 画像オブジェクトの実際の高さ（単位：mm）
    private float fRealImageHeight;


// ======================================================================
//                               <pubulic>
// ======================================================================

    public AutoImageView(Context context)
    {
        super(context);
        Initialize();
    }

    public AutoImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Initialize();
    }

    public AutoImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Initialize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // The physical size is refreshed before the mode runs because mode 3 divides by fRealWidth
        // and fRealHeight.
        calcObjRealSize();

        switch (iFitMode)
        {
            case 1:
                SetImageStateFitX();
                break;
            case 2:
                SetImageStateFitY();
                break;
            case 3:
                SetImageStateRealSize();
                break;
            default:
                SetImageStateFitXY();
        }

        // Reapplies the angle last stored by ShowImage(float), so a relayout keeps the rotation;
        // nothing is applied if the mode could not finish.
        InitImage();
    }

    // イメージ描画状態設定
    public void SetImageState(int iFitMode, float RotatePosX, float RotatePosY)
    {
        // The pivot is kept as fractions of the view size, so 0.5 and 0.5 rotate about the centre;
        // a mode outside 0 to 3, such as -1 or 7, falls back to stretch mode 0.
        this.RotatePosX = RotatePosX;
        this.RotatePosY = RotatePosY;

        // 描画スタイル種類の有効性確認
        if (iFitMode >= 0 && iFitMode <= 3)
        {
            this.iFitMode = iFitMode;
        }
        else
        {
            this.iFitMode = 0;
        }

        switch (this.iFitMode)
        {
            case 1:
                SetImageStateFitX();
                break;
            case 2:
                SetImageStateFitY();
                break;
            case 3:
                SetImageStateRealSize();
                break;
            default:
                SetImageStateFitXY();
        }
    }

    // イメージサイズ縦横調整
    public void SetImageStateFitXY()
    {
        // The flag is cleared first so that a zero width or an exception leaves it false, and
        // ShowImage retries later.
        bImageStateFin = false;

        try
        {
            if (getWidth() != 0)
            {
                // 表示更新
                setScaleType(ScaleType.MATRIX);

                // 画像の大きさを調整
                ViewGroup.LayoutParams layoutParams = getLayoutParams();

                // Requests a height that keeps the drawable's aspect at the current width, in
                // integer arithmetic: 300 px wide with 100 x 50 bounds gives 300 * 50 / 100 = 150
                // px.
                layoutParams.height = (getWidth() * getDrawable().getBounds().height()) / getDrawable().getBounds().width();
                // setLayoutParams requests another layout pass, so onLayout runs again once the
                // new height applies.
                setLayoutParams(layoutParams);

                // 画像の拡大率を計算（縦横それぞれで算出）
                fScaleX = (float) getWidth() / getDrawable().getBounds().width();
                // The vertical factor uses the height the view has now, not the height just
                // requested, so the two factors can differ until the next layout reruns this
                // method.
                fScaleY = (float) getHeight() / getDrawable().getBounds().height();

                // 回転基準点設定
                RotateX = getWidth() * RotatePosX;
                // The pivot is in view pixels: a 300 px width with RotatePosX 0.5 gives RotateX
                // 150.
                RotateY = getHeight() * RotatePosY;

                bImageStateFin = true;
            }
        }
        catch (Exception e)
        {
            // An exception, such as a null drawable or zero-width bounds in the integer division,
            // resets to unit scale and a top-left pivot while the flag stays false.
            fScaleX = 1.0f;
            fScaleY = 1.0f;

            RotateX = 0.0f;
            RotateY = 0.0f;
        }
    }

    // イメージサイズ横サイズ合わせ調整
    public void SetImageStateFitX()
    {
        bImageStateFin = false;

        try
        {
            if (getWidth() != 0)
            {
                // 表示更新
                setScaleType(ScaleType.MATRIX);

                // 画像の大きさを縦横比維持して調整
                ViewGroup.LayoutParams layoutParams = getLayoutParams();

                layoutParams.height = (getWidth() * getDrawable().getBounds().height()) / getDrawable().getBounds().width();
                setLayoutParams(layoutParams);

                // 画像の拡大率を計算（縦横それぞれで算出）
                fScaleX = (float) getWidth() / getDrawable().getBounds().width();
                // Both factors come from the width-derived height, so they are equal and the
                // aspect is kept: 300 px over 100 x 50 bounds gives 3.0 for each.
                fScaleY = (float) layoutParams.height / getDrawable().getBounds().height();

                // 回転基準点設定
                RotateX = getWidth() * RotatePosX;
                // The pivot uses the requested height rather than the current one.
                RotateY = layoutParams.height * RotatePosY;

                bImageStateFin = true;
            }
        }
        catch (Exception e)
        {
            fScaleX = 1.0f;
            fScaleY = 1.0f;

            RotateX = 0.0f;
            RotateY = 0.0f;
        }
    }

    // イメージサイズ縦サイズ合わせ調整
    public void SetImageStateFitY()
    {
        bImageStateFin = false;

        try
        {
            if (getHeight() != 0)
            {
                // 表示更新
                setScaleType(ScaleType.MATRIX);

                // 画像の大きさを縦横比維持して調整
                ViewGroup.LayoutParams layoutParams = getLayoutParams();

                // This mirrors the width mode: a 200 px height over 100 x 50 bounds requests 200 *
                // 100 / 50 = 400 px of width, and both factors are then 4.0.
                layoutParams.width = (getHeight() * getDrawable().getBounds().width()) / getDrawable().getBounds().height();
                setLayoutParams(layoutParams);

                // 画像の拡大率を計算（縦横それぞれで算出）
                fScaleX = (float) layoutParams.width / getDrawable().getBounds().width();
                fScaleY = (float) getHeight() / getDrawable().getBounds().height();

                // 回転基準点設定
                RotateX = layoutParams.width * RotatePosX;
                RotateY = getHeight() * RotatePosY;

                bImageStateFin = true;
            }
        }
        catch (Exception e)
        {
            fScaleX = 1.0f;
            fScaleY = 1.0f;

            RotateX = 0.0f;
            RotateY = 0.0f;
        }
    }

    // イメージサイズ本来のサイズ
    public void SetImageStateRealSize()
    {
        bImageStateFin = false;

        try
        {
            if (getHeight() != 0)
            {
                // 表示更新
                setScaleType(ScaleType.MATRIX);

                // 画像の拡大率を計算（対象オブジェクトサイズ×画像の実寸）/（対象オブジェクトの実サイズ×画像表示用のドット幅 ）
                fScaleX = fRealImageWidth * getWidth();
                // The factor is the view's pixels per millimetre times the image's millimetres,
                // divided by the drawable's pixels: 30 mm on a 320 px view measured as 49.8 mm
                // with 100 px bounds gives 30 * 320 / 49.8 / 100, about 1.93.
                fScaleX = fScaleX / fRealWidth;
                fScaleX = fScaleX / getDrawable().getBounds().width();

                fScaleY = fRealImageHeight * getHeight();
                fScaleY = fScaleY / fRealHeight;
                fScaleY = fScaleY / getDrawable().getBounds().height();

                // 回転基準点設定
                RotateX = getWidth() * RotatePosX;
                RotateY = getHeight() * RotatePosY;

                // The real image size stays zero until setRealImageSize is called, which gives a
                // zero factor; the flag then stays false, so ShowImage keeps retrying.
                if (!((fScaleX == 0) || (fScaleY == 0)))
                {
                    bImageStateFin = true;
                }
            }
        }
        catch (Exception e)
        {
            fScaleX = 1.0f;
            fScaleY = 1.0f;

            RotateX = 0.0f;
            RotateY = 0.0f;
        }
    }

    // イメージ表示
    public void ShowImage(float rotate)
    {
        Matrix matrix = new Matrix();

        if (!bImageStateFin)
        {
            switch (iFitMode)
            {
                case 1:
                    SetImageStateFitX();
                    break;
                case 2:
                    SetImageStateFitY();
                    break;
                case 3:
                    SetImageStateRealSize();
                    break;
                default:
                    SetImageStateFitXY();
            }
        }

        // Java's remainder keeps the sign, so 450 gives 90 and -450 gives -90; the angle is stored
        // so InitImage can reapply it after each layout.
        fRotate = rotate % 360;

        matrix.reset();
        // Scaling comes first, so RotateX and RotateY name a point in view pixels after scaling.
        matrix.postScale(fScaleX, fScaleY);

        matrix.postRotate(fRotate, RotateX, RotateY);

        setImageMatrix(matrix);
    }

    // イメージ表示 + 位置調整
    public void ShowImage(int deltaX, int deltaY, float rotate)
    {
        Matrix matrix = new Matrix();

        if (!bImageStateFin)
        {
            switch (iFitMode)
            {
                case 1:
                    SetImageStateFitX();
                    break;
                case 2:
                    SetImageStateFitY();
                    break;
                case 3:
                    SetImageStateRealSize();
                    break;
                default:
                    SetImageStateFitXY();
            }
        }

        matrix.reset();
        matrix.postScale(fScaleX, fScaleY);

        // This angle is not stored in fRotate and the offset is not kept, so the next layout
        // redraws with the angle from ShowImage(float) and no shift.
        matrix.postRotate(rotate, RotateX, RotateY);
        // The shift is applied last, in view pixels, so it moves the rotated image as a whole.
        matrix.postTranslate(deltaX, deltaY);

        setImageMatrix(matrix);
    }

    public void setRealImageSize(float fWidth, float fHeight)
    {
        fRealImageWidth = fWidth;
        fRealImageHeight = fHeight;
    }

    public void setRealImageSizeOffset(float fWidthOffset, float fHeightOffset)
    {
        fRealWidthOffset = fWidthOffset;
        fRealHeightOffset = fHeightOffset;

        // Recomputes the physical view size with the new offsets and clears the flag, so the next
        // ShowImage reruns the fit mode with them.
        calcObjRealSize();

        bImageStateFin = false;
    }

    public float getRealWidth()
    {
        return fRealWidth;
    }

    public float getRealHeight()
    {
        return fRealHeight;
    }

    public float getRealWidthOffset()
    {
        return fRealWidthOffset;
    }

    public float getRealHeightOffset()
    {
        return fRealHeightOffset;
    }

    public int getImageWidth()
    {
        // Displayed width in pixels, truncated toward zero: 100 px bounds at factor 3.0 gives 300.
        return (int)(getDrawable().getBounds().width() * fScaleX);
    }

    public int getImageHeight()
    {
        return (int)(getDrawable().getBounds().height() * fScaleY);
    }

// ======================================================================
//                               <private>
// ======================================================================
    private void Initialize()
    {
        // Mode 0 and zero offsets apply until SetImageState or setRealImageSizeOffset change them.
        bImageStateFin = false;
        iFitMode = 0;
        fRealWidthOffset = 0.0f;
        fRealHeightOffset = 0.0f;
        fRotate = 0.0f;
    }

    // 画像イメージのサイズ基準を画面の物理サイズベースに合わせる。
    private void calcObjRealSize()
    {
        float screenDensity; // 画面の１インチ当たりのピクセル数（ドット数）

        // densityDpi is dots per inch, and 25.4 mm per inch turns pixels into millimetres: 320 px
        // at 160 dpi is 2 inches, or 50.8 mm, which the 1 mm correction brings to 49.8 mm.
        screenDensity = getResources().getDisplayMetrics().densityDpi;

        // 対象オブジェクトの実寸取得
        fRealWidth = 25.4f * getWidth() / screenDensity -1.0f;    // １ｍｍ補正する。

        // The caller's offset is added after the fixed correction, so an offset of 1.0 cancels it.
        fRealWidth += fRealWidthOffset;

        fRealHeight = 25.4f * getHeight() / screenDensity -1.0f;    // １ｍｍ補正する。

        fRealHeight += fRealHeightOffset;
    }

    private void InitImage()
    {
        Matrix matrix = new Matrix();

        // Layout can run before the mode has finished; in that case the current matrix is left as
        // it is.
        if (!bImageStateFin)
        {
            return;
        }

        matrix.reset();
        matrix.postScale(fScaleX, fScaleY);
        matrix.postRotate(fRotate, RotateX, RotateY);
        setImageMatrix(matrix);
    }
}

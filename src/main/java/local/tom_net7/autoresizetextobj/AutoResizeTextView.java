/*
 * A text view that sizes its font for a reference text, strLayoutDefault, rather than for the text
 * it shows, stepping the size in 3 px increments. During the first two layout passes, it swaps the
 * reference text in, fits the font, and restores the displayed text. After the second pass,
 * bLayouted_f freezes strDefaultText, so later setText calls no longer change what was restored.
 * setFitText instead fits the font to a new displayed text.
 */
package local.tom_net7.autoresizetextobj;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends AppCompatTextView {

    private static final float MAX_TEXT_SIZE = 200;
    private static final float MIN_TEXT_SIZE = 6;

    private final Paint mPaint = new Paint();

    /**
     * The reference text that decides the font size during layout; it comes from the initial text
     * or from setDefaultText.
     */
    private String strLayoutDefault = "";
    private String strDefaultText = "";

    /**
     * Counts layout passes up to 2; later passes leave the font alone.
     */
    private int iLayoutCount;
    private boolean bLayouted_f;

// ======================================================================
//                               <pubulic>
// ======================================================================

    public AutoResizeTextView(Context context)
    {
        super(context);

        Initialize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        Initialize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        Initialize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        if (iLayoutCount < 2)
        {
            iLayoutCount++;

            // The setText below also overwrites strDefaultText while bLayouted_f is false, so the
            // shown text is saved here and restored afterwards.
            String strTmp = strDefaultText;
            setText(strLayoutDefault);

            // The font is fitted to the reference text, not to the text that will be shown.
            FitText();

            strDefaultText = strTmp;
            if (iLayoutCount > 1)
            {
                setText(strDefaultText);

                // From now on, setText leaves strDefaultText unchanged.
                bLayouted_f = true;
            }
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type)
    {
        // Until the second layout pass, every text is recorded, including the one set by the
        // TextView constructor.
        if (!bLayouted_f)
        {
            strDefaultText = text.toString();
        }

        super.setText(text, type);
    }

    @Override
    public boolean performClick()
    {
        super.performClick();

        // Reports the click as handled whatever super.performClick returned.
        return true;
    }

    public void setDefaultText(String strText)
    {
        // The reference text is read only during the first two layout passes.
        strLayoutDefault = strText;
    }

    public void setFitText(String strText)
    {
        // The comparison ignores case, so a change that differs only in case neither updates the
        // text nor refits.
        if (!getText().toString().equalsIgnoreCase(strText))
        {
            setText(strText);
            FitText();
        }
    }

// ======================================================================
//                               <private>
// ======================================================================
    private void Initialize()
    {
        // Field initializers run after the superclass constructor, so the initial text is read
        // back here as both the reference text and the shown text.
        bLayouted_f = false;

        strLayoutDefault = getText().toString();
        strDefaultText = strLayoutDefault;
        iLayoutCount = 0;
    }

    // 表示領域に収まるよう、３px刻みでフォントサイズを調整する
    private void FitText()
    {
        Paint.FontMetrics fMet;

        // Rounds down to a multiple of 3: 31 px gives 30.
        float targetFontSizePixels = (int)getTextSize() / 3 * 3;
        float fHeight;
        float fWidth;

        mPaint.setTypeface(this.getTypeface());
        mPaint.setTextScaleX(this.getTextScaleX());
        mPaint.setTextSize(targetFontSizePixels);


        fMet = mPaint.getFontMetrics();
        // Height is the absolute top plus the absolute descent of the font.
        fHeight = Math.abs(fMet.top) + Math.abs(fMet.descent);
        fWidth = mPaint.measureText(getText().toString());

        // Overflow shrinks the size 3 px at a time until the text fits, stopping at 6 px.
        if ((getMeasuredHeight() < fHeight) || (getMeasuredWidth() < fWidth))
        {
            while (((getMeasuredHeight() < fHeight) || (getMeasuredWidth() < fWidth)) )
            {
                targetFontSizePixels -= 3;
                if (targetFontSizePixels <= MIN_TEXT_SIZE)
                {
                    targetFontSizePixels = MIN_TEXT_SIZE;

                    break;
                }

                mPaint.setTextSize(targetFontSizePixels);
                fMet = mPaint.getFontMetrics();
                fHeight = Math.abs(fMet.top) + Math.abs(fMet.descent);
                fWidth = mPaint.measureText(getText().toString());
            }
        }
        else if ((getMeasuredHeight() > fHeight) && (getMeasuredWidth() > fWidth))
        {
            // Spare room grows the size until the text overflows or the size reaches 200 px, then
            // steps back once.
            while (((getMeasuredHeight() > fHeight) && (getMeasuredWidth() > fWidth)))
            {
                targetFontSizePixels += 3;
                if (targetFontSizePixels >= MAX_TEXT_SIZE)
                {
                    // 203 minus the two later steps gives 197.
                    targetFontSizePixels = MAX_TEXT_SIZE + 3;

                    break;
                }

                mPaint.setTextSize(targetFontSizePixels);
                fMet = mPaint.getFontMetrics();
                fHeight = Math.abs(fMet.top) + Math.abs(fMet.descent);
                fWidth = mPaint.measureText(getText().toString());
            }

            targetFontSizePixels -= 3;
        }

        // One more step down leaves a margin: starting at 30 with 30 and 33 fitting but 36 not,
        // the result is 30.
        targetFontSizePixels -= 3;
        if (targetFontSizePixels <= MIN_TEXT_SIZE)
        {
            targetFontSizePixels = MIN_TEXT_SIZE;
        }

        // The size is set in pixels because it was measured in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, targetFontSizePixels);
    }

}

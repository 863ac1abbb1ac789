/*
 * A button that picks its font size so that its current text fits the measured area, stepping the
 * size in 3 px increments. FitText runs during the first two layout passes and after setFitText
 * changes the text. Every setText call records the text in strDefaultText, which the second layout
 * pass sets again. The size never goes below 6 px.
 */
package local.tom_net7.autoresizetextobj;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeButton extends AppCompatButton {

    private static final float MAX_TEXT_SIZE = 200;
    private static final float MIN_TEXT_SIZE = 6;

    /**
     * A separate paint is used only for measuring, so trial sizes never touch the button's own
     * paint.
     */
    private final Paint mPaint = new Paint();

    private String strDefaultText = "";

    /**
     * Counts layout passes up to 2; after that, onLayout stops refitting.
     */
    private int iLayoutCount;


// ======================================================================
//                               <pubulic>
// ======================================================================

    public AutoResizeButton(Context context)
    {
        super(context);
        Initialize();
    }

    public AutoResizeButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Initialize();
    }

    public AutoResizeButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Initialize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Later layouts keep the size chosen here, so after that the size changes only through
        // setFitText.
        if (iLayoutCount < 2)
        {
            iLayoutCount++;

            FitText();

            if (iLayoutCount > 1)
            {
                // On the second pass, the last text given to setText is set again after fitting.
                setText(strDefaultText);
            }
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type)
    {
        // setText(CharSequence) goes through this overload, so every text change is recorded,
        // including the one from the TextView constructor.
        strDefaultText = text.toString();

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
        strDefaultText = strText;
    }

    public void setFitText(String strText)
    {
        // The comparison ignores case, so changing "ok" to "OK" neither updates the text nor
        // refits.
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
        // Field initializers run after the superclass constructor has already set any initial
        // text, so the text is read back here instead of keeping the empty value.
        strDefaultText = getText().toString();
        iLayoutCount = 0;
    }

    // 表示領域に収まるよう、３px刻みでフォントサイズを調整する
    private void FitText()
    {
        Paint.FontMetrics fMet;

        // Starts from the current size rounded down to a multiple of 3: 50 px becomes 48.
        float targetFontSizePixels = (int)getTextSize() / 3 * 3;
        float fHeight;
        float fWidth;

        mPaint.setTypeface(this.getTypeface());
        mPaint.setTextScaleX(this.getTextScaleX());
        mPaint.setTextSize(targetFontSizePixels);


        fMet = mPaint.getFontMetrics();
        // Line height runs from the font's top to its descent, both taken as absolute values.
        fHeight = Math.abs(fMet.top) + Math.abs(fMet.descent);
        fWidth = mPaint.measureText(getText().toString());

        // Overflow shrinks the size: from 48 px, with 45 still too big and 42 fitting, the loop
        // stops at 42 and the final step gives 39.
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
            // Spare room in both directions grows the size until it overflows: 48 and 51 fit, 54
            // does not, and the two steps down then give 48.
            while (((getMeasuredHeight() > fHeight) && (getMeasuredWidth() > fWidth)))
            {
                targetFontSizePixels += 3;
                if (targetFontSizePixels >= MAX_TEXT_SIZE)
                {
                    // Reaching the cap sets 203, so the two later decrements land on 197.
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

        // This last step leaves a 3 px margin below where the loops ended; when the height or
        // width matches exactly, only this step applies.
        targetFontSizePixels -= 3;
        if (targetFontSizePixels <= MIN_TEXT_SIZE)
        {
            targetFontSizePixels = MIN_TEXT_SIZE;
        }

        // The size is set in pixels because it was measured in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, targetFontSizePixels);
    }

}

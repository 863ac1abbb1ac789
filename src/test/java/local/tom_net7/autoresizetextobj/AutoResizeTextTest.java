/*
 * Checks how AutoResizeTextView and AutoResizeButton choose a text size. Each is laid out in a
 * WidgetBox at a fixed pixel size, and its size is compared with fits(), which measures with the
 * view's own typeface. The text view fits its default text and shows its own text, while the
 * button fits its text and shows its default text. setFitText sets a new text and fits the size to
 * it.
 */
package local.tom_net7.autoresizetextobj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.widget.TextView;

import local.tom_net7.WidgetBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Paint return real font metrics and text widths, which fits() depends
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextTest {
    private final WidgetBox box = new WidgetBox();

    /** Whether the text at this size lies inside the view's box, as the widgets measure it. */
    private static boolean fits(TextView view, float size, String text) {
        Paint paint = new Paint();
        paint.setTypeface(view.getTypeface());
        paint.setTextSize(size);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // A size fits only if the view is strictly taller than top plus descent and strictly wider
        // than the text.
        return view.getMeasuredHeight() > Math.abs(metrics.top) + Math.abs(metrics.descent)
                && view.getMeasuredWidth() > paint.measureText(text);
    }

    /** The size is one 3 px step below the largest that fits, as the fitting leaves it. */
    private static void assertFitted(TextView view, String text) {
        float size = view.getTextSize();
        // For example, a size of 24 passes this check, after which 27 must fit and 30 must not.
        assertEquals(0f, size % 3, 0f);
        assertTrue(fits(view, size + 3, text));
        assertFalse(fits(view, size + 6, text));
    }

    @Test
    public void textViewFitsItsLayoutDefaultTextInTheFirstTwoPasses() {
        AutoResizeTextView view = box.add(new AutoResizeTextView(RuntimeEnvironment.getApplication()), 200, 50);
        view.setDefaultText("00.0");
        view.setText("12345678901234567890");
        box.layOut(2);
        assertFitted(view, "00.0");
        assertEquals("12345678901234567890", view.getText().toString());

        // A third pass after changing the default text leaves the size as it was, so fitting
        // happens only in the first two passes.
        float fitted = view.getTextSize();
        view.setDefaultText("0000000000000");
        box.layOut(1);
        assertEquals(fitted, view.getTextSize(), 0f);
    }

    @Test
    public void fittingStaysWithin6And197() {
        AutoResizeTextView tiny = box.add(new AutoResizeTextView(RuntimeEnvironment.getApplication()), 4, 4);
        tiny.setDefaultText("00.0");
        AutoResizeTextView huge = box.add(new AutoResizeTextView(RuntimeEnvironment.getApplication()), 2500, 2500);
        huge.setDefaultText("0");
        box.layOut(2);
        // A 4 x 4 view gets the lower bound 6 and a 2500 x 2500 view the upper bound 197. Since
        // 197 is not a multiple of 3, assertFitted would not hold for the huge view.
        assertEquals(6f, tiny.getTextSize(), 0f);
        assertEquals(197f, huge.getTextSize(), 0f);
    }

    @Test
    public void setFitTextRefitsUnlessOnlyTheCaseDiffers() {
        AutoResizeTextView view = box.add(new AutoResizeTextView(RuntimeEnvironment.getApplication()), 200, 50);
        view.setDefaultText("x");
        view.setText("x");
        box.layOut(2);
        float large = view.getTextSize();

        // "X" differs from the shown "x" only in case, so the shown text stays "x".
        view.setFitText("X");
        assertEquals("x", view.getText().toString());
        view.setFitText("0123456789");
        assertEquals("0123456789", view.getText().toString());
        // The longer text pulls the size below the single-letter size, and fits() must hold at the
        // new size itself rather than one step above it.
        assertTrue(view.getTextSize() < large);
        assertTrue(fits(view, view.getTextSize(), "0123456789"));
    }

    @Test
    public void buttonFitsItsTextShowsTheDefaultTextAndTakesClicks() {
        AutoResizeButton button = box.add(new AutoResizeButton(RuntimeEnvironment.getApplication()), 200, 60);
        button.setText("00.0");
        button.setDefaultText("Go");
        box.layOut(2);
        assertFitted(button, "00.0");
        // The button shows its default text, although the size was fitted to "00.0".
        assertEquals("Go", button.getText().toString());
        assertTrue(button.performClick());

        button.setFitText("0123456789012");
        assertEquals("0123456789012", button.getText().toString());
        assertTrue(fits(button, button.getTextSize(), "0123456789012"));
    }
}

/*
 * Checks AutoImageView's sizing and turning. Each view gets a 300 x 200 drawable and is laid out
 * in a WidgetBox, and the test reads back the view size, the image size and the image matrix.
 * SetImageState picks a mode before layout, while setRealImageSize, setRealImageSizeOffset and
 * ShowImage change the result after it. A later layout pass computes the matrix again. Points are
 * read through getImageMatrix, so each expectation is where the matrix sends the image's (0, 0)
 * corner.
 */
package local.tom_net7.autoimageviewobj;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ShapeDrawable;
import android.view.ViewGroup;

import local.tom_net7.WidgetBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoImageViewTest {
    private final WidgetBox box = new WidgetBox();

    /** A view of the given size showing a 300 x 200 image. */
    private AutoImageView view(int width, int height) {
        // ShapeDrawable has no size of its own, so the intrinsic 300 x 200 gives every mode a 3:2
        // image to scale.
        ShapeDrawable image = new ShapeDrawable();
        image.setIntrinsicWidth(300);
        image.setIntrinsicHeight(200);
        AutoImageView view = new AutoImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(image);
        return box.add(view, width, height);
    }

    private static float[] mapped(AutoImageView view, float x, float y) {
        float[] point = {x, y};
        view.getImageMatrix().mapPoints(point);
        return point;
    }

    @Test
    public void fitModesScaleTheImage() {
        AutoImageView stretched = view(600, 300);
        AutoImageView fitWidth = view(600, 300);
        fitWidth.SetImageState(1, 0.5f, 0.5f);
        AutoImageView fitHeight = view(600, 300);
        fitHeight.SetImageState(2, 0.5f, 0.5f);
        AutoImageView unknownMode = view(600, 300);
        unknownMode.SetImageState(7, 0.5f, 0.5f);
        // Two passes are needed because the asserted sizes differ from the declared 600 x 300, so
        // the views change their own size after the first measure.
        box.layOut(2);

        // The default mode keeps the 600 px width and derives the height from the 3:2 image: 600 *
        // 200 / 300 = 400. The image then fills the whole view.
        assertEquals(400, stretched.getHeight());
        assertEquals(stretched.getWidth(), stretched.getImageWidth());
        assertEquals(stretched.getHeight(), stretched.getImageHeight());
        assertEquals(400, fitWidth.getHeight());
        assertEquals(600, fitWidth.getImageWidth());
        assertEquals(400, fitWidth.getImageHeight());
        // Fit-height keeps the 300 px height and derives the width: 300 * 300 / 200 = 450.
        assertEquals(450, fitHeight.getWidth());
        assertEquals(450, fitHeight.getImageWidth());
        assertEquals(300, fitHeight.getImageHeight());
        // Mode 7 is asserted to size the view the same way as the default mode.
        assertEquals(stretched.getHeight(), unknownMode.getHeight());
    }

    @Test
    public void realSizeShowsTheImageInMillimetres() {
        // 160 dpi: 640 px are 101.6 mm, less the 1 mm correction.
        AutoImageView view = view(640, 320);
        view.SetImageState(3, 0.5f, 0.5f);
        view.setRealImageSize(50.8f, 25.4f);
        box.layOut(2);
        assertEquals(100.6f, view.getRealWidth(), 0.01f);
        assertEquals(49.8f, view.getRealHeight(), 0.01f);

        // With the 1 mm offset and ShowImage(0), the real sizes gain back the millimetre. At 160
        // dpi the image is 50.8 mm = 2 inches = 320 px wide and 25.4 mm = 160 px high.
        view.setRealImageSizeOffset(1f, 1f);
        view.ShowImage(0f);
        assertEquals(101.6f, view.getRealWidth(), 0.01f);
        assertEquals(50.8f, view.getRealHeight(), 0.01f);
        assertEquals(320, view.getImageWidth());
        assertEquals(160, view.getImageHeight());

        // Declared as match_parent, the view turns the image about its laid-out centre (1500, 160):
        // half a turn takes the image's corner to (3000, 320).
        AutoImageView wide = view(ViewGroup.LayoutParams.MATCH_PARENT, 320);
        wide.SetImageState(3, 0.5f, 0.5f);
        wide.setRealImageSize(50.8f, 25.4f);
        box.layOut(2);
        wide.ShowImage(180f);
        assertEquals(3000f, mapped(wide, 0, 0)[0], 0.01f);
        assertEquals(320f, mapped(wide, 0, 0)[1], 0.01f);
    }

    @Test
    public void showImageTurnsAboutTheGivenPointWithOrWithoutAnOffset() {
        AutoImageView view = view(600, 300);
        view.SetImageState(1, 0.5f, 0.5f);
        box.layOut(2);

        // Scaled by 2, then turned a quarter about (300, 200): the image's corner goes to (500, -100).
        view.ShowImage(90f);
        assertEquals(500f, mapped(view, 0, 0)[0], 0.01f);
        assertEquals(-100f, mapped(view, 0, 0)[1], 0.01f);

        // The (10, 20) offset moves the turned corner by exactly (10, 20), so it is added after
        // the turn and does not move the centre the image turns about.
        view.ShowImage(10, 20, 90f);
        assertEquals(510f, mapped(view, 0, 0)[0], 0.01f);
        assertEquals(-80f, mapped(view, 0, 0)[1], 0.01f);

        // A new layout turns the image by the angle last given without an offset.
        box.layOut(2);
        // The corner is back at the turn-only position, so the offset is dropped on layout.
        assertEquals(500f, mapped(view, 0, 0)[0], 0.01f);
        assertEquals(-100f, mapped(view, 0, 0)[1], 0.01f);
    }
}

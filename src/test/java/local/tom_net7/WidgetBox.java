package local.tom_net7;

import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

/** A 3000 px square frame that lays the widgets out as a window would. */
public final class WidgetBox {
    public final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    public <T extends View> T add(T view, int width, int height) {
        parent.addView(view, new FrameLayout.LayoutParams(width, height));
        return view;
    }

    /** Each pass measures and lays out every child again, as a new layout request would. */
    public void layOut(int passes) {
        for (int pass = 0; pass < passes; pass++) {
            parent.requestLayout();
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChildAt(i).forceLayout();
            }
            parent.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            parent.layout(0, 0, 3000, 3000);
        }
    }
}

package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh layout (a project view placed in ultra-ptr's package): ultra-ptr's
 * classic layout that can leave horizontal drags to the content, so a horizontally scrolling
 * child does not start a refresh.
 */
public class PtrHTFrameLayout extends PtrClassicFrameLayout {

    public PtrHTFrameLayout(Context context) {
        super(context);
    }

    public PtrHTFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrHTFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** true: a drag that starts horizontally is left to the content and never pulls. */
    public void setSupportHorizontalScroll(boolean support) {
        disableWhenHorizontalMove(support);
    }
}

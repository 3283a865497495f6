package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's own pull-to-refresh frame (it sits in ultra-ptr's package but is in no release of it):
 * the classic frame with its header, which the lists put their content in.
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
}

package in.srain.cube.views.ptr;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's own pull-to-refresh frame (it sits in ultra-ptr's package but is in no release of it):
 * the classic frame with its header, which the lists put their content in. It can leave horizontal
 * drags to the content (a filter row, a banner), so they do not start a refresh.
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

    /** The content holds this pager: swiping it sideways turns its pages instead of pulling. */
    public void setViewPager(ViewPager pager) {
        disableWhenHorizontalMove(true);
    }
}

package in.srain.cube.views.ptr;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * The app's own pull-to-refresh frame (it sits in ultra-ptr's package but is in no release of it):
 * the classic frame with its header, which the lists put their content in. A horizontal drag that
 * starts on its pager or horizontal list (or anywhere, with setSupportHorizontalScroll) goes to
 * them and does not pull.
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

    private View horizontalChild;
    private boolean horizontalAnywhere;

    /** A horizontal move anywhere is left to the content. */
    public void setSupportHorizontalScroll(boolean support) {
        horizontalAnywhere = support;
        disableWhenHorizontalMove(support);
    }

    public void setViewPager(ViewPager pager) {
        horizontalChild = pager;
    }

    public void setHorizontalScrollView(HorizontalScrollView view) {
        horizontalChild = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            disableWhenHorizontalMove(horizontalChild != null && isOver(horizontalChild, e) || horizontalAnywhere);
        }
        return super.dispatchTouchEvent(e);
    }

    private static boolean isOver(View child, MotionEvent e) {
        int[] at = new int[2];
        child.getLocationOnScreen(at);
        float x = e.getRawX(), y = e.getRawY();
        return x >= at[0] && x < at[0] + child.getWidth() && y >= at[1] && y < at[1] + child.getHeight();
    }
}

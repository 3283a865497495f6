/*
 * Switches a FrameLayout between showing its own children and one of two overlays that are built
 * on first use: a centred spinner, or a vertical panel of image, title, message and button. Each
 * show call first hides the content through hideContent, which records the earlier visibility of
 * each child it hides in savedVisibility. It then hides both overlays and shows the requested one
 * in front. showContent hides the overlays and puts every recorded visibility back. Calls may come
 * in any order and may repeat, because a child's visibility is recorded only the first time it is
 * hidden.
 */
package cn.melsadex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A FrameLayout whose own children are the content, with a state layer over them: a loading
 * spinner, or an image with title, message and an optional action button (empty, error and
 * no-network pages). While a state shows, the content children are hidden, except those whose
 * ids the caller lists as ignored (a title bar, a pull-to-refresh layout); they stay visible under
 * the state layer, which has no background.
 */
public class MultiStatusFrameLayout extends FrameLayout {

    /**
     * Added as children of this layout when first needed; hideContent skips them by identity, so
     * they are never recorded as content.
     */
    private ProgressBar loadingView;
    private LinearLayout statusView;
    private ImageView statusImage;
    private TextView statusTitle;
    private TextView statusMessage;
    private Button statusButton;

    /** Visibility of each content child when the content was last hidden; empty while it shows. */
    private final Map<View, Integer> savedVisibility = new HashMap<View, Integer>();

    /**
     * Only the inflation constructor; no overlay is built here, only on the first show call.
     */
    public MultiStatusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restores each child exactly as it was: a child that was INVISIBLE before showLoading comes
     * back INVISIBLE, not VISIBLE. Clearing the map lets the next hide record fresh values.
     */
    public void showContent() {
        hideStateViews();
        for (Map.Entry<View, Integer> entry : savedVisibility.entrySet()) {
            entry.getKey().setVisibility(entry.getValue());
        }
        savedVisibility.clear();
    }

    public void showLoading() {
        // An empty id list means every content child is hidden.
        showLoading(Collections.<Integer>emptyList());
    }

    public void showLoading(List<Integer> ignoreIds) {
        hideContent(ignoreIds);
        hideStateViews();
        if (loadingView == null) {
            loadingView = new ProgressBar(getContext());
            // Wraps its content and sits centred; it is added after the content, so it draws above
            // it.
            addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(VISIBLE);
        // Needed because views added later, such as the status panel built on a later call, would
        // otherwise draw over the spinner.
        loadingView.bringToFront();
    }

    /** An image with a title and a message; an empty title or message is left out. */
    public void showEmpty(int imageRes, String title, String message) {
        showEmpty(imageRes, title, message, Collections.<Integer>emptyList());
    }

    public void showEmpty(int imageRes, String title, String message, List<Integer> ignoreIds) {
        // A null action text leaves the button hidden.
        showStatusView(imageRes, title, message, null, null, ignoreIds);
    }

    /** Like showEmpty, plus a button with {@code actionText} that calls {@code listener}. */
    public void showError(int imageRes, String title, String message, String actionText, OnClickListener listener) {
        showError(imageRes, title, message, actionText, listener, Collections.<Integer>emptyList());
    }

    public void showError(int imageRes, String title, String message, String actionText, OnClickListener listener,
                          List<Integer> ignoreIds) {
        showStatusView(imageRes, title, message, actionText, listener, ignoreIds);
    }

    private void showStatusView(int imageRes, String title, String message, String actionText,
                                OnClickListener listener, List<Integer> ignoreIds) {
        hideContent(ignoreIds);
        hideStateViews();
        if (statusView == null) {
            createStatusView();
        }
        // Resource id 0 means no image, since 0 is never a valid resource id.
        if (imageRes != 0) {
            statusImage.setImageResource(imageRes);
            statusImage.setVisibility(VISIBLE);
        } else {
            statusImage.setVisibility(GONE);
        }
        setText(statusTitle, title);
        setText(statusMessage, message);
        // A null or empty action text hides the button and also drops its listener, so the panel
        // keeps no callback from an earlier showError.
        if (!TextUtils.isEmpty(actionText)) {
            statusButton.setText(actionText);
            statusButton.setOnClickListener(listener);
            statusButton.setVisibility(VISIBLE);
        } else {
            statusButton.setOnClickListener(null);
            statusButton.setVisibility(GONE);
        }
        statusView.setVisibility(VISIBLE);
        // Brought in front for the same reason as the spinner: it may have been added before it.
        statusView.bringToFront();
    }

    private void createStatusView() {
        Context context = getContext();
        statusView = new LinearLayout(context);
        statusView.setOrientation(LinearLayout.VERTICAL);
        statusView.setGravity(Gravity.CENTER_HORIZONTAL);

        statusImage = new ImageView(context);
        statusImage.setAdjustViewBounds(true);
        statusView.addView(statusImage, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        statusTitle = new TextView(context);
        statusTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        statusTitle.setTextColor(Color.parseColor("#333333"));
        statusTitle.setTypeface(Typeface.DEFAULT_BOLD);
        statusTitle.setGravity(Gravity.CENTER);
        statusView.addView(statusTitle, textParams(12));

        statusMessage = new TextView(context);
        statusMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        statusMessage.setTextColor(Color.parseColor("#999999"));
        statusMessage.setGravity(Gravity.CENTER);
        statusView.addView(statusMessage, textParams(8));

        statusButton = new Button(context);
        statusButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        statusView.addView(statusButton, textParams(16));

        // 24 dp padding on all sides. The full-width panel makes the centred texts wrap inside the
        // screen width.
        int padding = dp(24);
        statusView.setPadding(padding, padding, padding, padding);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private LinearLayout.LayoutParams textParams(int topMarginDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(topMarginDp);
        return params;
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // A null or empty text is GONE, so it takes no space and the views below it move up.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private int dp(int value) {
        // Rounds dp to pixels; for example, 12 dp at density 1.5 gives 18 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void hideStateViews() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        if (statusView != null) {
            statusView.setVisibility(GONE);
        }
    }

    /** Hides the content children not in {@code ignoreIds}; ignored ones get back their visibility. */
    private void hideContent(List<Integer> ignoreIds) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == loadingView || child == statusView) {
                continue;
            }
            // A null list counts as no ignored ids.
            boolean ignored = ignoreIds != null && ignoreIds.contains(child.getId());
            if (ignored) {
                // A child that is ignored now, but was hidden by an earlier call, gets its
                // recorded visibility back and leaves the map. For example, showLoading() followed
                // by showError with a title bar's id brings the title bar back.
                Integer saved = savedVisibility.remove(child);
                if (saved != null) {
                    child.setVisibility(saved);
                }
            } else if (!savedVisibility.containsKey(child)) {
                savedVisibility.put(child, child.getVisibility());
                child.setVisibility(GONE);
            }
        }
    }
}

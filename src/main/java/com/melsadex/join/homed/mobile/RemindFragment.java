/*
 * Shows one reminder chosen by an integer type as a centred message, an action button and, for
 * type 6 alone, a second button. The host picks the type through newInstance or setRemindType and
 * receives taps through RemindListener. The type is kept both in the field and in the arguments
 * bundle, so a fragment that the system re-creates recovers it in onCreateView. show() copies the
 * texts from textsOf into the views and does nothing until the views exist, so setRemindType works
 * before or after the view is built.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The player's reminder over the picture: a message and an action button for the remind type.
 * 1 login needed, 2 mobile network, 3 purchase needed, 4 play failed, 6 ad paused. The host acts
 * on the button (onRemindAction) and on "continue" (onRemindAdvance, type 6 only).
 */
public class RemindFragment extends Fragment {

    public interface RemindListener {
        void onRemindAdvance(int remindType);

        void onRemindAction(int remindType);
    }

    /**
     * Zero means unset. onCreateView then falls back to the "remind_type" argument.
     */
    private int remindType;
    private RemindListener listener;
    private TextView messageView;
    private Button actionButton, advanceButton;

    public static RemindFragment newInstance(int remindType) {
        RemindFragment fragment = new RemindFragment();
        Bundle args = new Bundle();
        args.putInt("remind_type", remindType);
        fragment.setArguments(args);
        // The field is also set directly so getRemindType answers before any view exists. The
        // bundle copy is the one that survives re-creation.
        fragment.remindType = remindType;
        return fragment;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
        show();
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindListener(RemindListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a zero field falls back to the arguments. A type set later through setRemindType is
        // therefore not overwritten by the older argument when the view is rebuilt.
        if (getArguments() != null && remindType == 0) {
            remindType = getArguments().getInt("remind_type");
        }
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        messageView = new TextView(getActivity());
        column.addView(messageView);
        actionButton = new Button(getActivity());
        column.addView(actionButton);
        advanceButton = new Button(getActivity());
        advanceButton.setText("继续观看");
        column.addView(advanceButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored.
                if (listener != null) {
                    listener.onRemindAction(remindType);
                }
            }
        });
        advanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRemindAdvance(remindType);
                }
            }
        });
        // Applies the current type's texts now that the views exist.
        show();
        return column;
    }

    /** The message of each remind type, and its button's text. */
    static String[] textsOf(int remindType) {
        switch (remindType) {
            case 1:
                return new String[]{"登录后才能观看", "立即登录"};
            case 2:
                return new String[]{"当前为移动网络，继续播放将消耗流量", "继续播放"};
            case 3:
                return new String[]{"该节目需要购买后观看", "立即购买"};
            case 4:
                return new String[]{"播放失败", "重新加载"};
            case 6:
                return new String[]{"广告已暂停", "跳过广告"};
            default:
                // Any other type, 0 or 5 among them, gets an empty message and an empty button
                // label, but show() still leaves the action button visible.
                return new String[]{"", ""};
        }
    }

    private void show() {
        // Before onCreateView the views are null. The texts are applied later by the show() call
        // made there.
        if (messageView == null) {
            return;
        }
        String[] texts = textsOf(remindType);
        messageView.setText(texts[0]);
        actionButton.setText(texts[1]);
        // Example: type 6 shows the advance button, while type 2 hides it with GONE so it takes no
        // space in the column.
        advanceButton.setVisibility(remindType == 6 ? View.VISIBLE : View.GONE);
    }
}

package com.zejian.emotionkeyboard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsadex.join.mobile.live.message.MessageSender;
import com.zejian.emotionkeyboard.utils.EmotionUtils;

import java.util.Map;

/**
 * Stand-in for the zejian emotion keyboard's EmotionMainFragment (no Maven coordinates), in the
 * form this app's build of it takes: given the argument "roomid", it is the danmu input of a live
 * room. It shows a grid of the EmotionUtils emotions over a text field and a send button (the
 * field and button are left out when "hide bar's editText and btn" is true). Tapping an emotion
 * sends its name, the send button sends the typed text; a line is sent to the room through the
 * live MessageSender, and the panel then asks to be hidden.
 */
public class EmotionMainFragment extends Fragment {
    public static final String HIDE_BAR_EDITTEXT_AND_BTN = "hide bar's editText and btn";

    /** Told when the panel asks to be hidden (after a line was sent). */
    public interface OnHidePanelListener {
        void onHidePanel();
    }

    private View contentView;
    private EditText input;
    private OnHidePanelListener hidePanelListener;

    public static <T extends Fragment> T newInstance(Class<T> type, Bundle args) {
        try {
            T fragment = type.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The view above the panel (the list the lines go to). */
    public void bindToContentView(View view) {
        contentView = view;
    }

    public void setOnHidePanelListener(OnHidePanelListener listener) {
        hidePanelListener = listener;
    }

    /** Puts the cursor in the text field and opens the soft keyboard. */
    public void requestInputFocus() {
        if (input != null) {
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) input.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF5F5F5);

        if (!args.getBoolean(HIDE_BAR_EDITTEXT_AND_BTN, false)) {
            LinearLayout bar = new LinearLayout(context);
            input = new EditText(context);
            input.setSingleLine(true);
            bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button send = new Button(context);
            send.setText("发送");
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (send(input.getText().toString())) {
                        input.setText("");
                    }
                }
            });
            bar.addView(send);
            root.addView(bar);
        }

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        for (final Map.Entry<String, Integer> emotion
                : EmotionUtils.getEmojiMap(EmotionUtils.EMOTION_CLASSIC_TYPE).entrySet()) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(emotion.getValue());
            icon.setContentDescription(emotion.getKey());
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send(emotion.getKey());
                }
            });
            grid.addView(icon);
        }
        root.addView(grid);
        return root;
    }

    private boolean send(String text) {
        String roomId = getArguments() == null ? null : getArguments().getString("roomid");
        if (TextUtils.isEmpty(text.trim()) || TextUtils.isEmpty(roomId)) {
            return false;
        }
        MessageSender.getInstance().sendChannelContent(roomId, text);
        if (hidePanelListener != null) {
            hidePanelListener.onHidePanel();
        }
        return true;
    }
}

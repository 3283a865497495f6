/*
 * startListening shows the panel and starts a new recogniser set to return plain text. Its results
 * are joined in one builder until the one marked last, and an error ends the session with an empty
 * string. done delivers only while the panel is still showing and hides it first, so each showing
 * gives at most one result, and a hide() called earlier drops that session's result.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * The voice-input panel of the search screen: shown while the recogniser listens; it hides
 * itself and hands on the recognised text ("" when nothing was understood).
 */
public class GraphicVoiceInterface extends TextView {

    public interface VoiceResultListener {
        void onResult(String text);
    }

    public GraphicVoiceInterface(Context context) {
        this(context, null);
    }

    public GraphicVoiceInterface(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText("请说话…");
    }

    public void startListening(final VoiceResultListener listener) {
        setVisibility(VISIBLE);
        final StringBuilder text = new StringBuilder();
        SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(getContext(), null);
        // the recognised words themselves, not the SDK's default JSON
        recognizer.setParameter("result_type", "plain");
        recognizer.startListening(new RecognizerListener() {
            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                // Results come in pieces; isLast marks the final one, so the text is kept in one
                // builder until then.
                text.append(result.getResultString());
                if (isLast) {
                    done(text.toString());
                }
            }

            @Override
            public void onError(SpeechError error) {
                // Any recognition error ends the session with empty text rather than with the
                // pieces gathered so far.
                done("");
            }

            private void done(String result) {
                if (isShowing()) {
                    hide();
                    listener.onResult(result);
                }
            }
        });
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
    }
}

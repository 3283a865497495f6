package com.zejian.emotionkeyboard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Stand-in for the zejian emotion keyboard's demo EditTextActivity (no Maven coordinates): a
 * screen with one text field.
 */
public class EditTextActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new EditText(this));
    }
}

/*
 * Small helpers: a lower-case MD5 hex digest of text and a call that hides an activity's soft
 * keyboard.
 */
package com.melsadex.join.homed.format;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SystemUtil {

    /**
     * Lower-case hex MD5 of the UTF-8 text (32 characters). Passwords are sent in this form.
     */
    public static String md5(String text) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
        // A null text is hashed as the empty string, so null and empty give the same digest.
        byte[] hash = digest.digest((text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Each byte gives two hex digits, high nibble first; the mask drops the sign bits a
            // negative byte keeps after the shift, so 0xff gives 'f' then 'f'.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * Hides the soft keyboard of the activity's focused window.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token for the call below.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}

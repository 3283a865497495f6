package com.melsadex.join.homed.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Shows a short message to the user through MessageDialog: showMessage with an OK button,
 * showToast as a message that closes itself. Without a FragmentActivity to show a dialog in, a
 * Toast says it.
 */
public class DetailAdapter {
    private final Context context;

    public DetailAdapter(Context context) {
        this.context = context;
    }

    public void showMessage(String message) {
        show(MessageDialog.MODE_CONFIRM, message);
    }

    public void showToast(String message) {
        show(MessageDialog.MODE_TOAST, message);
    }

    private void show(int mode, String message) {
        if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()) {
            MessageDialog dialog = MessageDialog.create(mode);
            MessageDialog.message = message;
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "message");
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}

package com.melsadex.alarm.weight;

import android.app.Dialog;
import android.view.View;

/**
 * The two buttons of an AlertDialogBuilder dialog. input is the text typed into the dialog, so a
 * confirm can keep the dialog open while it is empty.
 */
public interface DialogButtonListener {
    void onCancelClick(String input, View dialogView, Dialog dialog);

    void onConfirmClick(String input, View dialogView, Dialog dialog);
}

/*
 * Shows a small tip built from an icon type and a text. The Builder collects both values, and the
 * private constructor inflates the layout, picks the icon and makes the dialog non-cancelable.
 */
package com.melsadex.alarm.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.alarm.R;

/**
 * A small centred tip: an icon and a line of text. Icon types: 0 information, 2 success, 3
 * failure.
 */
public class TipDialog extends Dialog {

    private TipDialog(Context context, int iconType, String text) {
        super(context, R.style.AlarmTipDialog);
        View view = View.inflate(context, R.layout.snow_dialog_tip, null);
        ImageView icon = (ImageView) view.findViewById(R.id.img_tip);
        TextView tip = (TextView) view.findViewById(R.id.tv_tip);
        // Any type other than 2 or 3 falls to the information icon, including the Builder's
        // default of 0.
        if (iconType == 2) {
            icon.setImageResource(R.drawable.ic_tip_success);
        } else if (iconType == 3) {
            icon.setImageResource(R.drawable.ic_tip_fail);
        } else {
            icon.setImageResource(R.drawable.ic_tip_info);
        }
        tip.setText(text);
        setContentView(view);
        // Back and outside touches do not close it, so whoever shows it must dismiss it.
        setCancelable(false);
    }

    public static class Builder {
        private final Context context;
        private int iconType;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconType(int iconType) {
            this.iconType = iconType;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * Each call makes a new dialog from the current values. A text that was never set shows as
         * empty.
         */
        public TipDialog build() {
            return new TipDialog(context, iconType, text);
        }
    }
}

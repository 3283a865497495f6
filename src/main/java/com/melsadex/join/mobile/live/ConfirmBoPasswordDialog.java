/*
 * A modal dialog that asks for a verification code and reports success to an OnConfirmListener.
 * onStart sizes the window to 80% of the screen width with a light dim. onCreateView removes the
 * title, makes the background transparent and blocks both back-press and outside-touch dismissal,
 * so the two buttons are the only way out. Cancel dismisses without calling the listener. Confirm
 * checks the input and, on a match, dismisses the dialog and then calls onConfirm(true).
 */
package com.melsadex.join.mobile.live;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ConfirmBoPasswordDialog extends DialogFragment {
    /**
     * Optional. When it is unset, a correct code still dismisses the dialog but nothing is
     * notified.
     */
    private OnConfirmListener listener;
    public  interface OnConfirmListener {
        void onConfirm(boolean req);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, and the window sizing is
        // skipped then.
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.2f;
            window.setAttributes(lp);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bo_confirm_passwod_dialog, container, false);
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestFeature must be called before the window's content is set, which is why it runs
        // here in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView msg = (TextView)view.findViewById(R.id.msg);
        TextView right = (TextView)view.findViewById(R.id.right);
        TextView left = (TextView)view.findViewById(R.id.left);
        EditText input = (EditText)view.findViewById(R.id.et_input);

        left.setText("取消");
        right.setText("确定");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String passwod = input.getText().toString();
                // Empty input only shows a toast and keeps the dialog open.
                if(TextUtils.isEmpty(passwod)){
                    Toast.makeText(ConfirmBoPasswordDialog.this.getContext(),"请输入验证码",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The trimmed input must equal the fixed string exactly. A mismatch clears the
                // field, so the user has to type the whole code again.
                if(!TextUtils.equals("VERIFICATION_CODE_PLACEHOLDER",passwod.trim())){
                    input.setText("");
                    Toast.makeText(ConfirmBoPasswordDialog.this.getContext(),"验证码有误",Toast.LENGTH_SHORT).show();
                    return;
                }
                // dismiss runs before the listener, so the listener's work happens while the
                // dialog is already closing.
                dismiss();
                if(listener != null){
                    listener.onConfirm(true);
                }

            }
        });

        return view;
    }


}

/*
 * Base fragment that inflates its layout once per instance and keeps it in rootView. When the view
 * is created again, the same tree, with its state, is returned instead of a fresh inflation.
 * initViews, afterInflate and initData therefore run only on the first onCreateView, while the
 * ButterKnife binding is redone each time. The message dialog matches the activity's.
 */
package com.melsadex.alarm.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsadex.alarm.R;
import com.melsadex.join.mobile.live.widget.dialog.NormalDialog;

/**
 * 基类
 */
public abstract class BaseFragment extends Fragment {
    private final String tag = getClass().getSimpleName();

    protected View rootView;
    protected Unbinder unbinder;
    protected Context context;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void afterInflate(LayoutInflater inflater) {
    }

    protected void initData() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Falls back to the host activity if the callback passes no context.
        if (context != null) {
            this.context = context;
        } else {
            this.context = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            // A reused rootView may still be inside the previous container, and Android will not
            // add a view that already has a parent, so it is removed first.
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
            // Rebinds fields to the same tree; the setup hooks are skipped because they already
            // ran on it.
            unbinder = ButterKnife.bind(this, rootView);
        } else {
            rootView = inflater.inflate(getLayoutId(), container, false);
            unbinder = ButterKnife.bind(this, rootView);
            // Runs inside onCreateView after binding, so a subclass's initData already sees bound
            // views.
            initViews();
            afterInflate(inflater);
            initData();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding happens here rather than in onDestroyView, so bound fields stay valid while
        // rootView is kept for reuse.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void showMessageDialog(String msg) {
        NormalDialog.DialogBuilder builder = new NormalDialog.DialogBuilder(getContext())
                .setDimAmount(0.2f).setWidthRatio(0.7f)
                .setTitleVisible(false).setTitleColor(getResources().getColor(R.color.black_light))
                .setContent(msg).setContentColor(getResources().getColor(R.color.black_light))
                .setSingleButton(true).setCancelable(false)
                .setMidButtonText(getResources().getString(R.string.sure));
        // the builder's listener is read at click time, so it can close the dialog built from it
        final NormalDialog dialog = builder.build();
        builder.setMidClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}

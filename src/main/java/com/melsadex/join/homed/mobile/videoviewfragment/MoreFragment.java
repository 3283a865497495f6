/*
 * Shows a translucent full-screen menu with three actions, each of which closes the menu and then
 * forwards to the OnFragmentListener: details, toggling the favourite state, and a third action
 * whose label depends on the content type. The favourite state and type come from the argument
 * bundle, while the listener comes only through the one-argument constructor, so an instance
 * rebuilt through the no-argument constructor closes on every tap without forwarding anything.
 * Tapping the blank area only closes the menu.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.style.ViewStyler;

public class MoreFragment extends DialogFragment {
    /**
     * Bundle key for the favourite flag, shared by newInstance and onCreateView.
     */
    public static String ARG_IS_FAVORITE = "isFavorite";

    private Button detailButton;
    private Button favoriteButton;
    private Button recommendButton;
    private View spaceView;
    /**
     * Stays false until onCreateView reads the argument, so initViews must run after that read.
     */
    boolean isFavorite = false;
    private OnFragmentListener callback;
    /**
     * Read from the "type" argument, falling back to 2 when it is absent.
     */
    private int type;

    public static MoreFragment newInstance(boolean isFavorite, int type, OnFragmentListener h) {
        MoreFragment frag = new MoreFragment(h);

        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_FAVORITE, isFavorite);
        args.putInt("type", type);
        frag.setArguments(args);

        return frag;
    }

    public MoreFragment() {
    }

    public MoreFragment(OnFragmentListener h) {
        System.out.println("MoreFragment,MoreFragment");
        this.callback = h;
    }

    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires an argument bundle, which newInstance supplies; getArguments() is used without
        // a null check.
        isFavorite = getArguments().getBoolean(ARG_IS_FAVORITE, false);
        type = getArguments().getInt("type", 2);
        View contentView = inflater.inflate(R.layout.frag_more, container, false);
        initViews(contentView);
        return contentView;
    }

    void initViews(View contentView) {
        detailButton = (Button) contentView.findViewById(R.id.more_detail);
        detailButton.setOnClickListener(detailListener);
        ViewStyler.applyIconFont(getActivity(), detailButton.getPaint());

        favoriteButton = (Button) contentView.findViewById(R.id.more_favorite);
        favoriteButton.setOnClickListener(favoriteListener);
        // The label reflects the state at creation only; tapping closes the menu, so the label
        // never needs refreshing here.
        if (isFavorite) {
            favoriteButton.setText("T\n已收藏");
        } else {
            favoriteButton.setText("T\n收藏");
        }
        ViewStyler.applyIconFont(getActivity(), favoriteButton.getPaint());

        recommendButton = (Button) contentView.findViewById(R.id.more_recommend);
        ViewStyler.applyIconFont(getActivity(), recommendButton.getPaint());
        recommendButton.setOnClickListener(recommendListener);
        // Types 1 and 4 get the "选台" label; every other type, including the default 2, gets
        // "猜你喜欢". Both labels route to onRecommend.
        if (type == 1
                || type == 4) {
            recommendButton.setText("丏\n选台");
        } else {
            recommendButton.setText("\u4e0c\n猜你喜欢");
        }

        spaceView = contentView.findViewById(R.id.more_space);
        spaceView.setOnClickListener(dismissListener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    OnClickListener dismissListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    OnClickListener favoriteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog closes before the callback runs, so the listener acts after the menu is
            // gone; the callback is skipped when no listener was given.
            dismiss();
            if (callback != null) {
                callback.onFavoriteToggle();
            }
        }
    };
    OnClickListener detailListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (callback != null) {
                callback.onDetail();
            }
        }
    };
    OnClickListener recommendListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (callback != null) {
                callback.onRecommend();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

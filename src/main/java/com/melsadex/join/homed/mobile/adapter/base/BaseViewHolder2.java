/*
 * Serves as a list-item holder that makes its whole item view clickable: a click goes to the
 * holder's listener's onViewReady when one is set, or else the view is handed to ViewTagRouter;
 * its own onViewReady does nothing.
 */
package com.melsadex.join.homed.mobile.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsadex.join.homed.mobile.callback.ViewReadyListener;
import com.melsadex.join.homed.mobile.log.ViewTagRouter;

public class BaseViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener,ViewReadyListener{

    protected ViewReadyListener listener;

    public BaseViewHolder2(View view) {
        super(view);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onViewReady(v);
        } else {
            ViewTagRouter.routeTagClick(v);
        }
    }

    @Override
    public void onViewReady(View view) {
        
    }
}

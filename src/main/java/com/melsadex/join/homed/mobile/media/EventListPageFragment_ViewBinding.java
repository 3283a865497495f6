/*
 * ButterKnife binding for EventListPageFragment: it assigns the refresh layout, list, page-state
 * view and divider line from the inflated view to the fragment's fields, failing with the field
 * name if a required view is missing or mistyped. unbind nulls all four fields and the target.
 */
package com.melsadex.join.homed.mobile.media;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;

import in.srain.cube.views.ptr.PtrHTFrameLayout;

public class EventListPageFragment_ViewBinding<T extends EventListPageFragment> implements Unbinder {
  protected T target;

  public EventListPageFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.ptrHTFrameLayout = Utils.findRequiredViewAsType(source, R.id.pull_to_fresh_view, "field 'ptrHTFrameLayout'", PtrHTFrameLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.mStateView = Utils.findRequiredViewAsType(source, R.id.page_state, "field 'mStateView'", PageStateLayout.class);
    // The divider is bound with findRequiredView as a plain View, so no type check is made for it.
    target.verticalLine = Utils.findRequiredView(source, R.id.page_line, "field 'verticalLine'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ptrHTFrameLayout = null;
    target.listView = null;
    target.mStateView = null;
    target.verticalLine = null;

    this.target = null;
  }
}

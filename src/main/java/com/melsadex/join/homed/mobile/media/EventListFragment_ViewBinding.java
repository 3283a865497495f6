/*
 * ButterKnife binding for EventListFragment: it finds the tab indicator and the pager in the
 * inflated view and assigns them to the fragment's fields. It fails with an error naming the field
 * if either view is missing or has the wrong type. unbind nulls both fields and the target.
 */
package com.melsadex.join.homed.mobile.media;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.TabPageIndicator;

public class EventListFragment_ViewBinding<T extends EventListFragment> implements Unbinder {
  protected T target;

  public EventListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.indicator = Utils.findRequiredViewAsType(source, R.id.channel__indicator, "field 'indicator'", TabPageIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.channel_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind may run only once, because target is nulled at the end, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.indicator = null;
    target.viewPager = null;

    this.target = null;
  }
}

/*
 * ButterKnife binding for HomeChannelListFragment: it assigns the toolbar, sliding tab layout,
 * pager and status layout from the inflated view to the fragment's fields. Each lookup uses
 * findRequiredViewAsType, which fails with the named field if the view is missing or has another
 * type. unbind nulls all four fields and the target.
 */
package com.melsadex.join.homed.mobile.media;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.melsadex.widget.MultiStatusFrameLayout;

import com.flyco.tablayout.IPanelSlidingTabLayout;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.HomeToolsBarView;

public class HomeChannelListFragment_ViewBinding<T extends HomeChannelListFragment> implements Unbinder {
  protected T target;

  public HomeChannelListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tools_bar, "field 'mToolbar'", HomeToolsBarView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.iPanelSlidingTabLayout, "field 'mTabLayout'", IPanelSlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.channel_pager, "field 'mViewPager'", ViewPager.class);
    target.mStatusFrameLayout = Utils.findRequiredViewAsType(source, R.id.multiStatusFrameLayout, "field 'mStatusFrameLayout'", MultiStatusFrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding is allowed once only, because a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mStatusFrameLayout = null;

    this.target = null;
  }
}

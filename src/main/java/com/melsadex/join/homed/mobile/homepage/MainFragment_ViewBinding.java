/*
 * Binds MainFragment's six Butter Knife view fields: the constructor looks each view up by id in
 * source and assigns it to the fragment, and unbind sets the same fields back to null. Every
 * lookup is required, so a missing id or a view of the wrong type fails during construction, and
 * the error names the field from its description string.
 */
package com.melsadex.join.homed.mobile.homepage;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.melsadex.widget.MultiStatusFrameLayout;

import com.flyco.tablayout.IPanelSlidingTabLayout;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.SearchToolsBarView;

public class MainFragment_ViewBinding<T extends MainFragment> implements Unbinder
{
    protected T target;

    public MainFragment_ViewBinding(T target, View source)
    {
        this.target = target;

        target.mToolsBarView = Utils.findRequiredViewAsType(source, R.id.toolsBarView, "field 'mToolsBarView'", SearchToolsBarView.class);
        target.mWrapTabLayoutView = Utils.findRequiredView(source, R.id.ll_wrap_tab_layout, "field 'mWrapTabLayoutView'");
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.iPanelSlidingTabLayout, "field 'mTabLayout'", IPanelSlidingTabLayout.class);
        target.mAllTypeEntryIcon = Utils.findRequiredViewAsType(source, R.id.img_all_type_entry, "field 'mAllTypeEntryIcon'", ImageView.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
        target.mStatusFrameLayout = Utils.findRequiredViewAsType(source, R.id.multiStatusFrameLayout, "field 'mStatusFrameLayout'", MultiStatusFrameLayout.class);
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        // target is cleared at the end of unbind, so a second call throws here rather than
        // clearing the fields again.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.mToolsBarView = null;
        target.mWrapTabLayoutView = null;
        target.mTabLayout = null;
        target.mAllTypeEntryIcon = null;
        target.mViewPager = null;
        target.mStatusFrameLayout = null;

        this.target = null;
    }
}

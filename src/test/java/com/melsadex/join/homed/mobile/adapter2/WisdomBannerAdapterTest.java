/*
 * Checks that WisdomBannerAdapter builds each new holder's ViewPager from the ads set most
 * recently, not from those set when an earlier holder was made. Ads are built only to a given
 * count, which is all the pager's count depends on here.
 */
package com.melsadex.join.homed.mobile.adapter2;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The wisdom page's ad banner. */
@RunWith(RobolectricTestRunner.class)
public class WisdomBannerAdapterTest {

    private static AdListResp ads(int count) {
        AdListResp resp = new AdListResp();
        // An array made with new holds only nulls, so the list has count null items; only its size
        // matters to the test.
        resp.list = Arrays.asList(new AdListResp.AdItem[count]);
        return resp;
    }

    /** A banner holder made again after the ads changed starts with the latest ads. */
    @Test
    public void aNewHolderStartsWithTheLatestAds() {
        WisdomBannerAdapter banner = new WisdomBannerAdapter(RuntimeEnvironment.getApplication());
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        // A RecyclerView with a layout manager serves as the parent for inflating holders.
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        banner.setAds(ads(2));
        // This first holder is made with two ads; the holder made after setting three must show
        // three.
        banner.onCreateViewHolder(list, 0);
        banner.setAds(ads(3));
        RecyclerView.ViewHolder holder = banner.onCreateViewHolder(list, 0);
        assertEquals(3, ((ViewPager) holder.itemView.findViewById(R.id.viewpager)).getAdapter().getCount());
    }
}

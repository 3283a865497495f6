/*
 * Builds a RecycledViewPool that caps how many scrapped holders are kept for each listed view
 * type.
 */
package com.melsadex.join.homed.mobile.homepage.adapter;

import android.support.v7.widget.RecyclerView;

public final class RecycledPoolFactory {

    public static RecyclerView.RecycledViewPool createPool() {
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();

        // 10003, 10009 and 10014 are types returned by adapters in this package. Types not listed,
        // such as 10033 and 10015, keep the pool's default cap.
        pool.setMaxRecycledViews(10001, 4);
        pool.setMaxRecycledViews(10002, 5);
        pool.setMaxRecycledViews(10003, 5);
        pool.setMaxRecycledViews(10004, 5);
        pool.setMaxRecycledViews(10005, 10);
        pool.setMaxRecycledViews(10006, 10);
        pool.setMaxRecycledViews(10007, 10);
        pool.setMaxRecycledViews(10008, 10);
        pool.setMaxRecycledViews(10009, 10);
        pool.setMaxRecycledViews(10011, 10);
        pool.setMaxRecycledViews(10012, 10);
        pool.setMaxRecycledViews(10013, 10);
        pool.setMaxRecycledViews(10014, 10);
        pool.setMaxRecycledViews(10021, 10);
        pool.setMaxRecycledViews(10022, 10);
        pool.setMaxRecycledViews(10022, 10);
        pool.setMaxRecycledViews(10023, 10);
        // 10034 is the three-slot ad layout, and at most three of its holders are kept.
        pool.setMaxRecycledViews(10034, 3);

        return pool;
    }
}

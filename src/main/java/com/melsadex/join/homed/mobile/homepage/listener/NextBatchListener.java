package com.melsadex.join.homed.mobile.homepage.listener;

/**
 * Told when the "next batch" link of a section footer is tapped.
 */
public interface NextBatchListener {
    void onNextBatch();
}

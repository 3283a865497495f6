package com.melsadex.join.homed.mobile.homepage.listener;

import com.melsadex.join.homed.entity.TypeListObject;

/**
 * Told when the "more" link of a section title or footer is tapped, with the section's category.
 */
public interface ReadMoreListener {
    void onReadMore(TypeListObject.TypeChildren type);
}

package com.melsadex.join.homed.entity;

import java.io.Serializable;

/**
 * Base of the recommended items (RecommendData.RecommendInfo). No caller reads an inherited
 * member, so it is empty.
 */
public class TagResponse implements Serializable {
}

package com.melsadex.join.homed.entity;

import java.io.Serializable;

/**
 * Gson model of the "usable_duration" object. No caller reads any of its members, so it carries none.
 */
public class UsableDuration implements Serializable {
}

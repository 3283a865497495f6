package com.melsadex.join.homed.entity;

import java.io.Serializable;

/**
 * Gson model of the "available_duration" object. No caller reads any of its members, so it carries none.
 */
public class AvailableDuration implements Serializable {
}

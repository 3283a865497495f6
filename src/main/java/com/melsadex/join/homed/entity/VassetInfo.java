package com.melsadex.join.homed.entity;

import java.io.Serializable;

/**
 * Gson model of the "vasset_info" object. No caller reads any of its members, so it carries none.
 */
public class VassetInfo implements Serializable {
}

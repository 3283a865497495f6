package com.melsadex.join.homed.entity;

import java.io.Serializable;

/**
 * Gson model of the "chnl_cfg" object. No caller reads any of its members, so it carries none.
 */
public class ChnlCfg implements Serializable {
}

package com.melsadex.join.homed.entity;

/**
 * A plain {ret, ret_msg} answer.
 */
public class SimpleResponseObject extends BaseResponse {
}

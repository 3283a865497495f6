/*
 * Gson model of a payment reply holding pay_url, code_url, pay_id and pay_info strings, of which
 * only pay_url and pay_info have getters.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayInfoObject extends BaseResponse {
    @Expose
    private String pay_url;
    @Expose
    private String code_url;
    @Expose
    private String pay_id;
    @Expose
    @SerializedName("pay_info")
    private String pay_info;


    public String getPay_url() {
        return pay_url;
    }

    public String getPay_info() {
        return pay_info;
    }
}

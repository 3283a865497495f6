/*
 * One price option for a purchasable item, parsed by Gson: amount, currency, platform, valid and
 * usable durations, asset info, and a price id and name. Only amount has accessors, while priceId
 * and priceName are public fields.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Price implements Serializable {
    @Expose
    private ValidDuration valid_duration;

    @Expose
    private VassetInfo vasset_info;

    /**
     * Boxed Integer, so a missing key leaves null rather than 0, and unboxing getAmount's result
     * would then throw.
     */
    @Expose
    private Integer amount;

    @Expose
    private Integer currency;

    @Expose
    private Integer business_plateform;

    @SerializedName(value = "price_id")
    public String priceId;

    @SerializedName(value = "price_name")
    public String priceName;

    @Expose
    private UsableDuration usable_duration;

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }
}

/*
 * Gson model of a price query. The list array becomes target_list, with one PriceTargetItem per
 * priced target, and total sits beside it. Each item carries the target's id, name, type and sub
 * type, order type, description, usable and available durations, and its list of Price options.
 * Items have getters and setters for most of these. available_duration has only a setter, and
 * sub_type and desc have neither.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PriceInfoObject extends BaseResponse {

    @Expose
    private int total;

    /**
     * The JSON key is list, not target_list. getTarget_list returns null when that key is absent.
     */
    @Expose
    @SerializedName("list")
    private List<PriceTargetItem> target_list;

    public List<PriceTargetItem> getTarget_list() {
        return target_list;
    }

    public static class PriceTargetItem implements Serializable {
        @Expose
        private String target_id;

        @Expose
        private String target_name;

        /**
         * Typed as ArrayList to match the Price list in PackageDetailObject. setPrice replaces the
         * whole list reference rather than merging entries.
         */
        @Expose
        @SerializedName(value = "price")
        private ArrayList<Price> price;

        @Expose
        private int order_type;

        @Expose
        private int target_type;

        /**
         * Both duration fields are read from the same key names as in PackageDetailObject and use
         * the same UsableDuration and AvailableDuration types.
         */
        @Expose
        private UsableDuration usable_duration;

        @Expose
        private AvailableDuration available_duration;

        @Expose
        private int sub_type;

        @Expose
        private String desc;

        public String getTarget_id() {
            return target_id;
        }

        public void setTarget_id(String target_id) {
            this.target_id = target_id;
        }

        public String getTarget_name() {
            return target_name;
        }

        public void setTarget_name(String target_name) {
            this.target_name = target_name;
        }

        public ArrayList<Price> getPrice() {
            return price;
        }

        public void setPrice(ArrayList<Price> price) {
            this.price = price;
        }

        public int getOrder_type() {
            return order_type;
        }

        public void setOrder_type(int order_type) {
            this.order_type = order_type;
        }

        public int getTarget_type() {
            return target_type;
        }

        public void setTarget_type(int target_type) {
            this.target_type = target_type;
        }

        public void setAvailable_duration(AvailableDuration available_duration) {
            this.available_duration = available_duration;
        }

        public UsableDuration getUsable_duration() {
            return usable_duration;
        }

        public void setUsable_duration(UsableDuration usable_duration) {
            this.usable_duration = usable_duration;
        }
    }

}

/*
 * Gson model of a user's order records. The list array is read into OrderRecordInfoList and
 * exposed through getOrderInfoList, with total alongside. Each OrderRecordInfo is a flat record of
 * one order: product id and name, order id, type, product type and status, payment mode, sum,
 * description, operater, and order and expiry times. Every record field has both a getter and a
 * setter, so records can be built or edited by hand as well as parsed.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderRecordListObject extends BaseResponse {
    @Expose
    @SerializedName("list")
    private List<OrderRecordInfo> OrderRecordInfoList;

    @Expose
    private int total;

    /**
     * Named like the getter in OrderListObject, but returns OrderRecordInfo items. It is null when
     * the response had no list key.
     */
    public List<OrderRecordInfo> getOrderInfoList() {
        return OrderRecordInfoList;
    }

    /**
     * Static nested class, so Gson can create records without an enclosing list object.
     */
    public static class OrderRecordInfo implements Serializable {
        /**
         * expired_time and order_time are longs, so values past the int range fit. order_id,
         * product_id and sum are ints.
         */
        @Expose
        private long expired_time;
        @Expose
        private String operater;
        @Expose
        private long order_time;
        @Expose
        private String order_desc;
        @Expose
        private int order_id;
        @Expose
        private int order_product_type;
        @Expose
        private int order_status;
        @Expose
        private int order_type;
        @Expose
        private int payment_mode;
        @Expose
        private int product_id;
        @Expose
        private String product_name;
        @Expose
        private int sum;

        public long getExpired_time() {
            return expired_time;
        }

        public void setExpired_time(long expired_time) {
            this.expired_time = expired_time;
        }

        public String getOperater() {
            return operater;
        }

        public void setOperater(String operater) {
            this.operater = operater;
        }

        public String getOrder_desc() {
            return order_desc;
        }

        public void setOrder_desc(String order_desc) {
            this.order_desc = order_desc;
        }

        public int getOrder_id() {
            return order_id;
        }

        public void setOrder_id(int order_id) {
            this.order_id = order_id;
        }

        public int getOrder_product_type() {
            return order_product_type;
        }

        public void setOrder_product_type(int order_product_type) {
            this.order_product_type = order_product_type;
        }

        public int getOrder_status() {
            return order_status;
        }

        public void setOrder_status(int order_status) {
            this.order_status = order_status;
        }

        public int getOrder_type() {
            return order_type;
        }

        public void setOrder_type(int order_type) {
            this.order_type = order_type;
        }

        public int getPayment_mode() {
            return payment_mode;
        }

        public void setPayment_mode(int payment_mode) {
            this.payment_mode = payment_mode;
        }

        public int getProduct_id() {
            return product_id;
        }

        public void setProduct_id(int product_id) {
            this.product_id = product_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public int getSum() {
            return sum;
        }

        public void setSum(int sum) {
            this.sum = sum;
        }

        public long getOrder_time() {
            return order_time;
        }

        public void setOrder_time(long order_time) {
            this.order_time = order_time;
        }
    }
}

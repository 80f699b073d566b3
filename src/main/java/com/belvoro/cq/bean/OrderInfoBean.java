/*
 * Holds one order as ten string fields that Gson fills by reflection from JSON keys spelled
 * exactly like the snake_case field names; with no setters, the getters only return what the
 * parser wrote, and a key missing from the JSON leaves its field null.
 */
package com.belvoro.cq.bean;

/**
 * The page's pay(json) order, read by Gson; JsBridge.pay renames its fields for the SDK.
 */
public class OrderInfoBean {
    private String role_id;
    private String server_id;
    private String order_id;
    /**
     * Text as the page sends it: in the tests "12.34" reaches the charge view as 1234 fen.
     */
    private String amount;
    private String product_id;
    private String role_name;
    private String server_name;
    private String goods_name;
    private String role_level;
    private String sign;

    public String getRole_id() {
        return role_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getAmount() {
        return amount;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public String getSign() {
        return sign;
    }
}

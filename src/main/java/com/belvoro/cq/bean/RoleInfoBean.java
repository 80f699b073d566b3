/*
 * Holds one role report as sixteen string fields that Gson fills from JSON keys matching the field
 * names; fields absent from the JSON stay null, and numeric values such as vip_level or power
 * arrive as text, so any numeric use needs parsing.
 */
package com.belvoro.cq.bean;

/**
 * The page's sendUserInfo(json) role, read by Gson; JsBridge.sendUserInfo turns it into the SDK's role map.
 */
public class RoleInfoBean {
    private String server_id;
    private String server_name;
    private String role_id;
    private String role_name;
    private String role_level;
    private String money_id;
    private String money_name;
    private String money_num;
    private String vip_level;
    private String power;
    private String sex;
    /**
     * Job codes in the tests: "1" becomes profession 战士, "2" 法师, "3" 道士, and "4" an empty
     * profession.
     */
    private String job;
    private String circle;
    private String party_id;
    private String party_name;
    /**
     * In the tests "0" is reported as type start, "1" as create and "2" as upgrade, while for "5"
     * no "type":"null" entry is logged.
     */
    private String data_type;

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public String getMoney_id() {
        return money_id;
    }

    public String getMoney_name() {
        return money_name;
    }

    public String getMoney_num() {
        return money_num;
    }

    public String getVip_level() {
        return vip_level;
    }

    public String getPower() {
        return power;
    }

    public String getSex() {
        return sex;
    }

    public String getJob() {
        return job;
    }

    public String getCircle() {
        return circle;
    }

    public String getParty_id() {
        return party_id;
    }

    public String getParty_name() {
        return party_name;
    }

    public String getData_type() {
        return data_type;
    }
}

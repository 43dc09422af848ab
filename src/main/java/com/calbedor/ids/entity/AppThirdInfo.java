/*
 * Holds one third-party platform's connection settings, deserialized by fastjson from objects
 * whose keys match the constructor's JSONField names. Each entry carries separate key and secret
 * pairs for test and production use, plus an app name and a type string. The setters allow any of
 * these values to be replaced after parsing.
 */
package com.calbedor.ids.entity;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 第三方连接信息实体类
 */

public class AppThirdInfo {
    /**
     * The test pair and the production pair are stored independently; nothing in this class picks
     * one over the other.
     */
    private String testappkey;
    private String testappsecret;
    private String productappkey;
    private String productappsecret;
    private String appname;
    private String type;

    /**
     * Marked as the fastjson creator, so parsing calls this constructor with each argument taken
     * from the named JSON key; a key absent from the input arrives as null.
     */
    @JSONCreator
    public AppThirdInfo(@JSONField(name = "testappkey") String testappkey,
                        @JSONField(name = "testappsecret") String testappsecret,
                        @JSONField(name = "productappkey") String productappkey,
                        @JSONField(name = "productappsecret") String productappsecret,
                        @JSONField(name = "appname") String appname,
                        @JSONField(name = "type") String type) {
        this.testappkey = testappkey;
        this.testappsecret = testappsecret;
        this.productappkey = productappkey;
        this.productappsecret = productappsecret;
        this.appname = appname;
        this.type = type;
    }

    public String getTestappkey() {
        return testappkey;
    }

    public void setTestappkey(String testappkey) {
        this.testappkey = testappkey;
    }

    public String getTestappsecret() {
        return testappsecret;
    }

    public void setTestappsecret(String testappsecret) {
        this.testappsecret = testappsecret;
    }

    public String getProductappkey() {
        return productappkey;
    }

    public void setProductappkey(String productappkey) {
        this.productappkey = productappkey;
    }

    public String getProductappsecret() {
        return productappsecret;
    }

    public void setProductappsecret(String productappsecret) {
        this.productappsecret = productappsecret;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints every field, secrets included, in the form AppThirdInfo{testappkey='a', ...}; a null
     * field prints as null.
     */
    @Override
    public String toString() {
        return "AppThirdInfo{" +
                "testappkey='" + testappkey + '\'' +
                ", testappsecret='" + testappsecret + '\'' +
                ", productappkey='" + productappkey + '\'' +
                ", productappsecret='" + productappsecret + '\'' +
                ", appname='" + appname + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}

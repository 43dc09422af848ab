/*
 * Wraps a provider-list response parsed by fastjson: two status strings and the list of
 * AppThirdInfo entries, each built through that class's own creator constructor.
 */
package com.calbedor.ids.entity;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 第三方平台类型实体描述
 */

public class ThirdInfoData {

    private String providersuccess;
    private String providererror;
    private List<AppThirdInfo> appThirdInfo;

    /**
     * The JSON key is the lowercase "appthirdinfo", while the field and accessors use
     * appThirdInfo; this creator constructor bridges the two names.
     */
    @JSONCreator
    public ThirdInfoData(@JSONField(name = "providersuccess") String providersuccess,
                         @JSONField(name = "providererror") String providererror,
                         @JSONField(name = "appthirdinfo") List<AppThirdInfo> appthirdinfo) {
        this.providersuccess = providersuccess;
        this.providererror = providererror;
        this.appThirdInfo = appthirdinfo;
    }

    public String getProvidersuccess() {
        return providersuccess;
    }

    public void setProvidersuccess(String providersuccess) {
        this.providersuccess = providersuccess;
    }

    public String getProvidererror() {
        return providererror;
    }

    public void setProvidererror(String providererror) {
        this.providererror = providererror;
    }

    public List<AppThirdInfo> getAppThirdInfo() {
        return appThirdInfo;
    }

    public void setAppThirdInfo(List<AppThirdInfo> appThirdInfo) {
        this.appThirdInfo = appThirdInfo;
    }

    /**
     * Only the two status strings are printed; the list of entries is left out of the output.
     */
    @Override
    public String toString() {
        return "ThirdInfoData{" +
                "providersuccess='" + providersuccess + '\'' +
                ", providererror='" + providererror + '\'' +
                '}';
    }
}

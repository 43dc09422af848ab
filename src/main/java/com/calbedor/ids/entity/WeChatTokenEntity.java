/*
 * Carries the access token, refresh token and openid from a WeChat token response, mapped by
 * fastjson through the creator constructor.
 */
package com.calbedor.ids.entity;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 微信认证接口返回对象
 */

public class WeChatTokenEntity {
    private String mAccess_token;
    private String mRefresh_token;
    private String mOpenid;

    /**
     * JSON keys such as "access_token" fill the m-prefixed fields; the accessors keep that prefix,
     * as in getmAccess_token.
     */
    @JSONCreator
    public WeChatTokenEntity(@JSONField(name = "access_token") String access_token,
                              @JSONField(name = "refresh_token") String refresh_token,
                              @JSONField(name = "openid") String openid) {
        this.mAccess_token = access_token;
        this.mRefresh_token = refresh_token;
        this.mOpenid = openid;
    }

    public String getmAccess_token() {
        return mAccess_token;
    }

    public void setmAccess_token(String mAccess_token) {
        this.mAccess_token = mAccess_token;
    }

    public String getmRefresh_token() {
        return mRefresh_token;
    }

    public void setmRefresh_token(String mRefresh_token) {
        this.mRefresh_token = mRefresh_token;
    }

    public String getmOpenid() {
        return mOpenid;
    }

    public void setmOpenid(String mOpenid) {
        this.mOpenid = mOpenid;
    }
}

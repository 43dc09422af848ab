/*
 * Contract for a third-party open-platform client: the manager checks isValid, then calls init,
 * before authorize or transpond are used.
 */
package com.calbedor.ids;

import android.content.Context;

import com.calbedor.ids.client.AuthorizeListener;

import java.util.HashMap;

/**
 * 封装第三方开放平台客户端，包括初始化（init），授权（authorize）
 */
public interface PlatformClient {
    void init(HashMap<String, String> initParams, Context context);

    void authorize(AuthorizeListener listener);

    void transpond(HashMap<String, Object> extra);

    boolean isValid();

}

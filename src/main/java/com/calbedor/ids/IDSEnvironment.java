/*
 * Pairs each environment with three values that IDSService.init copies into its static fields: the
 * login-service URL, the URL of the platform query service, and the app secret sent with that
 * query. Which constant is passed also decides whether init takes the test or the product platform
 * keys.
 */
package com.calbedor.ids;

/**
 * 服务环境：登录服务（IDS）和第三方平台查询服务（HERE）的地址，以及查询用的应用密钥
 */
public enum IDSEnvironment {
    IDSEnvDevelopment("https://ids-test.vendor.example/ids/idsservice",
            "https://here-test.vendor.example/here/hereservice", "here-test-app-secret"),
    IDSEnvProduction("https://ids.vendor.example/ids/idsservice",
            "https://here.vendor.example/here/hereservice", "here-app-secret");

    private final String idsURL;
    private final String hereURL;
    private final String secretKey;

    IDSEnvironment(String idsURL, String hereURL, String secretKey) {
        this.idsURL = idsURL;
        this.hereURL = hereURL;
        this.secretKey = secretKey;
    }

    public String getIdsURL() {
        return idsURL;
    }

    public String getHereURL() {
        return hereURL;
    }

    public String getSecretKey() {
        return secretKey;
    }
}

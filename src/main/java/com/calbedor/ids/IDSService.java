/*
 * Static client for the login service and the third-party platform query, driven by callbacks from
 * a Volley queue. init must run first: it stores the keys, names and URLs in static fields,
 * creates the request queue and asks the query service which platforms are configured, then builds
 * platformManager from the answer. Each login-service call builds a text of key=value pairs joined
 * by &, encrypts it with Encrypt under secretKey, and posts it as the form field data to idsUrl.
 * The listener then gets the decrypted reply or the error. Calls with idsServiceType
 * httpssoservice identify themselves with coAppName and serviceName, and calls with remoteapi use
 * appName and method.
 */
package com.calbedor.ids;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calbedor.ids.client.AuthorizeListener;
import com.calbedor.ids.entity.AppThirdInfo;
import com.calbedor.ids.entity.ThirdInfoData;
import com.calbedor.ids.entity.WeChatTokenEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Ids SDK 操作类
 */
public final class IDSService {

    /**
     * The only instance methods are postRequest and getRequest, and all other state is static, so
     * this one lazily created object exists just to reach those two.
     */
    private static IDSService instance = null;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    static synchronized IDSService getInstance() {
        if (instance == null) {
            instance = new IDSService();
        }

        return instance;
    }

    /**
     * Sent as thirdappname in the platform query, and as appName or coAppName in every
     * login-service call.
     */
    private static String appName;

    private static String appSecret;//用于查询第三方平台的参数使用
    private static String idsUrl;
    private static String hereUrl;

    /**
     * Sent as the type field; most calls leave it out when null, but oauthLoginFromApp puts it in
     * without checking.
     */
    private static String clientType;//具体的项目类型

    /**
     * Created by init; postRequest and getRequest add to it, so any request made before init
     * throws NullPointerException.
     */
    private static RequestQueue requestQueue;

    // ----------------- 权限认证接口 使用参数 ----------------- //
    private static String coSessionId;//次要参数，客户端申明的sessionId 【可选】

    // ----------------- 加解密 使用参数 ----------------- //
    static String secretKey;

    //第三方SDK的管理类
    static PlatformManager platformManager;

    //初始化时传入的Context
    static Context appContext;

    /**
     * 初始化，查询第三方平台信息，初始化第三方的管理类并回调可用的平台；查询失败时回调IDSException
     * @param appName   在HERE平台中申请的应用名字
     * @param environment 服务环境
     * @param type 针对HERE平台中不同的项目，设置不同的属性值
     * @param context 用于创建请求队列和初始化第三方平台
     * @param listener 用于注册回来结果事件
     */
    public static void init(String secretKey, String appName, IDSEnvironment environment, String type, Context context, final RegistThirdControlerListener listener) {

        // All configuration is static and every init call overwrites it, so a second init switches
        // all later requests to the new environment and keys.
        IDSService.secretKey = secretKey;
        IDSService.appName = appName;
        IDSService.clientType = type;

        IDSService.hereUrl = environment.getHereURL();
        IDSService.idsUrl = environment.getIdsURL();
        IDSService.appSecret = environment.getSecretKey();
        IDSService.appContext = context;

        // Each init call creates a new queue and replaces the field with it.
        requestQueue = Volley.newRequestQueue(context);

        // Reports failure in three cases: the request failed (e set), the reply can't be parsed as
        // ThirdInfoData, or the reply has no AppThirdInfo list. Each case gives the listener a
        // null array and an IDSException with the third-party query error code.
        RequestListener thirdInfoListener = new RequestListener() {
            @Override
            public void onCompletion(String result, Exception e) {
                //获取到第三方的数据之后，解析出来；无法解析或没有第三方数据时同样回调失败
                List<AppThirdInfo> infoArray = null;
                try {
                    // fastjson parse errors are RuntimeExceptions; the empty catch leaves
                    // infoArray null, so they take the same failure branch.
                    ThirdInfoData thirdInfoData = e != null ? null : JSON.parseObject(result, ThirdInfoData.class);
                    infoArray = thirdInfoData == null ? null : thirdInfoData.getAppThirdInfo();
                } catch (RuntimeException ex) {
                }
                if (infoArray == null) {
                    listener.onCompletion(null, new IDSException(IDSException.ErrorCode.HaierGetThirdPartyFailed));
                } else {

                    //校验第三方数据
                    HashMap<String, HashMap<String, String>> params = new HashMap<>();

                    // Builds a map of type -> {appId, appSecret}, taking the test keys for
                    // IDSEnvDevelopment and the product keys for IDSEnvProduction; two entries
                    // with the same type leave only the later one. The local appSecret shadows the
                    // static field, which keeps the query secret. Example: production and one
                    // entry of type T give {T: {appId: productappkey, appSecret:
                    // productappsecret}}.
                    for (AppThirdInfo info : infoArray) {
                        String appId = null, appSecret = null;
                        switch (environment) {
                            case IDSEnvDevelopment:
                                appId = info.getTestappkey();
                                appSecret = info.getTestappsecret();
                                break;
                            case IDSEnvProduction:
                                appId = info.getProductappkey();
                                appSecret = info.getProductappsecret();
                                break;
                        }
                        HashMap<String, String> pair = new HashMap<>();
                        pair.put("appId", appId);
                        pair.put("appSecret", appSecret);
                        params.put(info.getType(), pair);
                    }

                    // A fresh manager replaces any earlier one, and the listener receives whatever
                    // validPlatform returns. authorize and transpond read this field, so they work
                    // only after a successful query.
                    platformManager = new PlatformManager();
                    platformManager.init(params, appContext);

                    listener.onCompletion(platformManager.validPlatform(), null);
                }
            }
        };

        // Form fields for the query service: the fixed caller name IDSService, the environment's
        // app secret, and the service and method to run, with this app's name placed inside the
        // params object text.
        HashMap<String, String> map = new HashMap<>();
        map.put("appName", "IDSService");
        map.put("appSecret", appSecret);
        map.put("serviceName", "usercenterPhoneProviderService");
        map.put("methodName", "queryThirdPartyInfo");
        map.put("params", "{thirdappname:\'" + appName + "\'}");
        map.put("accessMode", "APP");

        // The secretKey field sent here is a request key, not the data key: four random digits,
        // the current time in ms, and a checksum of now*3 + code² - 2014. Example: code 0123 and
        // now 1000 give 3000 + 15129 - 2014 = 16115, so the key is 01231000_16115.
        String code = randomCode();
        long now = System.currentTimeMillis();
        long checksum = now * 3 + Integer.valueOf(code) * Integer.valueOf(code) - 2014;
        String requestKey = code + now + "_" + checksum;
        map.put("secretKey", requestKey);
        map.put("resultFormat", "false");

        getInstance().postRequest(hereUrl, map, thirdInfoListener);
    }

    /**
     * 转发给第三方平台处理，比如QQ的分享回调
     */
    public static void transpond(String type, HashMap<String, Object> extra) {
        // Passes type and extra to platformManager, which init sets only after a successful
        // platform query; before that the field is null and this throws NullPointerException.
        platformManager.transpond(type, extra);
    }


    /**
     * 获取微信的用户信息
     *
     * @param code    调用微信登录接口得到的Code信息
     * @param appID   对应申请微信时的appID
     * @param secret  对应申请微信时的Secret
     * @param listener 用于获取Response事件，如果返回失败，则返回对应errorCode的IDSException
     */
    public static void getWeChatUserInfo(String code, String appID, String secret, final RequestListener listener) {
        // Two chained GETs to the WeChat API. The first trades the login code for an access token
        // and openid, and the second fetches the user info with them; only the second reply
        // reaches listener as text. appID, secret and code go into the URL without encoding.
        final String wxAccessUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appID + "&secret=" + secret + "&code=" + code + "&grant_type=authorization_code";

        getInstance().getRequest(wxAccessUrl,
                new RequestListener() {
                    @Override
                    public void onCompletion(String result, Exception e) {
                        if (e == null) {
                            WeChatTokenEntity entity = JSON.parseObject(result, WeChatTokenEntity.class);
                            //再根据这个授权码，获取相应的USerInfo
                            final String wxUserinfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
                                    + entity.getmAccess_token()
                                    + "&openid="
                                    + entity.getmOpenid();

                            getInstance().getRequest(wxUserinfoUrl,
                                    new RequestListener() {
                                        @Override
                                        public void onCompletion(String result, Exception e) {
                                            if (e == null) {
                                                listener.onCompletion(result, null);
                                            } else {
                                                listener.onCompletion(null, new IDSException(IDSException.ErrorCode.WeixinNoAccessToken));
                                            }
                                        }
                                    });
                        } else {
                            // A failed first step reports TencentNoAccessToken and a failed second
                            // step reports WeixinNoAccessToken; the Volley error itself is not
                            // passed on.
                            listener.onCompletion(null, new IDSException(IDSException.ErrorCode.TencentNoAccessToken));
                        }
                    }
                });
    }

    /**
     * Returns four decimal digits as a string, so leading zeros survive. Each digit is
     * Math.round(random * 9), which ranges over 0 to 9; a random value of 0.5 gives round(4.5) =
     * 5. init parses the string back with Integer.valueOf for the checksum.
     */
    private static String randomCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(Math.round(Math.random() * 9));
        }
        return sb.toString();
    }

    /**
     * 第三方登录成功之后，授权登录获取用户信息
     */
    public static void authorize(String type, final RequestListener listener) {
        // Has platformManager run the platform login for type. On success its five result fields
        // feed oauthLoginFromApp, so listener gets the login service's decrypted reply; on failure
        // listener gets the platform's exception unchanged.
        platformManager.authorize(type, new AuthorizeListener() {
            @Override
            public void onCompletion(HashMap<String, String> result, Exception e) {
                if (e == null) {
                    String authSite = result.get("authSite");
                    String nick = result.get("nick");
                    String openId = result.get("openId");
                    String sex = result.get("sex");
                    String head = result.get("head");

                    IDSService.oauthLoginFromApp(authSite, nick, openId, sex, head, listener);
                } else {
                    listener.onCompletion(null, e);
                }
            }
        });
    }

    /**
     * 第三方登录信息后台接口
     *
     * @param authSite  第三方登录站点
     * @param nick      昵称
     * @param openId    第三方登录的ID 用于绑定
     * @param sex       性别
     * @param head      头像
     */
    public static void oauthLoginFromApp(String authSite, String nick, String openId, String sex, String head, final RequestListener listener) {
        HashMap<String, String> param = new HashMap<>();

        // Plaintext before encryption, e.g.
        // authSite=S&coSessionId=<uuid>&nick=...&name=<openId>&sex=...&head=...; openId travels
        // under the key name, and authSite and the UUID skip Uri.encode.
        StringBuffer bf = new StringBuffer();
        bf.append("authSite=").append(authSite).append("&");
        // Each login call makes a new UUID and stores it in the static field, overwriting the
        // previous one; findUserBySSOID and logout take this value as a parameter instead of
        // reading the field.
        coSessionId = UUID.randomUUID().toString();
        bf.append("coSessionId=").append(coSessionId).append("&");

        bf.append("nick=").append(Uri.encode(nick)).append("&");
        bf.append("name=").append(Uri.encode(openId)).append("&");
        bf.append("sex=").append(Uri.encode(sex)).append("&");
        bf.append("head=").append(Uri.encode(head));

        String data = Encrypt.Encrypt(bf.toString(), secretKey);

        param.put("coAppName", appName);
        param.put("idsServiceType", "httpssoservice");
        param.put("serviceName", "oauthLoginFromApp");
        param.put("data", data);
        param.put("type", clientType);

        getInstance().postRequest(idsUrl, param, new RequestListener() {
            @Override
            public void onCompletion(String result, Exception e) {
                if (e == null) {
                    // Replies come back Base64-encrypted under the same secretKey and are
                    // decrypted before the listener sees them.
                    String responseText = Encrypt.Decrypt(result, secretKey);
                    listener.onCompletion(responseText, null);
                } else {
                    listener.onCompletion(null, e);
                }
            }
        });
    }

    /**************************** Phone verification code implementation ******************************/


    /**
     * 发送验证码到用户手机上
     *
     * @param mobile       手机号
     * @param confirmType   If you are registering, fill in 'register', if login, fill in 'login'
     */
    public static void sendVerifyCode(String mobile, String confirmType, final RequestListener sendVerifyCodeRequestListener) {
        // confirmType must be non-null. login sends confirm code 8 with the loginByCode template,
        // and register sends 999 with the AppDemoRegMobile template; any other value sends only
        // the first four pairs, ending in &.
        HashMap<String, String> params = new HashMap<>();

        StringBuffer bf = new StringBuffer();
        bf.append("domainName=Haier&");
        bf.append("attributeName=mobile&");
        bf.append("attributeValue=").append(Uri.encode(mobile)).append("&");
        bf.append("retriedTime=3&");
        if (confirmType.equals("login")) {
            bf.append("confirmType=8&");
            bf.append("templateName=loginByCode");
        } else if (confirmType.equals("register")) {
            bf.append("confirmType=999&");
            bf.append("templateName=AppDemoRegMobile");
        }

        String data = bf.toString();

        params.put("appName", appName);

        //加密数据
        String encryptData = Encrypt.Encrypt(data, secretKey);
        params.put("idsServiceType", "remoteapi");
        params.put("method", "sendVerifyCode");
        // clientType is optional here; a null value leaves the type field out of the form.
        if (clientType != null) {
            params.put("type", clientType);
        }
        params.put("data", encryptData);

        getInstance().postRequest(idsUrl, params, new RequestListener() {
            @Override
            public void onCompletion(String result, Exception e) {
                if (e == null) {
                    String responseText = Encrypt.Decrypt(result, secretKey);
                    sendVerifyCodeRequestListener.onCompletion(responseText, null);
                } else {
                    sendVerifyCodeRequestListener.onCompletion(null, e);
                }
            }
        });
    }

    /**
     * 通过手机号和用户名注册用户
     *
     * @param loginName  用户名
     * @param password    注册密码
     * @param mobile      用户手机号
     * @param verifyCode  验证码
     */
    public static void userRegisterWithVerifyCode(String loginName, String password, String mobile, String verifyCode, final RequestListener loginRequestListener) {
        HashMap<String, String> params = new HashMap<>();

        StringBuffer bf = new StringBuffer();
        // loginName fills both userName and loginAccountName; confirmType 999 is the same value
        // sendVerifyCode sends for register.
        bf.append("userName=").append(Uri.encode(loginName)).append("&");
        bf.append("loginAccountName=").append(Uri.encode(loginName)).append("&");
        bf.append("password=").append(Uri.encode(password)).append("&");
        bf.append("attributeName=mobile&");
        bf.append("attributeValue=").append(Uri.encode(mobile)).append("&");
        bf.append("activationCode=").append(Uri.encode(verifyCode)).append("&");
        bf.append("confirmType=999");

        String data = bf.toString();

        params.put("appName", appName);

        //加密数据
        String encryptData = Encrypt.Encrypt(data, secretKey);
        params.put("idsServiceType", "remoteapi");
        params.put("method", "userRegisterWithVerifyCode");
        if (clientType != null) {
            params.put("type", clientType);
        }
        params.put("data", encryptData);

        getInstance().postRequest(idsUrl, params, new RequestListener() {
            @Override
            public void onCompletion(String result, Exception e) {
                if (e == null) {
                    // Catching here turns a Decrypt failure, such as a reply that isn't this key's
                    // data, into the listener's error argument instead of an exception thrown from
                    // Volley's response callback.
                    try {
                        String responseText = Encrypt.Decrypt(result, secretKey);
                        loginRequestListener.onCompletion(responseText, null);
                    } catch (Exception ex) {
                        loginRequestListener.onCompletion(null, ex);
                    }
                } else {
                    loginRequestListener.onCompletion(null, e);
                }
            }
        });
    }

    /**
     * 通过账号和密码的方式登录
     * @param loginType 登录类型，用户名为：userName 邮箱为：email 手机为：mobile
     * @param loginKey  login key 对应与userName、email、moblie 每个key对应的具体的值
     * @param password  密码
     */
    public static void loginByUP(String loginType, String loginKey, String password, final RequestListener loginByUPRequestListener) {
        HashMap<String, String> params = new HashMap<>();

        StringBuffer bf = new StringBuffer();

        // loginType decides how loginKey is sent. userName sends it as is; email and mobile wrap
        // it as loginType=...;loginKey=... inside the userName value; any other type sends no
        // userName at all. Example: mobile and 12345 give
        // userName=loginType=mobile;loginKey=12345&.
        if (loginType.equals("userName")) {
            bf.append("userName=").append(Uri.encode(loginKey)).append("&");
        } else if (loginType.equals("email")) {
            bf.append("userName=").append("loginType=email;loginKey=" + Uri.encode(loginKey)).append("&");
        } else if (loginType.equals("mobile")) {
            bf.append("userName=").append("loginType=mobile;loginKey=" + Uri.encode(loginKey)).append("&");
        }
        bf.append("password=").append(Uri.encode(password)).append("&");
        // clientIP is a fixed value, not the device's address.
        bf.append("clientIP=192.168.10.108&");
        coSessionId = UUID.randomUUID().toString();
        bf.append("coSessionId=").append(coSessionId).append("&");

        String data = bf.toString();

        /**** 以下为请求必填参数 ****/
        params.put("coAppName", appName);

        //加密数据
        String encryptData = Encrypt.Encrypt(data, secretKey);
        params.put("idsServiceType", "httpssoservice");
        params.put("serviceName", "loginByUP");
        if (clientType != null) {
            params.put("type", clientType);
        }
        params.put("data", encryptData);

        getInstance().postRequest(idsUrl, params, new RequestListener() {
            @Override
            public void onCompletion(String result, Exception e) {
                if (e == null) {
                    try {
                        String responseText = Encrypt.Decrypt(result, secretKey);
                        loginByUPRequestListener.onCompletion(responseText, null);
                    } catch (Exception ex) {
                        loginByUPRequestListener.onCompletion(null, ex);
                    }
                } else {
                    loginByUPRequestListener.onCompletion(null, e);
                }
            }
        });
    }

    /**
     * 验证码登录
     */
    public static void loginByVerifyCode(String attrValue, String verifyCode,
                                         final RequestListener loginByVerifyCodeRequestListener) {
        HashMap<String, String> params = new HashMap<>();

        StringBuffer bf = new StringBuffer();
        // attrName is always mobile, matching the attribute sendVerifyCode uses, so attrValue is
        // the phone number and verifyCode the code sent to it.
        bf.append("domainName=Haier&");
        bf.append("attrName=mobile&");
        bf.append("attrValue=").append(Uri.encode(attrValue)).append("&");
        bf.append("verifyCode=").append(Uri.encode(verifyCode)).append("&");
        coSessionId = UUID.randomUUID().toString();
        bf.append("coSessionId=").append(coSessionId).append("&");
        bf.append("needLoginedUser=true&");
        bf.append("version=v5.0");

        String data = bf.toString();

        /**** 以下为请求必填参数 ****/
        params.put("coAppName", appName);

        //加密数据
        String encryptData = Encrypt.Encrypt(data, secretKey);
        params.put("idsServiceType", "httpssoservice");
        params.put("serviceName", "loginByVerifyCode");
        if (clientType != null) {
            params.put("type", clientType);
        }
        params.put("data", encryptData);

        getInstance().postRequest(idsUrl, params,
                new RequestListener() {
                    @Override
                    public void onCompletion(String result, Exception e) {
                        if (e == null) {
                            try {
                                String responseText = Encrypt.Decrypt(result, secretKey);
                                loginByVerifyCodeRequestListener.onCompletion(responseText, null);
                            } catch (Exception ex) {
                                loginByVerifyCodeRequestListener.onCompletion(null, ex);
                            }
                        } else {
                            loginByVerifyCodeRequestListener.onCompletion(null, e);
                        }
                    }
                });
    }

    /**
     * 使用登录获取到的SSOID免密登录客户端
     */
    public static void findUserBySSOID(String ssoSessionId, String coSessionId, final RequestListener findUserBySSOIDRequestListener) {
        HashMap<String, String> params = new HashMap<>();

        StringBuffer bf = new StringBuffer();
        // The coSessionId parameter shadows the static field and is appended without Uri.encode,
        // which a UUID from the login calls doesn't need.
        bf.append("ssoSessionId=").append(Uri.encode(ssoSessionId)).append("&");
        bf.append("clientIP=192.168.10.108&");
        bf.append("coSessionId=").append(coSessionId);

        String data = bf.toString();

        /**** 以下为请求必填参数 ****/
        params.put("coAppName", appName);

        //加密数据
        String encryptData = Encrypt.Encrypt(data, secretKey);
        params.put("idsServiceType", "httpssoservice");
        params.put("serviceName", "findUserBySSOID");
        if (clientType != null) {
            params.put("type", clientType);
        }
        params.put("data", encryptData);

        getInstance().postRequest(idsUrl, params, new RequestListener() {
            @Override
            public void onCompletion(String result, Exception e) {
                if (e == null) {
                    try {
                        String responseText = Encrypt.Decrypt(result, secretKey);
                        findUserBySSOIDRequestListener.onCompletion(responseText, null);
                    } catch (Exception ex) {
                        findUserBySSOIDRequestListener.onCompletion(null, ex);
                    }
                } else {
                    findUserBySSOIDRequestListener.onCompletion(null, e);
                }
            }
        });
    }

    /**
     * 检查属性值是否唯一
     */

    public static void checkAttributeUnique(String attributeName, String attributeValue, final RequestListener checkAttributeUniqueRequestListener) {
        // Checks a User attribute value for uniqueness, e.g. attributeName mobile and a number
        // before registering; the reply is returned decrypted but not interpreted.
        HashMap<String, String> params = new HashMap<>();
        StringBuffer bf = new StringBuffer();
        bf.append("objectName=User&");
        bf.append("attributeName=").append(Uri.encode(attributeName)).append("&");
        bf.append("attributeValue=").append(Uri.encode(attributeValue));

        String data = bf.toString();

        /**** 以下为请求必填参数 ****/
        params.put("appName", appName);

        //加密数据
        String encryptData = Encrypt.Encrypt(data, secretKey);
        params.put("idsServiceType", "remoteapi");
        params.put("method", "checkAttributeUnique");
        if (clientType != null) {
            params.put("type", clientType);
        }
        params.put("data", encryptData);

        getInstance().postRequest(idsUrl, params, new RequestListener() {
            @Override
            public void onCompletion(String result, Exception e) {
                if (e == null) {
                    try {
                        String responseText = Encrypt.Decrypt(result, secretKey);
                        checkAttributeUniqueRequestListener.onCompletion(responseText, null);
                    } catch (Exception ex) {
                        checkAttributeUniqueRequestListener.onCompletion(null, ex);
                    }
                } else {
                    checkAttributeUniqueRequestListener.onCompletion(null, e);
                }
            }
        });
    }

    /**
     * Sends the ssoSessionId and coSessionId pair from a login to the logout service, built like
     * findUserBySSOID but without clientIP.
     */
    public static void logout(String ssoSessionId, String coSessionId, final RequestListener logoutRequestListener) {
        HashMap<String, String> params = new HashMap<>();

        StringBuffer bf = new StringBuffer();
        bf.append("ssoSessionId=").append(Uri.encode(ssoSessionId)).append("&");
        bf.append("coSessionId=").append(coSessionId);

        String data = bf.toString();

        /**** 以下为请求必填参数 ****/
        params.put("coAppName", appName);

        //加密数据
        String encryptData = Encrypt.Encrypt(data, secretKey);
        params.put("idsServiceType", "httpssoservice");
        params.put("serviceName", "logout");
        if (clientType != null) {
            params.put("type", clientType);
        }
        params.put("data", encryptData);

        getInstance().postRequest(idsUrl, params, new RequestListener() {
            @Override
            public void onCompletion(String result, Exception e) {
                if (e == null) {
                    try {
                        String responseText = Encrypt.Decrypt(result, secretKey);
                        logoutRequestListener.onCompletion(responseText, null);
                    } catch (Exception ex) {
                        logoutRequestListener.onCompletion(null, ex);
                    }
                } else {
                    logoutRequestListener.onCompletion(null, e);
                }
            }
        });
    }


    /**
     * post Http请求
     */
    private void postRequest(String url, final HashMap<String, String> params, final RequestListener listener) {
        // Form POST: Volley calls getParams and encodes the map as the request body, so every
        // login-service field arrives as a form field. The listener gets (response, null) on
        // success and (null, VolleyError) on a network failure or a non-2xx status.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onCompletion(response, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onCompletion(null, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // 15 s timeout with zero retries, so a timed-out request is reported once and never
        // resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    /**
     * Get方式的Http请求
     */
    void getRequest(String url, final RequestListener listener) {
        // GET with no body, used by getWeChatUserInfo, with the same single-attempt policy as
        // postRequest.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onCompletion(response, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onCompletion(null, error);
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    /**
     * Private, so getInstance is the only way to get the object.
     */
    private IDSService() {
    }
}

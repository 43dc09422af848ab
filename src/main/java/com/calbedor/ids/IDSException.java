/*
 * Login-service error that carries only an ErrorCode; the constant's name becomes the exception
 * message, so getMessage() returns it as text.
 */
package com.calbedor.ids;

/**
 * 登录服务的错误
 */
public class IDSException extends Exception {

    public enum ErrorCode {
        HaierGetThirdPartyFailed,
        IDSNotSupportPlatform,
        TencentLoginFailed,
        TencentLoginCanceled,
        TencentNoAccessToken,
        WeixinLoginFailed,
        WeixinLoginCanceled,
        WeixinNoAccessToken
    }

    public IDSException(ErrorCode errorCode) {
        super(errorCode.name());
    }
}

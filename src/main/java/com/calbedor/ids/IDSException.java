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

    private final ErrorCode errorCode;

    public IDSException(ErrorCode errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}

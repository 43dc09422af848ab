/*
 * Callback for IDSService.init, given validPlatform's result or an IDSException.
 */
package com.calbedor.ids;

/**
 * 初始化结果：可用的第三方平台，失败时 e 不为null
 */
public interface RegistThirdControlerListener {
    void onCompletion(String[] platforms, Exception e);
}

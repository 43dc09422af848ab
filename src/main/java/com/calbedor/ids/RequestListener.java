package com.calbedor.ids;

/**
 * 请求结果：成功时 result 为服务端返回的文本，失败时 e 不为null
 */
public interface RequestListener {
    void onCompletion(String result, Exception e);
}
